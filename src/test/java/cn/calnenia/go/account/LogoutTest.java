/*
 * Logs in, opens SettingsActivity and taps the logout preference twice through its list row. The
 * negative button must keep the login and start nothing. The positive button must clear the login
 * and the saved account and start MainActivity. After a restart there must be no login, and the
 * launcher must show 未登录.
 */
package cn.calnenia.go.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calnenia.go.App;
import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.settings.LogoutPreference;
import cn.calnenia.go.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5, log out: Settings, the logout preference's dialog; only its positive button logs out, for good. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithBackend {
	@Test
	public void onlyConfirmedLogoutClearsTheLogin() {
		Backend.login("13800000001", "xiaoming1");
		// Drains the activity starts made by the login, so the later null checks see only what the
		// logout starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the login's own start of the main screen
		}
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs pending main-thread work so the preference fragment is in place before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.holder);
		LogoutPreference logout = (LogoutPreference) fragment.findPreference("logout");

		// Cancelling must leave the user logged in and start no screen.
		tap(fragment.getListView(), logout).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(App.getInstance().isLoggedIn());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		AlertDialog dialog = tap(fragment.getListView(), logout);
		assertEquals("确认退出当前账号？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(App.getInstance().isLoggedIn());
		// Clearing only memory is not enough: AccountStore must hold no account too, since a
		// restart restores a saved login.
		assertNull(new AccountStore(settings).loadAccount());
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// The restart shows the logout reached the saved files, not just the running App.
		Backend.restartApp();
		assertFalse(App.getInstance().isLoggedIn());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("未登录", ((TextView) main.findViewById(R.id.tvCurrentUser)).getText().toString());
	}

	/** Taps the preference's row in the settings list; returns the dialog it opens. */
	private static AlertDialog tap(ListView list, LogoutPreference preference) {
		// Finds the row by comparing the adapter item with the preference itself, so the test does
		// not depend on the row's position in the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
			}
		}
		// Lets the click's dialog show before it is read from the preference.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) preference.getDialog();
	}
}
