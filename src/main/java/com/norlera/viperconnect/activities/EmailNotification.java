package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.library.directed.android.modelclass.Contact;
import com.norlera.viperconnect.modelclass.EmailKeyValues;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.ContactsJson;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.NetworkConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * Lists the phone's contact emails, filters them by a name prefix, and submits the checked ones as
 * name/value pairs.
 */
public class EmailNotification extends FragmentHelper implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private EditText searchText;
	private ArrayList<Contact> contactList;
	private ProgressDialog progressDialog;
	/**
	 * Holds the checked entries. They are added on check and removed on uncheck, and they are kept
	 * apart from contactList, so they survive filtering.
	 */
	private ArrayList<EmailKeyValues> mailArrayList;
	private EmailKeyValues emailKeyValues;
	private ContactAdapter contact;
	private ContactListAdapter emailContactList;
	private ListView emailList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * Inflating the email_notification layout and calling ((BaseActivity)
		 * getActivity()).headerChange() to hide the header and Footer views
		 */
		mView = inflater.inflate(R.layout.email_notification, container, false);

		((BaseActivity) getActivity()).headerChange("", 8, 8, R.drawable.viperwatch_network_topbar);

		searchText = (EditText) mView.findViewById(R.id.SearchContent);
		searchText.addTextChangedListener(this);
		Button submit = (Button) mView.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		contactList = new ArrayList<Contact>();
		mailArrayList = new ArrayList<EmailKeyValues>();
		emailKeyValues = new EmailKeyValues();
		emailList = (ListView) mView.findViewById(R.id.emaillist);
		emailList.setOnItemClickListener(this);

		/*
		 * To get the contacts email address set them to contactList and display
		 * them in the list view by calling ContactListAdapter class which can
		 * select multiple contacts
		 */
		Cursor cursorEmail = getContactsEmail();

		if (cursorEmail.getCount() > 0) {
			while (cursorEmail.moveToNext()) {
				// Each cursor row is one email data row, so a contact with several addresses
				// appears once per address.
				Contact conatact = new Contact(cursorEmail.getString(cursorEmail.getColumnIndex(Email.DATA1)),
						cursorEmail.getString(cursorEmail.getColumnIndex(Contacts.DISPLAY_NAME)), false);
				contactList.add(conatact);
			}
		}
		cursorEmail.close();

		emailContactList = new ContactListAdapter(getActivity(), R.layout.contact_listsupporting, contactList);
		emailList.setAdapter(emailContactList);

		return mView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android
	 * .widget .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		/*
		 * After selecting all the contact emails and click on submit button
		 * collect the emails and send it to the serverside through the selected
		 * emails by calling ContactAdapter class for AsynchTask to call the
		 * serverside through the service
		 */
		if (view.getId() == R.id.submit && !TextUtils.isEmpty(DataCache.panelID)) {
			// Submit does nothing while no email is checked. The else branch covers a missing
			// panel ID, because only submit uses this listener.
			if (mailArrayList.size() > 0) {
				contact = new ContactAdapter();
				contact.execute();
			}
		} else
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.network_demo), "");
	}

	/*
	 * getContactsEmail() use to get all the contact list from that particular
	 * mobile
	 */
	private Cursor getContactsEmail() {
		Uri uri = Email.CONTENT_URI;

		String[] projection = new String[] { Email._ID, Contacts.DISPLAY_NAME, Email.DATA1 };
		/*
		 * visibility
		 */
		String selection = Contacts.IN_VISIBLE_GROUP + "='1'";
		String[] selectionArgs = null;
		String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cursorEmail = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

		return cursorEmail;
	}

	/*
	 * getContacts() use to get all the contact list from that particular mobile
	 * based The users giving names And set them to the contact list
	 */
	private Cursor getContacts(String data) {
		Uri uri = Email.CONTENT_URI;

		String[] projection = new String[] { Email._ID, Contacts.DISPLAY_NAME, Email.DATA1 };
		/*
		 * names starting with the typed text
		 */
		String selection = Contacts.DISPLAY_NAME + " LIKE ?";
		// Prefix match: typing "Jo" binds "Jo%". A typed % or _ still acts as a LIKE wildcard.
		String[] selectionArgs = { data + "%" };
		String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cursorEmail = getActivity().getContentResolver().query(uri, projection, Contacts.IN_VISIBLE_GROUP + "='1'AND " + selection, selectionArgs,
				sortOrder);

		return cursorEmail;
	}

	/*
	 * Tells whether an entry with this name and e-mail is already checked
	 */
	private boolean isPicked(String name, String email) {
		for (EmailKeyValues picked : mailArrayList)
			if (picked.value.equals(email) && picked.name.equals(name))
				return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int,
	 * int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text reloads the full list. Any other text reloads only names starting with it.
		if (TextUtils.isEmpty(s.toString())) {
			Cursor cursorEmail = getContactsEmail();

			// A new adapter is built after each reload because ContactListAdapter copies the list
			// in its constructor and getView reads that copy.
			contactList.clear();

			if (cursorEmail.getCount() > 0) {
				while (cursorEmail.moveToNext()) {
					Contact conatact = new Contact(cursorEmail.getString(cursorEmail.getColumnIndex(Email.DATA1)),
							cursorEmail.getString(cursorEmail.getColumnIndex(Contacts.DISPLAY_NAME)), false);
					conatact.setSelected(isPicked(conatact.getName(), conatact.getEmail()));
					// Rebuilt rows start checked when the same name and e-mail are already in
					// mailArrayList.
					contactList.add(conatact);
				}
			}
			cursorEmail.close();

			emailContactList = new ContactListAdapter(getActivity(), R.layout.contact_listsupporting, contactList);
			emailList.setAdapter(emailContactList);
		} else {
			Cursor cursorEmail = getContacts(s.toString());

			contactList.clear();

			if (cursorEmail.getCount() > 0) {
				while (cursorEmail.moveToNext()) {
					Contact conatact = new Contact(cursorEmail.getString(cursorEmail.getColumnIndex(Email.DATA1)),
							cursorEmail.getString(cursorEmail.getColumnIndex(Contacts.DISPLAY_NAME)), false);
					conatact.setSelected(isPicked(conatact.getName(), conatact.getEmail()));
					contactList.add(conatact);
				}
			}
			cursorEmail.close();

			emailContactList = new ContactListAdapter(getActivity(), R.layout.contact_listsupporting, contactList);
			emailList.setAdapter(emailContactList);
		}

	}

	/*
	 * The handler to handle the success dialog result and go back when the
	 * user confirms
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			final Bundle bundle = msg.getData();

			switch (msg.arg1) {
			// arg1 9 matches the success dialog. A yes answer leaves this screen.
			case 9:
				final String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.yes));
				if (!TextUtils.isEmpty(data)) {
					if (data.equalsIgnoreCase(getString(R.string.yes))) {
						backPressed();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/*
	 * The handler to handle the demo dialog result and open the learn more
	 * web view when the user asks for it
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mDemoHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			final Bundle bundle = msg.getData();
			switch (msg.arg1) {
			// arg1 3 matches the demo dialog from onClick. Only the learn more answer opens the
			// web view.
			case 3:

				final String data = bundle.getString(ViperHomeApplication.getAppContext().getString(R.string.learn_more));

				if (!TextUtils.isEmpty(data)) {
					if (data.equalsIgnoreCase(getString(R.string.learn_more))) {

						ViperConnectWebView webView = new ViperConnectWebView();

						Bundle webviewBundle = new Bundle();

						webviewBundle.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
						webviewBundle.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
						webView.setArguments(webviewBundle);
						add(webView);

					}
				}
				break;

			default:
				break;
			}
		};

	};

	/*
	 * 
	 * class ContactAdapter to send the Emails to the serverside to take the service call
	 */
	private class ContactAdapter extends AsyncTask<Void, Void, ErrorResponse> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.email_register), getString(R.string.registering_your_email));
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected ErrorResponse doInBackground(Void... params) {
			ErrorResponse mErrorResponse = null;
			String jsonvalue = "";

			// Two checks must pass: the device connectivity check here, and the application
			// network status before the server call.
			if (NetworkConnectionUtils.isNetworkAvailable(ViperHomeApplication.getAppContext())) {
				if (mailArrayList.size() > 0) {
					try {
						// If building the JSON throws, jsonvalue stays "" and is still passed to
						// the server call.
						jsonvalue = ContactsJson.getInstance().EmailJson(mailArrayList);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (ViperHomeApplication.getNetworkStatus()) {
						mErrorResponse = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).ContactEmail(jsonvalue,
								getUserDetailsDCScall());

					} else {
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
					}
				} else {
					// The dialog is posted to the UI thread because this runs on the background
					// thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.please_select_a_valid_email), getString(R.string.referral_contact));
						}
					});
				}

			} else {
				progressDialog.dismiss();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
					}
				});
			}
			return mErrorResponse;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ErrorResponse result) {
			// The offline branch of doInBackground may already have dismissed the dialog.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result comes from the offline and empty-selection paths, and no result dialog
			// is shown for it.
			if (!isCancelled() && result != null) {
				if (result.code == 0) {
					/*
					 * create a custom dialog for alert popup
					 */
					
					shodialog(DialogConstants.SMS_DIALOG, mHandler, getString(R.string.contact_submitted_successfully), "");
					
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, result.description, getString(R.string.error_code) + result.code);
				}
			}
			super.onPostExecute(result);
		}
	}
	/*
	 * 
	 * ContactListAdapter to display the contacts list and pick a particular
	 * email To take the action call
	 */
	private class ContactListAdapter extends ArrayAdapter<Contact> {

		/**
		 * getView reads this copy by position, not the list passed to the superclass.
		 */
		private ArrayList<Contact> ContactList = new ArrayList<Contact>();

		/*
		 * Keeps its own copy of the contacts shown in the list
		 */
		public ContactListAdapter(Context context, int textViewResourceId, ArrayList<Contact> ContactList) {
			super(context, textViewResourceId, ContactList);
			this.ContactList.addAll(ContactList);

		}

		private class ViewHolder {
			TextView email;
			CheckBox name;
			TextView contactname;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			/* The listview gets filled with the data in the correct position */
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) ViperHomeApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.contact_listsupporting, null);

				holder = new ViewHolder();

				holder.email = (TextView) convertView.findViewById(R.id.email);
				holder.name = (CheckBox) convertView.findViewById(R.id.checkbox1);
				holder.contactname = (TextView) convertView.findViewById(R.id.name_entry);
				convertView.setTag(holder);

				// The listener is attached once per inflated row. It reads the contact from the
				// tag, so a recycled row acts on the contact it currently shows.
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CheckBox cb = (CheckBox) v;
						Contact contact = (Contact) cb.getTag();
						contact.setSelected(cb.isChecked());
						emailKeyValues = new EmailKeyValues();
						if (cb.isChecked()) {
							emailKeyValues.name = ((Contact) cb.getTag()).getName().toString();
							emailKeyValues.value = ((Contact) cb.getTag()).getEmail().toString();
							mailArrayList.add(emailKeyValues);

						} else if (!cb.isChecked()) {
							emailKeyValues.name = ((Contact) cb.getTag()).getName().toString();
							emailKeyValues.value = ((Contact) cb.getTag()).getEmail().toString();
							// EmailKeyValues has no equals(), so the entry with this name and e-mail
							// is looked up and removed.
							for (int i = 0; i < mailArrayList.size(); i++)
								if (mailArrayList.get(i).value.equals(emailKeyValues.value) && mailArrayList.get(i).name.equals(emailKeyValues.name)) {
									mailArrayList.remove(i);
									break;
								}

						}

					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			Contact contact = ContactList.get(position);
			holder.email.setText(contact.getEmail());
			holder.email.setTextColor(Color.BLACK);
			holder.contactname.setText(contact.getName());
			holder.contactname.setTextColor(Color.BLACK);
			// setChecked does not fire the OnClickListener, so binding a recycled row never
			// changes mailArrayList.
			holder.name.setChecked(contact.isSelected());
			// The tag is reset on every bind so that clicks refer to the contact at this position.
			holder.name.setTag(contact);

			return convertView;

		}

	}

}
