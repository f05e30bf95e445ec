/*
 * Lists the user's bookmarked addresses and passes a chosen one to the rest of the app. onCreate
 * sets up the header and list, then showBookmarks loads history entries of type 4 from
 * TrackDatabase into a BookmarksAdapter. A tap moves MoreActivityGroup back one screen and
 * broadcasts the tapped entry's address under the "view_bookmark" action, with "stringExtra" as
 * the key.
 */
package com.library.directed.android.carfinder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.PreviousHistoryData;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

public class Bookmark_API_4 extends ViperActivity implements AdapterView.OnItemClickListener{
	private ListView list;
	/**
	 * Nothing in this class changes this flag, so every tap takes the bookmark branch.
	 */
	private boolean isBookmarkClicked = true;
	String addressData;
	/**
	 * The adapter and onItemClick share this list, so a list position indexes the same entry in
	 * both.
	 */
	private ArrayList<PreviousHistoryData> bookmarks; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_history);
		appHeader=(AppHeader)findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("Bookmarks");
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);

		showBookmarks();

	}


	private void showBookmarks() {
		/* Get list of all bookmarks from the track database
		 * In case of Bookmarks - 4
		 */
		bookmarks = 
				TrackDatabase.getInstance(getApplicationContext()).getAddressHistory(4);
		// On null no adapter is set, so the list stays empty and only the toast appears.
		if(bookmarks == null)
			Toast.makeText(getApplicationContext(), "No Bookmarks Found", Toast.LENGTH_LONG).show();
		else{
			list.setAdapter(new BookmarksAdapter(bookmarks, getApplicationContext()));
		}
	}


	@Override
	protected void notifyCars() {

	}

	@Override
	protected void loginSetUp() {
		

	}

	@Override
	public void doAction(String address) {

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The back step runs before the intent is built and broadcast.
		MoreActivityGroup.moreActivityGroup.back();
		Intent intent=new Intent();
		if(isBookmarkClicked){
			intent.putExtra("stringExtra", bookmarks.get(position).address);
			intent.setAction("view_bookmark");
			sendBroadcast(intent);
			AppUtils.writeLog("broadcast sent for bookmarks");
		}
	}

}
