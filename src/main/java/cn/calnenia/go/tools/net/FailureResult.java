/*
 * Payload-less result built by JsonResult.createFailure without parsing any JSON.
 */
package cn.calnenia.go.tools.net;

import org.json.JSONObject;

final class FailureResult extends JsonResult {
    @Override
	protected Object parseData(JSONObject rootObject) {
		return null;
	}
}
