/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * MarkerOptions, with only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' MarkerOptions: what a marker is made of (position, image,
 * title, snippet), handed to GoogleMap.addMarker.
 */
public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
