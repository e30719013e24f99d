/*
 * Shows four lists of fixed labels and starts a different screen for each tap. The first list
 * branches on position: 0 opens AboutLibrariesActivity, 1 opens WebActivity and 2 offers an email
 * composer through a chooser. The second opens MapLibraryActivity, the third opens
 * AboutLibrariesDetailActivity with "EMPTY" as the library code, and the fourth fires the app's
 * own privacy-policy action.
 */
package br.usp.bibliotecas_usp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class MoreActivity extends AppCompatActivity {


    /**
     * Key for the string extra sent to AboutLibrariesActivity, WebActivity and MapLibraryActivity;
     * the detail screen is given MapLibraryActivity's key instead.
     */
    public static final String EXTRA_MESSAGE =  "br.usp.bibliotecas_usp.MESSAGE";

    /**
     * An implicit action; startActivity throws ActivityNotFoundException when no installed
     * activity declares it.
     */
    private static final String ACTION_PRIVACY_POLICY = "br.usp.bibliotecas_usp.intent.action.PRIVACY_POLICY";

    private static final String TAG = "MoreActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MyLog.d(TAG , "onCreate...");

        setContentView(R.layout.more_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An entry's index here is the position tested in the first list's click handler, so
        // reordering the labels changes which screen each one opens.
        String[] values1 = new String[] { "Sobre as Bibliotecas",
                "Sobre a AGUIA",
                "Fale com as Bibliotecas"
        };


        final String[] values2 = new String[] { "Localização"};
        final String[] values3 = new String[] { "Biblioteca preferida"};
        final String[] values4 = new String[] { "Política de Privacidade"};


        // First list
        final ArrayAdapter<String> adapter1;

        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, values1);

        // Second list
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, values2);


        // Third list
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, values3);

        // Fourth list
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, values4);

        //add One...
        ListView listView = (ListView) findViewById(R.id.listOne);
        listView.setAdapter(adapter1);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The three ifs are separate, but a tap has one position, so at most one of them
                // runs.
                if (position == 0) {

                    Intent intent = new Intent(MoreActivity.this, AboutLibrariesActivity.class);

                    intent.putExtra(EXTRA_MESSAGE, "abc");
                    startActivity(intent);
                }

                if (position == 1) {

                    Intent intent = new Intent(MoreActivity.this, WebActivity.class);

                    intent.putExtra(EXTRA_MESSAGE, "abc");
                    startActivity(intent);
                }

                if (position == 2) {

                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
                    // subject and body are URI-encoded so spaces and accents survive.
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:support@library.example?subject="
                                    + Uri.encode("Contato sobre ...") + "&body="
                                    + Uri.encode(" ")));

                    startActivity(Intent.createChooser(intent, "Envie seu Email com:"));

                }

            }

        });

        // Second
        listView = (ListView) findViewById(R.id.listTwo);
        listView.setAdapter(adapter2);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                Intent intent = new Intent(MoreActivity.this, MapLibraryActivity.class);

                intent.putExtra(EXTRA_MESSAGE, "EMPTY");
                startActivity(intent);

            }

        });

        // 3rd... fav
        listView = (ListView) findViewById(R.id.listThree);
        listView.setAdapter(adapter3);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                Intent intent = new Intent(MoreActivity.this, AboutLibrariesDetailActivity.class);
                // Uses MapLibraryActivity's key, the one the detail screen also receives from the
                // map, with "EMPTY" where a library code would go.
                intent.putExtra(MapLibraryActivity.EXTRA_MESSAGE, "EMPTY");
                startActivity(intent);

            }

        });

        // 4th...
        listView = (ListView) findViewById(R.id.listFour);
        listView.setAdapter(adapter4);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                Intent intent = new Intent(ACTION_PRIVACY_POLICY);

                startActivity(intent);

            }

        });

    } //end create



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Unlike MapLibraryActivity, this falls through to the superclass after finish() and
        // returns its result.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



}
