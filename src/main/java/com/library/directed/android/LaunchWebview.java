/*
 * Shows the page at the static sWebUrl, which must be set before the activity starts, in a
 * zoomable WebView with a progress bar and a close button. Closing writes flags to the
 * "credentials" preferences, chosen by the "fromactivity" extra, and finishes. The private
 * WebViewClient shows the progress bar when a page starts loading and hides it when loading
 * finishes.
 */
package com.library.directed.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * This class provides UI for displaying the page at sWebUrl with a close
 * button
 * 
 * 
 */
public class LaunchWebview extends Activity {
	private WebView mWebView;
	public static String sWebUrl;
	String fromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launchwebview);

		((Button) findViewById(R.id.close))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SharedPreferences makeLogin = getSharedPreferences(
								"credentials", MODE_PRIVATE);
						SharedPreferences.Editor editor = makeLogin.edit();
						// From "Login" only SmartstartLogin is set; any other caller sets
						// makeLogin and webviewclose. fromActivity is assigned further down, but a
						// click can only come after onCreate has set it.
						if (fromActivity.equalsIgnoreCase("Login")) {
							editor.putBoolean("SmartstartLogin", true);
						} else {
							editor.putBoolean("makeLogin", true);
							editor.putBoolean("webviewclose", true);
						}
						editor.commit();
						LaunchWebview.this.finish();
					}
				});
		mWebView = (WebView) findViewById(R.id.webview);

		// The extras must be present and carry "fromactivity", or the close button's
		// equalsIgnoreCase call fails.
		fromActivity = getIntent().getExtras().getString("fromactivity");

		TextView tv = (TextView) this.findViewById(R.id.ImageView05);
		tv.setText("");

		mWebView.getSettings().setBuiltInZoomControls(true);
		WebViewClient webclient = new WebViewClient();
		mWebView.loadUrl(sWebUrl);
		mWebView.setWebViewClient(webclient);
		mWebView.setVerticalScrollBarEnabled(false);

	}

	private class WebViewClient extends android.webkit.WebViewClient {
		/**
		 * Initialized with the activity's findViewById, so the client must be created after
		 * setContentView.
		 */
		private ProgressBar progressBar = (ProgressBar) findViewById(R.id.Pb1);

		public WebViewClient() {
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
