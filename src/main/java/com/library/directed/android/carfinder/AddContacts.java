/*
 * Shows a form for one phone contact and writes it to the device contacts provider. The launching
 * intent picks the mode: with operation "show" and an id, initializeview loads the contact's
 * display name, mobile number, home email and first postal address into the fields; any other
 * operation leaves the form empty in create mode. An optional "address" extra then fills the
 * address fields. Save runs savecontact, which either inserts a new raw contact with all of its
 * rows in one batch, or updates the existing rows and batches inserts for the missing ones. Revert
 * and Back both return through MoreActivityGroup.
 */
package com.library.directed.android.carfinder;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddContacts extends ViperActivity implements View.OnClickListener{
	private EditText mContactNameEditText; 
	private EditText mContactPhoneEditText;
	private EditText mContactEmailEditText;
	private EditText mContactStreetEditText;
	private EditText mContactCityEditText;
	private EditText mContactStateEditText;
	private EditText mContactZipcodeEditText;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
			"\\@" +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
			"(" +
			"\\." +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
			")+"
	);
	private Button mContactSaveButton;
	private Button mContactRevertButton; 
	/**
	 * Holds "show" or "create", set by initializeview and read by savecontact to choose between
	 * updating and inserting.
	 */
	private String show_or_create;
	/**
	 * Holds the contact id from the intent in show mode; savecontact reuses it as the raw contact
	 * id in update mode.
	 */
	String id_2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		mContactNameEditText = (EditText) findViewById(R.id.name);
		mContactPhoneEditText = (EditText) findViewById(R.id.number);
		mContactEmailEditText = (EditText) findViewById(R.id.email);
		mContactStreetEditText = (EditText) findViewById(R.id.street);
		mContactCityEditText = (EditText) findViewById(R.id.city);
		mContactStateEditText = (EditText) findViewById(R.id.state);
		mContactZipcodeEditText = (EditText) findViewById(R.id.zipcode);
		mContactSaveButton = (Button) findViewById(R.id.Save);
		mContactRevertButton = (Button) findViewById(R.id.revert);
		mContactSaveButton.setOnClickListener(this);
		mContactRevertButton.setOnClickListener(this);
		// The address extra is applied after initializeview, so in show mode its non-empty parts
		// overwrite the address just loaded from the contact.
		initializeview();
		// Address comes as "street,city,state,zipcode"
		String addressData = getIntent().getStringExtra("address");
		if (!TextUtils.isEmpty(addressData) && !addressData.equals("Not Available")) {
			// Splits by position into street, city, state and zipcode. For example, "a,,c,d"
			// leaves the empty city part unused because of the isEmpty checks.
			String[] addressDataArray = TextUtils.split(addressData, ",");
			// With fewer than four parts, indexing past the end throws and is caught below. Fields
			// filled before that index keep their values, so "a,b" sets only street and city.
			try {
				if (!TextUtils.isEmpty(addressDataArray[0]))
				mContactStreetEditText.setText(addressDataArray[0]);

				if (!TextUtils.isEmpty(addressDataArray[1]))
					mContactCityEditText.setText(addressDataArray[1]);

				if (!TextUtils.isEmpty(addressDataArray[2]))
					mContactStateEditText.setText(addressDataArray[2]);

				if (!TextUtils.isEmpty(addressDataArray[3]))
					mContactZipcodeEditText.setText(addressDataArray[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}   

	private void initializeview() {
		// Any value other than "show", including null, falls through to create mode.
		String op =getIntent().getExtras().getString("operation");
		String name=null,phone = null, email = null, street=null,city=null,state=null,zipcode=null;
		int phoneCount=0;
		if("show".equals(op)){
			show_or_create="show";
			id_2=String.valueOf(getIntent().getExtras().getString("id"));
			AppUtils.writeLog("id value in Add contacts is"+id_2);
			// Reads the aggregate contact row for the id. If no row matches, name stays null and
			// phoneCount stays 0, which skips the phone lookup.
			Cursor cur = getContentResolver().query(Contacts.CONTENT_URI, 
					null,
					android.provider.ContactsContract.Contacts._ID + "=?", new String[] {id_2}, null);
			startManagingCursor(cur);
			if (cur.moveToFirst()) 
			{						
				cur.moveToFirst();
				name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));						
				phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));				
			}						
			// HAS_PHONE_NUMBER is 1 when the contact has at least one number, so the phone queries
			// run only in that case.
			if (phoneCount > 0) {						
				// Type 2 is Phone.TYPE_MOBILE, the same type savecontact writes and looks up, so
				// only the first mobile number is shown.
				String selection_mp=Phone.CONTACT_ID+ "=?"+" and "+Phone.TYPE+ "=" + "2";
				Cursor cur_mp = getContentResolver().query(Phone.CONTENT_URI,null,selection_mp,new String[] {id_2},null);
				this.startManagingCursor(cur_mp);						
				if (cur_mp.moveToFirst()) 
				{
					// Dashes are stripped so the field holds plain digits; savecontact re-inserts
					// dashes by length on save.
					phone = cur_mp.getString(cur_mp.getColumnIndex(Phone.NUMBER)).replaceAll("-", "");							
				}
				String selection_hp=Phone.CONTACT_ID+ "=?"+" and "+Phone.TYPE+ "=" + "1";
				Cursor cur_hp = getContentResolver().query(Phone.CONTENT_URI,null,selection_hp,new String[] {id_2},null);
				this.startManagingCursor(cur_hp);						
			}						
			//get Email						
			String selection_e=Email.CONTACT_ID+ "=?"+" and "+Email.TYPE+ "=" + "1";
			// Type 1 is Email.TYPE_HOME, matching the type savecontact uses for the email row.
			Cursor cur_e = getContentResolver().query(Email.CONTENT_URI,null,selection_e,new String[] {id_2},null);
			startManagingCursor(cur_e);						
			if (cur_e.moveToFirst()) 
			{							
				email = cur_e.getString(cur_e.getColumnIndex(Email.DATA));							
				
			}
			// Get Postal Address....
            String[] selection_a = new String[] {
                    StructuredPostal.STREET,
                    StructuredPostal.CITY,
                    StructuredPostal.REGION,
                    StructuredPostal.POSTCODE};
            // Filters data rows by contact and postal MIME type. Only the first match is read,
            // with its columns in the order of selection_a.
            String where_a = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
                    ContactsContract.Data.MIMETYPE + " = ?";
            String[] whereParameters_a = new String[]{id_2,StructuredPostal.CONTENT_ITEM_TYPE};
            Cursor cur_a = getContentResolver().query(ContactsContract.Data.CONTENT_URI, selection_a, where_a, whereParameters_a, null);
            startManagingCursor(cur_a);
            if (cur_a.moveToFirst()){
            street = cur_a.getString(0);
            city = cur_a.getString(1);
            state =cur_a.getString(2);
            zipcode =cur_a.getString(3);
            }
			// Fields whose lookup found nothing receive null, which shows as empty text.
			mContactNameEditText.setText(name);
			mContactPhoneEditText.setText(phone);
			mContactEmailEditText.setText(email);
			mContactStreetEditText.setText(street);
			mContactCityEditText.setText(city);
			mContactStateEditText.setText(state);
			mContactZipcodeEditText.setText(zipcode);
		}
		else{
			show_or_create="create";
		}
	}

	/**
	 * These ViperActivity hooks and doAction do nothing on this screen.
	 */
	@Override
	protected void loginSetUp() {
		return;
		
	}
	@Override
	protected void notifyCars() {
		return;
		
	}

	@Override
	public void doAction(String data) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Save) {
			savecontact();
		} else if (id == R.id.revert) {
			MoreActivityGroup.moreActivityGroup.back();
		}
	}   
	private void savecontact(){
		String name = mContactNameEditText.getText().toString();
		String phone = mContactPhoneEditText.getText().toString();
		String email = mContactEmailEditText.getText().toString();
		String street=mContactStreetEditText.getText().toString();
		String city=mContactCityEditText.getText().toString();
		String state=mContactStateEditText.getText().toString();
		String zipcode=mContactZipcodeEditText.getText().toString();
		// A blank or whitespace-only name stops the save with a toast, and nothing is written in
		// either mode.
		if (name != null && !"".equals(name.trim())) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();						
			if("create".equals(show_or_create)){
				// The raw contact insert is operation 0 of the batch. Every later insert
				// back-references that index to receive the new raw contact id at apply time.
				int rawContactInsertIndex = ops.size();
				ops.add(ContentProviderOperation.newInsert(
						RawContacts.CONTENT_URI)
						.withValue(RawContacts.DIRTY, "1")
						.build());				
				/* ADD NAME */ 
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, name)
						.build());
				/* ADD Phone */
				if(phone.length()>1 && phone.length()<=4){
					// Phone text is dashed by length: 2 to 4 characters become 1-rest ("123" gives
					// "1-23"), 5 to 8 become 1-3-rest ("123456" gives "1-234-56"), and 9 or more
					// become 1-3-3-rest ("5551234567" gives "5-551-234-567"). Lengths 0 and 1 are
					// kept as typed.
					phone=phone.substring(0, 1)+"-"+phone.substring(1,phone.length());
					
				}
				else if(phone.length()>4 && phone.length()<=8){
					phone=phone.substring(0, 1)+"-"+phone.substring(1, 4)+"-"+phone.substring(4, phone.length());
				}
				else if(phone.length()>8){
					phone=phone.substring(0, 1)+"-"+phone.substring(1, 4)+"-"+phone.substring(4,7)+"-"+phone.substring(7, phone.length());
				}
				// The mobile phone row is queued even when the number is empty.
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phone)
						.withValue(Phone.TYPE,
								Phone.TYPE_MOBILE).build());
				
				if (!TextUtils.isEmpty(email)) {
					// An invalid email returns before applyBatch, so none of the queued rows,
					// including the raw contact, are created.
					Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
					if(!matcher.matches()){
						Toast.makeText(this, "Invalid e-mail id Format", Toast.LENGTH_SHORT).show();
						return;
					}
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Email.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA, email)
							.withValue(Email.TYPE, 
									Email.TYPE_HOME).build());	
				}
				
				/*ADD Postal Address*/
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.STREET, street)
						.withValue(StructuredPostal.CITY, city)
						.withValue(StructuredPostal.REGION, state)
						.withValue(StructuredPostal.POSTCODE, zipcode)
				 	    .build());
			
				/* Add the contact to database
				 */
				try {
					// All queued inserts are sent in one call. On an exception the trace is
					// printed, and the code still falls through to the "Contact saved" toast.
					getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
			
			else{
				// In this branch id_2 becomes the contact's raw contact id for lookups and inserts.
				// Integer.valueOf throws if it is not numeric.
				if (!TextUtils.isEmpty(email) && !EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
					Toast.makeText(this, "Invalid e-mail id Format", Toast.LENGTH_SHORT).show();
					return;
				}
				// Takes the first raw contact of the aggregate. If none is found, id_2 keeps the
				// contact id for the queries and inserts below.
				Cursor raw = getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, RawContacts.CONTACT_ID + "=?", new String[] {id_2}, null);
				if (raw.moveToFirst())
					id_2 = raw.getString(0);
				raw.close();
				// One ContentValues is reused by every update below and cleared after each one, so
				// columns never carry over between rows.
				ContentValues values=new ContentValues();
				String[] projection = new String[] {Data._ID};
				String selection= ContactsContract.Data.RAW_CONTACT_ID+ "=? AND "+ ContactsContract.Data.MIMETYPE +"=?";
				String[] selectionArgs = new String[] {id_2,StructuredName.CONTENT_ITEM_TYPE};
				String row_id;
				Cursor cur =getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection,selectionArgs,null);
				Uri uri;
				// The name row is updated right away, not batched. If the raw contact has no name
				// row, the new name is not written.
				if(cur.moveToFirst()){		
					row_id=cur.getString(0);
					uri = ContentUris.withAppendedId(
	                        ContactsContract.Data.CONTENT_URI,
	                        Long.valueOf(row_id));
					values.put(StructuredName.DISPLAY_NAME, name);
					getContentResolver().update(uri, values, null, null);
					values.clear();
				}
				cur.close();
				// Same length-based dashing as in create mode.
				if(phone.length()>1 && phone.length()<=4){
					phone=phone.substring(0, 1)+"-"+phone.substring(1,phone.length());
					
				}
				else if(phone.length()>4 && phone.length()<=8){
					phone=phone.substring(0, 1)+"-"+phone.substring(1, 4)+"-"+phone.substring(4, phone.length());
				}
				else if(phone.length()>8){
					phone=phone.substring(0, 1)+"-"+phone.substring(1, 4)+"-"+phone.substring(4,7)+"-"+phone.substring(7, phone.length());
				}
				String[] projection1 = new String[] {Data._ID};
				// DATA2 is the column behind Phone.TYPE, so only a mobile-type phone row is
				// matched and replaced.
				selection= Phone.RAW_CONTACT_ID+ "=? AND "+ Phone.MIMETYPE +"=? AND "+Data.DATA2+"=?";
				String[] selectionArgs1 = new String[] {id_2,Phone.CONTENT_ITEM_TYPE,String.valueOf(Phone.TYPE_MOBILE)};
				
				cur =getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection1, selection,selectionArgs1,null);
				if(cur.moveToFirst()){		
					row_id=cur.getString(0);
					uri = ContentUris.withAppendedId(
	                        ContactsContract.Data.CONTENT_URI,
	                        Long.valueOf(row_id));
					values.put(Phone.NUMBER, phone);
					getContentResolver().update(uri, values, null, null);
					values.clear();					
				}
				else{					
					// Without a mobile row, an insert is queued against the raw contact id, even
					// for an empty number.
					ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValue(Phone.RAW_CONTACT_ID, Integer.valueOf(id_2))
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, phone)
							.withValue(Phone.TYPE,
									Phone.TYPE_MOBILE).build());		
				}
				cur.close();
				String[] projection2 = new String[] {Data._ID};
				selection= Email.RAW_CONTACT_ID+ "=? AND "+ Email.MIMETYPE +"=? AND "+Data.DATA2+"=?";
				String[] selectionArgs2 = new String[] {id_2,Email.CONTENT_ITEM_TYPE,String.valueOf(Email.TYPE_HOME)};
				cur =getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection2, selection,selectionArgs2,null);
				// An existing home email row is overwritten even with empty text. A new row is
				// queued only when the email is non-empty.
				if(cur.moveToFirst()){		
					row_id=cur.getString(0);
					uri = ContentUris.withAppendedId(
	                        ContactsContract.Data.CONTENT_URI,
	                        Long.valueOf(row_id));
					values.put(Email.DATA, email);
					getContentResolver().update(uri, values, null, null);
					values.clear();
				}
				else{					
					if (!TextUtils.isEmpty(email))
					ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValue(Email.RAW_CONTACT_ID, Integer.valueOf(id_2))
							.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA,email)
							.withValue(Email.TYPE,
									Email.TYPE_HOME).build());
								
				}
				cur.close();
				String[] projection3 = new String[] {Data._ID};
				selection= StructuredPostal.RAW_CONTACT_ID+ "=? AND "+ StructuredPostal.MIMETYPE +"=?";
				String[] selectionArgs3 = new String[] {id_2,StructuredPostal.CONTENT_ITEM_TYPE};
				cur =getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection3, selection,selectionArgs3,null);
				// The first postal row gets all four address columns replaced; otherwise a new
				// postal row is queued.
				if(cur.moveToFirst()){		
					row_id=cur.getString(0);
					uri = ContentUris.withAppendedId(
	                        ContactsContract.Data.CONTENT_URI,
	                        Long.valueOf(row_id));
					values.put(StructuredPostal.STREET, street);
					values.put(StructuredPostal.CITY, city);
					values.put(StructuredPostal.REGION, state);
					values.put(StructuredPostal.POSTCODE, zipcode);
					getContentResolver().update(uri, values, null, null);
					values.clear();
				}
				else{
					ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValue(StructuredPostal.RAW_CONTACT_ID, Integer.valueOf(id_2))
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.STREET, street)
							.withValue(StructuredPostal.CITY, city)
							.withValue(StructuredPostal.REGION, state)
							.withValue(StructuredPostal.POSTCODE, zipcode)
					 	    .build());
				}
				cur.close();
				try {					
					// The batch here holds only inserts. Updates were applied one by one above, so
					// they remain even if the batch fails.
					getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}				
			}
			// Shown after either branch finishes, and the screen then returns to the previous one
			// in the group.
			Toast.makeText(this, "Contact saved", Toast.LENGTH_SHORT).show();
			MoreActivityGroup.moreActivityGroup.back();
		} else {
			Toast.makeText(this, "Name can not be empty", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		MoreActivityGroup.moreActivityGroup.back();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of Back are consumed, and navigation runs only on the up
		// event, so one press goes back once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				MoreActivityGroup.moreActivityGroup.back();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
