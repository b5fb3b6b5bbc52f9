/*
 * Parses a JSON reply into a status, plus the subclass's parsed data on status 1 or the msg text
 * otherwise; JsonTask routes on that status.
 */
package cn.calnenia.go.tools.net;

import org.json.JSONObject;

public abstract class JsonResult {
	public static class NullResult extends JsonResult {

		public NullResult(String jsonString) throws Exception {
			super(jsonString);
		}

		protected Void parseVoid(JSONObject jsonObject) throws Exception {
			return null;
		}

		@Override
		protected Object parseData(JSONObject rootObject) throws Exception {
			return parseVoid(rootObject);
		}

	}

	private int status;

	private Object data;

	private String message;

	JsonResult() {}

	public JsonResult(String jsonString) throws Exception {
		JSONObject rootObject = new JSONObject(jsonString);

		if (rootObject.has("status")) {
			// Only the last digit counts: 12 gives 2 and 21 gives 1; a reply with no status field
			// counts as success.
			status = rootObject.getInt("status") % 10;
		}else{
			status=1;
		}

		if (status == 1) {
			data = parseData(rootObject);
		} else {
			try {
				// A missing msg is only printed, leaving the message null.
				message = rootObject.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static JsonResult createFailure() {
		JsonResult result = new FailureResult();
		// -1 is the status JsonTask treats as a network error.
		result.setStatus(-1);

		return result;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	protected abstract Object parseData(JSONObject jsonObject) throws Exception;

	public boolean isSuccess() {
		return status == 1;
	}

	public int getStatus() {
		return status;
	}

	public Object getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
