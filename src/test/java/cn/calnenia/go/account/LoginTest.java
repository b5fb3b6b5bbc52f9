/*
 * Drives LoginActivity as a user would. The register menu item and the reset button must start
 * their screens. A wrong password must show the error snackbar and leave no one logged in. The
 * right password must start MainActivity as user 10002, and a restart must keep that user.
 */
package cn.calnenia.go.account;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.App;
import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 3, log in: its menu and button, a wrong and the right password; the login outlives a restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithBackend {
	@Test
	public void loginIsKeptAcrossStarts() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).clickMenuItem(R.id.action_register);
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.btResetPassword).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// The same phone number with a password one digit off the one used below, so only the
		// password is wrong.
		Ui.type(login, R.id.tvNickname, "13800000002");
		Ui.type(login, R.id.textPassword, "ajie2016");
		login.findViewById(R.id.btLogin).performClick();
		Backend.settle();
		assertEquals("用户名或密码错误", Ui.snackbar(login));
		assertFalse(App.getInstance().isLoggedIn());
		// No screen may start after a failed login.
		assertNull(shadowOf(login).getNextStartedActivity());

		Ui.type(login, R.id.textPassword, "ajie2015");
		login.findViewById(R.id.btLogin).performClick();
		Backend.settle();
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("10002", App.getCurrentUserId());

		// The new App must find user 10002 from the login saved to files, not from the old App's
		// memory.
		Backend.restartApp();
		assertEquals("10002", App.getCurrentUserId());
	}
}
