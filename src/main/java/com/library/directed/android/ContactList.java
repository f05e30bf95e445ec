/*
 * Lets the user pick email addresses from the device contacts and submits the chosen set to the
 * server. onCreate loads every visible-group email row into a shared list shown through
 * ContactListAdapter, and the search box re-queries by name prefix and rebuilds the adapter on
 * each edit. Row checkboxes add or remove addresses in mailArrayList, which outlives filtering and
 * is used to restore check marks. The submit button runs ContactAdapter, which reports its outcome
 * through inherited dialog fields, and doAction closes the screen after "success".
 */
package com.library.directed.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.Contact;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

public class ContactList extends ViperActivity implements View.OnClickListener{

	/**
	 * Addresses the user has checked; kept across searches so re-filtered rows come back checked,
	 * and sent as the payload on submit.
	 */
	ArrayList<String>mailArrayList;
	EditText searchContent;
	CheckBox select;
	/**
	 * Caller tag from the "fromactivity" extra: "Home" means this activity owns its dialogs and
	 * finishes itself, any other value uses the parent group's context and its back().
	 */
	String fromActivity;
	ListView list;
	private ContactAdapter contact;
	ContactListAdapter emaillist;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		// The launching intent must carry extras with this key, because fromActivity is
		// dereferenced later in the submit task and in doAction.
		fromActivity = getIntent().getExtras().getString("fromactivity");
		Button mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		AppHeader appHeader = (AppHeader) findViewById(R.id.AppHeader);
		if (AppConstants.appName.equals("SmartStart")) {
			appHeader.setBackgroundResource(R.drawable.viperlogo);
		} else {
			appHeader.setBackgroundResource(R.drawable.header_tab);
			appHeader.setImageSource(R.drawable.viperlogo);
		}
		mailArrayList = new ArrayList<String>();

		// Final so the TextWatcher can clear and refill the same list; nothing is selected yet, so
		// the first load leaves every contact unchecked.
		final ArrayList<Contact> contactList = new ArrayList<Contact>();
		Cursor cursorEmail = getContactsEmail();
		if (cursorEmail.getCount() > 0) {
			while (cursorEmail.moveToNext()) {
				Contact conatact = new Contact(
						cursorEmail.getString(cursorEmail
								.getColumnIndex(CommonDataKinds.Email.DATA)),
						cursorEmail.getString(cursorEmail
								.getColumnIndex(CommonDataKinds.Email.DISPLAY_NAME)),
						false);
				contactList.add(conatact);
			}
			// The cursor came from managedQuery, so the activity stops tracking it before it is
			// closed here.
			stopManagingCursor(cursorEmail);
			cursorEmail.close();
		}
		list = (ListView) findViewById(android.R.id.list);
		select = (CheckBox) findViewById(R.id.checkbox1);
		// Only backs ArrayAdapter; getView inflates rows through the activity's own
		// getSystemService.
		emaillist = new ContactListAdapter(getApplicationContext(),
				R.layout.contact_listsupporting, contactList);
		list.setAdapter(emaillist);
		ImageButton clear = (ImageButton) findViewById(R.id.ClearButton);
		clear.setOnClickListener(this);
		searchContent = (EditText) findViewById(R.id.SearchContent);
		searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text, for example after the Clear button, reloads every visible email; any
				// other text filters by name prefix.
				if (TextUtils.isEmpty(s.toString())) {
					Cursor cursorEmail = getContactsEmail();
					contactList.clear();
					if (cursorEmail.getCount() > 0) {
						while (cursorEmail.moveToNext()) {
							Contact conatact = new Contact(
									cursorEmail.getString(cursorEmail
											.getColumnIndex(CommonDataKinds.Email.DATA)),
									cursorEmail.getString(cursorEmail
											.getColumnIndex(CommonDataKinds.Email.DISPLAY_NAME)),
									false);
							// Contact objects are rebuilt unchecked on every query, so the check
							// state is restored from mailArrayList by address.
							conatact.setSelected(mailArrayList.contains(conatact.getEmail()));
							contactList.add(conatact);
						}
						stopManagingCursor(cursorEmail);
						cursorEmail.close();
					}
					// A new adapter is needed because each one draws from its own copy taken in
					// the constructor; refilling contactList alone would not change the rows
					// shown.
					emaillist = new ContactListAdapter(getApplicationContext(),
							R.layout.contact_listsupporting, contactList);
					list.setAdapter(emaillist);
				} else {
					Cursor cursorEmail = getContacts(s.toString());
					contactList.clear();
					if (cursorEmail.getCount() > 0) {
						while (cursorEmail.moveToNext()) {
							Contact conatact = new Contact(
									cursorEmail.getString(cursorEmail
											.getColumnIndex(CommonDataKinds.Email.DATA)),
									cursorEmail.getString(cursorEmail
											.getColumnIndex(CommonDataKinds.Email.DISPLAY_NAME)),
									false);
							conatact.setSelected(mailArrayList.contains(conatact.getEmail()));
							contactList.add(conatact);
						}
						stopManagingCursor(cursorEmail);
						cursorEmail.close();
					}
					emaillist = new ContactListAdapter(getApplicationContext(),
							R.layout.contact_listsupporting, contactList);
					list.setAdapter(emaillist);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns one row per email address (_ID, display name, address) for contacts in visible
	 * groups, ordered by display name with localized collation.
	 */
	private Cursor getContactsEmail() {

		Uri uri = CommonDataKinds.Email.CONTENT_URI;

		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA };

		String selection = CommonDataKinds.Email.IN_VISIBLE_GROUP + "='" + "1"
				+ "'";
		String[] selectionArgs = null;
		String sortOrder = CommonDataKinds.Email.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		return managedQuery(uri, projection, selection, selectionArgs,
				sortOrder);

	}

