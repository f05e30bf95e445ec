/*
 * Hosts the tab at index 4 of the root tab host and shows MoreTab, plus the screens opened after
 * it, inside one activity group. onCreate publishes this instance through the static
 * moreActivityGroup and the inherited group field. It then hooks the tab's touch listener and
 * starts MoreTab under the id MoreActivity. The back key and onResume both act on the last entry
 * of historyArray.
 */
package com.library.directed.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.library.directed.android.MoreTab;
import com.library.directed.android.RootTab;

import java.util.ArrayList;

public class MoreActivityGroup extends ViperActivityGroup {

	public static MoreActivityGroup moreActivityGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyArray = new ArrayList<>();
		moreActivityGroup = this;
		group = moreActivityGroup;
		TAB_POSISTION = 4;
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);
		localActivityManager = getLocalActivityManager();
		View view = localActivityManager.startActivity("MoreActivity",new Intent(getApplicationContext(),MoreTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
	}

	@Override
	protected void onPause() {
		if (isFinishing()) {
			// The static reference is cleared only when the activity is finishing, not on an
			// ordinary pause.
			moreActivityGroup = null;
		}
		super.onPause();
	}

	public void replaceViewWithoutHistory(View v) {

		this.setContentView(v);

	}

	/**
	 * Shows the top history entry's view again, without removing that entry.
	 */
	public void removeView() {
		if (historyArray.size() > 0) {
			this.setContentView(historyArray.get(historyArray.size() - 1).view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (moreActivityGroup != null && historyArray != null) {
				// onResume runs before back(), so it refreshes the screen that is still on top.
				// The smartscheduling screen gets the back key itself instead. Both branches need
				// a non-empty history.
				if(!historyArray.get(historyArray.size() - 1).id.equals("smartscheduling")){
					onResume();
					moreActivityGroup.back();
				}else{
					moreActivityGroup.localActivityManager.getActivity(moreActivityGroup.historyArray.get(moreActivityGroup.historyArray.size() - 1).id).onKeyDown(keyCode, event);
				}
			}
			
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	@Override
	protected void onResume() {
		// Only the MoreActivity and Alerts entries get an explicit refresh.
		String tagId = group.historyArray.get(group.historyArray.size() - 1).id;
		if (!TextUtils.isEmpty(tagId)&&tagId.equals("MoreActivity")) {
			CustomOnResume mCustomOnResume=(CustomOnResume) group.localActivityManager.getActivity(tagId);
			mCustomOnResume.customOnResume();	
		}if (!TextUtils.isEmpty(tagId)&&tagId.equals("Alerts")) {
			group.localActivityManager.dispatchResume();
		}
		super.onResume();
	}
}
