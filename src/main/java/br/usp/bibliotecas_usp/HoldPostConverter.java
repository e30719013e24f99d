/*
 * Parses a JSON response text into a list of Hold objects, one per element of its "holds" array
 * and in array order. Each element's keys and its "authors" string array are copied straight into
 * the Hold constructor.
 */
package br.usp.bibliotecas_usp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoldPostConverter {

    /**
     * Every value is read with a getter that throws when the key is missing. A single bad element
     * therefore fails the whole call and gives no partial list. An empty "holds" array returns an
     * empty list.
     */
    public List<Hold> toPosts(String response) {
        try {
            // fetch JSONArray named holds
            JSONObject postsJSONObject = new JSONObject(response);
            JSONArray postsJSONArray = postsJSONObject.getJSONArray("holds");

            List<Hold> posts = new ArrayList<>();
            for (int i = 0; i < postsJSONArray.length(); i++) {
                JSONObject postJSONObject = postsJSONArray.getJSONObject(i);

                // The JSON key names differ from the field names: sysNo, itemSeq and holdSeq.
                String sysno = postJSONObject.getString("sysNo");
                String itemSequence = postJSONObject.getString("itemSeq");
                String holdSequence = postJSONObject.getString("holdSeq");
                String mediaType = postJSONObject.getString("mediaType");
                String title = postJSONObject.getString("title");

                List<String> authors = new ArrayList<>();
                // This looks up element i again and reaches the same object as postJSONObject.
                // Author order is preserved.
                JSONArray authorsJSONArray = postsJSONArray.getJSONObject(i).getJSONArray("authors");
                for (int j = 0; j < authorsJSONArray.length(); j++) {
                    authors.add(authorsJSONArray.getString(j));
                }

                String libraryCode = postJSONObject.getString("libraryCode");
                String libraryName = postJSONObject.getString("libraryName");

                Hold post = new Hold(
                        sysno,
                        itemSequence,
                        holdSequence,
                        mediaType,
                        title,
                        authors,
                        libraryCode,
                        libraryName
                );

                posts.add(post);

            }

            return posts;

        } catch (JSONException e) {
            // The checked JSONException is wrapped unchecked, so callers get a RuntimeException
            // with the parse error as its cause.
            throw new RuntimeException(e);
        }

    }

}
