/*
 * Exposes the library fragment's initFragment to the host activity, so the fragment can be
 * re-initialised from a new intent's URI.
 */
package cn.calnenia.go.im;

import android.content.Intent;

import io.rong.imkit.fragment.ConversationFragment;

public class AppConversationFragment extends ConversationFragment {

    public void reloadFromIntent(Intent intent) {
        initFragment(intent.getData());
    }
}
