/*
 * Drives AuthPhone sign-up through Robolectric against StubServer, reading the verification code
 * from the server's console output instead of an SMS. A test opens the screen, registers a phone
 * and e-mail, and types the code. It then checks what was stored in preferences and which activity
 * starts next. The static waitFor and message helpers are shared with other tests. Opened screens
 * are collected so their countdown timers can be cancelled after each test.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.Setting;
import stubserver.SignUp;
import stubserver.StubServer;

/** Sign-up (AuthPhone): the SMS code the stand-in issues, then the category step opening AdNew or ShopNew. */
@RunWith(RobolectricTestRunner.class)
public class AuthPhoneTest {

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Idles the main looper every 50 ms so posted results run, for at most 10 s. The final
		// assertion turns a timeout into a failure instead of passing silently.
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.call());
	}

	/** Opens AuthPhone, sends phone and e-mail, and returns the code the stand-in printed in place of the SMS. */
	static String register(AuthPhone auth, String phone, String email) throws Exception {
		PrintStream out = System.out;
		final ByteArrayOutputStream console = new ByteArrayOutputStream();
		// The server prints the code to standard output. Capturing it as UTF-8 and restoring in
		// finally sends later output back to the console.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			((EditText) auth.findViewById(R.id.EditText_Phone)).setText(phone);
			((EditText) auth.findViewById(R.id.EditText_Email)).setText(email);
			auth.findViewById(R.id.Button_Register).performClick();
			final View code = auth.findViewById(R.id.Linear_Code);
			// Waiting for the phone to appear in the output, not only for the code row, ensures
			// the line was printed before System.out is restored.
			waitFor(() -> code.getVisibility() == View.VISIBLE && console.toString("UTF-8").contains(phone));
		} finally {
			System.setOut(out);
		}
		// The code is the six digits that follow the phone in the printed line.
		Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d{6})").matcher(console.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** The screens a test opened: each code's countdown timer outlives its screen and would post into the next test's start. */
	private static final List<AuthPhone> opened = new ArrayList<AuthPhone>();

	static AuthPhone open(String isAd) {
		Intent i = new Intent().putExtra("IsAd", isAd).putExtra("CityID", "11");
		AuthPhone auth = Robolectric.buildActivity(AuthPhone.class, i).setup().get();
		// Kept so that stopCountdowns can cancel this screen's timer.
		opened.add(auth);
		return auth;
	}

	@After
	public void stopCountdowns() {
		// Only timers that were started are cancelled, and the list is cleared for the next test.
		for (AuthPhone auth : opened)
			if (auth.intervalTimer != null) auth.intervalTimer.cancel();
		opened.clear();
	}

	/** Opens the category picker and taps the row showing text. */
	static void pickCategory(AuthPhone auth, String text) {
		auth.findViewById(R.id.Button_Category).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.CategoryFlipper);
		// The flipper's last child is the innermost list, where categories are tapped.
		ListView list = (ListView) flipper.getChildAt(flipper.getChildCount() - 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.list_item_text)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no category " + text);
	}

	@Test
	public void signUpWithTheIssuedCodeOpensAdNew() throws Exception {
		StubServer.start();
		final AuthPhone auth = open("1");
		String code = register(auth, "09367770001", "new.user@mail.example.com");
		((EditText) auth.findViewById(R.id.EditText_Code)).setText(code);
		// No button is clicked after the code is typed: the screen checks it on its own and shows
		// the category step once it is accepted.
		waitFor(() -> auth.findViewById(R.id.Linear_Category).getVisibility() == View.VISIBLE);
		assertEquals("09367770001", Setting.Get(auth, "UserData", "UM"));
		assertEquals("new.user@mail.example.com", Setting.Get(auth, "UserData", "UE"));
		assertEquals("1", Setting.Get(auth, "UserData", "UT"));
		// UI only needs to be non-empty; its value comes from the server.
		assertFalse(Setting.Get(auth, "UserData", "UI").isEmpty());

		pickCategory(auth, "استخدام");
		Intent next = shadowOf(auth).getNextStartedActivity();
		assertEquals(AdNew.class.getName(), next.getComponent().getClassName());
		assertEquals("null", next.getStringExtra("C"));
		assertEquals("11", next.getStringExtra("CityID"));
		SharedPreferences adData = auth.getSharedPreferences("AdData", 0);
		// Picking that category stores 102 and the signed-up phone in AdData, which AdNew reads to
		// prefill its form.
		assertEquals(102, adData.getLong("CategoryID", 0));
		assertEquals("09367770001", adData.getString("Phone", ""));
		assertTrue(auth.isFinishing());
	}

	@Test
	public void shopSignUpOpensShopNewOrTheShopPanel() throws Exception {
		StubServer.start();
		final AuthPhone auth = open("0");
		((EditText) auth.findViewById(R.id.EditText_Code)).setText(register(auth, "09367770002", "newshop@example.com"));
		waitFor(() -> auth.findViewById(R.id.Linear_Category).getVisibility() == View.VISIBLE);
		pickCategory(auth, "لوازم خانگی");
		// With IsAd 0 the category leads to ShopNew, and the e-mail is kept as the shop's user
		// name.
		Intent next = shadowOf(auth).getNextStartedActivity();
		assertEquals(ShopNew.class.getName(), next.getComponent().getClassName());
		SharedPreferences shopData = auth.getSharedPreferences("ShopData", 0);
		assertEquals(103, shopData.getLong("CategoryID", 0));
		assertEquals("newshop@example.com", shopData.getString("UserName", ""));

		// A shop's owner (shop 300) goes on to the shop panel.
		final AuthPhone owner = open("0");
		((EditText) owner.findViewById(R.id.EditText_Code)).setText(register(owner, "09121110001", "pars@example.com"));
		// This phone belongs to an existing shop owner. The screen stores Shop_ID 300 and finishes
		// without the category step.
		waitFor(() -> owner.isFinishing());
		assertEquals("300", Setting.Get(owner, "ShopInfo", "Shop_ID"));
		assertEquals(LoginShop.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongOrExpiredCodeIsRefused() throws Exception {
		StubServer.start();
		final AuthPhone auth = open("1");
		String code = register(auth, "09367770003", "late@example.com");
		// Builds a six-digit code that differs from the issued one. For codes 100000 to 999998 it
		// is the code plus one (123456 gives 123457), and 999999 wraps to 100000.
		String wrong = String.valueOf(100000 + (Integer.parseInt(code) - 99999) % 900000);
		((EditText) auth.findViewById(R.id.EditText_Code)).setText(wrong);
		waitFor(() -> message().equals("لطفا کد تاییدیه صحیح را وارد نمایید."));

		// expireAfter(0) makes the issued code expire at once. It is set back to -1 in finally so
		// the setting does not carry into other tests.
		SignUp.expireAfter(0);
		try {
			((EditText) auth.findViewById(R.id.EditText_Code)).setText(code);
			waitFor(() -> message().equals("کد وارد شده منقضی شده؛ دوباره درخواست دهید."));
		} finally {
			SignUp.expireAfter(-1);
		}
		// A refused code stores no user, so the phone reads back empty.
		assertEquals("", Setting.Get(auth, "UserData", "UM"));
		assertTrue(auth.findViewById(R.id.Linear_Category).getVisibility() != View.VISIBLE);
	}

	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.TextView_Message);
		// Returns empty text when there is no dialog, no message view, or the dialog is no longer
		// showing, so waits can poll it before any dialog exists.
		return t == null || !d.isShowing() ? "" : t.getText().toString();
	}
}
