package com.library.directed.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.library.directed.android.RootTab;
import com.library.directed.android.TabHost;
import com.library.directed.android.modelclass.History;
import com.library.directed.android.track.Track;

import java.util.ArrayList;

/**
 * This ActivityGroup represents one tab-Activity whose views are
 * "pushed" on and off a history stack, the top of which is displayed
 * as the current view
 * 
 * 
 */
public class TrackActivityGroup extends ViperActivityGroup {
	/**
	 * Static so the single instance is reachable from other classes
	 */
	public static TrackActivityGroup trackActivityGroup = null;

	@Override
	protected void onResume() {
		// Rebuilds the track page once whenever TabHost sets this flag, then resets the flag so
		// later resumes reuse the view.
		if (TabHost.drewTrackPage) {
			trackActivityGroup.reCreateTrackPage();
			TabHost.drewTrackPage = false;
		}

		super.onResume();
	}

	/**
	 * Actually kick off this "Activity". Create the first Activity and place
	 * its View into the stack
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		historyArray = new ArrayList<History>();
		/* Point the group to this so others can access its methods */
		trackActivityGroup = this;
		
		/* Set the globally accessible group to this */
		
		group = trackActivityGroup;
		// Position 3 makes onTouch trim this tab to its root and recreate the Track page instead
		// of calling ClearHistry.
		TAB_POSISTION = 3;
		/* Start the root activity wrapped in a new Intent */
		
		localActivityManager = getLocalActivityManager();
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);
		
		View view = localActivityManager.startActivity("TrackActivity", new Intent(getApplicationContext(), Track.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		// The tag lets back() recognise the track root view and rebuild it with reCreateTrackPage.
		view.setTag("trackview");
		/* Replace the view of this ActivityGroup */
		replaceView(view);
	}
	
	@Override
	protected void onPause() {
		if(isFinishing()) {
			
			trackActivityGroup = null;
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (trackActivityGroup != null && historyArray != null) {
				// When the top entry is "Alert", Back goes to that child activity instead of
				// popping. This requires at least one history entry.
				if (!(historyArray.get(historyArray.size() - 1).id.equals("Alert")))
					trackActivityGroup.back();
				else
					trackActivityGroup.localActivityManager.getActivity(trackActivityGroup.historyArray.get(trackActivityGroup.historyArray
							.size() - 1).id).onKeyDown(keyCode, event);
			}
			// Back is always consumed here, even when neither branch runs.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
