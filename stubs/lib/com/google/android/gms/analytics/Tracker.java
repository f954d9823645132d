/*
 * A stand-in for Google Analytics, a tracking service: its Tracker, with only the members the app
 * calls.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps the fields set on it (the screen name as "&cd") and
 * the hits the app sends, each the hit's own parameters together with the tracker's fields and its
 * tracking id ("&tid"). The last 100 hits are kept.
 */
public class Tracker {

	private static final int KEPT_HITS = 100;

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
		if (hits.size() > KEPT_HITS)
			hits.remove(0);
	}
}
