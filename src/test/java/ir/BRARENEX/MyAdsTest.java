/*
 * Tests of MyAds against StubServer. Each test first writes the signed-in user into Setting, then
 * builds the screen. The expected ads come from fetching the same server endpoint directly with
 * get. waitForAds pumps the main looper until the list adapter holds that many Ad rows, and the
 * IDs are then compared in order. The log-out test confirms the dialog and checks that the user
 * keys are cleared and Login is started.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Model.Ad;
import stubserver.StubServer;

/** MyAds: the signed-in user's ads with their status badges, a row opening AdManage, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {

	/** Idles the main looper until the list holds at least n ads (10 s at most). */
	static List<Ad> waitForAds(ListView grid, int n) throws Exception {
		// The list is rebuilt from scratch on every pass. Only Ad items are kept, so rows of other
		// types are skipped.
		List<Ad> ads = new ArrayList<Ad>();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			ads.clear();
			// The adapter is null until the first load sets it.
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
				if (grid.getAdapter().getItem(i) instanceof Ad) ads.add((Ad) grid.getAdapter().getItem(i));
			// After a timeout the shorter list is returned, and the caller's order comparison then
			// fails.
			if (ads.size() >= n) break;
		}
		return ads;
	}

	/**
	 * Only the first line is read, so the server's JSON answer must fit on one line.
	 */
	static String get(String address) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(address).openStream(), "UTF-8"));
		try {
			return in.readLine();
		} finally {
			in.close();
		}
	}

	@Test
	public void signedInByEmailListsMyAdsWithTheirStatusAndARowOpensAdManage() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// UT "0" with a mixed-case e-mail is the e-mail sign-in case.
		Setting.Set(app, "UserData", "UT", "0");
		Setting.Set(app, "UserData", "UE", "MyAds@Example.com");
		Setting.Set(app, "UserInfo", "Email", "MyAds@Example.com");
		MyAds my = Robolectric.buildActivity(MyAds.class, new Intent(app, MyAds.class).putExtra("IsAdHome", "1")).setup().get();

		// The stand-in's answer for this user: the ads by the user's phone and by the Email key.
		JSONArray expected = new JSONObject(get(StubServer.base() + "MyAdsUrl?Email=myads@example$$$")).getJSONArray("Ads");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < expected.length(); i++) ids.add(expected.getJSONObject(i).getString("ID"));
		// This guard makes sure the fixture holds ad 1104 for the row checks below.
		assertTrue(ids.contains("1102") && ids.contains("1104"));

		ListView grid = (ListView) my.findViewById(R.id.grid);
		List<Ad> ads = waitForAds(grid, expected.length());
		List<String> listed = new ArrayList<String>();
		for (Ad ad : ads) listed.add(String.valueOf(ad.ID));
		// The comparison is a List equality, so the screen must keep the server's order.
		assertEquals(ids, listed);

		int row = ids.indexOf("1104");
		// A row view is built fresh from the adapter so its status badge can be read.
		View view = grid.getAdapter().getView(row, null, grid);
		assertEquals("نیاز به ویرایش مجدد", ((TextView) view.findViewById(R.id.grid_Status)).getText().toString());
		// The position is also passed as the item ID.
		grid.performItemClick(view, row, row);
		Intent manage = shadowOf(my).getNextStartedActivity();
		assertEquals(AdManage.class.getName(), manage.getComponent().getClassName());
		assertEquals("1104", manage.getStringExtra("C"));
		assertEquals(expected.getJSONObject(row).getString("Code"), manage.getStringExtra("Code"));
		// The Status_ID extra is "0" for this ad, next to the badge text shown above.
		assertEquals("0", manage.getStringExtra("Status_ID"));
	}

	@Test
	public void inShopModeOnlyTheAdsInMyShopAreListed() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Setting.Set(app, "UserData", "UT", "1");
		Setting.Set(app, "UserData", "UM", "09351110002");
		// The UserName extra switches the screen to shop mode.
		Intent intent = new Intent(app, MyAds.class).putExtra("IsAdHome", "1").putExtra("UserName", "myshop@example.com");
		MyAds my = Robolectric.buildActivity(MyAds.class, intent).setup().get();

		String expected = get(StubServer.base() + "MyAdsByPhoneUrl?Mobile=09351110002&&hasShop=1");
		// The trailing comma pins the number, so an ID such as 11060 would not match 1106.
		assertTrue(expected.contains("\"ID\":1106,") && !expected.contains("\"ID\":1107,"));
		JSONArray ads = new JSONObject(expected).getJSONArray("Ads");
		List<String> ids = new ArrayList<String>(), listed = new ArrayList<String>();
		for (int i = 0; i < ads.length(); i++) ids.add(ads.getJSONObject(i).getString("ID"));
		for (Ad ad : waitForAds((ListView) my.findViewById(R.id.grid), ads.length())) listed.add(String.valueOf(ad.ID));
		assertEquals(ids, listed);
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Setting.Set(app, "UserData", "UT", "1");
		Setting.Set(app, "UserData", "UM", "09351110001");
		Setting.Set(app, "UserInfo", "Email", "myads@example.com");
		Setting.Set(app, "ShopInfo", "Shop_ID", "1101");
		MyAds my = Robolectric.buildActivity(MyAds.class, new Intent(app, MyAds.class).putExtra("IsAdHome", "1")).setup().get();
		// With UT "1" the title label is the phone-login label.
		assertEquals("ورود با شماره موبایل:", ((TextView) my.findViewById(R.id.txtTitle)).getText().toString());

		((Button) my.findViewById(R.id.Button_Exit)).performClick();
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.OK)).performClick();
		// Confirming with OK empties the mobile, e-mail and shop keys, and only then is Login
		// started.
		assertEquals("", Setting.Get(app, "UserData", "UM"));
		assertEquals("", Setting.Get(app, "UserInfo", "Email"));
		assertEquals("", Setting.Get(app, "ShopInfo", "Shop_ID"));
		assertTrue(my.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}
}
