/*
 * Lists UserCity entries from a parameterless endpoint under one fixed cache key. fetchData wraps
 * the reply in HaokeListLoader, parseResponse goes through readCache, and showData hands the list
 * to a HaokeAdapter. The choose-city menu item starts CitySelectActivity. Its result runs
 * HaokeCityInfoTask, and on success OpenCityListener opens CityActivity for that city.
 */
package cn.calnenia.go.serve;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import cn.calnenia.go.R;
import cn.calnenia.go.model.CityInfo;
import cn.calnenia.go.model.UserCity;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.activity.CitySelectActivity;
import cn.calnenia.go.tools.activity.ProgressActivity;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;
import com.d.a.net.HttpClient.RequestParams;

import java.util.List;

public class HaokeListActivity extends CachedListActivity {

	@ViewId(R.id.recyclerView1)
	private RecyclerView recyclerView;

	private HaokeAdapter adapter;

	/**
	 * Generic casts are unchecked, so only the first element's type is tested. An empty list is
	 * accepted, and a list starting with anything other than a UserCity is rejected as a bad
	 * cache.
	 */
	@SuppressWarnings("unchecked")
	protected List<UserCity> readCache(String cache) throws Exception {
		List<UserCity> haoke = (List<UserCity>) super.parseResponse(cache);
		if (haoke.size() > 0 && !(haoke.get(0) instanceof UserCity)) {
			throw new Exception("invalid cache.");
		}
		return haoke;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void showData(Object data) {
		setItems((List<UserCity>) data);
	}

	protected void setItems(List<UserCity> items) {
		adapter.setItems(items);

	}

	/**
	 * Delegates to readCache, which calls the parent parser, so this method is not called again.
	 */
	@Override
	protected Object parseResponse(String response) throws Exception {
		return readCache(response);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_haoke_list;
	}

	@Override
	protected void injectViews() {
		// The recyclerView field is used only after super.injectViews has run.
		super.injectViews();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new HaokeAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected String getCacheKey() {
		// The key is constant, so every instance of this screen reads and writes the same cached
		// list.
		return "haokeList";
	}

	@Override
	protected JsonResult fetchData() {
		JsonResult result;
		// Failures while fetching or while building the loader become JsonResult.createFailure, so
		// nothing is thrown out of this method.
		try {
			String json = new HttpClient().fetch("http://service.example/home_webAppHaoke");
			result = new HaokeListLoader(this, json);
		} catch (Exception e) {
			e.printStackTrace();
			result = JsonResult.createFailure();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Request code 0 matches the startActivityForResult call for CitySelectActivity, and the
		// chosen name comes back in the "city" extra.
		if (request == 0 && result == RESULT_OK) {
			String city = data.getStringExtra("city");
			trackTask(new HaokeCityInfoTask(), city);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_haoke_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_choose_city) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			startActivityForResult(intent, 0);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Looks up a city by the name in its first parameter and wraps the reply in
	 * HaokeCityInfoLoader.
	 */
	class HaokeCityInfoTask extends JsonTask {

		public HaokeCityInfoTask() {
			super(new OpenCityListener());
		}

		protected JsonResult loadCityInfo(String... params) {
			JsonResult result;
			String cityName = params[0];
			RequestParams requestParams = new RequestParams().put("cityName",
					cityName);
			try {
				String json = new HttpClient().fetchWithParams(
						"http://service.example/search_getCityInfoForAndroid", requestParams);
				result = new HaokeCityInfoLoader(this, json);
			} catch (Exception e) {
				e.printStackTrace();
				result = JsonResult.createFailure();
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadCityInfo((String) params[0]);
		}
	}

	private class OpenCityListener extends
			ProgressActivity.ProgressListener {

		public void openCity(JsonTask task, CityInfo data) {
			startActivity(CityActivity.createIntent(data.getCityName(),
					data.getCityPic()));
		}

		@Override
		public void onSuccess(JsonTask task, Object data) {
			openCity(task, (CityInfo) data);
		}

	}
}
