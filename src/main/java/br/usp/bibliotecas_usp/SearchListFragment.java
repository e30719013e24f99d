/*
 * Lists search results from the libraries web service one page at a time and forwards clicks to
 * the host activity. startnewAsyncTask runs SearchPublicationTask, which POSTs the search string,
 * filters and page number held in the shared LibrariesDataModel. The task writes the parsed
 * results and counts back into that model and calls doLoadResult. doLoadResult turns the model
 * into SearchAdapter rows: an optional previous-page link, a header string, the publications and
 * an optional next-page link. Link clicks change the model's page number before the request and
 * undo it when there is no connection or no response.
 */
package br.usp.bibliotecas_usp;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.usp.bibliotecas_usp.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment extends ListFragment{
	
	private static final String TAG = "SearchListFragment";
	
	private LibrariesDataModel librariesDataModel = LibrariesDataModel.getInstance(getActivity());
	
	BaseAdapter listSearchAdapter;	
	/**
	 * The adapter last built by doLoadResult, which onStart refreshes when the fragment comes back
	 * into view.
	 */
	private SearchAdapter mAdapterTeste;
	
	private WeakReference<SearchPublicationTask> searckTask;
	
	/**
	 * Set in onAttach to the host activity; every list click is forwarded to it before the row
	 * type is examined.
	 */
	OnHeadlineSelectedListener mCallback;
	public interface OnHeadlineSelectedListener {
        public void onArticleSelected(int position);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.i(TAG, "onCreate()");
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		MyLog.i(TAG, "onStart()");
		
		// Fetches the data model again now that the fragment is attached to an activity.
		librariesDataModel = LibrariesDataModel.getInstance(getActivity());
	
		/* Se o usuario for do aplicativo por meio da CAMERA. 
		 */
		if( librariesDataModel.isISBNSearching() ) {	
			MyLog.i(TAG, "Camera foi usada... ");
			
			startnewAsyncTask();
		}
	
		if (getFragmentManager().findFragmentById(R.id.search_detail_fragment) != null) {
	         // If article frag is available, we're in two-pane layout...
			// Highlight the selected item
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
		
		setEmptyText("  Faça pesquisa por termo no Sistema Integrado de Bibliotecas da USP  ");

		// Apos fazer um pesquisa e tendo ido para janela como mapa, se o usuario retornar.
		if(mAdapterTeste != null) {
			mAdapterTeste.notifyDataSetChanged();
			mAdapterTeste.notifyDataSetInvalidated();
		}
	}
	
	private void startnewAsyncTask() {
		
		// asyncTask must be assigned before execute, because execute runs onPreExecute, whose
		// showProgressDialog reads asyncTask.
		asyncTask = new SearchPublicationTask(this);		
		this.searckTask = new WeakReference<SearchPublicationTask>(this.asyncTask);
		this.asyncTask.execute();
		// This refresh happens before the task finishes; the list is rebuilt later in
		// onPostExecute.
		if (mAdapterTeste != null) {
			mAdapterTeste.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		MyLog.i(TAG, "onResume()");
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The retained instance comes back with a new activity: the next dialog is built on it.
	    dialog = null;
	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	        mCallback = (OnHeadlineSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnHeadlineSelectedListener");
	    }
	}
	
	/**
	 * Handles a click by row type: a publication opens SearchListDetailActivity2 with its result
	 * index, and a previous or next link moves the model's page number and starts a new search.
	 * positionTmp keeps the adapter row index for type lookups, while position becomes an index
	 * into the result list.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Send the event to the host activity
		mCallback.onArticleSelected(position);
		
		int positionTmp = position;
		
		/* Na lista, as Navegacoes estao sendo somadas a posicao, logo
		 * estamos subtraindo.
		 */
		if(librariesDataModel.getPageNumber() > 1)
			position = position - 2;
		else
			position = position - 1;
		
		if (SearchAdapter.TYPE_NEXTPAGE == l.getAdapter().getItemViewType(positionTmp)) {
			// The page number is changed before the request because getNameValuePairs reads it;
			// the flag records the direction so the change can be undone.
			librariesDataModel.setPageNumber((librariesDataModel.getPageNumber() + 1) );
			// Para guerdar estado do atributo e saber que foi ou nao escolhido a proxima pagina
			librariesDataModel.setNextPage(true);
			librariesDataModel.setSearchString(librariesDataModel.getSearchString());
		}
		
		if (SearchAdapter.TYPE_PREVIOUSPAGE == l.getAdapter().getItemViewType(positionTmp)) {
			librariesDataModel.setPageNumber((librariesDataModel.getPageNumber() - 1) );
			// Para guerdar estado do atributo e saber que foi ou nao escolhido a pagina anterior
			librariesDataModel.setPreviousPage(true);
			librariesDataModel.setSearchString(librariesDataModel.getSearchString());
		}
		
		if (l.getAdapter().getItemViewType(positionTmp) == SearchAdapter.TYPE_ITEM) {
			Intent it = new Intent(getActivity(),
					SearchListDetailActivity2.class);
			Bundle bundle = new Bundle();
			// The result index is passed as a string extra under this key, not as an int.
			bundle.putString("br.usp.bibliotecas_usp.SEARCH_LIST_DATAIL_PUBLICATION", String.valueOf(position));
			it.putExtras(bundle);
			startActivity(it);	
		}
		
		/* Acionado quando tem click em um dos links (Anterior ou Proximo)
		 */
		if (SearchAdapter.TYPE_NEXTPAGE == l.getAdapter().getItemViewType(positionTmp)
				|| SearchAdapter.TYPE_PREVIOUSPAGE == l.getAdapter().getItemViewType(positionTmp)) {
			dataAccess = DataAccess.getInstance(getActivity());

			// Without a connection no task runs, so the page change made above is undone here
			// using the flags. For example, page 2 moved to 3 by a next click goes back to 2 and
			// nextPage is cleared.
			if (DataAccess.isConnected(getActivity())) {
				// A search is only started when the model holds a non-empty search string.
				if (librariesDataModel.getSearchString() != null
						&& !librariesDataModel.getSearchString().equals("")) {
					startnewAsyncTask();
				}
			} else {

				// Se nao ha conexao devemos voltar o numero da pagina atual ao seu estado 
				if (librariesDataModel.getPageNumber() >= 1) {
					if (librariesDataModel.isPreviousPage()) {
						librariesDataModel.setPreviousPage(false);
						librariesDataModel.setPageNumber(librariesDataModel
								.getPageNumber() + 1);
					}

					if (librariesDataModel.isNextPage()) {
						librariesDataModel.setNextPage(false);
						librariesDataModel.setPageNumber(librariesDataModel
								.getPageNumber() - 1);
					}
				}
				MyLog.i(TAG, "number page: " + librariesDataModel.getPageNumber());
				Toast.makeText(getActivity(), "Sem conexão", Toast.LENGTH_SHORT).show();
			}
		}
		
		// The checked row shows as highlighted only when onStart set single-choice mode in the
		// two-pane layout.
		getListView().setItemChecked(positionTmp, true);
	}
	
	DataAccess dataAccess;

	/**
	 * The most recent search task; showProgressDialog and onDestroy read it.
	 */
	SearchPublicationTask asyncTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MyLog.i(TAG, "onActivityCreated()");
		
		// Keeps this instance, with its task and adapter, across activity recreation; onAttach
		// then receives the new activity.
		setRetainInstance(true);

		// Com conexao, refaz a pesquisa pendente.
		if (DataAccess.isConnected(getActivity())) {

			dataAccess = DataAccess.getInstance(getActivity());

				if (dataAccess.isSearching() && librariesDataModel.getSearchString() != null && !librariesDataModel.getSearchString().equals("")) {
					startnewAsyncTask();
				}
		} else {
			Toast.makeText(getActivity(), "Sem conexão", Toast.LENGTH_SHORT).show();
		}
		
		// The list is first built from the results the model already holds, so earlier results
		// show while a new search runs.
		doLoadResult();
	}

	/**
	 * Builds a new SearchAdapter from the model and installs it. When the model has no results,
	 * the adapter stays empty and the list shows the empty text set in onStart.
	 */
	private void doLoadResult() {
		librariesDataModel.getSearchResultList();

		this.mAdapterTeste = new SearchAdapter();

		if (librariesDataModel.getSearchResultList().size() >= 1) {

			// Criar Head da lista
			int ateNumeroFinal = ((librariesDataModel.getPageNumber() - 1) * librariesDataModel
					.getNumberOfResultsPerPage())
					+ librariesDataModel.getNumberOfResultsPerPage();

			if (librariesDataModel.getNumberOfResultsTotal() < ateNumeroFinal)
				ateNumeroFinal = librariesDataModel.getNumberOfResultsTotal();

			// Se veio pagina anterior
			if (librariesDataModel.getPageNumber() > 1) {
				this.mAdapterTeste
						.addItem(new Navegacao(getResources().getString(R.string.PREVIOUSPAGER)));
			}

			// Colocando o titulo da lista e o numero total de resultados
			String title = "Mostrando "+ (((librariesDataModel.getPageNumber() - 1) * librariesDataModel.getNumberOfResultsPerPage()) + 1) + " a " 
					+ ateNumeroFinal + " de " + librariesDataModel.getNumberOfResultsTotal();

			// The header is a plain String, which SearchAdapter treats as a disabled header row.
			this.mAdapterTeste.addItem(title);

			for (Publication publication : librariesDataModel.getSearchResultList()) {
				this.mAdapterTeste.addItem(publication);
			}

			// Colocando o link para proxima pagina
			if (librariesDataModel.getNumberOfResultsTotal()
					- (((librariesDataModel.getPageNumber() - 1) * librariesDataModel
							.getNumberOfResultsPerPage()) + 1) >= 20)
				this.mAdapterTeste.addItem(new Navegacao(getResources().getString(R.string.NEXTPAGER)));
		}
		
		setListAdapter(mAdapterTeste);	
	}
	
	/*
	 * Pesquisa com base nos termos
	 */
	
	private ProgressDialog dialog;

	/**
	 * Runs one search. onPreExecute shows the progress dialog and settles the library option, and
	 * doInBackground POSTs the form and returns the raw body, or null on any failure.
	 * onPostExecute stores the parsed results in the model and rebuilds the list, or rolls back
	 * the page change when nothing came back.
	 */
	class SearchPublicationTask extends AsyncTask<String, Void, String> {
		
		private boolean mAllLibrary = true;
		private boolean mFavoriteLibrary = false;

		LibrariesDataModel librariesDataModel = LibrariesDataModel
				.getInstance(getActivity());

		/**
		 * onPostExecute applies a response only while this still resolves to the fragment.
		 */
		private WeakReference<SearchListFragment> fragmentWeakRef;

		public SearchPublicationTask(SearchListFragment fragment) {
			this.fragmentWeakRef = new WeakReference<SearchListFragment>(
					fragment);
		}
		
		@Override
		protected void onPreExecute() {
			
			showProgressDialog();
			
			/* Verificando qual opcao o usuario tem selecionada. Se todas as bibliotecas 
			 * ou favoritas.
			 */
			List<Boolean> lista = this.librariesDataModel.getLibraryOption();
			// A null option list counts as all libraries; entry 0 is the all-libraries option and
			// entry 1 the favorite-library option.
			if(lista == null) {
				mAllLibrary = true;
				mFavoriteLibrary = false;
			} else {
				mAllLibrary = lista.get(0);
				mFavoriteLibrary = lista.get(1);
			}
			
			// Both selected, or neither, falls back to all libraries alone, so exactly one of the
			// two flags ends up true.
			if(mAllLibrary == true && mFavoriteLibrary == true) {
				mAllLibrary = true;
				mFavoriteLibrary = false;
			} else if(mAllLibrary == false && mFavoriteLibrary == false) {
				mAllLibrary = true;
				mFavoriteLibrary = false;
			}	
		}

		@Override
		protected String doInBackground(String... voids) {

			// Criando a parte que ira se conectar, que faz a busca
			StringBuilder builder = new StringBuilder();

			try {
				HttpsURLConnection connection = (HttpsURLConnection) new URL(
						DataAccess.baseUSLString + "WSearch.php")
						.openConnection();
				// The read timeout is 10 s and the connect timeout 15 s; a timeout surfaces as an
				// IOException, and the task returns null.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				List<NameValuePair> nameValuePairs = getNameValuePairs();

				MyLog.d(TAG,
						"query params " + Utils.doQueryParams(nameValuePairs));

				OutputStream os = connection.getOutputStream();

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// Writes in UTF-8 the string that Utils.doQueryParams builds from the pairs, the
				// same string logged above.
				writer.write(Utils.doQueryParams(nameValuePairs));
				writer.flush();
				writer.close();

				os.close();

				connection.connect();
				// Any status other than 200 returns null, which onPostExecute handles like a
				// network failure.
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					String line = "";
					// Line breaks are dropped while the body is joined into one string.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					connection.disconnect();
				} else {
					connection.disconnect();
					return null;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (UnknownHostException e1) {
				MyLog.e(TAG, "Network is unreachable");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return builder.toString();
		}

		/**
		 * Builds the POST fields from the model: search text, filter options, resource type and
		 * page number, plus a library field when a preferred library code exists.
		 */
		private List<NameValuePair> getNameValuePairs() {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("search",
					this.librariesDataModel.getSearchString()));
			nameValuePairs.add(new BasicNameValuePair("options",
					this.librariesDataModel.filterOptionToString()));

			nameValuePairs.add(new BasicNameValuePair("resourceType",
					this.librariesDataModel.filterResourceTypeToString()));
			// Reads the page number directly, already changed by any next or previous click.
			nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(
					this.librariesDataModel.pageNumber)));
			// Filtra pela biblioteca favorita somente quando essa opcao esta selecionada
			if (this.librariesDataModel.codePreferredLibrary() != null) {
				if (librariesDataModel.getLibraryOption() != null) {
					if (librariesDataModel.getLibraryOption().get(0) == false
							&& librariesDataModel.getLibraryOption().get(1) == true)
						nameValuePairs.add(new BasicNameValuePair("library",
								librariesDataModel.codePreferredLibrary()));
				}
			}
			
			
			return nameValuePairs;
		}

		@Override
		protected void onPostExecute(String json) {
			MyLog.i("SearchPublicationTask", "json: " + json);
			this.librariesDataModel = librariesDataModel
					.getInstance(getActivity());
			// A response is applied only while the fragment is reachable and the body is
			// non-empty; otherwise the page change is rolled back below.
			if (this.fragmentWeakRef.get() != null && json != null && !(json.isEmpty())) {
				try {
			
					// Convertendo o json em uma lista de publicacoes.
					PublicationPostConverter parser = new PublicationPostConverter();
			
					// The results, page size, total and page number all come from the same JSON
					// body, and the server's page number replaces the one that was sent.
					this.librariesDataModel.setSearchResultList(parser.toPosts(json));
					this.librariesDataModel.setNumberOfResultsPerPage(
							(new JSONObject(json)).getInt("numberOfResultsPerPage")
							);
			
					int nrResult = (new JSONObject(json)).getInt(
							"numberOfResultsTotal");
			
					this.librariesDataModel.setNumberOfResultsTotal(nrResult);
					
					this.librariesDataModel.setPageNumber((new JSONObject(json)).getInt(
							"pageNumber"));
					
					// doLoadResult runs before the zero-result check, so a search with no hits
					// first installs an empty adapter, which the message adapter below then
					// replaces.
					doLoadResult();
					BaseAdapter a = (BaseAdapter) getListAdapter();
					
					// Pesquisa sem resultado, inclusive a do ISBN pela camera
					if (nrResult == 0
							&& librariesDataModel.getSearchString() != null
							&& !librariesDataModel.getSearchString().equals("")) {

						SearchAdapter adapter = new SearchAdapter();
						
						if (librariesDataModel.isISBNSearching()) {
							adapter.addItem("A Busca no SIBI não encontrou nenhuma publicação com o ISBN / ISSN: \""
									+ librariesDataModel.getSearchString()
									+ "\"");
							// Para o valor ser setado caso queira usar camera
							// novamente.
							librariesDataModel.setISBNSearching(false);

						} else {
							adapter.addItem("A Busca no SIBI não encontrou nenhuma publicação com texto de busca \""
									+ librariesDataModel.getSearchString()
									+ "\"");
						}

						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						if (a != null)
							a.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				// For example, page 2 reached by a next click with no response goes back to page
				// 1, and nextPage is cleared.
				if (this.librariesDataModel.getPageNumber() >= 1) {
					// Sem resposta: devemos voltar o numero da
					// pagina atual ao seu estado
						if (librariesDataModel.isPreviousPage()) {
							librariesDataModel.setPreviousPage(false);
							librariesDataModel.setPageNumber(librariesDataModel
									.getPageNumber() + 1);
						}

						if (librariesDataModel.isNextPage()) {
							librariesDataModel.setNextPage(false);
							librariesDataModel.setPageNumber(librariesDataModel
									.getPageNumber() - 1);
						}
				}
			}
			/*
			 * Variavel auxiliar para guardar estado de ir pra proxima pagina ou
			 * pagina anterior, para caso nao haja conexao.
			 */
			this.librariesDataModel.setPreviousPage(false);
			this.librariesDataModel.setNextPage(false);
			
			// Errors from dismissing the dialog are ignored.
			try {
				dismissProgressDialog();
			} catch (Exception e) {
			}
		}
	}
	
	/*
	 * Metodos para IU da janela de progresso em background
	 */

	private void showProgressDialog() {
		// The dialog is built once per attached activity and reused. The user cannot cancel it, so
		// it stays until dismissProgressDialog runs in onPostExecute or onDestroy.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Buscando, aguarde...");
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
		}
		if (asyncTask != null || asyncTask.getStatus() == AsyncTask.Status.RUNNING)
			dialog.show();
	}

	private void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		MyLog.i(TAG, "onDetroy...");
		try {
			dismissProgressDialog();
		} catch (Exception e) {
			
		}
		
		// A running search is cancelled with interruption; AsyncTask then skips onPostExecute, so
		// the model keeps its previous results.
		if(asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			asyncTask.cancel(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MyLog.i(TAG, "onPause()");
	}
	
	/**
	 * A link row. SearchAdapter tells previous from next by comparing the title with the
	 * PREVIOUSPAGER and NEXTPAGER strings, so a title must match one of them exactly.
	 */
	public class Navegacao {
		String title;
		
		public Navegacao(String title) {
			this.title = title;
		}
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
	
	/**
	 * Holds rows of mixed types in one untyped list; each row's class decides its view type,
	 * whether it can be clicked and which layout getView inflates.
	 */
	private class SearchAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_HEAD = 1;
		private static final int TYPE_PREVIOUSPAGE = 2;
		private static final int TYPE_NEXTPAGE = 3;

		private ArrayList mData = new ArrayList();

		public SearchAdapter() {

		}

		public void addItem(final Object obj) {
			mData.add(obj);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			int tipo = TYPE_ITEM;

			// Strings are headers and Navegacao rows are typed by their title; anything else,
			// including a Navegacao with another title, stays TYPE_ITEM.
			if (mData.get(position) instanceof String)
				tipo = TYPE_HEAD;
			else if (mData.get(position) instanceof Navegacao && ((Navegacao)mData.get(position)).getTitle().equals(
					getResources().getString(R.string.PREVIOUSPAGER)))
				tipo = TYPE_PREVIOUSPAGE;
			else if (mData.get(position) instanceof Navegacao && ((Navegacao)mData.get(position)).getTitle().equals(
					getResources().getString(R.string.NEXTPAGER)))
				tipo = TYPE_NEXTPAGE;
			else if (mData.get(position) instanceof Publication)
				tipo = TYPE_ITEM;
			
			return tipo;
		}

		@Override
		public int getViewTypeCount() {
			// Four types match the constants above, as ListView needs view types numbered 0 to
			// count minus one.
			return 4;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header strings and rows of any other class stay disabled, so the header never
			// reaches onListItemClick.
			boolean b = false;
			
			if(mData.get(position) instanceof String)
				b = false;
			else if(mData.get(position) instanceof Navegacao && ((Navegacao) mData.get(position)).getTitle().equals(
					getResources().getString(R.string.PREVIOUSPAGER)))
				b = true;
			else if(mData.get(position) instanceof Navegacao && ((Navegacao) mData.get(position)).getTitle().equals(
					getResources().getString(R.string.NEXTPAGER)))
				b = true;
			else if(mData.get(position) instanceof Publication)
				b = true;
			
			return b;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused as it is; ListView only passes a convertView of the same
			// view type, so its layout fits the row.
			if (view == null) {
				
				if (getItem(position) instanceof Publication)
					view = getActivity().getLayoutInflater().inflate(R.layout.search_list_item_circle_icon,
							parent, false);
				if (getItem(position) instanceof Navegacao)
					view = getActivity().getLayoutInflater().inflate(
							R.layout.publication_navegation_text_item, parent, false);
				if (getItem(position) instanceof String)
					view = getActivity().getLayoutInflater().inflate(
							R.layout.publication_head_text_item, parent, false);
			}
			
			if (getItem(position) instanceof Navegacao)
				((TextView) view).setText(((Navegacao) mData.get(position))
						.getTitle());
			
			if (getItem(position) instanceof String)
				((TextView) view).setText((String) mData.get(position));
			
			if (getItem(position) instanceof Publication) {
				
				// Publication rows show an icon, title and authors; the icon comes from the
				// publication's media type.
				ImageView img = (ImageView) view.findViewById(R.id.ic_type_publication);
				img.setImageResource(((Publication) getItem(position)).getDrawableMediaType());
				
				((TextView) view.findViewById(R.id.publication_title)).setText(((Publication) getItem(position)).getTitle());
				((TextView) view.findViewById(R.id.publication_authors)).setText(((Publication) getItem(position)).getNamesOfAuthors());
			}
			return view;
		}
	}
}
