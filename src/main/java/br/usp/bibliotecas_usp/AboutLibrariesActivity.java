/*
 * Shows the libraries grouped by campus in one list and opens the detail screen for the library
 * the user taps. onCreate first fills the shared LibrariesDataModel. It uses the JSON saved on the
 * device, or, when nothing is saved, the JSON from getPostLibrary. It then starts
 * AboutLibrariesTask and builds one adapter section per run of libraries that share a campus code.
 * The task asks the web service for the libraries off the main thread. In onPostExecute it
 * replaces the model's list, the saved JSON and the version only when the server's version is
 * higher, then rebuilds the screen. After each build and refresh, the favourite library code is
 * restored from storage and marked in the model.
 */
package br.usp.bibliotecas_usp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.bibliotecas_usp.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutLibrariesActivity extends AppCompatActivity {
	/**
	 * Intent extra key for the tapped library's code; AboutLibrariesDetailActivity reads the code
	 * back with this same constant.
	 */
	public static final String EXTRA_MESSAGE = "br.usp.bibliotecas_usp.CODELIBRARY";
	private SeparatedListAdapter mAdapter;
	/**
	 * Library JSON restored from device storage; an empty string means nothing was saved yet and
	 * sends onCreate to doFirstTime.
	 */
	private String mJasonFile = "";
	private List<Library> mlistLibraries = new ArrayList<Library>();
	private DataAccess dataAcess;
	private LibrariesDataModel mLibrariesDataModel;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Singleton model shared with the detail screen and the background task; each of them
		// reads and writes its library list, version and favourite.
		mLibrariesDataModel = LibrariesDataModel.getInstance(this);
		mJasonFile = Utils.doRestoreLibraryJsonFIle(this);
		// Only an empty string takes the first-time path; a null value goes to doSecondTime, which
		// skips it, so the model keeps the list it already holds.
		if (null != mJasonFile && (mJasonFile.equals("") || mJasonFile.length() <= 0)){
			doFirstTime(this);
		}else {
			doSecondTime(mJasonFile);
		}

		/**Atualização da lista de bibliotecas a partir do servidor,
		 * se houver uma nova versão do JSON*/
		new AboutLibrariesTask(getApplicationContext()).execute();
		
		// create our list and custom adapter
		mAdapter = new SeparatedListAdapter(this);
		// The sectioning below expects libraries of one campus to sit next to each other; a campus
		// that appears in two separate runs gets two sections. The list must hold at least one
		// library, since get(0) is read before the loop.
		mlistLibraries = mLibrariesDataModel.getLibrariesByCampiList();
		// previousLibrary starts as the first element, so that element matches itself and opens
		// the first section.
		Library  previousLibrary = mlistLibraries.get(0);
		Library  nextLibrary = mlistLibraries.get(0);
		List<Library> listObjectItens = new ArrayList<Library>();
		
		// groups consecutive libraries of the same campus into one section
		for (Iterator<Library> iterator = mlistLibraries.iterator(); iterator.hasNext();) {
			nextLibrary = iterator.next();
			// Example: campus codes A, A, B. When B is met, section A closes with the first two
			// libraries and a new list starts with the B library.
			if (nextLibrary.getCodeCampi().equals(previousLibrary.getCodeCampi())){
		    	listObjectItens.add(nextLibrary);
		    }else {
		    	// The section header is the campus name of the run that just ended.
		    	mAdapter.addSection(previousLibrary.getNameCampi(), new LibraryArrayAdapter(this.getApplicationContext(), listObjectItens));
		    	listObjectItens = new ArrayList<Library>();
		    	listObjectItens.add(nextLibrary);
		    	previousLibrary = nextLibrary;
		    }
		}
		// After the loop nextLibrary is the last library, so this adds the run still open, which
		// the loop never closes by itself.
		mAdapter.addSection(nextLibrary.getNameCampi(), new LibraryArrayAdapter(getApplicationContext(), listObjectItens));
	    
	    // create our list view
	    ListView listView = new ListView(this);
	    listView.setAdapter(mAdapter);
	    
	    /* Prepara a Activity AboutLibrariesDetailActivity para ser invocada.*/
	    AdapterView.OnItemClickListener clickLibrary = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The separated adapter's item at this position is cast to Library. Only its code
				// goes to the detail screen, which looks the library up again in the shared model.
				Library item = (Library) mAdapter.getItem(position);

				Intent intent = new Intent(AboutLibrariesActivity.this, br.usp.bibliotecas_usp.AboutLibrariesDetailActivity.class);
				intent.putExtra(EXTRA_MESSAGE, item.getCode());
				startActivity(intent);
			}
	    };
	    
	    listView.setOnItemClickListener(clickLibrary);
	    setContentView(listView);
	    // Runs after the adapter is built, so the favourite code restored from storage is marked
	    // in the model this screen uses.
	    doRefreshFavoriteCodeLibrary(getApplicationContext());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home (the action bar up arrow) finishes the activity, then falls through to the default
		// break and the superclass handler.
		switch (item.getItemId()) {
			case android.R.id.home:
			finish();
			default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**Refresh data code library*/
	private void doRefreshFavoriteCodeLibrary(Context context){
		mLibrariesDataModel = LibrariesDataModel.getInstance(context);
		// The favourite code comes from storage; the model marks that library as preferred only
		// when the code is non-null and non-empty.
		mLibrariesDataModel.setCodeFavoriteLibrary(Utils.doRestoreCodeFavoriteLibrary(context));
		if (mLibrariesDataModel.getCodeFavoriteLibrary() != null && !mLibrariesDataModel.getCodeFavoriteLibrary().isEmpty()){
			mLibrariesDataModel.doPreferredLibrary(true,mLibrariesDataModel.getCodeFavoriteLibrary());
		}
	}
	/*Loads the libraries JSON, saves it and sets the libraries version*/
	private void doFirstTime(Context context){
		// Used when no JSON was saved. The text from getPostLibrary is saved before it is parsed,
		// so even text that fails to parse is stored.
		LibrariesDataModel libsDataModel = LibrariesDataModel.getInstance(context);
		String jsonResult =libsDataModel.getPostLibrary(context);
		Utils.doSaveLibraryJsonFile(context,jsonResult);
		try {
			JSONObject jsonRootObject = new JSONObject(jsonResult);
			// The version is set before the list is loaded; AboutLibrariesTask later sends it to
			// the server for comparison.
			libsDataModel.setLibrariesVersion(jsonRootObject.getInt("version"));
			doSecondTime(jsonResult);
		} catch (JSONException e) {
			// When the JSON cannot be parsed, the version falls back to 0 and doSecondTime is
			// skipped, so the refresh task treats any server version above 0 as newer.
			libsDataModel.setLibrariesVersion(0);
			e.printStackTrace();
		}
		return;
	}

	/**
	 * A RuntimeException from the converter is shown as a toast, and the data model keeps its
	 * previous list.
	 */
	private void doSecondTime(String jasonFile){
		try {
			// Null or empty text is skipped and shows no message.
			if (null != jasonFile &&  jasonFile.length() > 0) {
				mLibrariesDataModel.setLibrariesByCampiList(new LibrariesPostConverter().toPosts(jasonFile));
			}
		}catch (RuntimeException r)
		{
			Toast.makeText(this, "Não foi possível atualizar a lista de bibliotecas. Tente mais tarde.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows only each library's name in simplerow4; onCreate creates one of these adapters per
	 * campus section.
	 */
	private static class LibraryArrayAdapter extends ArrayAdapter<Library> {
        private LayoutInflater inflater;
        public LibraryArrayAdapter(Context context, List<Library> objects) {
            super(context, R.layout.simplerow4, R.id.rowTextView, objects);            
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Library item = getItem(position);
            TextView text = null;                        
            // A recycled row already holds its TextView, so only new rows are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simplerow4, null);
                text = ((TextView) convertView.findViewById(R.id.rowTextView));
            } else {
                text = (TextView) convertView.findViewById(R.id.rowTextView);
            }
            text.setText(item.getName());
            return convertView;
        }
    }
	/**
	 * Not static, so onPostExecute can reach the activity's adapter and list and call recreate().
	 */
	private class AboutLibrariesTask extends AsyncTask<String, Void, String> {
		private static final String TAG = "AboutLibrariesTask";
		private Context localContext;
		private LibrariesDataModel localLibrariesDataModel;
		private String wsParams;
		
		public  AboutLibrariesTask(Context ctx) {
			this.localContext = ctx;
			this.localLibrariesDataModel = LibrariesDataModel.getInstance(ctx);
		}
		protected void onPreExecute() {
			wsParams = DataAccess.baseUSLString + "WLibrary.php?version=" + this.localLibrariesDataModel.getLibrariesVersion();
			MyLog.d(TAG,"wsParams " + wsParams);
			MyLog.i(TAG, "onPreExecute Called ");
		}
		@Override
		protected String doInBackground(String... urls) {
			URL url = null;
			StringBuilder result = new StringBuilder();
			try {
				// The model's current version is the only query parameter, and the server answers
				// with its own version.
				List<NameValuePair>  queryParams = this.getNameValuePairs(String.valueOf(this.localLibrariesDataModel.getLibrariesVersion()));
				MyLog.d(TAG,"query params " + Utils.doQueryParams(queryParams));
				MyLog.d(TAG,"url " +  DataAccess.baseUSLString + "WLibrary.php");
		       	url = new URL(DataAccess.baseUSLString + "WLibrary.php?" + Utils.doQueryParams(queryParams));
		       	HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		       	// Read and connect timeouts in milliseconds; a timeout surfaces as an IOException,
		       	// which is caught below.
		       	conn.setReadTimeout(10000 /* milliseconds */);
		       	conn.setConnectTimeout(15000 /* milliseconds */);
		       	conn.setRequestMethod("GET");
		       	conn.setDoInput(true);
		       	conn.setDoOutput(true);
		       	OutputStream os = conn.getOutputStream();
		       	BufferedWriter writer = new BufferedWriter(
		       	        new OutputStreamWriter(os, "UTF-8"));
		       	writer.write(Utils.doQueryParams(queryParams));
		       	writer.flush();
		       	writer.close();
		       	os.close();
		       	conn.connect();
		       	// Any status other than 200 returns null, which onPostExecute reports with a
		       	// toast.
		       	if (conn != null && conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
		       		InputStream in = conn.getInputStream();
		       		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		       		String line = null;
		       		while ((line = reader.readLine()) != null) {
		       			result.append(line);
	       			}
		       		reader.close();
		       		conn.disconnect();
		       	}else {
		       		return null;
		       	}
			} catch (ClientProtocolException e) {e.printStackTrace();
			} catch (IOException e) {e.printStackTrace();
			}catch(Exception e){e.printStackTrace();}
			// After a caught exception, the text read so far (usually empty) is returned. Empty
			// text fails JSON parsing in onPostExecute and shows the same toast.
			return result.toString();
		}
		
		/**
		 * Builds the single version pair that Utils.doQueryParams turns into the query string.
		 */
		private List<NameValuePair> getNameValuePairs(String version) {
		    List<NameValuePair> kv = new ArrayList<NameValuePair>(2);
		    kv.add(new BasicNameValuePair("version", version));
		    return kv;
		}
		@Override
        protected void onPostExecute(String json) {
			// Runs on the main thread, so toasts and recreate() are allowed here.
			MyLog.i(TAG, "json: " + json);
			if (json == null){
				Toast.makeText(localContext, "Não foi possível atualizar a lista de bibliotecas. Tente mais tarde.", Toast.LENGTH_SHORT).show();
			}else {
				int versionFromWebService = 0;
				try {
					JSONObject jsonRootObject = new JSONObject(json);
					versionFromWebService = jsonRootObject.getInt("version");
					/**Atualizacao dos dados*/
					if (this.localLibrariesDataModel.getLibrariesVersion() < versionFromWebService){
						// The list is replaced before the JSON and the version are saved, so a
						// converter exception leaves the file and the version as they were and is
						// caught below.
						this.localLibrariesDataModel.setLibrariesByCampiList(new LibrariesPostConverter().toPosts(json));
						Utils.doSaveLibraryJsonFile(localContext, json);
						this.localLibrariesDataModel.setLibrariesVersion(versionFromWebService);
						// The sections were built from the old list: build them again.
						recreate();
					}
					// Also runs when nothing changed, so the favourite marks are refreshed on
					// every successful response.
					mlistLibraries = this.localLibrariesDataModel.getLibrariesByCampiList();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					doRefreshFavoriteCodeLibrary(getApplicationContext());
				} catch (JSONException e) {
					Toast.makeText(localContext, "Não foi possível atualizar a lista de bibliotecas. Tente mais tarde.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (RuntimeException r) {
					Toast.makeText(localContext, "Não foi possível atualizar a lista de bibliotecas. Tente mais tarde.", Toast.LENGTH_SHORT).show();
					r.printStackTrace();
				}
			}
        }
    }
}
