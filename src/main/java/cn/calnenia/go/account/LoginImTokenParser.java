/*
 * Pulls the imToken string from a response in the login flow for LoginTask; JSONObject.getString
 * throws when the key is missing, and that exception propagates out of parseData.
 */
package cn.calnenia.go.account;

import cn.calnenia.go.tools.net.JsonResult;
import org.json.JSONObject;

class LoginImTokenParser extends JsonResult {
    final LoginActivity.LoginTask owner;
    LoginImTokenParser(LoginActivity.LoginTask owner, String text) throws Exception {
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
