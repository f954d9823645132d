/*
 * Drives the AdManage screen through Robolectric against StubServer. Each test opens it with the
 * extras a MyAds row passes, acts on it, and checks what the activity shows and what the server
 * records. The helpers myAd and byPerm read the server's own answers over HTTP, so assertions
 * compare the UI with server state rather than with the activity's fields. The payment test chains
 * AdManage, its pay dialog and a BrowserWeb activity by handing each started intent and its result
 * between them by hand.
 */
package ir.BRARENEX;

import static ir.BRARENEX.LoginTest.idleUntil;
import static ir.BRARENEX.LoginTest.latestMessage;
import static ir.BRARENEX.MyAdsTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.SupportMapFragment;

import ir.BRARENEX.Common.Number;
import stubserver.Billing;
import stubserver.StubServer;

/** AdManage: one of my ads by its permission code, its chart, edit, delete, the pay dialog, paying and gift codes. */
@RunWith(RobolectricTestRunner.class)
public class AdManageTest {

	/** The stand-in's MyAds row of the ad (user 09351110001), with its Code and Status_ID. */
	static JSONObject myAd(String id) throws Exception {
		// Scans the user's whole MyAds answer for the row whose ID string matches. An absent ID
		// fails the test with an AssertionError instead of returning null, so callers can chain
		// getString directly.
		JSONArray ads = new JSONObject(get(StubServer.base() + "MyAdsByPhoneUrl?Mobile=09351110001")).getJSONArray("Ads");
		for (int i = 0; i < ads.length(); i++)
			if (ads.getJSONObject(i).getString("ID").equals(id)) return ads.getJSONObject(i);
		throw new AssertionError("not my ad: " + id);
	}

	/** The owner's view of the ad, as the stand-in answers AdbyPermUrl. */
	static JSONArray byPerm(String code) throws Exception {
		// Returns the Ad array itself, so an ad the server no longer has shows as length 0 rather
		// than as an error.
		return new JSONObject(get(StubServer.base() + "AdbyPermUrl?Code=" + code)).getJSONArray("Ad");
	}

