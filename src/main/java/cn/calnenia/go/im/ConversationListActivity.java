/*
 * A plain screen whose only job is to give BaseActivity the conversation-list layout.
 */
package cn.calnenia.go.im;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.BaseActivity;

public class ConversationListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_list;
    }
}
