/*
 * Lets the user pick a province and city on a web page: the page is prefilled with any current
 * values as p and c query parameters, and its script calls save through the nativeInterface
 * bridge, which returns both values as a RESULT_OK result and closes the screen.
 */
package cn.calnenia.go.tools.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.calnenia.go.R;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CitySelectActivity extends BaseActivity {

	@ViewId(R.id.webView1)
	private WebView webView;
	
	@Extra
	private String province;
	@Extra
	private String city;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "nativeInterface");
		// If either value is missing, the page opens with no query.
		if(province==null||city==null){
			webView.loadUrl(HttpClient.route("https://www.portal.example/userinfo/cityselect.html"));
		}
		else {
			try {
				province=URLEncoder.encode(province, "UTF-8");
				city=URLEncoder.encode(city, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webView.loadUrl(HttpClient.route("https://www.portal.example/userinfo/cityselect.html?p="+province+"&c="+city));
		}
	}

	@JavascriptInterface
	public void save(String province, String city) {
		// If either value is the placeholder literal, no result is set and the caller sees
		// RESULT_CANCELED.
		if (!province.equals("请选择") && !city.equals("请选择")) {
			Intent data = new Intent();
			data.putExtra("province", province);
			data.putExtra("city", city);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
