/*
 * Parses the IM token response: parseData returns the imToken string from the data object, which
 * RequestImTokenTask reads through getData; getString throws if the field is missing.
 */
package cn.calnenia.go;

import cn.calnenia.go.tools.net.JsonResult;

import org.json.JSONObject;

class ImTokenResult extends JsonResult {
    final App.RequestImTokenTask task;

    /**
     * 构造器
     *
     * @param json 待解析的json字符串
     * @throws Exception 异常
     */
    ImTokenResult(App.RequestImTokenTask task, String json) throws Exception {
        super(json);
        this.task = task;
    }

    public String getImToken(JSONObject data) throws Exception {
        return data.getString("imToken");
    }

    @Override
    public Object parseData(JSONObject data) throws Exception {
        return getImToken(data);
    }
}
