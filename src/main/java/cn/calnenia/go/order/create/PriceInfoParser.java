/*
 * Pulls the price text from a price reply: parseData returns the "priceInfo" string of the JSON
 * object, which PriceCalculateTask shows in its confirmation dialog. A missing key throws.
 */
package cn.calnenia.go.order.create;

import org.json.JSONObject;

import cn.calnenia.go.tools.net.JsonResult;

class PriceInfoParser extends JsonResult {
    final PriceCalculateTask task;
    PriceInfoParser(PriceCalculateTask task_, String content) throws Exception {
        super(content);
        task = task_;
    }

    public String parsePriceInfo(JSONObject jobj) throws Exception {
        return jobj.getString("priceInfo");
    }

    @Override
    public Object parseData(JSONObject jobj) throws Exception {
        return parsePriceInfo(jobj);
    }
}
