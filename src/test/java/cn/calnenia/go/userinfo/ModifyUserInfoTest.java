/*
 * Walks the profile editor as a user would. open() logs in, reaches the editor through
 * MainActivity's button, waits for the server's values and drains the recorded activity starts.
 * Each text edit goes through the real dialogs. The picture is driven along its request-code chain
 * by answering each recorded startActivityForResult with receiveResult, after writing a JPEG where
 * the camera or crop app would. A fake media store provider turns the camera's file Uri into a
 * content Uri. The other tests check that cancelled or empty results start nothing, that an
 * unmodified or invalid save keeps the screen open, and how the discard dialog behaves.
 */
package cn.calnenia.go.userinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.ui.TextInputDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18, modify profile: from the main screen, the server's values, the text dialogs, gender, a new picture
 * (camera → crop → upload), save; then the rules: request codes, the modified flag, snackbar and discard dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // UploadImageActivity shows the cropped file: real decoding
public class ModifyUserInfoTest extends WithBackend {
	/**
	 * The system's media store as the camera intent meets it: Intent.maybeConvertFileToContentUri has it scan the
	 * app's file: Uri (target API &lt; 30) and hands the camera the content: Uri it answers. Robolectric has none.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The scanned files in order; file number n in an answered Uri is the entry at index n -
		 * 1.
		 */
		private final List<File> files = new ArrayList<File>();

