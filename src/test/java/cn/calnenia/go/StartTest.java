/*
 * Walks the launcher. It checks that App is the running application, builds MainActivity, prints
 * its user label, then clicks each Button in the button row in turn. Each click must either start
 * an activity, which is built from that intent, settled and torn down, or show a login dialog,
 * which must be showing and is then dismissed.
 */
package cn.calnenia.go;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.calnenia.go.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start: App and the launcher, and every screen the launcher leads to opens. Also README's start
 * command: it prints the launcher screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {
	@Test
	public void launcherOpensEveryScreen() throws Exception {
		assertEquals(App.getInstance(), RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.settle();
		// Takes the parent of one button as the button row, so buttons added to that container are
		// covered without listing them.
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.btHaokeList).getParent();
		System.out.println("== " + main.getClass().getName() + ": " + ((TextView) main.findViewById(R.id.tvCurrentUser)).getText());
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			// Only Button children are clicked; other views in the row are skipped.
			if (!(child instanceof Button)) {
				continue;
			}
			child.performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next == null) {
				// screens for a logged-in user ask to log in first
				Dialog login = ShadowDialog.getLatestDialog();
				assertTrue("button " + ((Button) child).getText(), login != null && login.isShowing());
				login.dismiss();
				System.out.println("[" + ((Button) child).getText() + "] -> login dialog");
				continue;
			}
			System.out.println("[" + ((Button) child).getText() + "] -> " + next.getComponent());
			// Builds the class named in the intent with that same intent, so extras such as the
			// order list arguments reach it. Settling lets its background loads finish before it
			// is destroyed.
			ActivityController<?> opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
			Backend.settle();
			opened.pause().stop().destroy();
		}
	}
}
