/*
 * Runs ShopDisplay under Robolectric against StubServer and checks what the screen shows against
 * the JSON that the same server returns to HomeShopTest.get for the same query. The activity loads
 * its data in the background, so each check first polls with idleUntil until the awaited views or
 * popup have settled. Before each test, the server is started and a fixed device ID is set, so
 * that the activity's like state and the test's own queries describe one device. The tests cover
 * opening a shop by ID and by name, ads, map, call popup and favourites, likes and reports, no
 * shop, no answer, and no network.
 */
package ir.BRARENEX;

import static ir.BRARENEX.HomeShopTest.get;
import static ir.BRARENEX.HomeShopTest.idleUntil;
import static ir.BRARENEX.HomeShopTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Model.Ad;
import stubserver.StubServer;

/** ShopDisplay: one shop by ID or by name, its ads, page, call popup, favourite, like and report. */
@RunWith(RobolectricTestRunner.class)
public class ShopDisplayTest {

	/**
	 * Set as ANDROID_ID and sent as devId in the test's own queries; hasLiked in the server row
	 * depends on it, so both sides must use this one value.
	 */
	private static final String DEVICE = "ShopDisplayTest-device";

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// This must run before any activity is built, so the activity reads this ID when it sends
		// its requests.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
	}

	/** As HomeShop's row opens it. */
	private static ShopDisplay open(String id) {
		// setup() drives the activity through create, start and resume, which starts its loads;
		// callers still have to wait for the results.
		return Robolectric.buildActivity(ShopDisplay.class, new Intent().putExtra("C", id).putExtra("SearchCityName", "tehran")
				.putExtra("SearchCategoryID", "0").putExtra("State_ID", "").putExtra("SearchText", "")).setup().get();
	}

	@Test
	public void showsTheShopItsAdsPageCallPopupAndFavourite() throws Exception {
		ShopDisplay shop = open("302");
		// The same devId is sent so that this row matches what the activity received.
		JSONObject row = get("ShopUrl?C=302&devId=" + DEVICE).getJSONArray("Shop").getJSONObject(0);
		List<Long> ads = ids(get("ShopAdUrl?pageIndex=1&C=302").getJSONArray("Ads"));
		// Ads and shop details arrive separately, so the wait ends only when both the ads are
		// listed and the address is filled in.
		idleUntil(() -> listed(shop).size() >= ads.size() && !text(shop, R.id.txt_Address).isEmpty());
		assertEquals(row.getString("Subject"), text(shop, R.id.txt_Subject).trim());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.ImageGoVip).getVisibility());
		// The expected text is a fixed city and area prefix followed by the row's Address.
		assertEquals("آدرس: تهران، ونک - " + row.getString("Address"), text(shop, R.id.txt_Address));
		// The list must match both the IDs and the order the server gave for page 1.
		assertEquals(ads, listed(shop));

		// The shop's own page.
		String page = shadowOf((WebView) shop.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(StubServer.base() + "mobilecenter/?mobile=1", page);

		// An ad row opens the ad; the map button the shop's position, once its logo is in.
		View adRow = shop.grid.getAdapter().getView(0, null, shop.grid);
		shop.grid.performItemClick(adRow, 0, 0);
		Intent ad = shadowOf(shop).getNextStartedActivity();
		assertEquals(AdDisplay.class.getName(), ad.getComponent().getClassName());
		assertEquals(String.valueOf(ads.get(0)), ad.getStringExtra("C"));
		// The map intent carries the logo as bytes taken from this background, so the click waits
		// until the background is set.
		idleUntil(() -> shop.findViewById(R.id.img_Logo).getBackground() != null);
		shop.findViewById(R.id.ImageMap).performClick();
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals(DisplayPosition.class.getName(), map.getComponent().getClassName());
		assertEquals(row.getString("LatLng"), map.getStringExtra("LatLng"));
		assertEquals("302", map.getStringExtra("C"));
		assertNotNull(map.getByteArrayExtra("Logo"));

		// The call popup offers the shop's mobile; its SMS row opens a message to it.
		shop.findViewById(R.id.ImageCall).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals(row.getString("Mobile"), ((TextView) call.findViewById(R.id.Phone)).getText().toString());
		call.findViewById(R.id.Row_SMS).performClick();
		// The SMS row starts a chooser, and the sms: intent sits inside it as EXTRA_INTENT.
		Intent sms = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms:" + row.getString("Mobile"), sms.getDataString());

		// Favourite on, then off; back tells the caller the favourites changed.
		ImageButton fav = (ImageButton) shop.getActionBar().getCustomView().findViewById(R.id.FavButton);
		fav.performClick();
		// Favourites are one string of "id;" entries in FavInfo/FavShop; the second click removes
		// "302;" and leaves "".
		assertEquals("302;", shop.getSharedPreferences("FavInfo", 0).getString("FavShop", ""));
		assertEquals(R.drawable.favon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		assertEquals("", shop.getSharedPreferences("FavInfo", 0).getString("FavShop", ""));
		shop.onBackPressed();
		// The result reports "1" after the favourite was toggled, even though the list ends up as
		// it began.
		assertEquals("1", shadowOf(shop).getResultIntent().getStringExtra("SaveComplete"));
	}

	@Test
	public void likedUnlikedAndReported() throws Exception {
		ShopDisplay shop = open("303");
		LinearLayout like = (LinearLayout) shop.getActionBar().getCustomView().findViewById(R.id.LikeButton);
		// A non-null tag on the first child marks that the like state has loaded; the second
		// child's tag holds the count as text.
		idleUntil(() -> like.getChildAt(0).getTag() != null);
		int likes = get("ShopUrl?C=303&devId=" + DEVICE).getJSONArray("Shop").getJSONObject(0).getInt("lco");
		assertEquals(String.valueOf(likes), like.getChildAt(1).getTag());

		like.performClick();
		// The tag changes as soon as the button is clicked, before the server answers; the next
		// wait checks the server's own record.
		assertEquals("1", like.getChildAt(0).getTag());
		// For example, with likes = 5 the server must report "1 6" after liking and "0 5" after
		// unliking.
		idleUntil(() -> liked("303").equals("1 " + (likes + 1)));
		assertEquals("1 " + (likes + 1), liked("303"));
		like.performClick();
		idleUntil(() -> liked("303").equals("0 " + likes));
		assertEquals("0 " + likes, liked("303"));

		// A report with the "other" reason and its text: the stand-in keeps it and says so.
		report(shop, "کالای تقلبی");
		idleUntil(() -> popupText().equals("گزارش ارسال گردید."));
		assertEquals("گزارش ارسال گردید.", popupText());
	}

	@Test
	public void aShopByNameFromALinkAndNoShopForANameOrNoAnswer() throws Exception {
		// As Linker opens a one-segment link.
		ShopDisplay shop = Robolectric.buildActivity(ShopDisplay.class,
				new Intent().putExtra("NAME", "autopars").putExtra("SearchCityName", "tehran")).setup().get();
		// The test expects the shop with this name to have ads, or the check below would pass on
		// an empty list.
		List<Long> ads = ids(get("ShopAdByNameUrl?C=autopars&pageIndex=1").getJSONArray("Ads"));
		assertTrue(ads.size() > 0);
		idleUntil(() -> listed(shop).size() >= ads.size() && !text(shop, R.id.txt_Subject).isEmpty());
		assertEquals(ads, listed(shop));
		assertEquals("نمایشگاه خودرو پارس", text(shop, R.id.txt_Subject).trim());
		// The shop's ID came with the answer: the favourite is kept under it.
		shop.getActionBar().getCustomView().findViewById(R.id.FavButton).performClick();
		// "300" is the ID from the by-name answer, because the intent carried only a name.
		assertEquals("300;", shop.getSharedPreferences("FavInfo", 0).getString("FavShop", ""));

		ShopDisplay none = Robolectric.buildActivity(ShopDisplay.class,
				new Intent().putExtra("NAME", "noshophere").putExtra("SearchCityName", "tehran")).setup().get();
		idleUntil(() -> popupText().equals("فروشگاه مورد نظر یافت نشد."));
		// This popup is kept now because the report below shows a newer popup, and the not-found
		// popup is clicked afterwards.
		PopupWindow notFound = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A report about no shop is refused.
		report(none, "");
		idleUntil(() -> popupText().equals("فعلا ارسال گزارش امکان پذیر نیست."));
		assertEquals("فعلا ارسال گزارش امکان پذیر نیست.", popupText());
		// A click on the message closes the popup and finishes the activity.
		notFound.getContentView().findViewById(R.id.LinearLayout_Message).performClick();
		assertTrue(none.isFinishing());

		// The server doesn't answer.
		StubServer.stop();
		ShopDisplay down = open("301");
		// The same text is already in the earlier popup, so the wait also requires the latest
		// popup to be showing.
		idleUntil(() -> popupText().equals("فروشگاه مورد نظر یافت نشد.") && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.LinearLayout_Message).performClick();
		assertTrue(down.isFinishing());
	}

	@Test
	public void withoutNetworkTheAdsAndLikesSayNoConnection() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity must report no connection and list no ads.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShopDisplay shop = open("301");
		idleUntil(() -> popupText().equals("اتصال به اینترنت برقرار نیست."));
		assertEquals("اتصال به اینترنت برقرار نیست.", popupText());
		assertTrue(listed(shop).isEmpty());
		// The popup is dismissed first, so isShowing below proves that the like click showed it
		// again.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		shop.getActionBar().getCustomView().findViewById(R.id.LikeButton).performClick();
		assertEquals("اتصال به اینترنت برقرار نیست.", popupText());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Reports the shop with the last reason ("other") and text. */
	private static void report(Activity shop, String other) {
		shop.findViewById(R.id.ImageReportAd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner reasons = (Spinner) dialog.findViewById(R.id.Spinner_ReportAd);
		// The last entry is the "other" reason, which uses the text field.
		reasons.setSelection(reasons.getCount() - 1);
		((EditText) dialog.findViewById(R.id.EditText_Other)).setText(other);
		dialog.findViewById(R.id.ReportAdSave).performClick();
	}

	/** "hasLiked lco" of the shop for this device, as the stand-in tells it. */
	private static String liked(String id) {
		// Any failure returns "", so idleUntil keeps polling instead of failing on a passing
		// fault.
		try {
			JSONObject row = get("ShopUrl?C=" + id + "&devId=" + DEVICE).getJSONArray("Shop").getJSONObject(0);
			return row.getString("hasLiked") + " " + row.getString("lco");
		} catch (Exception e) {
			return "";
		}
	}

	private static String popupText() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns "" before any popup exists, so the comparisons made while waiting stay false.
		return p == null ? "" : ((TextView) p.getContentView().findViewById(R.id.TextView_Message)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<Long> listed(ShopDisplay shop) {
		List<Long> ids = new ArrayList<Long>();
		ListAdapter a = shop.grid.getAdapter();
		// A missing adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Ad && ((Ad) a.getItem(i)).ID > 0) ids.add((long) ((Ad) a.getItem(i)).ID);
		return ids;
	}
}
