/*
 * Previews the image given by the imageUri extra and, on click, uploads it as a multipart form
 * POST in a background task. The task writes the boundary, part headers and file bytes by hand,
 * then passes the reply to UploadResultParser. On success the result is the image URL, which goes
 * back to the caller in the imageUrl extra with RESULT_OK before the activity finishes.
 */
package cn.calnenia.go.userinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;

import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.mapping.Logger;
import com.d.a.net.HttpClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadImageActivity extends BaseActivity {

	@ViewId(value = R.id.ivPicture)
	private ImageView ivPicture;

	@Extra
	private String imageUri;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_upload_image;
	}

	public void onClick(View view) {
		// Each click starts a new upload task.
		new UploadImageTask().execute();
	}

	class UploadImageTask extends TypedTask {

		public UploadImageTask() {
			super(UploadImageActivity.this, "", "正在上传图片");
		}

		protected JsonResult uploadImage(Object... params) {
			try {
				String boundary = "----WebKitFormBoundary6uAHdLGCGgcu0E0A";
				URL url = new URL(HttpClient.route("https://api.service.example/u/fileUpload_uploadImgForAndroid"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				// The boundary declared here must match the delimiter lines written below byte for
				// byte.
				conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary="
						+ boundary);
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				out.writeBytes("--" + boundary + "\r\n");
				// The file name is the text after the last separator; with no separator,
				// lastIndexOf gives -1 and the whole URI is used.
				String fileName = imageUri.substring(imageUri.lastIndexOf(File.separator) + 1);
				out
						.writeBytes("Content-Disposition: form-data; name=\"uploadFile\"; "
								+ "filename=\"" + fileName + "\"" + "\r\n");
				out.writeBytes("Content-Type: image/*" + "\r\n");
				out.writeBytes("\r\n");

				// The content resolver opens the URI, so content and file URIs both work; if the
				// stream is null, an empty part is sent.
				InputStream fis = getContentResolver().openInputStream(Uri.parse(imageUri));
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				if (fis != null) {
					try {
						while ((count = (fis.read(buffer))) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						fis.close();
					}
				}

				out.writeBytes("\r\n");
				// The closing delimiter has two trailing dashes, which end the multipart body.
				out.writeBytes("--" + boundary + "--" + "\r\n");
				// Reading the response completes the request; any exception yields a failure
				// result.
				String data = HttpClient.readStream(conn.getInputStream(), "utf-8");
				Logger.logObject(this, data);
				return new UploadResultParser(this, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return JsonResult.createFailure();
		}

		@Override
		public void onSuccess(Object result) {
			onUploadSuccess((String) result);
		}

		public void onUploadSuccess(String result) {
			Intent data = new Intent();
			data.putExtra("imageUrl", result);
			setResult(RESULT_OK, data);
			finish();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return uploadImage(params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ivPicture.setImageURI(Uri.parse(imageUri));
	}

}
