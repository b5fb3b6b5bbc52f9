/*
 * Closes the activity when the user confirms discarding edits, calling finish directly so the
 * unsaved-changes prompt is not raised again.
 */
package cn.calnenia.go.userinfo;

import android.content.DialogInterface;

class DiscardChangesListener implements DialogInterface.OnClickListener {
	final ModifyUserInfoActivity activity;

	DiscardChangesListener(ModifyUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
