/*
 * Shows one serve, chosen by the serveKey query parameter, as a header image, a title and a
 * timeline list. fetchData posts the key with an access-token query and wraps the reply in
 * ServeDetailLoader. showData then receives a ServeDetailData: its serve supplies the toolbar
 * title, the header image and userId, and its details go to a ServeDetailAdapter. userId drives
 * the user-home and order menu items, and colours from the header image tint the toolbar scrim and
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
import cn.calnenia.go.model.ServeListItem;
import cn.calnenia.go.model.TimelineItem;
import cn.calnenia.go.order.create.CreateOrderActivity;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.inject.QueryParam;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;
import com.d.a.net.HttpClient.RequestParams;

import java.util.List;

public class ServeActivity extends CachedListActivity {

	public static Intent createIntent(String serveKey) {
		return CommonUtils.buildViewIntent("guideapp://service.example/serveDetail", new RequestParams().put("serveKey", serveKey));
	}

	@QueryParam
	private String serveKey;

	@ViewId(R.id.toolbar)
	private Toolbar toolbar;

	@ViewId(R.id.recyclerView1)
	private RecyclerView recyclerView;

	@ViewId(R.id.collapsing_toolbar)
	private CollapsingToolbarLayout toolbarLayout;

	@ViewId(R.id.ivHomePicture)
	RecycleableNetCacheImageView ivHomePicture;

	private ServeDetailAdapter adapter;

	private int currentColor = Color.WHITE;

	/**
	 * Null until showServeDetail has run; both menu actions check it first.
	 */
	private String userId;

	/**
	 * Holds the result of one detail request. showServeDetail reads the serve's title, picture and
	 * user id and passes details to the adapter.
	 */
	public static class ServeDetailData {
		ServeListItem serve;

		List<TimelineItem> details;
	}

	protected void showServeDetail(ServeDetailData data) {
		ServeListItem serve = data.serve;
		toolbarLayout.setTitle(serve.getTitle());
		String imageUrl = serve.getPictureHome();
		// Posted to the view's queue, so ServeImageRunnable loads the image later on the UI
		// thread.
		ivHomePicture.post(new ServeImageRunnable(this, imageUrl));

		userId = serve.getUserId();
		// The adapter calls TimelineItem.sortAndMarkFirstOfDay on this list before storing it.
		adapter.setItems(data.details);
	}

	@Override
	protected void showData(Object data) {
		showServeDetail(((ServeDetailData) data));
	}

	@Override
	protected void enableHomeUp() {
		setSupportActionBar(toolbar);
		super.enableHomeUp();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_serve;
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ServeDetailAdapter();
		recyclerView.setAdapter(adapter);
		ivHomePicture.setOnImageLoadListener(new ServePaletteListener());
	}

	@Override
	protected String getCacheKey() {
		// Gives one cache entry per serve, for example "serveDetail_abc" for key "abc"; a null key
		// gives "serveDetail_null".
		return "serveDetail_" + serveKey;
	}

	@Override
	protected JsonResult fetchData() {
		JsonResult result;
		RequestParams params = new AccessTokenQuery()
				.put("serveKey", serveKey);
		// Any exception while fetching or while building the loader becomes
		// JsonResult.createFailure.
		try {
			String json = new HttpClient().fetchWithParams(
					"https://service.example/u/serve_showServeDetail", params);
			result = new ServeDetailLoader(this, json);
		} catch (Exception e) {
			e.printStackTrace();
			result = JsonResult.createFailure();
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_serve, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Both items return true even while userId is still null, so the tap is consumed but
		// nothing opens until the detail has loaded.
		if (id == R.id.action_userhome) {
			if (userId != null)
				startActivity(UserHomeActivity.createIntent(userId));
			return true;
		} else if (id == R.id.action_order) {
			if (userId != null) {
				Intent intent = new Intent(this, CreateOrderActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Tints the toolbar scrim and the window background with colours taken from the header image.
	private class ServePaletteListener implements android.support.v7.graphics.Palette.PaletteAsyncListener,
			NetCacheImageView.OnImageLoadListener {

		@Override
		public void onImageLoaded(BitmapDrawable drawable) {
			Bitmap bitmap = drawable.getBitmap();
			android.support.v7.graphics.Palette.from(bitmap).generate(this);
		}

		/**
		 * The vibrant swatch sets the collapsed toolbar scrim. A muted swatch that differs from
		 * currentColor starts a 300 ms fade from the old colour to the new one and becomes the new
		 * currentColor. If the first image's muted colour is blue, the background fades from white
		 * to blue, and a later image with the same blue skips the fade.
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
				currentColor = swatch.getRgb();
				ServeActivity.this.getWindow()
						.setBackgroundDrawable(background);
				background.startTransition(300);
			}
		}

	}
}
