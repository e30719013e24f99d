/*
 * Activity for a signed-in library user. It shows a four-row list (active loans, active
 * reservations, loan history, preferred library), a message from the server, and a logout action.
 * onCreate builds the list and, if a favourite library code is stored, starts a library-list
 * refresh. If the stored user id is valid, it shows the user screen; otherwise it opens the
 * OAuthTokens login screen, and onRestart decides later whether to close or show the screen.
 * Showing the screen starts two background POSTs whose results fill the message views and the row
 * 0 badge. The badge uses the fields remoteVersion and notificationPendencies. Logout starts an
 * unsubscribe request and blanks the stored credentials before closing.
 */
package br.usp.bibliotecas_usp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.usp.bibliotecas_usp.utils.Utils;

import com.google.firebase.iid.FirebaseInstanceId;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Response;

/**
 * The AsyncTask subclasses below deliver results in onPostExecute on the UI thread. There they
 * write the activity's fields (remoteVersion, notificationPendencies, the message views) and call
 * finish() when the server reports an expired or invalid user.
 */
public class UserActivity extends AppCompatActivity {

    private static final String TAG = "UserActivity";
    /**
     * Extra key under which the user id is handed to the loan, reservation and history screens.
     */
    private static final String WSUSER_ID = "wsuserid";
    private static final String WSUSER_NAME = "nomeUsuario";
    /**
     * SharedPreferences file in which clearCredentials blanks the stored notification token.
     */
    private static final String PREF_TOKEN_FILE = "br.usp.bibliotecas_usp.PREFERENCE_USER_FILE";

    private ActionBar actionBar;
    /**
     * Cached user id, read from the data model in onCreate and onRestart. It is sent as the
     * "token" of the message, version and unsubscribe requests.
     */
    private String wsuser_id;
    private TextView messageTitle;
    private TextView messageContent;
    private ListView loan;
    /**
     * Pending count from the last version-check response, shown as "(n)" on row 0 when the server
     * version is newer.
     */
    private int notificationPendencies;
    /**
     * Adapter that draws the four rows. notifyDataSetChanged on it redraws every row from the
     * current fields.
     */
    private BaseAdapter loanBaseAdapter;

    private LibrariesDataModel librariesDataModel;
    private static Response response;
    private DataAccess dataAccess;

    // Notificacao
    private MessageAsyncTask mMessageAsyncTask;
    /**
     * Held so the start helpers can skip launching a second task of the same kind while one is
     * still RUNNING.
     */
    private UnSubScribeMessageNotificationAsyncTask mUnSubScribeMessageNotificationAsyncTask;
    private VersionNotificationAsyncTask mVersionNotificationAsyncTask;
    /**
     * Starts at "0", so before any version response arrives the "stored < remote" checks are false
     * and row 0 shows no badge, as long as the stored version is not negative.
     */
    private String remoteVersion = "0";
    /**
     * Preferred library found by showFavoriteLibrary. Null means none is marked, and row 3 then
     * offers "Definir preferida".
     */
    private Library mFavoriteLibrary;

