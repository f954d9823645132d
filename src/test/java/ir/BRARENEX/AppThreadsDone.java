/*
 * A JUnit RunListener that polls every thread's stack after each test and returns once none is in
 * the app's code or an AsyncTask, or after ten seconds.
 */
package ir.BRARENEX;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Run after each test (surefire's listener): waits, 10 s at most, until no thread is still running
 * the app's code or an AsyncTask. A screen's request that outlives its test would otherwise post its
 * answer to the main looper while Robolectric sets up the next test, and run there with no
 * application yet.
 */
public class AppThreadsDone extends RunListener {

	@Override
	public void testFinished(Description description) throws Exception {
		// Checks every 20 ms. Past the deadline it returns anyway, so a stuck thread slows the run
		// but cannot hold it.
		for (long end = System.currentTimeMillis() + 10000; busy() && System.currentTimeMillis() < end; Thread.sleep(20))
			;
	}

	private static boolean busy() {
		// This listener's own frames are excluded because its thread is running them while it
		// checks. Since && binds before ||, AsyncTask frames count on their own.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("ir.BRARENEX.") && !frame.getClassName().equals(AppThreadsDone.class.getName())
						|| frame.getClassName().startsWith("android.os.AsyncTask$"))
					return true;
		return false;
	}
}
