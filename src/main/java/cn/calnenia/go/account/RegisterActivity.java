/*
 * Registers a new account in three steps on one screen: the phone number is sent to get a code,
 * the typed code is validated, and then a password is submitted. A successful validation hides the
 * phone and code section and shows the password section. Each step runs as a background task that
 * reads the value onClick copied into a field, and all three use the one httpClient instance.
 * Registration then follows the login flow: it fetches an IM token for the new account, hands the
 * account to App.updateUserInfo and restarts at the main screen. After a code is sent, a
 * one-second timer keeps the code button disabled for a countdown.
 */
package cn.calnenia.go.account;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.d.a.net.HttpClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 注册Activity
 */
public class RegisterActivity extends BaseActivity {
    private String newPassword;
    @ViewId(value = R.id.etCode)
    private EditText etCode;
    @ViewId(value = R.id.etPassword)
    private EditText etPassword;
    @ViewId(value = R.id.btGetCode)
    Button btGetCode;
    private String phone;
    private String verifyCode;
    @ViewId(value = R.id.llCheckPhone)
    private LinearLayout llCheckPhone;
    @ViewId(value = R.id.llPassword)
    private LinearLayout llPassword;
    private Timer timer;
    /**
     * One instance for every request on this screen, whereas LoginActivity builds a new HttpClient
     * for each request.
     */
    private HttpClient httpClient = new RegisterRequest(this);
    @ViewId(value = R.id.etPhone)
    private EditText etPhone;

    private class ValidateCodeTask extends TypedTask {
        public ValidateCodeTask() {
            super(RegisterActivity.this, "", "");
        }

        @Override
        public void onSuccess(Object data) {
            // Casting to Void succeeds only when data is null, so this callback uses nothing from
            // the response.
            onCodeVerified((Void) data);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return verifyCode((Void[]) params);
        }

