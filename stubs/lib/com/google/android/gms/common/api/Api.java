/*
 * A stand-in for Google Play services, whose served versions need the Play services app: its Api, with
 * only the members the app calls.
 */
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: names a service a GoogleApiClient is built with
 * (e.g. LocationServices.API).
 */
public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
