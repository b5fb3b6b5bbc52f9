/*
 * Opens SettingsActivity from MainActivity's settings button and reads the list inside its
 * PreferenceFragment. It then taps entries and checks which screen each one starts, and repeats
 * the list reading for AboutActivity. Rows are matched by preference title through the ListView's
 * adapter, and the next started intent is read from the activity's shadow.
 */
package cn.calnenia.go.settings;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.update.UpdateActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19, Settings and About: from the main screen, the settings list; its update entry opens UpdateActivity,
 * its about entry opens AboutActivity with the about list. (Logout is the account tests' job.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithBackend {
	private static ListView list(Activity activity) {
		// Settling first lets the fragment in the holder container be attached and its view built;
		// otherwise getView could still be null.
		Backend.settle();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.holder);
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** The titles the list shows, in order, joined by "|". */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : "|").append(((Preference) list.getAdapter().getItem(i)).getTitle());
		return sb.toString();
	}

	/** Taps the row with that title; returns the screen it opened. */
	private static Intent tap(Activity activity, ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((Preference) list.getAdapter().getItem(i)).getTitle().toString()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Backend.settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void settingsOpenUpdateAndAbout() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btSettings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListView list = list(settings);
		assertEquals("检查更新|关于|退出登录", titles(list));

		assertEquals(UpdateActivity.class.getName(), tap(settings, list, "检查更新").getComponent().getClassName());
		Intent about = tap(settings, list, "关于");
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		ListView aboutList = list(aboutActivity);
		assertEquals(aboutActivity.getString(R.string.app_name) + "|版本", titles(aboutList));
		// Item 1 is the version row, and its summary is compared with "1.0".
		assertEquals("1.0", ((Preference) aboutList.getAdapter().getItem(1)).getSummary());
	}
}
