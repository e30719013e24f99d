/*
 * Shows the contact details of one library, taken from the shared LibrariesDataModel, and lets the
 * user make it the preferred library or undo that. The library code arrives as an intent extra.
 * The value EMPTY asks for the currently preferred library instead, and a separate empty layout is
 * shown when there is none. Rows inflated from library_row_item (address, phone numbers, e-mail
 * and working hours) are appended to a LinearLayout; the phone and e-mail rows have buttons that
 * hand off to the dialer or a mail app. The preference button toggles the flag in the model and
 * closes the screen, and onDestroy writes the preferred code to storage.
 */
package br.usp.bibliotecas_usp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.bibliotecas_usp.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AboutLibrariesDetailActivity extends AppCompatActivity {

	private static final String TAG = "AboutLibrariesDetailActivity";
	/**
	 * While false, every log call guarded by it is skipped.
	 */
	private static final Boolean DEBUG = Boolean.FALSE;

	/**
	 * Held so the preference button's listener can finish this activity.
	 */
	private AboutLibrariesDetailActivity aboutLibrariesDetailActivity;
	private Library mLibrary;
	private String mCodeLibrary = "";
	private List<Library> listLibraries = new ArrayList<Library>();
	private LibrariesDataModel librariesDataModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d(TAG,"onCreate...");
		setContentView(R.layout.library_detail_main);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.aboutLibrariesDetailActivity = this;
		boolean flagEmpty = false;

		android.os.Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Code sent by AboutLibrariesActivity under its EXTRA_MESSAGE key; without extras the
			// field keeps its empty default.
			mCodeLibrary = bundle.getString(AboutLibrariesActivity.EXTRA_MESSAGE);
			if (DEBUG) MyLog.d(TAG,"extra intent: " + mCodeLibrary);
		}

		if (DEBUG) MyLog.d(TAG,"before... "+ mCodeLibrary);
		this.librariesDataModel = LibrariesDataModel.getInstance(this);
		this.listLibraries = this.librariesDataModel.getLibrariesByCampiList();

		// EMPTY is a sentinel: the code of the first library flagged as preferred in the model's
		// list is used instead.
		if (mCodeLibrary.equals("EMPTY")){
			for (Iterator<Library> iterator = this.listLibraries.iterator(); iterator.hasNext();) {
				Library library =  iterator.next();
				if (library.isPreferredLibrary()){
					this.mCodeLibrary = library.getCode();
					flagEmpty = true;
					if (DEBUG) MyLog.d(TAG,"found favourite code library: " + this.mCodeLibrary);
					break;
				}
			}
			// No preferred library: the empty layout replaces the detail layout and nothing else
			// is built.
			if (!flagEmpty){
				setContentView(R.layout.library_detail_empty_view);
				return;
			}
		}
		// Linear search for the first library whose code matches; an empty code skips the search
		// and leaves mLibrary null.
		if (!mCodeLibrary.equals("")){
			for (Iterator<Library> iterator = this.listLibraries.iterator(); iterator.hasNext();) {
				Library library =  iterator.next();
				if (library.getCode().equals(this.mCodeLibrary) ){
					this.mLibrary = library;
					break;
				}
			}
		}

		if (DEBUG) MyLog.d(TAG,"after... "+ mCodeLibrary);
		// Unknown code: the detail layout stays with its preference button hidden, and no rows are
		// added.
		if (this.mLibrary == null){
			Button b = (Button) findViewById(R.id.library_detail_button);
			b.setVisibility(View.GONE);
			return;
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.myImageLibraryView);
		// put placeholder image by default but before any other image loading

		if (this.mLibrary != null && this.mLibrary.getPhotoURL() != null){
			Glide.with(this)
					.load(this.mLibrary.getPhotoURL())
					.centerCrop()
					.placeholder(new ColorDrawable(Color.GRAY))
					.into(imageView);
		}

		// The same name goes into two text views of the layout.
		TextView myImageLibraryViewText = (TextView) findViewById(R.id.myImageLibraryViewText);
		myImageLibraryViewText.setText(mLibrary.getName());

		myImageLibraryViewText = (TextView) findViewById(R.id.myImageLibraryViewText1);
		myImageLibraryViewText.setText(mLibrary.getName());
		
		LinearLayout mainlinearLayout = (LinearLayout) findViewById(R.id.library_detail_linear_layout_id);
		LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//rows with design type: title and description
		View libraryRowAddress = inflater.inflate(R.layout.library_row_item, null, false);
		TextView textViewTitle = (TextView) libraryRowAddress.findViewById(R.id.library_item_title_id);
		textViewTitle.setText("Endereço");
		TextView textViewDescription = (TextView) libraryRowAddress.findViewById(R.id.library_item_description_id);
		textViewDescription.setText(this.mLibrary.getAddress());
		
		// The address row has no action button.
		ImageButton imageButFlag = (ImageButton) libraryRowAddress.findViewById(R.id.flag_id);
		imageButFlag.setVisibility(View.GONE);
		
		View libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
		textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
		textViewTitle.setText("Telefone");
		
		textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
		textViewDescription.setText(String.valueOf(this.mLibrary.getTelephones()));
		
		imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
		imageButFlag.setImageResource(R.drawable.ic_action_call);
		
		libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
		textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
		textViewTitle.setText("E-mail");
		
		textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
		textViewDescription.setText(this.mLibrary.getEmail());
		
		imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
		imageButFlag.setImageResource(R.drawable.ic_action_email);
		
		libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
		textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
		textViewTitle.setText("Temas");
		
		textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
		textViewDescription.setText(this.mLibrary.getThemes());
		
		imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
		imageButFlag.setVisibility(View.GONE);
		
		// Working-hours row; its title may wrap over several lines.
		libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
		textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
		textViewTitle.setSingleLine(Boolean.FALSE);
		textViewTitle.setText("Horário de Funcionamento");
		
		textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
		textViewDescription.setText(this.mLibrary.getWorkingHours());
		
		imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
		imageButFlag.setVisibility(View.GONE);

		/*
		 * Padronizando as mensagens de retorno, para caso não haja telefone, e-mail.
		 */
		View libraryRowEnd1 = inflater.inflate(R.layout.divide_line, null, false);
		// Order in the layout: address, divider, phone rows, divider, e-mail rows, divider, then
		// the row libraryRowEnd holds at the end.
		mainlinearLayout.addView(libraryRowAddress);
		mainlinearLayout.addView(libraryRowEnd1);

		libraryRowEnd1 = inflater.inflate(R.layout.divide_line, null, false);
		List<String> samplePhones = this.mLibrary.getTelephones();
		// Plural label for more than one phone: two numbers give "Telefones", while null or one
		// number gives "Telefone".
		String labelPhone = (samplePhones != null && samplePhones.size() > 1)?"Telefones":"Telefone";
		List<View> listaDosTelefones =
				listPhoneDataView(labelPhone, samplePhones, inflater, getApplicationContext(), R.drawable.ic_action_call);
		for (View viewTmp :listaDosTelefones){
			mainlinearLayout.addView(viewTmp);
		}
		mainlinearLayout.addView(libraryRowEnd1);

		String myEmail= this.mLibrary.getEmail();
		String labelEmail;
		// Always a one-element list, so the singular label is chosen; a null e-mail still gives
		// one row, with null text.
		List<String> sampleEmails = Arrays.asList(myEmail);
		labelEmail = (sampleEmails != null && sampleEmails.size() > 1)?"E-mails":"E-email";
		List<View> listaDosEmails =
			listEmailDataView(labelEmail, sampleEmails, inflater, getApplicationContext(), R.drawable.ic_action_email);
		for (View viewTmp :listaDosEmails){
			mainlinearLayout.addView(viewTmp);
		}

		libraryRowEnd1 = inflater.inflate(R.layout.divide_line, null, false);
		mainlinearLayout.addView(libraryRowEnd1);
		// libraryRowEnd holds the working-hours row built last.
		mainlinearLayout.addView(libraryRowEnd);
		Button button = (Button) findViewById(R.id.library_detail_button);
		// The button text reflects the current preference, and a click inverts it.
		if (this.mLibrary.isPreferredLibrary()){
			button.setText("Cancelar definição como preferida");
		}else {
			button.setText("Definir como preferida");
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mLibrary.isPreferredLibrary()){
					if (DEBUG) MyLog.i(TAG,"Choice the code library favorite: "+ mLibrary.getCode());
				}else {
					if (DEBUG) MyLog.i(TAG,"Cancel the library favorite: " + mLibrary.getCode());
				}
				
				// Passes the inverted flag, so each click toggles the preference; the activity
				// then closes, and onDestroy saves the code if the library is now preferred.
				librariesDataModel.doPreferredLibrary(!mLibrary.isPreferredLibrary(), mLibrary.getCode());
				aboutLibrariesDetailActivity.finish();
            }
           
        });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity, then falls through to the superclass handler.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/*
	 * Builds one row per phone, with the label only on the first row and a dial button.
	 * An empty list gives a single row with just the label.
	 */
	private List<View> listPhoneDataView(String publicLabel ,List<String> phones, LayoutInflater inflater,
								 Context context, int idDrawable)
	{
		List<View> vdl = new ArrayList<View>();
		// The label-only row hides its text and button with INVISIBLE, so they still take their
		// space.
		if (phones == null || phones.size() == 0){
			View libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
			TextView textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
			textViewTitle.setText(publicLabel);
			TextView textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
			textViewDescription.setVisibility(View.INVISIBLE);
			ImageButton imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
			imageButFlag.setVisibility(View.INVISIBLE);
			vdl.add(libraryRowEnd);
			return vdl;
		}

		// Only the first row shows the label; the titles of later rows are invisible but keep
		// their width, so each number lines up under the first.
		Boolean isFirtTimes = Boolean.TRUE;
		for (final String data : phones) {
			View libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);

			/*set the label*/
			TextView textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
			if (isFirtTimes){
				textViewTitle.setText(publicLabel);
				isFirtTimes = Boolean.FALSE;
			}else{
				textViewTitle.setVisibility(View.INVISIBLE);
			}

			/*set the data from list*/
			TextView textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
			textViewDescription.setText(data);

			/*include the image*/
			ImageButton imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
			imageButFlag.setImageResource(idDrawable);
			imageButFlag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; a 0 is placed
					// before the stored number, so "1234" becomes "tel:01234".
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0" + data));
					startActivity(intent);
				}
			});
			vdl.add(libraryRowEnd);
		}
		return vdl;
	}

	/*
	 * Builds one row per e-mail, with the label only on the first row and a send button.
	 * An empty list gives a single row with just the label.
	 */
	private List<View> listEmailDataView(String publicLabel ,List<String> emails, LayoutInflater inflater,
										 Context context, int idDrawable)
	{
		List<View> vdl = new ArrayList<View>();
		if (emails == null || emails.size() == 0){
			View libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
			TextView textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
			textViewTitle.setText(publicLabel);
			TextView textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
			textViewDescription.setVisibility(View.INVISIBLE);
			ImageButton imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
			imageButFlag.setVisibility(View.INVISIBLE);
			vdl.add(libraryRowEnd);
			return vdl;
		}

		// The label goes on the first row only, as in listPhoneDataView.
		Boolean isFirtTimes = Boolean.TRUE;
		for (final String data : emails) {

			View libraryRowEnd = inflater.inflate(R.layout.library_row_item, null, false);
			/*set the label*/
			TextView textViewTitle = (TextView) libraryRowEnd.findViewById(R.id.library_item_title_id);
			if (isFirtTimes){
				textViewTitle.setText(publicLabel);
				isFirtTimes = Boolean.FALSE;
			}else{
				textViewTitle.setVisibility(View.INVISIBLE);
			}

			/*set the data from list*/
			TextView textViewDescription = (TextView) libraryRowEnd.findViewById(R.id.library_item_description_id);
			textViewDescription.setText(data);

			/*include the image*/
			final ImageButton imageButFlag = (ImageButton) libraryRowEnd.findViewById(R.id.flag_id);
			imageButFlag.setImageResource(idDrawable);
			imageButFlag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mailto URI carries an encoded subject and an empty body; ACTION_SENDTO
					// with it reaches apps that handle mailto, offered through a chooser.
					String uriText = "mailto:" + data +
							"?subject=" + Uri.encode("Contato sobre") +
							"&body=" + Uri.encode("");

					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					sendIntent.setData(Uri.parse(uriText));
					startActivity(Intent.createChooser(sendIntent, "Envie seu Email com:"));
				}

			});
			vdl.add(libraryRowEnd);
		}
		return vdl;
	}
	
	/*Ao destruir a activity, salva o codigo da biblioteca preferida.
     * */
	protected void onDestroy() {		
		// Saves the code only for a preferred library; cancelling the preference writes nothing
		// here, so a code saved earlier stays in storage.
		if (this.mLibrary != null && this.mLibrary.isPreferredLibrary()){
			if (DEBUG) MyLog.d(TAG,"Salvando code favorite library " + this.mLibrary.getCode());
			Utils.doSaveCodeFavoriteLibrary(this, this.mLibrary.getCode());
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; returning true still lets the menu be shown.
		return true;
	}
}
