/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its UiSettings,
 * with only the members the app calls.
 */
package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps' UiSettings: keeps which controls and gestures of the map
 * the app turned on or off.
 */
public final class UiSettings {

	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean scrollGesturesEnabled = true;

	UiSettings() {
	}

	/**
	 * Settings are only stored here and change nothing, as no map is drawn; the library applies
	 * them.
	 */
	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}
}
