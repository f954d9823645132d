package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services maps' CameraUpdateFactory: makes the camera moves handed to
 * GoogleMap.animateCamera.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
