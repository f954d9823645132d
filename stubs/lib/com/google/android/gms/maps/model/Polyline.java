/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its Polyline,
 * with only the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps' Polyline: a line the map holds (its points, width and
 * colour); remove() does nothing, as the GoogleMap stand-in keeps no lines.
 */
public class Polyline {

	private final List<LatLng> points;
	private final float width;
	private final int color;

	protected Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
	}
}
