/*
 * Lets a group owner review and remove members of the group whose id is the owner's own user id.
 * The member list is loaded and cached through CachedListActivity and shown in a RecyclerView.
 * Tapping a row opens the member's home page, and a long press asks for confirmation before
 * RemoveMemberTask posts the removal. After a removal the cache entry is cleared and the list is
 * refreshed.
 */
package cn.calnenia.go.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.model.GroupMember;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.adapter.BaseRecyclerAdapter;
import com.d.a.decoration.DividerItemDecoration;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends CachedListActivity {

    @ViewId(R.id.recyclerView1)
    private RecyclerView recyclerView;

    private ManageMembersAdapter membersAdapter;

    /**
     * Called from a row's confirm button. Each call runs the network request on a new task.
     */
    private void removeMember(String userId) {
        new RemoveMemberTask(userId).execute();
    }

    @Override
    protected void showData(Object data) {
        showMembers((List) data);
    }

    protected void showMembers(List members) {
        membersAdapter.setMembers(members);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_manage;
    }

    @Override
    protected void injectViews() {
        super.injectViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        membersAdapter = new ManageMembersAdapter();
        recyclerView.setAdapter(membersAdapter);
    }

    @Override
    protected String getCacheKey() {
        // Uses the same key format as GroupInfoActivity: user "u1" gives "groupMembers_u1", which
        // is also the key GroupInfoActivity uses for group "u1", so both screens share one cached
        // list.
        return "groupMembers_" + App.getCurrentUserId();
    }

    @Override
    protected JsonResult fetchData() {
        JsonResult result;
        AccessTokenQuery params = new AccessTokenQuery();
        // The owner's user id doubles as the group id.
        params.put("groupId", App.getCurrentUserId());
        try {
            HttpClient client = new HttpClient();
            String json = client.fetchWithParams("https://www.travel.example:8081/im/groupMembers.php", params);
            result = new GroupManageMembersLoader(this, json);
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonResult.createFailure();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private static class ManageMembersAdapter extends BitmapRecycleAdapter {

        /**
         * Starts empty so that getItemCount is 0 before data arrives. setMembers replaces this
         * reference with the caller's list rather than copying it.
         */
        private List members = new ArrayList();

        @Override
        public int getItemCount() {
            return members.size();
        }

        public void setMembers(List members) {
            this.members = members;
            notifyDataSetChanged();
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.item_group_manage;
        }

        @Override
        protected Class getItemClass(int position) {
            return GroupMemberHolder.class;
        }

        @Override
        protected Object getItem(int position) {
            return members.get(position);
        }
    }

    /**
     * One holder acts as the tap, long-press and dialog listener for its row, each working on
     * observerView's target id.
     */
    private static class GroupMemberHolder extends BaseRecyclerAdapter.BaseViewHolder
            implements DialogInterface.OnClickListener, View.OnClickListener,
            View.OnLongClickListener {

        @ViewId(R.id.obsUserInfo)
        private InfoObserverView observerView;
        @ViewId(R.id.tvJoinTime)
        private TextView tvJoinTime;

        public GroupMemberHolder(View view) {
            super(view);
            observerView.setOnLongClickListener(this);
            observerView.setOnClickListener(this);
        }

        @Override
        public void bind(Object data, int position) {
            GroupMember member = (GroupMember) data;
            observerView.setUserId(member.getUserId());
            // The join time is shown relative to now by formatTimeAgo, followed by a fixed suffix.
            tvJoinTime.setText(CommonUtils.formatTimeAgo(member.getJoinTime()) + " 加入群组");
        }

        /**
         * Only the confirm button reaches here, because onLongClick registers this holder as its
         * positive listener and none for cancel. The item's context must be a GroupManageActivity
         * for the cast to work.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((GroupManageActivity) itemView.getContext()).removeMember(observerView.getTargetId());
        }

        @Override
        public void onClick(View v) {
            v.getContext().startActivity(UserHomeActivity.createIntent(observerView.getTargetId()));
        }

        @Override
        public boolean onLongClick(View v) {
            // The owner's own row cannot be removed, since the owner's user id is the group id. An
            // error dialog is shown instead.
            if (observerView.getTargetId().equals(App.getCurrentUserId())) {
                DialogUtils.showErrorDialog((BaseActivity) v.getContext(),
                        "群主不能移出自己的账号");
            } else {
                new AlertDialog.Builder(v.getContext()).setTitle(R.string.app_name)
                        .setMessage("确定将成员 " + observerView.getName() + " 移出群组吗？\n他将无法继续接收群组消息。")
                        .setPositiveButton("移出群组", this).setNegativeButton("取消", null).show();
            }
            // Consumes the long press in both branches, so the plain click that opens the member's
            // home page does not also fire.
            return true;
        }
    }

    /**
     * Posts a removal for one user id. Only that id and the access-token query are sent, with no
     * group id.
     */
    private class RemoveMemberTask extends TypedTask {

        private String userId;

        public RemoveMemberTask(String userId) {
            super(GroupManageActivity.this, "", "");
            this.userId = userId;
        }

        @Override
        public void onSuccess(Object result) {
            onRemoved((Void) result);
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            return requestRemove(params);
        }

        protected JsonResult requestRemove(Object... params) {
            JsonResult result;
            HttpClient.RequestParams requestParams = new AccessTokenQuery().put("userId", userId);
            try {
                HttpClient client = new HttpClient();
                String json = client.fetchWithParams("https://www.travel.example:8081/im/removeFromGroup.php", requestParams);
                result = new JsonResult.NullResult(json);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        public void onRemoved(Void v) {
            // Drops the same key that getCacheKey returns, then refreshes and returns RESULT_OK so
            // the caller knows the members changed.
            CacheManager.getInstance().invalidate("groupMembers_" + App.getCurrentUserId());
            onRefresh();
            showSnackbar("操作成功");
            setResult(RESULT_OK);
        }
    }
}
