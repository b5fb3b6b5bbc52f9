/*
 * Parses a JSON response into a CityInfo by handing its "city" object to JsonMapper. The raw JSON
 * goes to the JsonResult constructor, and the overridden parseData hook delegates to parseCity.
 */
package cn.calnenia.go.serve;

import cn.calnenia.go.model.CityInfo;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import org.json.JSONObject;

class HaokeCityInfoLoader extends JsonResult {
    final HaokeListActivity.HaokeCityInfoTask task;

    HaokeCityInfoLoader(HaokeListActivity.HaokeCityInfoTask task, String json)
            throws Exception {
        super(json);
        this.task = task;
    }

    protected CityInfo parseCity(JSONObject jsonobject)
            throws Exception {
        // org.json's getJSONObject throws when "city" is missing or is not an object, so such a
        // response fails with an exception rather than yielding null.
        return JsonMapper.fromJsonObject(jsonobject.getJSONObject("city"), CityInfo.class);
    }

    @Override
    protected Object parseData(JSONObject jsonobject)
            throws Exception {
        return parseCity(jsonobject);
    }
}
