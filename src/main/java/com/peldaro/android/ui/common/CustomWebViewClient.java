/*
 * Loads each requested URL into the same WebView and returns true, which tells the WebView the
 * load is already handled.
 */
package com.peldaro.android.ui.common;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the WebView.
 */
public class CustomWebViewClient extends WebViewClient {

	public CustomWebViewClient(Activity activity)
	{
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
