package cn.calnenia.go.tools;

import android.app.Activity;
import android.support.v7.app.h;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.BaseActivity;

public class DialogUtils {

    public static void showLoginDialog(Activity activity) {
        // A null current user means the user never logged in. Otherwise the session has expired.
        String message = App.getCurrentUser() == null ? "请先登录再使用此功能" : "登录失效，请重新登录";
        new h.a_2(activity)
                .a("我要走")
                .b(message)
                .a("登录", new LoginRedirectListener(activity))
                .b("返回", new FinishActivityListener(activity))
                .a(false).c();
    }

    public static void showMessage(BaseActivity activity, String message) {
        activity.showSnackbar(message);
    }

    public static void showErrorDialog(Activity activity, String errorMessage) {
        // A dialog is not shown on an activity that is already finishing.
        if (!activity.isFinishing()) {
            new h.a_2(activity).a(R.string.app_name).b(errorMessage)
                    .a(false).b("返回", new CloseDialogListener(activity)).c();
        }
    }

    public static void showNetworkError(BaseActivity activity) {
        activity.showMessage(R.string.message_network_problem, new Object[0]);
    }

}
