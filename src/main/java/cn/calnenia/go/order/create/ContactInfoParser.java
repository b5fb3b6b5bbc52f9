/*
 * Turns a JSON reply into a ContactInfo. The raw content goes to the JsonResult constructor, and
 * parseData hands the JSON object to parseContactInfo, which maps it onto ContactInfo through
 * JsonMapper.
 */
package cn.calnenia.go.order.create;

import org.json.JSONObject;

import cn.calnenia.go.model.ContactInfo;
import cn.calnenia.go.tools.net.JsonResult;

class ContactInfoParser extends JsonResult {
    final CreateOrderActivity.UserInfoTask requestHandler;
    ContactInfoParser(CreateOrderActivity.UserInfoTask requestHandler, String content) throws Exception {
        super(content);
        this.requestHandler = requestHandler;
    }

    protected ContactInfo parseContactInfo(JSONObject jobj) throws Exception {
        return com.d.a.mapping.JsonMapper.fromJsonObject(jobj, ContactInfo.class);
    }

    @Override
    protected Object parseData(JSONObject jobj) throws Exception {
        return parseContactInfo(jobj);
    }
}
