/*
 * Reads the "isInGroup" field of a membership response for GroupInfoActivity.MembershipTask and
 * exposes it as the parsed data.
 */
package cn.calnenia.go.im;

import cn.calnenia.go.tools.net.JsonResult;
import org.json.JSONObject;

class JoinStatusLoader extends JsonResult {
    final GroupInfoActivity.MembershipTask task;

    JoinStatusLoader(GroupInfoActivity.MembershipTask task, String jsonValue) throws Exception {
        super(jsonValue);
        this.task = task;
    }

    protected Boolean parseJoinStatus(JSONObject json) throws Exception {
        // getBoolean throws if the field is missing or cannot be read as a boolean.
        return json.getBoolean("isInGroup");
    }

    @Override
    protected Object parseData(JSONObject json) throws Exception {
        return parseJoinStatus(json);
    }
}