	/** Opens AdManage as a MyAds row does and waits for the ad to load. */
	static AdManage open(String id) throws Exception {
		// The server must be running before myAd, because the ad's Code and Status_ID are read
		// from its MyAds row and copied into the intent.
		StubServer.start();
		JSONObject ad = myAd(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdManage.class).putExtra("IsAdHome", "1")
				.putExtra("C", id).putExtra("Code", ad.getString("Code")).putExtra("Status_ID", ad.getString("Status_ID"))
				.putExtra("SearchCityName", "tehran").putExtra("SearchCategoryID", "0").putExtra("State_ID", "")
				.putExtra("PriceType_ID", "").putExtra("PriceMin", "").putExtra("PriceMax", "").putExtra("SearchText", "");
		// setup() takes the activity through create, start and resume, so its load request is
		// already under way when this returns.
		AdManage manage = Robolectric.buildActivity(AdManage.class, intent).setup().get();
		final TextView subject = (TextView) manage.findViewById(R.id.subject);
		// An empty subject means the ad has not loaded yet; the first non-empty text is taken as
		// the sign that the screen is filled.
		idleUntil(() -> subject.getText().length() > 0);
		return manage;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toman(String amount) {
		// Converts the digits with Number.toPersianNumber and appends the currency word, the same
		// form the pay dialog uses for its amounts.
		return Number.toPersianNumber(amount) + " تومان";
	}

	@Test
	public void myAdShowsItsFieldsPictureChartAndEditOpensAdNew() throws Exception {
		AdManage manage = open("1101");
		View root = manage.getWindow().getDecorView();
		assertEquals("دوربین عکاسی کانن", text(root, R.id.subject));
		// PriceRaw and Price hold different amounts in different formats: the raw one has a
		// leading space and the currency word, while Price is a bare grouped number.
		assertEquals(" 30,000,000 تومان", text(root, R.id.PriceRaw));
		assertEquals("32,000,000", text(root, R.id.Price));
		assertTrue(text(root, R.id.State).startsWith("تهران، "));
		assertEquals("تعداد بازدید از آگهی: 15", text(root, R.id.AdCount));
		assertEquals("در انتظار تایید", text(root, R.id.txtStatus));
		// Its picture, though it awaits approval: one page and one dot.
		final ViewPager pictures = (ViewPager) manage.findViewById(R.id.imagePager);
		// The picture pager fills after the ad's text, so it is waited for separately before its
		// pages are counted.
		idleUntil(() -> pictures.getAdapter().getCount() > 0);
		assertEquals(1, pictures.getAdapter().getCount());
		assertEquals(1, ((LinearLayout) manage.findViewById(R.id.Linear_Dot)).getChildCount());
		assertEquals(1, ((TableLayout) manage.findViewById(R.id.tbl_Fields)).getChildCount());
		// With a position the map stays in place; without one its row is removed.
		SupportMapFragment map = (SupportMapFragment) manage.getSupportFragmentManager().findFragmentById(R.id.map);
		// Two parents up from the map's view is its row; a non-null parent there means the row is
		// still attached to the layout.
		assertNotNull(((View) map.getView().getParent()).getParent());

		manage.findViewById(R.id.btnChart).performClick();
		Dialog chart = ShadowDialog.getLatestDialog();
		// The chart's total repeats the view count from AdCount, 15, written in Persian digits.
		assertEquals("تعداد بازدید از آگهی (کل: " + Number.toPersianNumber("15") + ")", text(chart.getWindow().getDecorView(), R.id.lblSum));
		// The first line of the chart holds three points.
		assertEquals(3, ((LineChartView) chart.findViewById(R.id.graphview_main)).getLineChartData().getLines().get(0).getValues().size());

		manage.findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(AdNew.class.getName(), edit.getComponent().getClassName());
		assertEquals("1101", edit.getStringExtra("C"));
		// CityID comes from the loaded ad, because the intent that opened AdManage carried no city
		// ID.
		assertEquals("11", edit.getStringExtra("CityID"));
	}

	@Test
	public void deletingWithAReasonRemovesTheAd() throws Exception {
		// The Code is read before the delete, because afterwards myAd would no longer find the row
		// and would throw.
		String code = myAd("1105").getString("Code");
		final AdManage manage = open("1105");
		manage.findViewById(R.id.btnDelete).performClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		Spinner reasons = (Spinner) delete.findViewById(R.id.Spinner_DeleteAd);
		// The last reason is the one that takes free text; the printed line checked below shows it
		// sent as reason 32 together with that text.
		reasons.setSelection(reasons.getCount() - 1);
		((EditText) delete.findViewById(R.id.EditText_Other)).setText("دیگر لازم ندارم");

		// The stub server reports the deletion on standard output. Output is captured as UTF-8 and
		// restored in finally, even if the wait fails.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			delete.findViewById(R.id.DeleteAdSave).performClick();
			// The activity finishes once the server answers, so waiting for isFinishing keeps the
			// output captured until the line has been printed.
			idleUntil(() -> manage.isFinishing());
		} finally {
			System.setOut(console);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		assertEquals("1", shadowOf(manage).getResultIntent().getStringExtra("SaveComplete"));
		assertTrue(printed.toString("UTF-8").contains("ad 1105 deleted, reason 32 دیگر لازم ندارم"));
		assertEquals(0, byPerm(code).length());
		// The raw JSON is searched for the quoted key, the number and a comma, so ID 1105 is not
		// confused with a longer number that begins with it.
		assertFalse(get(StubServer.base() + "MyAdsByPhoneUrl?Mobile=09351110001").contains("\"ID\":1105,"));
	}

	@Test
	public void anUnpaidInvoiceOpensThePayDialogAndThePaymentIsAnsweredUnpaidUnlessATestSaysPaid() throws Exception {
		// Ad 1103 has an unpaid VIP invoice, so AdManage shows the pay dialog as soon as the ad
		// loads, with no click.
		AdManage manage = open("1103");
		// The unpaid VIP invoice opens the pay dialog by itself, with the extras' prices.
		Dialog pay = ShadowDialog.getLatestDialog();
		View dialog = pay.getWindow().getDecorView();
		assertEquals(toman("50,000"), text(dialog, R.id.t_Vip_Price));
		assertEquals(toman("20,000"), text(dialog, R.id.t_Link_Price));
		assertEquals(toman("10,000"), text(dialog, R.id.t_Promotion_Price));
		assertNull(pay.findViewById(R.id.Linear_AdToShop));
		// The total counts only the unpaid VIP extra, 50,000. The link and promotion prices listed
		// above it are not included.
		assertEquals("جمع مبلغ: " + toman("50,000"), text(dialog, R.id.txtPrice));

		pay.findViewById(R.id.OK).performClick();
		Intent browse = shadowOf(manage).getNextStartedActivity();
		// PayItems lists the chosen extras, each followed by a semicolon; here only the VIP cost
		// is chosen.
		assertEquals("Cost_Vip;", browse.getStringExtra("PayItems"));
		BrowserWeb browser = Robolectric.buildActivity(BrowserWeb.class, browse).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView1);
		// The WebView does not fetch pages under Robolectric, so its last loaded URL is requested
		// from the stub server directly to read the page it would show.
		String page = get(shadowOf(web).getLastLoadedUrl());
		// The page redirects through a url= attribute; the pattern captures everything up to the
		// closing quote.
		Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(page);
		assertTrue(next.find());
		assertEquals("http://ExitApp0", next.group(1));
		// Calling onPageStarted with the redirect target imitates the WebView navigating there.
		// That is how BrowserWeb learns the payment outcome and finishes.
		shadowOf(web).getWebViewClient().onPageStarted(web, next.group(1), null);
		assertTrue(browser.isFinishing());
		Intent result = shadowOf(browser).getResultIntent();
		assertEquals("0", result.getStringExtra("IsCommitPay"));

		// The result is delivered by hand: BrowserWeb's intent and result are given to AdManage as
		// if the started activity had returned.
		shadowOf(manage).receiveResult(browse, Activity.RESULT_OK, result);
		// An unpaid answer leaves the pay dialog open, and the server's VIP invoice stays unpaid.
		assertTrue(pay.isShowing());
		String code = myAd("1103").getString("Code");
		assertFalse(byPerm(code).getJSONObject(0).getJSONArray("fVip").getJSONObject(0).getBoolean("IsPaied"));

		// Only a test's own call has the billing stand-in answer paid: the ad reloads with its VIP extra paid.
		Billing.answerPaid(true);
		// answerPaid(true) is reset in finally so a failure here cannot leave later tests getting
		// paid answers. A fresh BrowserWeb is built because the first one has already finished.
		try {
			browser = Robolectric.buildActivity(BrowserWeb.class, browse).setup().get();
			web = (WebView) browser.findViewById(R.id.webView1);
			next = Pattern.compile("url=([^\"]+)\"").matcher(get(shadowOf(web).getLastLoadedUrl()));
			assertTrue(next.find());
			shadowOf(web).getWebViewClient().onPageStarted(web, next.group(1), null);
		} finally {
			Billing.answerPaid(false);
		}
		assertEquals("1", shadowOf(browser).getResultIntent().getStringExtra("IsCommitPay"));
		shadowOf(manage).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		// A committed payment closes the pay dialog and reloads the ad. The VIP badge appears only
		// after that reload, hence the wait.
		assertFalse(pay.isShowing());
		final View vipBadge = manage.findViewById(R.id.ImageGoVip);
		idleUntil(() -> vipBadge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, vipBadge.getVisibility());
		assertTrue(byPerm(code).getJSONObject(0).getJSONArray("fVip").getJSONObject(0).getBoolean("IsPaied"));
	}

