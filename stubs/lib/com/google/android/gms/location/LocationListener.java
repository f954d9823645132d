/*
 * A stand-in for Play services location, whose served versions need the Play services app: its
 * LocationListener, with only the members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener: told each new location fix.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
