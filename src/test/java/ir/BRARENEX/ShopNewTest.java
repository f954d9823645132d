/*
 * Drives ShopNew under Robolectric against StubServer, which is started before every test. One
 * test reaches the form through AuthPhone's category list, registers a shop and follows it into
 * LoginShop's payment dialog. One seeds a shop with SaveShopUrl, opens it for editing and saves it
 * back. One walks the form's validation errors. The helpers come from LoginShopTest, and the
 * form's server answers are awaited with waitFor rather than read at once. What the app saved is
 * checked by reading the shop back through the server's own URLs.
 */
package ir.BRARENEX;

import static ir.BRARENEX.LoginShopTest.dialogWith;
import static ir.BRARENEX.LoginShopTest.get;
import static ir.BRARENEX.LoginShopTest.nextStarted;
import static ir.BRARENEX.LoginShopTest.text;
import static ir.BRARENEX.LoginShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.Setting;
import stubserver.Billing;
import stubserver.StubServer;

/** ShopNew: registering a shop and editing one against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopNewTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		StubServer.start();
	}

	/** ShopNew as AuthPhone's shop path opens it for a signed-in user who picks a category, once its prices show. */
	private ShopNew openNew() throws Exception {
		// The mobile number kept under UserData/UM is what the registration test later expects in
		// the form's Mobile field.
		Setting.Set(app, "UserData", "UM", "09121234567");
		// IsAd "0" goes with an empty CityID, and the email typed next comes back as the form's
		// UserName.
		AuthPhone auth = Robolectric.buildActivity(AuthPhone.class, new Intent(app, AuthPhone.class).putExtra("IsAd", "0")
				.putExtra("CityID", "")).setup().get();
		((EditText) auth.findViewById(R.id.EditText_Email)).setText("newshop14@example.com");
		auth.findViewById(R.id.Button_Category).performClick();
		// The category list is the first child of the flipper inside the dialog that the category
		// button just opened.
		ListView categories = (ListView) ((ViewFlipper) ShadowDialog.getLatestDialog().findViewById(R.id.CategoryFlipper)).getChildAt(0);
		// Row 6 is clicked with 6 as both position and id, and the registration test expects that
		// row to show as کالای دیجیتال.
		categories.performItemClick(categories.getAdapter().getView(6, null, categories), 6, 6);
		Intent next = nextStarted(auth);
		assertEquals(ShopNew.class.getName(), next.getComponent().getClassName());
		final ShopNew form = Robolectric.buildActivity(ShopNew.class, next).setup().get();
		// The form is returned only once the VIP alert shows its price, so the price load has
		// arrived before a test fills the form or saves it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(form, R.id.TextView_VipAlert).contains("۱۲۰,۰۰۰");
			}
		});
		return form;
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void aShopRegisteredIsThenShownInThePanelAwaitingPayment() throws Exception {
		ShopNew form = openNew();
		assertEquals("کالای دیجیتال", text(form, R.id.CategoryID));
		assertEquals("newshop14@example.com", text(form, R.id.UserName));
		assertEquals("09121234567", text(form, R.id.Mobile));
		set(form, R.id.Name, "newshop14");
		set(form, R.id.Subject, "فروشگاه تازه");
		set(form, R.id.Password, "p14");
		set(form, R.id.RePassword, "p14");
		// The city is chosen by its label among the alert's items, so the test does not depend on
		// the order of those items.
		form.findViewById(R.id.City_ID).performClick();
		ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		cities.clickOnItem(Arrays.asList(cities.getItems()).indexOf("تهران"));
		((Spinner) form.findViewById(R.id.Theme)).setSelection(1);
		((Spinner) form.findViewById(R.id.ExpireDate_No)).setSelection(1);
		((CheckBox) form.findViewById(R.id.Vip)).setChecked(true);
		// Saving leads to LoginShop and leaves the new shop's Name and the city key tehran in the
		// ShopInfo preferences.
		form.findViewById(R.id.Button_Save).performClick();
		Intent next = nextStarted(form);
		assertEquals(LoginShop.class.getName(), next.getComponent().getClassName());
		assertEquals("newshop14", Setting.Get(app, "ShopInfo", "Name"));
		assertEquals("tehran", Setting.Get(app, "ShopInfo", "CityName"));

		final LoginShop panel = Robolectric.buildActivity(LoginShop.class, next).setup().get();
		// The panel's payment dialog is found by its ch_Extend view. The VIP box ticked in the
		// form arrives ticked there, and the dialog's total is checked too.
		Dialog pay = dialogWith(R.id.ch_Extend);
		assertEquals("در انتظار پرداخت", text(panel, R.id.txtStatus));
		assertEquals("فروشگاه تازه", text(panel, R.id.txt_Subject).trim());
		assertTrue(((CheckBox) pay.findViewById(R.id.ch_Vip)).isChecked());
		assertEquals("جمع مبلغ: ۳۹۰,۰۰۰ تومان", ((TextView) pay.findViewById(R.id.txtPrice)).getText().toString());
		// Reads the saved shop back by the Shop_ID kept in ShopInfo. Theme position 1 was stored
		// as this BannerColor, and ExpireDate_No position 1 was stored as 2.
		JSONObject saved = new JSONObject(get("ShopEditUrl?C=" + Setting.Get(app, "ShopInfo", "Shop_ID"), null)).getJSONArray("Shop").getJSONObject(0);
		assertEquals("rgb(2,192,249)", saved.getString("BannerColor"));
		assertEquals("2", saved.getString("ExpireDate_No"));
	}

	@Test
	public void editLoadsTheShopAndReturnsSaveComplete() throws Exception {
		// Seeds the shop straight through SaveShopUrl, and the second &-separated part of the
		// reply is the new id. The address is sent encoded as one%26%26two, which is one&&two.
		String id = get("SaveShopUrl", "ID=0&Name=edittest14&Subject=old&UserName=edit14%40example.com&Password=p&CategoryID=103"
				+ "&City_ID=11&State_ID=201&ExpireDate_No=3&Phone=02188887777&Address=one%26%26two&LinkUrl=www.edit14.example"
				+ "&BorderColor=rgb(85,85,85)&BannerColor=rgb(0,0,0)&ForeColor=rgb(255,255,255)").split("&")[1];
		// C carries the id so the form loads that shop. The search extras are expected back in the
		// result intent.
		Intent edit = new Intent(app, ShopNew.class).putExtra("C", id).putExtra("CityID", "11").putExtra("SearchCityName", "tehran")
				.putExtra("SearchCategoryID", "0").putExtra("State_ID", "").putExtra("SearchText", "");
		final ShopNew form = Robolectric.buildActivity(ShopNew.class, edit).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(form, R.id.Name).equals("edittest14");
			}
		});
		// The stored colours select Theme position 3. ExpireDate_No 3 selects position 2, and that
		// spinner is locked while editing.
		assertEquals(3, ((Spinner) form.findViewById(R.id.Theme)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) form.findViewById(R.id.ExpireDate_No)).getSelectedItemPosition());
		assertFalse(form.findViewById(R.id.ExpireDate_No).isEnabled());
		// The stored phone 02188887777 comes back split into the area code 021 and the number
		// 88887777.
		assertEquals("021", text(form, R.id.TelCode));
		assertEquals("88887777", text(form, R.id.Phone));
		assertEquals("ونک", text(form, R.id.State_ID));
		assertTrue(((CheckBox) form.findViewById(R.id.CheckBox_Link)).isChecked());
		assertEquals(4, ((LinearLayout) form.findViewById(R.id.Address)).getChildCount());
		assertEquals(View.GONE, form.findViewById(R.id.Password).getVisibility());

		set(form, R.id.Subject, "new");
		((Spinner) form.findViewById(R.id.SpecialSale_No)).setSelection(1);
		form.findViewById(R.id.Button_Save).performClick();
		// Saving is done once the form finishes, with RESULT_OK, SaveComplete set to 1 and the
		// search city passed back.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("1", shadowOf(form).getResultIntent().getStringExtra("SaveComplete"));
		assertEquals("tehran", shadowOf(form).getResultIntent().getStringExtra("SearchCityName"));
		JSONObject card = new JSONObject(get("ShopManagementUrl?C=" + id, null)).getJSONArray("Shop").getJSONObject(0);
		assertEquals("new", card.getString("Subject"));
		assertEquals("one&&two", card.getString("Address"));
		// the special sale asked for is the shop's only once its invoice is paid
		assertEquals("", card.getString("SpecialSale_No"));
		// Answers this one payment as paid. The finally puts the answer back to unpaid, so a
		// failure here does not carry over into later calls.
		Billing.answerPaid(true);
		try {
			get("PayShopUrl?C=" + id + "&PayItems=Cost_SpecialType;", null);
		} finally {
			Billing.answerPaid(false);
		}
		assertEquals("1", new JSONObject(get("ShopManagementUrl?C=" + id, null)).getJSONArray("Shop").getJSONObject(0).getString("SpecialSale_No"));
	}

	@Test
	public void formBranches() throws Exception {
		// from the rules' accept row, with the city chosen there
		Rules rules = Robolectric.buildActivity(Rules.class, new Intent(app, Rules.class).putExtra("IsShop", "1")
				.putExtra("CityID", "12")).setup().get();
		// The accept row passes C as the text null rather than leaving it out, and the form shows
		// CityID 12 as اصفهان.
		rules.findViewById(R.id.llAccept).performClick();
		Intent fromRules = nextStarted(rules);
		assertEquals("null", fromRules.getStringExtra("C"));
		assertEquals("اصفهان", text(Robolectric.buildActivity(ShopNew.class, fromRules).setup().get(), R.id.City_ID));

		ShopNew form = openNew();
		set(form, R.id.Subject, "x");
		// With only Subject filled in, the first message asks for the English name.
		form.findViewById(R.id.Button_Save).performClick();
		assertTrue(message().startsWith("لطفا نام انگلیسی"));
		set(form, R.id.Name, "autopars");
		set(form, R.id.Password, "a");
		set(form, R.id.RePassword, "b");
		form.findViewById(R.id.City_ID).performClick();
		// Any city will do here. Picking item 1 only makes sure the password mismatch is what the
		// next save reports.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		form.findViewById(R.id.Button_Save).performClick();
		assertEquals("رمزعبور و تکرار آن یکسان نیست.", message());
		set(form, R.id.RePassword, "a");
		// Once the passwords match, only the server can refuse. The name autopars is already taken
		// there, so the test awaits the duplicate-name message, and the form stays open.
		form.findViewById(R.id.Button_Save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return message().equals("این نام انگلیسی را فروشگاه دیگری دارد.");
			}
		});
		assertFalse(form.isFinishing());
	}

	/**
	 * Gives the message of the latest dialog. It is empty when there is no dialog, when the dialog
	 * has no TextView_Message, or when it is no longer showing. The null checks let waitFor poll
	 * this before any dialog exists.
	 */
	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.TextView_Message);
		return t == null || !d.isShowing() ? "" : t.getText().toString();
	}
}
