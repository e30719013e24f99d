/*
 * Shows the user's current library loans in a swipeable list and lets the user renew one. onCreate
 * reads the token from the starting intent, binds ItemsAdapter to the shared loanList and, when
 * connected, runs LoanAsyncTask. That task posts to WExecute.php and then either replaces loanList
 * through LoanPostConverter, shows the server's errorMessage, or clears the stored login and
 * closes on an invalid user. Swiping a row that is not overdue reveals Renovar, which runs
 * RenewAsyncTask for that loan's sysno and item sequence. A successful renewal calls startLoanTask
 * again to refresh the list, and each task type keeps at most one running instance through its
 * field.
 */
package br.usp.bibliotecas_usp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.bibliotecas_usp.utils.Utils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoanActivity extends AppCompatActivity {

	/**
	 * Intent extra key under which the web-service token arrives; it is read once in onCreate.
	 */
	private static final String WSUSER_ID = "wsuserid";

	private SwipeMenuListView mListView;
	/**
	 * Same list instance the adapter reads; the tasks change it in place (clear, addAll) and then
	 * call notifyDataSetChanged, so reassigning this field would leave the adapter showing the old
	 * list.
	 */
	private List<Loan> loanList;
	private ItemsAdapter loanAdapter;

	private static final String TAG = "LoanActivity";

	private LoanAsyncTask mLoanAsyncTask;
	private RenewAsyncTask mRenewAsyncTask;
	private LibrariesDataModel librariesDataModel;
	/**
	 * Token sent with every request; it stays null when the intent carries no extras.
	 */
	private String user_token_id = null;
	private DataAccess dataAccess;
	/**
	 * Created on the first showProgressDialog call and reused afterwards; dismissed when the loan
	 * task finishes.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan3);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user_token_id = bundle.getString(WSUSER_ID);
		}
		dataAccess = DataAccess.getInstance(this);

		librariesDataModel = LibrariesDataModel.getInstance(this);
		loanList = new ArrayList<>();
		loanAdapter = new ItemsAdapter(this, loanList);

		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		final TextView emptyHoldingView = (TextView) findViewById(R.id.empty_list_item);
		mListView.setEmptyView(emptyHoldingView);
		mListView.setAdapter(loanAdapter);

		// The menu is built per view type taken from getItemViewType: only type 0 (not overdue)
		// gets the Renovar button, so overdue rows (type 1) have no renew action to swipe to.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
					case 0:
						// create "Renew" item
						SwipeMenuItem renewItem = new SwipeMenuItem(getApplication().getApplicationContext());
						// set item background
						renewItem.setBackground(R.color.blue);
						// set item width
						renewItem.setWidth(dp2px(90));
						// set item title
						renewItem.setTitle("Renovar");
						// set item title fontsize
						renewItem.setTitleSize(18);
						// set item title font color
						renewItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(renewItem);
						break;
				}
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// Menu item click listen
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item, Renovar; position is the row in loanList.
				switch (index) {
					case 0:
						doRenew(position);
						break;
				}
				return false;
			}
		});

		// Listen to when the user swipes the items from side to side
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				MyLog.i("mListView.setOnSwipeListener" ,"onSwipeStart " + position);
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				MyLog.i("mListView.setOnSwipeListener" , "onSwipeEnd " + position);
				// swipe end
			}
		});

		// Without a connection no task starts, so the list stays empty and the empty-list view is
		// shown.
		if (mLoanAsyncTask == null) {
			if(dataAccess.isConnected(this)) {
				startLoanTask();
			} else {
				Toast.makeText(this, "Sem conexão", Toast.LENGTH_SHORT).show();
				return;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loan, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
		   finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * An AsyncTask instance runs only once, so a new one is created for each fetch; the status
	 * check skips the call while a fetch is still running, for example a refresh requested after a
	 * renewal.
	 */
	public void startLoanTask() {
		if (mLoanAsyncTask == null || mLoanAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoanAsyncTask = new LoanAsyncTask();
			mLoanAsyncTask.execute(user_token_id);
		}
	}

	/**
	 * Ignored while a renewal is running. pos indexes loanList directly, which matches the
	 * adapter's positions because the adapter wraps that same list.
	 */
	public void  startRenewAsynTask(int pos) {
		if (mRenewAsyncTask == null || mRenewAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRenewAsyncTask = new RenewAsyncTask();
			Loan loan = loanList.get(pos);
			mRenewAsyncTask.execute(user_token_id, loan.getSysno(), loan.getItemSequence());
		}
	}

	/**
	 * Reads the boolean "error" flag from a reply. A parse failure, a missing key or a non-boolean
	 * value all yield false, so a body that is not JSON counts as no error for the callers.
	 */
	private boolean isError(String jsonString){
		  boolean isError= false;
			try{
				MyLog.i(TAG, "isError() << " + jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				isError = jsonObject.getBoolean("error");
			}catch (Exception e) {
				MyLog.i(TAG,"tag error no json Não foi encontrada");
			}
		MyLog.i(TAG, "isError() >> " + isError);
		  return isError;
	  }
	  
	/**
	 * True when errorCode is "2" or errorMessage is exactly "Invalid user.". Both keys must be
	 * present: if either is missing, getString throws and the result is false.
	 */
	private boolean isInvalidUser(String json) {
		boolean isInvalid = false;
		try {
			MyLog.i(TAG, "isInvalidUser() << " + json );
			JSONObject jsonObject = new JSONObject(json);

			String code    = jsonObject.getString("errorCode");
			String message = jsonObject.getString("errorMessage");

			if(code.equals("2") || message.equals("Invalid user.")) {
				isInvalid = true;
			}

		} catch (Exception e) {
			MyLog.i(TAG,"tag errorCode e  errorMessage no json Não foram encontradas");
		}
		MyLog.i(TAG, "isInvalidUser() >> " + isInvalid);
		return isInvalid;
	}
	  
	  /**
	   * Returns the loan list from DataAccess.getPostLoan instead of asking the server.
	   */
	  private List<Loan> LoadLoanFake() {
	    DataAccess dAccess = DataAccess.getInstance(getBaseContext());
	    	dAccess.getPostLoan(getBaseContext());
	      List<Loan> loanList = dAccess.getPostLoan(getBaseContext());
	    	return loanList;
	  }
	    
	    /**
	     * Inflates loan_popmenu anchored at v; no item-click listener is attached here.
	     */
	    public void showLoanMenu(View v) {
	    	PopupMenu popupMenu = new PopupMenu(this, v);
	    	popupMenu.inflate(R.menu.loan_popmenu);
	    	popupMenu.show();
	    }
	    
	   				/**
	   				 * Appends ", " after every name, so ["A","B"] gives "A, B, " with a trailing
	   				 * separator, and an empty list gives an empty string.
	   				 */
	   				private String fotmatString(List<String> authors) {
		    StringBuffer sb = new StringBuffer();
		    for(String s : authors){
		    	sb.append(s + ", ");
		    }
		    return sb.toString();
		  }
				
		/**
		 * Converts dp to pixels for the current screen and truncates: 90 dp is 180 px at density
		 * 2.0 and 135 px at density 1.5.
		 */
		private int dp2px(int dp) {
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				        getResources().getDisplayMetrics());
			}
		
		/**
		 * Fetches DataAccess again and checks connectivity before renewing; without a connection
		 * only a toast appears. Exceptions are swallowed, so a failed swipe action does nothing.
		 */
		private void doRenew(int position) {
			   try {
				dataAccess = DataAccess.getInstance(LoanActivity.this);
				if(dataAccess.isConnected(this)) {
					startRenewAsynTask(position);
				} else {
					Toast.makeText(this, "Sem conexão", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Not cancelable, so the user can't dismiss it while loans load; exceptions are caught
		 * because showing a dialog can fail once the activity window is gone.
		 */
		private void showProgressDialog() {
			try {
				if(dialog == null) {
					dialog = new ProgressDialog(LoanActivity.this);
					dialog.setMessage ("Buscando, aguarde...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(false);
				}

				if (mLoanAsyncTask != null || mLoanAsyncTask.getStatus() == AsyncTask.Status.RUNNING ){
					dialog.show();
				}

			} catch (final Exception e) {
				MyLog.d(TAG, "showProgressDialog - Attach on windows was fail");
			}
		}

		/**
		 * Does nothing when the dialog was never created or is already hidden; exceptions from a
		 * detached window are only logged.
		 */
		private void dismissProgressDialog() {
			try {
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				MyLog.d(TAG, "dismissProgressDialog - Attach on windows was fail");
			}
		}

	/**
	 * Fetches the loan list: onPreExecute shows the progress dialog, doInBackground posts on a
	 * worker thread and returns the raw body or null, and onPostExecute handles that result on the
	 * UI thread.
	 */
	private class LoanAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection urlConnection;
			StringBuilder sb = new StringBuilder();

			try {
				MyLog.i("LoanAsyncTask", "doInBackground token set: " + (params[0] != null));

			    // Same endpoint as renewals; the posted listLoans flag selects the operation.
			    URL url = new URL(DataAccess.baseUSLString + "WExecute.php");

				urlConnection = (HttpsURLConnection) url.openConnection();

				// The read timeout is 10 s and the connect timeout 15 s; exceeding either throws
				// an IOException and the task returns null.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);

				List<NameValuePair> pair = getNameValuePairs(params[0]);

				// The body is written before connect(); getOutputStream already opens the
				// connection, so the later connect() call has no further effect.
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(Utils.doQueryParams(pair));
				writer.flush();
				writer.close();
				os.close();

				urlConnection.connect();

				// Only a 200 reply is read; any other status falls through to return null, the
				// same result as a network failure.
				if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
					InputStream byteStream = urlConnection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(byteStream));
					String line;
					// readLine drops line breaks, so a multi-line reply is joined into one string,
					// which JSON parsing tolerates.
					while ( (line = reader.readLine() ) != null) {
						sb.append(line);
					}
					reader.close();
					urlConnection.disconnect();

					return sb.toString();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				MyLog.e(TAG, "Network is unreachable");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}//end doInBackground

		/**
		 * Form fields are listLoans=1, the token and loginVersion=1; they are encoded by
		 * Utils.doQueryParams.
		 */
		private List<NameValuePair> getNameValuePairs(String token) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
			pairs.add(new BasicNameValuePair("listLoans", "1"));
			pairs.add(new BasicNameValuePair("token", token));
			pairs.add(new BasicNameValuePair("loginVersion", "1"));
			return pairs;
		}

		/**
		 * Four outcomes: null clears the list and shows a toast; an error reply for an invalid
		 * user marks the stored user invalid, blanks its id and name and closes the screen; any
		 * other error reply shows errorMessage in an alert; otherwise the list is replaced with
		 * the parsed loans.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			MyLog.i("LoanAsyncTask", "onPostExecute" + result);
			// Clearing here means a failed refresh after a renewal empties the visible list
			// instead of leaving the earlier loans on screen.
			if (result == null) {
				LoanActivity.this.loanList.clear();
				LoanActivity.this.loanAdapter.notifyDataSetChanged();
				Toast.makeText(LoanActivity.this, "Falha ao obter dados!!!", Toast.LENGTH_SHORT).show();
			} else if (isError(result)) {
				  if (isInvalidUser(result)) {
					  LibrariesDataModel model = LibrariesDataModel.getInstance(LoanActivity.this);
					  model.setValidUserId(false);
					  model.setUserId("");
					  model.setUserName("");
					  LoanActivity.this.finish();
				  } else {
					  // If errorMessage is missing, getString throws and the error is only logged,
					  // with nothing shown to the user.
					  try {
						  JSONObject jsonObject = new JSONObject(result);
						  String message = jsonObject.getString("errorMessage");
						  AlertDialog.Builder builder = new AlertDialog.Builder(LoanActivity.this);
						  builder.setMessage(message);
						  builder.setCancelable(true);
						  builder.setPositiveButton("OK",
								  new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog,
														  int id) {
										  dialog.cancel();
									  }
								  });

						  AlertDialog alert = builder.create();
						  alert.show();
					  } catch (Exception e) {
						  MyLog.e("HistoryAsyncTask", "onPostExecute: " + e.getMessage());
					  }
				  }
			} else {
				// The list is cleared before parsing; if toPosts throws on a malformed reply, its
				// RuntimeException leaves this method after the list has already been emptied.
				LoanActivity.this.loanList.clear();
				LoanPostConverter converter = new LoanPostConverter();
				List<Loan> list = converter.toPosts(result);
				LoanActivity.this.loanList.addAll(list);
				LoanActivity.this.loanAdapter.notifyDataSetChanged();
			}
		}

	}
	
/**
 * Static nested adapter over the activity's loanList, shared by reference; each row shows the
 * media icon, title, authors and due date, with the colour chosen by isLater.
 */
private static class ItemsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
	    private List<Loan> mLoansList;
	    
	    public ItemsAdapter(Context context, List<Loan> loanList) {
	      // Cache the LayoutInflate to avoid asking for a new one each time.
	      mInflater = LayoutInflater.from(context);
	      this.mLoansList  = loanList;
	    }

		@Override
		public int getCount() {
			return mLoansList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLoansList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids can't tell rows apart; the swipe handler works by
			// position instead.
			return 0L;
		}
		
		 /**
		  * Returns 1 for an overdue loan and 0 otherwise; the value must stay within
		  * 0..getViewTypeCount()-1, and the swipe menu creator keys its menu on it.
		  */
		 @Override
		 public int getItemViewType(int position) {
			 boolean isLate = isLater(((Loan) getItem(position)).getDueDate());
			 if (isLate) return 1;
		    return 0;
		 }

		 @Override
		 public int getViewTypeCount() {
		    // Must equal the number of distinct values getItemViewType returns, here 0 and 1.
		    return 2;
		  }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	// Recycled views are reused; every widget is set below on each call, so no stale text
	    	// or colour is left over.
	    	if (convertView == null) {
	    		convertView = mInflater.inflate(R.layout.loan_list_item, parent,false);
			}

			ImageView imageType = (ImageView) convertView.findViewById(R.id.ic_loan_type_publication);
			imageType.setImageResource(((Loan) getItem(position)).getDrawableMediaType());
			
			TextView title = (TextView) convertView.findViewById(R.id.loan_publication_title_id);
			title.setText(((Loan)getItem(position)).getTitle());
			

			TextView author = (TextView) convertView.findViewById(R.id.loan_publication_authors_id);
			author.setText(((Loan)getItem (position)).getNamesOfAuthors());
			
			TextView date = (TextView) convertView.findViewById(R.id.loan_date_id);
			boolean isLate = isLater(((Loan) getItem(position)).getDueDate());
			// Both branches show the same text; only the colour differs, red when overdue and blue
			// otherwise.
			if (isLate) {
				date.setText("data de vencimento: " + ((Loan) getItem (position)).getDueDate());
				date.setTextColor(Color.RED);
			} else {
				date.setText("data de vencimento: " + ((Loan) getItem(position)).getDueDate());
				date.setTextColor(Color.BLUE);
			}
			return convertView;
		}
	    
	    /**
	     * Starts as late and clears the flag only after a successful parse, so a date not in
	     * dd/MM/yyyy reads as overdue. A parsed date is midnight, which is before the current time
	     * even on the due day itself, so the same-day check keeps a loan due today not late; only
	     * due days before today stay late.
	     */
	    private boolean isLater(String date) {
	    	boolean isLate=true;
	    	Calendar cal 	 = Calendar.getInstance();
	    	DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	    	try {
				Date today = cal.getTime();
				Date dueDate = formatter.parse(date);
				if(dueDate.before(today)) {
					if(dueDate.getDate() == today.getDate() && dueDate.getMonth() == today.getMonth() && dueDate.getYear() == today.getYear()) {
						isLate=false;
					}
				} else {
					isLate=false;
				}
	    	}catch(Exception e) {
				MyLog.e(TAG, e.toString());
			}
			MyLog.d(TAG, "date: "+isLate);
	    	return isLate;
	    }
	    
	}//end adapter

	/**
	 * Renews one loan and, unlike LoanAsyncTask, shows no progress dialog; params are the token,
	 * sysno and item sequence, in that order.
	 */
	private class RenewAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			HttpsURLConnection urlConnection;
			StringBuilder sb = new StringBuilder();

			try {
				MyLog.i("RenewAsyncTask", "doInBackground token set: " + (params[0] != null) );
				MyLog.i("RenewAsyncTask", "doInBackground sysno: " + params[1] );
				MyLog.i("RenewAsyncTask", "doInBackground seq: " + params[2] );

				URL url = new URL(DataAccess.baseUSLString + "WExecute.php");

				urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);

				List<NameValuePair> valuePairs = getNameValuePairs(params);

				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(Utils.doQueryParams(valuePairs));
				writer.flush();
				writer.close();
				os.close();

				urlConnection.connect();

				if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
					InputStream byteStream = urlConnection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(byteStream));
					String line;
					while ( (line = reader.readLine() ) != null) {
						sb.append(line);
					}
					reader.close();
					urlConnection.disconnect();

					return sb.toString();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				MyLog.e(TAG, "Network is unreachable");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}//end doInBackground

		/**
		 * Form fields are renewLoan=1, token, sysno, seq and loginVersion=1, taken from
		 * params[0..2].
		 */
		private List<NameValuePair> getNameValuePairs(String[] params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
			pairs.add(new BasicNameValuePair("renewLoan", "1"));
			pairs.add(new BasicNameValuePair("token", params[0]));
			pairs.add(new BasicNameValuePair("sysno", params[1]));
			pairs.add(new BasicNameValuePair("seq", params[2]));
			pairs.add(new BasicNameValuePair("loginVersion", "1"));
			return pairs;
		}

		/**
		 * A null response makes isError's parse fail, so it reads as no error and reaches the null
		 * branch below. On an error reply the user is either sent away for an invalid login or
		 * shown the errorMessage; a toast covers replies whose message can't be read.
		 */
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			MyLog.i(TAG, "RenewAsyncTask " + response);
			if (isError(response)) {
				if (isInvalidUser(response)) {
					// Only marks the user invalid; unlike the loan task, this branch leaves the
					// stored id and name as they are.
					librariesDataModel.setValidUserId(false);
					Toast.makeText(LoanActivity.this, "Faça login!", Toast.LENGTH_SHORT).show();
					LoanActivity.this.finish();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String message = jsonObject.getString("errorMessage");
						AlertDialog.Builder builder = new AlertDialog.Builder(LoanActivity.this);
						builder.setMessage(message);
						builder.setCancelable(true);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
						Toast.makeText(LoanActivity.this, "Não foi possível processar a sua solicitação. Tente mais tarde."
								, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (response == null) {
				Toast.makeText(LoanActivity.this, "Falha ao obter dados. Tente novamente!"
						, Toast.LENGTH_SHORT).show();
			}else {
				// On success a fixed toast appears, then the server's "message" if present, and
				// the list is reloaded so it reflects the renewal.
				Toast.makeText(getApplicationContext(), "Renovação feita com sucesso." , Toast.LENGTH_SHORT)
						.show();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String message = jsonObject.getString("message");
					Toast.makeText(LoanActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
				startLoanTask();
			}
		}
	}
}
