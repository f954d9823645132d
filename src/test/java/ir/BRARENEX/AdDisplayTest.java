package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** An ad opened as Home opens it: its fields, pictures, similar ads, buttons and report. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Opens AdDisplay with the extras Home's list gives it. */
	static AdDisplay open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdDisplay.class);
		i.putExtra("C", id);
		i.putExtra("SearchCityName", "tehran");
		i.putExtra("SearchCategoryID", "0");
		for (String key : new String[] { "State_ID", "PriceType_ID", "PriceMin", "PriceMax", "SearchText" })
			i.putExtra(key, "");
		return Robolectric.buildActivity(AdDisplay.class, i).setup().get();
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the message popup (popup_message / popup_error) on show, or null. */
	static String popupMessage() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			TextView message = root == null ? null : (TextView) root.findViewById(R.id.TextView_Message);
			if (message != null && root.isShown()) return message.getText().toString();
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page at url, fetched as a browser does (non-ASCII characters percent-encoded). */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void adShownWithItsFieldsAndPictures() throws Exception {
		AdDisplay ad = open("1010");
		ViewPager pager = (ViewPager) ad.findViewById(R.id.imagePager);
		LinearLayout similar = (LinearLayout) ad.findViewById(R.id.Linear_AdSimilar);
		idleUntil(() -> pager.getAdapter().getCount() == 2 && similar.getChildCount() > 0
				&& text(ad, R.id.subject).length() > 0);

		assertEquals("     گوشی سامسونگ A54     ", text(ad, R.id.subject));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.ImageGoVip).getVisibility());
		assertEquals("موبایل و تبلت",
				((TextView) ad.getActionBar().getCustomView().findViewById(R.id.TextView_MessageTitleRight)).getText());
		// the discount: the old price struck through, the price beside it
		TextView oldPrice = (TextView) ad.findViewById(R.id.Price);
		assertEquals("165,000,000", oldPrice.getText().toString());
		assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" 150,000,000 تومان", text(ad, R.id.PriceRaw));
		assertEquals("300,000 تومان", text(ad, R.id.DeliveryPrice));
		assertEquals("نو، آکبند", text(ad, R.id.Status));
		assertEquals("تهران، ونک", text(ad, R.id.State));
		assertEquals("دو سیم‌کارت، ۲۵۶ گیگ", text(ad, R.id.Description));
		TableRow field = (TableRow) ((TableLayout) ad.findViewById(R.id.tbl_Fields)).getChildAt(0);
		assertEquals("مشکی رنگ:", ((TextView) field.getChildAt(0)).getText() + " " + ((TextView) field.getChildAt(1)).getText());
		ad.findViewById(R.id.LinkOfAd).findViewWithTag("http://example.com/a54").performClick();
		Intent link = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://example.com/a54", link.getDataString());

		// two pictures, two dots, the first one current
		LinearLayout dots = (LinearLayout) ad.findViewById(R.id.Linear_Dot);
		assertEquals(2, dots.getChildCount());
		// the ad's web page, as the WebView asked it
		String page = shadowOf((WebView) ad.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(StubServer.base() + "getSiteAdUrl/-گوشی-سامسونگ-A54-/?C=1010&mobile=1", page);
		assertTrue(get(page).contains("گوشی سامسونگ A54"));

		// a similar ad and one of the same shop, each opening that ad
		LinearLayout ofShop = (LinearLayout) ad.findViewById(R.id.Linear_AdSimilarOfShop);
		assertEquals(1, similar.getChildCount());
		assertEquals(1, ofShop.getChildCount());
		similar.getChildAt(0).performClick();
		assertEquals("1011", shadowOf(ad).getNextStartedActivity().getStringExtra("C"));
		ofShop.getChildAt(0).performClick();
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(AdDisplay.class.getName(), next.getComponent().getClassName());
		assertEquals("1011", next.getStringExtra("C"));
	}
}
