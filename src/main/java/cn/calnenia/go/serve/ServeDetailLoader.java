package cn.calnenia.go.serve;

import cn.calnenia.go.model.ServeListItem;
import cn.calnenia.go.model.TimelineItem;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import org.json.JSONObject;

/**
 * Parses serve detail data: the "serve" object and its "serveViewpoints" array.
 */
class ServeDetailLoader extends JsonResult {
    final ServeActivity activity;

    ServeDetailLoader(ServeActivity serveactivity, String s)
            throws Exception {
        super(s);
        activity = serveactivity;
    }

    protected ServeActivity.ServeDetailData parseServeDetail(JSONObject jsonobject)
            throws Exception {
        // Both keys must be present, because getJSONObject and getJSONArray throw when a key is
        // missing.
        ServeActivity.ServeDetailData servedetaildata = new ServeActivity.ServeDetailData();
        servedetaildata.serve = JsonMapper.fromJsonObject(jsonobject.getJSONObject("serve"), ServeListItem.class);
        servedetaildata.details = JsonMapper.parseList(jsonobject.getJSONArray("serveViewpoints"), TimelineItem.class);
        return servedetaildata;
    }

    @Override
    protected Object parseData(JSONObject jsonobject)
            throws Exception {
        return parseServeDetail(jsonobject);
    }
}
