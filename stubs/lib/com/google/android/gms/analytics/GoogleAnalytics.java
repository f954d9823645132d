/*
 * A stand-in for Google Analytics, a tracking service: its GoogleAnalytics, with only the members the
 * app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics: the process's one analytics instance, which makes
 * the app's trackers. Nothing is sent anywhere.
 */
public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * ID ignored; the library's tracker sends hits under it.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
