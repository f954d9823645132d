/*
 * Builds a map screen that marks one shop and can draw routes to it. onCreate reads the shop's
 * coordinates, logo and title from the intent, adds a marker, and builds the location client,
 * which connects in onStart. The first location fix sets CurrentPoint and then disconnects the
 * client. Each route button checks the network, GPS and that fix before it shows a spinner and
 * hands the map, the old polylines and the two points to DirectionsParser for the chosen mode.
 */
package ir.BRARENEX;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DialogBox.OnOKListener;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Permission;
import ir.BRARENEX.GoogleMap.DirectionsParser;

import java.util.ArrayList;

/**
 * Shows one shop's position on the map (extras from Shop_Select: LatLng "lat&lng", Logo the logo's
 * JPEG bytes, Subject, C the shop ID): the shop's marker with its logo in the pin, and the driving
 * and walking routes from the device's position to it (DirectionsParser), with the traffic switch.
 * Shares its layouts with ShopDisplayMap, whose filter button it does not use.
 */
public class DisplayPosition extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	GoogleMap googleMap;
	GoogleApiClient googleApiClient;
	/**
	 * Null until the first location fix arrives. Route refuses to run while it is null.
	 */
	LatLng CurrentPoint;
	LatLng ShopPoint;
	Marker ShopMarker;
	RelativeLayout main;
	Context context;
	float Scale = 0;
	/**
	 * Filled by DirectionsParser with the drawn route lines, and emptied by Route before each new
	 * request.
	 */
	ArrayList<Polyline> polyline = new ArrayList<Polyline>();
	/**
	 * Holds a single entry, added in onCreate. The list itself is passed to DirectionsParser, so
	 * that class works with the same object on every route.
	 */
	ArrayList<Boolean> isAlowLoadingItem = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displayposition);
		context = this;
		Scale = getResources().getDisplayMetrics().density;
		main = (RelativeLayout) findViewById(R.id.main);
		isAlowLoadingItem.add(true);
		// The layout shared with the shop map has a filter button that this screen hides.
		findViewById(R.id.btnFilter).setVisibility(View.GONE);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// The direction is forced to left-to-right, so the custom action bar and the map controls
		// keep the same order whatever the device language is.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_displayposition, null);
		final ImageButton btnDriving = (ImageButton) mCustomView.findViewById(R.id.btnDriving);
		final ImageButton btnWalking = (ImageButton) mCustomView.findViewById(R.id.btnWalking);
		btnDriving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button images change only when a route was actually started. If a check
				// failed, the previous mode stays highlighted.
				if (Route("driving")) {
					btnDriving.setImageResource(R.drawable.driving_select);
					btnWalking.setImageResource(R.drawable.walking);
				}
			}
		});
		btnWalking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Route("walking")) {
					btnDriving.setImageResource(R.drawable.driving);
					btnWalking.setImageResource(R.drawable.walking_select);
				}
			}
		});
		((ImageButton) mCustomView.findViewById(R.id.btnTraffic)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles traffic and then reads the new state back to choose the matching icon.
				googleMap.setTrafficEnabled(!googleMap.isTrafficEnabled());
				((ImageButton) v).setImageResource(googleMap.isTrafficEnabled() ? R.drawable.traffic : R.drawable.notraffic);
			}
		});
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// getMap can return null when the map is not available. The screen then closes before
		// anything else touches googleMap.
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.setMyLocationEnabled(true);
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		Bundle extras = getIntent().getExtras();
		try {
			// LatLng must have the form "lat&lng", for example "35.7&51.4". A missing extra, a
			// missing part or a bad number ends up in the catch block and closes the screen.
			String[] spl = extras.getString("LatLng").split("&");
			ShopPoint = new LatLng(Double.parseDouble(spl[0]), Double.parseDouble(spl[1]));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		byte[] logo = extras.getByteArray("Logo");
		// With no logo bytes, bLogo is null and MarkerIcon falls back to the default logo.
		Bitmap bLogo = (logo == null) ? null : BitmapFactory.decodeByteArray(logo, 0, logo.length);
		// The title is the trimmed Subject, or empty if there is none. The snippet carries the
		// shop ID from C.
		ShopMarker = googleMap.addMarker(new MarkerOptions().position(ShopPoint).icon(BitmapDescriptorFactory.fromBitmap(MarkerIcon(bLogo)))
				.title(extras.getString("Subject") == null ? "" : extras.getString("Subject").trim()).snippet(extras.getString("C")));
		ShopMarker.showInfoWindow();
		// Centres on the shop at zoom 15 before any route is requested.
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(ShopPoint).zoom(15).build()));

		// Only built here. It connects in onStart, so location updates begin when the screen
		// becomes visible.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	/** The pin with the shop's logo (the default logo when there is none) cropped round in its head, as ShopDisplayMap draws it. */
	private Bitmap MarkerIcon(Bitmap logo) {
		int pixel64 = (int) ((64 * Scale) + 0.5f);
		int pixel48 = (int) ((48 * Scale) + 0.5f);
		int pixel50 = (int) ((50 * Scale) + 0.5f);
		// Cropping the transparent drawable gives a mutable 64 x 64 dp bitmap to draw on, because
		// Canvas needs a mutable bitmap.
		Bitmap bmp = new DownloadImageTaskShop().getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.transparent), false, pixel64, pixel64);
		Canvas canvas = new Canvas(bmp);
		// The pin is stretched to 48 x 64 dp and drawn at the top-left corner of the 64 dp square.
		canvas.drawBitmap(DownloadImageTaskShop.Resize(BitmapFactory.decodeResource(getResources(), R.drawable.marker), pixel48, pixel64), 0f, 0f, null);
		if (logo == null) logo = BitmapFactory.decodeResource(getResources(), R.drawable.shoplogo);
		// The logo becomes a 50 dp circle, offset 6 dp right and 2 dp down so it sits in the pin's
		// head.
		canvas.drawBitmap(new DownloadImageTaskShop().getCroppedBitmap(logo, false, pixel50, pixel50), (int) ((6 * Scale) + 0.5f), (int) ((2 * Scale) + 0.5f), null);
		return bmp;
	}

	/**
	 * Asks DirectionsParser for the route from the device's position to the shop in mode, after
	 * the same checks as ShopDisplayMap's route buttons; false when one of them stops it.
	 */
	private boolean Route(String mode) {
		// The checks run in order: network, then GPS, then a known position. The first to fail
		// shows its message, and later checks are not made.
		if (!new NetworkConnection(context).isNetworkAvailable()) {
			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
			return false;
		}
		if (!Permission.Is_GPS_ON(context)) {
			DialogBox.ShowMessage(context, getResources().getString(R.string.msgGPSisOffTitle), getResources().getString(R.string.msgGPSisOff), "Error", new OnOKListener() {
				@Override
				public void onOK() {
					// OK opens the GPS settings. The route is not retried afterwards, so the user
					// taps the button again.
					Permission.Open_GPS_Access(context);
				}
			}, null);
			return false;
		}
		if (CurrentPoint == null) {
			DialogBox.ShowToast(context, R.string.msgNoFindcLoc, "Error", R.integer.Delay);
			return false;
		}
		// The spinner DirectionsParser takes away when the route is in.
		ImageView imgSpinner = new ImageView(context);
		// Given a fixed id so that DirectionsParser can find the spinner inside main and remove
		// it.
		imgSpinner.setId(R.id.imgSpinner);
		int pixel48 = (int) ((48 * Scale) + 0.5f);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixel48, pixel48);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imgSpinner.setLayoutParams(lp);
		imgSpinner.setBackgroundResource(R.drawable.imgspinner);
		main.addView(imgSpinner);
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		imgSpinner.startAnimation(anim);

		// Removes the previous route's lines from the map before the list is handed over again, so
		// routes do not pile up.
		for (Polyline pl : polyline) pl.remove();
		polyline.clear();
		// A new empty PolylineOptions list is passed on every call.
		new DirectionsParser().PrepareDirection(context, googleMap, main, polyline, new ArrayList<PolylineOptions>(), isAlowLoadingItem, CurrentPoint, ShopPoint, mode);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// googleApiClient is null when onCreate ended early, so the connect is skipped.
		if (googleApiClient != null) googleApiClient.connect();
	}

	@Override
	public void onStop() {
		// The client is disconnected before super.onStop, so location updates stop while the
		// screen is hidden.
		if (googleApiClient != null) googleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Asks for high-accuracy fixes every second. onLocationChanged disconnects after the first
		// one, so in practice a single fix is taken per start.
		locationRequest.setInterval(1000);
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// One fix is enough: the route starts from it.
		if (location != null) CurrentPoint = new LatLng(location.getLatitude(), location.getLongitude());
		// The client disconnects even when location is null, so CurrentPoint then stays as it was
		// until the screen is started again.
		googleApiClient.disconnect();
	}
}
