/*
 * Base for the app's activities: onCreate sets the layout from getLayoutId, forces the overflow
 * menu, fills annotated fields through ViewInjector and shows the Up arrow, and onNewIntent
 * refills them from the new intent. Helpers show snackbars on the view that findContentView finds
 * and start activities by class.
 */
package cn.calnenia.go.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import com.d.a.inject.ViewInjector;
import com.d.a.mapping.Logger;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {
	// Pretends there is no hardware menu key so the overflow menu is always shown.
	private void disablePermanentMenuKey() {
		// Writes false into a private field of this context's ViewConfiguration by reflection; any
		// failure is only printed and leaves the real value in place.
		ViewConfiguration config = ViewConfiguration.get(this);
		try {
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception ex) {
			// Ignore
			ex.printStackTrace();
		}
	}

	public void showMessage(int resId, Object... args) {
		// Formats the string resource with args, as Context.getString does, and shows the result
		// as a long snackbar.
		showSnackbar(getString(resId, args));
	}

	public void showSnackbar(CharSequence message) {
		Snackbar.make(findContentView(), message, Snackbar.LENGTH_LONG).show();
	}

	public void openActivity(Class activity) {
		startActivity(new Intent(this, activity));
	}

	public void openActivityWithFlags(Class activity, int flags) {
		Intent intent = new Intent(this, activity);
		intent.setFlags(flags);
		startActivity(intent);
	}

	protected abstract int getLayoutId();

	protected void injectViews() {
		ViewInjector.inject(this);
	}

	protected void enableHomeUp() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public View findContentView() {
		View view = findViewById(android.R.id.content);
		if (view == null) {
			Logger.log("ProcessResultDelegate", "No view found. Looking for view from window.");

			Window window = getWindow();
			try {
				Field contentParentField = null;
				Class<?> klass = window.getClass();
				// Climbs from the window's runtime class through its superclasses until one
				// declares the field; if none does, klass becomes null and the
				// NullPointerException lands in the catch below.
				while (true) {
					try {
						contentParentField = klass.getDeclaredField("mContentParent");
						break;
					} catch (NoSuchFieldException e) {
						klass = klass.getSuperclass();
					}
				}

				contentParentField.setAccessible(true);
				view = (View) contentParentField.get(window);

				// Descends by taking the middle child each time, e.g. 3 children give index 1; an
				// empty group gives getChildAt(0), which is null, so the loop ends with null.
				while (view instanceof ViewGroup) {
					view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() / 2);
				}
			} catch (Exception e) {
				e.printStackTrace();

				Logger.log("ProcessResultDelegate", "No view found from window. Returned DecorView.");
				view = window.getDecorView();
			}
		}

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Runs first so that injectViews can find the views by id; ProgressActivity overrides
		 // this call to wrap the layout.
		 setContentView(getLayoutId());

		disablePermanentMenuKey();
		injectViews();
		enableHomeUp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ViewInjector.injectFromIntent(this, intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes this activity rather than navigating to a parent.
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

}
