/*
 * A stand-in for Play services location, whose served versions need the Play services app: its
 * LocationRequest, with only the members the app calls.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often and how precisely the app asks for
 * location fixes.
 */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Starts at 0 here; the library defaults to balanced power accuracy.
	 */
	private int priority;
	private long interval;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}
}
