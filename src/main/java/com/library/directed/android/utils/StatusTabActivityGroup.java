/*
 * Hosts the status tab. On creation it starts an empty view history and publishes itself through a
 * static field and the inherited group reference. It then starts StatusTab inside its local
 * activity manager and pushes that window view as the root history entry. The static reference is
 * cleared only when the group is finishing.
 */
package com.library.directed.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.library.directed.android.RootTab;
import com.library.directed.android.modelclass.History;
import com.library.directed.android.status.StatusTab;

import java.util.ArrayList;

public class StatusTabActivityGroup extends ViperActivityGroup
{
	public static StatusTabActivityGroup statusTabActivityGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.writeLog("onCreate of cartab activity group");
		historyArray = new ArrayList<History>();
		statusTabActivityGroup = this;
		group = statusTabActivityGroup;
		localActivityManager = getLocalActivityManager();
		TAB_POSISTION = 2;
		// Giving the tab child the id 2 is what lets the shared onTouch match the tapped view
		// against TAB_POSISTION.
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
	    RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);
		View view = localActivityManager.startActivity("StatusActivity", new Intent(getApplicationContext(), StatusTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

		replaceView(view);
	}
	/**
	 * Shows the view without pushing a history entry, so back() never returns to it.
	 */
	public void replaceViewWithoutHistory(View view)
	{
		setContentView(view);
	}

	@Override
	protected void onPause()
	{
		if(isFinishing())
		{
			
			AppUtils.writeLog("onPause of cartab activity group");
			statusTabActivityGroup = null;
		}
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		AppUtils.writeLog("onResume of statustab activity group");
		super.onResume();
	}
	public void reCreateStatusPage() {
		// Restarts StatusTab under the same id with CLEAR_TOP and shows it without touching the
		// history stack.
		View view = localActivityManager.startActivity("StatusActivity", new Intent(getApplicationContext() , StatusTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		setContentView(view);
	}
}
