/*
 * Hosts the car screen inside a tab in the same way as the alerts group. onCreate registers this
 * instance in static fields, hooks the tab widget's touch listener and embeds CarTab under the id
 * "CarActivity". The back key is routed by the id at the top of the inherited history, and
 * reCreateCarPage restarts the embedded car activity on demand.
 */
package com.library.directed.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.library.directed.android.CarTab;
import com.library.directed.android.RootTab;

import java.util.ArrayList;

public class CarTabActivityGroup extends ViperActivityGroup {
  public static CarTabActivityGroup carTabActivityGroup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.writeLog("oncreate of cartab activity group");
    historyArray = new ArrayList<>();
    carTabActivityGroup = this;
    group = carTabActivityGroup;
    localActivityManager = getLocalActivityManager();
    TAB_POSISTION = 1;
    RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
    RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);

    Intent mIntent = new Intent(getApplicationContext(), CarTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    View mView = localActivityManager.startActivity("CarActivity", mIntent).getDecorView();

    replaceView(mView);
  }

  @Override
  protected void onPause() {

    if (isFinishing()) {
      AppUtils.writeLog("onPause of cartab activity group");
      carTabActivityGroup = null;
    }

    super.onPause();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // For the "Alert", "text_notification" and "geodisable" entries the key event is forwarded
      // to that embedded activity so it decides what back does; any other entry goes through
      // back(). An empty history throws here.
      if (historyArray.get(historyArray.size() - 1).id.equals("Alert")) {
        carTabActivityGroup.localActivityManager.getActivity(carTabActivityGroup.historyArray.get(carTabActivityGroup.historyArray.size() - 1).id).onKeyDown(keyCode, event);
      } else if (historyArray.get(historyArray.size() - 1).id.equals("text_notification")) {
        carTabActivityGroup.localActivityManager.getActivity(carTabActivityGroup.historyArray.get(carTabActivityGroup.historyArray.size() - 1).id).onKeyDown(keyCode, event);
      } else if (historyArray.get(historyArray.size() - 1).id.equals("geodisable")) {
        carTabActivityGroup.localActivityManager.getActivity(carTabActivityGroup.historyArray.get(carTabActivityGroup.historyArray.size() - 1).id).onKeyDown(keyCode, event);
      } else {
        carTabActivityGroup.back();
      }
      // Back is always reported as consumed, so the framework never finishes this group on its
      // own.
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  protected void onResume() {
    AppUtils.writeLog("onResume of cartab activity group");
    super.onResume();
  }

  /**
   * Starts CarActivity again with CLEAR_TOP and passes its window straight to setContentView
   * rather than replaceView.
   */
  public void reCreateCarPage() {
    Intent mIntent = new Intent(getApplicationContext(), CarTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    View mView = localActivityManager.startActivity("CarActivity", mIntent).getDecorView();
    setContentView(mView);
  }
}
