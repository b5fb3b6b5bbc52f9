/*
 * Parses a JSON response into a GroupInfo. The parseData override maps the given object through
 * JsonMapper, and RongGroupInfoProvider reads the result with getData.
 */
package cn.calnenia.go.im;

import org.json.JSONObject;

import cn.calnenia.go.model.GroupInfo;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

final class GroupDetailLoader extends JsonResult {
    GroupDetailLoader(String jsonValue) throws Exception {
        super(jsonValue);
    }

    public GroupInfo parseGroupInfo(JSONObject json) throws Exception {
        return JsonMapper.fromJsonObject(json, GroupInfo.class);
    }

    @Override
    public Object parseData(JSONObject json) throws Exception {
    return    parseGroupInfo(json);
    }
}
