/*
 * A stand-in for Google Play services, whose served versions need the Play services app: its
 * GoogleApiClient, with only the members the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient: the app's connection to the services. The
 * stand-in services are always there, so connect() always succeeds: it tells every ConnectionCallbacks
 * onConnected on the main thread (posted, as the services answer later). disconnect() ends the
 * connection and the location updates asked for through it.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * Collects the app's callbacks. The stand-in services never fail to connect, so the failure
	 * listeners are never called, and every Api is there.
	 */
	public static final class Builder {

		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			// Listener dropped here, unlike the library, which calls it when a connection fails.
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;
	private int connection;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	public void connect() {
		if (connected)
			return;
		connected = true;
		final int thisConnection = ++connection;
		// Always succeeds; the library can fail or suspend the connection instead.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A disconnect (or a new connect) before this runs cancels it.
				if (!connected || thisConnection != connection)
					return;
				for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
					callback.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
		connection++;
		LocationServices.FusedLocationApi.removeLocationUpdates(this);
	}

	public boolean isConnected() {
		// True from connect() on, before onConnected runs; the library reports true only once
		// connected.
		return connected;
	}
}
