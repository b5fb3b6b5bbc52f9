/*
 * Handles taps on a user's portrait in an IM conversation by starting UserHomeActivity, from the
 * given context, for the tapped user's id.
 */
package cn.calnenia.go;

import android.content.Context;

import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Opens the home of a user tapped in a conversation.
 */
class ConversationListener implements RongIM.ConversationBehaviorListener {
    final App app;

    ConversationListener(App app) {
        this.app = app;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // Every conversation type takes this path, and only the user's id is passed on; returning
        // true reports the tap as handled.
        context.startActivity(UserHomeActivity.createIntent(user.getUserId()));
        return true;
    }
}
