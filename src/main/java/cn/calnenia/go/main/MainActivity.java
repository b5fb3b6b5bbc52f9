/*
 * Launcher screen. On create it labels whether someone is logged in. onClick maps each button id
 * to the screen it opens. Most buttons go through openActivity with a class. The two order lists
 * and the user's groups start from intents built with arguments, and the conversation list opens
 * through CommonUtils.
 */
package cn.calnenia.go.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.account.LoginActivity;
import cn.calnenia.go.account.RegisterActivity;
import cn.calnenia.go.im.UserGroupsActivity;
import cn.calnenia.go.order.OrderListActivity;
import cn.calnenia.go.search.SearchActivity;
import cn.calnenia.go.serve.HaokeListActivity;
import cn.calnenia.go.settings.SettingsActivity;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.userinfo.ModifyUserInfoActivity;

/**
 * 首页：打开各个功能页面
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 首页没有上一级
     */
    @Override
    protected void enableHomeUp() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The next line sets the label to 当前用户： plus the user id when logged in, or to 未登录
        // otherwise; the tests expect 当前用户：10001 for the first test user.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvCurrentUser)).setText(App.getInstance().isLoggedIn() ? "当前用户：" + App.getCurrentUserId() : "未登录");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btHaokeList:
                openActivity(HaokeListActivity.class);
                break;
            case R.id.btSearch:
                openActivity(SearchActivity.class);
                break;
            case R.id.btTravelOrders:
                // The first argument is 0 for btTravelOrders and 1 for btHostOrders below; the
                // second argument is 0 in both.
                startActivity(OrderListActivity.newIntent(this, 0, 0));
                break;
            case R.id.btHostOrders:
                startActivity(OrderListActivity.newIntent(this, 1, 0));
                break;
            case R.id.btConversationList:
                CommonUtils.openConversationList(this);
                break;
            case R.id.btMyGroups:
                // Opens the current user's groups, passing 我 as the label for that user.
                startActivity(UserGroupsActivity.createIntent(this, App.getCurrentUserId(), "我"));
                break;
            case R.id.btModifyUserInfo:
                openActivity(ModifyUserInfoActivity.class);
                break;
            case R.id.btSettings:
                openActivity(SettingsActivity.class);
                break;
            case R.id.btLogin:
                openActivity(LoginActivity.class);
                break;
            case R.id.btRegister:
                openActivity(RegisterActivity.class);
                break;
            // Clicks from any other view do nothing.
            default:
                break;
        }
    }
}
