/*
 * Wraps the demand search reply for a DemandSearchTask: the raw JSON goes to JsonResult, and the
 * parseData override maps the "demands" array to a list of TripSummary objects through JsonMapper.
 */
package cn.calnenia.go.search;

import cn.calnenia.go.model.TripSummary;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import java.util.List;

import org.json.JSONObject;

class DemandResult extends JsonResult {
    final SearchActivity.DemandSearchTask task;
    DemandResult(SearchActivity.DemandSearchTask task, String json) throws Exception{
        super(json);
        this.task = task;
    }

    protected List parseDemands(JSONObject root) throws Exception{
        // getJSONArray throws when "demands" is missing or is not an array.
        return JsonMapper.parseList(root.getJSONArray("demands"), TripSummary.class);
    }

    @Override
    protected Object parseData(JSONObject root) throws Exception{
        return parseDemands(root);
    }

}