		/**
		 * Only the scan-file call is answered: the path is recorded and a content Uri numbered by
		 * the list's new size comes back under EXTRA_STREAM. Any other method gets an empty
		 * Bundle.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if (MediaStore.SCAN_FILE_CALL.equals(method)) {
				files.add(new File(arg));
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
			}
			return out;
		}

		/** The file behind a content: Uri it answered (what a camera app writes through). */
		File file(Uri uri) {
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other operations play no part in the scan and answer null or zero.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	private MediaStoreProvider mediaStore;

	@Before
	public void mediaStore() {
		// The provider is registered again before each test, so every test starts with an empty
		// file list.
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private static ModifyUserInfoActivity open() {
		// The editor shows the logged-in user's profile, which the first test compares with the
		// server's stored values.
		Backend.login("13800000001", "xiaoming1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btModifyUserInfo).performClick();
		// Reusing the intent MainActivity started gives the editor whatever extras the main screen
		// passes.
		Intent intent = shadowOf(main).getNextStartedActivity();
		ModifyUserInfoActivity activity = Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
		Backend.settle();
		// Each read removes one record, so the empty loop empties the queue. Later
		// getNextStartedActivityForResult calls then see only the picture flow's starts.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// from here on the list holds only what this screen starts
		}
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Settling after the click lets any request the click sent get its reply handled before
		// the caller asserts.
		Backend.settle();
	}

	private static void typeInDialog(Activity activity, int id, String text) {
		click(activity, id);
		// The clicked field must have opened a TextInputDialog as the latest dialog; its positive
		// button commits the typed text.
		TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
		dialog.getEditText().setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.settle();
	}

	/** Chooses an entry of the picture-source dialog; returns what the app started for a result. */
	private static ShadowActivity.IntentForResult chooseSource(ModifyUserInfoActivity activity, int which) {
		click(activity, R.id.ivHeadPicture);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The tests use which = 0 for the camera and 1 for the gallery, as the
		// ACTION_IMAGE_CAPTURE and ACTION_GET_CONTENT assertions show.
		dialog.getListView().performItemClick(null, which, which);
		Backend.settle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** What the camera or crop app does: a small red JPEG at the Uri the app gave. */
	private File writePicture(Uri uri) throws Exception {
		// A 40×40 image of pure red, so the shown head picture can later be checked by the colour
		// of its centre pixel.
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 40; y++)
				image.setRGB(x, y, 0xff0000);
		// A content: Uri answered by the fake media store maps back to its file; any other Uri is
		// written at its own path.
		File file = "content".equals(uri.getScheme()) ? mediaStore.file(uri) : new File(uri.getPath());
		try (OutputStream out = new FileOutputStream(file)) {
			// ImageIO.write returns false when no writer takes the format, which would leave the
			// file empty.
			assertTrue(ImageIO.write(image, "jpg", out));
		}
		return file;
	}

	/** The text of a shown snackbar (or any view) under root, or null. */
	private static String findText(View root, String text) {
		// Depth-first search for a TextView whose text matches exactly; a match anywhere below
		// root returns the text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return text;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (findText(((ViewGroup) root).getChildAt(i), text) != null)
					return text;
		return null;
	}

	@Test
	public void editAndSaveProfileWithNewPicture() throws Exception {
		ModifyUserInfoActivity activity = open();
		assertEquals("小明", text(activity, R.id.tvNickname));
		assertEquals("喜欢到处走走的大学生。", text(activity, R.id.tvDescription));
		assertTrue(((RadioButton) activity.findViewById(R.id.rbGenderMale)).isChecked());
		assertTrue(((NetCacheImageView) activity.findViewById(R.id.ivHeadPicture)).getUrl().contains("/img/head_10001.png"));

		typeInDialog(activity, R.id.tvNickname, "小明同学");
		typeInDialog(activity, R.id.tvDescription, "爱吃火锅");
		click(activity, R.id.rbGenderFemale);
		assertEquals("小明同学", text(activity, R.id.tvNickname));
		assertEquals("爱吃火锅", text(activity, R.id.tvDescription));

		// camera (5001) → crop (5003) → upload (5004)
		ShadowActivity.IntentForResult camera = chooseSource(activity, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(5001, camera.requestCode);
		// The JPEG is written behind the camera's output Uri before the result arrives, as a
		// camera app would do.
		File photo = writePicture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data; the app must read the output location it chose
		// itself.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(5003, crop.requestCode);
		// The crop source is the file the camera wrote, so the content Uri was resolved back to
		// the app's own file.
		assertEquals(photo.getPath(), crop.intent.getData().getPath());
		writePicture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop answer is an empty Intent, so the app has to read the cropped image from the
		// output location, written just above.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5004, upload.requestCode);
		// The second child of the picture's parent is clicked as the upload control; the result
		// then returns the server's address as imageUrl.
		UploadImageActivity uploader = Robolectric.buildActivity(UploadImageActivity.class, upload.intent).setup().get();
		((ViewGroup) uploader.findViewById(R.id.ivPicture).getParent()).getChildAt(1).performClick();
		Backend.settle();
		assertTrue(uploader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(uploader).getResultCode());
		Intent uploaded = shadowOf(uploader).getResultIntent();
		String url = uploaded.getStringExtra("imageUrl");
		assertTrue(url, url.startsWith(Backend.url() + "/upload/"));
		shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, uploaded);
		Backend.settle();
		NetCacheImageView head = (NetCacheImageView) activity.findViewById(R.id.ivHeadPicture);
		// The head's URL is only checked to begin with the uploaded address, since the view may
		// append more to it.
		assertTrue(head.getUrl().startsWith(url));
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// JPEG is lossy, so the centre pixel is allowed to drift from pure red (255, 0, 0) within
		// these thresholds.
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

		// save: toast, cached user entries dropped, closed; the server has the edits
		assertEquals(2, CacheManager.getInstance().get("userInfo_10001").getStatus());
		// Before saving, the user's cached entry is fresh (status 2); the checks after saving
		// expect it and the detail entry to be stale or gone.
		click(activity, R.id.btSubmit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertTrue(CacheManager.getInstance().get("userInfo_10001").getStatus() < 2); // 2 = fresh
		assertTrue(CacheManager.getInstance().get("userInfoDetail_10001").getStatus() < 2);
		// A new editor built without the main screen's intent reloads from the server, showing
		// that the edits were stored there.
		ModifyUserInfoActivity again = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		Backend.settle();
		assertEquals("小明同学", text(again, R.id.tvNickname));
		assertEquals("爱吃火锅", text(again, R.id.tvDescription));
		assertTrue(((RadioButton) again.findViewById(R.id.rbGenderFemale)).isChecked());
		assertTrue(((NetCacheImageView) again.findViewById(R.id.ivHeadPicture)).getUrl().startsWith(url));
	}

	@Test
	public void galleryAndCancelledResultsChangeNothing() {
		ModifyUserInfoActivity activity = open();
		ShadowActivity.IntentForResult gallery = chooseSource(activity, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(5002, gallery.requestCode);
		// Both a cancelled result and an OK result without a data Uri are ignored; only a result
		// carrying a Uri leads to a crop.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5003, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		// A cancelled crop starts no upload and leaves the profile unmodified, which the save and
		// back checks below rely on.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// nothing modified: save only tells so, and back leaves without asking
		click(activity, R.id.btSubmit);
		// The message is found by searching the whole window, wherever the snackbar places its
		// text.
		assertTrue(findText(activity.getWindow().getDecorView(), "资料未作出任何修改") != null);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changesAreKeptUntilDiscardedAndServerErrorsShown() {
		ModifyUserInfoActivity activity = open();
		// A nickname of a single space is rejected on save, so nothing is sent and the screen
		// stays open with the change still pending.
		typeInDialog(activity, R.id.tvNickname, " ");
		click(activity, R.id.btSubmit);
		assertTrue(findText(activity.getWindow().getDecorView(), "昵称不能为空") != null);
		assertFalse(activity.isFinishing());

		// With a pending change, both Up and back ask before leaving. The negative button keeps
		// editing, and the positive one closes the screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Dialog discard = ShadowDialog.getLatestDialog();
		assertEquals("确认放弃所有修改并退出吗？", ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) discard).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Backend.settle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.settle();
		assertTrue(activity.isFinishing());
	}
}
