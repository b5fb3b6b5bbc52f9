/*
 * Parses a registration response into an AccountInfo: the overridden parseData delegates to
 * parseAccount, which maps the JSON object through JsonMapper. parseAccount is protected, so a
 * subclass can change the mapping without touching parseData.
 */
package cn.calnenia.go.account;

import cn.calnenia.go.model.AccountInfo;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;
import org.json.JSONObject;

class RegisterAccountParser extends JsonResult {
    final RegisterActivity.RegisterTask owner;

    RegisterAccountParser(RegisterActivity.RegisterTask owner, String text) throws Exception {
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
