package cn.calnenia.go.account;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import cn.calnenia.go.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the account screens: typing, the latest snackbar's text (the group tests read it here too), waiting on real timers. */
public final class Ui {
	private Ui() {
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the snackbar shown last on the activity, or null; then lets it time out, so the next one shows at once. */
	public static String snackbar(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		String text = lastSnackbarText(activity.getWindow().getDecorView());
		// a reply that came in late, or a snackbar still waiting for the one before it to leave: up to 5 s
		for (long deadline = System.currentTimeMillis() + 5000; text == null && System.currentTimeMillis() < deadline; ) {
			LockSupport.parkNanos(20_000_000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			text = lastSnackbarText(activity.getWindow().getDecorView());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return text;
	}

	private static String lastSnackbarText(View view) {
		String found = null;
		if (view.getId() == R.id.snackbar_text) {
			found = ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = lastSnackbarText(((ViewGroup) view).getChildAt(i));
				found = text == null ? found : text;
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds (the app's java.util.Timer ticks in real time). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
