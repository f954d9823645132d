/*
 * A stand-in for Google Analytics, a tracking service: its Tracker, with only the members the app
 * calls.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: takes the screen name and the hits the app sends, and
 * keeps nothing.
 */
public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	/**
	 * Hit dropped; the library sends it.
	 */
	public void send(Map<String, String> params) {
	}
}
