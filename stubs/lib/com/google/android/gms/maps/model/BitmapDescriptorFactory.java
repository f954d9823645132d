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
