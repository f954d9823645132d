/*
 * Checks CallWebService.invokeArz against StubServer. With the server running, the Ads array in
 * the returned JSON must list the same "ID Subject" pairs, in the same order, as a page built
 * locally from Data's Ads rows. With the server stopped, the call must return an empty string.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.Data;
import stubserver.StubServer;

/**
 * CallWebService.invokeArz: the SOAP GetAds call to the stand-in server, and the empty result when
 * no server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWebServiceTest {

	@Test
	public void invokeArzReturnsTheFirstPageOfPublishedAds() throws Exception {
		StubServer.start();

		JSONArray ads = new JSONObject(CallWebService.invokeArz()).getJSONArray("Ads");

		// The seed's published ads (Status_ID 1), newest first, first page of 18.
		List<JSONObject> published = new ArrayList<JSONObject>();
		for (JSONObject ad : Data.rows("Ads")) {
			if (ad.getInt("Status_ID") == 1)
				published.add(ad);
		}
		// Added is compared as text, descending; optString gives "" for a missing Added, and that
		// sorts last.
		published.sort((a, b) -> b.optString("Added").compareTo(a.optString("Added")));
		List<String> expected = new ArrayList<String>();
		// Math.min keeps subList in range when fewer than 18 ads are published; for example, 5
		// published rows give all 5.
		for (JSONObject ad : published.subList(0, Math.min(18, published.size())))
			expected.add(ad.getLong("ID") + " " + ad.getString("Subject"));

		List<String> actual = new ArrayList<String>();
		for (int i = 0; i < ads.length(); i++)
			actual.add(ads.getJSONObject(i).getLong("ID") + " " + ads.getJSONObject(i).getString("Subject"));
		assertEquals(expected, actual);
	}

	@Test
	public void invokeArzIsEmptyWhenTheServerCannotBeReached() {
		// With nothing listening, invokeArz answers "" rather than throwing.
		StubServer.stop();

		assertEquals("", CallWebService.invokeArz());
	}
}
