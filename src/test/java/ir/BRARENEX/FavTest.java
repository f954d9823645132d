/*
 * Drives the favourites screens end to end against StubServer. Favourite ads are created through
 * AdDisplay's button, while favourite shops are written straight into the FavInfo preferences.
 * Each screen is reached by tapping MenuPage's grid, and its list is read back as the IDs of its
 * Ad or Shop rows. A change made on a detail screen reaches the list only when that screen's
 * result is handed back with receiveResult, and that result is what makes the list reload.
 */
package ir.BRARENEX;

import static ir.BRARENEX.AdDisplayTest.idleUntil;
import static ir.BRARENEX.AdDisplayTest.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.Shop;
import stubserver.StubServer;

/** Favourite ads (Fav) and favourite shops (FavShop), opened from MenuPage. */
@RunWith(RobolectricTestRunner.class)
public class FavTest {

	/**
	 * Started before each test so every request the screens make has an answer.
	 */
	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Opens MenuPage as Home does, taps its item at position, and opens the screen it starts. */
	private static <T extends Activity> T fromMenu(Class<T> screen, int position) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuPage.class);
		i.putExtra("SearchCityName", "tehran");
		i.putExtra("IsAdHome", "1");
		MenuPage menu = Robolectric.buildActivity(MenuPage.class, i).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.grid);
		// performItemClick with a freshly built row view fires the grid's listener as a tap would.
		// The started intent is then built with setup so the target screen runs its full
		// lifecycle.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The IDs of the ads or shops the list shows, once it has count of them. */
	private static List<Integer> listed(ListView grid, int count) throws InterruptedException {
		List<Integer> ids = new ArrayList<Integer>();
		// The adapter holds one row more than the entries, so waiting for count + 1 waits until
		// all count entries are in. For example, 2 favourites mean 3 rows, and rows that are
		// neither Ad nor Shop are skipped below.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count + 1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object row = grid.getAdapter().getItem(i);
			if (row instanceof Ad) ids.add(((Ad) row).ID);
			if (row instanceof Shop) ids.add(((Shop) row).ID);
		}
		return ids;
	}

	/** Taps row position of the list and returns the intent it starts. */
	private static Intent tap(Activity screen, ListView grid, int position) {
		// Builds the row view and clicks it through the list, so the screen's item listener runs;
		// the next started intent is what that listener launched.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void favouriteAdsListedAfterFavouritingTwoInAdDisplay() throws Exception {
		for (String id : new String[] { "1001", "1005" }) {
			AdDisplay ad = AdDisplayTest.open(id);
			// The favourite button is pressed only once the call image is visible, that is, once
			// the ad has loaded.
			idleUntil(() -> ad.findViewById(R.id.ImageCall).getVisibility() == View.VISIBLE);
			ad.getActionBar().getCustomView().findViewById(R.id.FavButton).performClick();
		}
		Fav fav = fromMenu(Fav.class, 1);
		ListView grid = (ListView) fav.findViewById(R.id.grid);
		assertEquals("[1001, 1005]", listed(grid, 2).toString());

		// the first row opens its ad; un-favourited there, it drops out of the list
		Intent open = tap(fav, grid, 0);
		// The ad's ID travels as the string extra C.
		assertEquals("1001", open.getStringExtra("C"));
		AdDisplay ad = Robolectric.buildActivity(AdDisplay.class, open).setup().get();
		idleUntil(() -> ad.findViewById(R.id.ImageCall).getVisibility() == View.VISIBLE);
		ad.getActionBar().getCustomView().findViewById(R.id.FavButton).performClick();
		// The back press sets AdDisplay's result; feeding that result to Fav is what reloads the
		// list without 1001.
		ad.onBackPressed();
		shadowOf(fav).receiveResult(open, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
		assertEquals("[1005]", listed(grid, 1).toString());
	}

	@Test
	public void favouriteShopsListedRefreshedAndRemoved() throws Exception {
		// as ShopDisplay's favourite button keeps them
		RuntimeEnvironment.getApplication().getSharedPreferences("FavInfo", 0).edit().putString("FavShop", "300;302;").commit();
		FavShop fav = fromMenu(FavShop.class, 0);
		ListView grid = (ListView) fav.findViewById(R.id.grid);
		assertEquals("[300, 302]", listed(grid, 2).toString());

		Intent open = tap(fav, grid, 1);
		assertEquals(ShopDisplay.class.getName(), open.getComponent().getClassName());
		assertEquals("302", open.getStringExtra("C"));
		// un-favourited in ShopDisplay, which then answers SaveComplete=1
		fav.getSharedPreferences("FavInfo", 0).edit().putString("FavShop", "300;").commit();
		shadowOf(fav).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("SaveComplete", "1"));
		assertEquals("[300]", listed(grid, 1).toString());

		// pull to refresh shows one favourited since
		fav.getSharedPreferences("FavInfo", 0).edit().putString("FavShop", "300;305;").commit();
		fav.onRefresh();
		// Idling the main looper for 1100 ms runs the refresh's delayed work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("[300, 305]", listed(grid, 2).toString());

		// remove all, confirmed
		fav.getActionBar().getCustomView().findViewById(R.id.ClearTextButton).performClick();
		// Confirming the dialog empties the list and stores an empty string, not a missing key,
		// under FavShop.
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertEquals("[]", listed(grid, 0).toString());
		assertEquals("", fav.getSharedPreferences("FavInfo", Context.MODE_PRIVATE).getString("FavShop", null));
	}

	@Test
	public void emptyFavouritesListSaysNotFound() throws Exception {
		Fav fav = fromMenu(Fav.class, 1);
		// With no favourite ads the screen shows the not-found popup and never sets an adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(fav.getString(R.string.txtNotFound), popupText());
		assertNull(((ListView) fav.findViewById(R.id.grid)).getAdapter());

		// the bottom menu as on Home: a new ad without a shop offers ad or shop, each behind the phone check
		fav.findViewById(R.id.AdNewButton).performClick();
		// Without a shop, the new-ad button offers ad or shop; choosing ad first goes to AuthPhone
		// with IsAd "1".
		AdDisplayTest.shown(R.id.Button_AdNew).performClick();
		Intent auth = shadowOf(fav).getNextStartedActivity();
		assertEquals(AuthPhone.class.getName(), auth.getComponent().getClassName());
		assertEquals("1", auth.getStringExtra("IsAd"));
		fav.findViewById(R.id.MenuButton).performClick();
		assertEquals(MenuPage.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
	}
}
