/*
 * A stand-in for Google Analytics, a tracking service: its HitBuilders, with only the members the app
 * calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: build the parameters of a hit for Tracker.send.
 */
public class HitBuilders {

	/** A screen view: hit type "&t" = "screenview" (the screen is the tracker's screen name). */
	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
