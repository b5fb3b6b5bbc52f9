/*
 * Holds the application-wide state: a static instance, the logged-in account and the IM connection
 * built on RongIM. On create it restores the saved account, registers IM listeners and providers,
 * connects, installs a cookie manager, initialises the bitmap and cache helpers and starts
 * UpdateService. When the connect callback reports a rejected token, requestImToken fetches a new
 * one on a background task, and updateImToken stores it and reconnects. Login and registration
 * hand a new account to updateUserInfo, which saves it, swaps currentUser and the access token,
 * and reconnects. Logout clears both and returns to the main screen.
 */
package cn.calnenia.go;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import cn.calnenia.go.account.AccountStore;
import cn.calnenia.go.im.RongGroupInfoProvider;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.model.AccountInfo;
import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.receivers.NotificationReceiver;
import cn.calnenia.go.tools.bitmap.BitmapLoader;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.cache.InfoObservable;
import cn.calnenia.go.tools.cache.UserInfoProviderImpl;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.update.UpdateService;

import com.d.a.mapping.Logger;
import com.d.a.net.HttpClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * @description 自定义Application类
 */
public class App extends Application {
    /**
     * Set first thing in onCreate, so the static getters below work only after the application has
     * been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * 当前用户
     */
    private AccountInfo currentUser;

    /**
     * Writes the token into the given account and into the store under that account's id, then
     * reconnects; connectIM reads the token from currentUser, so the new token is used only when
     * user is that same object.
     */
    private void updateImToken(AccountInfo user, String imToken) {
        Logger.logObject(this, "updateImToken:" + imToken);
        user.setImToken(imToken);
        AccountStore store = new AccountStore(this);
        store.updateImToken(user.getUserId(), imToken);
        connectIM();
    }

    /**
     * 获取当前用户
     */
    public static AccountInfo getCurrentUser() {
        // Dereferences instance, so calling this before onCreate throws NullPointerException;
        // returns null when nobody is logged in.
        return instance.currentUser;
    }

    /**
     * 重置当前用户
     *
     * @param user 新用户
     */
    private void setCurrentUser(AccountInfo user) {
        currentUser = user;
        // AccessTokenQuery keeps the token through a static setter; a null user sets it to an
        // empty string rather than leaving the previous token in place.
        AccessTokenQuery.setAccessToken(user == null ? "" : user.getAccessToken());
    }

    /**
     * 获取当前用户的id
     */
    public static String getCurrentUserId() {
        AccountInfo user = getCurrentUser();
        return user == null ? "" : user.getUserId();
    }

    /**
     * Registered in setupRongIM; only the kicked-offline status is acted on, and every other
     * status is just logged.
     */
    private class ConnectionStatusHandler implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            Logger.logObject(this, connectionStatus);
            switch (connectionStatus) {
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    //当前设备被踢下线，提示用户重新登录
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(NotificationReceiver.CLASS_NAME);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with request code
                    // 0, and notify id 0 makes a repeated kick replace the shown notification
                    // instead of adding a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(App.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    Notification notification = new NotificationCompat.Builder(App.this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle("出行助手")
                            .setContentText("即时通讯服务在其他设备登录，点击重新登录")
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .build();
                    notificationManager.notify(0, notification);
                    break;
            }
        }
    }

    private void initCaches() {
        BitmapLoader.init(this);
        CacheManager.init(this);
    }

    private void setupRongIM() {
        Logger.logObject(this, "setupRongIM");
        RongIM.init(this);

        RongIM.setConversationBehaviorListener(new ConversationListener(this));

        RongIMClient.setConnectionStatusListener(new ConnectionStatusHandler());
        RongIM.setUserInfoProvider(new UserInfoProviderImpl(), true);
        RongIM.setGroupInfoProvider(new RongGroupInfoProvider(), true);
    }

    final void requestImToken() {
        Logger.logObject(this, "requestImToken");
        // Uses the account that is current at call time; the task keeps that object and passes it
        // to updateImToken when the request finishes.
        new RequestImTokenTask().execute(currentUser);
    }

    class RequestImTokenTask extends AsyncTask<AccountInfo, Void, String> {
        private AccountInfo user;

        private RequestImTokenTask() {
        }

        /**
         * Runs on the background thread: loads the profile for the user id, sends its id, head
         * picture and display name, and unpacks the token through ImTokenResult; any exception or
         * unsuccessful result yields null.
         */
        protected String loadImToken(AccountInfo... users) {
            String imToken = null;
            user = users[0];

            UserProfile profile = UserInfoProviderImpl.loadUserInfo(user.getUserId());
            try {
                AccessTokenQuery query = new AccessTokenQuery();
                assert profile != null;
                query.put("userId", profile.getUserId())
                        .put("headPicture", profile.getHeadPicture())
                        .put("nickname", profile.getDisplayName());
                String res = new HttpClient().fetchWithParams("https://service.tripapp.example/u/im_getImToken", query);
                JsonResult result = new ImTokenResult(this, res);
                if (result.isSuccess()) {
                    imToken = (String) result.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imToken;
        }

        protected void onTokenFetched(String imToken) {
            // Runs on the main thread; a null token leaves the stored token as it was and starts
            // no reconnect.
            if (imToken != null) {
                updateImToken(user, imToken);
            }
        }

        @Override
        protected String doInBackground(AccountInfo... params) {
            return loadImToken(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onTokenFetched(s);
        }
    }

    public void updateUserInfo(AccountInfo newUser) {
        Logger.logObject(this, "updateUserInfo:\n" + newUser.toString());

        // Persists the account first, then switches the in-memory user and access token, then
        // drops the old IM connection and connects with the new account's token.
        AccountStore store = new AccountStore(this);
        store.saveAccount(newUser);
        setCurrentUser(newUser);

        try {
            // Any failure here is only printed, so the reconnect below still runs.
            RongIM.getInstance().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        connectIM();
    }

    public void connectIM() {
        Logger.logObject(this, "connectIM");
        if (currentUser == null) {
            RongIM.connect("abcdefg", null);
        } else {
            Logger.logObject(this, currentUser);
            RongIM.connect(currentUser.getImToken(), new ImConnectCallback(this));
        }
    }

    /**
     * 是否已登录
     *
     * @return 已登录返回true，否则false
     */
    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * 注销
     */
    public void logout() {
        AccountStore store = new AccountStore(this);
        store.clearRecentLogin();
        // Clearing currentUser makes isLoggedIn return false and empties the access token.
        setCurrentUser(null);

        //跳转到首页
        Intent intent = new Intent(App.this, MainActivity.class);
        // NEW_TASK is required to start an activity from the Application context; CLEAR_TASK
        // discards the existing back stack, so the user lands on a fresh main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: instance comes before anything that calls getInstance, the saved account
        // is restored before connectIM reads currentUser, and setupRongIM's init runs before
        // connect.
        instance = this;
        Logger.setEnabled(false);
        AccountStore store = new AccountStore(this);
        setCurrentUser(store.loadAccount());
        InfoObservable.init();
        setupRongIM();
        connectIM();
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // Installs a process-wide in-memory cookie store that accepts cookies from every host.
        CookieHandler.setDefault(cookieManager);
        initCaches();

        startService(new Intent(this, UpdateService.class));
    }
}
