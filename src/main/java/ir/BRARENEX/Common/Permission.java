/*
 * Checks whether the GPS location provider is enabled and opens the system location settings
 * screen.
 */
package ir.BRARENEX.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class Permission {
	public static boolean Is_GPS_ON(Context context){
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * The context must be an Activity, since it is cast to call startActivity.
	 */
	public static void Open_GPS_Access(Context context){
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity)context).startActivity(intent);
	}
}
