/*
 * Exercises the zero-pay order flow under Robolectric against StubServer, which openZPay starts
 * before each first screen. Activities are chained by hand: each step builds the next activity
 * from the Intent that the previous one started. fill drives ZPay, and pay drives ZOrder and the
 * browser. pay fetches the billing page the WebView was sent to and replays that page's redirect
 * into BrowserZWeb's WebViewClient, with Billing.answerPaid deciding whether the page reports a
 * payment. Server answers arrive later, so every check goes through waitFor. Phone numbers come
 * from the clock, so orders left from earlier runs on the server do not prefill the buyer.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Model.Order;
import stubserver.Billing;
import stubserver.StubServer;

/**
 * Zero-pay orders: an ad's zero-pay button opens ZPay (extras Ad_ID, Shop_ID as Ad_Select passes
 * them), which places the order and opens ZOrder; ZOrder pays it in BrowserZWeb, which opens the
 * invoice (ZOrderData); the shop owner (ShopInfo preferences, as LoginShop writes them) sees the
 * paid order in ShopOrders and changes its status.
 */
@RunWith(RobolectricTestRunner.class)
public class ZPayTest {
	/**
	 * These are typed by fill for every buyer and expected back when a later order is prefilled by
	 * phone.
	 */
	private static final String POSTAL = "1234567890", ADDRESS = "تهران، خیابان ولیعصر، پلاک ۱۲";

	@Test
	public void anOrderPlacedAndPaidShowsItsInvoice() throws Exception {
		ZPay zpay = fill(openZPay(1008, 301), phone(), "رضا رضایی");
		Intent order = started(zpay);
		assertEquals(ZOrder.class.getName(), order.getComponent().getClassName());
		ZOrder zorder = Robolectric.buildActivity(ZOrder.class, order).setup().get();
		// The total is Price times quantity plus DeliveryPrice, with thousands grouping. For
		// example, Price 150000, quantity 2 and delivery 20000 give 320,000 تومان. Both ZOrder and
		// the invoice must show this total.
		String total = new DecimalFormat("#,###").format(Long.parseLong(order.getStringExtra("Price"))
				* order.getIntExtra("quantity", 0) + Long.parseLong(order.getStringExtra("DeliveryPrice"))) + " تومان";
		assertEquals("مبلغ کل: " + total, text(zorder, R.id.Text_TotalPrice));
		assertEquals(order.getStringExtra("Ad_Subject"), text(zorder, R.id.Text_Ad));

		// A paid answer finishes the browser, then ZOrder and ZPay, and the browser starts the
		// invoice.
		BrowserZWeb browser = pay(zorder, true);
		assertTrue(browser.isFinishing());
		waitFor(() -> zorder.isFinishing() && zpay.isFinishing());
		ZOrderData invoice = Robolectric.buildActivity(ZOrderData.class, started(browser)).setup().get();
		waitFor(() -> text(invoice, R.id.Text_Status).length() > 0);
		assertEquals("پرداخت شده", text(invoice, R.id.Text_Status));
		assertEquals(order.getStringExtra("Ad_Subject"), text(invoice, R.id.Text_Ad));
		assertEquals(order.getStringExtra("Shop_Subject"), text(invoice, R.id.Text_Shop));
		assertEquals(total, text(invoice, R.id.Text_TotalPrice));
		// The ad image and the shop logo arrive later than the texts.
		waitFor(() -> ((ImageView) invoice.findViewById(R.id.Image_Ad)).getDrawable() != null
				&& invoice.findViewById(R.id.Image_Logo).getBackground() != null);
	}

	@Test
	public void theBuyerIsPrefilledByPhone() throws Exception {
		String phone = phone();
		started(fill(openZPay(1009, 301), phone, "سارا احمدی"));
		// A second ZPay for the same ad. Typing the phone alone should fill in the rest of the
		// buyer from the first order.
		ZPay again = openZPay(1009, 301);
		again.EditText_Phone.setText(phone);
		waitFor(() -> again.EditText_Name.getText().toString().equals("سارا احمدی"));
		assertEquals("sara@example.com", again.EditText_Email.getText().toString());
		assertEquals(POSTAL, again.EditText_PostalCode.getText().toString());
		assertEquals(ADDRESS, again.EditText_Address.getText().toString());
	}

	@Test
	public void aPaymentAnsweredUnpaidLeavesTheOrderOpen() throws Exception {
		// An unpaid answer for ad 1015 of shop 305 finishes nothing and starts nothing.
		ZOrder zorder = Robolectric.buildActivity(ZOrder.class, started(fill(openZPay(1015, 305), phone(), "بی پول"))).setup().get();
		BrowserZWeb browser = pay(zorder, false);
		assertFalse(browser.isFinishing());
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertFalse(zorder.isFinishing());
	}

