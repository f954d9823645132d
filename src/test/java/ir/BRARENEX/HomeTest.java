package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.tbl_Config;
import stubserver.StubServer;

/** The app's start: the launcher intent opens Home, which lists the stand-in's first page of ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensHomeWithTheFirstPageOfAds() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Home.class.getName(), launch.getComponent().getClassName());

		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		ListView grid = (ListView) home.findViewById(R.id.grid);
		for (long end = System.currentTimeMillis() + 10000; grid.getAdapter() == null
				|| grid.getAdapter().getCount() < 2 && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();

		// What the stand-in computes for the first page of the configured city.
		String city = new tbl_Config(app).getConfig().City;
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new URL(StubServer.base() + "AdsUrl?pageIndex=1&SearchCityName=" + city).openStream(), "UTF-8"));
		JSONArray ads = new JSONObject(in.readLine()).getJSONArray("Ads");
		in.close();
		assertTrue(ads.length() > 0);
		List<String> expected = new ArrayList<String>(), listed = new ArrayList<String>();
		for (int i = 0; i < ads.length(); i++)
			expected.add(ads.getJSONObject(i).getInt("ID") + " " + ads.getJSONObject(i).getString("Subject"));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object row = grid.getAdapter().getItem(i);
			if (row instanceof Ad && ((Ad) row).ID > 0) listed.add(((Ad) row).ID + " " + ((Ad) row).Subject);
		}
		assertEquals(expected, listed);
	}
}
