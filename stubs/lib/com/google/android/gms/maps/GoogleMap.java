/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its GoogleMap,
 * with only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps' GoogleMap. It draws no map: it keeps what the app reads
 * back or the taps need (markers, camera, traffic switch, listeners) and calls the app's listeners
 * as a map would: the camera listener after each camera move (posted to the main thread, as a map
 * reports the end of a move), the info-window adapter when a marker's info window opens. Taps come
 * from whoever drives the stand-in: performMapClick, performMarkerClick and performInfoWindowClick
 * act as a user's tap on the map, on a marker and on its info window.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean trafficEnabled;
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Type ignored; the library changes the tiles it draws.
	 */
	public void setMapType(int type) {
	}

	/**
	 * Ignored here; the library shows the device's location on the map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setIndoorEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	/**
	 * Padding ignored here; the library insets its controls and camera centre by it.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Moves the camera at once and tells the camera listener afterwards on the main thread.
	 */
	public void animateCamera(CameraUpdate update) {
		moveTo(update.position);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			protected void onRemove() {
				markers.remove(this);
			}

			@Override
			protected void onShowInfoWindow() {
				GoogleMap.this.showInfoWindow(this);
			}
		};
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		// The line is neither kept nor drawn here; the library draws it until removed.
		return new Polyline(options) {
		};
	}

	/** A tap on the map where no marker is: tells the map-click listener. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(point);
	}

	/**
	 * A tap on a marker: the marker-click listener first; unless it returns true, the info window
	 * opens and the camera centres on the marker.
	 */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
			return;
		showInfoWindow(marker);
		moveTo(new CameraPosition(marker.getPosition(), camera.zoom));
	}

	/** A tap on the open info window of a marker. */
	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}

	private void showInfoWindow(Marker marker) {
		if (!markers.contains(marker))
			return;
		// The adapter's views are discarded and nothing is displayed; the library shows the
		// returned view, or its default window when both are null.
		if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null)
			infoWindowAdapter.getInfoContents(marker);
	}

	private void moveTo(final CameraPosition position) {
		camera = position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null)
					cameraChangeListener.onCameraChange(position);
			}
		});
	}
}
