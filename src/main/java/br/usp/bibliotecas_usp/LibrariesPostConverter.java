/*
 * Turns a JSON document of campuses, each holding an array of libraries, into one flat list of
 * Library objects. Every campus passes its code and name to each of its libraries. The single
 * top-level version number is stamped on all of them, and each starts as not preferred. Any absent
 * key or wrongly typed value aborts the whole conversion instead of skipping the entry.
 */
package br.usp.bibliotecas_usp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibrariesPostConverter {

	public List<Library> toPosts(String json) {

		try {
			// The input text is parsed twice, once for the "campi" array and once for the integer
			// "version"; both must exist at the top level or a JSONException is thrown.
			JSONArray JArray = new JSONObject(json).getJSONArray("campi");
			int version = new JSONObject(json).getInt("version");

			List<Library> posts = new ArrayList<Library>();
			for (int i = 0; i < JArray.length(); i++) {

				String codeCampi = JArray.getJSONObject(i).getString("code");
				String nameCampi = JArray.getJSONObject(i).getString("name");

				JSONArray libraries = JArray.getJSONObject(i).getJSONArray("libraries");

				for (int j = 0; j < libraries.length(); j++) {

					String address = libraries.getJSONObject(j).getString("address");

					String code = libraries.getJSONObject(j).getString("code");

					String email = libraries.getJSONObject(j).getString("email");

					Double latitude = libraries.getJSONObject(j).getDouble("latitude");

					Double longitude = libraries.getJSONObject(j).getDouble("longitude");

					String name = libraries.getJSONObject(j).getString("name");

					String photoURL = libraries.getJSONObject(j).getString("photoURL");

					String themes = libraries.getJSONObject(j).getString("themes");

					String workingHours = libraries.getJSONObject(j).getString("workingHours");

					// An empty faxes array becomes a list holding one empty string, so Library
					// never receives an empty list; ["111", "222"] yields both numbers in order,
					// and telephones below follow the same rule.
					List<String> faxes = new ArrayList<String>();
					JSONArray faxesArray = libraries.getJSONObject(j).getJSONArray("faxes");
					if (faxesArray.length() > 0) {
						for (int w = 0; w < faxesArray.length(); w++) {
							faxes.add(faxesArray.getString(w));

						}
					} else
						faxes.add("");

					List<String> telephones = new ArrayList<String>();
					JSONArray telephonesArray = libraries.getJSONObject(j).getJSONArray("telephones");
					if (telephonesArray.length() > 0) {
						for (int w = 0; w < telephonesArray.length(); w++) {
							telephones.add(telephonesArray.getString(w));
						}
					} else
						telephones.add("");

					Library p = new Library(codeCampi, nameCampi, address, code, email, faxes, latitude,
							longitude, name, photoURL, telephones, themes, workingHours, false, version);

					posts.add(p);

				}

			}

			return posts;
		} catch (JSONException e) {
			// Logs the parse error and rethrows it unchecked, so callers get either the complete
			// list or an exception, never a partial result.
			MyLog.d("LibrariesPostConverter", "JSONException: " + e.getMessage());
			throw new RuntimeException(e);
		}

	}

}
