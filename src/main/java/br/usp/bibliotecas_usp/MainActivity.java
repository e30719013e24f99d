/*
 * Launches the app with a search box above a SearchListFragment, after doRestore has filled the
 * LibrariesDataModel singleton from saved preferences and the library list. The other screens then
 * read the favourite library, user token, libraries and last search from that model. A keyboard
 * action on the box stores the query in the model and in preferences, marks DataAccess as
 * searching and swaps in a new result fragment. The options menu mirrors three groups of filter
 * flags in the model by index. Its camera, user and more items start other activities, the camera
 * one only once the CAMERA permission is granted.
 */
package br.usp.bibliotecas_usp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.usp.bibliotecas_usp.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Launcher: the search box above the search result list. At start it restores what the other
 * screens read from the shared model.
 */
public class MainActivity extends AppCompatActivity implements SearchListFragment.OnHeadlineSelectedListener {

    /**
     * The last query is read back in doRestore, so the box shows it again after a restart.
     */
    private static final String PREF_USER_SEARCH_FILE = "pref_bibliotecas_usp";
    private static final String PREF_USER_SEARCH_STRING = "pref_user_search_string";
    /**
     * Package-private so that OAuthTokens writes the token and user name under the same file and
     * keys that doRestore reads.
     */
    static final String PREF_TOKEN_FILE = "br.usp.bibliotecas_usp.PREFERENCE_USER_FILE";
    static final String PREF_TOKEN_STRING = "pref_user_string";
    static final String PREF_USER_NAME = "pref_user_name";
    /**
     * Any value works as long as onRequestPermissionsResult compares against this same one.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 2;

    /** Menu items in the index order of filterOption, filterResourceType and libraryOption. */
    private static final int[] FILTER_OPTIONS = {R.id.filter_all, R.id.filter_title, R.id.filter_author,
            R.id.filter_subject, R.id.filter_isxn};
    private static final int[] RESOURCE_TYPES = {R.id.type_books, R.id.type_articles, R.id.type_thesis, R.id.type_others};
    private static final int[] LIBRARY_OPTIONS = {R.id.library_all, R.id.library_preferred};

    private LibrariesDataModel librariesDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before doRestore, which writes into this model.
        librariesDataModel = LibrariesDataModel.getInstance(this);
        doRestore();

