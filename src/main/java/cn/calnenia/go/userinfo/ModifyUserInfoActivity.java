/*
 * Shows the current user's profile for editing and submits the changes. Data comes through the
 * cached-list base class: fetchData requests the profile by user id, UserInfoParser maps the
 * reply, and showData binds it under a per-user cache key. Edits arrive through dialog listeners
 * and picker results, which set the package-private fields and the modified flag; both the back
 * press and submit check that flag. The head picture goes through ImagePicker, whose results
 * return to onActivityResult until an uploaded URL is set. SaveUserInfoTask then posts every field
 * and clears the cached profile entries.
 */
package cn.calnenia.go.userinfo;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.image.ImagePicker;
import cn.calnenia.go.model.UserDetail;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.ui.TextInputDialog;

import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

public class ModifyUserInfoActivity extends CachedListActivity {

	@ViewId(value = R.id.ivHeadPicture)
	private RecycleableNetCacheImageView ivHeadPicture;

	@ViewId(value = R.id.tvNickname)
	TextView tvNickname;

	@ViewId(value = R.id.rgGender)
	private RadioGroup rgGender;

	@ViewId(value = R.id.tvDescription)
	TextView tvDescription;

	private String headPicUrl;

	String description;

	String nickname;

	private int gender;

	private boolean resultReceived;

	boolean modified;

	@Override
	protected void configureRefresh(SwipeRefreshLayout refresh) {
		refresh.setEnabled(false);
	}

	protected void bindUserInfo(UserDetail info) {
		// Once any activity result has arrived, later binds are skipped, so cached or fetched data
		// cannot overwrite a new head picture or other edits. Any sex value other than SEX_MALE
		// checks the female button.
		if (!resultReceived) {
			headPicUrl = info.getHeadPicture();
			ivHeadPicture.setImageUrl(headPicUrl);
			description = info.getDescription();
			tvDescription.setText(description);
			nickname = info.getNickname();
			tvNickname.setText(nickname);
			((RadioButton) findViewById(info.getSex() == UserDetail.SEX_MALE ? R.id.rbGenderMale : R.id.rbGenderFemale))
					.setChecked(true);
		}
	}

	@Override
	protected void showData(Object data) {
		UserDetail info = (UserDetail) data;
		bindUserInfo(info);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_user_info;
	}

	@Override
	protected String getCacheKey() {
		// This is the same key onSaveSuccess invalidates, so the next open after a successful save
		// fetches fresh data.
		return "userInfoDetail_" + App.getCurrentUserId();
	}

	@Override
	protected JsonResult fetchData() {
		try {
			AccessTokenQuery query = new AccessTokenQuery();
			query.put("userId", App.getCurrentUserId());
			String data = new HttpClient().fetchWithParams(
					"https://api.service.example/u/user_showUByUserId", query);
			// The parser is the result; any exception, including a failed request, yields a
			// failure result instead.
			return new UserInfoParser(this, data);
		} catch (Exception e) {
			e.printStackTrace();
			return JsonResult.createFailure();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set before the cancel check, so even a cancelled picker blocks later data binding.
		resultReceived = true;
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 5001:
			if (null != ImagePicker.captureUri) {
				// 拍照返回,直接crop
				ImagePicker.crop(this, ImagePicker.captureUri);
			}
			break;
		case 5002:
			if (data != null && null != data.getData()) {
				ImagePicker.crop(this, data.getData());
			}
			break;
		case 5003:
			// Uploads only when a crop target was recorded.
			if (null != ImagePicker.cropUri) {
				ImagePicker.uploadCropped(this);
			}
			break;
		case 5004:
			if (data != null) {
				// Reads the imageUrl extra, the same key UploadImageActivity writes on success.
				headPicUrl = data.getStringExtra("imageUrl");
				ivHeadPicture.setImageUrl(headPicUrl);
			}
			modified = true;
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (modified) {
			// Confirming finishes through DiscardChangesListener; the negative button just closes
			// the prompt and keeps the screen.
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("确认放弃所有修改并退出吗？")
					.setPositiveButton("放弃修改并退出",
							new DiscardChangesListener(this)).setNegativeButton("取消", null).show();
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivHeadPicture:
			showPhotoSourceDialog();
			break;
		case R.id.btSubmit:
			if (modified) {
				// Gender is read only at submit. Any checked id other than the male button,
				// including none (-1), maps to female.
				gender = rgGender.getCheckedRadioButtonId() == R.id.rbGenderMale ? UserDetail.SEX_MALE
						: UserDetail.SEX_FEMALE;
				trackTask(new SaveUserInfoTask(), new Void[0]);
			} else {
				// Nothing changed, so no request is sent.
				showSnackbar("资料未作出任何修改");
			}
			break;
		case R.id.tvDescription:
			TextInputDialog descriptionInputDialog = new TextInputDialog(this);
			descriptionInputDialog.setText(description);
			descriptionInputDialog.setTitle("个人简介");
			descriptionInputDialog.setOnConfirmListener(new DescriptionListener(this));
			descriptionInputDialog.show();
			break;
		case R.id.tvNickname:
			TextInputDialog nicknameInputDialog = new TextInputDialog(this);
			nicknameInputDialog.setText(nickname);
			nicknameInputDialog.setTitle("昵称");
			nicknameInputDialog.setOnConfirmListener(new NicknameListener(this));
			nicknameInputDialog.show();
			break;
		case R.id.rbGenderMale:
		case R.id.rbGenderFemale:
			// A radio click only flags the change; the value itself is read at submit.
			modified = true;
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The toolbar home button goes through the same unsaved-changes check as the back key.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class SaveUserInfoTask extends TypedTask {

		public SaveUserInfoTask() {
			super(ModifyUserInfoActivity.this, "", "");
		}

		protected JsonResult submitUserInfo(Object... params) {
			try {
				AccessTokenQuery query = new AccessTokenQuery();
				// All four fields are sent every time, changed or not.
				query.put("headPic", headPicUrl).put("nickname", nickname).put("sex", Integer.valueOf(gender))
						.put("desc", description);
				String s = new HttpClient().fetchWithParams("https://api.service.example/u/user_editInfo", query);
				return new JsonResult.NullResult(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return JsonResult.createFailure();
		}

		@Override
		public void onSuccess(Object result) {
			Void data = (Void) result;
			onSaveSuccess(data);
		}

		public void onSaveSuccess(Void result) {
			// Clears both cache keys for this user before closing; the detail key matches
			// getCacheKey.
			CacheManager.getInstance()
					.invalidate("userInfo_" + App.getCurrentUserId());
			CacheManager.getInstance().invalidate(
					"userInfoDetail_" + App.getCurrentUserId());
			Toast.makeText(ModifyUserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			ModifyUserInfoActivity.this.finish();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return submitUserInfo(params);
		}
	}

	private void showPhotoSourceDialog() {
		// Item index 0 is the camera and 1 is the gallery, matching the cases in
		// PhotoSourceListener.
		final String[] sources = new String[] { "拍照", "从手机中选择" };
		new AlertDialog.Builder(this).setTitle("获取图片方式")
				.setItems(sources, new PhotoSourceListener(this))
				.setNegativeButton("返回", null).show();
	}

}
