/*
 * A stand-in for Google Play services, whose served versions need the Play services app: its
 * ConnectionResult, with only the members the app calls.
 */
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the outcome of a connection to the services
 * (SUCCESS when they can be used).
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
