/*
 * Builds URL-encoded form bodies for the service calls. It also saves and restores three strings
 * (library list JSON, favourite library code, notification version) in one private preferences
 * file, separate from the files MainActivity uses.
 */
package br.usp.bibliotecas_usp.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Form encoding for the web service calls, and the values the app keeps between starts, in one
 * private SharedPreferences file.
 */
public class Utils {

    private static final String PREF_FILE = "br.usp.bibliotecas_usp.PREFERENCE_FILE";
    private static final String PREF_LIBRARY_JSON = "pref_library_json";
    private static final String PREF_CODE_FAVORITE_LIBRARY = "pref_code_favorite_library";
    private static final String PREF_VERSION_NOTIFICATION = "pref_version_notification";

    /**
     * Gives the URL-encoded (UTF-8) form "k=v&k=v", in list order.
     */
    public static String doQueryParams(List<NameValuePair> params) {
        // Example: the pairs (q, "redes sociais") and (p, "1") give "q=redes+sociais&p=1", and an
        // empty list gives "". Names and values must not be null, since URLEncoder rejects null.
        StringBuilder result = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (result.length() > 0) result.append('&');
                result.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new RuntimeException(e);
        }
        return result.toString();
    }

    public static void doSaveLibraryJsonFile(Context context, String json) {
        save(context, PREF_LIBRARY_JSON, json);
    }

    /** "" when nothing was saved. */
    public static String doRestoreLibraryJsonFIle(Context context) {
        return restore(context, PREF_LIBRARY_JSON, "");
    }

    public static void doSaveCodeFavoriteLibrary(Context context, String code) {
        save(context, PREF_CODE_FAVORITE_LIBRARY, code);
    }

    /** "" when nothing was saved. */
    public static String doRestoreCodeFavoriteLibrary(Context context) {
        return restore(context, PREF_CODE_FAVORITE_LIBRARY, "");
    }

    public static void doSaveVersionnNotification(Context context, String version) {
        save(context, PREF_VERSION_NOTIFICATION, version);
    }

    /** "0" when nothing was saved. */
    public static String doRestoreVersionNotification(Context context) {
        return restore(context, PREF_VERSION_NOTIFICATION, "0");
    }

    private static void save(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // restore right after a save already sees the value.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static String restore(Context context, String key, String defaultValue) {
        // A stored empty string comes back as is; the default applies only when the key is absent.
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
