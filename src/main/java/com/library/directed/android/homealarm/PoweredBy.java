/*
 * Opens the page named by the contact_us string resource in a web view under an app header with a
 * fixed title.
 */
package com.library.directed.android.homealarm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppHeader;

public class PoweredBy extends Activity {

	/**
	 * Leaves every link decision to the default WebViewClient; installing any client keeps clicked
	 * links loading inside this web view.
	 */
	private class Webviewclient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powered_by);
		final AppHeader appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText("Alarm.com");
		final WebView wv = (WebView) findViewById(R.id.webview);
		wv.setScrollBarStyle(33554432);
		// Loading starts before zoom controls are switched off and the client is set.
		wv.loadUrl(getString(R.string.contact_us));
		wv.getSettings().setBuiltInZoomControls(false);
		wv.setWebViewClient(new Webviewclient());
	}
}
