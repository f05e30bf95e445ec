/*
 * Lists saved parking entries from the car_finder table and lets the user view each entry's
 * picture and notes, or delete one entry or all of them. onCreate loads the rows into mCarHistory.
 * When ServerCommunication reports active, the rows are limited to the air id from selectdata;
 * otherwise they are limited to rows with no air id. The nested adapter renders that list. Row
 * buttons store their target in shared fields (mNotes, mView, mBitmapimage, sToBeDeleted) before
 * calling showDialog, so each field must be set before its dialog opens. Deletions change the
 * database, then the in-memory list, and then broadcast historyReload.
 */
package com.library.directed.android.carfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.modelclass.CarFinder;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ServerCommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ShowHistory extends Activity {

	/**
	 * Notes text for dialog 1; the notes button sets it just before calling showDialog(1).
	 */
	private String mNotes;
	/**
	 * Picture last decoded by a picture button; only a non-null value lets dialog 0 open.
	 */
	private Bitmap mBitmapimage = null;
	/**
	 * Content view of the picture dialog, inflated the first time a picture is shown and reused
	 * afterwards with a new bitmap.
	 */
	private View mView;
	/**
	 * Entries in parking_id descending order as loaded in onCreate; adapter positions and
	 * sToBeDeleted index straight into this list.
	 */
	private ArrayList<CarFinder> mCarHistory;
	/**
	 * Created only when onCreate finds at least one entry, so it stays null when the history is
	 * empty.
	 */
	private CustomBaseAdapter mCustomAdapter;
	/**
	 * Position of the row whose delete button was tapped; dialog 2 reads it when the user
	 * confirms.
	 */
	private static int sToBeDeleted;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			/*
			 * Whenever the dialog is about to be shown and the view is not
			 * null, set it as the dialog's view.
			 */
			if (mView != null) {
				((AlertDialog) dialog).setView(mView);
			}
			break;
		case 1:
			if (mNotes != null) {
				TextView v = (TextView) ((AlertDialog) dialog)
						.findViewById(R.id.TextView01);
				v.setText(mNotes);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setMessage("Pic")
					.setView(mView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(id);
								}
							});
			;
			dialog = builder.create();
			break;
		case 1:
			View customDialogue = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.notes_dialog, null);
			TextView message = (TextView) customDialogue
					.findViewById(R.id.TextView01);
			Button okButton = (Button) customDialogue
					.findViewById(R.id.Button01);
			message.setText(mNotes);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(id);
				}
			});
			dialog = new AlertDialog.Builder(getParent()).setView(
					customDialogue).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage("Delete this item?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes every row whose date equals the chosen entry's date,
									// then drops the entry at sToBeDeleted from the list and
									// notifies the adapter and listeners; the list is updated even
									// when the SQL call throws.
									Databaseconstants db = new Databaseconstants(
											getApplicationContext(), "db",
											null, 0);
									SQLiteDatabase sqlDb = db
											.getWritableDatabase();
									String sqlStatement = "DELETE FROM car_finder WHERE "
											+ "date=?";
									try {
										sqlDb.execSQL(sqlStatement,
												new Object[] { String.valueOf(mCarHistory
														.get(sToBeDeleted).mDate) });
									} catch (SQLException e) {

									}
									sqlDb.close();
									db.close();
									mCarHistory.remove(sToBeDeleted);
									mCustomAdapter.notifyDataSetChanged();
									sendBroadCastToLoadData(true);
									dismissDialog(id);
								}
							}).setNegativeButton("No", null).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage("Delete All items?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Nothing runs on an empty history, which also keeps the null
									// adapter of an empty screen from being touched.
									if (mCarHistory.size() > 0) {
										Databaseconstants database = new Databaseconstants(
												getApplicationContext(), "db",
												null, 0);
										SQLiteDatabase writableDatabase = database
												.getWritableDatabase();
										String sqlStatement;
										Object[] bindArgs = new Object[0];
										// If the server is active, delete only
										// the entries with the current air id,
										// else those without an air id
										if (ServerCommunication.isActive()) {
											sqlStatement = "DELETE FROM car_finder "
													+ "WHERE air_id=?";
											bindArgs = new Object[] { String
													.valueOf(selectdata()) };
										} else {
											sqlStatement = "DELETE FROM car_finder "
													+ "WHERE air_id IS NULL";
										}
										// Uses the same air id filter as the onCreate query, so
										// the delete targets the listed entries; the list is
										// cleared only when execSQL does not throw, while the
										// broadcast is sent either way.
										try {
											writableDatabase
													.execSQL(sqlStatement, bindArgs);
											mCarHistory.clear();
											mCustomAdapter
													.notifyDataSetInvalidated();
										} catch (SQLException e) {

										}
										sendBroadCastToLoadData(true);
										writableDatabase.close();
										database.close();
									}
								}
							}).setNegativeButton("No", null).create();
			break;
		}
		return dialog;
	}

	/**
	 * Announces a history change with the action historyReload and the boolean extra isSet, so
	 * receivers can reload their data.
	 */
	private void sendBroadCastToLoadData(boolean reload) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("isSet", reload);
		broadcastIntent.setAction("historyReload");
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the air id of the logged-in user's car flagged true in the cars table, or null when
	 * HomeTab.sessionid is empty or no row matches. The loop overwrites airID on every row, so
	 * when several cars are flagged, the last row the cursor returns wins.
	 */
	private String selectdata() {
		SQLiteDatabase db1;
		String airID = null;
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			SharedPreferences pref = getSharedPreferences("credentials",
					MODE_PRIVATE);
			// Falls back to the literal text username when no login is stored.
			String login = pref.getString("username", "username");
			Databaseconstants database = new Databaseconstants(
					getApplicationContext(), "db", null, 0);
			String selectall = "select air_id from cars where login=?"
					+ " AND " + "Flag='true'";
			db1 = database.getReadableDatabase();
			Cursor cursor = db1.rawQuery(selectall, new String[] { login });
			int idxairid = cursor.getColumnIndexOrThrow("air_id");
			if (cursor.moveToFirst()) {
				do {
					try {
						airID = cursor.getString(idxairid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			db1.close();
			database.close();
		}
		return airID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only menu item, so any selection goes through the delete-all confirmation.
		menu.add("Clear").setIcon(R.drawable.clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showDialog(3);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_history);
		AppHeader appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("History");
		// To fetch the car details from db
		Cursor cursor = null;
		mCarHistory = new ArrayList<CarFinder>();
		SQLiteDatabase db1;
		Databaseconstants database = new Databaseconstants(
				getApplicationContext(), "db", null, 0);
		db1 = database.getReadableDatabase();
		String fetchData;
		String[] selectionArgs = null;
		// This filter matches the delete-all scope in dialog 3; rows come back with the highest
		// parking_id first.
		if (ServerCommunication.isActive()) {
			fetchData = "SELECT * FROM car_finder where air_id=?"
					+ " ORDER BY parking_id DESC";
			selectionArgs = new String[] { String.valueOf(selectdata()) };
		} else {
			fetchData = "SELECT * FROM car_finder where air_id IS NULL  ORDER BY parking_id DESC";
		}
		AppUtils.writeLog("Fetch data" + fetchData);
		// A failure while reading leaves mCarHistory holding the rows read so far.
		try {
			cursor = db1.rawQuery(fetchData, selectionArgs);
			AppUtils.writeLog("cursor state" + (cursor == null ? false : true));
			AppUtils.writeLog("cursor count" + cursor.getCount());
			if (cursor.moveToFirst()) {
				AppUtils.writeLog("cursor state 2");
				int idDate = cursor.getColumnIndexOrThrow("date");
				int idAddress1 = cursor.getColumnIndexOrThrow("address_line1");
				int idAddress2 = cursor.getColumnIndexOrThrow("address_line2");
				int idAddress3 = cursor.getColumnIndexOrThrow("address_line3");
				int idNotes = cursor.getColumnIndexOrThrow("notes");
				int idPicture = cursor.getColumnIndexOrThrow("image");
				do {
					CarFinder tempdata = new CarFinder();
					tempdata.mAddressLine1 = cursor.getString(idAddress1);
					tempdata.mAddressLine2 = cursor.getString(idAddress2);
					tempdata.mAddressLine3 = cursor.getString(idAddress3);
					tempdata.mDate = cursor.getString(idDate);
					tempdata.mNotes = cursor.getString(idNotes);
					// Only a flag is kept for the picture; the blob itself is read again when the
					// picture button is tapped.
					if (cursor.getBlob(idPicture) != null) {
						tempdata.mPictureAvailable = true;
					} else {
						tempdata.mPictureAvailable = false;
					}
					mCarHistory.add(tempdata);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		db1.close();
		database.close();
		// With no entries, no adapter is set and the list stays empty.
		if (mCarHistory.size() > 0) {
			mCustomAdapter = new CustomBaseAdapter();
			ListView listView = (ListView) findViewById(R.id.history_list);
			listView.setAdapter(mCustomAdapter);

		}

	}

	/**
	 * Renders mCarHistory rows and reuses recycled row views through CustomHolder. It binds the
	 * picture, notes and delete handlers on every call so that they capture the current position.
	 */
	public class CustomBaseAdapter extends BaseAdapter {
		/**
		 * Stored dates are parsed with seconds and shown without them, so a stored time of
		 * 08:15:30 PM displays as 08:15 PM; rows whose date is null or unparsable do not get their
		 * date text set.
		 */
		SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat(
				"dd/MMM/yy - hh:mm a");
		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd/MMM/yy - hh:mm:ss a");

		@Override
		public int getCount() {
			return mCarHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return mCarHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CustomHolder customHolder = null;
			// A new row view is inflated and its children are looked up once; a recycled view
			// already carries them in its tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				convertView = inflater.inflate(
						R.layout.show_history_list_content, null);
				customHolder = new CustomHolder();
				customHolder.addressLine1 = (TextView) convertView
						.findViewById(R.id.TextView02);
				customHolder.addressLine2 = (TextView) convertView
						.findViewById(R.id.TextView03);
				customHolder.dateText = (TextView) convertView
						.findViewById(R.id.TextView01);
				customHolder.picture = (ImageView) convertView
						.findViewById(R.id.Button01);
				customHolder.notes = (ImageView) convertView
						.findViewById(R.id.Button02);
				customHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.ImageButton01);
				convertView.setTag(customHolder);
			} else {
				customHolder = (CustomHolder) convertView.getTag();
			}
			customHolder.addressLine1
					.setText(mCarHistory.get(position).mAddressLine1);
			customHolder.addressLine2
					.setText(mCarHistory.get(position).mAddressLine2);
			if (mCarHistory.get(position).mNotes != null) {
				customHolder.notes.setImageResource(R.drawable.note_icon);
			} else {
				customHolder.notes.setImageResource(R.drawable.note_icon_gray);
			}
			// Set the image accordingly to specify user that the picture is
			// available
			if (mCarHistory.get(position).mPictureAvailable) {
				customHolder.picture.setImageResource(R.drawable.pic_icon_color);
			} else {
				customHolder.picture.setImageResource(R.drawable.pic_icon);
			}

			try {
				if (mCarHistory.get(position).mDate != null) {
					customHolder.dateText
							.setText(formatterToBeDisplayed.format(formatter
									.parse(mCarHistory.get(position).mDate)));
				}
			} catch (ParseException e1) {
				e1.printStackTrace();

			}

			// Loads the image blob for this entry's date, decodes it into the shared picture view
			// and opens dialog 0 only when decoding yields a bitmap; a missing row or blob shows a
			// No Pic toast and clears mBitmapimage.
			customHolder.picture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Databaseconstants db = new Databaseconstants(
							getApplicationContext(), "db", null, 0);
					SQLiteDatabase sqlDb = db.getReadableDatabase();
					String fetchData = "SELECT image FROM car_finder where "
							+ "date = ?";
					Cursor cursor = null;
					try {
						cursor = sqlDb.rawQuery(fetchData,
								new String[] { String.valueOf(mCarHistory
										.get(position).mDate) });
						if (cursor.moveToFirst()) {
							int idImage = cursor.getColumnIndexOrThrow("image");
							byte[] imageData;
							try {
								imageData = cursor.getBlob(idImage);
								if (imageData != null) {
									if (mView == null) {
										// Inflate the picture view only once
										LayoutInflater layoutInflator = LayoutInflater
												.from(getApplicationContext());
										mView = layoutInflator.inflate(
												R.layout.view_pic, null);
									}
									// decodeByteArray returns null for bytes it cannot decode,
									// which also keeps the dialog from opening.
									mBitmapimage = BitmapFactory.decodeByteArray(
											imageData, 0, imageData.length);
									((ImageView) mView
											.findViewById(R.id.ImageView01))
											.setImageBitmap(mBitmapimage);
								} else {
									Toast.makeText(getApplicationContext(),
											"No Pic", Toast.LENGTH_SHORT)
											.show();
									mBitmapimage = null;
								}
							} catch (Exception e) {
								mBitmapimage = null;
							}
						} else {
							Toast.makeText(getApplicationContext(), "No Pic",
									Toast.LENGTH_SHORT).show();
							mBitmapimage = null;
						}
					} catch (SQLException e3) {
					}
					if (cursor != null) {
						cursor.close();
					}
					sqlDb.close();
					db.close();
					if (mBitmapimage != null) {
						showDialog(0);
					}

				}
			});
			// Copies the entry's notes into mNotes before opening dialog 1, whose prepare step
			// writes them into the view.
			customHolder.notes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// if notes exist then show notes in dialog else tell that
					// no notes available
					if (mCarHistory.get(position).mNotes != null) {
						mNotes = mCarHistory.get(position).mNotes;
						showDialog(1);
					} else {
						Toast.makeText(getApplicationContext(), "No notes",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			final CustomHolder holder = customHolder;
			// Records the row position before opening dialog 2, which deletes by that index once
			// the user confirms.
			customHolder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.addressLine1.setText(mCarHistory.get(position).mAddressLine1);
					sToBeDeleted = position;
					showDialog(2);
				}
			});
			return convertView;
		}
	}

	/**
	 * Child views of one row, stored in the row view's tag so that recycled rows skip the lookups.
	 */
	private class CustomHolder {
		TextView addressLine1;
		TextView addressLine2;
		TextView dateText;
		ImageView picture;
		ImageView notes;
		ImageView deleteButton;
	}
}