    /**
     * Builds the list and its click handling, then chooses between the user screen and the login
     * screen. Any exception during this setup, for example a missing action bar, ends in the outer
     * catch: a toast and finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user3);
        MyLog.i(TAG,"onCreate()");
        try {
            // Showing the action bar home button
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Getting the loan list view
            loan = findViewById(R.id.loanList_id);

            librariesDataModel = LibrariesDataModel.getInstance(this);

            // The refresh is started only when a favourite code is stored, because after loading a
            // newer list it marks that code as preferred again.
            if(!librariesDataModel.getCodeFavoriteLibrary().trim().isEmpty()) {
                new ListLibrariesTask().execute();
            }

            MyLog.i(TAG,"librariesDataModel.isValidUserId(): " + librariesDataModel.isValidUserId());
            wsuser_id = librariesDataModel.getUserId();
            messageTitle = (TextView) findViewById(R.id.message_title_id);
            // Hidden until the message request returns non-empty text.
            messageTitle.setVisibility(View.INVISIBLE);
            messageContent = (TextView) findViewById(R.id.message_content_id);

            //Criando um Array para colocar as opções do Histórico de Empréstimos
            String[] loan_array = { "Empréstimos ativos","Reservas ativas","Histórico de empréstimos"};

            //Usar o ArrayAdapter para criar uma lista
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, loan_array);

            //Setar o ArrayAdapter para a ListView
            loan.setAdapter(arrayAdapter);

            // The list ends up with this adapter. It draws the rows itself, and its positions 0 to
            // 3 match the click handler below.
            loanBaseAdapter = new UserAdapter(this);

            loan.setAdapter(loanBaseAdapter);

            //Evento de clique do item da lista
            loan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Position picks the row: 0 loans, 1 reservations, 2 history, 3 preferred library.
                // The first three screens receive the user id from the data model under WSUSER_ID.
                public void onItemClick(AdapterView<?> parent, final View view, int posicao, long id) {

                    if (posicao == 0) {
                        // Both versions are parsed as decimal longs. If the server version is
                        // newer, opening the loans screen stores it locally. For example, stored
                        // "3" and remote "5" gives 3 < 5, so "5" is saved. Later draws of row 0
                        // then skip the badge branch.
                        if(Long.parseLong(librariesDataModel.getVersionNotification()) < Long.parseLong(remoteVersion)){
                            updateVersionNotification();
                        }
                        Intent intent = new Intent(UserActivity.this, LoanActivity.class);
                        Bundle b = new Bundle();
                        b.putString(WSUSER_ID,librariesDataModel.getUserId());
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                    if (posicao == 1) {

                        Intent intent = new Intent(UserActivity.this, ReserveActivity.class);
                        Bundle b = new Bundle();
                        b.putString(WSUSER_ID,librariesDataModel.getUserId());
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                    if (posicao == 2) {
                        Intent intent = new Intent(UserActivity.this, HistoryActivity.class);
                        Bundle b = new Bundle();
                        b.putString(WSUSER_ID,librariesDataModel.getUserId());
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                    if (posicao == 3) {
                        // With a preferred library, opens its detail screen by library code;
                        // otherwise opens the library list so one can be chosen.
                        if(mFavoriteLibrary != null) {
                            Intent intent = new Intent(UserActivity.this, AboutLibrariesDetailActivity.class);
                            intent.putExtra("br.usp.bibliotecas_usp.CODELIBRARY",mFavoriteLibrary.getCode());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(UserActivity.this, AboutLibrariesActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

            // The user screen is shown only for a non-empty id that the model also flags as valid.
            // Otherwise the list and message are hidden and login opens on top of this activity.
            // When the user comes back, onRestart closes this screen if still no id is stored.
            if (librariesDataModel.getUserId() != null && librariesDataModel.getUserId().length() > 0 && librariesDataModel.getUserId() != "" && librariesDataModel.isValidUserId()){
                showUserScreen();

            }else{
                MyLog.i(TAG,"librariesDataModel.isValidUserId(): " + librariesDataModel.isValidUserId());
                loan.setVisibility(View.INVISIBLE);
                messageTitle.setVisibility(View.INVISIBLE);
                messageContent.setVisibility(View.INVISIBLE);
                try {
                    Intent login = new Intent(UserActivity.this, OAuthTokens.class);
                    startActivity(login);
                } catch (Exception e) {
                    MyLog.i(TAG,"Erro no acesso ao Oauth");
                    Toast.makeText(UserActivity.this, "Não foi possível fazer o login no momento, tente mais tarde.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            Toast.makeText(UserActivity.this, "Serviço de login indisponível!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Records remoteVersion both in the data model and through Utils, so the next comparison
     * against the server treats it as already seen.
     */
    private void updateVersionNotification(){
        librariesDataModel.setVersionNotification(String.valueOf(remoteVersion));
        Utils.doSaveVersionnNotification(this,remoteVersion);
    }

