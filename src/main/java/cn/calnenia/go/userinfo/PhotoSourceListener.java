/*
 * Acts on the choice from the photo-source list: index 0 takes a photo and index 1 picks from the
 * gallery. The dialog is dismissed first, and other indices do nothing.
 */
package cn.calnenia.go.userinfo;

import android.content.DialogInterface;

import cn.calnenia.go.image.ImagePicker;

class PhotoSourceListener implements DialogInterface.OnClickListener {
	final ModifyUserInfoActivity activity;

	PhotoSourceListener(ModifyUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			ImagePicker.takePhoto(activity);
			break;
		case 1:
			ImagePicker.pickFromGallery(activity);
			break;
		}
	}
}
