/*
 * Shows the list of UserCity entries for one city under a collapsing toolbar. The toolbar's title
 * is the city name, and its header image comes from the cityImg URL. fetchData posts the city with
 * an access-token query and wraps the reply in CityHaokeListLoader. The list then passes through
 * parseResponse and readCache into showData, which hands it to a HaokeAdapter. Choosing a city
 * from the menu starts CitySelectActivity, and its result runs CityInfoTask, whose listener opens
 * a new CityActivity for that city. Colours taken from the header image tint the toolbar scrim and
 * the window background.
 */
package cn.calnenia.go.serve;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cn.calnenia.go.R;
import cn.calnenia.go.model.CityInfo;
import cn.calnenia.go.model.UserCity;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.activity.CitySelectActivity;
import cn.calnenia.go.tools.activity.ProgressActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import com.d.a.inject.QueryParam;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;
import com.d.a.net.HttpClient.RequestParams;

import java.util.List;

public class CityActivity extends CachedListActivity {

	public static Intent createIntent(String city, String image) {
		return CommonUtils.buildViewIntent("guideapp://service.example/city", new RequestParams().put("cityName", city).put("cityImg", image));
	}

	@QueryParam
	private String cityName;

	/**
	 * Package-private so that CityImageReloader, in this package, can read it; the same holds for
	 * ivHomePicture.
	 */
	@QueryParam
	String cityImg;

	@ViewId(R.id.toolbar)
	private Toolbar toolbar;

	@ViewId(R.id.recyclerView1)
	private RecyclerView recyclerView;

	@ViewId(R.id.collapsing_toolbar)
	private CollapsingToolbarLayout toolbarLayout;

	@ViewId(R.id.ivHomePicture)
	RecycleableNetCacheImageView ivHomePicture;

	private HaokeAdapter adapter;

	/**
	 * Last colour the window background was faded to; it starts as white and is the start colour
	 * of the next fade.
	 */
	private int currentColor = Color.WHITE;

	/**
	 * The unchecked cast cannot check element types, so only the first element is tested: a list
	 * whose first item is not a UserCity is rejected as a bad cache, while an empty list is
	 * accepted.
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
	 * Delegates to readCache, which calls super.parseResponse, so this override does not call back
	 * into itself.
	 */
	@Override
	protected Object parseResponse(String response) throws Exception {
		return readCache(response);
	}

	@Override
	protected void enableHomeUp() {
		// The toolbar is installed as the support action bar before super.enableHomeUp runs, so
		// the home-up setting applies to it.
		setSupportActionBar(toolbar);
		super.enableHomeUp();
		// Posted to the view's queue, so CityImageReloader sets the image later on the UI thread
		// rather than inside this call.
		ivHomePicture.post(new CityImageReloader(this));
		toolbarLayout.setTitle(cityName);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_city;
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		// Uses the recyclerView and ivHomePicture fields, so it runs only after super.injectViews
		// has returned.
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new HaokeAdapter();
		recyclerView.setAdapter(adapter);
		ivHomePicture.setOnImageLoadListener(new PaletteColorListener());
	}

	@Override
	protected String getCacheKey() {
		// The key contains the city name, so each city keeps its own cached list; for cityName "X"
		// the key is "cityHaokeList_X".
		return "cityHaokeList_" + cityName;
	}

	@Override
	protected JsonResult fetchData() {
		JsonResult result;
		RequestParams params = new AccessTokenQuery().put("city", cityName);
		// Any exception from the request or from building the loader becomes
		// JsonResult.createFailure, so nothing is thrown out of this method.
		try {
			String json = new HttpClient().fetchWithParams("https://service.example/search_guider",
					params);
			result = new CityHaokeListLoader(this, json);
		} catch (Exception e) {
			e.printStackTrace();
			result = JsonResult.createFailure();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Request code 0 is the one onOptionsItemSelected uses to start CitySelectActivity. The
		// chosen name arrives in the "city" extra and becomes the task's only parameter.
		if (request == 0 && result == RESULT_OK) {
			String city = data.getStringExtra("city");
			trackTask(new CityInfoTask(), city);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_city, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reapplies the header image and title from the cityImg and cityName fields as they stand
		// after super.onNewIntent.
		ivHomePicture.setImageUrl(cityImg);
		toolbarLayout.setTitle(cityName);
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
	 * Looks up a city by name in the background. loadCityInfo reads only the first parameter and
	 * wraps the reply in CityInfoLoader.
	 */
	class CityInfoTask extends JsonTask {

		public CityInfoTask() {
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
				result = new CityInfoLoader(this, json);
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

		/**
		 * Opens another CityActivity for the returned city, passing its name and picture through
		 * createIntent.
		 */
		public void openCity(JsonTask task, CityInfo data) {
			startActivity(CityActivity.createIntent(data.getCityName(), data
					.getCityPic()));
		}

		@Override
		public void onSuccess(JsonTask task, Object data) {
			openCity(task, (CityInfo) data);
		}
	}

	// Tints the toolbar scrim and the window background with colours taken from the header image.
	private class PaletteColorListener implements android.support.v7.graphics.Palette.PaletteAsyncListener,
			NetCacheImageView.OnImageLoadListener {

		@Override
		public void onImageLoaded(BitmapDrawable drawable) {
			Bitmap bitmap = drawable.getBitmap();
			// Palette generation runs asynchronously, and its result arrives in onGenerated.
			android.support.v7.graphics.Palette.from(bitmap).generate(this);
		}

		/**
		 * The vibrant swatch colours the collapsed toolbar scrim. A muted swatch that differs from
		 * currentColor fades the window background to it over 300 ms. For example, a first image
		 * whose muted colour is grey fades the background from white to grey, and reloading the
		 * same image changes nothing because currentColor already equals grey.
		 */
		@Override
		public void onGenerated(android.support.v7.graphics.Palette palette) {
			android.support.v7.graphics.Palette.Swatch swatch = palette.getVibrantSwatch();
			if (swatch != null)
				toolbarLayout.setContentScrimColor(swatch.getRgb());
			swatch = palette.getMutedSwatch();
			if (swatch != null && currentColor != swatch.getRgb()) {
				TransitionDrawable background = CommonUtils
						.createTransitionDrawable(currentColor,
								swatch.getRgb());
				getWindow().setBackgroundDrawable(background);
				currentColor = swatch.getRgb();
				background.startTransition(300);
			}
		}

	}
}
