/*
 * Shows one private or group chat, chosen from the intent URI's path, and keeps the toolbar title
 * and menu in step with it. onCreate and onNewIntent both map the path to conversationType and
 * start a TargetNameLoader, which looks up the partner's or group's name off the main thread and
 * sets it as the title. onNewIntent also adjusts the menu and reloads the existing fragment. Menu
 * items open the partner's home page or the group info screen for targetId.
 */
package cn.calnenia.go.im;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.calnenia.go.R;
import cn.calnenia.go.model.GroupInfo;
import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.cache.UserInfoProviderImpl;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.inject.QueryParam;

public class ConversationActivity extends BaseActivity {

    // 1: private chat, 2: group chat
    private int conversationType;

    @QueryParam
    private String targetId;
    private Menu menu;
    private AppConversationFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getData().getPath();
        // Substring match on the path, checked in this order: a path containing "private" gives 1
        // and one containing "group" gives 2. A path with neither leaves the type at 0, so no menu
        // item is shown and no title is loaded.
        if (path.contains("private")) {
            conversationType = 1;
        } else if (path.contains("group")) {
            conversationType = 2;
        }
        new TargetNameLoader().execute();
        fragment = (AppConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fgmtConversation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        // Kept so onNewIntent can switch the visible item later.
        this.menu = menu;
        if (conversationType == 1) {
            menu.findItem(R.id.action_userhome).setVisible(true);
        } else if (conversationType == 2) {
            menu.findItem(R.id.action_group).setVisible(true);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = intent.getData().getPath();
        if (path.contains("private")) {
            conversationType = 1;
        } else if (path.contains("group")) {
            conversationType = 2;
        }
        new TargetNameLoader().execute();
        // Both items are set because the menu may still show the item for the previous
        // conversation's type.
        if (conversationType == 1) {
            menu.findItem(R.id.action_group).setVisible(false);
            menu.findItem(R.id.action_userhome).setVisible(true);
        } else if (conversationType == 2) {
            menu.findItem(R.id.action_group).setVisible(true);
            menu.findItem(R.id.action_userhome).setVisible(false);
        }
        // Reuses the fragment already in the layout and points it at the new intent's URI.
        fragment.reloadFromIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_userhome) {
            startActivity(UserHomeActivity.createIntent(targetId));
        } else {
            if (id == R.id.action_group) {
                startActivity(GroupInfoActivity.createIntent(targetId));
            }
            // The user-home item is consumed here. The group item opens the group screen and is
            // still passed to the superclass, like any other item.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private class TargetNameLoader extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return loadTargetName();
        }

        /**
         * Reads conversationType and targetId from the activity when the task runs. Returns null
         * for an unknown type or a failed lookup.
         */
        protected String loadTargetName(Void... voids) {
            if (conversationType == 1) {
                UserProfile profile = UserInfoProviderImpl.loadUserInfo(targetId);
                if (profile != null) {
                    return profile.getDisplayName();
                }
            } else if (conversationType == 2) {
                GroupInfo groupInfo = RongGroupInfoProvider.loadGroupInfo(targetId);
                if (groupInfo != null) {
                    return groupInfo.getGroupName();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String nameText) {
            showTargetName(nameText);
        }

        protected void showTargetName(String nameText) {
            // Null keeps whatever title the bar already has.
            if (nameText != null) {
                getSupportActionBar().setTitle(nameText);
            }
        }
    }
}
