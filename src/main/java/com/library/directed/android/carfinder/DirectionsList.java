/*
 * Shows route directions as a list, in a layout chosen by the caller's "parent" extra. onCreate
 * reads that id, picks a layout and takes the route steps from MapUtils.sPlacemark. RoutesAdapter
 * then puts two placeholder entries in front, so positions 0 to 2 can hold a source/destination
 * row, a "show on map" row and a header before the step rows. The "show on map" row goes back
 * through MoreActivityGroup when the parent id is 0, and through TrackActivityGroup when it is 1
 * or 2.
 */
package com.library.directed.android.carfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.Road;
import com.library.directed.android.track.Track;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MapUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.TrackActivityGroup;

import java.util.ArrayList;

public class DirectionsList extends Activity implements View.OnClickListener{
	/**
	 * This is the same list object as MapUtils.sPlacemark, so changes made here, such as the
	 * adapter's placeholders, also appear there.
	 */
	ArrayList<Road> placemark;
	private String mNotes;
	/**
	 * Picks the layout in onCreate and which activity group goes back when the show-on-map row is
	 * clicked.
	 */
	private int activityId = -1;
	private View mView;

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog  rv = null;
		switch(id){
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent()).setMessage("Pic").setView(mView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(id);
				}
			});

			rv = builder.create();
			return rv;
		case 1: {
			AlertDialog.Builder builder2;

			View customDialogue = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notes_dialog,null);
			TextView message = (TextView)customDialogue.findViewById(R.id.TextView01);
			Button okButton = (Button)customDialogue.findViewById(R.id.Button01);
			// removeDialog on OK discards the cached dialog, so the next showDialog(1) rebuilds it
			// with the current mNotes.
			message.setText(mNotes);

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(id);
				} 
			});

			builder2 = new AlertDialog.Builder(getParent()).setView(customDialogue);
			rv = builder2.create();
			return rv;

		}            
		}
		return rv;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Checking Network
		AppUtils.checkNetworkStatus(this);
		// getExtras() must not be null, so the starting intent has to carry the "parent" int.
		activityId = getIntent().getExtras().getInt("parent");
		switch (activityId) {
		case 0:
			setContentView(R.layout.directions);
			ImageButton photos = (ImageButton) findViewById(R.id.ImageButton02);
			ImageButton notesBtn = (ImageButton) findViewById(R.id.ImageButton01);
			photos.setOnClickListener(this);
			notesBtn.setOnClickListener(this);
			placemark = MapUtils.sPlacemark;
			break;
		case 1:
			setContentView(R.layout.track_directions);
			placemark = MapUtils.sPlacemark;
			showDialog(2);
			break;
		case 2:
			setContentView(R.layout.track_directions);
			placemark = MapUtils.sPlacemark;
			break;
		}

		ListView list = (ListView) findViewById(R.id.list);
		// The adapter is built after placemark is assigned, because its constructor writes into
		// that list.
		list.setAdapter(new RoutesAdapter());

	}

	@Override
	public void onClick(View v) {
	}

	public class ViewHolder{
		public TextView descriptionText;
		public TextView roadText;
		public ImageView routeByImageView;
	}
	private  class RoutesAdapter extends BaseAdapter {

		/**
		 * Inserting null twice at index 0 moves every step down by two. For example, steps [A, B,
		 * C] become [null, null, A, B, C], which gives five rows. Each new adapter adds two more
		 * entries to the shared list.
		 */
		public RoutesAdapter(){
			placemark.add(0, null);
			placemark.add(0, null);
		}
		@Override
		public int getItemViewType(final int position) {
			// Positions 0, 1 and 2 each get their own type, and every later position shares type
			// 3. For example, position 5 is type 3.
			return position == 0 || position == 1 || position == 2 ? position : 3;
		}
		@Override
		public int getCount() {
			return DirectionsList.this.placemark.size();
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// This check is for, if the ListView tries to get View from ListView for the
			// object recycled before.
			final int TYPE = getItemViewType(position);
			// getViewTypeCount reports 4 and types come from getItemViewType, so a recycled view
			// always has the layout and holder for this position's type.
			if (convertView == null) {
				holder=new ViewHolder();
				switch (TYPE) {
				case 0://Source and destination

					convertView = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.directions_src_dest, null);
					holder.roadText = (TextView) convertView.findViewById(R.id.TextView01);
					holder.routeByImageView = (ImageView) convertView.findViewById(
							R.id.ImageView03);
					holder.descriptionText=(TextView)convertView.findViewById(R.id.TextView03);
					convertView.setTag(holder);
					break;
				// Holders for types 1 and 2 keep null fields; the binding step below never reads
				// them.
				case 1: // Clickable view show on map

					convertView = LayoutInflater.from(DirectionsList.this.getApplicationContext())
					.inflate(R.layout.directions_show_on_map, null);
					convertView.setTag(holder);
					break;
				// This row is position 2, so the step stored there (A in the example above) is not
				// shown as text.
				case 2: // Header view of the list


					convertView = LayoutInflater.from(DirectionsList.this.getApplicationContext())
					.inflate(R.layout.direction_list_header, null);
					convertView.setTag(holder);
					break;
				case 3: // Adapter Supportive Item view to show non clickable list
					// View


					convertView = LayoutInflater.from(DirectionsList.this.getApplicationContext())
					.inflate(R.layout.directions_supporting, null);
					holder.roadText=(TextView)convertView.findViewById(R.id.TextView02);
					holder.descriptionText=(TextView)convertView.findViewById(R.id.TextView03);
					convertView.setTag(holder);
					break;
				}
			} else {
				// Getting holder object assigned to this view
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Now reusing the view by setting the data to it.
			int type=getItemViewType(position);

			switch (type) {

			case 0:
				convertView.setClickable(false);
				// The source row shows the shared Track.locateData address only when it is not
				// empty; otherwise the layout's own text stays.
				if(!TextUtils.isEmpty(Track.locateData.address))
					holder.roadText.setText(Track.locateData.address);
				break;

			case 1:
				//Show on map item: go back to the parent screen
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picks which activity group to go back in, based on the caller's parent
						// id.
						switch (activityId) {
						case 0:
							MoreActivityGroup.moreActivityGroup.back();
							break;
						case 1:
							TrackActivityGroup.trackActivityGroup.back();
							break;
						case 2:
							TrackActivityGroup.trackActivityGroup.back();
							break;
						}

					}
				});
				break;
			case 2:
				convertView.setClickable(false);
				break;
			case 3:
				//Directions detail item
				try{
					holder.roadText.setText(placemark.get(position).mName);
					holder.descriptionText.setText(placemark.get(position).mDescription);
				}catch (Exception e) {
				}
				break;
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			//There are 4 view types in this adapter.
			return 4;
		}

	}
	
	

}