	@Test
	public void aGiftCodeTakesItsPartOffTheVipExtra() throws Exception {
		AdManage manage = open("1101");
		// Ad 1101 has no unpaid invoice, so the pay dialog is opened through its button.
		manage.findViewById(R.id.btnPay).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.g_Vip).performClick();
		Dialog gift = ShadowDialog.getLatestDialog();
		((EditText) gift.findViewById(R.id.E_Code)).setText("VIPGIFT00001");
		gift.findViewById(R.id.OK).performClick();

		final CheckBox vip = (CheckBox) pay.findViewById(R.id.ch_Vip);
		// Applying a gift updates the VIP row asynchronously, so the checkbox state is waited for.
		idleUntil(() -> vip.isChecked());
		// Once a gift is applied, the VIP extra is ticked and disabled so it cannot be unticked.
		assertTrue(vip.isChecked() && !vip.isEnabled());
		// 50,000 less the 5,000 gift gives 45,000; the whole label, discount note included, is in
		// Persian digits.
		assertEquals(Number.toPersianNumber("45,000 تومان (5,000 تومان کد هدیه)"), text(pay.getWindow().getDecorView(), R.id.t_Vip_Price));
		JSONObject invoice = byPerm(myAd("1101").getString("Code")).getJSONObject(0).getJSONArray("fVip").getJSONObject(0);
		assertFalse(invoice.getBoolean("IsPaied"));
		// The gift is stored as an unpaid invoice with the discount in Off, not as a payment.
		assertEquals(5000, invoice.getLong("Off"));
	}

	@Test
	public void giftCodesThatAreNotTwelveCharactersOrUnknownAreRefused() throws Exception {
		AdManage manage = open("1102");
		manage.findViewById(R.id.btnPay).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.g_Link).performClick();
		Dialog gift = ShadowDialog.getLatestDialog();
		((EditText) gift.findViewById(R.id.E_Code)).setText("SHORT");
		gift.findViewById(R.id.OK).performClick();
		// SHORT has five characters and is refused at once, so the message is read right after the
		// click with no wait.
		assertEquals("کد هدیه وارد شده نامعتبر است.", latestMessage());
		// This refusal dialog is kept so that the next wait can tell a new message from this one.
		final Dialog shortRefused = ShadowDialog.getLatestDialog();

		((EditText) gift.findViewById(R.id.E_Code)).setText("NOSUCHGIFT12");
		gift.findViewById(R.id.OK).performClick();
		// A twelve-character code goes to the server, so the wait ends only when a different
		// dialog carries a message.
		idleUntil(() -> ShadowDialog.getLatestDialog() != shortRefused && latestMessage().length() > 0);
		assertEquals("کد هدیه وارد شده نامعتبر است.", latestMessage());
		assertTrue(gift.isShowing());
		// A refused code creates no link invoice, so fLink stays empty.
		assertEquals(0, byPerm(myAd("1102").getString("Code")).getJSONObject(0).getJSONArray("fLink").length());
	}
}
