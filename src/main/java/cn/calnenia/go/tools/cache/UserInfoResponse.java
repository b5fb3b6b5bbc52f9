/*
 * Parses the reply of the blocking user lookup in UserInfoProviderImpl: it maps the su array to
 * UserProfile objects and returns the first, so an empty array throws.
 */
package cn.calnenia.go.tools.cache;

import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class UserInfoResponse extends JsonResult {
    UserInfoResponse(String text) throws Exception {
        super(text);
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
