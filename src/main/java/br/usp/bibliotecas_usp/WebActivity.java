/*
 * Loads one fixed page into a full-screen WebView, chosen by the start intent's action.
 */
package br.usp.bibliotecas_usp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AGUIA page, or the privacy policy page when started by the PRIVACY_POLICY action.
 */
public class WebActivity extends AppCompatActivity {

    static final String ACTION_PRIVACY_POLICY = "br.usp.bibliotecas_usp.intent.action.PRIVACY_POLICY";
    /**
     * Built once, when the class is initialised, from DataAccess.baseUSLString; later changes to
     * that field do not reach these URLs.
     */
    static final String AGUIA_URL = DataAccess.baseUSLString + "aguia.html";
    static final String PRIVACY_POLICY_URL = DataAccess.baseUSLString + "privacidade.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(ACTION_PRIVACY_POLICY.equals(getIntent().getAction()) ? PRIVACY_POLICY_URL : AGUIA_URL);
    }
}
