/*
 * Reads imToken from the im_getImToken response for ResetPasswordTask, which casts getData to
 * String. getString throws JSONException when the key is absent, and the task's catch turns that
 * into a failure result.
 */
package cn.calnenia.go.account;

import cn.calnenia.go.tools.net.JsonResult;
import org.json.JSONObject;

class ResetPasswordImTokenParser extends JsonResult {
    final ResetPasswordActivity.ResetPasswordTask owner;

    ResetPasswordImTokenParser(ResetPasswordActivity.ResetPasswordTask owner, String text) throws Exception {
        super(text);
        this.owner = owner;
    }

    protected String parseImToken(JSONObject obj) throws Exception {
        return obj.getString("imToken");
    }

    @Override
    protected Object parseData(JSONObject obj) throws Exception {
        return parseImToken(obj);
    }
}
