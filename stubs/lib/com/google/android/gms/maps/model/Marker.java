/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its Marker,
 * with only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' Marker: a marker the map holds (position, title, snippet).
 * The GoogleMap stand-in that made it takes it off the map on remove() and opens its info window on
 * showInfoWindow().
 */
public class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;

	/**
	 * The options' icon is not kept; the library draws the marker with it.
	 */
	protected Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void remove() {
		onRemove();
	}

	public void showInfoWindow() {
		onShowInfoWindow();
	}

	/** The map that made this marker drops it here. */
	protected void onRemove() {
	}

	/** The map that made this marker builds its info window here. */
	protected void onShowInfoWindow() {
	}
}
