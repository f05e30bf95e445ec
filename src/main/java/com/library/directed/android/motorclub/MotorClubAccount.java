/*
 * Shows the motor club account screen: a list with four fixed labels (name, account number, member
 * type, member since) and values from one of two sources. loginSetUp and notifyCars pick the
 * source through checkForField8. GetCarInfo fetches from the server in the background, and
 * populateInfoFromDB reads the local motorclubtable together with the saved airID. Both sources
 * rebuild the shared mAccountInfoData list and call notifyDataSetChanged on the adapter. The
 * change-plan button asks for confirmation. doAction then either opens ParseResponse or wipes the
 * local registration and returns to MotorClubMain.
 */
package com.library.directed.android.motorclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.HomeTab;
import com.library.directed.android.MoreTab;
import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.modelclass.CarInfoData;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class MotorClubAccount extends ViperActivity implements View.OnClickListener
	{
		/**
		 * Plain list showing the four rows; setClickable(false) and the adapter's isEnabled make
		 * them display-only.
		 */
		private ListView mAccountInfoList;
		private AccountInfoAdapter mAccountInfoAdapter;
		/**
		 * Values index-aligned with the adapter's labels; null until one of the populate paths
		 * runs, and in that state only the labels show.
		 */
		private ArrayList<String> mAccountInfoData;
		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.account_info);
				mAccountInfoList = (ListView)findViewById(R.id.account_info_list);
				mAccountInfoList.setClickable(false);
				mAccountInfoAdapter = new AccountInfoAdapter(getApplicationContext());
				mAccountInfoList.setAdapter(mAccountInfoAdapter);
				
				appHeader = (AppHeader)findViewById(R.id.AppHeader);
				appHeader.setBackgroundResource(R.drawable.my_account);
				appHeader.thumbImageEnable(true);
				registerListener();
				loginSetUp();
			}
		@Override
		public void onClick(View v)
			{
				String tag = v.getTag().toString();
				// The confirmation dialog's answer comes back through doAction; every other tagged
				// view simply goes back.
				if(tag.equals("change_plan"))
					{
						sDialogMessage = "Are you sure?";
						showDialog(1);
					}
				else
					{
						MoreActivityGroup.moreActivityGroup.back();	
					}

			}
		@Override
		public void doAction(String value)
			{
				// "2" opens ParseResponse and "no" (the confirmation's No) does nothing. Any other
				// value, null included, deletes the local registration and returns to MotorClubMain.
				if(value != null && value.equals("2"))
					{
						Intent responeIntent = new Intent(this,ParseResponse.class);
						startActivity(responeIntent);
					}
				else if (!getString(R.string.dialog_no).equals(value))
					{
						// Deletes every row in motorclubtable, not only the current airID's row.
						Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, 0);
						SQLiteDatabase inst = db.getWritableDatabase();
						String sqlStatement = "DELETE FROM motorclubtable";
						SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
						try
							{
								sqlStmt.execute();
							}
						catch(SQLException e)
							{
								
							}
						db.close();
						inst.close();
						SharedPreferences sp = getSharedPreferences("MotorClubRegistered", 0);
						SharedPreferences.Editor editor = sp.edit();		
						editor.putBoolean("isRegistered", false);
						editor.putString("airID", null);
						editor.commit();
						// The user leaves this screen and the motor club entry screen is put in
						// its place.
						MoreActivityGroup.moreActivityGroup.back();
						MoreTab.replaceActivity("motorClubMain", this, MotorClubMain.class, false);
					}
			}
		
		/**
		 * Fixed four-row adapter: the row count comes from the labels alone, getItem returns null,
		 * and values are read directly from the outer mAccountInfoData by position.
		 */
		public class AccountInfoAdapter extends BaseAdapter
		{
			private Context mContext;
			
			private final ArrayList<String> mHeaderText;

			public AccountInfoAdapter(Context context)
				{
					super();
					mContext = context;
					mHeaderText = new ArrayList<String>();
					mHeaderText.add("Name:");
					mHeaderText.add("Account No:");					
					mHeaderText.add("Member Type:");
					mHeaderText.add("Member Since:");					
				}

			@Override
			public boolean isEnabled(int position)
				{
					return false;
				}

			@Override
			public int getCount()
				{
					return mHeaderText.size();
				}

			@Override
			public Object getItem(int position)
				{
					return null;
				}

			@Override
			public long getItemId(int position)
				{
					return position;
				}

			@Override
			public View getView(int position, View view, ViewGroup viewGroup)
				{
					ViewHolder viewHolder = null;
					// Recycles row views; the ViewHolder stored as the view's tag saves repeated
					// findViewById calls.
					if (view == null)
						{
							viewHolder = new ViewHolder();
							LayoutInflater mInflator = LayoutInflater.from(mContext);
							view = mInflator.inflate(R.layout.account_info_supporting, null);
							viewHolder.firstLine = (TextView) view.findViewById(R.id.first_line);
							viewHolder.secondLine = (TextView) view.findViewById(R.id.second_line);
							view.setTag(viewHolder);
						}
					else
						{
							viewHolder = (ViewHolder) view.getTag();
						}
					viewHolder.firstLine.setText(mHeaderText.get(position));
					// The second line is set only when a non-empty value exists at the same index;
					// otherwise the row keeps whatever text its view already holds.
					if(mAccountInfoData != null && mAccountInfoData.size() > position)
						{
							String data = mAccountInfoData.get(position);
							if(!TextUtils.isEmpty(data))
								{
									viewHolder.secondLine.setText(data);
								}
						}
					return view;
				}

			public class ViewHolder
				{
					TextView firstLine;
					TextView secondLine;
				}
		}

		@Override
		protected void loginSetUp()
			{				
				if (ServerCommunication.isActive())
					appHeader.setThumbImage();
				else
					appHeader.resetThumbImage();
				// Data comes from the server when checkForField8 returns true and from the local
				// table otherwise.
				if(AppUtils.getAppUtilsObject().checkForField8())
					populateInfoFromServer();
				else
					populateInfoFromDB();
			}
		
		@Override
		protected void notifyCars()
			{				
				// Runs the launch-page redirect first, then refreshes the list through the same
				// source choice as loginSetUp, logging which one was used.
				redirectToMotorClubLaunchPage();
				if(AppUtils.getAppUtilsObject().checkForField8())
					{
						AppUtils.writeLog("Fetch from server");
						populateInfoFromServer();
					}
				else
					{
						AppUtils.writeLog("Fetch from DB");
						populateInfoFromDB();
					}
			}
		
		/**
		 * Builds the list in label order. Without a session id, the name comes from the lastname
		 * column and the account number from the saved airID; with a session, both come from the
		 * Helper's selected-device fields 3 and 0. The member type is always "Guest". The date is
		 * added only when a row is found, so a missing row leaves three entries and the fourth
		 * line unset.
		 */
		private void populateInfoFromDB()
			{
				SharedPreferences sp = getSharedPreferences("MotorClubRegistered", 0);
				String airID=sp.getString("airID",null);
				Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, 0);
				String GetUserInfo = "select lastname , membertype,membersince from motorclubtable where air_id = ?";
				SQLiteDatabase sqlDb = db.getReadableDatabase();
				// String.valueOf turns a null airID into the text "null", and the query then looks
				// for that literal value.
				Cursor cursor = sqlDb.rawQuery(GetUserInfo, new String[] { String.valueOf(airID) });
				int idLastname = cursor.getColumnIndex("lastname");
				int idSince = cursor.getColumnIndex("membersince");
				mAccountInfoData = new ArrayList<String>(4);
				if(TextUtils.isEmpty(HomeTab.sessionid))
					{
						if (cursor.moveToFirst()) 
							{
								mAccountInfoData.add(cursor.getString(idLastname));
								mAccountInfoData.add(airID);
							}
						else
							{
								mAccountInfoData.add("");
								mAccountInfoData.add(airID);
							}
					}
				else
					{
						mAccountInfoData.add(Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
						mAccountInfoData.add(Helper.getInstance(getApplicationContext()).getSelectedDevice(0));
					}
				mAccountInfoData.add("Guest");
				if (cursor.moveToFirst())
					{
						try
							{
								// If the stored date cannot be parsed, the raw column text is
								// shown instead.
								mAccountInfoData.add(AppUtils.getAppUtilsObject().getInstallationDate(cursor.getString(idSince), true));
							}
						catch (ParseException e)
							{
								mAccountInfoData.add(cursor.getString(idSince));
								e.printStackTrace();
							}						
					}
				mAccountInfoAdapter.notifyDataSetChanged();
				cursor.close();
				sqlDb.close();
				db.close();	
			}

		private void populateInfoFromServer()
			{
				// A new task is started on every call; the list is updated when it finishes.
				new GetCarInfo().execute();				
			}
		/**
		 * Fetches the selected car's account data off the UI thread and fills the list on
		 * completion, showing a progress dialog titled with selected-device field 3 meanwhile.
		 */
		public class GetCarInfo extends AsyncTask<Void, Integer, CarInfoData>
			{
				@Override
				protected void onPreExecute()
					{
						// The dialog is attached to getParent(), the activity that hosts this
						// screen in the More tab.
						progressDialog = ProgressDialog.show(getParent(),
								Helper.getInstance(getApplicationContext()).getSelectedDevice(3),
								"Retrieving Info");
					}

				@Override
				protected CarInfoData doInBackground(Void... params)
					{						
						CarInfoData carInfoData = null;
						// Looks for the car whose airId equals selected-device field 0; a cached
						// carInfoData is reused, otherwise it is fetched with readAsset using
						// selected-device field 1. If no car matches or a caught exception occurs,
						// null is returned.
						for (Cars car : ViperApplication.cars)
							{
								if (car.airId.equals(Helper.getInstance(getApplicationContext()).getSelectedDevice(0)))
									{
										if (car.carInfoData == null)
											{
												try
													{
														car.carInfoData = ServerCommunication.getInstance(getApplicationContext()).readAsset(
																Helper.getInstance(getApplicationContext()).getSelectedDevice(1));

														// A result with a nonzero errorCode is returned for
														// display and is not kept cached on the car.
														if (car.carInfoData.errorCode == 0)
															{
																// Prepending the device name makes index 0 the name
																// shown in the first row, and every server field
																// shifts up by one, so the index 5 read in
																// onPostExecute refers to this shifted list.
																car.carInfoData.carInfoData.add(0, Helper.getInstance(getApplicationContext()).getSelectedDevice(
																		3));
																carInfoData = car.carInfoData;															
															}
														else
															{
																carInfoData = car.carInfoData;
																car.carInfoData = null;
															}
													}
												catch (ClientProtocolException e)
													{
														e.printStackTrace();		
													}
												catch (NullPointerException e)
													{
														e.printStackTrace();		
													}
												catch (IOException e)
													{
														e.printStackTrace();		
													}
											}
										else				
											{
												carInfoData = car.carInfoData;
											}
									}
							}
						return carInfoData;
					}

				@Override
				protected void onPostExecute(CarInfoData result)
					{
						// When the task is cancelled the progress dialog is left as is; otherwise
						// it is dismissed, including for a null result.
						if (!isCancelled())
							{
								if (result != null)
									{
										if (result.errorCode == 0)
											{
												mAccountInfoData = new ArrayList<String>(4);
												// Row order: name, the selected account id, member
												// type mapped through AppUtils.function, then the
												// last element as the installation date. That date
												// is skipped when empty or the literal text "null".
												mAccountInfoData.add(result.carInfoData.get(0));
												mAccountInfoData.add(Helper.getInstance(getApplicationContext()).getSelectedDevice(0));
												mAccountInfoData.add(AppUtils.function(result.carInfoData.get(5),false));
												try
													{
														String installationDate = result.carInfoData.get(result.carInfoData.size() - 1);
														if ((!TextUtils.isEmpty(installationDate)) && !installationDate.equals("null"))
															{
																mAccountInfoData.add(AppUtils.getAppUtilsObject().getInstallationDate(installationDate,false));
															}
													}
												catch (ParseException e)
													{
														e.printStackTrace();
													}
												mAccountInfoAdapter.notifyDataSetChanged();
											}
										else
											{
												sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), result.errorCode, null);
												// Both branches show the message from
												// getUserFriendlyErrorMessage; error code 31 uses
												// dialog 98 instead of the plain dialog 0.
												if (result.errorCode == 31)
													{
														showDialog(98);
													}
												else
													{
														showDialog(0);
													}
											}
									}
								progressDialog.dismiss();
							}
					}
			}
		@Override
		protected void onPause()
			{
				// Here the receiver is unregistered before super.onPause, the reverse of the order
				// used by the other motor club screens.
				unRegisterReceicer();
				super.onPause();
			}
	}
