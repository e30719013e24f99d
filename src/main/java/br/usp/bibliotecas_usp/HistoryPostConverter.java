/*
 * Turns the loan-history reply into History objects in array order. The reply must be an object
 * with a "history" array whose entries carry every string field read below plus an "authors"
 * string array. Any missing key raises JSONException, which is rethrown unchecked, so one
 * malformed entry fails the whole conversion and no partial list is returned.
 */
package br.usp.bibliotecas_usp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPostConverter {

    public List<History> toPosts(String json) {
        try {

            JSONObject jObj = new JSONObject(json);
            JSONArray json_history_array = jObj.getJSONArray("history");

            List<History> history = new ArrayList<History>();

            for (int i = 0; i < json_history_array.length(); i++) {

                JSONArray jsonArray;
                JSONObject jsonAdress = json_history_array.getJSONObject(i);

                String sysno = jsonAdress.getString("sysNo");
                String itemSequence = jsonAdress.getString("itemSeq");
                String holdSeq = jsonAdress.getString("holdSeq");
                String mediaType = jsonAdress.getString("mediaType");
                String title = jsonAdress.getString("title");

                List<String> authors = new ArrayList<String>();
                // Reads the same entry again through getJSONObject(i); it is the object already
                // held in jsonAdress.
                jsonArray = json_history_array.getJSONObject(i).getJSONArray("authors");


                for (int j = 0; j < jsonArray.length(); j++) {
                    authors.add(jsonArray.getString(j));
                }

                String libraryCode = jsonAdress.getString("libraryCode");
                String callNo = jsonAdress.getString("callNo");
                String libraryName = jsonAdress.getString("libraryName");
                String dueDate = jsonAdress.getString("dueDate");
                String returnDate = jsonAdress.getString("returnDate");
                String noRenew = jsonAdress.getString("noRenew");

                // Arguments follow the constructor order, with libraryName before callNo, unlike
                // the read order above.
                history.add(new History(sysno, itemSequence, holdSeq, mediaType, title, authors, libraryCode, libraryName, callNo, dueDate, returnDate, noRenew));
            }

            return history;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
