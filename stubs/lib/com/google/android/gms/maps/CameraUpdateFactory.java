/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * CameraUpdateFactory, with only the members the app calls.
 */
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
