/*
 * A stand-in for Play services location, whose served versions need the Play services app: its
 * LocationServices, with only the members the app calls.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices: the location Api to build a GoogleApiClient
 * with, and the one fused location provider.
 */
public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
