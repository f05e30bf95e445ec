/*
 * Binds a list of ContactDetailsData to list rows and shows each contact's display name. For a new
 * row, getView inflates the same row layout the bookmarks list uses, hides its second text view
 * and its more button, and stores the name TextView in a ViewHolder tagged on the row. Recycled
 * rows only need their text set.
 */
package com.library.directed.android.carfinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.ContactDetailsData;
import com.library.directed.android.utils.AppUtils;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ContactDetailsData> contactsList;

	public ContactsAdapter(ArrayList<ContactDetailsData> contacts, Context context) {
		this.contactsList = contacts;
		this.context = context;
		AppUtils.writeLog("Inside Contacts construct");
	}

	class ViewHolder {
		TextView nameTextView;
		/**
		 * Never assigned; only the name view is kept in the holder.
		 */
		TextView idTextView;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return contactsList != null ? contactsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id. The hosting activity's onItemClick indexes its
		// contacts list by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.locate_history_support,
					null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.TextView01);
			TextView idTextView=(TextView)convertView.findViewById(R.id.TextView02);
			// INVISIBLE keeps the hidden view's space in the row, unlike the bookmarks adapter,
			// which uses GONE.
			idTextView.setVisibility(View.INVISIBLE);
			((ImageView)convertView.findViewById(R.id.morebutton)).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =  (ViewHolder)convertView.getTag();
		}
		ContactDetailsData data = contactsList.get(position);
		viewHolder.nameTextView.setText(data.displayname);
		AppUtils.writeLog("Name in Contact Adapter" + data.displayname);
		return convertView;
		
	}

}
