/*
 * Parses an upload reply by returning the url field of the data object that JsonResult hands to
 * parseData. getString throws when url is absent, which fails the parse.
 */
package cn.calnenia.go.userinfo;

import cn.calnenia.go.tools.net.JsonResult;

import org.json.JSONObject;

class UploadResultParser extends JsonResult {
    final UploadImageActivity.UploadImageTask task;

    UploadResultParser(UploadImageActivity.UploadImageTask task, String data) throws Exception {
        super(data);
        this.task = task;
    }

    protected String parseUploadUrl(JSONObject data) throws Exception {
        return data.getString("url");
    }

    @Override
    protected Object parseData(JSONObject obj) throws Exception {
        return parseUploadUrl(obj);
    }
}
