/*
 * Builds a ServeDemandData from a JSON response by mapping its "serves" array into ServiceInfo
 * objects; parseData is the hook that hands the object to parseServes.
 */
package cn.calnenia.go.userinfo.userhome;

import cn.calnenia.go.model.ServiceInfo;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

import org.json.JSONArray;
import org.json.JSONObject;

class ServeListLoader extends JsonResult {
    final ServeDemandFragment fragment;
    final ServeDemandFragment.ServeDemandData givenData;

    ServeListLoader(ServeDemandFragment fragment, String json, ServeDemandFragment.ServeDemandData data) throws Exception {
        super(json);
        this.fragment = fragment;
        givenData = data;
    }

    protected ServeDemandFragment.ServeDemandData parseServes(JSONObject jObj) throws Exception {
        // getJSONArray throws when the key is missing or is not an array, so a response without
        // "serves" fails the whole parse.
        JSONArray jArr = jObj.getJSONArray("serves");
        // parsed inside super(json), before givenData is assigned: fill a new holder
        ServeDemandFragment.ServeDemandData data = new ServeDemandFragment.ServeDemandData();
        data.serves = JsonMapper.parseList(jArr, ServiceInfo.class);
        return data;
    }

    /**
     * Whatever this returns becomes the parsed data, here always a fresh ServeDemandData.
     */
    @Override
    protected Object parseData(JSONObject jObj) throws Exception {
        return parseServes(jObj);
    }
}
