/*
 * Lists the groups a given user has joined, built on CachedListActivity. fetchData requests the
 * user's group ids over HTTP and wraps the response in a UserGroupsLoader, and getCacheKey gives a
 * per-user key. showData hands the list to GroupAdapter, and each row binds one group id. Tapping
 * a row's info view opens GroupInfoActivity, and tapping its button opens the group chat.
 */
package cn.calnenia.go.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.cache.InfoObserverView;
import com.d.a.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.d.a.decoration.DividerItemDecoration;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class UserGroupsActivity extends CachedListActivity {
    @ViewId(R.id.recyclerView1)
    private RecyclerView recyclerView;
    @Extra
    private String userId;
    @Extra
    private String userName;
    private GroupAdapter adapter;

    public static Intent createIntent(Context context, String userId,String userName) {
        Intent intent = new Intent(context, UserGroupsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        return intent;
    }

    @Override
    protected void showData(Object data) {
        // The cast expects the list of group id strings that UserGroupsLoader produces.
        showGroups((List) data);
    }

    protected void showGroups(List groups) {
        adapter.setItems(groups);

        // An empty list still replaces the adapter's items before the snackbar is shown.
        if (groups.size() == 0)
            showSnackbar("该用户没有加入任何群组");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_groups;
    }

    @Override
    protected void injectViews() {
        // recyclerView and userName are used only after super.injectViews() has run, so they must
        // be set up by then.
        super.injectViews();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setTitle(userName + " 加入的群组");
    }

    @Override
    protected String getCacheKey() {
        // The key includes userId, so each user's group list is cached separately.
        return "userGroups_" + userId;
    }

    @Override
    protected JsonResult fetchData() {
        HttpClient.RequestParams tokenQuery = new AccessTokenQuery().put("userId", userId);
        JsonResult result;
        // A network or parse exception is printed and turned into a failure result, so the
        // exception is not passed on to the caller.
        try {
            String groupsJson = new HttpClient().fetchWithParams("https://www.app.example:8081/im/userGroups.php", tokenQuery);
            result = new UserGroupsLoader(this,groupsJson);
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonResult.createFailure();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload through onRefresh happens only for request code 0 with RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK)
            onRefresh();
    }

    /**
     * Adapter over group id strings. Every position uses the item_group_info layout and a
     * GroupHolder.
     */
    private static class GroupAdapter extends BitmapRecycleAdapter {
        private List items = new ArrayList();

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List items) {
            // Only the first element is checked: a non-String first item is rejected, while an
            // empty list passes.
            if (items.size() > 0 && !(items.get(0) instanceof String))
                throw new IllegalArgumentException("类型不匹配");

            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.item_group_info;
        }

        @Override
        protected Class getItemClass(int position) {
            return GroupHolder.class;
        }

        @Override
        protected Object getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * Row holder that binds one group id to its InfoObserverView and routes clicks on that view or
     * on the button.
     */
    private static class GroupHolder extends BaseViewHolder implements View.OnClickListener {
        @ViewId(R.id.obsUserInfo)
        private InfoObserverView observerView;
        @ViewId(R.id.btChatOrJoin)
        private Button button;
        private String groupId;

        public GroupHolder(View itemView) {
            // The injected views are used right after super(itemView), so they must be bound by
            // then.
            super(itemView);
            observerView.setOnClickListener(this);
            button.setOnClickListener(this);
        }

        @Override
        public void bind(Object data, int position) {
            // The id is kept so that onClick acts on the group this row last showed.
            groupId = (String) data;
            observerView.setGroupId(groupId);
        }

        @Override
        public void onClick(View v) {
            if (v == observerView) {
                v.getContext().startActivity(GroupInfoActivity.createIntent( groupId));
            } else if (v == button) {
                // The cast requires the row's context to be an Activity.
                CommonUtils.openGroupChat((Activity) v.getContext(), groupId);
            }
        }
    }
}
