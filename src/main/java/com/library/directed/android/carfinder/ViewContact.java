/*
 * Lists the device's contacts by display name. On a tap, it opens AddContacts for that contact
 * with the operation show in the Contact slot and passes along the address extra this activity was
 * started with. The contacts cursor stays open and is managed by the activity, so onItemClick can
 * read the tapped contact's id by position. This works because the adapter's list is built in
 * cursor order. The back key goes to MoreActivityGroup instead of the default handling.
 */
package com.library.directed.android.carfinder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.ContactDetailsData;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

public class ViewContact extends ViperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView list;
	private ArrayList<ContactDetailsData> contacts;
	private Cursor mCursor;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contact);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("Contacts");
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);

		this.showContacts();
	}

	/**
	 * Queries only the id and display name, sorted with localized collation, then copies each row
	 * into contacts before setting the adapter.
	 */
	private void showContacts() {
		contacts = new ArrayList<ContactDetailsData>();

		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME };
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		/*
		 * Make the query against the content provider
		 */
		mCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null,
						sortOrder);
		// Ties the cursor to the activity lifecycle; it is kept in a field rather than closed
		// because item clicks read it later.
		startManagingCursor(mCursor);

		// if the query result has data exist, add it into the list.
		if (mCursor.moveToFirst()) {
			do {
				ContactDetailsData contact = new ContactDetailsData();
				contact.displayname = mCursor.getString(mCursor
						.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				contact.id = mCursor.getString(mCursor
						.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				contacts.add(contact);
			} while (mCursor.moveToNext());

		}
		list.setAdapter(new ContactsAdapter(contacts, getApplicationContext()));
	}

	/**
	 * Address from the starting intent, forwarded unchanged; null when the extra is absent.
	 */
	private String getIntentData() {
		String addressData = getIntent().getStringExtra("address");
		return addressData;
	}

	/**
	 * This and the following overrides have empty bodies, so the clicks and callbacks they receive
	 * do nothing on this screen.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void doAction(String info) {

	}

	@Override
	protected void loginSetUp() {

	}

	@Override
	protected void notifyCars() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Moves the cursor to the tapped row, relying on the list and the cursor sharing the same
		// order.
		mCursor.moveToPosition(position);
		Intent addcontactsIntent = new Intent(this, AddContacts.class);
		addcontactsIntent.putExtra("id", mCursor.getString(mCursor
				.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));
		addcontactsIntent.putExtra("address", getIntentData());
		addcontactsIntent.putExtra("operation", "show");
		AppUtils.getAppUtilsObject().replaceActivity("Contact", 0,
				addcontactsIntent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both the press and the release of back but steps back only on release, so one
		// press goes back once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				MoreActivityGroup.moreActivityGroup.back();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
