/*
 * Shows one page in a WebView: createIntent packs url and title as extras, the annotated fields
 * are filled from them, and onPostCreate sets the toolbar title and loads the URL through
 * HttpClient.route. BrowserWebViewClient then takes over titles and link taps.
 */
package cn.calnenia.go.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import cn.calnenia.go.R;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

public class BrowserActivity extends BaseActivity {

	@Extra
	private String url;
	@Extra
	private String title;

	@ViewId(R.id.webView1)
	WebView webView;

	public static Intent createIntent(Context context, String title, String url) {

		Intent intent = new Intent(context, BrowserActivity.class);
		// These keys equal the names of the @Extra fields.
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_browser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			webView.reload();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// A null or empty title falls back to the URL until onPageFinished sets the page's own
		// title.
		if (!TextUtils.isEmpty(title)) {
			getSupportActionBar().setTitle(title);
		} else {
			getSupportActionBar().setTitle(url);
		}

		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.loadUrl(HttpClient.route(url));
	}

}