        EditText searchText = (EditText) findViewById(R.id.search_text);
        // Runs after doRestore, so the box shows the saved query; with nothing saved it is empty.
        searchText.setText(librariesDataModel.getSearchString());
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every editor action id; returning true consumes the action so the
                // keyboard does nothing more with it.
                doSearch(v.getText().toString().trim());
                return true;
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second list and rerun the search.
        if (savedInstanceState == null) {
            showSearchList();
        }
    }

    /** Favourite library, notification version, signed-in user, library list and last search. */
    private void doRestore() {
        librariesDataModel.setCodeFavoriteLibrary(Utils.doRestoreCodeFavoriteLibrary(this));
        librariesDataModel.setVersionNotification(Utils.doRestoreVersionNotification(this));

        // An empty stored token marks the user as signed out through setValidUserId(false); the
        // name also defaults to empty.
        SharedPreferences user = getSharedPreferences(PREF_TOKEN_FILE, MODE_PRIVATE);
        String token = user.getString(PREF_TOKEN_STRING, "");
        librariesDataModel.setUserId(token);
        librariesDataModel.setUserName(user.getString(PREF_USER_NAME, ""));
        librariesDataModel.setValidUserId(!token.isEmpty());

        // A library list saved earlier wins; otherwise the model supplies one through
        // getPostLibrary.
        String json = Utils.doRestoreLibraryJsonFIle(this);
        if (json.isEmpty()) {
            json = librariesDataModel.getPostLibrary(this);
        }
        List<Library> libraries = new LibrariesPostConverter().toPosts(json);
        librariesDataModel.setLibrariesByCampiList(libraries);
        // The version is read from the first library, so the parsed list must hold at least one
        // entry.
        librariesDataModel.setLibrariesVersion(libraries.get(0).getVersionCampi());
        // The empty string means no favourite. Otherwise that code is marked preferred in the list
        // just loaded, which is why this step follows setLibrariesByCampiList.
        if (!librariesDataModel.getCodeFavoriteLibrary().isEmpty()) {
            librariesDataModel.doPreferredLibrary(true, librariesDataModel.getCodeFavoriteLibrary());
        }

        librariesDataModel.setSearchString(getSharedPreferences(PREF_USER_SEARCH_FILE, MODE_PRIVATE)
                .getString(PREF_USER_SEARCH_STRING, ""));
    }

    /** An empty text searches nothing. */
    private void doSearch(String text) {
        // The caller trims first, so a query of only spaces also stops here and leaves the model
        // and preferences unchanged.
        if (text.isEmpty()) {
            return;
        }
        librariesDataModel.setSearchString(text);
        // A new query always starts from the first page.
        librariesDataModel.setPageNumber(1);
        DataAccess.getInstance(this).setSearching(true);
        // apply writes in the background, while the in-memory preferences see the new text at
        // once.
        getSharedPreferences(PREF_USER_SEARCH_FILE, MODE_PRIVATE).edit()
                .putString(PREF_USER_SEARCH_STRING, text).apply();
        showSearchList();
    }

    /** A new SearchListFragment runs the pending search when it is created. */
    private void showSearchList() {
        getFragmentManager().beginTransaction().replace(R.id.search_list, new SearchListFragment()).commit();
    }

    @Override
    public void onArticleSelected(int position) {
        // One-pane layout: SearchListFragment opens SearchListDetailActivity2 itself.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // A short option list leaves the remaining filter items unchecked instead of failing. The
        // resource type and library lists are indexed without that guard, so they must hold at
        // least four and two entries.
        List<Boolean> options = librariesDataModel.getFilterOption();
        for (int i = 0; i < FILTER_OPTIONS.length; i++) {
            menu.findItem(FILTER_OPTIONS[i]).setChecked(i < options.size() && options.get(i));
        }
        for (int i = 0; i < RESOURCE_TYPES.length; i++) {
            menu.findItem(RESOURCE_TYPES[i]).setChecked(librariesDataModel.getFilterResourceType().get(i));
        }
        for (int i = 0; i < LIBRARY_OPTIONS.length; i++) {
            menu.findItem(LIBRARY_OPTIONS[i]).setChecked(librariesDataModel.getLibraryOption().get(i));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_camera) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, CameraActivity.class));
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);
            }
            return true;
        }
        if (id == R.id.action_user) {
            startActivity(new Intent(this, UserActivity.class));
            return true;
        }
        if (id == R.id.action_more) {
            startActivity(new Intent(this, MoreActivity.class));
            return true;
        }
        int option = indexOf(FILTER_OPTIONS, id);
        if (option >= 0) {
            // The search fields act as a single choice: a fresh five-entry list with only the
            // chosen index true. For example, the author item (index 2) gives [false, false, true,
            // false, false].
            Boolean[] options = {false, false, false, false, false};
            options[option] = true;
            librariesDataModel.setFilterOption(Arrays.asList(options));
            item.setChecked(true);
            return true;
        }
        int type = indexOf(RESOURCE_TYPES, id);
        if (type >= 0) {
            List<Boolean> types = librariesDataModel.getFilterResourceType();
            // Resource types are independent toggles: the entry is flipped in the list the getter
            // returns, and no setter is called afterwards.
            types.set(type, !types.get(type));
            item.setChecked(types.get(type));
            return true;
        }
        int library = indexOf(LIBRARY_OPTIONS, id);
        if (library >= 0) {
            // Two entries with exactly one true; library index 1 gives [false, true].
            librariesDataModel.setLibraryOption(Arrays.asList(library == 0, library == 1));
            item.setChecked(true);
            return true;
        }
        // indexOf returns -1 for ids in none of the arrays, so unknown items fall through to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request opens the camera; a denial or an empty result array does
        // nothing.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }
}
