/*
 * Menu screen with five icons: devices, about, store, settings and account. Each tap creates a new
 * fragment and pushes it with add(). The store and account icons both open ViperConnectWebView,
 * with a URL and a title from string resources.
 */
package com.norlera.viperconnect.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

/*
 * Showing the list of components for more activity
 * */
public class More extends FragmentHelper implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.more_viperhome, container, false);
		((BaseActivity) getActivity()).headerChange(this.getString(R.string.more),View.GONE, View.VISIBLE, -1);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.more);
		ImageView devices = (ImageView) mView.findViewById(R.id.devices);
		devices.setOnClickListener(this);
		ImageView storeL = (ImageView) mView.findViewById(R.id.store);
		storeL.setOnClickListener(this);
		ImageView  aBout = (ImageView) mView.findViewById(R.id.about);
		aBout.setOnClickListener(this);
		ImageView  settingS =(ImageView) mView.findViewById(R.id.settings);
		settingS.setOnClickListener(this);
		ImageView myAccount = (ImageView) mView.findViewById(R.id.account);
		myAccount.setOnClickListener(this);
		return mView;
	}

	/**
	 * Handling the click based on the id
	 */
	@Override
	public void onClick(View view) {
		// A new fragment instance is created on every tap, so repeated taps push more than one
		// copy.
		if (view.getId() == R.id.devices) {
			Devices devices = new Devices();
			add(devices);
		}else if (view.getId() == R.id.about) {
			About about = new About();
			add(about);	
		} else if (view.getId() == R.id.store){
			ViperConnectWebView viperConnectWebView = new ViperConnectWebView();
			Bundle bundle = new Bundle();
			// ViperConnectWebView reads the page URL from the learn_more key and the title from
			// the learn_more_title key.
			bundle.putString(getString(R.string.learn_more),getString(R.string.store_url));
			bundle.putString(getString(R.string.learn_more_title),getString(R.string.store));
			viperConnectWebView.setArguments(bundle);
			add(viperConnectWebView);	
		}else if (view.getId() == R.id.settings){
			Settings setObj  = new Settings();
			add(setObj);
		}else if (view.getId() == R.id.account){
			ViperConnectWebView viperConnectWebView = new ViperConnectWebView();
			Bundle bundle = new Bundle();
			// Same web view as the store, with the account URL and title instead.
			bundle.putString(getString(R.string.learn_more),getString(R.string.myaccount_url));
			bundle.putString(getString(R.string.learn_more_title),getString(R.string.my_account));
			viperConnectWebView.setArguments(bundle);
			add(viperConnectWebView);	
		} 
		
	}

}
