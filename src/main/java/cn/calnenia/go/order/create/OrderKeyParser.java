/*
 * Reads the order key from a placed-order reply: parseData returns the "orderKey" string of the
 * JSON object, and getString throws when that key is missing.
 */
package cn.calnenia.go.order.create;

import org.json.JSONObject;

import cn.calnenia.go.tools.net.JsonResult;

class OrderKeyParser extends JsonResult {
    final CreateOrderTask task;
    OrderKeyParser(CreateOrderTask task_, String content) throws Exception {
        super(content);
        task = task_;
    }

    public String parseOrderKey(JSONObject jobj) throws Exception {
        return jobj.getString("orderKey");
    }

    @Override
    public Object parseData(JSONObject jobj) throws Exception {
        return parseOrderKey(jobj);
    }
}
