/*
 * Shows a web page inside a fragment. onCreateView reads the URL and header title from the
 * fragment arguments and sets the header. It loads the page into the layout's WebView only when
 * the URL is non-empty and the application reports a network connection; otherwise it shows the
 * offline dialog and backs out. The inner client shows the layout's progress bar while each page
 * loads and hides it when loading ends.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DialogConstants;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

public class ViperConnectWebView extends FragmentHelper {
	private String sWebUrl;
	private WebView mWebView;
	private ProgressBar progressBar;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.webview, container, false);
		// Both argument keys are string resources, so the caller must store the URL and title
		// under those same resource strings; getArguments() must be non-null or this line throws.
		sWebUrl = getArguments().getString(getString(R.string.learn_more));
		String title = getArguments().getString(getString(R.string.learn_more_title));
		((BaseActivity) getActivity()).headerChange(title, View.GONE, 0, -1);

		mWebView = (WebView) mView.findViewById(R.id.webView);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// An empty or null URL takes the same path as being offline, showing the dialog and
		// calling backPressed, but the inflated mView is still returned.
		if (!TextUtils.isEmpty(sWebUrl) && ViperHomeApplication.getNetworkStatus()) {
			WebViewClient webclient = new WebViewClient();
			mWebView.loadUrl(sWebUrl);
			mWebView.setWebViewClient(webclient);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings()
					.setUserAgentString(
							"Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		} else {
			shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
			backPressed();
		}
		return mView;
	}

	/**
	 * Its constructor fills the outer progressBar field from mView, so it may only be created
	 * after mView is inflated.
	 */
	public class WebViewClient extends android.webkit.WebViewClient {
		public WebViewClient() {
			progressBar = (ProgressBar) mView.findViewById(R.id.Pb1);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// INVISIBLE rather than GONE keeps the bar's space in the layout, so the page does not
			// shift when loading ends.
			progressBar.setVisibility(View.INVISIBLE);
		}

	}
}
