/*
 * The application object of the app. Beyond the process-wide flag it inherits, it talks to the
 * server about push registration, broadcasts on-screen messages, holds a wake lock for incoming
 * messages, and creates the analytics tracker on first use.
 */
package ir.BRARENEX;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's Application: the process-wide flag of CuApplication, and the device's push registration.
 */
public class Controller extends CuApplication {

	/**
	 * Only one lock is held at a time. acquireWakeLock replaces it, and releaseWakeLock clears it.
	 */
	private PowerManager.WakeLock wakeLock;
	private Tracker mTracker;

	/**
	 * Tells the app's server about this device: a form POST of regId, devId and shopUserName to
	 * Config.YOUR_SERVER_URL. An answer of "1" marks the device registered on the server, so Home
	 * does not send it again; anything else leaves it unmarked and Home retries on its next
	 * reload. Blocks, so callers run it off the UI thread.
	 */
	public void register(Context context, String regId, String devId, String shopUserName) {
		// Each value is URL-encoded, so an "&" or "=" inside an ID cannot break the form fields. A
		// null value is sent as empty.
		String body = "regId=" + encode(regId) + "&devId=" + encode(devId) + "&shopUserName=" + encode(shopUserName);
		// The constant comes first, so the comparison is false when post returns null.
		if ("1".equals(post(Config.YOUR_SERVER_URL, body))) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Tells the app's server to forget this registration: the same address with unregister=1. An
	 * answer of "1" clears the registered-on-server mark.
	 */
	public void unregister(Context context, String regId) {
		String body = "regId=" + encode(regId) + "&unregister=1";
		if ("1".equals(post(Config.YOUR_SERVER_URL, body))) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * Returns the first line of the answer, or null when the call fails.
	 */
	private String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connecting and reading, so a dead server fails the call instead
			// of hanging the caller's thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Only the first line of the answer is read. Anything after it is ignored.
			String answer = reader.readLine();
			reader.close();
			conn.disconnect();
			return answer;
		} catch (Exception e) {
			// Any failure, including a non-success status that makes getInputStream throw, is
			// logged and becomes null.
			Log.e(Config.TAG, "Server call failed: " + e);
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			// Returns an empty field if UTF-8 encoding throws, so the request is still sent.
			return "";
		}
	}

	/**
	 * Asks the screen to show a message: a broadcast of Config.DISPLAY_MESSAGE_ACTION with the
	 * text under Config.EXTRA_MESSAGE, which Home's receiver picks up.
	 */
	public void displayMessageOnScreen(Context context, String message) {
		Intent intent = new Intent(Config.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(Config.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Wakes the screen for an incoming message; a lock still held from before is released first.
	 */
	@SuppressWarnings("deprecation")
	public void acquireWakeLock(Context context) {
		// Releasing the earlier lock first keeps only one lock alive.
		if (wakeLock != null) wakeLock.release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The flags wake and turn on the full screen, and ON_AFTER_RELEASE keeps it on for a while
		// after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BRARENEX:WakeLock");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null) wakeLock.release();
		// Cleared after release, so a second call does nothing and a later acquire starts afresh.
		wakeLock = null;
	}

	/**
	 * The app's one analytics tracker, made on first use.
	 */
	synchronized public Tracker getDefaultTracker() {
		// Synchronized so that two threads asking at once still get one tracker.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker("BRARENEX");
		}
		return mTracker;
	}
}
