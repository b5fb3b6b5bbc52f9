/*
 * Parses the user profile response into UserHomeData. The profile comes from the nested "u" object
 * and the content items from the "haokeInfo" array as ContentSummary. The authentication flags are
 * read from the top-level object itself as AuthStatus.
 */
package cn.calnenia.go.userinfo.userhome;

import cn.calnenia.go.model.AuthStatus;
import cn.calnenia.go.model.ContentSummary;
import cn.calnenia.go.model.UserDetail;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

import org.json.JSONArray;
import org.json.JSONObject;

class UserHomeLoader extends JsonResult {
    final UserHomeActivity activity;

    UserHomeLoader(UserHomeActivity activity, String json) throws Exception {
        super(json);
        this.activity = activity;
    }

    protected UserHomeActivity.UserHomeData parseProfile(JSONObject jObj) throws Exception {
        UserHomeActivity.UserHomeData data = new UserHomeActivity.UserHomeData();
        data.profile = JsonMapper.fromJsonObject(jObj.getJSONObject("u"), UserDetail.class);
        // A missing key makes getJSONObject or getJSONArray throw, which fails the whole parse and
        // ends in fetchData's failure path.
        JSONArray jArr = jObj.getJSONArray("haokeInfo");
        data.haokeItems = JsonMapper.parseList(jArr, ContentSummary.class);
        data.detail = JsonMapper.fromJsonObject(jObj, AuthStatus.class);
        return data;
    }

    @Override
    protected Object parseData(JSONObject jObj) throws Exception {
        return parseProfile(jObj);
    }
}
