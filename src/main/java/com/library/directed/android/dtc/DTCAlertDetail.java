/*
 * Shows the diagnostic trouble codes of one alert and opens a code's description when it is
 * tapped. The alert is picked by the "position" extra as an index into the shared
 * DTCHistory.dtcAlerts, and the adapter reads its dtccodes list directly for every count and row,
 * so that list must be filled before this screen draws. A tap passes the code's uri to
 * CodeDescription through AppUtils.replaceActivity, with the slot chosen from the "fromactivity"
 * extra.
 */
package com.library.directed.android.dtc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.constants.ParserConstants;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

public class DTCAlertDetail extends ViperActivity implements
		AdapterView.OnItemClickListener {
	private ListView alertsList;
	private int dtcalertposition = 0;
	private String fromactivity, code, carName;
	private TextView getDTCbutton;
	private DTCHistoryAdapter dtcHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dtc);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText(getString(R.string.dtc_alert_detail));
		getDTCbutton = (TextView) findViewById(R.id.dtc_button);
		// The shared dtc layout's fetch button is hidden, leaving only the code list on this
		// screen.
		getDTCbutton.setVisibility(View.GONE);
		fromactivity = getIntent().getStringExtra("fromactivity");
		// Defaults to 0 when the extra is missing, so the first alert is shown; the index must
		// exist in DTCHistory.dtcAlerts.
		dtcalertposition = getIntent().getIntExtra("position", 0);
		alertsList = (ListView) findViewById(R.id.ListView01);
		dtcHistoryAdapter = new DTCHistoryAdapter();
		alertsList.setAdapter(dtcHistoryAdapter);
		alertsList.setOnItemClickListener(this);

		carName = getString(R.string.my_car);
		// The default name stays unless ServerCommunication is active, in which case Helper
		// supplies the selected device's name.
		if (ServerCommunication.isActive()) {
			carName = Helper.getInstance(getApplicationContext()).getSelectedDevice(
					ParserConstants.DEVICEID);
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(carName);
	}

	/*
	 * Adapter listing the DTC codes of the selected alert
	 */
	class DTCHistoryAdapter extends BaseAdapter {

		public DTCHistoryAdapter() {
		}

		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			// Read live from the shared list on each call, so the row count follows whatever alert
			// currently sits at dtcalertposition.
			return DTCHistory.dtcAlerts.get(dtcalertposition).dtccodes.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is returned; getView and onItemClick both index dtccodes by position
			// themselves.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Inflates and tags a holder only for new rows; recycled rows reuse the stored holder,
			// avoiding repeat findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.dtc_alert_support, null);
				viewHolder.headerText = (TextView) convertView
						.findViewById(R.id.TextView01);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// code is overwritten by each row drawn, so after a redraw it holds the last drawn
			// row's code, not the tapped one.
			code = DTCHistory.dtcAlerts.get(dtcalertposition).dtccodes
					.get(position).code;
			viewHolder.headerText.setText(code);
			return convertView;
		}

		public class ViewHolder {
			TextView headerText;
		}

	}
	@Override
	public void doAction(String actionName) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this screen from showing an options menu.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent codeDescription = new Intent(this, CodeDescription.class);
		codeDescription.putExtra("uri",
				DTCHistory.dtcAlerts.get(dtcalertposition).dtccodes
						.get(position).uri);
		// The fromactivity extra picks the replaceActivity slot. "alert" uses 0, and "status" uses
		// 4. Null or anything else uses 2. The null checks keep a
		// missing extra on the last branch.
		if (fromactivity != null && fromactivity.equals(getString(R.string.alert))) {
			AppUtils.getAppUtilsObject().replaceActivity(
					getString(R.string.code_description), 0, codeDescription);
		} else if (fromactivity != null && fromactivity.equals(getString(R.string.status))){
			AppUtils.getAppUtilsObject().replaceActivity(
					getString(R.string.code_description), 
					4, codeDescription);
		} else {
			AppUtils.getAppUtilsObject().replaceActivity(
					getString(R.string.code_description), 2, codeDescription);
		}

	}
	@Override
	protected void notifyCars() {
		
	}

	@Override
	protected void loginSetUp() {
		
	}
}
