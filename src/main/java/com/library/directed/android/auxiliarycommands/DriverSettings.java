/*
 * Shows the three driver choices in a list, with a check mark on the one stored for the current
 * device, and saves a new choice when a row is tapped. initializeView attaches
 * AuxiliarySelectionAdapter and reads the stored drivertype into selecteditempos. The adapter's
 * getView reads that position to place the mark. onItemClick updates the position, writes the name
 * to TrackDatabase, redraws the list and calls back() on the shared activity group.
 */
package com.library.directed.android.auxiliarycommands;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.CarTab;
import com.library.directed.android.R;
import com.library.directed.android.dtc.modelclass.Auxiliary;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriverSettings extends ViperActivity implements OnItemClickListener
{
	 /**
	  * Index into drivertypes of the checked row; it is 0, Main Driver, when nothing usable is
	  * stored.
	  */
	 private int selecteditempos = 0;
	
	 AuxiliarySelectionAdapter aux_selection_adapter = null;
	 
	 public String[] drivertypes = {"Main Driver", "Driver #2", "Driver #3"};
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.auxiliary_selection);
		 appHeader = (AppHeader) findViewById(R.id.AppHeader);
		 appHeader.setBackgroundResource(R.drawable.header_tab);
		 appHeader.setHeaderText(getString(R.string.header_driver_settings));
		 initializeView();
	 }

	 private void initializeView() 
	 {
		 ListView auxiliaryChoiceview = (ListView)findViewById(R.id.ListView01);
		 aux_selection_adapter = new AuxiliarySelectionAdapter();
		 auxiliaryChoiceview.setAdapter(aux_selection_adapter);
		 // selecteditempos is set below, after the adapter is attached; rows are bound on a later
		 // layout pass, so they still see the stored position.
		 auxiliaryChoiceview.setOnItemClickListener(this);
		 
		 Auxiliary auxiliarydata = TrackDatabase.getInstance(getApplicationContext()).getSingleAuxiliaryObject(CarTab.deviceInfo.deviceId);
			List<String> drivertypeslist = new ArrayList<String>(Arrays.asList(drivertypes));
		 
			// A missing stored row, or a name not exactly in drivertypes, falls back to index 0;
			// e.g. a stored "Driver #3" gives 2.
			if(auxiliarydata != null && drivertypeslist.contains(auxiliarydata.drivertype))
			{
				selecteditempos = drivertypeslist.indexOf(auxiliarydata.drivertype);
			}
			else
			{
				selecteditempos = 0;
			}
	 }

	 @Override
	 public void doAction(String data) {
	 }

	 @Override
	 protected void loginSetUp() {
	 }

	 @Override
	 protected void notifyCars() {
	 }
	
	class AuxiliarySelectionAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return drivertypes.length;
		}

		 /**
		  * Items are never looked up by object or id; getView reads drivertypes directly by
		  * position.
		  */
		 @Override
		 public Object getItem(int position) {
			return null;
		 }

		 @Override
		 public long getItemId(int position) {
			return 0;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Recycled rows reuse the holder kept in the tag, so each bind must reset both the
			// text and the mark's visibility.
			if(convertView == null)
			{
				LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.auxiliary_listview_supporting, null);
				
				holder = new ViewHolder();
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgview);
				holder.btn = (ImageView) convertView.findViewById(R.id.RadioButton01);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
				 
			// Keeps the mark image from taking focus, since a focusable child in a list row would
			// keep row clicks from reaching onItemClick.
			holder.btn.setFocusable(false);
			holder.btn.setFocusableInTouchMode(false);		
			holder.message.setText(drivertypes[position]);
				 
			// Only the selected driver shows its check mark
			if(position ==  selecteditempos)
			{
				holder.btn.setVisibility(View.VISIBLE);				 	 				 
			}
			else
			{
				holder.btn.setVisibility(View.INVISIBLE);				 	 
			}
			
			return convertView; 
		 }
	}
		
	 class ViewHolder{
        private TextView message;
        private ImageView thumbnail;
        private ImageView btn;
     }	
		
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.selecteditempos = position;
		// Saves under drivertype, the field initializeView reads back; e.g. tapping row 1 stores
		// "Driver #2".
		TrackDatabase.getInstance(getApplicationContext()).updateAuxDataInAuxTable("drivertype", drivertypes[position], CarTab.deviceInfo.deviceId);
		// Redraws the rows so the mark moves to the new position before leaving.
		aux_selection_adapter.notifyDataSetChanged();
		CarTabActivityGroup.carTabActivityGroup.back();
	 }
}
