/*
 * Tests of the Login screen, run under Robolectric against StubServer. Each test opens a screen
 * through open, which starts the server and records the screen so stopCountdowns can cancel its
 * timer afterwards. requestCode taps the button, captures System.out and returns the six-digit
 * code that StubServer prints. The test then types that code, or a wrong one, and idleUntil pumps
 * the main looper until the asynchronous check lands. Results are read back through Setting keys,
 * the next started activity and the latest dialog or popup.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.Setting;
import stubserver.StubServer;

/** Login: the code the stand-in issues (printed to its console) logs the user in, by phone or by a login link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Idles the main looper until done holds (10 s at most). */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		// done is checked before each idle, so nothing is pumped once it already holds. The 50 ms
		// sleep lets background threads advance between idles. A timeout does not fail by itself,
		// so each caller asserts afterwards.
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "get code" and returns the code the stand-in prints for who. */
	static String requestCode(Login login, String who) throws Exception {
		// The real console is kept so that the finally block can restore it even when the wait or
		// the match throws.
		PrintStream console = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so every printed line reaches the buffer at once, where the polling
		// lambda can see it.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			login.findViewById(R.id.Button_GetCode).performClick();
			// The matcher starts on empty input and is reset on the whole buffer at every poll.
			// Pattern.quote makes dots in an address match literally. For example, "login code
			// 123456 for 09351110001" yields group(1) "123456".
			final Matcher m = Pattern.compile("login code (\\d{6}) for " + Pattern.quote(who)).matcher("");
			idleUntil(() -> m.reset(printed.toString("UTF-8")).find());
			// If no matching line appeared within 10 s, the last find() was false and group(1)
			// throws IllegalStateException, which fails the test.
			return m.group(1);
		} finally {
			System.setOut(console);
			// The captured output is echoed to the real console so that server logs still show up
			// in the test run.
			console.print(printed.toString("UTF-8"));
		}
	}

	/** The text of the latest message popup (DialogBox), or "". */
	static String latestMessage() {
		// getLatestDialog is null before any dialog has been shown. findViewById gives null if the
		// latest dialog has no message view, and both cases end as "".
		TextView message = ShadowDialog.getLatestDialog() == null ? null
				: (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_Message);
		return message == null ? "" : message.getText().toString();
	}

	/** The screens a test opened: each code's countdown timer outlives its screen and would post into the next test's start. */
	private static final List<Login> opened = new ArrayList<Login>();

	static Login open(Intent intent) throws Exception {
		StubServer.start();
		// Every screen gets IsAdHome "1". setup() runs the activity through create, start and
		// resume.
		Login login = Robolectric.buildActivity(Login.class, intent.putExtra("IsAdHome", "1")).setup().get();
		opened.add(login);
		return login;
	}

	@After
	public void stopCountdowns() {
		// intervalTimer is null on screens where no code was requested, so the null check is
		// needed.
		for (Login login : opened)
			if (login.intervalTimer != null) login.intervalTimer.cancel();
		opened.clear();
	}

	@Test
	public void theIssuedCodeLogsInByPhoneAndOpensMyAds() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final Login login = open(new Intent(app, Login.class));
		((EditText) login.findViewById(R.id.EditText_Phone)).setText("09351110001");
		String code = requestCode(login, "09351110001");

		((EditText) login.findViewById(R.id.EditText_Code)).setText(code);
		// No button is pressed: typing the code into the field is what starts the check. Success
		// is seen as the screen finishing.
		idleUntil(() -> login.isFinishing());
		assertEquals(MyAds.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("09351110001", Setting.Get(app, "UserData", "UM"));
		assertEquals("myads@example.com", Setting.Get(app, "UserData", "UE"));
		assertEquals("1101", Setting.Get(app, "UserData", "UI"));
		assertEquals("1", Setting.Get(app, "UserData", "UT"));
		assertEquals("myads@example.com", Setting.Get(app, "UserInfo", "Email"));
		// A phone login leaves the shop ID empty.
		assertEquals("", Setting.Get(app, "ShopInfo", "Shop_ID"));
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Login login = open(new Intent(app, Login.class));
		((EditText) login.findViewById(R.id.EditText_Phone)).setText("09351110002");
		String code = requestCode(login, "09351110002");
		// One is added modulo 1000000 and the result padded to six digits, so the code always
		// differs and keeps its length. For example, "999999" becomes 0, which gives "000000".
		String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);

		((EditText) login.findViewById(R.id.EditText_Code)).setText(wrong);
		// The message is asserted again because idleUntil only stops waiting and does not fail on
		// a timeout.
		idleUntil(() -> latestMessage().equals("کد ورود اشتباه است."));
		assertEquals("کد ورود اشتباه است.", latestMessage());
		assertEquals("", Setting.Get(app, "UserData", "UM"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aLoginLinkWithTheEmailedCodeOffersMyAdsOrTheShop() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Login login = open(new Intent(app, Login.class));
		// The checkbox switches the screen to e-mail mode.
		login.findViewById(R.id.CheckBox_Email).performClick();
		((EditText) login.findViewById(R.id.EditText_Email)).setText("MyShop@example.com");
		// The address is typed in mixed case, but the printed line is expected under the
		// lower-cased form.
		String code = requestCode(login, "myshop@example.com");

		// The e-mailed link opens Login with the code as its first path segment; it checks the code in e-mail mode.
		final Login linked = open(new Intent(Intent.ACTION_VIEW, Uri.parse(StubServer.base() + code)));
		// Waiting on Shop_ID: this account has a shop, unlike the phone account, and its UT is
		// "0".
		idleUntil(() -> !Setting.Get(app, "ShopInfo", "Shop_ID").equals(""));
		assertEquals("1101", Setting.Get(app, "ShopInfo", "Shop_ID"));
		assertEquals("myshop@example.com", Setting.Get(app, "ShopInfo", "UserName"));
		assertEquals("0", Setting.Get(app, "UserData", "UT"));
		assertEquals("09351110002", Setting.Get(app, "UserData", "UM"));
		assertEquals("1102", Setting.Get(app, "UserData", "UI"));

		// The popup offers a choice between destinations. Tapping shop management must start
		// LoginShop and finish the linked screen.
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(chooser);
		chooser.getContentView().findViewById(R.id.Button_ShopManage).performClick();
		Intent shop = shadowOf(linked).getNextStartedActivity();
		assertEquals(LoginShop.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("IsAdHome"));
		assertTrue(linked.isFinishing());
	}
}
