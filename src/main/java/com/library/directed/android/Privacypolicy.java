/*
 * Shows the privacy policy page, whose URL comes from the privacy_policy string resource, in a
 * WebView with a progress bar during loads. The "fromactivity" extra decides what the close button
 * does: "Home" finishes the activity, and anything else pops the More activity group. Back moves
 * through the WebView's history before finishing, and onStop clears the cache and history.
 */
package com.library.directed.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.library.directed.android.utils.MoreActivityGroup;

public class Privacypolicy extends Activity{
	
	private WebView mWebView;
	String fromActivity;
	/**
	 * Public static, and overwritten with the resource URL on every onCreate.
	 */
	public static String sWebUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The intent must carry extras, and the close button expects "fromactivity" to be
		// non-null.
		fromActivity=getIntent().getExtras().getString("fromactivity");
		setContentView(R.layout.webviewurl);

		Button close=(Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fromActivity.equals("Home")){
					finish();
				}else{
					MoreActivityGroup.moreActivityGroup.back();
				}

			}
		});

		mWebView=(WebView) findViewById(R.id.webview);
		TextView title=(TextView)findViewById(R.id.ImageView05);
		sWebUrl = getString(R.string.privacy_policy);

		title.setText("Privacy Policy");
		mWebView.getSettings().setBuiltInZoomControls(true);
		WebViewClient webclient=new WebViewClient();
		mWebView.loadUrl(sWebUrl);
		
		mWebView.setWebViewClient(webclient);
		// Hiding vertical scrollbar of the WebView
		mWebView.setVerticalScrollBarEnabled(false);
		// Enabling javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to the previous page while the WebView has one, and finishes only from
			// the first page. Either way the key is reported as handled; other keys get the
			// default handling.
			if (mWebView.canGoBack()){
				mWebView.goBack();
			}
			else{
				finish();
			}
			status = true;
			break;

		default:
			status = super.onKeyDown(keyCode, event);
			break;
		}
		return status;
	}

	@Override	
	protected void onStop() {

		// This runs on every stop. So after the screen comes back, Back finishes at once instead
		// of returning to earlier pages.
		mWebView.clearCache(true);
		mWebView.clearHistory();		
		super.onStop();
	}
	private class WebViewClient extends android.webkit.WebViewClient{

		/**
		 * Looked up when the client is constructed in onCreate, after setContentView, so the
		 * layout's progress bar exists.
		 */
		ProgressBar progressBar=(ProgressBar) findViewById(R.id.Pb1);
		public WebViewClient() { }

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
}
