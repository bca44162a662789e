/*
 * Hosts a WebView with JavaScript enabled inside a support-library fragment and, when asked,
 * points it at the Facebook mobile home page. onCreateView must run before loadHomePage, because
 * the WebView field is only assigned there. The inner client keeps each navigation inside the
 * WebView and logs when a page finishes.
 */
package com.cytalor.checker.who.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import profile.visitor.fb.fbook.stalker.R;

public class FacebookWebFragment extends android.support.v4.app.Fragment{
	View rootView;
	WebView webView;
	/**
	 * Static, so every instance of this fragment shares one value; onCreateView resets it to false
	 * each time a view is built.
	 */
	static boolean pageLoaded=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_facebook, null);
		webView = (WebView)rootView.findViewById(R.id.webview_facebook);
		pageLoaded=false;
		webView.setWebViewClient(new FacebookWebViewClient());
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		
		return rootView;
	}
	public void loadHomePage()
	{
		
		// Throws NullPointerException if called before onCreateView has assigned webView.
		webView.loadUrl("https://m.facebook.com/home.php");
	}
	public class FacebookWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e("webvire","webvire");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning false lets this WebView load the URL itself instead of handing it to
			// another app.
			return false;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
