/*
 * Turns a member list response for GroupInfoActivity into GroupMember objects, mapped from its
 * "members" array.
 */
package cn.calnenia.go.im;

import java.util.List;

import cn.calnenia.go.model.GroupMember;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;
import org.json.JSONObject;

class MembersLoader extends JsonResult {
    final GroupInfoActivity activity;

    MembersLoader(GroupInfoActivity activity, String jsonValue) throws Exception {
        super(jsonValue);
        this.activity = activity;
    }

    protected List parseMembers(JSONObject json) throws Exception {
        // A missing or non-array "members" field makes getJSONArray throw rather than yield an
        // empty list.
        return JsonMapper.parseList(json.getJSONArray("members"), GroupMember.class);
    }

    @Override
    protected Object parseData(JSONObject json) throws Exception {
        return parseMembers(json);
    }
}
