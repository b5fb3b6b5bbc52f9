/*
 * Pins down, with small local fixtures, the reply rules the account screens depend on. Reply is a
 * minimal JsonResult that the first two tests feed raw JSON. The dispatch test runs one JsonTask
 * per canned reply and records its listener callbacks in a shared list. The query test changes the
 * static access token between toString calls, so its steps must stay in order.
 */
package cn.calnenia.go.account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.calnenia.go.Backend;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The request rules the account jobs rest on: JsonResult's status digit, JsonTask's dispatch, AccessTokenQuery. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {
	/** Parses "data" only on success, as the account parsers do. */
	static class Reply extends JsonResult {
		Reply(String json) throws Exception {
			super(json);
		}

		@Override
		protected Object parseData(JSONObject obj) throws Exception {
			// getString throws when "data" is missing, so a success reply with no data would fail
			// here; the error fixtures rely on parseData not being called for them.
			return obj.getString("data");
		}
	}

	@Test
	public void lastStatusDigitDecides() throws Exception {
		// Status 21 counts as success because only its last digit, 1, is read.
		Reply ok = new Reply("{\"status\":21,\"data\":\"d\"}");
		assertTrue(ok.isSuccess());
		assertEquals("d", ok.getData());
		assertEquals("d", new Reply("{\"data\":\"d\"}").getData()); // no status: success
		// 12 reduces to its last digit, so getStatus returns 2.
		assertEquals(2, new Reply("{\"status\":12,\"msg\":\"请先登录\"}").getStatus());
		Reply error = new Reply("{\"status\":0,\"msg\":\"验证码错误\"}"); // no data: parseData is not reached
		assertFalse(error.isSuccess());
		assertEquals("验证码错误", error.getMessage());
		// With no "msg" field, getMessage gives null rather than an empty string.
		assertNull(new Reply("{\"status\":3}").getMessage());
		// createFailure carries status -1, which the dispatch test below expects to reach
		// onNetworkError.
		assertEquals(-1, JsonResult.createFailure().getStatus());
	}

	@Test
	public void taskDispatchesOneOutcomeThenFinish() throws Exception {
		// Every callback appends to this one list, so its final order shows the sequence the task
		// fired them in.
		final List<String> calls = new ArrayList<String>();
		JsonTask.Listener listener = new JsonTask.Listener() {
			public void onStart() {
				calls.add("start");
			}

			public void onNetworkError(JsonTask task) {
				calls.add("network");
			}

			public void onSuccess(JsonTask task, Object data) {
				calls.add("success " + data);
			}

			public void onError(JsonTask task, String message) {
				calls.add("error " + message);
			}

			public void onFinish() {
				calls.add("finish");
			}

			public void onUnauthorized(JsonTask task) {
				calls.add("unauthorized");
			}
		};
		// null stands for a failed transport and is built with createFailure; statuses 1, 2 and 0
		// should reach success, unauthorized and error respectively.
		final String[] replies = {null, "{\"status\":1,\"data\":\"d\"}", "{\"status\":2}", "{\"status\":0,\"msg\":\"m\"}"};
		for (final String reply : replies) {
			new JsonTask(listener) {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						// doInBackground declares no checked exceptions, so a fixture that fails
						// to parse is rethrown as AssertionError.
						return reply == null ? JsonResult.createFailure() : new Reply(reply);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}.execute();
			// Settling after each execute lets one task finish all its callbacks before the next
			// starts, so the recorded calls don't interleave.
			Backend.settle();
		}
		// Each task fires start, exactly one outcome and finish.
		assertEquals("[start, network, finish, start, success d, finish, start, unauthorized, finish, start, error m, finish]",
				calls.toString());
	}

	@Test
	public void queryCarriesTheAccessToken() {
		AccessTokenQuery query = new AccessTokenQuery();
		query.put("username", "13800000001");
		// The token is static and so applies to every query; with null, no accessToken pair is
		// added.
		AccessTokenQuery.setAccessToken(null);
		assertEquals("username=13800000001", query.toString());
		AccessTokenQuery.setAccessToken("a b&c");
		// The value is form-encoded: the space becomes + and the & becomes %26.
		assertEquals("username=13800000001&accessToken=a+b%26c", query.toString());
		AccessTokenQuery.setAccessToken("");
		// An empty token still adds its pair, and with no other pairs the string starts with the &
		// separator.
		assertEquals("&accessToken=", new AccessTokenQuery().toString());
	}
}
