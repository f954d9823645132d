/*
 * Drives the AdNew form through Robolectric against StubServer: a test fills in or loads an ad,
 * saves it, and checks the result on screen and through the server's AdEditUrl and MyAds answers.
 * Input goes through the real widgets. List pickers are tapped by finding the adapter row with the
 * given text, and custom fields are found by their tags. Activities are chained by hand, passing
 * each started intent and its result among AdManage, AdNew, SelectPosition and MyAds. Shared
 * preferences and Setting values written before a form opens make the user a signed-in seller or
 * shop owner.
 */
package ir.BRARENEX;

import static ir.BRARENEX.AuthPhoneTest.message;
import static ir.BRARENEX.AuthPhoneTest.waitFor;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.Item;
import stubserver.StubServer;

/** The ad form (AdNew): a new ad saved, an ad loaded for editing and saved, its checks, position, shop options. */
@RunWith(RobolectricTestRunner.class)
public class AdNewTest {

	static String get(String path) throws Exception {
		// Only the first line of the answer is read, so the stub's answers are expected on a
		// single line.
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(StubServer.base() + path).openStream(), "UTF-8"));
		String line = in.readLine();
		in.close();
		return line;
	}

	/** The stand-in's edit view of the ad (AdEditUrl), or null. */
	static JSONObject stored(String id) throws Exception {
		// An ad the server does not have comes back as an empty array, which is mapped to null.
		JSONArray a = new JSONObject(get("AdEditUrl?C=" + id)).getJSONArray("Ad");
		return a.length() == 0 ? null : a.getJSONObject(0);
	}

	static AdNew open(String c, String cityId) {
		// C holds the string "null" for a new ad; a real ID makes the form load that ad for
		// editing.
		Intent i = new Intent().putExtra("C", c).putExtra("CityID", cityId).putExtra("IsAd", "1");
		return Robolectric.buildActivity(AdNew.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The custom field's list spinner for the field ID. */
	static Spinner list(AdNew form, long fieldId) {
		// Each custom-field row is a ViewGroup whose first child is its control. The long fieldId
		// is boxed to a Long, so a spinner matches only if its tag is a Long of the same value.
		ViewGroup custom = (ViewGroup) form.findViewById(R.id.Linear_Custom);
		for (int i = 0; i < custom.getChildCount(); i++) {
			View row = custom.getChildAt(i);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof Spinner
					&& ((ViewGroup) row).getChildAt(0).getTag().equals(fieldId))
				return (Spinner) ((ViewGroup) row).getChildAt(0);
		}
		throw new AssertionError("no field " + fieldId);
	}

	static void choose(Spinner sp, long value) {
		// Selects the item whose Value matches. If several match, the last one wins; if none
		// matches, the selection is left unchanged.
		for (int i = 0; i < sp.getAdapter().getCount(); i++)
			if (((Item) sp.getAdapter().getItem(i)).Value == value) sp.setSelection(i);
	}

	/** Taps the row showing text in the open list dialog. */
	static void pick(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// City lists and state lists use different view IDs, so the state list is tried when no
		// city list is found.
		ListView list = (ListView) d.findViewById(R.id.ListCity);
		if (list == null) list = (ListView) d.findViewById(R.id.List_State);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter rather than read from the ListView, which may
			// not have laid it out. The built row is then passed to performItemClick.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.list_item_text)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void save(final AdNew form) throws Exception {
		form.findViewById(R.id.Button_Save).performClick();
		// The save is asynchronous: the result code turns OK only after the server has accepted
		// the ad.
		waitFor(() -> shadowOf(form).getResultCode() == Activity.RESULT_OK);
		assertEquals("1", shadowOf(form).getResultIntent().getStringExtra("SaveComplete"));
	}

	@Test
	public void newAdIsSaved() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Prefilled AdData makes the form open with category 112 and its contact fields already
		// set.
		app.getSharedPreferences("AdData", 0).edit().putLong("CategoryID", 112).putString("Phone", "09367771111")
				.putString("Email", "seller@example.com").putBoolean("IsShowEmail", true).commit();
		final AdNew form = open("null", "11");
		assertEquals("خودرو", text(form, R.id.Button_Category));
		assertEquals("تهران", text(form, R.id.Button_City));
		assertEquals("09367771111", text(form, R.id.EditText_Phone));
		// nanoTime makes the subject unique, so the MyAds row checked later can be matched to this
		// run's ad.
		String subject = "پژو نو " + System.nanoTime();
		type(form, R.id.EditText_Subject, subject);
		type(form, R.id.EditText_Price, "450000000");
		// Field 1 is the Brand list. Choosing value 1 shows up below as V_ID 1 in the stored
		// custom fields.
		choose(list(form, 1), 1);
		((EditText) form.findViewById(R.id.Linear_Custom).findViewWithTag("Year")).setText("1399");
		Uri picture = Uri.parse("content://gallery/1");
		// The content resolver is given three bytes for this Uri, so the form can read the picked
		// image without a real gallery.
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		form.findViewById(R.id.Button_Image).performClick();
		// The picker is started for a result. Returning RESULT_OK with the Uri adds one thumbnail
		// to the image row.
		Intent pickImage = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pickImage.getAction());
		shadowOf(form).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(1, ((TableRow) form.findViewById(R.id.TableRow_Image)).getChildCount());
		// The VIP extra, at the stand-in's price, waits for its payment.
		((CheckBox) form.findViewById(R.id.CheckBox_Special)).setChecked(true);
		((CheckBox) form.findViewById(R.id.CheckBox_Vip)).setChecked(true);
		// Ticking VIP makes the alert show the price, 50,000 in Persian digits. The text arrives
		// asynchronously, so it is waited for.
		waitFor(() -> text(form, R.id.TextView_VipAlert).equals("( پرداخت ۵۰,۰۰۰ تومان )"));

		save(form);
		// The result also carries the search city name.
		assertEquals("tehran", shadowOf(form).getResultIntent().getStringExtra("SearchCityName"));

		// The seller, signed in by mobile, finds it in MyAds, awaiting approval.
		Setting.Set(app, "UserData", "UT", "1");
		// These UserData and UserInfo values make MyAds treat the seller as signed in, so it lists
		// the ads for this phone.
		Setting.Set(app, "UserData", "UM", "09367771111");
		Setting.Set(app, "UserData", "UE", "seller@example.com");
		Setting.Set(app, "UserInfo", "Email", "seller@example.com");
		MyAds my = Robolectric.buildActivity(MyAds.class, new Intent(app, MyAds.class).putExtra("IsAdHome", "1")).setup().get();
		List<Ad> mine = MyAdsTest.waitForAds((ListView) my.findViewById(R.id.grid), 1);
		assertEquals(1, mine.size());
		assertEquals(subject, mine.get(0).Subject);
		// The new ad is stored with Status_ID 2.
		assertEquals("2", mine.get(0).Status_ID);
		JSONObject ad = stored(String.valueOf(mine.get(0).ID));
		assertEquals("450000000", ad.getString("Price"));
		assertEquals("112", ad.getString("Category_ID"));
		assertEquals("11", ad.getString("City_ID"));
		assertEquals("09367771111", ad.getString("Phone"));
		assertEquals("seller@example.com", ad.getString("Email"));
		// IsShowEmail true in the preferences is stored as IsNotReleaseEmail 0.
		assertEquals("0", ad.getString("IsNotReleaseEmail"));
		assertEquals("مقطوع(به تومان)", ad.getString("PriceType"));
		assertEquals(1, ad.getJSONArray("AT").length());
		assertEquals("1", ad.getString("IsVip"));
		// The VIP extra is recorded but unpaid, matching the payment alert shown before saving.
		assertEquals("0", ad.getString("IsVipPaied"));
		String cf = ad.getJSONArray("CF").toString();
		// The custom fields are checked as JSON text: both the chosen brand and the typed year
		// must be present.
		assertTrue(cf, cf.contains("\"Name\":\"Brand\",\"V_ID\":\"1\"") && cf.contains("\"Value\":\"1399\""));
	}

	@Test
	public void existingAdIsLoadedAndEdited() throws Exception {
		StubServer.start();
		String subject = "سمند " + System.nanoTime();
		// The ad is created directly through SaveAdUrl with a form-encoded POST, bypassing the
		// form, so the edit path starts from known server data.
		HttpURLConnection post = (HttpURLConnection) new URL(StubServer.base() + "SaveAdUrl").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = post.getOutputStream();
		// LatLng is sent as 35.75%2651.41 so the server receives 35.75&51.41 as one value.
		// CustomData is URL-encoded for the same reason, since it contains & itself.
		out.write(("ID=0&Subject=" + java.net.URLEncoder.encode(subject, "UTF-8") + "&CategoryID=112&City_ID=11&State_ID=201"
				+ "&PriceType=1&Status=2&Phone=09367772222&Email=owner%40example.com&LatLng=35.75%2651.41"
				+ "&AddToShop=1&Shop_ID=300&Attachements=N0%3B&N0=picture"
				+ "&CustomData=" + java.net.URLEncoder.encode("Brand=2&Year=1390&", "UTF-8")).getBytes("UTF-8"));
		out.close();
		// The server answers one line of &-separated parts; the second part is the new ad's ID.
		String id = new BufferedReader(new InputStreamReader(post.getInputStream())).readLine().split("&")[1];

		// Its owner (of shop 300, vehicles) opens it from MyAds in AdManage and taps edit.
		Setting.Set(RuntimeEnvironment.getApplication(), "ShopInfo", "Shop_ID", "300");
		JSONArray mine = new JSONObject(get("MyAdsByPhoneUrl?Mobile=09367772222")).getJSONArray("Ads");
		// The AdManage extras are taken from row 0 of the owner's MyAds, which the assertion
		// confirms is this ad.
		assertEquals(id, mine.getJSONObject(0).getString("ID"));
		Intent i = new Intent().putExtra("IsAdHome", "1").putExtra("C", id).putExtra("Code", mine.getJSONObject(0).getString("Code"))
				.putExtra("Status_ID", "2").putExtra("SearchCityName", "tehran").putExtra("SearchCategoryID", "0");
		for (String blank : new String[] {"State_ID", "PriceType_ID", "PriceMin", "PriceMax", "SearchText"})
			i.putExtra(blank, "");
		final AdManage manage = Robolectric.buildActivity(AdManage.class, i).setup().get();
		waitFor(() -> text(manage, R.id.subject).equals(subject));
		manage.findViewById(R.id.btnEdit).performClick();
		// Edit starts AdNew for a result, so AdManage can refresh when the form returns.
		Intent edit = shadowOf(manage).getNextStartedActivityForResult().intent;
		final AdNew form = Robolectric.buildActivity(AdNew.class, edit).setup().get();
		final View content = form.findViewById(R.id.Linear_Content);
		// The ad's fields and the shop checkbox load separately. Waiting for only one could let
		// the assertions see a half-filled form.
		waitFor(() -> text(form, R.id.EditText_Subject).equals(subject) && content.findViewWithTag("ch_ShoperLogined") != null);
		// Shop_ID 300 in ShopInfo makes the shop checkbox appear, and AddToShop=1 in the saved ad
		// leaves it ticked.
		assertTrue(((CheckBox) content.findViewWithTag("ch_ShoperLogined")).isChecked());
		assertEquals(1, ((TableRow) form.findViewById(R.id.TableRow_Image)).getChildCount());
		assertEquals("خودرو", text(form, R.id.Button_Category));
		assertEquals("ونک", text(form, R.id.Button_State));
		assertEquals("owner@example.com", text(form, R.id.EditText_Email));
		// PriceType=1 in the POST selects position 1, and Status=2 selects the item with Value 2.
		// Below, Brand=2 and Year=1390 fill the custom fields.
		assertEquals(1, ((Spinner) form.findViewById(R.id.Spinner_PriceType)).getSelectedItemPosition());
		assertEquals(2, ((Item) ((Spinner) form.findViewById(R.id.Spinner_Status)).getSelectedItem()).Value);
		assertEquals(2, ((Item) list(form, 1).getSelectedItem()).Value);
		assertEquals("1390", ((EditText) form.findViewById(R.id.Linear_Custom).findViewWithTag("Year")).getText().toString());
		assertTrue(text(form, R.id.Button_Position).startsWith("موقعیت: "));

		type(form, R.id.EditText_Subject, subject + " تغییر");
		((Spinner) form.findViewById(R.id.Spinner_PriceType)).setSelection(0);
		type(form, R.id.EditText_Price, "1200");
		save(form);
		// AdManage takes the result and shows the ad again.
		shadowOf(manage).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> text(manage, R.id.subject).equals(subject + " تغییر"));
		JSONObject ad = stored(id);
		assertEquals("1200", ad.getString("Price"));
		// Fields the edit did not touch, such as state, position, shop link and picture, are saved
		// again unchanged.
		assertEquals("201", ad.getString("State_ID"));
		assertEquals("35.75&51.41", ad.getString("LatLng"));
		assertEquals("true", ad.getString("hasShop"));
		assertEquals(1, ad.getJSONArray("AT").length());
	}

	@Test
	public void missingOrWrongFieldsStopTheSave() throws Exception {
		StubServer.start();
		// An empty CityID leaves the city unset, so the save can fail on it.
		AdNew form = open("null", "");
		// The details are the second step, after the category; help hints on the rows.
		assertEquals(View.GONE, form.findViewById(R.id.Linear_Details).getVisibility());
		form.findViewById(R.id.hlp_Category).performClick();
		assertEquals(form.getString(R.string.hlp_Category),
				((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString());
		form.findViewById(R.id.Button_Category).performClick();
		// The category picker has two levels: a group first, then a category inside it.
		pick("وسایل نقلیه");
		pick("موتورسیکلت");
		assertEquals("موتورسیکلت", text(form, R.id.Button_Category));
		assertEquals(View.VISIBLE, form.findViewById(R.id.Linear_Details).getVisibility());
		form.findViewById(R.id.Button_Save).performClick();
		// Saving with the subject, city and contact empty shows the message and gives each of
		// those rows the red border.
		assertEquals("لطفا موارد مشخص شده را کامل نمایید.", message());
		for (int row : new int[] {R.id.Linear_Subject, R.id.Linear_City, R.id.Linear_Contact})
			assertEquals(R.drawable.adborder_red, shadowOf(form.findViewById(row).getBackground()).getCreatedFromResId());

		form.findViewById(R.id.Button_City).performClick();
		pick("اصفهان");
		type(form, R.id.EditText_Subject, "هوندا");
		type(form, R.id.EditText_Phone, "09367773333");
		// An e-mail without @ is not accepted, so the contact row stays red even though the phone
		// is set. The now-filled city row goes back to the normal border.
		type(form, R.id.EditText_Email, "no-at-sign.example.com");
		form.findViewById(R.id.Button_Save).performClick();
		assertEquals("لطفا موارد مشخص شده را کامل نمایید.", message());
		assertEquals(R.drawable.adborder, shadowOf(form.findViewById(R.id.Linear_City).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.adborder_red, shadowOf(form.findViewById(R.id.Linear_Contact).getBackground()).getCreatedFromResId());
		assertFalse(form.isFinishing());
		// No result was ever set, so the code is still RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void positionFromTheMapFillsCityAndState() throws Exception {
		StubServer.start();
		AdNew form = open("null", "12");
		form.findViewById(R.id.Button_Position).performClick();
		Intent i = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(SelectPosition.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringExtra("tType"));

		final SelectPosition map = Robolectric.buildActivity(SelectPosition.class, i).setup().get();
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.performMapClick(new LatLng(35.7580, 51.4110));
		final RelativeLayout main = (RelativeLayout) map.findViewById(R.id.main);
		// The map click starts a place lookup. When it is done, the spinner view has been removed
		// and both the English locality and the Persian route are filled.
		waitFor(() -> main.findViewById(R.id.imgSpinner) == null && !map.gmi_en.locality.equals("") && !map.gmi_fa.route.equals(""));
		map.findViewById(R.id.OK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("1", result.getStringExtra("FromPosition"));

		shadowOf(form).receiveResult(i, Activity.RESULT_OK, result);
		// The picked position replaces the city the form was opened with (12) and also sets the
		// state.
		assertEquals("تهران", text(form, R.id.Button_City));
		assertEquals("ونک", text(form, R.id.Button_State));
		assertTrue(text(form, R.id.Button_Position).startsWith("موقعیت: "));
		// A chosen position also shows the button that clears it.
		assertEquals(View.VISIBLE, form.findViewById(R.id.Clear_Position).getVisibility());
	}

	@Test
	public void shopOwnerGetsTheShopOptionsAndExtrasPrices() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Shop_ID 302 marks the user as a shop owner, and category 112 is preset in AdData.
		Setting.Set(app, "ShopInfo", "Shop_ID", "302");
		app.getSharedPreferences("AdData", 0).edit().putLong("CategoryID", 112).commit();
		// As the shop panel opens it (LoginShop): the ad goes to the shop by default.
		Intent i = new Intent().putExtra("C", "null").putExtra("FromNewShop", "1").putExtra("CityID", "10");
		final AdNew form = Robolectric.buildActivity(AdNew.class, i).setup().get();
		final View content = form.findViewById(R.id.Linear_Content);
		// The shop checkboxes and the VIP price arrive asynchronously, so both are awaited before
		// any check.
		waitFor(() -> content.findViewWithTag("ch_ShoperLogined") != null && text(form, R.id.TextView_VipAlert).contains("۵۰,۰۰۰"));
		assertTrue(((CheckBox) content.findViewWithTag("ch_ShoperLogined")).isChecked());
		assertNotNull(content.findViewWithTag("ch_ShoperzPay"));
		// Online sale: its fields show and the price type stays fixed.
		((CheckBox) content.findViewWithTag("ch_ShoperzPay")).setChecked(true);
		assertEquals(View.VISIBLE, form.findViewById(R.id.Linear_OnlinePay).getVisibility());
		assertFalse(form.findViewById(R.id.Spinner_PriceType).isEnabled());
		// With online sale ticked, the link alert shows 20,000 in Persian digits.
		assertEquals("( پرداخت ۲۰,۰۰۰ تومان )", text(form, R.id.TextView_LinkAlert));
		// The shop sells digital goods (106): a car category is cleared.
		assertEquals("انتخاب کنید", text(form, R.id.Button_Category));
		// With the category cleared, the details are hidden again, as on a fresh form.
		assertEquals(View.GONE, form.findViewById(R.id.Linear_Details).getVisibility());
		form.findViewById(R.id.Button_Category).performClick();
		pick("کالای دیجیتال");
		pick("موبایل و تبلت");
		assertEquals("موبایل و تبلت", ((Button) form.findViewById(R.id.Button_Category)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.Linear_Details).getVisibility());
	}
}
