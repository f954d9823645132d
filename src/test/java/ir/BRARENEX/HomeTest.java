/*
 * Tests Home, the launcher's ad list, against StubServer, building each expected list by querying
 * the server directly and comparing it with the Ad IDs the screen's list shows. Most tests start
 * with start(), which opens the launch intent, waits for that first Home to finish, and then opens
 * the Home it started, so the local config, including the city, is already filled. open() starts
 * the server and sets touch mode before each activity it builds, and idle polls the main looper
 * every 50 ms for up to 30 s. The helpers find started intents, category rows and spinner entries
 * by class, action or value, never by a fixed position.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.tbl_Config;
import stubserver.StubServer;

/** Home: the launcher's list of ads, its paging, search, filter dialog, version check and empty result. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The Robolectric application, used for the config table, system services, strings, popups and
	 * the launch intent.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pagingListsEveryPageAndTheShopStripOpensAShop() throws Exception {
		Home home = start();
		// The city is read from tbl_Config, which start() filled through the first Home.
		String city = new tbl_Config(app).getConfig().City;
		List<Integer> expected = search("SearchCityName=" + city);
		assertTrue(expected.size() > 18);
		ListView grid = (ListView) home.findViewById(R.id.grid);
		// the end of the list is the empty page after the last one
		idle(() -> ids(grid).equals(expected) && home.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
		assertEquals(expected, ids(grid));
		assertEquals(View.VISIBLE, home.findViewById(R.id.footer).getVisibility());

		JSONArray shops = get("ShopsUrl?pageIndex=1&SearchCityName=" + city).getJSONArray("Shops");
		LinearLayout strip = (LinearLayout) home.findViewById(R.id.mainShop);
		// Waits until the strip has one child per shop and its container has been laid out with a
		// height above zero, before clicking.
		idle(() -> strip.getChildCount() == shops.length() && home.findViewById(R.id.LinearLayout_Shops).getHeight() > 0);
		strip.getChildAt(0).performClick();
		Intent shop = started(home, ShopDisplay.class.getName());
		assertEquals(shops.getJSONObject(0).get("ID").toString(), shop.getStringExtra("C"));
		assertEquals(city, shop.getStringExtra("SearchCityName"));
		// the banner of advertising place 1
		RelativeLayout banner = (RelativeLayout) home.findViewById(R.id.LinearLayout_AD1);
		idle(() -> banner.getTag() != null);
		// getLong is boxed to a Long, so the banner's tag must be a Long holding that ID; an
		// Integer or String tag would fail this check.
		assertEquals(get("AdvertiseUrl?ID=1").getJSONArray("Advertising").getJSONObject(0).getLong("ID"), banner.getTag());
	}

	@Test
	public void searchFromTheOnlineSaleListKeepsTheBoxAndListsTheMatchingAds() throws Exception {
		Home home = start();
		// The online-sale checkbox is ticked first, so the search intent carries IsZPay set to
		// "1".
		home.findViewById(R.id.chZPayExtra).performClick();
		home.findViewById(R.id.btnSearch).performClick();
		EditText text = (EditText) home.findViewById(R.id.EditTextSearch);
		text.setText("رنگ");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = started(home, Home.class.getName());
		assertEquals("رنگ", search.getStringExtra("SearchText"));
		assertEquals("1", search.getStringExtra("IsZPay"));

		Home found = open(search);
		List<Integer> expected = search("SearchCityName=" + search.getStringExtra("SearchCityName")
				+ "&SearchText=" + URLEncoder.encode("رنگ", "UTF-8") + "&ZPay=1&SearchAdType=1");
		assertEquals(1, expected.size());
		ListView grid = (ListView) found.findViewById(R.id.grid);
		idle(() -> ids(grid).equals(expected));
		assertEquals(expected, ids(grid));
		// The new screen ticks the checkbox again based on the intent it received.
		assertTrue(((CheckBox) found.findViewById(R.id.chZPayExtra)).isChecked());
	}

	@Test
	public void filterDialogNarrowsByCategoryAndCustomField() throws Exception {
		Home home = start();
		String city = new tbl_Config(app).getConfig().City;
		ListView grid = (ListView) home.findViewById(R.id.grid);
		// a category picked and then cancelled is not kept
		home.findViewById(R.id.imgFilterExtra).performClick();
		Dialog cancelled = ShadowDialog.getLatestDialog();
		cancelled.findViewById(R.id.Button_Category).performClick();
		// Category 107 is picked on the first flipper page, and the dialog is then cancelled.
		row((ListView) ((ViewFlipper) ShadowDialog.getLatestDialog().findViewById(R.id.CategoryFlipper)).getChildAt(0), "107", true);
		cancelled.findViewById(R.id.Button_Cancel).performClick();
		home.findViewById(R.id.imgFilterExtra).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// The reopened dialog shows the default label again, so the cancelled choice was not kept.
		assertEquals("همه", ((TextView) filter.findViewById(R.id.Button_Category)).getText().toString());
		filter.findViewById(R.id.Button_Category).performClick();
		ViewFlipper categories = (ViewFlipper) ShadowDialog.getLatestDialog().findViewById(R.id.CategoryFlipper);
		// Category 101 is picked on the first page. Its icon name is stored as the row's tag.
		View vehicles = row((ListView) categories.getChildAt(0), "101", true);
		assertEquals("car_b", vehicles.findViewById(R.id.list_item_Icon).getTag());
		// The second flipper page lists the subcategories, and 112 is picked there.
		row((ListView) categories.getChildAt(1), "112", true);
		// The button shows a category name, not the ID 112.
		assertEquals("خودرو", ((TextView) filter.findViewById(R.id.Button_Category)).getText().toString());

		// Brand (a list), Year (a number) and Model (a list that follows Brand)
		LinearLayout fields = (LinearLayout) filter.findViewById(R.id.Linear_CustomField);
		// The custom field spinners are tagged with their field ID as a Long. findViewWithTag
		// compares with equals, so an Integer 1 would not match.
		Spinner brand = (Spinner) fields.findViewWithTag(1L), model = (Spinner) fields.findViewWithTag(2L);
		select(brand, 1);
		// Model's choices load only after Brand is set, so this waits until there is more than one
		// entry.
		idle(() -> model.getCount() > 1);
		select(model, 10);
		filter.findViewById(R.id.Button_SetFilter).performClick();

		// Year was never set, so it is sent empty. The whole field string, including its & and =
		// signs, is encoded as a single parameter value.
		List<Integer> expected = search("SearchCityName=" + city + "&SearchCategoryID=112&CustomField_result="
				+ URLEncoder.encode("Brand=1&Year=&Model=10", "UTF-8"));
		assertTrue(expected.contains(1001) && !expected.contains(1002));
		idle(() -> ids(grid).equals(expected));
		assertEquals(expected, ids(grid));
	}

	@Test
	public void newerVersionNotifiesAndItsTapShowsTheDownloadPage() throws Exception {
		Home home = start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idle(() -> shadowOf(nm).getAllNotifications().size() > 0);
		// The version answer is split on &. Part 1 is the ticker text and part 2 is HTML for the
		// dialog.
		String[] version = read(StubServer.base() + "AndroidLastVersionUrl").split("&");
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(version[1], n.tickerText.toString());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification is simulated by passing the intent saved in its PendingIntent
		// to onNewIntent.
		home.onNewIntent(tap);
		Dialog d = ShadowDialog.getLatestDialog();
		// Html.fromHtml removes the markup, so the plain text is compared.
		assertEquals(Html.fromHtml(version[2]).toString(), ((TextView) d.findViewById(R.id.Message)).getText().toString());
		WebView web = (WebView) d.findViewById(R.id.webView1);
		String page = read(shadowOf(web).getLastLoadedUrl());
		// the page's link opens outside the WebView
		String link = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		// Returning true means the WebView does not load the link itself; instead an ACTION_VIEW
		// activity is started, which the next line checks.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(Uri.parse(link), started(home, Intent.ACTION_VIEW).getData());
	}

	@Test
	public void emptyOrUnansweredFirstPageSaysSo() throws Exception {
		// Opens the app once so the config table holds a city.
		start();
		String city = new tbl_Config(app).getConfig().City;
		// Confirms the server has no match for this text, so an empty list is the right result.
		assertEquals(0, search("SearchCityName=" + city + "&SearchText=zzzz").size());
		Home home = open(new Intent(app, Home.class).putExtra("SearchCityName", city).putExtra("SearchText", "zzzz"));
		// The not-found message appears as a PopupWindow, not as a Dialog.
		idle(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(app.getString(R.string.txtNotFound),
				((TextView) popup.getContentView().findViewById(R.id.TextView_Message)).getText().toString());
		assertEquals(0, ids((ListView) home.findViewById(R.id.grid)).size());

		// the server doesn't answer: the list ends at its first page and says so
		StubServer.stop();
		// Built directly rather than through open(), because open() would start the server again.
		Home down = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("SearchCityName", city)).setup().get();
		TextView footer = (TextView) down.footerLayout.findViewById(R.id.footer);
		idle(() -> footer.getText().toString().equals("      "));
		// The page index stays at 1 when page 1 gets no answer.
		assertEquals(1, down.af.pageIndex);
		assertEquals(app.getString(R.string.msgNoInternet),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_Message)).getText().toString());
	}

	/**
	 * Starts the app from its launcher: the first Home refreshes the local tables from the server and
	 * then starts Home again, which is returned.
	 */
	private Home start() throws Exception {
		Home first = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The first Home finishes once it has refreshed the local tables and started the next
		// Home.
		idle(first::isFinishing);
		return open(started(first, Home.class.getName()));
	}

	private static Home open(Intent intent) throws Exception {
		// Starts the server for every activity this builds.
		StubServer.start();
		// a phone's screen is in touch mode: no row is selected, so the list stays at its top
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	/** Idles the main looper until done holds, for at most 30 s (the stand-in answers one request at a time). */
	private static void idle(BooleanSupplier done) throws Exception {
		// Each pass idles the main looper once and then sleeps, giving background requests time to
		// finish.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** The IDs of the ads the list shows, in order. */
	private static List<Integer> ids(ListView grid) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter a = grid.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Ad && ((Ad) a.getItem(i)).ID > 0) ids.add(((Ad) a.getItem(i)).ID);
		return ids;
	}

	/** The IDs of every page the stand-in answers for the AdsUrl query. */
	private static List<Integer> search(String query) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// Requests pages 1, 2, 3 and so on until the first empty page; an empty page 1 gives an
		// empty list.
		for (int page = 1;; page++) {
			JSONArray ads = get("AdsUrl?pageIndex=" + page + "&" + query).getJSONArray("Ads");
			if (ads.length() == 0) return ids;
			for (int i = 0; i < ads.length(); i++) ids.add(ads.getJSONObject(i).getInt("ID"));
		}
	}

	private static JSONObject get(String path) throws Exception {
		return new JSONObject(read(StubServer.base() + path));
	}

	private static String read(String url) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		StringBuilder b = new StringBuilder();
		// Lines are joined without newlines. This is fine for JSON, and the regex that searches
		// the page uses (?s).
		for (String line; (line = in.readLine()) != null;) b.append(line);
		in.close();
		return b.toString();
	}

	/** The next activity the screen started of that class (or with that action). */
	private static Intent started(Activity screen, String what) {
		// Each call takes the next started intent off the queue. Intents that don't match are
		// discarded, so a later call cannot find them.
		for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null;)
			if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
		throw new AssertionError("nothing started: " + what);
	}

	/** The row view of a CustomItem list whose hidden value is value; clicks it when click is set. */
	private static View row(ListView list, String value, boolean click) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Rows are matched by their hidden value text, not by their position.
			if (!value.equals(((TextView) v.findViewById(R.id.list_item_value)).getText().toString())) continue;
			// The row's position is also passed as its ID.
			if (click) list.performItemClick(v, i, i);
			return v;
		}
		throw new AssertionError("no row " + value);
	}

	private static void select(Spinner spinner, long value) throws Exception {
		for (int i = 0; i < spinner.getCount(); i++)
			if (((Item) spinner.getItemAtPosition(i)).getValue() == value) spinner.setSelection(i);
		// Waits until the spinner reports the item as selected, since listeners may react to the
		// selection only when the looper runs.
		idle(() -> ((Item) spinner.getSelectedItem()).getValue() == value);
	}
}
