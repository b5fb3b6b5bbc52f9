/*
 * Shows a group's members in a grid and, depending on whether the current user owns or belongs to
 * the group, offers chat, join, quit or manage actions. The member list goes through
 * CachedListActivity: fetchData downloads it under a per-group cache key, and showData fills the
 * adapter. Separately, MembershipTask asks the server whether the user is in the group, and its
 * LoadCallback calls updateButtons with the answer; onCreate and onNewIntent both start it. The
 * join and quit tasks call the server, update the buttons, clear the affected cache entries and
 * refresh the list.
 */
package cn.calnenia.go.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.model.GroupMember;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.cache.InfoObserverView;
import com.d.a.adapter.ReflectiveArrayAdapter;
import com.d.a.inject.QueryParam;
import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;
import com.d.a.net.HttpClient;

import java.util.List;

public class GroupInfoActivity extends CachedListActivity {


    @QueryParam
    private String groupId;

    @ViewId(R.id.gvMembers)
    private GridView gridView;
    @ViewId(R.id.obsUserInfo)
    private InfoObserverView observerView;
    @ViewId(R.id.btChat)
    private Button btChat;
    @ViewId(R.id.btJoin)
    private Button btJoin;
    @ViewId(R.id.btQuit)
    private Button btQuit;
    @ViewId(R.id.btManage)
    private Button btManage;
    private ReflectiveArrayAdapter membersAdapter;
    /**
     * True when the current user's id equals groupId, which is the same id GroupManageActivity
     * uses as the group id for the owner's group.
     */
    private boolean isGroupOwner;

