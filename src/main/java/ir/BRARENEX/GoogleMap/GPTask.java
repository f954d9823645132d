/*
 * Downloads the given URL in the background, keeping the whole body as one string, then parses it
 * on the UI thread, where it writes the address parts into the caller's GoogleMapItem and removes
 * the spinner. The parts are first collected in a fresh GoogleMapItem and copied to gmi only after
 * every result has been read. As a result, a failed request or bad JSON leaves gmi exactly as it
 * was.
 */
package ir.BRARENEX.GoogleMap;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.BRARENEX.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reverse geocoding: reads the address parts of a geocoding answer
 * ({"results":[{"address_components":[{"long_name","short_name","types":[..]}]}]}) into gmi, each
 * part from the first component of that type, then removes the waiting spinner from main.
 */
public class GPTask extends AsyncTask<Void, Void, String> {
	private final String mUrl;
	private final RelativeLayout mMain;
	private final GoogleMapItem mGmi;

	/**
	 * Url is the complete request address. main may be null.
	 */
	public GPTask(String Url, RelativeLayout main, GoogleMapItem gmi) {
		mUrl = Url;
		mMain = main;
		mGmi = gmi;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The answer may span several lines, so all of it is read.
		StringBuilder sb = new StringBuilder();
		// On failure the text read so far is returned, and that text may be empty. onPostExecute
		// then fails to parse it and leaves gmi untouched.
		try {
			URLConnection dc = new URL(mUrl).openConnection();
			dc.setConnectTimeout(50000);
			dc.setReadTimeout(50000);
			BufferedReader in = new BufferedReader(new InputStreamReader(dc.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
				sb.append(line).append('\n');
			in.close();
		} catch (Exception e) {
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String JSON) {
		super.onPostExecute(JSON);
		try {
			// found is a staging copy, so gmi never ends up with only some of its fields updated.
			GoogleMapItem found = new GoogleMapItem();
			JSONArray results = new JSONObject(JSON).getJSONArray("results");
			// Results are scanned in order, and a part is taken from the first component of its
			// type across all results. For example, if results[0] has no "route" but results[1]
			// has one, the route comes from results[1].
			for (int i = 0; i < results.length(); i++) {
				JSONArray ac = results.getJSONObject(i).getJSONArray("address_components");
				for (int j = 0; j < ac.length(); j++) {
					JSONObject c = ac.getJSONObject(j);
					String name = c.getString("long_name");
					JSONArray types = c.getJSONArray("types");
					for (int k = 0; k < types.length(); k++) {
						String t = types.getString(k);
						// Each type is checked only while its field is still unset, so a component
						// typed ["locality","political"] fills locality once, and later localities
						// do not overwrite it.
						if (t.equals("premise") && found.premise.equals(""))
							found.premise = name;
						else if (t.equals("route") && found.route.equals(""))
							found.route = name;
						else if (t.equals("locality") && found.locality.equals(""))
							found.locality = name;
						else if (t.equals("administrative_area_level_2") && found.administrative_area_level_2.equals(""))
							found.administrative_area_level_2 = name;
						else if (t.equals("administrative_area_level_1") && found.administrative_area_level_1.equals(""))
							found.administrative_area_level_1 = name;
						else if (t.equals("country") && found.country.equals(""))
							found.country = name;
					}
				}
			}
			// The six fields are copied only here, after the loops have finished without an
			// exception.
			mGmi.premise = found.premise;
			mGmi.route = found.route;
			mGmi.locality = found.locality;
			mGmi.administrative_area_level_2 = found.administrative_area_level_2;
			mGmi.administrative_area_level_1 = found.administrative_area_level_1;
			mGmi.country = found.country;
		} catch (Exception e) {
		}

		// Runs even when parsing failed, so the spinner never stays on screen.
		if (mMain != null) {
			ImageView imgSpinner = (ImageView) mMain.findViewById(R.id.imgSpinner);
			if (imgSpinner != null) {
				imgSpinner.clearAnimation();
				mMain.removeView(imgSpinner);
			}
		}
	}

	/**
	 * From Honeycomb on, runs on the thread pool so both lookups run in parallel.
	 */
	public synchronized void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			super.execute();
	}
}
