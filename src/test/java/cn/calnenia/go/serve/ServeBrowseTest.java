/*
 * Tests ServeActivity's detail page, opened from an intent built by createIntent with a service
 * key, and ImageActivity. Timeline rows are read with the row and text helpers from
 * GuidesBrowseTest. Menu actions are driven with RoboMenuItem, and each started intent is popped
 * from the shadow queue right after the action that started it. The image test checks that the
 * viewer loads the picture from the backend and tints the window background with a colour taken
 * from it.
 */
package cn.calnenia.go.serve;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.image.ImageActivity;
import cn.calnenia.go.order.create.CreateOrderActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import static cn.calnenia.go.serve.GuidesBrowseTest.row;
import static cn.calnenia.go.serve.GuidesBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: service detail, its timeline by day, a picture in the image viewer, the host's home and ordering. */
@RunWith(RobolectricTestRunner.class)
public class ServeBrowseTest extends WithBackend {
	@Test
	public void serveDetailShowsTimelineAndOpensPictureHomeAndOrder() {
		Intent intent = ServeActivity.createIntent("S1001");
		ServeActivity serve = Robolectric.buildActivity(ServeActivity.class, intent).setup().get();
		Backend.settle();
		// resolveActivity goes through the package manager, so this checks that the intent from
		// createIntent resolves to ServeActivity.
		assertEquals(ServeActivity.class.getName(), intent.resolveActivity(serve.getPackageManager()).getClassName());
		assertEquals("西安古城三日游", String.valueOf(((CollapsingToolbarLayout) serve.findViewById(R.id.collapsing_toolbar)).getTitle()));
		assertNotNull(((NetCacheImageView) serve.findViewById(R.id.ivHomePicture)).getDrawable());

		View day1 = row(serve, 0);
		assertEquals("第1天", text(day1, R.id.tvDayNumber));
		assertEquals("上午 骑行西安城墙，南门上、北门下。", text(day1, R.id.tvContent));
		View picture = row(serve, 1);
		// Row 1 continues day 1, so its day label is GONE; row 3 shows "第2天", so day 2 begins
		// there.
		assertEquals(View.GONE, picture.findViewById(R.id.tvDayNumber).getVisibility());
		assertNotNull(((NetCacheImageView) picture.findViewById(R.id.ivPicture)).getDrawable());
		assertEquals("第2天", text(row(serve, 3), R.id.tvDayNumber));

		picture.performClick();
		Intent image = shadowOf(serve).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		// contains checks only the picture path, leaving the host and anything appended to the URL
		// unchecked.
		assertTrue(image.getStringExtra("picUrl").contains("/img/vp_s1001_wall.png"));

		serve.onOptionsItemSelected(new RoboMenuItem(R.id.action_userhome));
		Intent home = shadowOf(serve).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.resolveActivity(serve.getPackageManager()).getClassName());
		// The host's home is addressed by a userId query parameter on the data URI.
		assertEquals("10002", home.getData().getQueryParameter("userId"));
		serve.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
		Intent order = shadowOf(serve).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		// Ordering passes the same host id, but as a string extra.
		assertEquals("10002", order.getStringExtra("userId"));
	}

	@Test
	public void imageViewerLoadsThePictureAndTakesItsColours() {
		String url = Backend.url() + "/img/head_10002.png";
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class,
				ImageActivity.createIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
		Backend.settle();
		NetCacheImageView picture = (NetCacheImageView) viewer.findViewById(R.id.ivPicture);
		// getUrl returns the URL the view was given, unchanged.
		assertEquals(url, picture.getUrl());
		assertNotNull(picture.getDrawable());
		// a muted picture (grey-green) tints the window background away from white
		TransitionDrawable background = (TransitionDrawable) viewer.getWindow().getDecorView().getBackground();
		// Layer 1 of the decor's TransitionDrawable is the colour the background moves to; it must
		// differ from opaque white, 0xffffffff.
		assertNotEquals(0xffffffff, ((ColorDrawable) background.getDrawable(1)).getColor());
	}
}
