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
