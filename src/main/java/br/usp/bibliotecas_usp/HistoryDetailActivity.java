/*
 * Displays one loan-history entry from the string extras set by HistoryActivity and lets the user
 * start a catalog search for its title. onCreate copies the five extras into fields and into the
 * text views. The search menu action writes the title, page and filter choice into
 * LibrariesDataModel, flags DataAccess as searching, stores the search string in shared
 * preferences and opens MainActivity.
 */
package br.usp.bibliotecas_usp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

public class HistoryDetailActivity extends AppCompatActivity {

    private final static String TAG = "HistoryDetailActivity";
    /**
     * Preference file and key under which the search string is saved before MainActivity opens.
     */
    private static final String PREF_USER_SEARCH_FILE = "pref_bibliotecas_usp";
    private static final String PREF_USER_SEARCH_STRING = "pref_user_search_string";
    private Context mContext;
    private LibrariesDataModel librariesDataModel;

    /**
     * Must equal the keys HistoryActivity uses when it fills the bundle, otherwise every getString
     * returns null.
     */
    private String TITLE = "title";
    private String AUTHORS = "authors";
    private String MEDIA_TYPE = "mediaType";
    private String CALL_NO = "callNo";
    private String LIBRARY_NAME = "libraryName";

    /**
     * These stay null when the intent has no extras; TextView.setText shows null as empty text.
     */
    private String mTitle;
    private String mAuthors;
    private String mMediaType;
    private String mCallNo;
    private String mLibraryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_publication_detail_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            mTitle = b.getString(TITLE);
            mAuthors = b.getString(AUTHORS);
            mMediaType = b.getString(MEDIA_TYPE);
            mCallNo = b.getString(CALL_NO);
            mLibraryName = b.getString(LIBRARY_NAME);
        }

        TextView wiew_publication_detail_title_id = ((TextView) this.findViewById(R.id.publication_detail_title_id));
        wiew_publication_detail_title_id.setText(mTitle);

        TextView wiew_detail_value_wiew_authors_id = ((TextView) this.findViewById(R.id.detail_value_wiew_author_id));
        wiew_detail_value_wiew_authors_id.setText(mAuthors);

        TextView wiew_detail_value_mediatype_wiew_id = ((TextView) this.findViewById(R.id.detail_value_mediatype_wiew_id));
        wiew_detail_value_mediatype_wiew_id.setText(mMediaType);

        TextView wiew_detail_value_callno_wiew_id = ((TextView) this.findViewById(R.id.detail_value_callno_wiew_id));
        wiew_detail_value_callno_wiew_id.setText(mCallNo);

        TextView wiew_detail_value_localization_wiew_id = ((TextView) this.findViewById(R.id.detail_value_localization_wiew_id));
        wiew_detail_value_localization_wiew_id.setText(mLibraryName);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_searchfor:

                librariesDataModel = LibrariesDataModel.getInstance(getApplicationContext());

                //sets new search string
                if (librariesDataModel != null) {
                    // The title becomes the new search string, and paging restarts at page 1.
                    librariesDataModel.setSearchString(mTitle);
                    librariesDataModel.setPageNumber(1);
                }

                //sets the search filter options
                List<Boolean> filterOptions= Arrays.asList(false, true, false, false);
                // Four filter flags, with only the second enabled, are handed to the data model.
                librariesDataModel.setFilterOption(filterOptions);

                DataAccess dataAccess = DataAccess.getInstance(getApplicationContext());
                if (dataAccess != null)
                    dataAccess.setSearching(true);

                // The saved value is read back from the data model, that is, the title set above;
                // apply writes it asynchronously.
                getSharedPreferences(PREF_USER_SEARCH_FILE, MODE_PRIVATE).edit()
                        .putString(PREF_USER_SEARCH_STRING, librariesDataModel.getSearchString())
                        .apply();

                //start MainActivity
                startActivity(new Intent(this, MainActivity.class));

                break;
        }

        // Both handled cases still fall through to the superclass call.
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_detail_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyLog.i(TAG, "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();

        MyLog.i(TAG, "onStop");
    }
}
