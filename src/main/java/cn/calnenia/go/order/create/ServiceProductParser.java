/*
 * Turns a JSON reply into a ServiceProduct. The raw content goes to the JsonResult constructor,
 * and parseData maps the JSON object onto ServiceProduct through JsonMapper. The task that issued
 * the request is held in requestHandler.
 */
package cn.calnenia.go.order.create;

import org.json.JSONObject;

import cn.calnenia.go.model.ServiceProduct;
import cn.calnenia.go.tools.net.JsonResult;

class ServiceProductParser extends JsonResult {
    final CreateOrderActivity.YUserInfoTask requestHandler;
    ServiceProductParser(CreateOrderActivity.YUserInfoTask requestHandler, String content) throws Exception {
        super(content);
        this.requestHandler = requestHandler;
    }

    protected ServiceProduct parseServiceProduct(JSONObject jobj) throws Exception {
        return com.d.a.mapping.JsonMapper.fromJsonObject(jobj, ServiceProduct.class);
    }

    @Override
    protected Object parseData(JSONObject jobj) throws Exception {
        return parseServiceProduct(jobj);
    }
}
