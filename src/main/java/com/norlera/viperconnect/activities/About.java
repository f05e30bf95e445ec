package com.norlera.viperconnect.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

/**
 * About page of the More tab: shows the packaged page AppConstant.ABOUT_US (assets/about.html) in
 * the WebView of layout about_viperhome. The page is local, so no network is needed.
 */
public class About extends FragmentHelper {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.about_viperhome, container, false);
		((BaseActivity) getActivity()).headerChange(getString(R.string.about_us), View.GONE, View.VISIBLE, -1);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.more);
		WebView webView = (WebView) mView.findViewById(R.id.webView);
		webView.loadUrl(AppConstant.ABOUT_US);
		return mView;
	}
}
