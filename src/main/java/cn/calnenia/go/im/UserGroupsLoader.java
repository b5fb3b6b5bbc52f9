/*
 * Maps the "groups" array of a user groups response to a list of String group ids for
 * UserGroupsActivity. GroupAdapter rejects a list whose first element is not a String.
 */
package cn.calnenia.go.im;

import java.util.List;

import org.json.JSONObject;

import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

class UserGroupsLoader extends JsonResult {
    final UserGroupsActivity activity;

    UserGroupsLoader(UserGroupsActivity activity, String jsonValue) throws Exception {
        super(jsonValue);
        this.activity = activity;
    }

    protected List parseGroups(JSONObject json) throws Exception {
        return JsonMapper.parseList(json.getJSONArray("groups"), String.class);
    }

    @Override
    protected Object parseData(JSONObject json) throws Exception {
        return parseGroups(json);
    }
}
