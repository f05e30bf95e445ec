/*
 * Receives connectivity broadcasts and sets a network flag in ViperHomeApplication. It acts only
 * when the broadcast's network is mobile or wifi, and other network types leave the flag
 * unchanged.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlera.viperconnect.ViperHomeApplication;

/**
 * This class is used to update the application's network state when the
 * mobile or wifi connectivity of the phone changes
 */

public class ConnectivityReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This holds the no-connectivity extra, so true means the device has lost its connection
        // and the branch below reports no network. It defaults to false when the extra is absent.
        boolean hasConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (hasConnectivity)
        {
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                ViperHomeApplication.hasNetwork(false);
            }
        }
        else
        {
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                ViperHomeApplication.hasNetwork(true);
            }
        }

    }
}
