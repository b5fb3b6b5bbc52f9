/*
 * Saves the confirmed nickname on the activity, displays it, and marks the form modified for the
 * back-press and submit checks.
 */
package cn.calnenia.go.userinfo;

import cn.calnenia.go.tools.ui.TextInputDialog;

class NicknameListener implements TextInputDialog.OnConfirmListener {
	final ModifyUserInfoActivity activity;

	NicknameListener(ModifyUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(CharSequence s) {
		activity.nickname = s.toString();
		activity.tvNickname.setText(activity.nickname);
		activity.modified = true;
	}
}
