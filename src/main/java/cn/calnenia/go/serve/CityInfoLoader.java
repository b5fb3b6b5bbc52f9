/*
 * Wraps a city-info reply: parseData takes the "city" object from the data object and maps it to
 * one CityInfo, which OpenCityListener.onSuccess casts.
 */
package cn.calnenia.go.serve;

import org.json.JSONObject;

import cn.calnenia.go.model.CityInfo;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

class CityInfoLoader extends JsonResult {

	final CityActivity.CityInfoTask task;

	CityInfoLoader(CityActivity.CityInfoTask task, String json)
			throws Exception {
		super(json);
		this.task = task;
	}

	protected CityInfo parseCity(JSONObject dataJson) throws Exception {
		// getJSONObject throws if "city" is missing.
		JSONObject cityJson = dataJson.getJSONObject("city");
		CityInfo cityInfo = JsonMapper.fromJsonObject(cityJson,
				CityInfo.class);
		return cityInfo;
	}

	@Override
	protected Object parseData(JSONObject dataJson) throws Exception {
		CityInfo cityInfo = parseCity(dataJson);
		return cityInfo;
	}

}
