/*
 * Runs a three-step password reset screen: a phone number is checked and a code is requested, the
 * entered code is validated, and then the new password is submitted. Each step runs as a TypedTask
 * whose doInBackground calls the service through the shared http client and returns a JsonResult.
 * The onSuccess overrides swap the visible form, start the resend countdown, or enter the main
 * screen. Form fields are copied into phone, verifyCode and password on click, just before the
 * task that reads them starts. A Timer drives the countdown off the UI thread and posts button
 * updates back to it.
 */
package cn.calnenia.go.account;

import android.content.Intent;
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
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.cache.UserInfoProviderImpl;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseActivity {
    @ViewId(R.id.llCheckPhone)
    private LinearLayout llCheckPhone;
    @ViewId(R.id.llPassword)
    private LinearLayout llPassword;
    @ViewId(R.id.btGetCode)
    Button btGetCode;
    @ViewId(R.id.etPhone)
    private EditText etPhone;
    @ViewId(R.id.etCode)
    private EditText etCode;
    @ViewId(R.id.etPassword)
    private EditText etPassword;

    /**
     * Non-null only while a countdown runs; resetCountdown nulls it, and onDestroy cancels it if
     * it is still set.
     */
    private Timer timer;

    /**
     * Tick length in milliseconds; the duration is 60 ticks, which is 60000 ms.
     */
    private static final int COUNTDOWN_INTERVAL = 1000;
    private static final int COUNTDOWN_DURATION = 60 * COUNTDOWN_INTERVAL;

    /**
     * Seconds left on the resend button; the Timer thread writes it and the UI-thread tick
     * runnable reads it.
     */
    int countdown;

    private String phone;
    private String verifyCode;
    private String password;

    /**
     * One client for all three requests, with 60-second connect and read timeouts.
     */
    private HttpClient http = new ResetPasswordRequest(this);

    /**
     * Submits the new password. On success it stores the returned access token and, if a cached
     * profile exists for the user, fetches an imToken for the account before returning the result.
     */
    class ResetPasswordTask extends TypedTask<AccountInfo> {
        public ResetPasswordTask() {
            super(ResetPasswordActivity.this, "", "");
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            JsonResult result;

            AccessTokenQuery query = new AccessTokenQuery();
            // Only password is sent; nothing from the earlier phone and code steps is added to
            // this query.
            query.put("password", password);

            try {
                String text = http.fetchWithParams("https://service.example/u/userB_refundA", query);
                result = new ResetPasswordAccountParser(this, text);
                if (result.isSuccess()) {
                    AccountInfo account = (AccountInfo) result.getData();
                    // The token is stored through AccessTokenQuery before the second request,
                    // which reuses the same query object.
                    AccessTokenQuery.setAccessToken(account.getAccessToken());
                    UserProfile profile = UserInfoProviderImpl.loadUserInfo(account.getUserId());
                    // Without a cached profile no imToken is requested, and the account keeps
                    // whatever imToken the reset response mapped.
                    if (profile != null) {
                        // Clearing drops password so it is not sent along with the profile fields.
                        query.clear();
                        query.put("userId", profile.getUserId()).put("nickname", profile.getDisplayName())
                                .put("headPicture", profile.getHeadPicture());

                        text = http.fetchWithParams("https://service.example/u/im_getImToken", query);
                        JsonResult imTokenResult = new ResetPasswordImTokenParser(this, text);
                        // A failed imToken response does not fail the reset, because result still
                        // holds the reset response.
                        if (imTokenResult.isSuccess()) {
                            account.setImToken((String) imTokenResult.getData());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from either request or either parser turns into a generic failure
                // result.
                result = JsonResult.createFailure();
            }

            return result;
        }

        @Override
        public void onSuccess(AccountInfo accountInfo) {
            enterMain(accountInfo);
            Toast.makeText(ResetPasswordActivity.this, "密码重置成功", Toast.LENGTH_LONG).show();
        }
     }

    /**
     * Sends the entered code for validation; the task is typed Void, so onSuccess receives no
     * data.
     */
    private class VerifyCodeTask extends TypedTask<Void> {
        public VerifyCodeTask() {
            super(ResetPasswordActivity.this, "", "");
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            JsonResult result;

            AccessTokenQuery query = new AccessTokenQuery();
            query.put("code", verifyCode);

            try {
                String text = http.fetchWithParams("https://service.example/u/userB_validateRefundCode", query);
                result = new JsonResult.NullResult(text);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }

            return result;
        }

        @Override
        public void onSuccess(Void param) {
            // Hides the phone and code form and reveals the password form for the last step.
            llCheckPhone.setVisibility(View.GONE);
            llPassword.setVisibility(View.VISIBLE);
            showSnackbar("手机号验证成功，请设置新密码");
        }
    }

    /**
     * Asks the service to send a code to phone; on success the resend countdown starts.
     */
    private class SendCodeTask extends TypedTask<Void> {
        public SendCodeTask() {
            super(ResetPasswordActivity.this, "", "");
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            JsonResult result;

            AccessTokenQuery query = new AccessTokenQuery();
            query.put("telephone", phone);

            try {
                String text = http.fetchWithParams("https://service.example/u/userB_sendARefundCode", query);
                result = new JsonResult.NullResult(text);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }

            return result;
        }

        @Override
        public void onSuccess(Void param) {
            showSnackbar("验证码已发送到您的手机，请注意查收");
            // The button stays disabled until resetCountdown. countdown starts at (60000 + 1000) /
            // 1000 = 61, so the first run at delay 0 lowers it to 60 and shows "(60s)".
            btGetCode.setEnabled(false);
            countdown = (COUNTDOWN_DURATION + COUNTDOWN_INTERVAL) / COUNTDOWN_INTERVAL;
            // A new Timer is created per send; the disabled button keeps a second countdown from
            // starting while one runs.
            timer = new Timer();
            timer.schedule(new CountdownTask(), 0, COUNTDOWN_INTERVAL);
        }
    }

    /**
     * Runs every second on the Timer's thread, lowering countdown and handing each view change to
     * the UI thread.
     */
    class CountdownTask extends TimerTask {
        // lets the UI runnables reach the activity
        final ResetPasswordActivity activity = ResetPasswordActivity.this;

        private CountdownTask() {
        }

        @Override
        public void run() {
            // Trace: 61 becomes 60 on the first run and 1 becomes 0 on the 61st, which shows
            // "(0s)". The 62nd run finds 0 and resets, about 61 seconds after sending.
            if (countdown > 0) {
                --countdown;
                // Views may only be touched on the main thread, so the tick is posted there rather
                // than run here.
                runOnUiThread(new ResetPasswordCountdownTick(this));
            } else {
                // runs no more, so the reset is posted once
                cancel();
                runOnUiThread(new ResetPasswordCountdownReset(this));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    /**
     * Called on the UI thread through ResetPasswordCountdownReset; it cancels the Timer, restores
     * the button, and nulls timer so onDestroy skips it.
     */
    final void resetCountdown() {
        timer.cancel();
        btGetCode.setEnabled(true);
        btGetCode.setText("获取验证码");
        timer = null;
    }

    /**
     * Each branch copies one field and checks it against a pattern before starting the matching
     * task, so a task never starts with input that failed its check.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btGetCode:
                phone = etPhone.getText().toString();
                // Requires 11 digits: 1, then 3, 5, 7 or 8, then nine more digits. For example,
                // 13812345678 passes and 12812345678 fails.
                if (phone.matches("1[3578]\\d{9}")) {
                    new SendCodeTask().execute();
                    // Focus moves to the code field right away, without waiting for the send
                    // result.
                    etCode.requestFocus();
                } else {
                    showSnackbar("请输入正确格式的手机号码");
                }
                break;

            case R.id.btCheck:
                verifyCode = etCode.getText().toString();
                // At least one digit; no length limit is checked here.
                if (verifyCode.matches("\\d+")) {
                    new VerifyCodeTask().execute();
                } else {
                    showSnackbar("请输入格式正确的验证码");
                }
                break;

            case R.id.btSubmit:
                password = etPassword.getText().toString();
                // Six or more characters, where '.' matches any character except line terminators.
                if (password.matches(".{6,}")) {
                    new ResetPasswordTask().execute();
                } else {
                    showSnackbar("密码长度不得少于6位");
                }
                break;
        }
    }

    /**
     * Publishes the account app-wide, then opens MainActivity with NEW_TASK and CLEAR_TASK so the
     * reset flow and anything beneath it leave the back stack.
     */
    private void enterMain(AccountInfo accountInfo) {
        App.getInstance().updateUserInfo(accountInfo);

        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        openActivityWithFlags(MainActivity.class, flags);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no countdown ran or after resetCountdown; cancelling stops further
        // ticks from posting to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }
}
