/*
 * Turns the data object of an order-detail response into an OrderActivity.OrderDetail. parseData,
 * the hook that JsonResult declares, hands the object to parseOrderDetail. That method maps the
 * "order" member to an OrderInfo and the "yUser" member to an InsurantInfo through JsonMapper.
 */
package cn.calnenia.go.order;

import cn.calnenia.go.model.InsurantInfo;
import cn.calnenia.go.model.OrderInfo;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import org.json.JSONObject;

class OrderDetailParser extends JsonResult {

    final OrderActivity orderActivity;

    OrderDetailParser(OrderActivity orderActivity, String text) throws Exception {
        super(text);
        this.orderActivity = orderActivity;
    }

    protected OrderActivity.OrderDetail parseOrderDetail(JSONObject data) throws Exception {
        OrderActivity.OrderDetail detail = new OrderActivity.OrderDetail();
        // org.json's getJSONObject throws when a key is absent or is not an object, so both
        // members must be present or the whole parse fails.
        detail.order = JsonMapper.fromJsonObject(data.getJSONObject("order"), OrderInfo.class);
        detail.haokeInfo = JsonMapper.fromJsonObject(data.getJSONObject("yUser"), InsurantInfo.class);
        return detail;
    }

    @Override
    protected Object parseData(JSONObject data) throws Exception {
        return parseOrderDetail(data);
    }
}
