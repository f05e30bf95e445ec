/*
 * Shows either saved bookmarks or device contacts in one list and broadcasts the address of a
 * tapped row. onCreate starts in bookmark mode. The options menu switches mode through
 * isBookmarkClicked, resets the header and reloads the list from TrackDatabase (history type 4) or
 * from the contacts provider. On a tap the screen steps back in MoreActivityGroup. A bookmark then
 * sends its stored address as "view_bookmark", while a contact has its first postal address looked
 * up and sent as "view_contact". Both use the "stringExtra" key.
 */
package com.library.directed.android.carfinder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.ContactDetailsData;
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

public class Bookmarks_API_ABV_4 extends ViperActivity implements AdapterView.OnItemClickListener{
	private ListView list;
	/**
	 * Mode flag: true means list positions index bookmarks, false means they index contacts. It
	 * changes only in onOptionsItemSelected, and always together with a reload of the list.
	 */
	private boolean isBookmarkClicked = true;
	String addressData;
	private ArrayList<PreviousHistoryData> bookmarks; 
	private Cursor mCursor;
	/**
	 * showContacts fills this list and onItemClick reads it, so positions match the
	 * ContactsAdapter rows.
	 */
	private ArrayList<ContactDetailsData> contacts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_history);
		appHeader=(AppHeader)findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("Bookmarks");
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);

		showBookmarks();

	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is about to show, so clearing before inflating keeps items
		// from piling up.
		menu.clear();

		MenuInflater inflator=getMenuInflater();

		inflator.inflate(R.menu.bookmark_history_menu, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show. Its items are added in onPrepareOptionsMenu.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.book){
			appHeader.setHeaderText("Bookmarks");
			isBookmarkClicked = true;
			showBookmarks();
		}
		else if(item.getItemId()==R.id.cont){
			appHeader.setHeaderText("Contacts");
			isBookmarkClicked = false;
			showContacts();
		}
		// Every item, including an unmatched id, is reported as handled.
		return true;
	}

	

	private void showBookmarks() {
		/* Get list of all bookmarks from the track database
		 * In case of Bookmarks - 4
		 */
		bookmarks = 
				TrackDatabase.getInstance(getApplicationContext()).getAddressHistory(4);
		if(bookmarks == null){
			// A null list still gets an adapter, whose getCount returns 0, so rows left from the
			// contacts view are cleared.
			list.setAdapter(new BookmarksAdapter(bookmarks, getApplicationContext()));
			Toast.makeText(getApplicationContext(), "No Bookmarks Found", Toast.LENGTH_LONG).show();
		}
		else{
			list.setAdapter(new BookmarksAdapter(bookmarks, getApplicationContext()));
		}
	}

	private void showContacts() {

		AppUtils.writeLog("Contacts1");
		// A new list is made on each call, so switching back to contacts does not add duplicates.
		contacts = new ArrayList<ContactDetailsData>(); 

		String[] projection = new String[]
		{
				Contacts._ID,
				Contacts.DISPLAY_NAME
		};
		// Sorts names in ascending order using the locale's collation rules.
		String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		mCursor = 
				getContentResolver().query(Contacts.CONTENT_URI, projection,null, null, sortOrder);
		// The activity now manages the cursor's lifecycle along with its own.
		startManagingCursor(mCursor);

		// Copies each row's id and name into a ContactDetailsData. The id is used later to fetch
		// the postal address.
		while(mCursor.moveToNext()){

			ContactDetailsData c = new ContactDetailsData();
			c.displayname = mCursor.getString(mCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
			c.id = mCursor.getString(mCursor.getColumnIndexOrThrow(Contacts._ID));
			AppUtils.writeLog("Name in ShowContacts " + c.displayname);
			AppUtils.writeLog("Name in ShowContacts " + c.id);
			contacts.add(c);
			AppUtils.writeLog("C123"+contacts);
			AppUtils.writeLog("Cursor position" + mCursor.getPosition());
			AppUtils.writeLog("Cursor size" + mCursor.getCount());
			AppUtils.writeLog("Data is" + contacts);
			
			if(mCursor.isAfterLast()) break;
		}
		
		// When the provider returns no rows, a toast is shown and the list is emptied.
		if(contacts.isEmpty()){
			AppUtils.writeLog("Contacts2" + contacts);
			list.setAdapter(new ContactsAdapter(contacts, getApplicationContext()));
			Toast.makeText(getApplicationContext(), "Contacts Empty", Toast.LENGTH_LONG).show();
		}
		else{
			AppUtils.writeLog("Contacts3" + contacts);
			list.setAdapter(new ContactsAdapter(contacts, getApplicationContext()));
		}
	}

	@Override
	protected void notifyCars() {

	}

	@Override
	protected void loginSetUp() {
		

	}

	@Override
	public void doAction(String address) {

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MoreActivityGroup.moreActivityGroup.back();
		Intent intent=new Intent();
		if(isBookmarkClicked){
			intent.putExtra("stringExtra", bookmarks.get(position).address);
			intent.setAction("view_bookmark");
			sendBroadcast(intent);
			AppUtils.writeLog("broadcast sent for bookmarks");
		}
		else{
			// All three stay null when the contact has no postal row.
			String street = null;
			String city = null;
			String state = null;
			String[] selection_a = {
					StructuredPostal.STREET, 
					StructuredPostal.CITY, 
					StructuredPostal.REGION,
					StructuredPostal.POSTCODE
			};
	        // Matches only this contact's data rows whose MIME type is structured postal, that is,
	        // postal addresses.
	        String where_a = ContactsContract.Data.CONTACT_ID + " = ? AND "
	                + StructuredPostal.MIMETYPE + " = ?";  
	        String[] whereParameters_a = new String[] {
	        		contacts.get(position).id,
	        		ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
	        };
	        Cursor cur_a = getContentResolver().query(
	        		ContactsContract.Data.CONTENT_URI, 
	        	    selection_a, 
	        	    where_a, 
	        	    whereParameters_a, 
	        	    null);
	        startManagingCursor(cur_a);
	        // Only the first matching postal row is used. POSTCODE is in the projection but is
	        // never read.
	        if (cur_a.moveToFirst()) {
	        	
	        	street = 
	        			cur_a.getString(cur_a.getColumnIndex(StructuredPostal.STREET));
	        	
	        	city = 
	        			cur_a.getString(cur_a.getColumnIndex(StructuredPostal.CITY));
	        	state = 
	        			cur_a.getString(cur_a.getColumnIndex(StructuredPostal.REGION));
	        }
			
			// With no address parts, the extra is sent as null. Otherwise String.valueOf and
			// append turn each null part into "null". For example, street null, city "Springfield"
			// and state null give "null,Springfield,null".
			if(street == null && city == null && state == null){
				//If no address found
				intent.putExtra("stringExtra", street);
				AppUtils.writeLog("Street is null ");
			}
			else
				intent.putExtra("stringExtra", 
						new StringBuilder(String.valueOf(street)).append(",").append(city).append(",").append(state).toString());
			AppUtils.writeLog("Address: " + street + "," + city + "," + state);
			intent.setAction("view_contact");
			sendBroadcast(intent);
			AppUtils.writeLog("Address before broadcat" + street + "," + city + "," + state);
			AppUtils.writeLog("broadcast sent for contacts");
		}
	}

}
