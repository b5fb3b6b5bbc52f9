/*
 * Parses a user lookup reply for NetworkUserInfoTask: it maps the array under su to UserProfile
 * objects and returns the first. An empty array makes get(0) throw, and that propagates as the
 * declared Exception.
 */
package cn.calnenia.go.tools.cache;

import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class NetworkUserInfoResponse extends JsonResult {
    final UserInfoProviderImpl.NetworkUserInfoTask task;

    NetworkUserInfoResponse(UserInfoProviderImpl.NetworkUserInfoTask task, String text) throws Exception {
        super(text);
        this.task = task;
    }

    public UserProfile parseUserInfo(JSONObject object) throws Exception {
        JSONArray array = object.getJSONArray("su");
        List<UserProfile> list = JsonMapper.parseList(array, UserProfile.class);
        return list.get(0);
    }

    @Override
    public Object parseData(JSONObject object) throws Exception {
        return parseUserInfo(object);
    }
}
