/*
 * Shows the user's library holds in a swipeable list and lets the user cancel any of them.
 * onCreate reads the token from the launching intent and binds the adapter to holdList. If a
 * network is available, it starts HoldAsyncTask, which posts a listHolds request and refills
 * holdList from the JSON reply. Swiping a row and tapping its menu item runs doCancelHold, which
 * starts CancelHoldAsyncTask with that row's hold identifiers and then requests a fresh list. Both
 * tasks classify replies through isError and isInvalidUser, and a reply flagging the token as
 * invalid sends the user toward logging in again.
 */
package br.usp.bibliotecas_usp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.bibliotecas_usp.utils.Utils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReserveActivity extends AppCompatActivity {
    private static final String TAG = "ReserveActivity";
    private static final String WSUSER_ID = "wsuserid";
    private static final String WSUSER_NAME = "nomeUsuario";
    private static final String PREF_TOKEN_FILE = "br.usp.bibliotecas_usp.PREFERENCE_USER_FILE";
    private static final String PREF_TOKEN_STRING = "pref_user_string";
    /**
     * This same list instance is handed to ItemsAdapter, so the tasks change it in place and then
     * only call notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<Hold> holdList;
    private ItemsAdapter holdAdapter;
    private ProgressDialog dialog;
    /**
     * Kept so the start methods can refuse to launch a second fetch while one is RUNNING; an
     * AsyncTask can be executed only once, so each start builds a new instance.
     */
    private HoldAsyncTask mHoldAsyncTask;
    private CancelHoldAsyncTask mCancelHoldAsyncTask;
    private DataAccess dataAccess;
    /**
     * Filled from the WSUSER_ID extra and sent as the token parameter of every request; it stays
     * null when the intent carries no extras.
     */
    private String user_token_id = null;
    private LibrariesDataModel librariesDataModel;
    private SwipeMenuListView mListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reserve);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.user_token_id = extras.getString(WSUSER_ID);
        }

        MyLog.i(TAG, "user_token_id " + user_token_id);

        dataAccess = DataAccess.getInstance(this);
        this.librariesDataModel = LibrariesDataModel.getInstance(this);
        dataAccess = DataAccess.getInstance(this);
        holdList = new ArrayList<>();
        holdAdapter = new ItemsAdapter(this, holdList);
        mListView = (SwipeMenuListView) findViewById(R.id.listView);
        final TextView emptyView = (TextView) findViewById(R.id.empty_list_item);

        // The empty view appears whenever the adapter count is 0, e.g. before the first fetch
        // returns or after a failed one clears the list.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(this.holdAdapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                if (menu.getViewType() == 0) {
                    // Only rows of view type 0 get a menu, and ItemsAdapter.getItemViewType
                    // returns 0 for every position, so each row gets exactly this one item at
                    // index 0.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplication().getApplicationContext());
                    // set item background
                    deleteItem.setBackground(R.color.blue);
                    // set item width
                    deleteItem.setWidth(dp2px(90));
                    // set item title
                    deleteItem.setTitle("Apagar");
                    // set item title fontsize
                    deleteItem.setTitleSize(18);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };

        mListView.setMenuCreator(creator);

        /**
         On Menu Item Click
         */

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so it always means cancelling the
                // hold at the swiped row's position.
                switch (index) {
                    case 0:
                        // delete
                        doCancelHold(position);
                        break;
                }

                // false : close the menu; true : not close the menu
                return false;
            }
        });

        /**
         OnSwipe Listener
         */
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                MyLog.i("mListView.setOnSwipeListener", "onSwipeStart " + position);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                MyLog.i("mListView.setOnSwipeListener", "onSwipeEnd " + position);
            }
        });


        // On a newly created activity the task field is still null here, so creation triggers the
        // first fetch when connected; otherwise a toast is shown and the list stays on its empty
        // view.
        if (mHoldAsyncTask == null) {
            if (dataAccess.isConnected(this)) {
                startHoldAsynTask();
            } else
                Toast.makeText(ReserveActivity.this, "Sem conexão", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reserve, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // The action bar's up arrow, enabled in onCreate, closes this activity instead of
        // navigating to a declared parent.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts density-independent pixels to raw pixels for the current screen; e.g. the 90 dp
     * menu width becomes 180 px at density 2.0 and is truncated to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    //hold methods

    private void doCancelHold(int position) {
        // Any exception from the connectivity check or from starting the task is caught here and
        // ignored, so a failed swipe action just does nothing.
        try {
            dataAccess = DataAccess.getInstance(this);
            if (dataAccess.isConnected(this))
                startCancelHoldAsynTask(position);
            else
                Toast.makeText(ReserveActivity.this, "Sem conexão", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public void startCancelHoldAsynTask(int position) {
        // While a cancel is RUNNING, further swipes are ignored and no list refresh is started
        // either. The position indexes holdList directly, so it must match the adapter's current
        // rows.
        if (mCancelHoldAsyncTask == null || mCancelHoldAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mCancelHoldAsyncTask = new CancelHoldAsyncTask();
            Hold hold = holdList.get(position);
            // The arguments are positional: CancelHoldAsyncTask.getNameValuePairs reads index 0 as
            // token, 1 as sysno, 2 as seq and 3 as holdseq.
            mCancelHoldAsyncTask.execute(this.user_token_id, hold.getSysno(), hold.getItemSequence(), hold.getHoldSequence());
            // The refresh is started here rather than from the cancel task's result, so it happens
            // whether or not the cancel succeeds, and it is skipped if a list fetch is already
            // RUNNING.
            startHoldAsynTask();
        }
    }




    public void startHoldAsynTask() {
        if (mHoldAsyncTask == null || mHoldAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mHoldAsyncTask = new HoldAsyncTask();
            mHoldAsyncTask.execute(this.user_token_id);

        }
    }

    /**
     * Returns true only when the reply parses as a JSON object whose "error" field is true. A
     * missing field, a non-JSON reply or a null reply all throw inside the try and yield false.
     */
    private boolean isError(String result) {

        boolean error = false;

        try {

            MyLog.i(TAG, "isError() << " + result);

            JSONObject myResponse = new JSONObject(result);

            if (myResponse.getBoolean("error")) {

                error = true;
            }
        } catch (Exception e) {

            MyLog.i(TAG, "tag error no json Não foi encontrada");
        }

        MyLog.i(TAG, "isError() >> " + error);
        return error;
    }

    /**
     * Requires both "errorCode" and "errorMessage" to be present; if either is missing, getString
     * throws and the result is false. With both present, code "2" or the exact message "Invalid
     * user." counts; e.g. code "5" with message "Invalid user." returns true.
     */
    private boolean isInvalidUser(String result) {

        MyLog.i(TAG, "isInvalidUser() << " + result);

        boolean isInvalidUser = false;

        try {

            JSONObject jObject = new JSONObject(result);
            String errorCode = jObject.getString("errorCode");
            String errorMessage = jObject.getString("errorMessage");

            if (errorCode.equals("2") || errorMessage.equals("Invalid user.")) {

                isInvalidUser = true;
            }
        } catch (Exception e) {

            MyLog.i(TAG, "tag errorCode e  errorMessage no json Não foram encontradas");
        }

        MyLog.i(TAG, "isInvalidUser() >> " + isInvalidUser);

        return isInvalidUser;
    }

    /**
     * Posts a cancelHold request for one hold and reports the outcome. The raw reply body, or null
     * on any failure, goes to onPostExecute on the UI thread.
     */
    private class CancelHoldAsyncTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... credentials) {

            StringBuilder data = null;
            try {

                MyLog.i("CancelHoldAsyncTask", "doInBackground token: " + credentials[0]);
                MyLog.i("CancelHoldAsyncTask", "doInBackground sysno: " + credentials[1]);
                MyLog.i("CancelHoldAsyncTask", "doInBackground seq: " + credentials[2]);
                MyLog.i("CancelHoldAsyncTask", "doInBackground holdseq: " + credentials[3]);


                // Both tasks post to the same endpoint and are told apart only by the cancelHold
                // or listHolds flag in the body.
                URL url = new URL(DataAccess.baseUSLString + "WExecute.php");
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // A read longer than 10 s or a connect longer than 15 s throws an IOException,
                // which is caught below so the task returns null.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                final List<NameValuePair> postData = getNameValuePairs(credentials);
                MyLog.d(TAG, "query params " + Utils.doQueryParams(postData));
                // getOutputStream already opens the connection, so the later connect() call is
                // ignored. The form body must be written before getResponseCode sends the request.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utils.doQueryParams(postData));
                writer.flush();
                writer.close();
                os.close();

                connection.connect();

                int HttpResponse = connection.getResponseCode();

                // Any status other than 200 falls through to return null, just as a caught
                // exception does, so callers can't tell the two apart.
                if (HttpResponse == HttpURLConnection.HTTP_OK) {

                    InputStream in = connection.getInputStream();

                    data = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line = null;

                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string, which still parses.
                    while ((line = reader.readLine()) != null) {

                        data.append(line);
                    }
                    reader.close();
                    connection.disconnect();

                    return data.toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {

                MyLog.e(TAG, "Network is unreachable");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Builds the form body from the four positional arguments plus the fixed cancelHold and
         * loginVersion flags, in the order Utils.doQueryParams will encode them.
         */
        private List<NameValuePair> getNameValuePairs(String[] credentials) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("cancelHold", "1"));
            nameValuePairs.add(new BasicNameValuePair("token", credentials[0]));
            nameValuePairs.add(new BasicNameValuePair("sysno", credentials[1]));
            nameValuePairs.add(new BasicNameValuePair("seq", credentials[2]));
            nameValuePairs.add(new BasicNameValuePair("holdseq", credentials[3]));
            nameValuePairs.add(new BasicNameValuePair("loginVersion", "1"));
            return nameValuePairs;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            MyLog.i("CancelHoldAsyncTask", "onPostExecute " + result);
            // isError runs before the null check. It returns false for null, so a null reply still
            // reaches the "Falha" toast branch.
            if (isError(result)) {

                if (isInvalidUser(result)) {

                    // This only marks the user id invalid and closes the screen; unlike
                    // HoldAsyncTask it leaves the stored token in place and opens no login screen.
                    librariesDataModel.setValidUserId(false);
                    Toast.makeText(ReserveActivity.this, "Faça login!", Toast.LENGTH_SHORT).show();
                    ReserveActivity.this.finish();
                } else {
                    try {

                        // If the reply lacks "errorMessage", getString throws and no dialog is
                        // shown at all.
                        JSONObject jObject = new JSONObject(result);
                        String errorMessage = jObject.getString("errorMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReserveActivity.this);
                        builder.setMessage(errorMessage);
                        builder.setCancelable(true);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {

                    }
                }
            } else if (result == null) {

                Toast.makeText(ReserveActivity.this, "Falha ao obter dados. Tente novamente!", Toast.LENGTH_SHORT).show();
            } else {
                // On success a fixed toast is shown, followed by a second one with the server's
                // "message" field when present; if that field is missing, only the first appears.
                Toast.makeText(getApplicationContext(), "Reserva cancelada.", Toast.LENGTH_SHORT).show();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Toast.makeText(ReserveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }


            }
        }
    }

    /**
     * Fetches the user's holds with a listHolds request. onPreExecute shows the progress dialog
     * and onPostExecute always dismisses it before handling the reply, both on the UI thread.
     */
    private class HoldAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread just after startHoldAsynTask assigns mHoldAsyncTask, so
         * showProgressDialog sees the field as non-null.
         */
        protected void onPreExecute() {
            showProgressDialog();
        }

        protected String doInBackground(String... credentials) {

            StringBuilder data = null;
            try {

                MyLog.i("HoldAsyncTask", "doInBackground token: " + credentials[0]);

                URL url = new URL(DataAccess.baseUSLString + "WExecute.php");
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                final List<NameValuePair> postData = getNameValuePairs(credentials[0]);
                MyLog.d(TAG, "query params " + Utils.doQueryParams(postData));
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utils.doQueryParams(postData));
                writer.flush();
                writer.close();
                os.close();

                connection.connect();

                int HttpResponse = connection.getResponseCode();

                if (HttpResponse == HttpURLConnection.HTTP_OK) {

                    InputStream in = connection.getInputStream();

                    data = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line = null;

                    while ((line = reader.readLine()) != null) {

                        data.append(line);
                    }
                    reader.close();
                    connection.disconnect();

                    return data.toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {

                MyLog.e(TAG, "Network is unreachable");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Posts only the listHolds flag, the token and loginVersion; no hold identifiers are
         * needed to list them.
         */
        private List<NameValuePair> getNameValuePairs(String token) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("listHolds", "1"));
            nameValuePairs.add(new BasicNameValuePair("token", token));
            nameValuePairs.add(new BasicNameValuePair("loginVersion", "1"));
            return nameValuePairs;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            dismissProgressDialog();
            MyLog.i("HoldAsyncTask", "onPostExecute" + result);

            // A null reply means a network failure or a non-200 status. The list is cleared so
            // stale holds are not shown as current, and the empty view takes over.
            if (result == null) {

                holdList.clear();
                holdAdapter.notifyDataSetChanged();
                Toast.makeText(ReserveActivity.this, "Falha ao obter dados!!!", Toast.LENGTH_SHORT).show();
            } else if (isError(result)) {

                if (isInvalidUser(result)) {

                    // Here the stored token and user fields are blanked before UserActivity opens.
                    // This activity is not finished, so it stays on the back stack beneath the
                    // login screen.
                    clearCredentials();

                    Toast.makeText(ReserveActivity.this, "Faça login!", Toast.LENGTH_SHORT).show();
                    Intent it = new Intent(ReserveActivity.this, UserActivity.class);
                    startActivity(it);
                } else {

                    try {

                        JSONObject jObject = new JSONObject(result);
                        String errorMessage = jObject.getString("errorMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReserveActivity.this);
                        builder.setMessage(errorMessage);
                        builder.setCancelable(true);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {

                        MyLog.e("HoldAsyncTask", "onPostExecute: " + e.getMessage());
                    }
                }
            } else {

                try {

                    // The list is cleared before conversion, so if HoldPostConverter throws, the
                    // catch leaves the list empty and the user sees the failure toast with no
                    // rows.
                    holdList.clear();

                    List<Hold> allHolds = new HoldPostConverter().toPosts(result);
                    holdList.addAll(allHolds);

                    holdAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Não foi possível obeter sua lista. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static so it keeps no reference to the activity beyond its inflater. It reads the list it
     * was given on every call, so it always reflects holdList's current contents.
     */
    private static class ItemsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Hold> mHoldsList;

        public ItemsAdapter(Context context, List<Hold> holdList) {

            mInflater = LayoutInflater.from(context);
            // The caller's list is stored by reference; no copy is made.
            this.mHoldsList = holdList;
        }

        @Override
        public int getCount() {

            return this.mHoldsList.size();
        }

        @Override
        public Object getItem(int position) {

            return this.mHoldsList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused rather than inflated again. Every field below is set on
            // each call, so a recycled row never keeps the previous hold's text or icon.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.hold_list_item, parent, false);
            }

            ImageView icMediaType = (ImageView) convertView.findViewById(R.id.ic_hold_type_publication);
            icMediaType.setImageResource(((Hold) getItem(position)).getDrawableMediaType());

            TextView tvTitle = (TextView) convertView.findViewById(R.id.hold_publication_title_id);
            tvTitle.setText(((Hold) getItem(position)).getTitle());

            TextView tvAuthors = (TextView) convertView.findViewById(R.id.hold_publication_authors_id);
            tvAuthors.setText(((Hold) getItem(position)).getNamesOfAuthors());

            TextView tvLibraryName = (TextView) convertView.findViewById(R.id.hold_library_id);
            tvLibraryName.setText(((Hold) getItem(position)).getLibraryName());
            tvLibraryName.setTextColor(Color.BLUE);

            return convertView;
        }

        /**
         * Always 0, which is the one view type the swipe menu creator decorates with the delete
         * item.
         */
        @Override
        public int getItemViewType(int position) {

            return 0;
        }

        @Override
        public int getViewTypeCount() {

            return 2;
        }
    }

    /**
     * The dialog is created once and reused across fetches. It is not cancelable, so the user
     * cannot dismiss it while a list fetch is in progress.
     */
    private void showProgressDialog() {

        if (dialog == null) {

            dialog = new ProgressDialog(this);
            dialog.setMessage("Buscando, aguarde...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
        }

        if (mHoldAsyncTask != null || mHoldAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

            dialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling this when none was shown does nothing.
     */
    private void dismissProgressDialog() {

        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }
    }

    /**
     * Blanks the id and name held by LibrariesDataModel, marks the user invalid and overwrites the
     * saved token in the private preferences file with an empty string.
     */
    private void clearCredentials() {

        librariesDataModel = LibrariesDataModel.getInstance(this);
        librariesDataModel.setUserId("");
        librariesDataModel.setUserName("");
        librariesDataModel.setValidUserId(false);

        SharedPreferences prefsUser = getSharedPreferences(PREF_TOKEN_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefsUser.edit();
        editor.putString(PREF_TOKEN_STRING, "");
        // commit writes synchronously on the UI thread and returns whether it succeeded; that
        // result is not checked.
        editor.commit();
    }
}
