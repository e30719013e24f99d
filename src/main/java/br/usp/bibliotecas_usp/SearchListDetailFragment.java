/*
 * Shows the subjects of one search result in a detail view. The position comes from the fragment
 * arguments, or else from the value saved across recreation. updateArticleView reads that
 * publication from the shared data model's result list and writes its joined subjects into the
 * activity's article text view.
 */
package br.usp.bibliotecas_usp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SearchListDetailFragment extends Fragment{

	private LibrariesDataModel librariesDataModel = LibrariesDataModel.getInstance(getActivity()); 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Restores the last shown position, which onStart uses only when no arguments were passed.
		if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
		
		View view = inflater.inflate(R.layout.search_detail_view, container, false);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
        if (args != null) {
            updateArticleView(args.getInt(ARG_POSITION));
        } else if (mCurrentPosition != -1) {
            updateArticleView(mCurrentPosition);
        }
	}
	
	static final String ARG_POSITION = "position";
    /**
     * -1 means no result has been shown yet, so onStart skips the update.
     */
    int mCurrentPosition = -1;
	
	/**
	 * position indexes the data model's search result list directly, so it must be within that
	 * list's range.
	 */
	public void updateArticleView(int position) {
		
		List<Publication> searchResultList = librariesDataModel.getSearchResultList();
		
		TextView article = (TextView) getActivity().findViewById(R.id.article);
		
		article.setText(fotmatString(searchResultList.get(position).getSubjects()));
        mCurrentPosition = position;
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
	
	// Junta os assuntos separados por ";"
	private String fotmatString(List<String> lista) {
		
		StringBuffer buffer = new StringBuffer();
		
		// Each subject is followed by ";", so ["a", "b"] gives "a;b;" and an empty list gives "".
		for(String string : lista) {
			buffer.append(string + ";");
		}
		
		return buffer.toString();
	}
}
