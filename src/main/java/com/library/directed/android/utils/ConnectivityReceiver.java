/*
 * Keeps ViperApplication.sHasNetwork in step with connectivity broadcasts, using the
 * no-connectivity flag and the network info the intent carries.
 */
package com.library.directed.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.library.directed.android.ViperApplication;

public class ConnectivityReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

    if (noConnectivity) {
      // Only Wi-Fi and mobile networks update the flag; changes on any other network type leave it
      // as it was.
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        ViperApplication.sHasNetwork = false;
      }
    } else {
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        ViperApplication.sHasNetwork = true;
      }
    }

  }

}
