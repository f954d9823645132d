/*
 * Tests of MenuPage's grid and the screens it opens, each built with Robolectric through open,
 * which puts every extra as a String. One grid click per entry is checked against a table of
 * expected screen, pt, IsAdHome and page. Rules and Support are then built from the captured
 * intent, to compare their title and loaded URL. Other tests cover the missing-network case,
 * CategoryPage passing the chosen category on to Home or HomeShop, and the accept row of Rules.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.GridAdapter;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import stubserver.StubServer;

/** The menu (MenuPage) and the screens beside it that it and the bottom bar open: Rules, Support, CategoryPage. */
@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {
	/**
	 * This is Robolectric's application, which is fresh for each test, so Setting values do not
	 * carry over between tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Extras come as key and value pairs. An odd count throws ArrayIndexOutOfBoundsException on
	 * the last key.
	 */
	private <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(app, cls);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String title(Activity screen) {
		// The title is read from the action bar's custom view, so the screen must have installed
		// one.
		return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.TextView_MessageTitleRight)).getText().toString();
	}

	@Test
	public void eachEntryOpensTheScreenItNamesWithItsPage() throws Exception {
		// The server is started here, but the other tests in this file never start it.
		StubServer.start();
		// Per grid entry: the screen, its pt, the IsAdHome it gets, and the page it shows.
		Object[][] expected = { { FavShop.class, null, "0", null }, { Fav.class, null, "1", null },
				{ Rules.class, "2", "1", R.string.HelpUrl }, { Rules.class, "1", "1", R.string.RuleUrl },
				{ Support.class, "2", "1", R.string.SupportUrl }, { Support.class, "1", "1", R.string.SupportUrl },
				{ Support.class, "4", "1", R.string.SupportUrl }, { Support.class, "3", "1", R.string.SupportUrl } };
		MenuPage menu = open(MenuPage.class, "SearchCityName", "tehran", "IsAdHome", "1");
		GridView grid = (GridView) menu.findViewById(R.id.grid);
		// The count must match exactly, so a new grid entry needs a new row in the table.
		assertEquals(expected.length, grid.getAdapter().getCount());
		for (int p = 0; p < expected.length; p++) {
			// The clicked view is passed as null, so the click listener must work from the
			// position alone.
			grid.performItemClick(null, p, grid.getAdapter().getItemId(p));
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) expected[p][0]).getName(), next.getComponent().getClassName());
			assertEquals(expected[p][1], next.getStringExtra("pt"));
			assertEquals(expected[p][2], next.getStringExtra("IsAdHome"));
			// Every entry finishes the menu. Robolectric does not destroy it, so later clicks in
			// the loop still reach it.
			assertTrue(menu.isFinishing());
			// The Fav and FavShop rows have no page and are not built.
			if (expected[p][3] == null) continue;
			// The page screen: titled as the entry, loading its page.
			Activity screen = Robolectric.buildActivity(((Class<?>) expected[p][0]).asSubclass(Activity.class), next).setup().get();
			assertEquals(((GridAdapter) grid.getAdapter()).getItem(p).Text, title(screen));
			String url = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
			// Support appends pt to its URL, so pt "4" loads SupportUrl plus "4". Rules loads its
			// URL as it is, which is why its two rows use different string resources.
			String asked = app.getString((Integer) expected[p][3]) + (screen instanceof Support ? expected[p][1] : "");
			assertEquals(asked, url);
		}
	}

	@Test
	public void menuWithoutNetworkOnlySaysSoAndStays() {
		MenuPage menu = open(MenuPage.class, "SearchCityName", "tehran", "IsAdHome", "1");
		// The network is removed after the menu opened, so the check happens at click time.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GridView grid = (GridView) menu.findViewById(R.id.grid);
		// Position 5 is a Support entry in the table above.
		grid.performItemClick(null, 5, grid.getAdapter().getItemId(5));
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_Message);
		assertEquals(app.getString(R.string.msgNoInternet), message.getText().toString());
	}

	@Test
	public void categoryOpensHomeFilteredByItAndShopCategoryOpensHomeShop() throws Exception {
		MenuPage menu = open(MenuPage.class, "SearchCityName", "tehran", "IsAdHome", "1");
		menu.findViewById(R.id.CategoryButton).performClick();
		CategoryPage page = Robolectric.buildActivity(CategoryPage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) page.findViewById(R.id.grid);
		// The expected entries are the category item's values as tbl_ItemValue.Select returns them
		// for -1.
		List<tbl_ItemValue> top = new tbl_ItemValue(app).Select(new tbl_Item(app).Find(app.getString(R.string.CategoryName)).ID, -1);
		assertEquals(top.size(), grid.getAdapter().getCount());
		// The second entry is used, in both the Home and the HomeShop case.
		int p = 1;
		String category = String.valueOf(top.get(p).ID);
		grid.performItemClick(null, p, grid.getAdapter().getItemId(p));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertEquals("tehran", next.getStringExtra("SearchCityName"));
		assertEquals(category, next.getStringExtra("SearchCategoryID"));

		// With IsAdHome "0" the same grid position leads to HomeShop, with the same category ID.
		CategoryPage shops = open(CategoryPage.class, "SearchCityName", "tehran", "IsAdHome", "0");
		grid = (GridView) shops.findViewById(R.id.grid);
		grid.performItemClick(null, p, grid.getAdapter().getItemId(p));
		next = shadowOf(shops).getNextStartedActivity();
		assertEquals(HomeShop.class.getName(), next.getComponent().getClassName());
		assertEquals(category, next.getStringExtra("SearchCategoryID"));
	}

	@Test
	public void rulesAcceptRowOpensShopNewOrAdNewForACity() {
		Rules rules = open(Rules.class, "IsShop", "1", "CityID", "5");
		rules.findViewById(R.id.btnAccept).performClick();
		Intent next = shadowOf(rules).getNextStartedActivity();
		assertEquals(ShopNew.class.getName(), next.getComponent().getClassName());
		// C is the four-letter string "null", not a null reference.
		assertEquals("null", next.getStringExtra("C"));
		assertEquals("5", next.getStringExtra("CityID"));
		// Accepting stores rule "1" under Setting1.
		assertEquals("1", Setting.Get(app, "Setting1", "rule"));

		rules = open(Rules.class, "IsShop", "0", "CityID", "5");
		// The whole row also accepts, not only the button.
		rules.findViewById(R.id.llAccept).performClick();
		assertEquals(AdNew.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());

		// Without a city nothing opens; without IsShop the row is hidden.
		rules = open(Rules.class, "IsShop", "1");
		rules.findViewById(R.id.btnAccept).performClick();
		assertNull(shadowOf(rules).getNextStartedActivity());
		// IsShop is absent here, so the accept row is hidden.
		rules = open(Rules.class, "pt", "1");
		assertEquals(View.INVISIBLE, rules.findViewById(R.id.llAccept).getVisibility());
	}
}
