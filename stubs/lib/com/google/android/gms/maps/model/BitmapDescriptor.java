/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * BitmapDescriptor, with only the members the app calls.
 */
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
