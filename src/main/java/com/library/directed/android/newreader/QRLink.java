/*
 * Shows a web page in an embedded WebView in one of three modes, chosen from the intent extras.
 * Opened from the More tab without a portal URL, it loads the scanned code's URI, stores that URI
 * under "qrLink" and shows a bookmark button. Opened from the More tab with a portal URL, it loads
 * that URL. Opened from anywhere else, it loads the "tell me more" URI. A private WebViewClient
 * shows the progress bar while a page loads and keeps every followed link inside the same WebView.
 */
package com.library.directed.android.newreader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.ViperActivity;

/**
 * Description:Display the link 
 *
 */
public class QRLink extends ViperActivity implements OnItemClickListener,OnClickListener {

	private WebView likeWebView;
	

	private String codeReaderURI,tellmeMoreURI;
	private Button bookmarks;
	private String fromactivity;
	private ProgressBar progressBar;

	/**
	 * Returning true without adding items means the options menu has no entries, and every
	 * selection is reported as handled.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return true; 
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return true;
	}

	private String webPortalUrl;



	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrlink);
		
		progressBar=(ProgressBar)findViewById(R.id.loading_bar);

		fromactivity=getIntent().getStringExtra("fromactivity");
		codeReaderURI = getIntent().getStringExtra("codeReaderURI");
		tellmeMoreURI=getIntent().getStringExtra("tellmeMoreURI");
		webPortalUrl = getIntent().getStringExtra("webportalUrl");
		likeWebView = (WebView) findViewById(R.id.webView);
		likeWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		likeWebView.getSettings().setUseWideViewPort(true);
		appHeader=(AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		bookmarks = (Button)findViewById(R.id.qr_bookmark);
		// Both lines assign the same view to bookmarks, so the second one changes nothing.
		bookmarks = (Button)findViewById(R.id.qr_bookmark);
		likeWebView.setWebViewClient(new MainWebViewClient());
		likeWebView.getSettings().setJavaScriptEnabled(true);

		// The extra is compared with the More tab string resource. A missing or different value
		// falls through to the "tell me more" mode.
		if(!TextUtils.isEmpty(fromactivity) && fromactivity.equals(getString(R.string.more_tab)))
		{
			if(TextUtils.isEmpty(webPortalUrl))
			{
				appHeader.setHeaderText("QR Link");
				// The URI is written to shared preferences before the page load starts, under the
				// key "qrLink".
				writeSharedPrefValue("qrLink", codeReaderURI, ViperActivity.dataTypes.StringValue);
				likeWebView.loadUrl(codeReaderURI);
				bookmarks.setVisibility(View.VISIBLE);
				bookmarks.setOnClickListener(this);
			}
			else
			{
				appHeader.setHeaderText("Service");
				likeWebView.loadUrl(webPortalUrl);
				bookmarks.setVisibility(View.GONE);
			}
		}
		else
		{
			appHeader.setHeaderText("Tell me More");
			likeWebView.loadUrl(tellmeMoreURI);
			bookmarks.setVisibility(View.GONE);
		}

		likeWebView.requestFocus( View.FOCUS_DOWN);
		// give the web view focus when it is touched
		likeWebView.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) 
						{
							v.requestFocus();
						}
						break;
				}
				// Returning false lets the WebView still handle the touch itself after focus is
				// requested, so scrolling and taps keep working.
				return false;
			}
		});



	}

	@Override
	public void doAction(String data) 
	{

	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
	}

	protected void loginSetUp() 
	{
	}

	protected void notifyCars() 
	{
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.qr_bookmark) 
		{
			// Only the bookmark button is handled here, by showing dialog 87.
			showDialog(87);
		}

		
	}



	private class MainWebViewClient extends WebViewClient 
	{
		public void onPageFinished(WebView view, String url) 
		{
			progressBar.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{

			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the URL here and returning true keeps link navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

	}

}
