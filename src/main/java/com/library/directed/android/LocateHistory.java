/*
 * Shows the current car's past locations as a list in the car tab, loading them from the server on
 * a background task. onCreate checks the network and starts AssetHistory. That task stores a list
 * result in locateHistoryData and then, on the UI thread, binds LocateHistoryAdapter to the
 * ListView or shows an error dialog. Tapping a row passes that entry to the shared map handler and
 * clears the static isBack flag. dispatchKeyEvent consumes every key and pops the car tab group on
 * Back.
 */
package com.library.directed.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class LocateHistory extends ViperActivity implements AdapterView.OnItemClickListener {

	private ListView locateHistory;
	private ArrayList<LocateHistoryData> locateHistoryData;
	/**
	 * This public static flag is set to true at the start of every fetch, and nothing in this
	 * class sets it back to false.
	 */
	public static boolean locate_history = false;
	/**
	 * Because it is static, its value outlives this activity instance. Any key event that does not
	 * take the Back branch of dispatchKeyEvent sets it back to true.
	 */
	private static boolean isBack = true;
	/**
	 * Kept so that onPause can cancel a fetch that is still running when the activity finishes.
	 */
	private AssetHistory assetHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_history);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.locate_history);
		initializeView();
		// Without network no fetch starts, so locateHistoryData stays null, no adapter is ever set
		// and only the offline dialog appears.
		if (AppUtils.checkNetworkStatus(LocateHistory.this)) {
			assetHistory = new AssetHistory();
			assetHistory.execute();
		} else {
			sDialogMessage = getString(R.string.offline_message);
			showDialog(0);
		}
	}

	private void initializeView() {
		locateHistory = (ListView) findViewById(R.id.locate_history);
		locateHistory.setOnItemClickListener(this);
		TextView carTitle=(TextView) findViewById(R.id.title);
		// The car name comes from the static CarTab.deviceInfo, which must already be set when
		// this screen is created.
		carTitle.setText(CarTab.deviceInfo.carName);

	}


	/**
	 * The row position indexes locateHistoryData directly. This matches the rows shown because the
	 * adapter reads the same list. Without network a tap does nothing.
	 */
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		if (AppUtils.checkNetworkStatus(LocateHistory.this)) {
			(AppUtils.getAppUtilsObject()).handleLocateMap(this, locateHistoryData.get(position), false);
			// With isBack false, the next key event (for example Back's key-down) only sets isBack
			// true again. A later Back key-up then pops the group as usual.
			isBack = false;
		} 
	}


	public class AssetHistory extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			// The dialog is attached to the parent activity and stored in the inherited
			// progressDialog field. Both onPostExecute and onCancelled dismiss it there.
			progressDialog = ProgressDialog.show(getParent(), null, "Retrieving Info" + " \nPlease Wait...");
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Void... params) {
			Object serverResponse = null;
			try {
				locate_history = true;
				serverResponse = ServerCommunication.getInstance(LocateHistory.this).getAssetHistory(CarTab.deviceInfo.assetId,
						false);
				// A list result replaces the data. Any other result, such as an Integer error
				// code, is left for onPostExecute. After an IOException the result is that
				// exception, after any other exception it is null, and the list keeps its
				// previous value.
				if (serverResponse instanceof ArrayList<?>) {
					locateHistoryData = (ArrayList<LocateHistoryData>) serverResponse;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				serverResponse = e;
			}
			return serverResponse;
		}

		protected void onPostExecute(Object result) {
			// A cancelled task skips all UI work here. onCancelled dismisses the dialog instead.
			if (!isCancelled()) {
				// The check is on the field rather than on result, so the adapter is built only
				// when doInBackground stored a list, even an empty one.
				if (locateHistoryData != null) {

					AppUtils.writeLog("Locate size"+locateHistoryData.size());
					LocateHistoryAdapter locateHistoryAdapter = new LocateHistoryAdapter();
					locateHistory.setAdapter(locateHistoryAdapter);
				}
				progressDialog.dismiss();

				// A non-zero Integer shows an error. Code 31 uses dialog 98, and every other
				// code uses dialog 0. An IOException shows the offline message in dialog 0.
				if (result instanceof Integer) {
					if (((Integer) result).intValue() != 0) {
						sDialogMessage = (AppUtils.getAppUtilsObject()).getUserFriendlyErrorMessage(getApplicationContext(),
								(Integer) result, null);
						if (((Integer) result).intValue() == 31) {

							showDialog(98);
						} else {
							showDialog(0);
						}
					}
				} else if (result instanceof IOException) {
					sDialogMessage = getString(R.string.offline_message);
					showDialog(0);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
			super.onCancelled();
		}

	}


	/**
	 * Reads locateHistoryData at each call rather than copying it. getCount assumes the list is
	 * non-null, which holds because the adapter is only set after a list is stored.
	 */
	public class LocateHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return locateHistoryData.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			// The row id is just the row position.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when the ListView offers no recycled view. A recycled row
			// already carries its ViewHolder as its tag, so the two findViewById lookups run once
			// per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.locate_history_support, null);
				viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.TextView01);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.TextView02);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the entry's address and date text unchanged.
			LocateHistoryData locateHistoryList = locateHistoryData.get(pos);
			viewHolder.addressTextView.setText(locateHistoryList.address);
			viewHolder.timeTextView.setText(locateHistoryList.date);
			return convertView;
		}

	}

	/**
	 * Holds the two text views of one row so that recycled rows can reuse them.
	 */
	class ViewHolder {
		TextView addressTextView;
		TextView timeTextView;

	}

	/**
	 * Returns true for every key, so no key event reaches the default handling. Back's key-up clears
	 * the list and pops the car tab group only while isBack is true.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isBack) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (locateHistoryData != null && locateHistoryData.size() > 0)
					locateHistoryData.clear();
				(CarTabActivityGroup.carTabActivityGroup).back();
			}
		} else {
			isBack = true;
		}
		return true;
	}
	@Override
	protected void loginSetUp() {

	}
	@Override
	protected void notifyCars() {

	}
	@Override
	protected void onPause() {
		// Data is dropped, and a running fetch cancelled, only when the activity is finishing, so
		// the fetch's result does not touch a closed screen.
		if (isFinishing()&&locateHistoryData != null && locateHistoryData.size() > 0)
			locateHistoryData.clear();
		if (isFinishing() && assetHistory != null && assetHistory.getStatus() == AsyncTask.Status.RUNNING) {
			assetHistory.cancel(true);
			assetHistory = null;
		}
		super.onPause();
	}

	/**
	 * Only the info string "2" does anything: it opens the ParseResponse activity. Null or any
	 * other value is ignored.
	 */
	@Override
	public void doAction(String info) {
		if(info!=null){
			if(info.equals("2"))
			{
				Intent responeIntent=new Intent(this, ParseResponse.class);
				startActivity(responeIntent);
			}
		}

	}

}