        protected JsonResult verifyCode(Void... params) {
            JsonResult result;
            AccessTokenQuery query = new AccessTokenQuery();
            // verifyCode here is the activity's String field, not the enclosing verifyCode method.
            query.put("code", verifyCode);
            try {
                String res = httpClient.fetchWithParams("https://service.tripapp.example/u/userB_validateCode", query);
                result = new JsonResult.NullResult(res);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        /**
         * 验证成功回调
         *
         * @param nothing 结果，总是返回null，参数无用
         */
        public void onCodeVerified(Void nothing) {
            llCheckPhone.setVisibility(View.GONE);
            llPassword.setVisibility(View.VISIBLE);
            showSnackbar("手机号验证成功，请设置您的密码");
            btGetCode.setEnabled(false);
        }
    }

    private class SendCodeTask extends TypedTask {
        public SendCodeTask() {
            super(RegisterActivity.this, "", "");
        }

        @Override
        public void onSuccess(Object data) {
            onCodeSent((Void) data);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendCode((Void[]) params);
        }

        protected JsonResult sendCode(Void... params) {
            JsonResult result;
            AccessTokenQuery query = new AccessTokenQuery();
            query.put("telephone", phone);
            try {
                String res = httpClient.fetchWithParams("https://service.tripapp.example/u/userB_sendACode", query);
                result = new JsonResult.NullResult(res);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        /**
         * 验证码发送成功回调
         *
         * @param nothing null，无用参数
         */
        public void onCodeSent(Void nothing) {
            showSnackbar("验证码已发送到您的手机，请注意查收");
            btGetCode.setEnabled(false);
            // 开启计时器每秒执行定时任务
            countdown = 61;
            timer = new Timer();
            timer.schedule(new CountdownTask(), 0L, 1000L);
        }
    }

    /**
     * Same hand-off as LoginActivity.finishLogin: save the account and reconnect, then start the
     * main screen on a cleared task.
     */
    private void finishRegister(AccountInfo user) {
        App.getInstance().updateUserInfo(user);
        openActivityWithFlags(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    class RegisterTask extends TypedTask {
        public RegisterTask() {
            super(RegisterActivity.this, "", "");
        }

        @Override
        public void onSuccess(Object data) {
            onRegisterSuccess((AccountInfo) data);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return register((Void[]) params);
        }

        /**
         * 执行注册步骤
         *
         * @return 注册结果
         */
        protected JsonResult register(Void... params) {
            JsonResult result;
            //生成URL
            AccessTokenQuery query = new AccessTokenQuery();
            // Only the password is sent; the phone and code from the earlier steps are not
            // repeated in this request, which goes through the same httpClient they did.
            query.put("password", newPassword);

            try {
                String res = httpClient.fetchWithParams("https://service.tripapp.example/u/userB_registerA", query);
                result = new RegisterAccountParser(this, res);
                if (result.isSuccess()) {
                    AccountInfo user = (AccountInfo) result.getData();
                    // As in login, the token is stored on AccessTokenQuery before the IM token
                    // request; a missing profile or a failed token response still returns the
                    // registration result.
                    AccessTokenQuery.setAccessToken(user.getAccessToken());

                    UserProfile profile = UserInfoProviderImpl.loadUserInfo(user.getUserId());
                    if (profile != null) {
                        query.clear();
                        query.put("userId", profile.getUserId())
                                .put("nickname", profile.getDisplayName())
                                .put("headPicture", profile.getHeadPicture());
                        String tokenStr = httpClient.fetchWithParams("https://service.tripapp.example/u/im_getImToken", query);
                        JsonResult imResult = new RegisterImTokenParser(this, tokenStr);

                        if (imResult.isSuccess()) {
                            user.setImToken((String) imResult.getData());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one in the IM token step after the account was created,
                // reports failure to the task.
                result = JsonResult.createFailure();
            }

            return result;
        }

        /**
         * 注册成功回调
         *
         * @param account 返回的用户信息
         */
        public void onRegisterSuccess(AccountInfo account) {
            finishRegister(account);
            Toast.makeText(RegisterActivity.this, "注册成功，已为您自动登录", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCheck:
                verifyCode = etCode.getText().toString();
                // matches needs the whole string to be digits, so an empty field or "12a4" is
                // rejected without making a request.
                if (verifyCode.matches("\\d+")) {
                    new ValidateCodeTask().execute(new Void[0]);
                } else {
                    showSnackbar("请输入格式正确的验证码");
                }
                break;
            case R.id.btGetCode:
                phone = etPhone.getText().toString();
                // Eleven digits: 1, then 3, 5, 7 or 8, then nine more. "13812345678" passes, while
                // "12812345678" or a ten-digit number fails.
                if (phone.matches("1[3578]\\d{9}")) {
                    new SendCodeTask().execute(new Void[0]);
                    // Focus moves as soon as the task starts, before the send is known to have
                    // succeeded.
                    etCode.requestFocus();
                } else {
                    showSnackbar("请输入正确格式的手机号码");
                }
                break;
            case R.id.btSubmit:
                newPassword = etPassword.getText().toString();
                // Six or more characters of any kind except line breaks, so "abc12" is rejected
                // and "abc123" is accepted.
                if (newPassword.matches(".{6,}")) {
                    new RegisterTask().execute(new Void[0]);
                } else {
                    showSnackbar("密码长度不得少于6位");
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null if no code was sent or the countdown has already reset; cancelling stops
        // further ticks from being posted once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Seconds left in the countdown; CountdownTask decrements it on the Timer's own thread.
     */
    int countdown;

    class CountdownTask extends TimerTask {
        final RegisterActivity activity = RegisterActivity.this;

        private CountdownTask() {
        }

        @Override
        public void run() {
            // The decrement happens here on the Timer thread, and view updates are posted to the
            // UI thread through runOnUiThread.
            if (countdown > 0) {
                --countdown;
                runOnUiThread(new RegisterCountdownTick(this));
            } else {
                // runs no more, so the reset is posted once
                cancel();
                runOnUiThread(new RegisterCountdownReset(this));
            }
        }
    }

    final void resetCountdown() {
        // Cancelling an already-cancelled Timer again has no effect; clearing the field tells
        // onDestroy there is nothing left to cancel.
        timer.cancel();
        btGetCode.setEnabled(true);
        btGetCode.setText("获取验证码");
        timer = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_login) {
            // Returns to an existing LoginActivity in the stack, closing the activities above it.
            openActivityWithFlags(LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
