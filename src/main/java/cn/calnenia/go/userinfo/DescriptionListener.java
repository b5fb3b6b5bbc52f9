/*
 * Stores the text confirmed in the description dialog on the activity, shows it, and flags the
 * form as modified.
 */
package cn.calnenia.go.userinfo;

import cn.calnenia.go.tools.ui.TextInputDialog;

class DescriptionListener implements TextInputDialog.OnConfirmListener {
	final ModifyUserInfoActivity activity;

	DescriptionListener(ModifyUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(CharSequence s) {
		activity.description = s.toString();
		activity.tvDescription.setText(activity.description);
		activity.modified = true;
	}
}
