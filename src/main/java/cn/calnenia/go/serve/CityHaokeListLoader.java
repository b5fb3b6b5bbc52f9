/*
 * Wraps the city search reply: parseData reads the "hks" array from the data object and maps each
 * element to a UserCity with JsonMapper, which gives the list CityActivity.readCache checks.
 */
package cn.calnenia.go.serve;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.calnenia.go.model.UserCity;
import cn.calnenia.go.tools.net.JsonResult;
import com.d.a.mapping.JsonMapper;

class CityHaokeListLoader extends JsonResult {

	final CityActivity activity;

	CityHaokeListLoader(CityActivity activity, String json) throws Exception {
		super(json);
		this.activity = activity;
	}

	protected List<UserCity> parseHaokes(JSONObject dataJson) throws Exception {
		// getJSONArray throws when "hks" is absent or not an array.
		JSONArray haokesJson = dataJson.getJSONArray("hks");
		List<UserCity> haoks = JsonMapper.parseList(haokesJson, UserCity.class);
		return haoks;
	}

	@Override
	protected Object parseData(JSONObject dataJson) throws Exception {
		List<UserCity> haokes = parseHaokes(dataJson);
		return haokes;
	}

}
