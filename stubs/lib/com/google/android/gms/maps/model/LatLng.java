/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its LatLng,
 * with only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' LatLng: an immutable point, latitude and longitude in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Not clamped; library clamps latitude, wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
