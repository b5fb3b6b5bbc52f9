package cn.calnenia.go.account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.d.a.mapping.JsonMapper;

import cn.calnenia.go.model.AccountInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The saved login: AccountStore over its tables login and recent_login, through CursorMapper and JsonMapper. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
	/** An account as the login reply gives it (JsonMapper; a missing key stays null, "null" reads as ""). */
	private static AccountInfo reply(String json) throws Exception {
		return JsonMapper.fromJsonObject(new JSONObject(json), AccountInfo.class);
	}

	@Test
	public void saveLoadUpdateClear() throws Exception {
		AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
		assertNull(store.loadAccount());
		AccountInfo first = reply("{\"status\":1,\"userId\":10001,\"accessToken\":\"a1\"}");
		assertEquals("10001", first.getUserId());
		assertNull(first.getImToken());
		store.saveAccount(first);
		AccountInfo second = reply("{\"userId\":\"10002\",\"accessToken\":\"a2\",\"imToken\":\"null\"}");
		assertEquals("", second.getImToken());
		store.saveAccount(second);
		assertEquals("10002", store.loadAccount().getUserId()); // the most recent login

		store.updateImToken("10002", "i2");
		AccountInfo loaded = store.loadAccount();
		assertEquals("10002 a2 i2", loaded.getUserId() + " " + loaded.getAccessToken() + " " + loaded.getImToken());

		store.clearRecentLogin();
		assertNull(store.loadAccount());
	}

	/** Logging in again as a saved user: the account in use and the saved one carry the new tokens. */
	@Test
	public void reloginKeepsTheNewTokens() throws Exception {
		AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
		store.saveAccount(reply("{\"userId\":\"10001\",\"accessToken\":\"old\",\"imToken\":\"i1\"}"));
		store.clearRecentLogin();
		AccountInfo again = reply("{\"userId\":\"10001\",\"accessToken\":\"new\",\"imToken\":\"i2\"}");
		store.saveAccount(again);
		AccountInfo loaded = store.loadAccount();
		assertEquals("new i2", again.getAccessToken() + " " + again.getImToken());
		assertEquals("new i2", loaded.getAccessToken() + " " + loaded.getImToken());
	}
}
