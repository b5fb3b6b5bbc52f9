/*
 * Parses a login response: JsonResult takes the raw text in its constructor, and the overridden
 * parseData maps the data JSON object onto an AccountInfo through JsonMapper. owner records the
 * LoginTask that created the parser.
 */
package cn.calnenia.go.account;

import cn.calnenia.go.model.AccountInfo;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;
import org.json.JSONObject;

class LoginAccountParser extends JsonResult {
    final LoginActivity.LoginTask owner;
    LoginAccountParser(LoginActivity.LoginTask owner, String text) throws Exception {
        super(text);
        this.owner = owner;
    }

    protected AccountInfo parseAccount(JSONObject obj) throws Exception {
        return JsonMapper.fromJsonObject(obj, AccountInfo.class);
    }

    @Override
    protected Object parseData(JSONObject obj) throws Exception {
        return parseAccount(obj);
    }
}
