package cn.calnenia.go;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that run the app against the backend stand-in: a fresh one for each test class. */
public abstract class WithBackend {
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@AfterClass
	public static void stopBackend() {
		Backend.stop();
	}
}