    /**
     * Logs the current Firebase instance ID token at debug level.
     */
    private void registerNotification(){
        MyLog.d(TAG, "InstanceID token: " + FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user, menu);
        // While the list is hidden (login pending) the logout item gets an empty title.
        // showUserScreen calls invalidateOptionsMenu so this runs again and sets "Logout".
        MenuItem item = menu.findItem(R.id.action_logout);

        if (loan.getVisibility() == View.INVISIBLE) {
            item.setTitle("");
        } else {
            item.setTitle("Logout");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The unsubscribe task starts before clearCredentials blanks the id. The id is passed in
        // as an argument, and the task keeps running after finish().
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_logout:
                doUnSubscribe(wsuser_id);
                clearCredentials();
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The second argument " " trims to empty, so the unsubscribe body carries only "token" and
     * "app", without "tokenNotificacao" or "ambiente".
     */
    private void doUnSubscribe(String token) {
        if (mUnSubScribeMessageNotificationAsyncTask == null
                || mUnSubScribeMessageNotificationAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUnSubScribeMessageNotificationAsyncTask = new UnSubScribeMessageNotificationAsyncTask();
            mUnSubScribeMessageNotificationAsyncTask.execute(token," ");
        }
    }

    /**
     * Blanks user id, name and notification token in the data model, marks the id invalid, and
     * blanks the preference "pref_user_token_notification". commit() writes synchronously.
     * Afterwards onRestart finds an empty id and closes the activity.
     */
    private void clearCredentials() {
        librariesDataModel = LibrariesDataModel.getInstance(this);
        librariesDataModel.setUserId("");
        librariesDataModel.setUserName("");
        librariesDataModel.setValidUserId(false);
        librariesDataModel.setTokenNotification("");
        SharedPreferences.Editor editor = getSharedPreferences(PREF_TOKEN_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("pref_user_token_notification","");
        editor.commit();
    }

    /**
     * Starts the message request unless one is already running. A finished task cannot be executed
     * again, so a new one is created each time.
     */
    private void startMessageAsyncTask(String token) {
        if (mMessageAsyncTask == null
                || mMessageAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mMessageAsyncTask = new MessageAsyncTask();
            mMessageAsyncTask.execute(token);
        }
    }

    /**
     * Returns the "message" string of the response, or "" when the result cannot be parsed or has
     * no "message". If "error" is true and the message is "Usuário inválido", it marks the user
     * invalid, clears credentials, shows a toast, closes the activity and returns "". For example,
     * {"error":false,"message":"Olá"} gives "Olá".
     */
    private String getMessageFromJason(String result) {
        String message = "";
        JSONObject jsonObject;
        String jsonMessage;
        try {
            MyLog.i(TAG,"getMessageFromJason << " + result);
            jsonObject = new JSONObject(result);
            jsonMessage = jsonObject.getString("message");
        } catch (Exception ex) {
            return message;
        }

        boolean sessionExpired;
        // When "error" is missing or not a boolean, the session check is skipped and the raw
        // message is returned as is.
        try {
            sessionExpired = jsonObject.getBoolean("error") && jsonMessage.equals("Usuário inválido");
            if (sessionExpired){
                librariesDataModel = LibrariesDataModel.getInstance(getApplication());
                librariesDataModel.setValidUserId(false);
            }
        } catch (Exception ex) {
            return jsonMessage;
        }

        try {
            if (sessionExpired) {
                // an expired session yields no message to show
                clearCredentials();
                Toast.makeText(UserActivity.this, "Sua sessão expirou, faça o login!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                message = jsonMessage;
            }
            MyLog.i(TAG,"getMessageFromJason >> " + message);
        } catch (Exception ex) {
        }
        return message;
    }

    /**
     * True only when the result parses and its "error" field is boolean true. Unparsable input or
     * a missing field yields false.
     */
    private boolean isError(String result) {
        boolean error = false;
        try {
            MyLog.i(TAG,"isError() << " + result);
            JSONObject jsonObject = new JSONObject(result);
            error = jsonObject.getBoolean("error");
        } catch (Exception ex) {
            MyLog.i(TAG,"tag error no json Não foi encontrada");
        }
        MyLog.i(TAG,"isError() >> " + error);
        return error;
    }

    /**
     * Both "errorCode" and "errorMessage" must be present, or getString throws and the result is
     * false. Then either code "2" or the text "Invalid user." is enough to return true.
     */
    private boolean isInvalidUser(String result) {
        boolean invalidUser = false;
        try {
            MyLog.i(TAG,"isInvalidUser() << " + result);
            JSONObject jsonObject = new JSONObject(result);
            String errorCode = jsonObject.getString("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");

            if (errorCode.equals("2") || errorMessage.equals("Invalid user.")) {
                invalidUser = true;
            }
        } catch (Exception ex) {
            MyLog.i(TAG,"tag errorCode e  errorMessage no json Não foram encontradas");
        }
        MyLog.i(TAG,"isInvalidUser() >> " + invalidUser);
        return invalidUser;
    }

    /**
     * Runs when the user returns from login or a child screen. An empty id means login was not
     * completed or the user logged out, so the activity closes. Otherwise the screen is shown
     * again and both requests are sent anew.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        MyLog.i(TAG,"onRestart()");
        wsuser_id = librariesDataModel.getUserId();

        if (wsuser_id.equals("")) {
            finish();
        } else {
            showUserScreen();
        }
    }

    /**
     * Message views become visible only if text from an earlier response is already present. The
     * title uses the first space-separated word of the name: "Maria Silva" gives "Usuário Maria",
     * and an empty name gives "Usuário ". With no connection the activity toasts and closes before
     * the menu and favourite row are refreshed.
     */
    private void showUserScreen() {
        loan.setVisibility(View.VISIBLE);
        if (!messageContent.getText().toString().trim().isEmpty()) {
            messageTitle.setVisibility(View.VISIBLE);
            messageContent.setVisibility(View.VISIBLE);
        }
        actionBar.setTitle("Usuário " + librariesDataModel.getUserName().split(" ")[0]);
        if (wsuser_id.length() > 0) {
            if(DataAccess.isConnected(this)){
                startMessageAsyncTask(wsuser_id);
                startVersionNotification(wsuser_id);
            }else{
                Toast.makeText(UserActivity.this, "Sem conexão", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        invalidateOptionsMenu();
        showFavoriteLibrary();
    }

    /**
     * Takes the first library flagged as preferred in the model's campus list, or null if none is
     * flagged. It then redraws the rows so row 3 reflects the result.
     */
    private void showFavoriteLibrary(){
        mFavoriteLibrary = null;
        for (Library library : librariesDataModel.getLibrariesByCampiList()) {
            if (library.isPreferredLibrary()) {
                mFavoriteLibrary = library;
                break;
            }
        }
        loanBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the user id and the locally stored notification version, so the server can report
     * whether a newer version exists.
     */
    private void startVersionNotification(String token){
        if(mVersionNotificationAsyncTask == null || mVersionNotificationAsyncTask.getStatus() != AsyncTask.Status.RUNNING){
            mVersionNotificationAsyncTask = new VersionNotificationAsyncTask();
            mVersionNotificationAsyncTask.execute(token,librariesDataModel.getVersionNotification());
        }
    }

    /**
     * Fixed four-row adapter. getItem and getItemId return placeholders because clicks are handled
     * by position only.
     */
    private class UserAdapter extends BaseAdapter {

        Context context;

        UserAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call and convertView is ignored, so every
            // notifyDataSetChanged rebuilds rows from the current fields. Rows 1, 2 and row 3
            // without a favourite keep this plain layout; row 0 and row 3 with a favourite swap in
            // custom layouts.
            View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);

            switch (position) {
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_user_list_item_1, null);
                    ((TextView)view.findViewById(R.id.title_loan)).setText("Empréstimos ativos");
                    TextView sub_title = (TextView)view.findViewById(R.id.sub_title_loan);
                    // The badge is touched only when the server version is newer. Pendencies of 2
                    // shows "(2)", while 0 or less hides the subtitle. Otherwise the subtitle
                    // stays as the layout defines it.
                    if(Long.parseLong(librariesDataModel.getVersionNotification()) < Long.parseLong(remoteVersion)) {
                        if (notificationPendencies <= 0) {
                            sub_title.setVisibility(View.INVISIBLE);
                        } else {
                            sub_title.setText("(" + String.valueOf(notificationPendencies) + ")");
                            sub_title.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1:
                    ((TextView)view.findViewById(android.R.id.text1)).setText("Reservas ativas");
                    break;
                case 2:
                    ((TextView)view.findViewById(android.R.id.text1)).setText("Histórico de empréstimos");
                    break;
                case 3:
                    if(mFavoriteLibrary != null){
                        view = LayoutInflater.from(context).inflate(R.layout.layout_user_list_item_2, null);
                        ((TextView)view.findViewById(R.id.title_library)).setText(mFavoriteLibrary.getName());
                        ((TextView)view.findViewById(R.id.workingHours)).setText(mFavoriteLibrary.getWorkingHours());
                    }else
                        ((TextView)view.findViewById(android.R.id.text1)).setText("Definir preferida");
                    break;
                default:
                    break;
            }
            return view;
        }
    }

    /**
     * Posts a JSON pending-check to WExecute.php and returns the response body on HTTP 200, or
     * null on any other status or exception.
     */
    private class VersionNotificationAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the activity's TAG, so this task's log lines carry its own name.
         */
        private static final String TAG = "VersionNotificationAsyncTask";

        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... params) {

            final StringBuilder builder = new StringBuilder();

            try {
                // If building the JSON failed this is null, and the write below throws. That ends
                // in the catch blocks and the method returns null.
                String json_post = getJsonCheckPendenciaPost(params);
                MyLog.d(TAG,"doInBackground");
                URL url = new URL(DataAccess.baseUSLString + "WExecute.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json_post);
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                final int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    InputStream content = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    urlConnection.disconnect();
                    return builder.toString();
                } else
                    return null;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                MyLog.e(TAG, "Network is unreachable");
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Expects params[0] to be the user token and params[1] the stored notification version, as
         * passed by startVersionNotification.
         */
        private String getJsonCheckPendenciaPost(String ...params){
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("checkPendencies", "1");
                jsonParam.put("token",params[0]);
                jsonParam.put("loginVersion","1");
                jsonParam.put("version",params[1]);
            } catch (Exception e) {
                MyLog.e(TAG, "problema na criação do json para o check de pendência de mensagem.");
                e.printStackTrace();
                return null;
            }
            return jsonParam.toString();
        }

        /**
         * A null or malformed result throws on parsing and is only logged. When "error" is true,
         * the credentials are cleared and finish() is called, but the method still goes on to read
         * "version" and "pendencies". For example, stored "4", version "6" and pendencies 3 redraw
         * row 0 as "(3)".
         */
        @Override
        protected void onPostExecute(String result) {

            MyLog.i(TAG, "onPostExecute << " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean error = jsonObject.getBoolean("error");
                if (error){
                    librariesDataModel = LibrariesDataModel.getInstance(getApplication());
                    librariesDataModel.setValidUserId(false);
                    clearCredentials();
                    Toast.makeText(UserActivity.this, "Sua sessão expirou, faça o login!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                remoteVersion = jsonObject.getString("version");
                notificationPendencies = jsonObject.getInt("pendencies");
                if(Long.parseLong(librariesDataModel.getVersionNotification()) < Long.parseLong(remoteVersion)){
                    refreshListview();
                }
            }catch (Exception e){
                MyLog.e(TAG, e.getMessage());
            }
        }

        private void refreshListview(){
            loanBaseAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Posts a form-encoded request (getUserMessage, token, loginVersion) to WExecute.php and
     * returns the body on HTTP 200, otherwise null.
     */
    private class MessageAsyncTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... params) {

            final StringBuilder builder = new StringBuilder();

            try {
                MyLog.i("MessageAsyncTask", "doInBackground");
                MyLog.i("MessageAsyncTask", "doInBackground DataAccess.baseUSLString: " + DataAccess.baseUSLString);
                URL url = new URL(DataAccess.baseUSLString + "WExecute.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<NameValuePair> nameValuePairs = getNameValuePairs(params[0]);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utils.doQueryParams(nameValuePairs));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                final int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    InputStream content = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    urlConnection.disconnect();
                    return builder.toString();
                } else
                    return null;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                MyLog.e(TAG, "Network is unreachable");
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The user id travels as the "token" pair. Utils.doQueryParams turns these pairs into the
         * request body.
         */
        private List<NameValuePair> getNameValuePairs(String token){
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("getUserMessage", "1"));
            nameValuePairs.add(new BasicNameValuePair("token", token));
            nameValuePairs.add(new BasicNameValuePair("loginVersion", "1"));
            return nameValuePairs;
        }

        /**
         * An error response either sends the user back to login (invalid user) or shows the
         * server's errorMessage in a dialog. In both cases the message extraction below still
         * runs, and it can itself detect an expired session and close the activity.
         */
        @Override
        protected void onPostExecute(String result) {
            MyLog.i("MessageAsyncTask", "onPostExecute: " + result);

            if (isError(result)) {
                if (isInvalidUser(result)) {
                    clearCredentials();
                    Intent login = new Intent(UserActivity.this, OAuthTokens.class);
                    startActivity(login);
                    finish();
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String errorMessage = jsonObject.getString("errorMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);

                        builder.setMessage(errorMessage);
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }catch (Exception e){
                        MyLog.e("MessageAsyncTask","onPostExecute: " + e.getMessage());
                    }
                }
            }

            String message = getMessageFromJason(result);

            if (message.length() > 0) {
                messageContent.setText(message);
                messageTitle.setVisibility(View.VISIBLE);
                messageContent.setVisibility(View.VISIBLE);
            } else {
                messageTitle.setVisibility(View.INVISIBLE);
                messageContent.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends a JSON unsubscribe for the user to the notification service. Unlike the other tasks, a
     * non-200 status returns "" rather than null, and the result is only logged.
     */
    private class UnSubScribeMessageNotificationAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the activity's TAG for this task's log lines.
         */
        private static final String TAG = "UnSubScribeMessageNotificationAsyncTask";

        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... params) {

            final StringBuilder builder = new StringBuilder();
            byte[] postDataBytes = null;

            HttpsURLConnection urlConnection;
            URL url;
            try {
                MyLog.i(TAG, "doInBackground");

                final JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("token", params[0]);
                    jsonParam.put("app","AppBibliot");
                    // params[1] is the notification token; when it is blank, the notification
                    // fields are left out of the body.
                    if(!params[1].trim().isEmpty()) {
                        jsonParam.put("tokenNotificacao", params[1]);
                        jsonParam.put("ambiente", "A");
                    }
                } catch (Exception e) {
                    MyLog.e(TAG,"problema na criação do json para o subscribe");
                    e.printStackTrace();
                }

                // The same byte array sets Content-Length and is written as the body, so the
                // declared length matches what is sent.
                postDataBytes = jsonParam.toString().getBytes();

                url = new URL(DataAccess.baseNotificationSubscribeURLString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(postDataBytes);
                urlConnection.getOutputStream().close();

                final int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    InputStream content = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                }
                urlConnection.disconnect();
                return builder.toString();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                MyLog.e(TAG, "Network is unreachable");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            MyLog.i(TAG, "onPostExecute: " + result);
        }
    }

    /**
     * Fetches the library list for the stored list version from WLibrary.php. When the response
     * carries a higher "version", it replaces the in-memory list, saves the JSON through Utils and
     * stores the new version.
     */
    private class ListLibrariesTask extends AsyncTask<String, Void, String> {

        private static final String TAG = "ListLibrariesTask";

        /**
         * Own data model reference from the application context; it shadows the activity's field
         * of the same name.
         */
        LibrariesDataModel librariesDataModel;
        String wsParams = null;

        public ListLibrariesTask() {
            librariesDataModel = LibrariesDataModel.getInstance(getApplicationContext());
        }

        @Override
        protected void onPreExecute() {
            // The URL is built on the UI thread before doInBackground runs, from the version known
            // at that moment.
            wsParams = DataAccess.baseUSLString + "WLibrary.php?version=" + librariesDataModel.getLibrariesVersion();
        }

        @Override
        protected String doInBackground(String... params) {

            final StringBuilder builder = new StringBuilder();

            try {
                URL url = new URL(wsParams);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                final int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    InputStream content = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                }
                urlConnection.disconnect();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The builder is returned even after a failure or a non-200 status. An empty string
            // then fails to parse in onPostExecute, so no update is made.
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            MyLog.d(TAG, "onPostExecute <<" + result);

            // Defaults to the stored version, so a parse failure makes the strict "<" check false
            // and leaves everything unchanged. For example, stored 7 and response version 9
            // replaces the list and saves 9, while a response version of 7 does nothing.
            int json_version = librariesDataModel.getLibrariesVersion();
            try {
                final JSONObject jsonObject = new JSONObject(result);
                json_version = jsonObject.getInt("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (librariesDataModel.getLibrariesVersion() < json_version) {
                    librariesDataModel.setLibrariesByCampiList(new LibrariesPostConverter().toPosts(result));
                    Utils.doSaveLibraryJsonFile(getApplicationContext(), result);
                    librariesDataModel.setLibrariesVersion(json_version);
                    // The new list comes unmarked: mark the stored preferred library again.
                    librariesDataModel.doPreferredLibrary(true, librariesDataModel.getCodeFavoriteLibrary());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
