/*
 * Wraps the server's reply for a ChargeTask: the raw JSON goes to JsonResult, and the parseData
 * override makes the payload the string found under the "charge" key.
 */
package cn.calnenia.go.pay;

import cn.calnenia.go.tools.net.JsonResult;

import org.json.JSONObject;

class ChargeResult extends JsonResult {
    final SelectPayChannelActivity.ChargeTask task;
    ChargeResult(SelectPayChannelActivity.ChargeTask task, String json) throws Exception{
        super(json);
        this.task = task;
    }

    protected String parseCharge(JSONObject root) throws Exception{
        // getString throws JSONException when "charge" is missing or null, so such a reply never
        // yields a null charge.
        return root.getString("charge");
    }

    @Override
    protected Object parseData(JSONObject root) throws Exception{
        return parseCharge(root);
    }

}