    /**
     * Carries groupId as a groupId request parameter on the group URI. ConversationActivity's
     * group menu item uses this intent.
     */
    public static Intent createIntent(String groupId) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.put("groupId", groupId);
        return CommonUtils.buildViewIntent("shanxia://service.travel.example/group", params);
    }

    /**
     * Owner status wins over membership. An owner sees chat and manage, a member sees chat and
     * quit, and anyone else sees only join.
     */
    private void updateButtons(boolean isMember) {
        if (isGroupOwner) {
            btChat.setVisibility(View.VISIBLE);
            btJoin.setVisibility(View.GONE);
            btQuit.setVisibility(View.GONE);
            btManage.setVisibility(View.VISIBLE);
        } else if (isMember) {
            btChat.setVisibility(View.VISIBLE);
            btJoin.setVisibility(View.GONE);
            btQuit.setVisibility(View.VISIBLE);
            btManage.setVisibility(View.GONE);
        } else {
            // not a group member
            btChat.setVisibility(View.GONE);
            btJoin.setVisibility(View.VISIBLE);
            btQuit.setVisibility(View.GONE);
            btManage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureRefresh(SwipeRefreshLayout refreshLayout) {
        // Pull-to-refresh is off, so the list reloads only through the onRefresh calls made after
        // joining or quitting.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void showData(Object data) {
        showMembers((List) data);
    }

    protected void showMembers(List members) {
        // Clears first so that a reload replaces the grid instead of appending to it.
        membersAdapter.clear();
        membersAdapter.addAll(members);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void injectViews() {
        super.injectViews();
        // Done here because the injected views and the grid exist only after super.injectViews.
        // The adapter is created at the same point.
        observerView.setOnUpdateListener(new GroupInfoObserver(this));
        membersAdapter = new MembersAdapter(this);
        gridView.setAdapter(membersAdapter);
    }

    @Override
    protected String getCacheKey() {
        // One entry per group: groupId "42" gives "groupMembers_42". GroupManageActivity builds
        // its key the same way from the current user's id.
        return "groupMembers_" + groupId;
    }

    @Override
    protected JsonResult fetchData() {
        JsonResult result;
        AccessTokenQuery params = new AccessTokenQuery();
        params.put("groupId", groupId);
        try {
            HttpClient client = new HttpClient();
            String json = client.fetchWithParams("https://www.travel.example:8081/im/groupMembers.php", params);
            result = new MembersLoader(this, json);
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonResult.createFailure();
        }
        return result;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btJoin) {
            new JoinGroupTask().execute();
        } else if (id == R.id.btChat) {
            CommonUtils.openGroupChat(this, groupId);
        } else if (id == R.id.btQuit) {
            // Quitting needs confirmation. The negative button has no listener and just closes the
            // dialog.
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage("退出群组后您将无法接收群聊消息")
                    .setPositiveButton("仍然退出", new ConfirmClickListener(this))
                    .setNegativeButton("取消", null).show();
        } else if (id == R.id.btManage) {
            openActivity(GroupManageActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ownership is decided locally before MembershipTask runs, so an owner gets the owner
        // buttons whatever membership answer the server gives.
        isGroupOwner = App.getCurrentUserId().equals(groupId);
        observerView.setGroupId(groupId);
        new MembershipTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_info, menu);
        // The share text embeds the group URI with groupId appended, so the recipient gets a link
        // to this group.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.put("groupId", groupId);
        String url = HttpClient.appendParams("shanxia://service.travel.example/group", params);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "分享群组" + url);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "示例旅行群组");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareActionProvider.setShareIntent(shareIntent);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats onCreate's ownership check, observer setup and membership request against the
        // current groupId field.
        super.onNewIntent(intent);
        isGroupOwner = App.getCurrentUserId().equals(groupId);
        observerView.setGroupId(groupId);
        new MembershipTask().execute();
    }

    /**
     * Gets the row layout and the holder class. MembersHolder provides the View constructor and
     * the bind method that the adapter works with.
     */
    private static class MembersAdapter extends ReflectiveArrayAdapter {

        public MembersAdapter(Context context) {
            super(context, R.layout.item_group_member, MembersHolder.class);
        }
    }

    private static class MembersHolder implements ReflectiveArrayAdapter.ViewBinder {

        @ViewId(R.id.obsUserInfo)
        private InfoObserverView observerView;

        public MembersHolder(View view) {
            ViewInjector.injectViews(this, view);
        }

        public void bindMember(GroupMember member, int position) {
            observerView.setUserId(member.getUserId());
        }

        @Override
        public void bind(Object data, int position) {
            // Each list item must be a GroupMember, or this cast fails.
            bindMember((GroupMember) data, position);
        }
    }

    /**
     * Drives the buttons from MembershipTask. All buttons are hidden while the check runs, and
     * only a successful answer shows any again. Network errors and the finish step do nothing, so
     * the buttons stay hidden in those cases.
     */
    private class LoadCallback implements JsonTask.Listener {

        @Override
        public void onStart() {
            btChat.setVisibility(View.GONE);
            btJoin.setVisibility(View.GONE);
            btManage.setVisibility(View.GONE);
            btQuit.setVisibility(View.GONE);
        }

        @Override
        public void onError(JsonTask task, String message) {
            DialogUtils.showErrorDialog(GroupInfoActivity.this, message);
        }

        @Override
        public void onNetworkError(JsonTask task) {

        }

        @Override
        public void onSuccess(JsonTask task, Object result) {
            // The task's success value must be a Boolean membership flag.
            onResult(task, (Boolean) result);
        }

        public void onResult(JsonTask task, Boolean isMember) {
            updateButtons(isMember);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onUnauthorized(JsonTask task) {
            // An unauthorized response asks the user to log in instead of showing an error.
            DialogUtils.showLoginDialog(GroupInfoActivity.this);
        }
    }

    class MembershipTask extends JsonTask {

        public MembershipTask() {
            super(new LoadCallback());
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            return checkMembership(params);
        }

        /**
         * Uses the same catch-all failure handling as fetchData and sends only the access-token
         * query and groupId.
         */
        protected JsonResult checkMembership(Object... params) {
            JsonResult result;
            HttpClient.RequestParams requestParams = new AccessTokenQuery().put("groupId", groupId);
            try {
                HttpClient client = new HttpClient();
                String json = client.fetchWithParams("https://www.travel.example:8081/im/isInGroup.php", requestParams);
                result = new JoinStatusLoader(this, json);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }
    }

    /**
     * Posts a join request. The response is wrapped as a NullResult, and the success value is cast
     * to Void, so it carries no data.
     */
    private class JoinGroupTask extends TypedTask {

        public JoinGroupTask() {
            super(GroupInfoActivity.this, "", "");
        }

        @Override
        public void onSuccess(Object result) {
            onJoined((Void) result);
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            return requestJoin(params);
        }

        protected JsonResult requestJoin(Object... params) {
            JsonResult result;
            HttpClient.RequestParams requestParams = new AccessTokenQuery().put("groupId", groupId);
            try {
                HttpClient client = new HttpClient();
                String json = client.fetchWithParams("https://www.travel.example:8081/im/joinGroup.php", requestParams);
                result = new JsonResult.NullResult(json);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        /**
         * On success the user is shown as a member and taken straight into the group chat.
         * RESULT_OK tells the caller that membership changed.
         */
        public void onJoined(Void v) {
            updateButtons(true);
            CommonUtils.openGroupChat(GroupInfoActivity.this, groupId);
            setResult(RESULT_OK);
            // reset cache to make updated result
            CacheManager.getInstance().invalidate(getCacheKey());
            // The current user's group list is dropped too, because it now includes this group.
            CacheManager.getInstance().invalidate("userGroups_" + App.getCurrentUserId());
            // Reloads the member grid after its cache entry is gone.
            onRefresh();
        }
    }

    /**
     * The counterpart of JoinGroupTask for leaving the group through quitGroup.php.
     */
    class QuitGroupTask extends TypedTask {

        public QuitGroupTask() {
            super(GroupInfoActivity.this, "", "");
        }

        @Override
        public void onSuccess(Object result) {
            onQuitted((Void) result);
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            return requestQuit(params);
        }

        protected JsonResult requestQuit(Object... params) {
            JsonResult result;
            HttpClient.RequestParams requestParams = new AccessTokenQuery().put("groupId", groupId);
            try {
                HttpClient client = new HttpClient();
                String json = client.fetchWithParams("https://www.travel.example:8081/im/quitGroup.php", requestParams);
                result = new JsonResult.NullResult(json);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        public void onQuitted(Void v) {
            // Uses the same cache and result handling as onJoined but does not open the chat. A
            // snackbar confirms the exit.
            updateButtons(false);
            setResult(RESULT_OK);
            CacheManager.getInstance().invalidate(getCacheKey());
            CacheManager.getInstance().invalidate("userGroups_" + App.getCurrentUserId());
            onRefresh();
            showSnackbar("已退出群组");
        }
    }


}
