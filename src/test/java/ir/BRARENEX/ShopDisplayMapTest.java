/*
 * Tests of ShopDisplayMap and DisplayPosition, using HomeShopTest's get, ids and idleUntil
 * helpers. Before each test, gpsOnAtHere starts StubServer, turns GPS on and sets the fused
 * location to HERE. The map test compares markers with the server's own answers, first unfiltered
 * and then with the distance filter. It then opens a shop from a marker and checks the walking and
 * driving routes. markers waits for the marker map to fill. assertNear and passes compare
 * coordinates within 1e-4 degrees.
 */
package ir.BRARENEX;

import static ir.BRARENEX.HomeShopTest.get;
import static ir.BRARENEX.HomeShopTest.idleUntil;
import static ir.BRARENEX.HomeShopTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** ShopDisplayMap and DisplayPosition: shops near the device as markers, the filter, a marker opening its shop, routes. */
@RunWith(RobolectricTestRunner.class)
public class ShopDisplayMapTest {

	/** The device stands in Vanak, Tehran. */
	private static final LatLng HERE = new LatLng(35.758, 51.411);

	/**
	 * The GPS provider must be enabled before the screens look for a position.
	 */
	@Before
	public void gpsOnAtHere() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location("fused");
		fix.setLatitude(HERE.latitude);
		fix.setLongitude(HERE.longitude);
		// The mock location is set with a null client argument.
		LocationServices.FusedLocationApi.setMockLocation(null, fix);
	}

	@Test
	public void shopsNearTheDeviceAsMarkersFilteredOpenedAndRouted() throws Exception {
		// As HomeShop's map button starts it.
		ShopDisplayMap map = Robolectric.buildActivity(ShopDisplayMap.class,
				new Intent().putExtra("C", "null").putExtra("CityName", "tehran")).setup().get();
		// This request is the unfiltered query the screen sends when it opens, and the result is
		// the expected full set of shops.
		List<Long> all = ids(get("ShopsOnMapUrl?JP=1&Lat=" + HERE.latitude + "&Lng=" + HERE.longitude).getJSONArray("Shops"));
		// More than two shops are needed so that the distance filter can visibly narrow the set.
		assertTrue(all.size() > 2);
		// Marker sets are compared, so order does not matter, but duplicates or extra markers
		// would.
		assertEquals(new HashSet<Long>(all), markers(map, all.size()));

		// The distance filter: only the shops around the device are asked for and shown.
		map.findViewById(R.id.btnFilter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		((CheckBox) filter.findViewById(R.id.CheckBox_Distance)).setChecked(true);
		filter.findViewById(R.id.Button_SetFilter).performClick();
		// This is the same query the filter sends once only distance is checked.
		List<Long> near = ids(get("ShopsOnMapUrl?Lat=" + HERE.latitude + "&Lng=" + HERE.longitude + "&AdExtend=0&IsVip=0").getJSONArray("Shops"));
		// The filtered set must be non-empty and strictly smaller than the full set.
		assertTrue(near.size() > 0 && near.size() < all.size());
		assertEquals(new HashSet<Long>(near), markers(map, near.size()));

		// A tap on a marker selects it; a tap on its info window opens the shop.
		Marker shop = null;
		// A marker's snippet holds its shop ID. If no marker matches, shop stays null and the
		// calls below throw.
		for (Marker m : map.markersHashMap.values()) if (m.getSnippet().equals(String.valueOf(near.get(near.size() - 1)))) shop = m;
		map.googleMap.performMarkerClick(shop);
		map.googleMap.performInfoWindowClick(shop);
		Intent opened = shadowOf(map).getNextStartedActivity();
		assertEquals(ShopDisplay.class.getName(), opened.getComponent().getClassName());
		assertEquals(shop.getSnippet(), opened.getStringExtra("C"));

		// On foot, the route is the straight line from the device to the shop.
		map.getActionBar().getCustomView().findViewById(R.id.btnWalking).performClick();
		// Routes are appended to polyline, so the newest is the last entry.
		idleUntil(() -> !map.polyline.isEmpty());
		List<LatLng> walk = map.polyline.get(map.polyline.size() - 1).getPoints();
		assertNear(HERE, walk.get(0));
		assertNear(shop.getPosition(), walk.get(walk.size() - 1));
		// The MapDetails view is expected to be absent from the layout.
		assertNull(map.findViewById(R.id.MapDetails));
		// By car, along the streets: it turns at the corner of the two.
		int lines = map.polyline.size();
		map.getActionBar().getCustomView().findViewById(R.id.btnDriving).performClick();
		// Driving adds a new line, so the wait compares against the count recorded after walking.
		idleUntil(() -> map.polyline.size() > lines);
		// The driving route turns at the corner that shares the shop's latitude and the device's
		// longitude.
		assertTrue(passes(map.polyline.get(map.polyline.size() - 1), new LatLng(shop.getPosition().latitude, HERE.longitude)));
		// Drawing routes must not add or remove markers.
		assertEquals(near.size(), map.markersHashMap.size());
	}

	@Test
	public void displayPositionShowsTheShopAndTheRouteToIt() throws Exception {
		// As ShopDisplay's map button starts it (Shop_Select).
		Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The logo is passed as JPEG bytes, as ShopDisplay's map button sends it.
		logo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// LatLng is passed as "lat&lng", and the subject is padded with spaces.
		DisplayPosition position = Robolectric.buildActivity(DisplayPosition.class, new Intent().putExtra("LatLng", "35.8040&51.4330")
				.putExtra("Logo", jpeg.toByteArray()).putExtra("Subject", "     نمایشگاه خودرو پارس     ").putExtra("C", "300")).setup().get();
		LatLng shop = new LatLng(35.8040, 51.4330);
		assertNear(shop, position.ShopMarker.getPosition());
		// The title is expected without the padding spaces.
		assertEquals("نمایشگاه خودرو پارس", position.ShopMarker.getTitle());
		assertEquals("300", position.ShopMarker.getSnippet());

		// A route can only start from a known position, so the test waits for CurrentPoint first.
		idleUntil(() -> position.CurrentPoint != null);
		position.getActionBar().getCustomView().findViewById(R.id.btnDriving).performClick();
		idleUntil(() -> !position.polyline.isEmpty());
		List<LatLng> drive = position.polyline.get(0).getPoints();
		assertNear(HERE, drive.get(0));
		assertNear(shop, drive.get(drive.size() - 1));
		assertTrue(passes(position.polyline.get(0), new LatLng(shop.latitude, HERE.longitude)));
		assertNull(position.findViewById(R.id.imgSpinner));
	}

	/** The shop IDs of the map's markers, once there are count of them. */
	private static HashSet<Long> markers(ShopDisplayMap map, int count) throws Exception {
		// markersHashMap is null until the first load creates it. Reaching the count, not matching
		// it exactly, ends the wait.
		idleUntil(() -> map.markersHashMap != null && map.markersHashMap.size() >= count);
		HashSet<Long> ids = new HashSet<Long>();
		// The loop iterates over a copy of the values, not over the live map.
		for (Marker m : new ArrayList<Marker>(map.markersHashMap.values())) ids.add(Long.parseLong(m.getSnippet()));
		return ids;
	}

	private static boolean passes(Polyline line, LatLng point) {
		for (LatLng p : line.getPoints())
			if (Math.abs(p.latitude - point.latitude) < 1e-4 && Math.abs(p.longitude - point.longitude) < 1e-4) return true;
		return false;
	}

	private static void assertNear(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-4);
		assertEquals(expected.longitude, actual.longitude, 1e-4);
	}
}
