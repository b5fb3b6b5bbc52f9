/*
 * Turns the profile reply into a UserDetail: parseData receives the data object from JsonResult,
 * and JsonMapper maps its nested u object. A missing u key makes getJSONObject throw, which fails
 * the parse.
 */
package cn.calnenia.go.userinfo;

import cn.calnenia.go.model.UserDetail;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import org.json.JSONObject;

class UserInfoParser extends JsonResult {
    final ModifyUserInfoActivity activity;

    UserInfoParser(ModifyUserInfoActivity activity, String data)
            throws Exception {
        super(data);
        this.activity = activity;
    }

    public UserDetail parseUserInfo(JSONObject data) throws Exception {
        return JsonMapper.fromJsonObject(
                data.getJSONObject("u"), UserDetail.class);
    }

    @Override
    public Object parseData(JSONObject obj) throws Exception {
        return parseUserInfo(obj);
    }
}
