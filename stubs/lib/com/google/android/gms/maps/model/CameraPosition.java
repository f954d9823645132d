/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * CameraPosition, with only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' CameraPosition: where the camera looks (target) and how close (zoom).
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		// A null target is accepted here; the library rejects it with an exception.
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {

		private LatLng target;
		private float zoom;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
