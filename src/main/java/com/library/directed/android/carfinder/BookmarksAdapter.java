/*
 * Binds a list of PreviousHistoryData entries to list rows and shows only each entry's address.
 * For a new row, getView inflates the shared history row layout, hides its time text and its more
 * button, and stores the address TextView in a ViewHolder kept as the view's tag. Recycled rows
 * reuse that holder and only get new text.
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
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.utils.AppUtils;

import java.util.ArrayList;

public class BookmarksAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<PreviousHistoryData> bookmarksList;

	public BookmarksAdapter(ArrayList<PreviousHistoryData> data, Context context) {
		this.bookmarksList = data;
		this.context = context;
		AppUtils.writeLog("Inside bookmarks construcot");
	}

	/**
	 * Kept on the row through setTag. timeTextView is never filled, because that view is hidden.
	 */
	class ViewHolder {
		TextView addressTextView;
		TextView timeTextView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can be built from a null database result.
		return bookmarksList != null ? bookmarksList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bookmarksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so the id changes if entries move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.locate_history_support,
					null);
			viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.TextView01);
			TextView timeTextView=(TextView)convertView.findViewById(R.id.TextView02);
			// GONE removes the time view from the layout. ContactsAdapter instead keeps its space
			// with INVISIBLE.
			timeTextView.setVisibility(View.GONE);
			((ImageView)convertView.findViewById(R.id.morebutton)).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =  (ViewHolder)convertView.getTag();
		}
		PreviousHistoryData data = bookmarksList.get(position);
		viewHolder.addressTextView.setText(data.address);
		return convertView;
	}

}
