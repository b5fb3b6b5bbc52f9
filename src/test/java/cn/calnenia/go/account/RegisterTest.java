/*
 * Drives the registration screen against the backend the tests run with. One test walks the whole
 * path: request a code, watch the button's countdown, fail with a wrong code, pass with the right
 * one, set a password, and land on the main screen logged in. The other checks that each field's
 * own validation stops bad input before any request. After every click, Backend.settle() runs
 * before the outcome is read, and the SMS code is taken from BackendServer for the phone typed.
 */
package cn.calnenia.go.account;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calnenia.go.App;
import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2, register: phone, SMS code (the button counts down), password; then logged in on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends WithBackend {
	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		String phone = "13900000009";
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Ui.type(register, R.id.etPhone, phone);
		register.findViewById(R.id.btGetCode).performClick();
		Backend.settle();
		// The test reads the code the backend last issued for this phone instead of receiving an
		// SMS.
		String code = BackendServer.lastSmsCode(phone);
		assertNotNull(code);
		assertEquals("验证码已发送到您的手机，请注意查收", Ui.snackbar(register));
		final Button getCode = (Button) register.findViewById(R.id.btGetCode);
		assertFalse(getCode.isEnabled());
		// The pattern accepts "(50s)" through "(59s)" and "(60s)", so the countdown has started
		// and is in its first ten seconds.
		Ui.waitFor(() -> getCode.getText().toString().matches("\\((5\\d|60)s\\)"));
		// The test writes the countdown field directly, so it has to stay reachable from this
		// package.
		register.countdown = 1; // skip the rest of the minute
		Ui.waitFor(() -> getCode.isEnabled() && getCode.getText().toString().equals("获取验证码"));

		// Picks a code that surely differs from the real one: if the real code is "000000" the
		// test types "111111", otherwise "000000".
		Ui.type(register, R.id.etCode, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.btCheck).performClick();
		Backend.settle();
		assertEquals("验证码错误", Ui.snackbar(register));
		// A wrong code leaves the password step hidden.
		assertEquals(View.GONE, register.findViewById(R.id.llPassword).getVisibility());

		Ui.type(register, R.id.etCode, code);
		register.findViewById(R.id.btCheck).performClick();
		Backend.settle();
		assertEquals(View.VISIBLE, register.findViewById(R.id.llPassword).getVisibility());
		// The right code swaps the phone step for the password step.
		assertEquals(View.GONE, register.findViewById(R.id.llCheckPhone).getVisibility());

		Ui.type(register, R.id.etPassword, "secret9");
		register.findViewById(R.id.btSubmit).performClick();
		Backend.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(App.getInstance().isLoggedIn());
		// The new account is also saved, so it is the id AccountStore loads back.
		assertEquals("10004", App.getCurrentUserId());
		assertNotNull(App.getCurrentUser().getImToken());
		assertEquals("10004", new AccountStore(register).loadAccount().getUserId());
	}

	/** A bad phone, a code that isn't digits, a short password: the app's message and no request. */
	@Test
	public void badInputSendsNothing() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds the field id, the input, the button id and the expected message; the ids
		// are kept as strings so they fit one String[][] and are parsed back below.
		String[][] cases = {
				{"" + R.id.etPhone, "12800000001", "" + R.id.btGetCode, "请输入正确格式的手机号码"},
				{"" + R.id.etCode, "12a4", "" + R.id.btCheck, "请输入格式正确的验证码"},
				{"" + R.id.etPassword, "12345", "" + R.id.btSubmit, "密码长度不得少于6位"}};
		for (String[] c : cases) {
			Ui.type(register, Integer.parseInt(c[0]), c[1]);
			register.findViewById(Integer.parseInt(c[2])).performClick();
			Backend.settle();
			assertEquals(c[1], c[3], Ui.snackbar(register));
			assertNull(c[1], ShadowDialog.getLatestDialog()); // no request: a task would show its progress dialog
		}
		// The bad phone never got a code from the backend.
		assertNull(BackendServer.lastSmsCode("12800000001"));
	}
}
