/*
 * PrepareDirection builds the request and starts a DirectionsTask, which downloads and decodes the
 * route with DecodePoly on a worker thread and then, on the UI thread, draws the line, records it
 * in the caller's lists and fits the camera over it. The caller's lists are shared with the map
 * screen. Each drawn route adds one entry to lineOptions and one to polyline, and element 0 of
 * isAlowLoadingItem is set to false before the camera moves. When the request or the parsing
 * fails, or no route comes back, nothing is drawn and the camera stays where it is.
 */
package ir.BRARENEX.GoogleMap;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ir.BRARENEX.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service for a route from origin to dest in mode ("driving", "walking"),
 * reads routes[0].legs[].steps[].polyline.points (encoded polylines) into one line, draws it on the
 * map, keeps its options in lineOptions so the map screen can draw it again after a reload, and
 * moves the camera over it. The caller's waiting spinner and "Loading..." strip are removed in
 * every case.
 */
public class DirectionsParser {

	// Like Config.YOUR_SERVER_URL, the address follows the server.base setting when it is given.
	private static final String DirectionsUrl = System.getProperty("server.base", "https://maps.googleapis.com/maps/api/") + "directions/json?";

	/**
	 * Returns at once, and the drawing happens later on the UI thread, so lineOptions does not yet
	 * hold the new route when this returns. isAlowLoadingItem needs an element at index 0; without
	 * one, the set call throws inside the task's try block, and the camera move is skipped after
	 * the line is drawn.
	 */
	public void PrepareDirection(Context ctx, GoogleMap map, RelativeLayout main, ArrayList<Polyline> polyline, ArrayList<PolylineOptions> lineOptions,
			ArrayList<Boolean> isAlowLoadingItem, LatLng origin, LatLng dest, String mode) {
		// Coordinates are written with Java's double-to-string conversion; for example, origin
		// (35.7, 51.4) gives "origin=35.7,51.4".
		String url = DirectionsUrl + "origin=" + origin.latitude + "," + origin.longitude
				+ "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&mode=" + mode;
		new DirectionsTask(ctx, map, main, polyline, lineOptions, isAlowLoadingItem, url).execute();
	}

	/**
	 * Decodes one encoded polyline: each value is a signed delta of degrees x 1e5, written in
	 * 5-bit chunks (low first, 0x20 = more follows) offset by 63; latitude and longitude alternate.
	 */
	public static List<LatLng> DecodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		// A string that ends inside a value makes charAt throw StringIndexOutOfBoundsException;
		// the task catches it and draws nothing.
		int index = 0, len = encoded.length();
		// lat and lng are running sums over the whole string: every value after the first is
		// relative to the previous point, and the first is relative to 0.
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Subtracting 63 undoes the character offset. Bit 0x20 says another chunk follows,
				// and the low five bits are placed at shifts 0, 5, 10 and so on.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit carries the sign. An odd result is negated through ~(result >> 1), so
			// result 1 gives ~0 = -1, and result 2 gives +1. For example, "A@" decodes as 'A' - 63
			// = 2 giving +1 and '@' - 63 = 1 giving -1, which is the point (0.00001, -0.00001).
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// Dividing by 1E5 turns the integer sums back into degrees. An empty string returns an
			// empty list.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/**
	 * doInBackground only touches the network and the JSON. onPostExecute, which runs on the UI
	 * thread, is the only part that touches views, the map and the shared lists.
	 */
	private static class DirectionsTask extends AsyncTask<Void, Void, List<LatLng>> {
		private final Context mContext;
		private final GoogleMap mMap;
		private final RelativeLayout mMain;
		private final ArrayList<Polyline> mPolyline;
		private final ArrayList<PolylineOptions> mLineOptions;
		private final ArrayList<Boolean> mIsAlowLoadingItem;
		private final String mUrl;

		DirectionsTask(Context ctx, GoogleMap map, RelativeLayout main, ArrayList<Polyline> polyline, ArrayList<PolylineOptions> lineOptions,
				ArrayList<Boolean> isAlowLoadingItem, String url) {
			mContext = ctx;
			mMap = map;
			mMain = main;
			mPolyline = polyline;
			mLineOptions = lineOptions;
			mIsAlowLoadingItem = isAlowLoadingItem;
			mUrl = url;
		}

