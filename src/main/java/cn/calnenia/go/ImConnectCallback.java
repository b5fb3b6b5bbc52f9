/*
 * Handles the outcome of App.connectIM: a rejected token or the RC_NAVI_RESOURCE_ERROR code makes
 * App.requestImToken fetch a new token and reconnect, while success and any other error are only
 * logged.
 */
package cn.calnenia.go;

import com.d.a.mapping.Logger;

import io.rong.imlib.RongIMClient;

class ImConnectCallback extends RongIMClient.ConnectCallback {
    final App app;

    ImConnectCallback(App app) {
        this.app = app;
    }

    @Override
    public void onTokenIncorrect() {
        app.requestImToken();
        Logger.logObject(app, "onTokenIncorrect");
    }

    @Override
    public void onSuccess(String s) {
        Logger.logObject(app, "onSuccess:" + s);
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        Logger.logObject(app, e);
        if (e == RongIMClient.ErrorCode.RC_NAVI_RESOURCE_ERROR) {
            app.requestImToken();
        }
    }
}
