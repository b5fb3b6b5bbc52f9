package cn.calnenia.go.order.create;

import org.json.JSONObject;

import cn.calnenia.go.model.ServiceProduct;
import cn.calnenia.go.tools.net.JsonResult;

/**
 * Turns the data object of the response into a ServiceProduct.
 */
class OrderParser extends JsonResult {
    final CreateOrderActivity.YUserInfoTask requestHandler;
    /**
     * The request handler is only kept. Parsing uses nothing but the content.
     */
    OrderParser(CreateOrderActivity.YUserInfoTask requestHandler, String content) throws Exception {
        super(content);
        this.requestHandler = requestHandler;
    }

    protected ServiceProduct parseOrder(JSONObject jobj) throws Exception {
        return (ServiceProduct) com.d.a.mapping.JsonMapper.fromJsonObject(jobj, ServiceProduct.class);
    }

    @Override
    protected Object parseData(JSONObject jobj) throws Exception {
        return parseOrder(jobj);
    }
}
