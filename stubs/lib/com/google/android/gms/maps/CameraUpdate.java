/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * CameraUpdate, with only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services maps' CameraUpdate: the camera position a map is asked to move to.
 */
public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
