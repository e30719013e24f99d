/*
 * Shows a fixed list of three library names and displays a short toast naming the entry the user
 * taps.
 */
package br.usp.bibliotecas_usp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class LibraryActivity extends Activity {
	// Array of String to bound with the list of library
	String[] libraries = { "Bilioteca Central", "Poli Civil",
			"Poli Engenharia", };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_libraries);

		ListView lv = (ListView) findViewById(R.id.listview);

		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, libraries));

		// The click position indexes the same array that backs the adapter, so position 1 yields
		// "Poli Civil"; the array and the adapter must stay in step if the list changes.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getBaseContext(),
						"You selected :" + libraries[position],
						Toast.LENGTH_SHORT).show();
			}

		});

	}

}
