/*
 * Signs a user in with OAuth 1.0a inside a full-screen WebView and stores the resulting service
 * user id. RequestTokenTask fetches a request token off the main thread and then loads the
 * provider's authorize page. When that page redirects to the callback URL, the WebView client
 * hands the oauth_verifier to AccessTokenTask, which trades it for an access token and posts a
 * signed request for the user resource. The requestToken field carries state between the two
 * tasks, so the second must run after the first has stored it. On success the id and name go into
 * LibrariesDataModel and into the token preferences that MainActivity reads; any failure shows a
 * toast and finishes.
 */
package br.usp.bibliotecas_usp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Sign-in with OAuth 1.0a: request token, the provider's authorize page in a WebView, the
 * callback's oauth_verifier, access token, then the signed user resource, whose "wsuserid" is the
 * token that every WExecute.php call sends.
 */
public class OAuthTokens extends AppCompatActivity {

    private static final String TAG = "OAuthTokens";
    private static final String CONSUMER_KEY = "bibliotecas_usp";
    private static final String CONSUMER_SECRET = "bibliotecas_usp_secret";
    /**
     * Must match the redirect the provider is told to use, because shouldOverrideUrlLoading
     * recognises the end of the authorize step by this prefix.
     */
    private static final String CALLBACK = "bibliotecasusp://callback";

    /** The provider's endpoints, beside DataAccess's other URLs. */
    public static class ProviderApi extends DefaultApi10a {
        @Override
        public String getRequestTokenEndpoint() {
            return DataAccess.oAuthRequestTokenURLString;
        }

        @Override
        public String getAccessTokenEndpoint() {
            return DataAccess.oAuthAccessTokenURLString;
        }

        @Override
        public String getAuthorizationUrl(Token requestToken) {
            // The configured string is used as a format whose one placeholder receives the request
            // token value.
            return String.format(DataAccess.oAuthAuthorizeURLString, requestToken.getToken());
        }
    }

    /**
     * Built once per activity instance; the same service object performs both token exchanges and
     * signs the user request.
     */
    private final OAuthService service = new ServiceBuilder().provider(ProviderApi.class)
            .apiKey(CONSUMER_KEY).apiSecret(CONSUMER_SECRET).callback(CALLBACK).build();
    private Token requestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every other provider page itself.
                if (!url.startsWith(CALLBACK)) {
                    return false;
                }
                // The verifier is read from the callback's query string, and returning true keeps
                // the callback URL itself from being loaded.
                new AccessTokenTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
                return true;
            }
        });
        setContentView(webView);
        // The WebView is passed in so that onPostExecute, on the main thread, can load the
        // authorize URL into it.
        new RequestTokenTask().execute(webView);
    }

    private void loginFailed() {
        Toast.makeText(this, "Não foi possível fazer o login no momento, tente mais tarde.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /** Gets the request token, then opens the authorize page. */
    private class RequestTokenTask extends AsyncTask<WebView, Void, String> {
        private WebView webView;

        @Override
        protected String doInBackground(WebView... params) {
            webView = params[0];
            try {
                requestToken = service.getRequestToken();
                return service.getAuthorizationUrl(requestToken);
            } catch (Exception e) {
                MyLog.e(TAG, "request token: " + e.getMessage());
                // null is the failure signal that onPostExecute turns into loginFailed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String authorizationUrl) {
            if (authorizationUrl == null) {
                loginFailed();
            } else {
                webView.loadUrl(authorizationUrl);
            }
        }
    }

    /** Trades the verifier for the access token and reads the user resource with it. */
    private class AccessTokenTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... verifier) {
            try {
                Token accessToken = service.getAccessToken(requestToken, new Verifier(verifier[0]));
                OAuthRequest request = new OAuthRequest(Verb.POST, DataAccess.oAuthUserURLString);
                service.signRequest(accessToken, request);
                Response response = request.send();
                // A reply outside the 2xx range yields null, which is handled the same way as an
                // exception.
                return response.isSuccessful() ? new JSONObject(response.getBody()) : null;
            } catch (Exception e) {
                MyLog.e(TAG, "access token: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject user) {
            // optString gives an empty string for a missing key, so a reply without wsuserid
            // counts as a failed login.
            String token = user == null ? "" : user.optString("wsuserid");
            if (token.isEmpty()) {
                loginFailed();
                return;
            }
            String name = user.optString("nomeUsuario");
            LibrariesDataModel librariesDataModel = LibrariesDataModel.getInstance(OAuthTokens.this);
            librariesDataModel.setUserId(token);
            librariesDataModel.setUserName(name);
            librariesDataModel.setValidUserId(true);
            // commit writes synchronously before finish, so the token is on disk by the time the
            // activity closes.
            getSharedPreferences(MainActivity.PREF_TOKEN_FILE, MODE_PRIVATE).edit()
                    .putString(MainActivity.PREF_TOKEN_STRING, token)
                    .putString(MainActivity.PREF_USER_NAME, name).commit();
            finish();
        }
    }
}