		@Override
		protected List<LatLng> doInBackground(Void... params) {
			// Points from every leg and step are appended in order, so consecutive steps join into
			// one continuous line.
			List<LatLng> points = new ArrayList<LatLng>();
			try {
				// The answer may span several lines, so all of it is read.
				StringBuilder sb = new StringBuilder();
				URLConnection dc = new URL(mUrl).openConnection();
				// Connecting and reading may each wait up to 50 seconds.
				dc.setConnectTimeout(50000);
				dc.setReadTimeout(50000);
				BufferedReader in = new BufferedReader(new InputStreamReader(dc.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null)
					sb.append(line).append('\n');
				in.close();

				JSONArray routes = new JSONObject(sb.toString()).getJSONArray("routes");
				// Only the first route is used, and an empty routes array leaves the list empty.
				if (routes.length() > 0) {
					JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
					for (int i = 0; i < legs.length(); i++) {
						JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
						for (int j = 0; j < steps.length(); j++) {
							String encoded = steps.getJSONObject(j).getJSONObject("polyline").getString("points");
							points.addAll(DecodePoly(encoded));
						}
					}
				}
			} catch (Exception e) {
				// Any failure, even after some steps were decoded, empties the list so that a
				// partial line is never drawn.
				points.clear();
			}
			return points;
		}

		@Override
		protected void onPostExecute(List<LatLng> points) {
			super.onPostExecute(points);
			// Density is pixels per dp and is used to scale the line width and the map padding.
			float Scale = mContext.getResources().getDisplayMetrics().density;
			try {
				if (points.size() > 0) {
					// The line is 5 dp wide, so at density 2 it is 10 px.
					PolylineOptions options = new PolylineOptions().addAll(points).width(5 * Scale)
							.color(mContext.getResources().getColor(R.color.Blue));
					mLineOptions.add(options);
					// Both lists grow together: entry n of mPolyline is the drawn line for entry n
					// of mLineOptions.
					mPolyline.add(mMap.addPolyline(options));

					// The bounding box starts at the first point; points is non-empty here.
					double minLat = points.get(0).latitude, maxLat = minLat;
					double minLng = points.get(0).longitude, maxLng = minLng;
					for (LatLng p : points) {
						minLat = Math.min(minLat, p.latitude);
						maxLat = Math.max(maxLat, p.latitude);
						minLng = Math.min(minLng, p.longitude);
						maxLng = Math.max(maxLng, p.longitude);
					}
					// A 256 dp wide world at zoom 0, a screen about 360 dp wide and a 20%
					// margin: the zoom at which the larger span still fits.
					double span = Math.max(maxLat - minLat, maxLng - minLng);
					// A span of 0.1 degree gives 421 / 0.1 = 4210, and log2(4210) ≈ 12.04 floors
					// to zoom 12. A single point (span 0) goes straight to 17.
					float zoom = span <= 0 ? 17 : (float) Math.floor(Math.log(421.0 / span) / Math.log(2));
					// The zoom is kept within 2..17; for example, a span of 200 degrees gives
					// log2(2.1) ≈ 1.07, which floors to 1 and is raised to 2.
					zoom = Math.max(2, Math.min(17, zoom));
					LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);

					// The camera move must not reload the shops around the new centre.
					mIsAlowLoadingItem.set(0, false);
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(center).zoom(zoom).build()));
				}
			} catch (Exception e) {
			}

			// Runs whether or not a line was drawn. The bottom padding is 8 dp, rounded to the
			// nearest pixel by adding 0.5 before truncating.
			mMap.setPadding(0, 0, 0, (int) ((8 * Scale) + 0.5f));
			// main may be null, in which case no views are removed.
			if (mMain != null) {
				ImageView imgSpinner = (ImageView) mMain.findViewById(R.id.imgSpinner);
				if (imgSpinner != null) {
					imgSpinner.clearAnimation();
					mMain.removeView(imgSpinner);
				}
				LinearLayout MapDetails = (LinearLayout) mMain.findViewById(R.id.MapDetails);
				if (MapDetails != null)
					mMain.removeView(MapDetails);
			}
		}

		/**
		 * From Honeycomb on, the task runs on the thread pool rather than the default serial
		 * executor, so it does not queue behind other AsyncTasks.
		 */
		public synchronized void execute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				super.execute();
		}
	}
}
