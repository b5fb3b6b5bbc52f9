/*
 * Runs the password reset screen end to end. An unregistered phone is refused, a registered phone
 * gets a code and passes the check, and submitting the new password opens the main screen logged
 * in as that account. The test then logs out and uses Backend.login to show the earlier password
 * fails and the new one works.
 */
package cn.calnenia.go.account;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.App;
import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4, reset password: phone of an account, SMS code, new password; then only the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends WithBackend {
	@Test
	public void newPasswordReplacesTheOld() {
		String phone = "13800000003";
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		Ui.type(reset, R.id.etPhone, "13900000008");
		reset.findViewById(R.id.btGetCode).performClick();
		Backend.settle();
		// The refusal appears as a snackbar, before any code step.
		assertEquals("该手机号尚未注册", Ui.snackbar(reset));

		Ui.type(reset, R.id.etPhone, phone);
		reset.findViewById(R.id.btGetCode).performClick();
		Backend.settle();
		// The disabled button shows the code request went through.
		assertFalse(reset.findViewById(R.id.btGetCode).isEnabled());
		Ui.type(reset, R.id.etCode, BackendServer.lastSmsCode(phone));
		reset.findViewById(R.id.btCheck).performClick();
		Backend.settle();
		assertEquals(View.VISIBLE, reset.findViewById(R.id.llPassword).getVisibility());
		Ui.type(reset, R.id.etPassword, "lili2016");
		reset.findViewById(R.id.btSubmit).performClick();
		Backend.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10003", App.getCurrentUserId());

		// Logging out first means the isLoggedIn checks below reflect only the two logins, not the
		// reset's own session.
		App.getInstance().logout();
		Backend.login(phone, "lili2015");
		// The old password no longer logs in.
		assertFalse(App.getInstance().isLoggedIn());
		Backend.login(phone, "lili2016");
		assertTrue(App.getInstance().isLoggedIn());
		assertEquals("10003", App.getCurrentUserId());
	}
}
