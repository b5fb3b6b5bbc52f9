/*
 * Turns a serve detail JSON response into a ServeActivity.ServeDetailData holding the serve and
 * its timeline entries. parseData delegates to parseServeDetail, which maps "serve" to a
 * ServeListItem and "serveViewpoints" to a list of TimelineItem through JsonMapper.
 */
package cn.calnenia.go.serve;

import cn.calnenia.go.model.ServeListItem;
import cn.calnenia.go.model.TimelineItem;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import org.json.JSONObject;

class ServeDetailLoader extends JsonResult {
    final ServeActivity activity;

    ServeDetailLoader(ServeActivity activity, String json)
            throws Exception {
        super(json);
        this.activity = activity;
    }

    protected ServeActivity.ServeDetailData parseServeDetail(JSONObject jsonobject)
            throws Exception {
        ServeActivity.ServeDetailData data = new ServeActivity.ServeDetailData();
        // Both keys are required: getJSONObject and getJSONArray throw when a key is missing or
        // has the wrong type, so a partly filled result is never returned.
        data.serve = JsonMapper.fromJsonObject(jsonobject.getJSONObject("serve"), ServeListItem.class);
        data.details = JsonMapper.parseList(jsonobject.getJSONArray("serveViewpoints"), TimelineItem.class);
        return data;
    }

    @Override
    protected Object parseData(JSONObject jsonobject)
            throws Exception {
        return parseServeDetail(jsonobject);
    }
}
