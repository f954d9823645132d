/*
 * A stand-in for Play services location, whose served versions need the Play services app: its
 * FusedLocationProviderApi, with only the members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' fused location provider. There is no device to take fixes
 * from: the location is the one last given through setMockLocation. It keeps the app's requests for
 * updates (per client and listener) and tells each listener, on the main thread, the last location
 * when it asks (if there is one) and every new one given later, until its client disconnects.
 */
public class FusedLocationProviderApi {

	private static final class Request {
		final GoogleApiClient client;
		final LocationListener listener;

		Request(GoogleApiClient client, LocationListener listener) {
			this.client = client;
			this.listener = listener;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Request> requests = new ArrayList<Request>();
	private Location lastLocation;

	FusedLocationProviderApi() {
	}

	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		// The request's priority and interval are ignored; the library uses them to pace fixes.
		Request r = new Request(client, listener);
		requests.add(r);
		if (lastLocation != null)
			deliver(r, lastLocation);
	}

	public synchronized Location getLastLocation(GoogleApiClient client) {
		return lastLocation;
	}

	/**
	 * Makes location the device's location and hands it to every listener asking for updates.
	 * The client is not needed by the stand-in and may be null.
	 */
	public synchronized void setMockLocation(GoogleApiClient client, Location location) {
		// No mock-mode check here, unlike the library, which applies mock locations only after
		// setMockMode(client, true).
		lastLocation = location;
		for (Request r : requests)
			deliver(r, location);
	}

	/** Drops the requests made through client; GoogleApiClient.disconnect calls it. */
	public synchronized void removeLocationUpdates(GoogleApiClient client) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).client == client)
				requests.remove(i);
		}
	}

	private void deliver(final Request r, final Location location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (FusedLocationProviderApi.this) {
					// The client may have disconnected since.
					if (!requests.contains(r))
						return;
				}
				r.listener.onLocationChanged(location);
			}
		});
	}
}
