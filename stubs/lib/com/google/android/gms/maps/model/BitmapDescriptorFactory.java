/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * BitmapDescriptorFactory, with only the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services maps' BitmapDescriptorFactory: makes marker images from a
 * bitmap, or the default marker.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
