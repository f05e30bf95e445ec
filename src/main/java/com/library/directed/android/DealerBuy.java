/*
 * Shows a web page full screen: the URL from the "dealerbuy" extra, or the help URL when none is
 * given. The title is chosen by which known URL string the address contains. The nested
 * WebViewClient shows a progress bar while pages load. The back key walks the page history before
 * closing, and cache and history are wiped whenever the activity stops.
 */
package com.library.directed.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DealerBuy extends Activity {
	private String fromactivity;
	private WebView mWebView;
	private String sWebUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewurl);
		((Button) findViewById(R.id.close))
				.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DealerBuy.this.finish();
						
					}
				});
		mWebView = (WebView) findViewById(R.id.webview);
		fromactivity = getIntent().getStringExtra("fromactivity");
		sWebUrl = getIntent().getStringExtra("dealerbuy");
		TextView title = (TextView) findViewById(R.id.ImageView05);
		// A null or empty URL falls back to help. The checks run in order and the first substring
		// match wins; "My Account" applies only when no known URL matched and the caller tag
		// contains the more-tab string, otherwise the layout's default title stays.
		if(sWebUrl == null || TextUtils.isEmpty(sWebUrl))
		{
			sWebUrl = getString(R.string.help);
			title.setText("Help");
		}else if (sWebUrl.contains(getString(R.string.how_to_buy))) {
			title.setText("How to Buy");
		} else if (sWebUrl.contains(getString(R.string.find_a_dealer))) {
			title.setText("Find a Dealer");
		} else if (sWebUrl.contains(getString(R.string.privacy_policy))) {
			title.setText("Privacy Policy");
		} else if(fromactivity.contains(getString(R.string.more_tab))) {
			title.setText("My Account");
		}
		
		mWebView.getSettings().setBuiltInZoomControls(true);
		// The nested WebViewClient looks up Pb1 when it is constructed, so it must be created
		// after setContentView.
		WebViewClient mWebViewClient = new WebViewClient();
		mWebView.loadUrl(sWebUrl);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setVerticalScrollBarEnabled(false);

	}

	private class WebViewClient extends android.webkit.WebViewClient {
		private ProgressBar progressBar = (ProgressBar) findViewById(R.id.Pb1);
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: it goes back a page while one exists, otherwise it closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}

			else
				finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	@Override
	protected void onStop() 
	{
		// After a stop the history is empty, so the next back press closes the screen.
		mWebView.clearCache(true);
		mWebView.clearHistory();
	   super.onStop();  
	}

}