	@Test
	public void aRefusedOrderAndAnUnknownInvoiceShowErrors() throws Exception {
		// Ad 1001 of shop 300 refuses the order, which gives an error toast and no ZOrder.
		ZPay zpay = fill(openZPay(1001, 300), phone(), "آگهی بدون فروش آنلاین");
		waitFor(() -> toasts().contains("خطا در ثبت سفارش، لطفا لحظاتی دیگر امتحان کنید."));
		assertNull(shadowOf(zpay).getNextStartedActivity());

		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZOrderData.class).putExtra("GUID", "no-such-guid");
		ZOrderData invoice = Robolectric.buildActivity(ZOrderData.class, i).setup().get();
		waitFor(() -> toasts().contains("خطا در بازیابی سفارش، لطفا لحظاتی دیگر امتحان کنید."));
		// Advances the main looper's clock by three seconds, so a finish posted with a delay after
		// the error toast can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(invoice.isFinishing());
	}

	@Test
	public void aPaidOrderIsListedInTheShopsOrdersAndItsStatusChanged() throws Exception {
		// Putting the phone in the name keeps the buyer unique across runs.
		String name = "خریدار " + phone();
		Intent order = started(fill(openZPay(1010, 302), phone(), name));
		long id = order.getLongExtra("ZOrder_ID", 0);
		pay(Robolectric.buildActivity(ZOrder.class, order).setup().get(), true);
		// Signs in as shop 302 the way LoginShop would. commit writes the values at once, before
		// ShopOrders reads the preferences during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("ShopInfo", Context.MODE_PRIVATE).edit()
				.putString("Shop_ID", "302").putString("UserName", "vanak@example.com")
				.putString("CityName", "tehran").putString("Name", "mobilecenter").commit();
		ShopOrders shop = Robolectric.buildActivity(ShopOrders.class).setup().get();
		waitFor(() -> row(shop, id) >= 0);

		ListView grid = shop.grid;
		// Calls the grid's click listener directly, with the row's view, its position and the
		// order id.
		View v = shop.prodAdapter.getView(row(shop, id), null, grid);
		grid.getOnItemClickListener().onItemClick(grid, v, row(shop, id), id);
		waitFor(() -> shop.pw_Dialog != null && shop.pw_Dialog.isShowing());
		Dialog popup = shop.pw_Dialog;
		assertEquals(name, ((TextView) popup.findViewById(R.id.txtNameFamily)).getText().toString());
		popup.findViewById(R.id.textFactor).performClick();
		// The factor link starts the invoice with the order's GUID.
		assertFalse(started(shop).getStringExtra("GUID").isEmpty());

		((Spinner) popup.findViewById(R.id.spinnerOrderStatus)).setSelection(1);
		popup.findViewById(R.id.OK).performClick();
		waitFor(() -> toasts().contains("ثبت وضعیت سفارش، انجام شد."));
		// After the status change the list reloads. Waiting for the load to end keeps the row
		// check from reading the old list. Clicking chT1 then shows the order again.
		waitFor(() -> !shop.loaderTask.isLoading);
		assertEquals(-1, row(shop, id));
		shop.chT1.performClick();
		waitFor(() -> row(shop, id) >= 0);
	}

	private static ZPay openZPay(long adId, long shopId) throws Exception {
		StubServer.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZPay.class);
		i.putExtra("Ad_ID", adId);
		i.putExtra("Shop_ID", shopId);
		return Robolectric.buildActivity(ZPay.class, i).setup().get();
	}

	/** Types the buyer in, waits for the look-up by phone, and presses pay. */
	private static ZPay fill(ZPay zpay, String phone, String name) throws Exception {
		zpay.EditText_Phone.setText(phone);
		// The phone field is enabled again once its look-up has answered.
		waitFor(() -> zpay.EditText_Phone.isEnabled());
		zpay.EditText_Email.setText("sara@example.com");
		zpay.EditText_Name.setText(name);
		zpay.EditText_PostalCode.setText(POSTAL);
		zpay.EditText_Address.setText(ADDRESS);
		zpay.Button_Pay.performClick();
		return zpay;
	}

	/** Presses ZOrder's pay button and plays the browser: the billing page, then where it goes on to. */
	private static BrowserZWeb pay(ZOrder zorder, boolean paid) throws Exception {
		zorder.findViewById(R.id.Button_Pay).performClick();
		BrowserZWeb browser = Robolectric.buildActivity(BrowserZWeb.class, started(zorder)).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView1);
		String page;
		// The paid answer is set only while fetching the billing page the WebView was sent to, and
		// is then put back to unpaid.
		Billing.answerPaid(paid);
		try {
			// The \A delimiter makes next() return the whole page in one piece.
			page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
		} finally {
			Billing.answerPaid(false);
		}
		Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(page);
		assertTrue(next.find());
		// Hands that address to the app's WebViewClient as the WebView would, then runs whatever
		// the client posted to the main looper.
		shadowOf(web).getWebViewClient().onPageStarted(web, next.group(1), null);
		shadowOf(Looper.getMainLooper()).idle();
		return browser;
	}

	/**
	 * Linear search for the order with this ID in the adapter, giving -1 when it is not listed.
	 */
	private static int row(ShopOrders shop, long id) {
		for (int i = 0; i < shop.prodAdapter.getCount(); i++)
			if (((Order) shop.prodAdapter.getItem(i)).ID == id) return i;
		return -1;
	}

	private static String phone() {
		// Builds 0935 followed by seven zero-padded digits of the clock. A nanoTime ending in
		// 0000042 gives 09350000042, so each order gets a fresh buyer.
		return String.format("0935%07d", Math.abs(System.nanoTime()) % 10000000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The messages of the toast popups shown so far. */
	private static List<String> toasts() {
		List<String> shown = new ArrayList<String>();
		// Covers every dialog shown so far, whether dismissed or not. Dialogs without a
		// TextView_Message are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = (TextView) d.findViewById(R.id.TextView_Message);
			if (t != null) shown.add(t.getText().toString());
		}
		return shown;
	}

	private static Intent started(Activity a) throws Exception {
		// The array lets the lambda keep the intent. Each getNextStartedActivity call consumes one
		// started intent, so later calls see the next one.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Idles the main looper until the condition holds, 10 s at most. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean held;
		// Checks first, then idles the looper and sleeps 30 ms between checks. held keeps the
		// result of the last check, so the assert fails only if the condition never held before
		// the 10 s deadline.
		for (long end = System.currentTimeMillis() + 10000; !(held = condition.call()) && System.currentTimeMillis() < end; Thread.sleep(30))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(held);
	}
}
