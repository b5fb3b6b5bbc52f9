/*
 * Broadcasts loaded user profiles and group info to registered observers; init must run before
 * getInstance. Each request starts an AsyncTask whose background step loads the data. Its
 * post-execute step, on the main thread, notifies every observer with the result, and each
 * observer checks the id to decide whether it concerns it. Null results are not broadcast.
 */
package cn.calnenia.go.tools.cache;

import android.os.AsyncTask;

import cn.calnenia.go.im.RongGroupInfoProvider;
import cn.calnenia.go.model.GroupInfo;
import cn.calnenia.go.model.UserProfile;

import java.util.Observable;

public class InfoObservable extends Observable {

    private static InfoObservable instance;

    public static InfoObservable getInstance() {
        return instance;
    }

    public static void init() {
        instance = new InfoObservable();
    }

    public void requestUserInfo(String targetUserId) {
        //  另启动一个线程执行
        new UserInfoTask().execute(new String[]{targetUserId});
    }

    public void requestGroupInfo(String targetId) {
        //  另启动一个线程执行
        new GroupInfoTask().execute(new String[]{targetId});
    }

    private class GroupInfoTask extends AsyncTask {
        protected GroupInfo fetchGroupInfo(String... targetId) {
            return RongGroupInfoProvider.loadGroupInfo(targetId[0]);
        }

        protected void dispatchResult(GroupInfo groupInfo) {
            if (groupInfo != null) {
                // Observable notifies only after setChanged, and notifyObservers clears that flag
                // again, so each result needs its own call.
                setChanged();
                notifyObservers(groupInfo);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The varargs array is the String[] built in requestGroupInfo; only its first element
            // is used.
            return fetchGroupInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dispatchResult((GroupInfo) o);
        }
    }

    private class UserInfoTask extends AsyncTask {
        protected UserProfile fetchUserInfo(String... targetUserId) {
            return UserInfoProviderImpl.loadUserInfo(targetUserId[0]);
        }

        protected void deliverUserInfo(UserProfile profile) {
            if (profile != null) {
                setChanged();
                notifyObservers(profile);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchUserInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverUserInfo((UserProfile) o);
        }
    }

}
