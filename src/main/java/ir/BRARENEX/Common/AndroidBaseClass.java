/*
 * Builds the identifiers the server sees for this install. One is the Android ID alone; the other
 * is a semicolon-separated summary that pairs the Android ID with the maker, model, OS version,
 * SDK level and app version.
 */
package ir.BRARENEX.Common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Describes the device to the server: its ID, and everything known about the device and the app
 * in one text.
 */
public class AndroidBaseClass {

	/**
	 * The device's Android ID, which stays the same for this app on this device.
	 */
	public static String GetDeviceID(Context ct) {
		return Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device ID, maker, model, Android version and the app's version, as "name:value" pairs
	 * separated by ";".
	 */
	public static String GetAll(Context ct) {
		// If the package lookup fails, the version is left empty, so the text is still complete
		// apart from that one value.
		String appVersion = "";
		try {
			appVersion = ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionName;
		} catch (Exception e) {}
		// Gives text such as "DeviceID:...;Brand:...;Model:...;Android:...;SDK:23;AppVersion:...".
		// Values are not escaped, so a ";" or ":" inside a value is not told apart from a
		// separator.
		return "DeviceID:" + GetDeviceID(ct)
				+ ";Brand:" + Build.MANUFACTURER
				+ ";Model:" + Build.MODEL
				+ ";Android:" + Build.VERSION.RELEASE
				+ ";SDK:" + Build.VERSION.SDK_INT
				+ ";AppVersion:" + appVersion;
	}
}
