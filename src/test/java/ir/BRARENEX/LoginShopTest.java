/*
 * Robolectric tests of the LoginShop activity against StubServer. They cover the password log-in
 * and the panel's buttons, the form's error and recovery branches, extending an expired shop
 * through the billing page, gift codes, the zero-pay sign-in, and deleting a shop or logging out.
 * open() writes the ShopInfo settings before the activity is built, so empty values give the
 * log-in form and a user and shop ID go straight to that shop's panel. After each action the tests
 * read the server's own record of the shop through panel(). waitFor(), nextStarted(), dialogWith()
 * and popupMessage() pump the main looper until their condition holds and fail after 10 s.
 * Billing.answerPaid is always reset in a finally block, so other tests get unpaid answers.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.Setting;
import stubserver.Billing;
import stubserver.StubServer;

/** LoginShop: the shop owner's log-in and panel against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginShopTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Runs before every test, so each test has the server running and the same ANDROID_ID,
		// whatever order the tests run in.
		StubServer.start();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device14");
	}

	@Test
	public void logInWithPasswordShowsThePanelAndItsScreens() throws Exception {
		// Empty user name and shop ID make LoginShop show the log-in form instead of a panel.
		LoginShop login = open(new Intent(app, LoginShop.class), "", "");
		((EditText) login.findViewById(R.id.EditText_Email)).setText("vanak@example.com");
		((EditText) login.findViewById(R.id.EditText_Password)).setText("pass302");
		login.findViewById(R.id.Button_Email).performClick();
		// A successful log-in stores the shop's ID and name in ShopInfo and restarts LoginShop,
		// which then opens as the panel.
		Intent next = nextStarted(login);
		assertEquals(LoginShop.class.getName(), next.getComponent().getClassName());
		assertEquals("302", Setting.Get(app, "ShopInfo", "Shop_ID"));
		assertEquals("mobilecenter", Setting.Get(app, "ShopInfo", "Name"));

		final LoginShop panel = Robolectric.buildActivity(LoginShop.class, next).setup().get();
		// The panel is ready only when both the order count, which contains "(", and the address
		// have arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(panel, R.id.txtAdNew).contains("(") && !text(panel, R.id.txt_Address).isEmpty();
			}
		});
		assertEquals("منتشر شده", text(panel, R.id.txtStatus));
		assertEquals("مرکز موبایل ونک", text(panel, R.id.txt_Subject).trim());
		assertTrue(text(panel, R.id.txt_Address).contains("تهران، ونک"));
		assertEquals("فروش\u200cهای من (" + panel("302").getString("zOrderCount") + ")", text(panel, R.id.txtAdNew));

		panel.findViewById(R.id.Linear_MyShop).performClick();
		assertEquals("302", started(panel, ShopDisplay.class).getStringExtra("C"));
		panel.findViewById(R.id.btnChart).performClick();
		started(panel, HeChart.class);
		panel.findViewById(R.id.Button_AdNew).performClick();
		started(panel, ShopOrders.class);
		panel.findViewById(R.id.btnEdit).performClick();
		// btnEdit opens a popup menu, and its buttons lead to MyAds or ShopNew.
		popup().getContentView().findViewById(R.id.Button_MyAdShopManagement).performClick();
		assertEquals("vanak@example.com", started(panel, MyAds.class).getStringExtra("UserName"));
		panel.findViewById(R.id.btnEdit).performClick();
		popup().getContentView().findViewById(R.id.Button_MyShopManagement).performClick();
		assertEquals("302", started(panel, ShopNew.class).getStringExtra("C"));
		// The UM and UE user data are set before AdNewButton is pressed.
		Setting.Set(app, "UserData", "UM", "09121110004");
		Setting.Set(app, "UserData", "UE", "vanak@example.com");
		panel.findViewById(R.id.AdNewButton).performClick();
		// The C extra must be the four-letter string "null", not a missing extra.
		assertEquals("null", started(panel, AdNew.class).getStringExtra("C"));
	}

	@Test
	public void logInFormBranches() throws Exception {
		// the link pre-fills the form: "$$$" stands for ".com"
		LoginShop login = open(new Intent(Intent.ACTION_VIEW,
				Uri.parse(StubServer.base() + "LoginShop?a=khaneh%40example$$$&b=wrong")), "", "");
		assertEquals("khaneh@example.com", text(login, R.id.EditText_Email));
		assertEquals("wrong", text(login, R.id.EditText_Password));
		login.findViewById(R.id.Button_Email).performClick();
		// A wrong password shows the error popup and leaves Shop_ID empty, so no shop is logged
		// in.
		assertEquals("آدرس پست\u200cالکترونیکی یا رمز عبور نادرست است.", popupMessage());
		assertEquals("", Setting.Get(app, "ShopInfo", "Shop_ID"));

		login.findViewById(R.id.Button_Recover).performClick();
		Dialog recover = ShadowDialog.getLatestDialog();
		((EditText) recover.findViewById(R.id.EditText_Email)).setText("nobody@example.com");
		recover.findViewById(R.id.Button_OK).performClick();
		assertEquals("تاکنون با این پست\u200cالکترونیکی، فروشگاهی ثبت نشده است.", popupMessage());
		login.findViewById(R.id.Button_Recover).performClick();
		recover = ShadowDialog.getLatestDialog();
		((EditText) recover.findViewById(R.id.EditText_Email)).setText("khaneh@example.com");
		recover.findViewById(R.id.Button_OK).performClick();
		assertTrue(popupMessage().startsWith("رمزعبور به آدرس پست الکترونیکی شما ارسال گردید."));
	}

	@Test
	public void expiredShopMustBeExtendedAndThePaymentAnsweredUnpaidLeavesItExpired() throws Exception {
		// Shop 308 has expired, so opening its panel shows the extension dialog at once.
		LoginShop closed = open(new Intent(app, LoginShop.class), "ketab@example.com", "308");
		Dialog refused = dialogWith(R.id.Spinner_ExpireDate_No);
		// Cancel on the extension dialog finishes the activity, so an expired shop cannot reach
		// its panel without extending.
		refused.findViewById(R.id.Cancel).performClick();
		assertTrue(closed.isFinishing());
		// Dismissing it stops this old, still-showing dialog from satisfying the next dialogWith
		// before the new activity's dialog appears.
		refused.dismiss();

		LoginShop panel = open(new Intent(app, LoginShop.class), "ketab@example.com", "308");
		Dialog extend = dialogWith(R.id.Spinner_ExpireDate_No);
		assertTrue(((TextView) extend.findViewById(R.id.txtDate)).getText().toString().contains("از انقضای فروشگاه شما می گذرد"));
		// The second dialog cannot be cancelled, so OK is the only way on.
		assertFalse(shadowOf(extend).isCancelable());
		extend.findViewById(R.id.OK).performClick();
		Intent next = nextStarted(panel);
		assertEquals(LoginShop.class.getName(), next.getComponent().getClassName());

		// the extension's invoice opens the payment by itself; the billing stand-in answers unpaid
		LoginShop again = Robolectric.buildActivity(LoginShop.class, next).setup().get();
		Dialog pay = dialogWith(R.id.ch_Extend);
		pay.findViewById(R.id.OK).performClick();
		Intent payment = started(again, BrowserWeb.class);
		// PayItems lists the items to pay, each ending with ';'; here only the shop's cost is
		// listed.
		assertEquals("Cost_Shop;", payment.getStringExtra("PayItems"));
		BrowserWeb browser = Robolectric.buildActivity(BrowserWeb.class, payment).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView1);
		// While billing answers unpaid, the payment page points to ExitApp0.
		assertTrue(get(shadowOf(web).getLastLoadedUrl(), null).contains("http://ExitApp0"));
		// The page starting to load ExitApp0 makes BrowserWeb set a result with IsCommitPay "0".
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://ExitApp0", null);
		assertEquals("0", shadowOf(browser).getResultIntent().getStringExtra("IsCommitPay"));
		JSONObject shop = panel("308");
		assertTrue(shop.getInt("DaysToExpire") < 0);
		assertFalse(shop.getJSONArray("fNewExtend").getJSONObject(0).getBoolean("IsPaied"));

		// paid only when a test makes the billing stand-in answer paid, not by a setting such as -Dstubserver.paid=true
		System.getProperties().put("stubserver.paid", "true");
		try {
			assertTrue(get(shadowOf(web).getLastLoadedUrl(), null).contains("http://ExitApp0"));
		} finally {
			System.getProperties().remove("stubserver.paid");
		}
		// Fetching the page while billing answers paid is what commits the payment on the server;
		// no other step happens before the checks below.
		Billing.answerPaid(true);
		try {
			assertTrue(get(shadowOf(web).getLastLoadedUrl(), null).contains("http://ExitApp1"));
		} finally {
			Billing.answerPaid(false);
		}
		// The paid extension pushes the expiry more than 80 days ahead and sets Status_ID to "1".
		assertTrue(panel("308").getInt("DaysToExpire") > 80);
		assertEquals("1", panel("308").getString("Status_ID"));
	}

	@Test
	public void giftCodeRefusedThenAccepted() throws Exception {
		LoginShop panel = open(new Intent(app, LoginShop.class), "technogame@example.com", "303");
		// A non-empty status means the panel's data has loaded, so btnPay can act on it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(panel, R.id.txtStatus).isEmpty();
			}
		});
		panel.findViewById(R.id.btnPay).performClick();
		Dialog pay = dialogWith(R.id.ch_Link);
		// Both codes are refused, and each round closes its refusal and its gift dialog so the
		// next round finds fresh ones.
		for (String code : new String[] { "SHORT", "GIFT20000OFF" }) {
			pay.findViewById(R.id.g_Link).performClick();
			Dialog gift = ShadowDialog.getLatestDialog();
			((EditText) gift.findViewById(R.id.E_Code)).setText(code);
			gift.findViewById(R.id.OK).performClick();
			Dialog refused = dialogWith(R.id.TextView_Message);
			assertEquals("کد هدیه وارد شده نامعتبر است.", ((TextView) refused.findViewById(R.id.TextView_Message)).getText().toString());
			refused.dismiss();
			gift.dismiss();
		}
		pay.findViewById(R.id.g_Link).performClick();
		Dialog gift = ShadowDialog.getLatestDialog();
		((EditText) gift.findViewById(R.id.E_Code)).setText("GIFTLINK5000");
		gift.findViewById(R.id.OK).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// g_Link turns INVISIBLE once a code is accepted, which shows the discount has
				// been applied.
				return pay.findViewById(R.id.g_Link).getVisibility() == View.INVISIBLE;
			}
		});
		// The price is shown with Persian digits and the gift amount in brackets; the assertion
		// compares the exact text.
		assertEquals("۴۵,۰۰۰ تومان (۵,۰۰۰ تومان کد هدیه)", ((TextView) pay.findViewById(R.id.t_Link_Price)).getText().toString());
		// The server records the 5000 discount in Off on the first fLink entry, so it is not only
		// shown on screen.
		assertEquals(5000, panel("303").getJSONArray("fLink").getJSONObject(0).getDouble("Off"), 0);
	}

	@Test
	public void zeroPaySignInThenDeleteTheShopAndLogOut() throws Exception {
		// A new shop is made for each run, so the deletion below never removes a shop that other
		// tests use.
		String id = newShop("zpaytest14");
		// UI "2" is written to UserData before the panel opens.
		Setting.Set(app, "UserData", "UI", "2");
		LoginShop panel = open(new Intent(app, LoginShop.class), "zpaytest14@example.com", id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Until zero-pay is linked, the Button_AdNew label is the online-sale request
				// text.
				return text(panel, R.id.txtAdNew).equals("درخواست فروش آنلاین");
			}
		});
		panel.findViewById(R.id.Button_AdNew).performClick();
		popup().getContentView().findViewById(R.id.Button_MyShopManagement).performClick();
		WebView page = (WebView) dialogWith(R.id.webView1).findViewById(R.id.webView1);
		// The page must contain a call to Android.ZAuthOK with the user ID and phone the test then
		// passes in.
		assertTrue(get(shadowOf(page).getLastLoadedUrl(), null).contains("Android.ZAuthOK('ZP2','09121110002'"));
		Object android = shadowOf(page).getJavascriptInterface("Android");
		// The bridge object's class is not visible to the test, so its ZAuthOK method is looked up
		// by reflection and called as the page's JavaScript would call it.
		android.getClass().getMethod("ZAuthOK", String.class, String.class, String.class).invoke(android, "ZP2", "09121110002", "");
		assertEquals(LoginShop.class.getName(), nextStarted(panel).getComponent().getClassName());
		// After the sign-in, the server stores zUser_ID ZP2 for the shop.
		assertEquals("ZP2", panel(id).getString("zUser_ID"));

		Billing.answerPaid(true);
		try {
			get("PayShopUrl?C=" + id + "&PayItems=Cost_Shop;&dev=1", null);
		} finally {
			Billing.answerPaid(false);
		}
		final LoginShop paid = open(new Intent(app, LoginShop.class), "zpaytest14@example.com", id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(paid, R.id.txtStatus).equals("منتشر شده");
			}
		});
		// Deleting takes a confirming OK. It then clears Shop_ID locally and removes the record,
		// so the server's Shop array comes back empty.
		paid.findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertEquals("فروشگاه شما بصورت کامل حذف گردید.", popupMessage());
		assertEquals("", Setting.Get(app, "ShopInfo", "Shop_ID"));
		// The array's length is read directly because panel() would throw on an empty array.
		assertEquals(0, new org.json.JSONObject(get("GetShopByPermUrl?C=" + id, null)).getJSONArray("Shop").length());

		LoginShop other = open(new Intent(app, LoginShop.class), "vanak@example.com", "302");
		// Exit, once confirmed, starts Login, clears the stored user name and finishes the panel.
		other.findViewById(R.id.Button_Exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertEquals(Login.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Setting.Get(app, "ShopInfo", "UserName"));
		assertTrue(other.isFinishing());
	}

	/** A new shop of the stand-in, registered over HTTP as the shop form does it; its ID. */
	static String newShop(String name) throws Exception {
		// The form is posted with ID=0, which the server takes as a new shop. The user name is the
		// name followed by %40example.com.
		String answer = get("SaveShopUrl", "ID=0&Name=" + name + "&Subject=test&UserName=" + name
				+ "%40example.com&Password=p&CategoryID=103&City_ID=11&ExpireDate_No=1");
		// The answer is '&'-separated, and its second field is the new shop's ID.
		return answer.split("&")[1];
	}

	private LoginShop open(Intent intent, String userName, String shopId) throws Exception {
		// The settings are written before the activity is built, so LoginShop already sees them
		// when it is created.
		Setting.Set(app, "ShopInfo", "UserName", userName);
		Setting.Set(app, "ShopInfo", "Shop_ID", shopId);
		return Robolectric.buildActivity(LoginShop.class, intent).setup().get();
	}

	private static JSONObject panel(String id) throws Exception {
		// Takes the first shop of the answer and throws if the Shop array is empty.
		return new JSONObject(get("GetShopByPermUrl?C=" + id, null)).getJSONArray("Shop").getJSONObject(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the condition holds, 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles the looper, then checks the condition, then sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
		}
		// One last check after the deadline either passes or fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	static Intent nextStarted(final Activity a) throws Exception {
		// A one-element array carries the intent out of the anonymous class. Each call to
		// getNextStartedActivity consumes the intent it returns.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	static Intent started(Activity a, Class<?> screen) throws Exception {
		Intent next = nextStarted(a);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The latest dialog that holds a view of this id, once it shows. */
	static Dialog dialogWith(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The dialog must be showing and must hold the view, so an older dialog left on
				// top does not count.
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private PopupWindow popup() {
		// The field is typed as Context, so it is cast to Application to reach its shadow.
		PopupWindow p = shadowOf((android.app.Application) app).getLatestPopupWindow();
		assertNotNull(p);
		return p;
	}

	/** The message of the next popup window that shows. */
	private String popupMessage() throws Exception {
		// The popup that already exists is remembered, so only a different, newly shown popup
		// counts as the next message.
		final PopupWindow before = shadowOf((android.app.Application) app).getLatestPopupWindow();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf((android.app.Application) app).getLatestPopupWindow();
				return p != null && p != before && p.isShowing();
			}
		});
		return message(popup());
	}

	private static String message(PopupWindow p) {
		return ((TextView) p.getContentView().findViewById(R.id.TextView_Message)).getText().toString();
	}

	/** The stand-in's answer to a GET of this address (below the base unless absolute), or to a form POST. */
	static String get(String address, String form) throws Exception {
		// Addresses starting with "http" are used as they are, and all others go below the
		// server's base.
		HttpURLConnection c = (HttpURLConnection) new URL(address.startsWith("http") ? address : StubServer.base() + address).openConnection();
		if (form != null) {
			// Turning output on makes HttpURLConnection send a POST, with the form as a
			// URL-encoded UTF-8 body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		StringBuilder body = new StringBuilder();
		// Lines are joined with '\n' and the result is trimmed, so answers are compared without
		// trailing line breaks.
		for (String line; (line = in.readLine()) != null;) body.append(line).append('\n');
		in.close();
		return body.toString().trim();
	}
}
