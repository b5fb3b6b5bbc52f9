package cn.calnenia.go.search;

import cn.calnenia.go.model.ServiceInfo;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import java.util.List;

import org.json.JSONObject;

class ServeResult extends JsonResult {
    final SearchActivity.ServeSearchTask task;
    ServeResult(SearchActivity.ServeSearchTask task, String json) throws Exception{
        super(json);
        this.task = task;
    }

    /**
     * Maps the "serves" array to ServiceInfo items. getJSONArray throws JSONException if the key
     * is absent.
     */
    protected List parseServes(JSONObject root) throws Exception{
        return JsonMapper.parseList(root.getJSONArray("serves"), ServiceInfo.class);
    }

    @Override
    protected Object parseData(JSONObject root) throws Exception{
        return parseServes(root);
    }

}
