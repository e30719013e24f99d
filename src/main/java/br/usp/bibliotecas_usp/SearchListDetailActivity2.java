/*
 * Opens a SearchListDetailFragment for the result index, which the start intent passes as text.
 */
package br.usp.bibliotecas_usp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows one search result's subjects. The result's index arrives as a String.
 */
public class SearchListDetailActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// parseInt throws on a missing or non-numeric extra. This runs only on first creation,
			// because a recreated activity restores its fragment.
			args.putInt(SearchListDetailFragment.ARG_POSITION, Integer.parseInt(
					getIntent().getStringExtra("br.usp.bibliotecas_usp.SEARCH_LIST_DATAIL_PUBLICATION")));
			SearchListDetailFragment fragment = new SearchListDetailFragment();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
