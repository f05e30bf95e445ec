/*
 * Hosts the alerts screen inside a tab. onCreate registers the group in static fields, hooks the
 * tab widget's touch listener, starts AlertsTab embedded under the id "AlertsActivity" and shows
 * its window. onResume later looks for that same id at the top of the inherited history to call
 * the embedded activity's customOnResume. onPause tears down the embedded activities and clears
 * the static reference once the group is finishing.
 */
package com.library.directed.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.library.directed.android.AlertsTab;
import com.library.directed.android.RootTab;

import java.util.ArrayList;

public class AlertTabActivityGroup extends ViperActivityGroup {
	public static AlertTabActivityGroup alertTabActivityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyArray = new ArrayList<>();
		alertTabActivityGroup = this;
		group = alertTabActivityGroup;
		localActivityManager = getLocalActivityManager();
		TAB_POSISTION = 1;
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);

		Intent mIntent = new Intent(getApplicationContext(), AlertsTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		View mView = localActivityManager.startActivity("AlertsActivity", mIntent).getDecorView();

		replaceView(mView);
	}

	@Override
	protected void onPause() {

		if (isFinishing()) {
			localActivityManager.dispatchDestroy(true);
			alertTabActivityGroup = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.checkNetworkStatus(this);
		// Reads the newest history entry; an empty history makes this index -1 and throws.
		String valu = group.historyArray.get(group.historyArray.size() - 1).id;
		if (TextUtils.isEmpty(valu)) {
		} else {
			if (valu.equals("AlertsActivity")) {
				CustomOnResume current = ((CustomOnResume) group.localActivityManager.getActivity(valu));
				current.customOnResume();
			}
		}
	}
}
