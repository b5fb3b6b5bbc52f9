/*
 * Logs a user in with a username and password. The values are copied into fields on click, and a
 * background task reads them, posts them, and parses the returned account. For a successful login
 * it then loads the user's profile and requests an IM token, before handing the account to
 * App.updateUserInfo and restarting at the main screen. A failed token response still returns the
 * login result, only without an IM token set, but any exception turns the whole result into a
 * failure.
 */
package cn.calnenia.go.account;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.model.AccountInfo;
import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.cache.UserInfoProviderImpl;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;

import com.d.a.inject.ViewId;
import com.d.a.mapping.Logger;
import com.d.a.net.HttpClient;

/**
 * @description 登录Activity
 */
public class LoginActivity extends BaseActivity {
    private String username;
    private String password;
    @ViewId(value = R.id.tvNickname)
    private EditText userNameText;
    @ViewId(value = R.id.textPassword)
    private EditText passwordText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 点击事件响应
     *
     * @param v 响应控件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                // Read here on the UI thread and used by LoginTask off it; no format check is made
                // before sending.
                username = userNameText.getText().toString();
                password = passwordText.getText().toString();
                new LoginTask().execute(new Void[0]);
                break;
            case R.id.btResetPassword:
                openActivity(ResetPasswordActivity.class);
                break;
            default:
                break;
        }
    }

    class LoginTask extends TypedTask {
        public LoginTask() {
            super(LoginActivity.this, "", "");
        }

        @Override
        public void onSuccess(Object data) {
            onLoginSuccess((AccountInfo) data);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return login((Void[]) params);
        }

        /**
         * 执行登录步骤
         *
         * @return 登录结果
         */
        protected JsonResult login(Void... params) {
            JsonResult result;
            //生成URL
            AccessTokenQuery query = new AccessTokenQuery();
            query.put("username", username)
                    .put("password", password);

            try {
                String res = new HttpClient().fetchWithParams("https://service.tripapp.example/u/userB_alogin", query);
                result = new LoginAccountParser(this, res);
                if (result.isSuccess()) {
                    AccountInfo user = (AccountInfo) result.getData();
                    // Stored statically on AccessTokenQuery before the follow-up requests, ahead
                    // of App.setCurrentUser setting it again once the login succeeds.
                    AccessTokenQuery.setAccessToken(user.getAccessToken());

                    UserProfile profile = UserInfoProviderImpl.loadUserInfo(user.getUserId());
                    if (profile != null) {
                        // The same query object is reused, so the credentials are removed before
                        // the IM token parameters are added.
                        query.clear();
                        query.put("userId", profile.getUserId())
                                .put("nickname", profile.getDisplayName())
                                .put("headPicture", profile.getHeadPicture());
                        String tokenStr = new HttpClient().fetchWithParams("https://service.tripapp.example/u/im_getImToken", query);
                        JsonResult imResult = new LoginImTokenParser(this, tokenStr);

                        if (imResult.isSuccess()) {
                            user.setImToken((String) imResult.getData());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from the token request after the login itself
                // succeeded, discards the result and reports failure.
                result = JsonResult.createFailure();
            }

            return result;
        }

        public void onLoginSuccess(AccountInfo account) {
            Logger.logObject(this, account);
            finishLogin(account);
        }
    }

    /**
     * updateUserInfo saves the account and reconnects IM; the main activity is then started on a
     * new, cleared task, so the login screen is not left in the back stack.
     */
    private void finishLogin(AccountInfo user) {
        App.getInstance().updateUserInfo(user);
        openActivityWithFlags(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * 菜单选择响应事件
     *
     * @param item 相应的菜单项
     * @return 已处理返回true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_register) {
            // CLEAR_TOP closes the activities above an existing RegisterActivity in the stack
            // instead of stacking another copy on top.
            openActivityWithFlags(RegisterActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
