/*
 * Parses the update-check response into a VersionInfo. The raw string goes to the JsonResult
 * constructor, and parseData is overridden to map the data object with JsonMapper.
 */
package cn.calnenia.go.update;

import cn.calnenia.go.model.VersionInfo;
import cn.calnenia.go.tools.net.JsonResult;

import com.d.a.mapping.JsonMapper;

import org.json.JSONObject;

class UpdateInfoParser extends JsonResult {

	final UpdateService.CheckUpdateTask owner;

	UpdateInfoParser(UpdateService.CheckUpdateTask task, String jsonResult) throws Exception {
		super(jsonResult);
		this.owner = task;
	}

	protected VersionInfo parseUpdate(JSONObject json) throws Exception {
		return JsonMapper.fromJsonObject(json, VersionInfo.class);
	}

	@Override
	protected Object parseData(JSONObject json) throws Exception {
		return parseUpdate(json);
	}
}
