/*
 * Tests that links to the site are routed by Linker. follow() builds a VIEW intent for a path
 * under the StubServer base and checks that the package manager resolves it to Linker. It then
 * runs Linker, which must finish at once, and returns the one activity it started. An ad link may
 * carry its ID as a path segment or as the C query parameter, and a single bare name opens a shop.
 * Every other link, including the base itself, becomes a web search for the whole link.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A link to the site opened with the app: Linker routes it to an ad, a shop, or a web search. */
@RunWith(RobolectricTestRunner.class)
public class LinkerTest {

	/** Opens the link as the system does, and returns what Linker started (null for nothing). */
	private static Intent follow(String path) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(StubServer.base() + path));
		// Resolving through the package manager checks the manifest's intent filter as well as
		// Linker's own code.
		assertEquals(Linker.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Linker linker = Robolectric.buildActivity(Linker.class, view).setup().get();
		assertTrue(linker.isFinishing());
		// Linker is expected to start at most one activity; a null here makes the caller's
		// assertions fail.
		return shadowOf(linker).getNextStartedActivity();
	}

	@Test
	public void adAndShopLinksRouted() {
		Intent ad = follow("ad/tehran/1001/peugeot-206");
		assertEquals(AdDisplay.class.getName(), ad.getComponent().getClassName());
		assertEquals("1001", ad.getStringExtra("C"));
		// When C is present in the query, it supplies the ad ID even though the path holds no
		// numeric segment.
		assertEquals("1002", follow("ad/Samand-LX/?C=1002&mobile=1").getStringExtra("C"));
		// The ID in the path wins here, and the mobile parameter does not change the outcome.
		assertEquals("1003", follow("ad/tehran/1003/pride?mobile=1").getStringExtra("C"));
		Intent shop = follow("autopars");
		assertEquals(ShopDisplay.class.getName(), shop.getComponent().getClassName());
		// The link holds no city, yet the city extra must come out as "tehran" beside the shop
		// name.
		assertEquals("autopars tehran", shop.getStringExtra("NAME") + " " + shop.getStringExtra("SearchCityName"));
	}

	@Test
	public void otherLinksFallBack() {
		// no path, an ad link with neither C nor an ID, or any other path: a web search for the link
		Intent search = follow("");
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		// The search query is the whole link, so for an empty path it equals the base address
		// itself.
		assertEquals(StubServer.base(), search.getStringExtra(SearchManager.QUERY));
		// An ad path with a city but no ID and no C falls back to a web search.
		assertEquals(Intent.ACTION_WEB_SEARCH, follow("ad/tehran?mobile=1").getAction());
		assertEquals(Intent.ACTION_WEB_SEARCH, follow("help/rules").getAction());
	}
}
