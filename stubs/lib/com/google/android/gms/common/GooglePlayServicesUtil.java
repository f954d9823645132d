/*
 * A stand-in for Google Play services, whose served versions need the Play services app: its
 * GooglePlayServicesUtil, with only the members the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: says whether the services can be used.
 * Here they are the stand-ins compiled into the app, so they always can (SUCCESS); the error dialog
 * names the code it is given.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, unlike the library, which checks the installed Play services app.
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
