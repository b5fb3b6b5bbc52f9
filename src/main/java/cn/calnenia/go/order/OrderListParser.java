/*
 * Parses an order-list response: parseData, the JsonResult hook, passes the data object to
 * parseOrders, which maps its "orders" array into a raw List of OrderStatus with JsonMapper, and a
 * missing "orders" key makes getJSONArray throw.
 */
package cn.calnenia.go.order;

import cn.calnenia.go.model.OrderStatus;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import java.util.List;

import org.json.JSONObject;

class OrderListParser extends JsonResult {

    final OrderListActivity orderListActivity;

    OrderListParser(OrderListActivity orderListActivity, String s) throws Exception {
        super(s);
        this.orderListActivity = orderListActivity;
    }

    protected List parseOrders(JSONObject data) throws Exception {
        return JsonMapper.parseList(data.getJSONArray("orders"), OrderStatus.class);
    }

    @Override
    protected Object parseData(JSONObject data) throws Exception {
        return parseOrders(data);
    }
}
