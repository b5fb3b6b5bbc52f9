/*
 * Same flow as CitySelectActivity with a third value: the school page is prefilled through p, c
 * and s query parameters, and its script's save call returns province, city and school and closes
 * the screen.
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

public class SchoolSelectActivity extends BaseActivity{

	@ViewId(R.id.webView1)
	private WebView webView;
	
	@Extra
	private String province;
	@Extra
	private String city;
	@Extra
	private String school;
	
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
		// All three values are needed to prefill; if any is missing the page opens with no query.
		if(province==null||city==null||school==null)
		{
			webView.loadUrl(HttpClient.route("https://www.portal.example/userinfo/schoolselect.html"));
		}
		else {
			try {
				// Encoding keeps characters such as & or spaces from breaking the query string
				// built below.
				province=URLEncoder.encode(province, "UTF-8");
				city=URLEncoder.encode(city, "UTF-8");
				school=URLEncoder.encode(school,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webView.loadUrl(HttpClient.route("https://www.portal.example/userinfo/schoolselect.html?p="+province+"&c="+city+"&s="+school));
		}
	}

	/**
	 * Called by page script through the nativeInterface bridge, on a WebView thread rather than
	 * the main thread.
	 */
	@JavascriptInterface
	public void save(String province, String city,String school) {
		// Any placeholder among the three leaves no result, so the caller gets RESULT_CANCELED.
		if (!province.equals("请选择") && !city.equals("请选择") && !school.equals("请选择")) {
			Intent data = new Intent();
			data.putExtra("province", province);
			data.putExtra("city", city);
			data.putExtra("school", school);
			setResult(RESULT_OK, data);
		}
		finish();
	}

}
