/*
 * Starts HomeShop the way other screens do, lets the main looper run until its list fills from
 * StubServer, and compares the shop IDs shown with what the server returns when the same query is
 * fetched directly. get and post call the server outside the app, either to build the expected
 * lists or to change server data, such as adding a like before a refresh. idleUntil, listed and
 * waitForList poll the grid's adapter every 50 ms for up to 10 s. The first test stops the server
 * only after every check that needs an answer, then opens a new HomeShop to test the no-answer
 * path.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Model.Shop;
import stubserver.StubServer;

/** HomeShop: the city's shops, page by page, with logos; its filters; pull to refresh; a row opening the shop. */
@RunWith(RobolectricTestRunner.class)
public class HomeShopTest {

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so each test begins with the server running, even though the
		// first test stops it near its end.
		StubServer.start();
	}

	@Test
	public void listsTheCitysShopsWithLogosRefreshesAndOpensARow() throws Exception {
		// As Home's shop button starts it: the city comes from the configured one (tehran).
		Intent start = new Intent().putExtra("C", "null").putExtra("CityID", "11");
		// The city is not passed by name here: with "C" set to the string "null" and a CityID, the
		// screen must work out tehran itself, and the expected URL below depends on that.
		HomeShop home = Robolectric.buildActivity(HomeShop.class, start).setup().get();
		// The expected list comes from page 1 of the server's answer for the city name the screen
		// should send.
		List<Long> expected = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran").getJSONArray("Shops"));
		// With more than one shop, the order of the list is also checked, not just a single ID.
		assertTrue(expected.size() > 1);
		// waitForList returns as soon as the list has at least this many shops, so any extra rows
		// would still make the equality fail.
		assertEquals(expected, waitForList(home, expected.size()));
		// The short first page asked for page 2 at once, which was empty: the end of the list.
		TextView footer = (TextView) home.footerLayout.findViewById(R.id.footer);
		// A footer of six spaces means paging has stopped.
		idleUntil(() -> footer.getText().toString().equals("      "));
		// pageIndex 2 shows that page 2 was requested after the short page 1, and that the empty
		// answer ended paging without asking for page 3.
		assertEquals(2, home.adFilter.pageIndex);
		assertEquals(expected, listed(home));

		// Logos: a shop with one gets the stand-in's 160 px picture, one without keeps the 64 px default.
		ListAdapter adapter = ((HeaderViewListAdapter) home.grid.getAdapter()).getWrappedAdapter();
		// getWrappedAdapter removes the header and footer views, so an index into expected is also
		// a position in this adapter.
		int withLogo = expected.indexOf(302L), without = expected.indexOf(304L);
		// Logos arrive asynchronously. Each getView call with a null convertView builds a new row
		// from the current state, so polling this way eventually sees the loaded bitmap.
		idleUntil(() -> logoWidth(adapter.getView(withLogo, null, home.grid)) == 160);
		assertEquals(160, logoWidth(adapter.getView(withLogo, null, home.grid)));
		// A shop with no logo keeps the layout's default background, which is 64 px wide.
		assertEquals(64, logoWidth(adapter.getView(without, null, home.grid)));

		// Pull to refresh asks page 1 again: a like given meanwhile shows in the shop's count.
		int likes = Integer.parseInt(shop(home, 303).LikeText);
		// A device ID built from nanoTime differs on every run, so this like comes from a device
		// that has not liked the shop before.
		post("SaveShopLikedUrl", "ShopID", "303", "devId", "HomeShopTest-" + System.nanoTime());
		// Keeps a reference to the old adapter, to prove that the refresh replaced it rather than
		// reusing it.
		Object before = home.grid.getAdapter();
		home.onRefresh();
		// Moves the main looper's clock forward 1.1 s, so that work the refresh posts with a delay
		// gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotEquals(before, home.grid.getAdapter());
		waitForList(home, expected.size());
		// The like posted above shows up as exactly one more like in shop 303's count.
		assertEquals(String.valueOf(likes + 1), shop(home, 303).LikeText);

		// A row opens ShopDisplay for its shop.
		View row = adapter.getView(withLogo, null, home.grid);
		home.grid.performItemClick(row, withLogo, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ShopDisplay.class.getName(), opened.getComponent().getClassName());
		assertEquals("302", opened.getStringExtra("C"));
		assertEquals("tehran", opened.getStringExtra("SearchCityName"));
		// Back from the shop, the row shows the like count the shop screen ended with.
		shadowOf(home).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("LastShopLikes", "99"));
		// The result updates the same row view that was clicked, so this reads row rather than
		// building a new view.
		assertEquals("99", ((TextView) row.findViewById(R.id.LikeText)).getText().toString());

		// The server doesn't answer: the list ends at its first page and says so.
		StubServer.stop();
		// Built with the same intent, but the server is now stopped, so page 1 gets no answer.
		HomeShop down = Robolectric.buildActivity(HomeShop.class, start).setup().get();
		TextView downFooter = (TextView) down.footerLayout.findViewById(R.id.footer);
		idleUntil(() -> downFooter.getText().toString().equals("      "));
		// pageIndex stays at 1: the failed first page does not lead to a request for page 2.
		assertEquals(1, down.adFilter.pageIndex);
		assertEquals("اتصال به اینترنت برقرار نیست.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_Message)).getText().toString());
	}

	@Test
	public void vipSortAndSpecialSaleFiltersChangeTheList() throws Exception {
		HomeShop home = Robolectric.buildActivity(HomeShop.class, new Intent().putExtra("SearchCityName", "tehran")).setup().get();
		// Waits until at least two shops are listed, so each filter below replaces a list that had
		// already loaded.
		waitForList(home, 2);

		CheckBox vip = (CheckBox) home.findViewById(R.id.chVipExtra);
		// Ticking the checkbox is enough to reload the list with IsVip=1; no dialog is needed.
		vip.setChecked(true);
		List<Long> vips = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran&IsVip=1").getJSONArray("Shops"));
		assertEquals(vips, waitForList(home, vips.size()));
		assertEquals(R.drawable.filtered, shadowOf(((android.widget.ImageView) home.findViewById(R.id.imgFilterExtra)).getDrawable()).getCreatedFromResId());
		// Unticked again, so the next request sends IsVip=0, as the expected URL for the sorted
		// list shows.
		vip.setChecked(false);

		// The filter dialog: most liked first.
		home.findViewById(R.id.imgFilterExtra).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.CheckBox_Liker).performClick();
		filter.findViewById(R.id.Button_SetFilter).performClick();
		List<Long> liked = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran&IsVip=0&sortType=1").getJSONArray("Shops"));
		List<Long> newest = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran").getJSONArray("Shops"));
		// The sorted list must differ from the default order, or the check below could pass
		// without the sort having any effect.
		assertNotEquals(newest, liked);
		assertEquals(liked, waitForList(home, liked.size()));

		// Then special sale ("فروش ویژه", 2) only.
		home.findViewById(R.id.imgFilterExtra).performClick();
		filter = ShadowDialog.getLatestDialog();
		((Spinner) filter.findViewById(R.id.Spinner_SpesialSale)).setSelection(2);
		filter.findViewById(R.id.Button_SetFilter).performClick();
		// sortType=1 is still in this URL because the likes sort chosen in the first dialog stays
		// in effect.
		List<Long> special = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran&SpecialSale_No=2&sortType=1").getJSONArray("Shops"));
		assertTrue(special.size() > 0 && special.size() < liked.size());
		// The list gets shorter here, and waitForList only checks for a minimum size, which the
		// old longer list would already meet. So this polls for exact equality instead.
		idleUntil(() -> listed(home).equals(special));
		assertEquals(special, listed(home));
	}

	@Test
	public void cityCategoryStateAndSearchEachOpenTheirOwnList() throws Exception {
		HomeShop home = Robolectric.buildActivity(HomeShop.class, new Intent().putExtra("SearchCityName", "tehran")).setup().get();
		waitForList(home, 2);

		// The city popup, narrowed by typing, opens the shop list of the chosen city.
		home.getActionBar().getCustomView().findViewById(R.id.CityButton).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		((EditText) cities.findViewById(R.id.txtSearch)).setText("اصفهان");
		ListView list = (ListView) cities.findViewById(R.id.ListCity);
		// After the typed filter, the row at position 1 holds the typed city, as the assertion
		// below checks.
		View isfahan = list.getAdapter().getView(1, null, list);
		assertEquals("اصفهان", ((TextView) isfahan.findViewById(R.id.list_item_text)).getText().toString());
		isfahan.findViewById(R.id.list_item_linear).performClick();
		Intent city = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeShop.class.getName(), city.getComponent().getClassName());
		assertEquals("isfahan", city.getStringExtra("SearchCityName"));
		List<Long> inIsfahan = ids(get("ShopsUrl?pageIndex=1&SearchCityName=isfahan").getJSONArray("Shops"));
		// The new screen is built from the intent that was started, so the check covers exactly
		// the extras it carried.
		assertEquals(inIsfahan, waitForList(Robolectric.buildActivity(HomeShop.class, city).setup().get(), inIsfahan.size()));

		// Category and state, as a category page hands them on.
		Intent narrowed = new Intent().putExtra("SearchCityName", "tehran").putExtra("SearchCategoryID", "106").putExtra("State_ID", "202");
		List<Long> electronicsInNarmak = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran&SearchCategoryID=106&State_ID=202").getJSONArray("Shops"));
		// The category 106 and state 202 pair is expected to match exactly one shop.
		assertEquals(1, electronicsInNarmak.size());
		assertEquals(electronicsInNarmak, waitForList(Robolectric.buildActivity(HomeShop.class, narrowed).setup().get(), 1));

		// The search bar opens a new list for the text.
		home.findViewById(R.id.btnSearch).performClick();
		EditText search = (EditText) home.findViewById(R.id.EditTextSearch);
		search.setText("موبایل");
		// Only the search IME action triggers the search; typing text alone starts nothing.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent searched = shadowOf(home).getNextStartedActivity();
		assertEquals("موبایل", searched.getStringExtra("SearchText"));
		// The text is percent-encoded in UTF-8 here, as the screen's own request sends it.
		List<Long> found = ids(get("ShopsUrl?pageIndex=1&SearchCityName=tehran&SearchText=" + URLEncoder.encode("موبایل", "UTF-8")).getJSONArray("Shops"));
		assertTrue(found.size() > 0 && found.size() < 3);
		assertEquals(found, waitForList(Robolectric.buildActivity(HomeShop.class, searched).setup().get(), found.size()));
	}

	/**
	 * After the 10 s limit it returns whatever is listed, so a short list fails the caller's
	 * assertEquals with both lists shown.
	 */
	private static List<Long> waitForList(HomeShop home, int size) throws Exception {
		idleUntil(() -> listed(home).size() >= size);
		return listed(home);
	}

	/** The shop IDs the list shows, in order. */
	static List<Long> listed(HomeShop home) {
		List<Long> ids = new ArrayList<Long>();
		// Uses the adapter that includes the headers. Header and footer entries are not Shop
		// objects, so the check below skips them, and a null adapter gives an empty list.
		ListAdapter a = home.grid.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Shop) ids.add((long) ((Shop) a.getItem(i)).ID);
		return ids;
	}

	/**
	 * Returns null when no listed shop has this ID.
	 */
	private static Shop shop(HomeShop home, long id) {
		ListAdapter a = home.grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Shop && ((Shop) a.getItem(i)).ID == id) return (Shop) a.getItem(i);
		return null;
	}

	private static int logoWidth(View row) {
		// The logo is drawn as the background of grid_image. A null background counts as width 0.
		BitmapDrawable logo = (BitmapDrawable) row.findViewById(R.id.grid_image).getBackground();
		return logo == null ? 0 : logo.getBitmap().getWidth();
	}

	static List<Long> ids(JSONArray rows) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < rows.length(); i++) ids.add(rows.getJSONObject(i).getLong("ID"));
		return ids;
	}

	/** Idles the main looper (and lets background tasks run) until done, at most 10 s. */
	static void idleUntil(BooleanSupplier done) throws Exception {
		// Stops polling without one last idle call once done holds. Thread.sleep gives background
		// loading threads time to deliver their results.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's JSON answer to a GET of path. */
	static JSONObject get(String path) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(StubServer.base() + path).openStream(), "UTF-8"));
		try {
			// Reads only the first line, so the server must return each JSON answer on a single
			// line.
			return new JSONObject(in.readLine());
		} finally {
			in.close();
		}
	}

	/** A url-encoded form POST of name, value pairs; the answer's first line. */
	static String post(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		// pairs alternates name and value; only the values are URL-encoded, and an odd count
		// throws when it reaches the missing value.
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.base() + path).openConnection();
		// Enabling output makes HttpURLConnection send the request as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		// The body is closed before the response is read, which completes the request.
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		try {
			return in.readLine();
		} finally {
			in.close();
		}
	}
}
