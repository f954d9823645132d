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
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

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

	/** The view id in the latest window on show that has one (a popup's view), or null. */
	static View shown(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = windows.getRootView(names[i]);
			View view = root == null ? null : root.findViewById(id);
			if (view != null && root.isShown()) return view;
		}
		return null;
	}

	/** The text of the latest message popup (popup_message, popup_error) on show, or null. */
	static String popupText() {
		TextView message = (TextView) shown(R.id.TextView_Message);
		return message == null ? null : message.getText().toString();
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

	/** Row n of the ad's custom fields: "value label:". */
	static String field(Activity a, int n) {
		TableRow row = (TableRow) ((TableLayout) a.findViewById(R.id.tbl_Fields)).getChildAt(n);
		return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
	}

	/** What each ad of a row of similar ads opens: "screen C". */
	static List<String> opened(Activity a, LinearLayout row) {
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			row.getChildAt(i).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			opened.add(next.getComponent().getShortClassName().replace(".", "") + " " + next.getStringExtra("C"));
		}
		return opened;
	}

	@Test
	public void adShownWithItsFieldsAndPictures() throws Exception {
		AdDisplay ad = open("1010");
		ViewPager pager = (ViewPager) ad.findViewById(R.id.imagePager);
		LinearLayout similar = (LinearLayout) ad.findViewById(R.id.Linear_AdSimilar);
		LinearLayout ofShop = (LinearLayout) ad.findViewById(R.id.Linear_AdSimilarOfShop);
		idleUntil(() -> pager.getAdapter().getCount() == 2 && similar.getChildCount() > 0 && ofShop.getChildCount() > 0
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
		assertEquals("مشکی رنگ:", field(ad, 0));
		ad.findViewById(R.id.LinkOfAd).findViewWithTag("http://example.com/a54").performClick();
		Intent link = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://example.com/a54", link.getDataString());

		// two pictures, two dots; turning the page moves the current dot
		LinearLayout dots = (LinearLayout) ad.findViewById(R.id.Linear_Dot);
		assertEquals(2, dots.getChildCount());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.bd, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.b, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// the ad's web page, as the WebView asked it
		String page = shadowOf((WebView) ad.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(StubServer.base() + "getSiteAdUrl/-گوشی-سامسونگ-A54-/?C=1010&mobile=1", page);
		assertTrue(get(page).contains("گوشی سامسونگ A54"));

		// a similar ad and one of the same shop, each opening that ad
		assertTrue(opened(ad, similar).contains("AdDisplay 1011"));
		assertTrue(opened(ad, ofShop).contains("AdDisplay 1011"));
	}

	@Test
	public void contactFavouriteShopZPayAndMap() throws Exception {
		AdDisplay ad = open("1010");
		idleUntil(() -> ad.findViewById(R.id.ImageCall).getVisibility() == View.VISIBLE);

		// the ad hides its e-mail: the popup offers call and SMS only
		ad.findViewById(R.id.ImageCall).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("09121110008", ((TextView) call.findViewById(R.id.Phone)).getText().toString());
		assertNull(call.findViewById(R.id.Email));
		call.findViewById(R.id.Row_SMS).performClick();
		Intent sms = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms:09121110008", sms.getDataString());

		// the shared link is the ad's page
		ad.getActionBar().getCustomView().findViewById(R.id.ShareButton).performClick();
		Intent share = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(get(share.getStringExtra(Intent.EXTRA_TEXT)).contains("گوشی سامسونگ A54"));

		// favourite on, then off, beside a saved ad whose ID ends in this one's
		ad.getSharedPreferences("FavInfo", Context.MODE_PRIVATE).edit().putString("Fav", "21010;").commit();
		ad.getActionBar().getCustomView().findViewById(R.id.FavButton).performClick();
		assertEquals("21010;1010;", ad.getSharedPreferences("FavInfo", Context.MODE_PRIVATE).getString("Fav", null));
		assertEquals("به لیست دلخواه افزوده شد.", popupText());
		ad.getActionBar().getCustomView().findViewById(R.id.FavButton).performClick();
		assertEquals("21010;", ad.getSharedPreferences("FavInfo", Context.MODE_PRIVATE).getString("Fav", null));

		ad.findViewById(R.id.ImageGoShop).performClick();
		Intent shop = shadowOf(ad).getNextStartedActivity();
		assertEquals(ShopDisplay.class.getName(), shop.getComponent().getClassName());
		assertEquals("302 tehran 0", shop.getStringExtra("C") + " " + shop.getStringExtra("SearchCityName") + " "
				+ shop.getStringExtra("SearchCategoryID"));
		ad.findViewById(R.id.ImageGoZPay).performClick();
		Intent zpay = shadowOf(ad).getNextStartedActivity();
		assertEquals(ZPay.class.getName(), zpay.getComponent().getClassName());
		assertEquals(1010L, zpay.getLongExtra("Ad_ID", 0));
		assertEquals(302L, zpay.getLongExtra("Shop_ID", 0));

		// a tap on the map, with GPS off and its offer declined, shows the way to the ad's position
		LocationManager gps = (LocationManager) ad.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		((SupportMapFragment) ad.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.performMapClick(new LatLng(0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.Cancel).performClick();
		assertEquals("http://maps.google.com/maps?daddr=35.7575,51.4106", shadowOf(ad).getNextStartedActivity().getDataString());
	}

	@Test
	public void adWithoutPicturesShopDiscountOrPosition() throws Exception {
		AdDisplay ad = open("1003");
		LinearLayout similar = (LinearLayout) ad.findViewById(R.id.Linear_AdSimilar);
		View ofShop = ad.findViewById(R.id.Linear_ParentSimilarOfShop);
		idleUntil(() -> ad.findViewById(R.id.imagePager) == null && similar.getChildCount() > 0
				&& ofShop.getVisibility() == View.GONE && ad.findViewById(R.id.ImageSpinner) == null);

		assertEquals("", text(ad, R.id.Price));
		assertEquals("توافقی", text(ad, R.id.PriceRaw));
		assertNull(ad.findViewById(R.id.DeliveryPrice));
		assertNull(ad.findViewById(R.id.Status));
		assertNull(ad.findViewById(R.id.LinkOfAd));
		assertEquals(View.INVISIBLE, ad.findViewById(R.id.ImageGoShop).getVisibility());
		assertEquals(View.INVISIBLE, ad.findViewById(R.id.ImageGoZPay).getVisibility());
		assertEquals(View.INVISIBLE, ad.findViewById(R.id.ImageGoVip).getVisibility());
		assertEquals(0, ((LinearLayout) ad.findViewById(R.id.Linear_Dot)).getChildCount());
		// list fields show the chosen value's name
		assertEquals("سایپا برند: | پراید مدل: | 1394 سال ساخت:", field(ad, 0) + " | " + field(ad, 1) + " | " + field(ad, 2));
		assertTrue(opened(ad, similar).containsAll(Arrays.asList("AdDisplay 1001", "AdDisplay 1002")));
		// no position: the map is taken away
		assertNull(((SupportMapFragment) ad.getSupportFragmentManager().findFragmentById(R.id.map)).getView().getParent().getParent());
		// the e-mail is shown, and offered for a mail
		ad.findViewById(R.id.ImageCall).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("ali@example.com", ((TextView) call.findViewById(R.id.Email)).getText().toString());
		call.findViewById(R.id.Row_Email).performClick();
		Intent mail = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ali@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void unknownAdOrNoAnswerShowsNotFoundAndCloses() throws Exception {
		AdDisplay ad = open("999999");
		idleUntil(() -> popupText() != null);
		assertEquals("آگهی مورد نظر یافت نشد.", popupText());
		shown(R.id.LinearLayout_Message).performClick();
		assertTrue(ad.isFinishing());

		// the server doesn't answer
		StubServer.stop();
		AdDisplay down = open("1010");
		idleUntil(() -> popupText() != null);
		assertEquals("آگهی مورد نظر یافت نشد.", popupText());
		shown(R.id.LinearLayout_Message).performClick();
		assertTrue(down.isFinishing());
	}

	/** Sends a report of ad 1001 with the reason shown at position, and the text other. */
	private static String report(AdDisplay ad, String reason, String other) throws Exception {
		ad.findViewById(R.id.ImageReportAd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner reasons = (Spinner) dialog.findViewById(R.id.Spinner_ReportAd);
		for (int i = 0; i < reasons.getCount(); i++)
			if (reasons.getItemAtPosition(i).equals(reason)) reasons.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) dialog.findViewById(R.id.EditText_Other)).setText(other);
		dialog.findViewById(R.id.ReportAdSave).performClick();
		idleUntil(() -> popupText() != null);
		String answer = popupText();
		shown(R.id.LinearLayout_Message).performClick();
		return answer;
	}

	@Test
	public void reportStoredOrRefused() throws Exception {
		AdDisplay ad = open("1001");
		idleUntil(() -> ad.findViewById(R.id.ImageReportAd).getVisibility() == View.VISIBLE);
		assertEquals("گزارش ارسال گردید.", report(ad, "کلاهبرداری", ""));
		assertEquals("گزارش ارسال گردید.", report(ad, "سایر موارد", "تکراری است"));
		// the "other" reason without a text is refused by the server
		assertEquals("فعلا ارسال گزارش امکان پذیر نیست.", report(ad, "سایر موارد", " "));
	}
}
