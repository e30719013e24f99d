package br.usp.bibliotecas_usp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the WSearch.php reply into Publication objects, keeping the order of "publications".
 */
public class PublicationPostConverter {

	/**
	 * Every listed key is required in every publication. A missing key aborts the whole parse with
	 * a RuntimeException, so no partial list is returned.
	 */
	public List<Publication> toPosts(String jsonString) {
		try {
			JSONArray publicationsJSONArray = new JSONObject(jsonString).getJSONArray("publications");
			List<Publication> list = new ArrayList<Publication>();

			for (int i = 0; i < publicationsJSONArray.length(); i++) {
				JSONObject jsonObject = publicationsJSONArray.getJSONObject(i);
				list.add(new Publication(jsonObject.getString("mediaType"), jsonObject.getString("title"),
						toList(jsonObject.getJSONArray("authors")), toList(jsonObject.getJSONArray("subjects"))));
			}
			return list;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private List<String> toList(JSONArray jsonArray) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int j = 0; j < jsonArray.length(); j++) {
			list.add(jsonArray.getString(j));
		}
		return list;
	}
}
