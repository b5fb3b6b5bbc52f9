/*
 * Turns a member list response for GroupManageActivity into GroupMember objects, mapped from its
 * "members" array.
 */
package cn.calnenia.go.im;

import java.util.List;

import org.json.JSONObject;

import cn.calnenia.go.model.GroupMember;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

class GroupManageMembersLoader extends JsonResult {

	final GroupManageActivity activity;
	
	GroupManageMembersLoader(GroupManageActivity activity, String jsonValue) throws Exception {
		super(jsonValue);
		this.activity = activity;
	}
	
	protected List parseMembers(JSONObject json) throws Exception {
        // getJSONArray throws a JSONException when "members" is missing or not an array, so
        // parsing fails instead of returning an empty list.
        return JsonMapper.parseList(json.getJSONArray("members"), GroupMember.class);
    }

	@Override
	protected Object parseData(JSONObject json) throws Exception {
   return parseMembers(json);
	}
}
