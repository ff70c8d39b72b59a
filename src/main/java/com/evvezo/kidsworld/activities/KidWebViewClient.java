/*
 * Connects page loading to the activity's loading animation: onPageStarted starts it and
 * onPageFinished stops it. Link clicks are limited to the activity's currentHost and its
 * subdomains. The host check reads activity.currentHost each time, so whatever value the activity
 * holds when a link is clicked decides what may load.
 */
package com.evvezo.kidsworld.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

final class KidWebViewClient extends WebViewClient {

	final KidBrowserWebview activity;

	KidWebViewClient(KidBrowserWebview activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		activity.stopLoadingAnimation();
	}

	@Override
	public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
		super.onPageStarted(webview, url, favicon);
		activity.startLoadingAnimation();
	}

	/**
	 * Returning true keeps the WebView from loading the URL. Null URLs, URLs the parser rejects,
	 * URLs without a host, and pages with no current host are all blocked.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (url != null) {
			String siteToVisit;
			boolean doNotLoadUrl = false;

			try {
				siteToVisit = new URL(url).getHost();
				if (siteToVisit != null && activity.currentHost != null) {

					// A host passes if it equals currentHost or ends with "." plus currentHost. So
					// "news." followed by the host loads, but the host with an extra letter in
					// front does not, because the dot is required.
					doNotLoadUrl = !(siteToVisit.equals(activity.currentHost)
							|| siteToVisit.endsWith("." + activity.currentHost));

					if (doNotLoadUrl) {
						// The toast appears only for off-site hosts. Null hosts and unparsable
						// URLs are blocked without a message.
						Toast.makeText(activity.getBaseContext(),
								"Sorry, that leads outside the site",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					doNotLoadUrl = true;
				}
			} catch (MalformedURLException e) {
				doNotLoadUrl = true;
				e.printStackTrace();
			}

			return doNotLoadUrl;
		} else {
			return true;
		}
	}
}
