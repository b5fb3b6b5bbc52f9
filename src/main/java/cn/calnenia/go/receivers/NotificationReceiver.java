/*
 * Reacts to every broadcast it receives, whatever the intent, by calling connectIM on the App
 * singleton; CLASS_NAME holds this class's fully qualified name.
 */
package cn.calnenia.go.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.calnenia.go.App;

public class NotificationReceiver extends BroadcastReceiver{
    public static final String CLASS_NAME = NotificationReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        App.getInstance().connectIM();
    }
}
