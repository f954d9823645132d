package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services maps' BitmapDescriptor: the image of a marker; a null bitmap
 * means the map's default marker.
 */
public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
