package cn.calnenia.go;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

import cn.calnenia.go.account.LoginActivity;
import cn.calnenia.go.tools.bitmap.BitmapLoader;
import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend stand-in for one test class (fresh seed state), and waiting until the app's
 * background work and the main looper are quiet.
 */
public final class Backend {
	private static BackendServer server;

	private Backend() {
	}

	/** Call from @BeforeClass: the app's requests go to a fresh stand-in. */
	public static void start() {
		server = BackendServer.start(0);
		System.setProperty("go.backend", server.url());
	}

	/** Call from @AfterClass. */
	public static void stop() {
		server.stop();
	}

	public static String url() {
		return server.url();
	}

	/**
	 * Empties the app's in-memory cache (CacheManager's static LruCache), which outlives the test that
	 * filled it in the shared sandbox while the backend and the cache database are new: call from @Before.
	 */
	public static void forgetCache() {
		try {
			java.lang.reflect.Field memory = cn.calnenia.go.tools.cache.CacheManager.class.getDeclaredField("memoryCache");
			memory.setAccessible(true);
			((android.util.LruCache<?, ?>) memory.get(null)).evictAll();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A restart of the app: a new App over the same files (its databases), its onCreate run; returns it. */
	public static App restartApp() {
		App app = new App() {
			{
				attachBaseContext(org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
			}
		};
		app.onCreate();
		settle();
		return app;
	}

	/** Logs in as the user does: LoginActivity, phone and password, the login button; returns the activity. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.tvNickname)).setText(phone);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		login.findViewById(R.id.btLogin).performClick();
		settle();
		return login;
	}

	/** Runs the main looper until no AsyncTask, image load or stand-in thread is working. */
	public static void settle() {
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)
					|| busy((ThreadPoolExecutor) BitmapLoader.executor) || standInThreadAlive();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 20 : 10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy(ThreadPoolExecutor executor) {
		return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
	}

	private static boolean standInThreadAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if (name.startsWith("RongIM-") || name.startsWith("WXPayEntryActivity-") || name.startsWith("ConversationFragment-")
					|| name.startsWith("ConversationListFragment-")) {
				return true;
			}
		}
		return false;
	}
}
