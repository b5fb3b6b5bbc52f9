/*
 * Covers the helpers the browse screens rely on, all under Robolectric without extending
 * WithBackend. It checks TimelineItem ordering and the JsonMapper round trip, CommonUtils time-ago
 * text, date trimming and image URL building, and FaceBitmapCache URL parsing and cropping. The
 * Probe activity shows how ViewInjector fills annotated fields from intent extras, data URI query
 * parameters and views.
 */
package cn.calnenia.go.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.calnenia.go.model.TimelineItem;
import cn.calnenia.go.tools.bitmap.FaceBitmapCache;
import com.d.a.inject.Extra;
import com.d.a.inject.QueryParam;
import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;
import com.d.a.mapping.JsonMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Rules the browse screens (jobs 6-8) rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {
	@Test
	public void timelineIsSortedByDayThenSequenceAndSkippedFieldsStayOutOfJson() throws Exception {
		// The input is out of order, and b claims firstOfDay although it is second in day 1, so
		// the sort must reset that flag.
		List items = JsonMapper.parseList(new JSONArray("[{dayNumber:2,sequence:1,viewDesc:'c'},"
				+ "{dayNumber:1,sequence:2,viewType:1,viewDesc:'b',firstOfDay:true},{dayNumber:1,sequence:1,viewDesc:'a'}]"), TimelineItem.class);
		TimelineItem.sortAndMarkFirstOfDay(items);
		String order = "";
		for (Object o : items) {
			TimelineItem item = (TimelineItem) o;
			order += item.getViewDesc() + item.getViewType() + (item.isFirstOfDay() ? "*" : "") + " ";
		}
		// After sorting: a (day 1, seq 1), b (day 1, seq 2), c (day 2, seq 1); the flag is set on
		// a and c and cleared on b; a and c have the default viewType 0.
		assertEquals("a0* b1 c0* ", order);
		// the cache's round trip: the skipped flag is neither written nor read back
		String json = JsonMapper.toJson(items);
		assertFalse(json.contains("firstOfDay"));
		// fromJson rebuilds typed objects from the mapper's own output, so index 2 comes back as
		// the TimelineItem for c.
		TimelineItem back = (TimelineItem) ((List) JsonMapper.fromJson(json)).get(2);
		assertEquals("c", back.getViewDesc());
		assertEquals(2, back.getDayNumber());
		assertFalse(back.isFirstOfDay());
		assertEquals(Arrays.asList("10002", "10003"), JsonMapper.parseList(new JSONArray("['10002','10003']"), String.class));
		// numbers, booleans and nulls in a list, and a null field, come back as they were
		assertEquals(Arrays.asList(3, true, null, "a"), JsonMapper.fromJson(JsonMapper.toJson(Arrays.asList(3, true, null, "a"))));
		assertNull(((TimelineItem) JsonMapper.fromJson(JsonMapper.toJson(new TimelineItem()))).getViewDesc());
		// an object that names no class is an error, not its own text given back
		assertThrows(JSONException.class, () -> JsonMapper.fromJson("{viewDesc:'a'}"));
	}

	@Test
	public void timeAgoDatesAndImageUrls() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", CommonUtils.formatTimeAgo(now));
		// 5500 ms gives "5秒前" and 180500 ms gives "3分钟前", so partial units are dropped; three days
		// and one second gives "3天前", and 400 days gives "1年前".
		assertEquals("5秒前", CommonUtils.formatTimeAgo(now - 5500));
		assertEquals("3分钟前", CommonUtils.formatTimeAgo(now - 180500));
		assertEquals("3天前", CommonUtils.formatTimeAgo(now - 3 * 86400000L - 1000));
		assertEquals("1年前", CommonUtils.formatTimeAgo(now - 400 * 86400000L));
		// The date is written in the pattern timeAgoFromString parses; 7205000 ms is two hours and
		// five seconds, which reads as two hours.
		String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(new Date(now - 7205000));
		assertEquals("2小时前", CommonUtils.timeAgoFromString(twoHoursAgo));
		// Text that does not parse as a date gives an empty string.
		assertEquals("", CommonUtils.timeAgoFromString("昨天"));
		assertEquals("2015-10-01", CommonUtils.stripTime("2015-10-01T08:00:00"));
		assertEquals("2015-10-01", CommonUtils.stripTime("2015-10-01"));
		// A height of 0 drops the h part; an existing @face suffix is kept, and the size terms are
		// appended after an underscore.
		assertEquals("a.png@1e_1c_100w", CommonUtils.buildImageUrl("a.png", 100, 0));
		assertEquals("a.png@face_4_3_1e_1c_100w_50h", CommonUtils.buildImageUrl("a.png@face_4_3", 100, 50));
	}

	@Test
	public void faceUrlsAreCroppedToTheAskedRegion() throws Exception {
		// Both numbers after face_ parse, so the URL is a face request and getUrl strips the
		// suffix.
		FaceBitmapCache.FaceUrl face = FaceBitmapCache.parseFaceUrl("http://h/a.png@face_40_300");
		assertTrue(face.isFace());
		assertEquals("http://h/a.png", face.getUrl());
		// A non-numeric part such as 4x makes the URL an ordinary one.
		assertFalse(FaceBitmapCache.parseFaceUrl("http://h/a.png@face_4x_3").isFace());
		// A suffix that is not a face request is left in the URL unchanged.
		assertEquals("http://h/a.png@1e_1c_40w", FaceBitmapCache.parseFaceUrl("http://h/a.png@1e_1c_40w").getUrl());

		// A plain single-colour picture of 160 by 120 gives the cropper no face to find.
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// no face found: the middle 40 of the width; the height is shorter than asked and stays whole
		Bitmap cropped = new FaceBitmapCache(RuntimeEnvironment.getApplication())
				.load("http://h/a.png@face_40_300", new ByteArrayInputStream(png.toByteArray())).getBitmap();
		// The centred crop takes 40 of the 160 pixels of width; the 300 asked for is more than the
		// 120 available, so the full height is kept.
		assertEquals(40, cropped.getWidth());
		assertEquals(120, cropped.getHeight());
	}

	/**
	 * The field initialisers, 7 and "kept", show which fields the injector overwrites and which it
	 * leaves alone.
	 */
	public static class Probe extends Activity {
		@Extra String title;
		@Extra("n") int count = 7;
		@Extra String absent = "kept";
		@QueryParam String userId;
		@QueryParam("c") String city;
		@ViewId(android.R.id.text1) TextView label;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			TextView text = new TextView(this);
			text.setId(android.R.id.text1);
			setContentView(text);
			// Injection runs after setContentView so that the ViewId lookup finds the text1 view.
			ViewInjector.inject(this);
		}
	}

	@Test
	public void injectorFillsExtrasQueryParametersAndViews() {
		// The c parameter is percent-encoded in the URI and is expected to arrive decoded as the
		// city name.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://h/user?userId=10002&c=%E6%88%90%E9%83%BD"))
				.putExtra("title", "T").putExtra("n", 3);
		Probe probe = Robolectric.buildActivity(Probe.class, intent).create().get();
		assertEquals("T", probe.title);
		assertEquals(3, probe.count);
		// When the intent carries extras, a missing key is assigned null and replaces the initial
		// value.
		assertNull(probe.absent);
		assertEquals("10002", probe.userId);
		assertEquals("成都", probe.city);
		assertNotNull(probe.label);

		// without extras or data nothing is assigned; a new intent is read again
		Probe bare = Robolectric.buildActivity(Probe.class, new Intent()).create().get();
		// With no extras or data at all, every initial value survives, including count 7 and
		// absent "kept".
		assertEquals(7, bare.count);
		assertEquals("kept", bare.absent);
		assertNull(bare.userId);
		// injectFromIntent fills an existing instance from a different intent, overwriting the
		// values assigned at creation.
		ViewInjector.injectFromIntent(bare, intent);
		assertEquals(3, bare.count);
		assertEquals("成都", bare.city);
	}
}
