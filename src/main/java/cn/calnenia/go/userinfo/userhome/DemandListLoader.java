/*
 * Parses a demand-list response. The JsonResult base parses the json and calls parseData, which
 * turns the "demands" array into TripSummary objects inside a new ServeDemandData. That holder's
 * serves stay null until ServeDemandFragment.fetchData copies them in.
 */
package cn.calnenia.go.userinfo.userhome;

import cn.calnenia.go.model.TripSummary;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

import org.json.JSONArray;
import org.json.JSONObject;

class DemandListLoader extends JsonResult {
    final ServeDemandFragment fragment;
    final ServeDemandFragment.ServeDemandData givenData;

    DemandListLoader(ServeDemandFragment fragment, String json, ServeDemandFragment.ServeDemandData data) throws Exception {
        super(json);
        this.fragment = fragment;
        givenData = data;
    }

    protected ServeDemandFragment.ServeDemandData parseDemands(JSONObject jObj) throws Exception {
        // getJSONArray throws when the key is missing, so such a response makes the constructor
        // throw.
        JSONArray jArr = jObj.getJSONArray("demands");
        // parsed inside super(json), before givenData is assigned: fill a new holder
        ServeDemandFragment.ServeDemandData data = new ServeDemandFragment.ServeDemandData();
        data.demands = JsonMapper.parseList(jArr, TripSummary.class);
        return data;
    }

    @Override
    protected Object parseData(JSONObject jObj) throws Exception {
        return parseDemands(jObj);
    }
}
