package com.library.directed.android.dtc;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.ViperActivity;

/**
 * Shows the description page of one DTC code: the extra "uri" given by DTCAlertDetail is loaded
 * in a WebView. Runs inside the tab's activity group, whose Back returns to DTCAlertDetail.
 */
public class CodeDescription extends ViperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_description);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText(getString(R.string.header_code_description));

		WebView webView = (WebView) findViewById(R.id.webview);
		// Links inside the description stay in this view.
		webView.setWebViewClient(new WebViewClient());
		String uri = getIntent().getStringExtra("uri");
		if (!TextUtils.isEmpty(uri)) {
			webView.loadUrl(uri);
		}
	}

	@Override
	public void doAction(String message) {
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}
}
