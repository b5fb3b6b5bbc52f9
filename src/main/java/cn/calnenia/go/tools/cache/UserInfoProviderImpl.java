/*
 * Supplies user profiles to RongIM and to InfoObservable through loadUserInfo, which reads
 * CacheManager under the key userInfo_ plus the user id. A fresh entry is decoded and returned. A
 * stale one is returned too, while a NetworkUserInfoTask refetches it in the background and its
 * callback writes the result back to the cache. With no entry, the profile is fetched on the
 * calling thread, cached and returned. Any failure yields null.
 */
package cn.calnenia.go.tools.cache;

import android.net.Uri;

import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import com.d.a.mapping.JsonMapper;
import com.d.a.net.HttpClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class UserInfoProviderImpl implements RongIM.UserInfoProvider {

    public static UserProfile loadUserInfo(String targetUserId) {
        //  先从缓存加载信息。
        CacheManager.CacheEntry entry = CacheManager.getInstance().get("userInfo_" + targetUserId);
        if (entry.getStatus() == 1) {
            //  需要更新的缓存
            new NetworkUserInfoTask().execute(new String[]{targetUserId});

            try {
                return (UserProfile) JsonMapper.fromJson(entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (entry.getStatus() == 2) {
            //  不需要更新的缓存
            try {
                return (UserProfile) JsonMapper.fromJson(entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //  没有缓存
            AccessTokenQuery query = new AccessTokenQuery();
            query.put("userId", targetUserId);
            try {
                HttpClient client = new HttpClient();
                // This blocks the calling thread on the network request.
                String responseText = client.fetchWithParams("https://service.app.example/u/user_showUSimple", query);
                UserInfoResponse response = new UserInfoResponse(responseText);
                // Only a successful reply is cached; a failed one falls through to null, so the
                // next call tries again.
                if (response.isSuccess()) {
                    UserProfile profile = (UserProfile) response.getData();
                    CacheManager.getInstance().put("userInfo_" + targetUserId, JsonMapper.toJson(profile));
                    return profile;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public UserInfo getUserInfo(final String targetUserId) {
        UserProfile userProfile = loadUserInfo(targetUserId);
        // A null profile gives null; otherwise a fixed suffix is appended to the head picture URL
        // before it is parsed.
        return userProfile == null ? null :
                new UserInfo(userProfile.getUserId(), userProfile.getDisplayName(),
                        Uri.parse(userProfile.getHeadPicture() + "@1e_1c_72w_72p"));
    }

    /**
     * 从网络获取用户信息;
     */
    static class NetworkUserInfoTask extends JsonTask {

        public NetworkUserInfoTask() {
            super(new UserInfoTaskCallback());
        }

        protected JsonResult fetchUserInfo(String... targetUserId) {
            AccessTokenQuery query = new AccessTokenQuery();
            query.put("userId", targetUserId[0]);
            try {
                HttpClient client = new HttpClient();
                String responseText = client.fetchWithParams("https://service.app.example/u/user_showUSimple", query);
                // On an exception, a failure result is returned instead of throwing.
                return new NetworkUserInfoResponse(this, responseText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JsonResult.createFailure();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchUserInfo((String[]) params);
        }
    }

    private static class UserInfoTaskCallback implements JsonTask.Listener {
        @Override
        public void onStart() {

        }

        @Override
        public void onNetworkError(JsonTask task) {

        }

        public void saveUserInfo(JsonTask task, UserProfile profile) {
            // The key uses the returned profile's id, not the requested one, so it replaces the
            // stale entry only when the reply carries the same id.
            CacheManager.getInstance().put("userInfo_" + profile.getUserId(), JsonMapper.toJson(profile));
        }

        @Override
        public void onSuccess(JsonTask task, Object result) {
            saveUserInfo(task, (UserProfile) result);
        }

        /**
         * Errors are ignored, which leaves the stale entry in place for the next load to refresh.
         */
        @Override
        public void onError(JsonTask task, String message) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onUnauthorized(JsonTask task) {

        }
    }


}
