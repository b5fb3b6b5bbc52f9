package cn.calnenia.go.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.calnenia.go.userinfo.UploadImageActivity;

import java.io.File;

/**
 * Gets a picture from the camera or gallery app, has the crop app cut it square and hands it to
 * UploadImageActivity. Each step returns to the activity's onActivityResult with its request code:
 * 5001 camera, 5002 gallery, 5003 crop, 5004 upload.
 */
public class ImagePicker {
	/**
	 * Where the camera app writes the photo; set by takePhoto.
	 */
	public static Uri captureUri;

	/**
	 * Where the crop app writes the cut picture; set by crop.
	 */
	public static Uri cropUri;

	private static Uri fileUri(Context context, String name) {
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return Uri.fromFile(new File(dir, name));
	}

	public static void takePhoto(Activity activity) {
		captureUri = fileUri(activity, "capture.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		activity.startActivityForResult(intent, 5001);
	}

	public static void pickFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 5002);
	}

	public static void crop(Activity activity, Uri source) {
		cropUri = fileUri(activity, "crop.jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		activity.startActivityForResult(intent, 5003);
	}

	public static void uploadCropped(Activity activity) {
		Intent intent = new Intent(activity, UploadImageActivity.class);
		intent.putExtra("imageUri", cropUri.toString());
		activity.startActivityForResult(intent, 5004);
	}
}
