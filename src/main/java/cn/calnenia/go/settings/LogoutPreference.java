/*
 * A preference whose dialog asks the user to confirm logging out and calls App's logout when the
 * positive button is pressed. Every constructor ends with initDialog, so the title and message are
 * the same however the preference is inflated or built.
 */
package cn.calnenia.go.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import cn.calnenia.go.App;
import cn.calnenia.go.R;

public class LogoutPreference extends DialogPreference {

    /**
     * The one-argument and four-argument DialogPreference constructors exist only from API 21,
     * hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LogoutPreference(Context context) {
        super(context);
        initDialog();
    }

    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog();
    }

    public LogoutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDialog();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LogoutPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDialog();
    }

    /**
     * The title is the app name; the message asks the user to confirm leaving the current account.
     */
    private void initDialog() {
        setDialogTitle(R.string.app_name);
        setDialogMessage("确认退出当前账号？");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE acts; the negative button and any other value do nothing, so the
        // session stays in place.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                App.getInstance().logout();
        }
    }
}
