/*
 * Shows the signed-in user's loan history and opens a detail screen for a tapped entry. onCreate
 * reads the session token from the launching intent, binds a HistoryAdapter to historyList and,
 * when a connection is available, starts HistoryAsyncTask. The task POSTs the token off the main
 * thread and returns the raw body or null. onPostExecute then clears the list on failure or
 * handles an error reply; for a normal reply it converts the JSON with HistoryPostConverter and
 * refills the list. The adapter and the task share one list object, which is updated in place and
 * followed by notifyDataSetChanged.
 */
package br.usp.bibliotecas_usp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.bibliotecas_usp.utils.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    private static final String WSUSER_ID = "wsuserid";
    private final static String TAG = "HistoryActivity";
    private ProgressDialog dialog;
    private HistoryAsyncTask mHistoryAsyncTask;
    private SwipeMenuListView mListView;
    private DataAccess dataAccess;
    /**
     * Stays null when the intent has no extras, and is then passed to the task unchanged.
     */
    private String user_token_id = null;
    /**
     * Shared with historyAdapter by reference, so refresh it with clear/addAll; reassigning it
     * would leave the adapter showing the old list.
     */
    List<History> historyList = null;
    HistoryAdapter historyAdapter = null;
    /**
     * Bundle keys for the detail screen. HistoryDetailActivity declares the same strings and reads
     * them back, so a change must be made in both classes.
     */
    private String TITLE = "title";
    private String AUTHORS = "authors";
    private String MEDIA_TYPE = "mediaType";
    private String CALL_NO = "callNo";
    private String LIBRARY_NAME = "libraryName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null)
            user_token_id = b.getString(WSUSER_ID);

        historyList = new ArrayList<History>();
        historyAdapter = new HistoryAdapter(this, historyList);

        mListView = (SwipeMenuListView) findViewById(R.id.listView);

        // Visualização opcional
        TextView emptyElementList = (TextView) findViewById(R.id.empty_list_item);
        // Shown whenever the adapter count is zero, for example before the fetch finishes or after
        // a failed fetch clears the list.
        mListView.setEmptyView(emptyElementList);
        mListView.setAdapter(historyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                History historyAux = (History) mListView.getItemAtPosition(position);

                Intent detail_intent = new Intent(HistoryActivity.this, HistoryDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString(TITLE, historyAux.getTitle());
                // Bundles carry strings, so the author list is flattened with getNamesOfAuthors;
                // for example, [A, B] becomes "A, B".
                bundle.putString(AUTHORS, historyAux.getNamesOfAuthors());
                bundle.putString(MEDIA_TYPE, historyAux.getMediaType());
                bundle.putString(CALL_NO, historyAux.getCallNo());
                bundle.putString(LIBRARY_NAME, historyAux.getLibraryName());
                detail_intent.putExtras(bundle);

                startActivity(detail_intent);
            }
        });

        dataAccess = DataAccess.getInstance(HistoryActivity.this);
        if (mHistoryAsyncTask == null) {
            // Without a connection no task is started, so after the toast the list stays empty and
            // the empty view shows.
            if (DataAccess.isConnected(HistoryActivity.this))
                startHistoryAsyncTask();
            else
                Toast.makeText(this, "Sem conexão", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the authors with ", ". A single author is returned without any separator. An empty
     * list yields "".
     */
    private String fotmatString(List<String> authors) {
        StringBuffer sb = new StringBuffer();

        if (authors.size() == 1)
            return authors.get(0).toString();

        for (String author : authors) {
            // The separator is added only once the buffer is non-empty: ["A", "B", "C"] builds
            // "A", then "A, B", then "A, B, C". An empty first name leaves the buffer empty, so
            // the next name gets no leading separator.
            sb.append(sb.length() > 0 ? ", " + author : author);
        }

        return sb.toString();
    }

    /**
     * True only when the body parses as a JSON object whose "error" member is boolean true.
     * Unparsable text or a missing key counts as no error, so such a body goes on to the
     * conversion path.
     */
    private boolean isError(String response) {
        boolean isError;
        try {
            MyLog.i(TAG, "isError() << " + response);
            JSONObject jObject = new JSONObject(response);
            isError = jObject.getBoolean("error");
        } catch (Exception e) {
            MyLog.i(TAG, "tag error no json Não foi encontrada");
            isError = false;
        }
        MyLog.i(TAG, "isError() >> " + isError);
        return isError;
    }

    /**
     * Requires both errorCode and errorMessage to be present; if either is missing, the exception
     * is caught and the result is false. Either the code "2" or the exact message "Invalid user."
     * marks the session as invalid.
     */
    private boolean isInvalidUser(String response) {

        boolean isInvalidUser = false;
        try {
            MyLog.i(TAG, "isInvalidUser() << " + response);
            JSONObject jObject = new JSONObject(response);

            String erroCode = jObject.getString("errorCode");
            String errorMessage = jObject.getString("errorMessage");

            if (erroCode.equals("2") || errorMessage.equals("Invalid user.")) {
                isInvalidUser = true;
            }

        } catch (Exception e) {
            MyLog.i(TAG, "tag errorCode e  errorMessage no json Não foram encontradas");
        }
        MyLog.i(TAG, "isInvalidUser() >> " + isInvalidUser);
        return isInvalidUser;
    }

    private void startHistoryAsyncTask() {
        // An AsyncTask instance can run only once, so a new one is created each time; the status
        // check keeps a second fetch from starting while one is running.
        if (mHistoryAsyncTask == null || mHistoryAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mHistoryAsyncTask = new HistoryAsyncTask();
            mHistoryAsyncTask.execute(user_token_id);
        }
    }

    private void showProgressDialog() {
        // The dialog is built once and reused. It is not cancelable, so it stays up until
        // dismissProgressDialog runs in onPostExecute.
        if (dialog == null) {
            dialog = new ProgressDialog(HistoryActivity.this);
            dialog.setMessage("Buscando, aguarde...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
        }
        if (mHistoryAsyncTask != null || mHistoryAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            dialog.show();
    }

    private void dismissProgressDialog() {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after the activity has gone; the catch turns that into a toast.
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Toast.makeText(HistoryActivity.this, "Não foi possível processar a sua solicitação. Tente mais tarde.", Toast.LENGTH_SHORT).show();
        }
    }

    private class HistoryAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }


        @Override
        protected String doInBackground(String... token) {
            HttpsURLConnection urlConnection = null;
            List<NameValuePair> paramsList = null;
            StringBuilder builder = new StringBuilder();
            String token_string = token[0];

            MyLog.i(TAG, "doInBackground");

            try {
                String baseUrl = DataAccess.baseUSLString;
                URL url = new URL(baseUrl + "WExecute.php");
                urlConnection = (HttpsURLConnection) url.openConnection();

                // Connecting and reading each wait up to 30 seconds. A timeout raises an
                // IOException, which is caught below and ends in a null result.
                urlConnection.setReadTimeout(30000 /*milliseconds*/);
                urlConnection.setConnectTimeout(30000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                // setDoOutput must be true before getOutputStream is called, otherwise the
                // connection will not hand out an output stream.
                urlConnection.setDoOutput(true);
                paramsList = getNameValuePairs(token_string);

                MyLog.d(TAG, "query params built");


                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The form pairs from getNameValuePairs are turned into the request body by
                // Utils.doQueryParams and sent as UTF-8.
                writer.write(Utils.doQueryParams(paramsList));

                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                int response = urlConnection.getResponseCode();

                if (response == HttpsURLConnection.HTTP_OK) {
                    InputStream content = urlConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    urlConnection.disconnect();
                    return builder.toString();
                }

            } catch (ClientProtocolException ce) {
                ce.printStackTrace();
            } catch (UnknownHostException e1) {
                MyLog.e(TAG, "Network is unreachable");
            } catch (IOException io) {
                io.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for any status other than 200 and after every caught exception;
            // onPostExecute treats null as a failed fetch.
            return null;
        }


        /**
         * Form fields sent to WExecute.php: loanHistory and loginVersion are fixed at "1", and the
         * token is passed through unchanged, even when null.
         */
        private List<NameValuePair> getNameValuePairs(String token) {

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
            paramsList.add(new BasicNameValuePair("loanHistory", "1"));
            paramsList.add(new BasicNameValuePair("token", token));
            paramsList.add(new BasicNameValuePair("loginVersion", "1"));
            return paramsList;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            // Runs on the main thread. The dialog is dismissed first, so it closes for every
            // outcome below.
            dismissProgressDialog();

            MyLog.i(TAG, "HistoryAsyncTask " + json);

            if (json == null) {

                // Clearing on failure removes rows from any earlier fetch, so the empty view
                // appears.
                historyList.clear();
                historyAdapter.notifyDataSetChanged();

                Toast.makeText(HistoryActivity.this, "Falha ao obter dados!!!", Toast.LENGTH_SHORT).show();

                return;
            }

            if (isError(json)) {

                if (isInvalidUser(json)) {

                    // An invalid session marks the stored user as not valid, blanks its id and
                    // name, and closes this screen without a message.
                    LibrariesDataModel librariesDataModel = LibrariesDataModel.getInstance(HistoryActivity.this);

                    librariesDataModel.setValidUserId(false);
                    librariesDataModel.setUserId("");
                    librariesDataModel.setUserName("");

                    finish();
                } else {

                    String error_msg;
                    try {
                        JSONObject jObject = new JSONObject(json);
                        // If the reply has no errorMessage, the exception is only logged and no
                        // dialog is shown.
                        error_msg = jObject.getString("errorMessage");

                        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                        builder.setMessage(error_msg);
                        builder.setCancelable(true);

                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();

                    } catch (Exception e) {
                        MyLog.e("HistoryAsyncTask", "onPostExecute: " + e.getMessage());
                    }
                }


            } else {

                // The list is cleared before conversion. toPosts wraps JSON errors in a
                // RuntimeException, which is not caught here.
                historyList.clear();

                List<History> h_list = new HistoryPostConverter().toPosts(json);
                historyList.addAll(h_list);
                historyAdapter.notifyDataSetChanged();

            }
        }

    }

    private class HistoryAdapter extends BaseAdapter {
        private final List<History> historyList;

        private Context context;

        public HistoryAdapter(Context context, List<History> historyList) {
            this.context = context;
            this.historyList = historyList;
        }

        @Override
        public int getCount() {
            return this.historyList.size();
        }

        @Override
        public Object getItem(int i) {
            return this.historyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused when one is passed in. All three fields are rebound on
            // every call, so a reused row does not show the previous item.
            if (view == null)
                view = LayoutInflater.from(context).inflate(R.layout.search_list_item, viewGroup, false);

            ImageView drawableMediaType = (ImageView) view.findViewById(R.id.ic_type_publication);
            drawableMediaType.setImageResource((historyList.get(i).getDrawableMediaType()));

            TextView title = (TextView) view.findViewById(R.id.publication_title);
            title.setText(historyList.get(i).getTitle());

            TextView authors = (TextView) view.findViewById(R.id.publication_authors);
            // The list row joins authors with fotmatString, while the detail screen gets
            // getNamesOfAuthors; both separate names with ", ".
            authors.setText(fotmatString(historyList.get(i).getAuthors()));

            return view;
        }
    }
}