	/**
	 * Same columns and order as getContactsEmail, narrowed to display names starting with data:
	 * typing "Jo" binds "Jo%", so "John" and "Joan" match; the text is passed as a bound argument
	 * rather than spliced into the SQL.
	 */
	private Cursor getContacts(String data) {

		Uri uri = CommonDataKinds.Email.CONTENT_URI;

		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA };

		String selection = CommonDataKinds.Email.DISPLAY_NAME
				+ " LIKE ?";
		String selectionArgs[] = { data+"%"};

		String sortOrder = CommonDataKinds.Email.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		return managedQuery(uri, projection, CommonDataKinds.Email.IN_VISIBLE_GROUP + "='" + "1"
				+ "'AND " + selection, selectionArgs, sortOrder);

	}

	@Override
	public void onClick(View v) {
		
		// Submit starts a fresh task on every click.
		if (v.getId() == R.id.submit) {
			contact = new ContactAdapter();
			contact.execute();
		}
		if (v.getId() == R.id.ClearButton) {
			// Setting empty text fires afterTextChanged, which reloads the full list.
			searchContent.setText("");
		}
	}

	/**
	 * Sends mailArrayList in the background; it sends only when the network flag is set and at
	 * least one address is checked, and otherwise returns null.
	 */
	class ContactAdapter extends AsyncTask<Void, Void, ErrorResponse> {
		@Override
		protected void onPreExecute() {

			// Home uses this activity as the dialog owner; otherwise getParent(), the hosting
			// activity, owns it.
			if (fromActivity.equalsIgnoreCase("Home")) {
				progressDialog = ProgressDialog.show(ContactList.this,
						"Email Register",
						"Registering your Email.\nPlease wait...");
			} else {
				progressDialog = ProgressDialog.show(getParent(),
						"Email Register",
						"Registering your Email.\nPlease wait...");
			}
			super.onPreExecute();
		}

		@Override
		protected ErrorResponse doInBackground(Void... params) {
			ErrorResponse errorResponse = null;
			if (ViperApplication.sHasNetwork) {
				// With nothing checked no request is made; the warning is posted to the UI thread
				// because doInBackground runs on a worker thread.
				if (mailArrayList.size() > 0) {
					errorResponse = ServerCommunication.getInstance().ContactEmail(mailArrayList);
				}else
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (fromActivity.equalsIgnoreCase("Home")) {
								sDialogTitle = "Referral Contact";
								sDialogMessage = "Please Select a Valid Email.";
								showDialog(72);
							} else {
								sDialogTitle = "Referral Contact";
								sDialogMessage = "Please Select a Valid Email.";
								showDialog(0);
							}
						}
					});
				
				}
				
			} else {
				progressDialog.dismiss();
				// Offline: the offline message is shown and null is returned.
				runOnUiThread(new Runnable() {
					public void run() {
						if (fromActivity.equalsIgnoreCase("Home")) {
							sDialogMessage = getString(R.string.offline_message);
							showDialog(72);
						} else {
							sDialogMessage = getString(R.string.offline_message);
							showDialog(0);
						}
					}
				});
			}
			return errorResponse;
		}

		@Override
		protected void onPostExecute(ErrorResponse result) {
			// The progress dialog is dismissed in every case, including the null results.
			progressDialog.dismiss();
			// A null result (offline or empty selection) or a cancelled task shows no outcome
			// dialog; code 0 shows the referral text, and any other code shows the generic error
			// text.
			if (!isCancelled() && result!=null) {
				if (result.code == 0) {
					if (fromActivity.equals("Home")) {
						sDialogTitle = "Referral Contact";
						sDialogMessage = getString(R.string.referalpage);
						showDialog(69);
					} else {
						sDialogTitle = "Referral Contact";
						sDialogMessage = getString(R.string.referalpage);
						showDialog(67);
					}
					
				} 
				else {
					if (fromActivity.equals("Home")) {
						sDialogTitle = "Referral Contact";							
						sDialogMessage = getString(R.string.default_bad_error_code);
						showDialog(69);
					}else 
					{
						sDialogTitle = "Referral Contact";							
						sDialogMessage = getString(R.string.default_bad_error_code);
						showDialog(67);
					}
					
				}
			}
			super.onPostExecute(result);
		}
	}
	
	

	/**
	 * Binds Contact rows and keeps its own copy, contactItems, which getView reads by position.
	 */
	class ContactListAdapter extends ArrayAdapter<Contact> {

		private ArrayList<Contact> contactItems = new ArrayList<Contact>();

		public ContactListAdapter(Context context, int textViewResourceId,
				ArrayList<Contact> contacts) {
			super(context, textViewResourceId, contacts);
			this.contactItems.addAll(contacts);
		}

		private class ViewHolder {
			TextView email;
			CheckBox name;
			TextView contactname;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.contact_listsupporting, null);

				holder = new ViewHolder();
				holder.email = (TextView) convertView.findViewById(R.id.email);
				holder.name = (CheckBox) convertView
						.findViewById(R.id.checkbox1);
				holder.contactname = (TextView) convertView
						.findViewById(R.id.name_entry);
				convertView.setTag(holder);

				// Attached once per inflated row; it reads the contact from the checkbox tag,
				// which getView replaces on every bind, so a recycled row toggles the contact it
				// currently shows. Checking adds the address and unchecking removes its first
				// matching entry.
				holder.name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Contact contact = (Contact) cb.getTag();
						contact.setSelected(cb.isChecked());
						if (cb.isChecked())
							{
								mailArrayList.add(((Contact) cb.getTag())
										.getEmail().toString());}
						else if (!cb.isChecked())
							mailArrayList.remove(((Contact) cb.getTag())
									.getEmail().toString());
					}
				});
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			Contact contact = contactItems.get(position);
			holder.email.setText(contact.getEmail());
			holder.email.setTextColor(Color.BLACK);
			holder.contactname.setText(contact.getName());
			holder.contactname.setTextColor(Color.BLACK);
			
			// setChecked does not fire the OnClickListener, so binding a row never changes
			// mailArrayList.
			holder.name.setChecked(contact.isSelected());
			holder.name.setTag(contact);

			return convertView;

		}

	}

	/**
	 * Left empty: this screen does nothing for these hooks.
	 */
	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}

	@Override
	public void doAction(String data) {
		// Only "success" leaves: the Home flow finishes, the More flow goes back within the group.
		if (data.equalsIgnoreCase("success")) {
			if (fromActivity.equals("Home"))
				finish();
			else
				MoreActivityGroup.moreActivityGroup.back();
		}

	}
}
