/*
 * A stand-in for the GCM client library, which is not served: its GCMRegistrar, with only the members
 * the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar: the device's push registration. The
 * registration id and whether the app's server has it are kept on the device (SharedPreferences
 * "com.google.android.gcm"). There is no push service to ask: register() makes up an id from the
 * sender id and a random UUID and hands it, as the push service would, to the app's
 * &lt;package&gt;.GCMIntentService (a GCMBaseIntentService), which keeps it and calls onRegistered.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		// Only the API level is checked here. The GCM library's checkDevice also throws when the
		// Google Services Framework package is not installed.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The manifest must declare the service register() hands the registration to. */
	public static void checkManifest(Context context) {
		Intent service = serviceIntent(context, null);
		// The GCM library's checkManifest looks for the app's C2D_MESSAGE permission and its
		// broadcast receivers. This stub only looks for the GCMIntentService.
		if (context.getPackageManager().resolveService(service, 0) == null)
			throw new IllegalStateException("No service " + service.getComponent().getClassName() + " in the manifest");
	}

	public static void register(Context context, String... senderIds) {
		String senderId = senderIds.length > 0 ? senderIds[0] : "";
		String registrationId = senderId + ":" + UUID.randomUUID();
		Intent intent = serviceIntent(context, GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	/** The kept registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** The stand-in holds no receivers or retries to release when the app's screen goes. */
	public static void onDestroy(Context context) {
	}

	/** A new id is not yet on the app's server. */
	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	private static Intent serviceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
