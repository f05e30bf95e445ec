/*
 * Shows an address history list for one alert type and reports the chosen location by broadcast.
 * showHistery starts LoadData, which reads saved rows from TrackDatabase off the main thread and
 * rewrites each startDate for display. LoadData then installs LocateHistoryAdapter when it
 * finishes. The first list row is a fixed "Last Requested Vehicle Location" entry, and later rows
 * map to history item position - 1. A click sends a "getGeoPoint" broadcast carrying a "lat,lng"
 * string and then calls the reset callback.
 */
package com.library.directed.android.track;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.modelclass.ResetViewsVisibility;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.ViperActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PreviousHistory extends ViperActivity {

	private Context mContext = null;
	public ListView histryRecords;
	/**
	 * Alert type whose history is loaded; set it before showHistery, since LoadData reads it.
	 */
	public int alertType;
	ResetViewsVisibility mResetViewsVisibility;
	public LocateHistoryAdapter locateHistoryAdapter;
	/**
	 * Filled by LoadData on the worker thread; it stays null until then, or when the database
	 * returns none.
	 */
	public ArrayList<PreviousHistoryData> locateHistoryData;

	public PreviousHistory(Context context, ListView listView,
			ResetViewsVisibility resetViewsVisibility) {
		mContext = context;
		histryRecords = listView;
		mResetViewsVisibility = resetViewsVisibility;
	}

	public void showHistery() {

		// The click listener is attached at once, while the adapter arrives only in onPostExecute.
		new LoadData().execute();
		histryRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent addresIntent = new Intent();
				// Position 0 is the fixed last-location row, so history rows are offset by one.
				if (position > 0) {
					addresIntent.putExtra("stringExtra",
							locateHistoryData.get(position - 1).geoPoint);
				} else {
					// When Track.locateData is null the exception is swallowed and the broadcast
					// still goes out, without the extra.
					try {
						addresIntent.putExtra("stringExtra", new StringBuilder(
								String.valueOf(Track.locateData.latitude))
								.append(",")
								.append(Track.locateData.longitude).toString());
					} catch (NullPointerException nullPointerException) {
					}

				}

				addresIntent.setAction("getGeoPoint");
				mContext.sendBroadcast(addresIntent);
				mResetViewsVisibility.onReset();

			}
		});
	}

	public class LoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after loading, so the list gets its adapter only after the
			// dates are rewritten.
			locateHistoryAdapter = new LocateHistoryAdapter();
			histryRecords.setAdapter(locateHistoryAdapter);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			TrackDatabase trackDatabase = TrackDatabase.getInstance(mContext);

			// Stored dates are GMT-8 text written by HotSpotSmartFenceAsyncTask. Each is parsed in
			// that zone and reformatted in the device zone, so 13:30 stored shows as 21:30, or
			// 09:30 PM with a 12-hour clock, on a UTC device. A date that cannot be parsed shows
			// as N/A.
			locateHistoryData = trackDatabase.getAddressHistory(alertType);
			
			if (locateHistoryData != null && !locateHistoryData.isEmpty()) {
				for (PreviousHistoryData previousHistoryData : locateHistoryData) {
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
						Date dateToBeDisplayed = dateFormat
								.parse(previousHistoryData.startDate);
						if (AppUtils.getAppUtilsObject().is24hour()) {
							dateFormat = new SimpleDateFormat(
									"EEE, MMM dd, yyyy HH:mm");
						} else {
							dateFormat = new SimpleDateFormat(
									"EEE, MMM dd, yyyy hh:mm a");
						}
						dateFormat.setTimeZone(TimeZone.getDefault());
						previousHistoryData.startDate = dateFormat.format(
								dateToBeDisplayed);
					} catch (ParseException e) {
						previousHistoryData.startDate = "N/A";
						e.printStackTrace();
					}
				}
				return null;
			} else {
				
				return null;
			}
		}
	}

	public class LocateHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Adds one row for the fixed entry, so an empty or missing history still shows one
			// row.
			return (locateHistoryData != null ? locateHistoryData.size() + 1 : 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.locate_history_support, null);
				viewHolder.addressTextView = (TextView) view
						.findViewById(R.id.TextView01);
				viewHolder.timeTextView = (TextView) view
						.findViewById(R.id.TextView02);
				// Keeps the layout's original address colors, so a recycled view that was the blue
				// first row gets them back.
				viewHolder.addressColors = viewHolder.addressTextView
						.getTextColors();
				ImageView imageView = (ImageView) view
						.findViewById(R.id.morebutton);
				imageView.setVisibility(View.GONE);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			if (position > 0) {
				PreviousHistoryData locateHistoryList = locateHistoryData
						.get(position - 1);
				viewHolder.addressTextView.setText(locateHistoryList.address);
				viewHolder.addressTextView.setTextColor(viewHolder.addressColors);
				viewHolder.timeTextView.setText(locateHistoryList.startDate);
				viewHolder.timeTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addressTextView
						.setText("Last Requested Vehicle Location");
				viewHolder.addressTextView.setTextColor(Color.BLUE);
				// INVISIBLE, not GONE, so the first row keeps the same layout as history rows.
				viewHolder.timeTextView.setVisibility(View.INVISIBLE);

			}
			return view;
		}

	}

	class ViewHolder {
		TextView addressTextView;
		TextView timeTextView;
		ColorStateList addressColors;
	}

	/**
	 * Required by ViperActivity and left empty here, as are loginSetUp and notifyCars.
	 */
	@Override
	public void doAction(String result) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void loginSetUp() {

	}

	@Override
	protected void notifyCars() {

	}

}
