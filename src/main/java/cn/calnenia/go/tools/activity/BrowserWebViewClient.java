/*
 * Sets BrowserActivity's toolbar title from each finished page and turns link taps into
 * ACTION_VIEW intents for this app's own package.
 */
package cn.calnenia.go.tools.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {
	final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.getSupportActionBar().setTitle(activity.webView.getTitle());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(activity.getPackageName());

		try {
			activity.startActivity(intent);
		} catch (Exception e) {

		}

		// True stops the WebView from loading the link itself, even when starting the intent
		// failed.
		return true;
	}
}
