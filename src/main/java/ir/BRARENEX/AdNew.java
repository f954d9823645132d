/*
 * Drives the ad form from opening to upload. onCreate reads the C extra, wires every widget in
 * PrepareForm, and then either prefills a new ad or starts the loaders that fill the form and the
 * shared NewAd for an edited one. The picker dialogs and result callbacks write each choice into
 * both the NewAd and its button. la and NewImages are shared with the picture row: la matches it
 * child for child. Save checks the form, copies it into name/value pairs on the UI thread, and
 * hands them to SendAd on a worker thread; the reply leads to Saved or to an error toast.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import ir.BRARENEX.Common.AdEditHolder;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DialogBox.OnCloseListener;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.PrepareAdNewToShop;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.AdEdit_Select;
import ir.BRARENEX.Model.AdFactor;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.NewAd;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * The ad form: a new ad (extra C = "null"), pre-filled from the "AdData" preferences and the CityID
 * extra, or the ad whose ID is C, loaded for editing (AdEditUrl through Ad.Find). A user with a shop
 * (ShopInfo Shop_ID) gets the shop options (GetShopByPermForNewAdUrl through PrepareAdNewToShop); the
 * extras' prices come from AdFactorUrl. Save posts the form to SaveAdUrl and returns SaveComplete =
 * "1" and the ad's SearchCityName to the caller.
 */
public class AdNew extends Activity {

	/**
	 * The activity itself; the listeners and loaders use it as their Context.
	 */
	Context context;
	Typeface tf;
	/**
	 * The ad being built. Pickers, loaders and Save all write into it, and Save reads its
	 * CategoryID, City_ID, State_ID, LatLng and ID as set by those earlier steps.
	 */
	NewAd ad;
	/**
	 * "null" for a new ad, otherwise the ID of the ad being edited. It is also appended unchanged
	 * to the AdFactorUrl query.
	 */
	String C;
	AdEditHolder aeh;
	/** The row's pictures in order: a kept attachment ID, or "N" + index in NewImages for a new one. */
	List<String> la = new ArrayList<String>();
	/**
	 * Every bitmap picked in this session, never removed. Index i belongs to tag "N" + i, so
	 * removing a picture only drops its tag from la and leaves its slot here.
	 */
	List<Bitmap> NewImages = new ArrayList<Bitmap>();
	/**
	 * IDs of the city, state and category tables in tbl_Item, looked up by resource name.
	 * tbl_ItemValue.Select takes them as its first argument.
	 */
	long City_ID, State_ID, Category_ID;
	/**
	 * dialog is handed to the loaders started in onCreate; loading covers only the save upload.
	 */
	ProgressDialog dialog, loading;
	/**
	 * The single open picker; ShowList dismisses it before building the next one.
	 */
	Dialog dialog_list;
	/**
	 * Hidden holders for the shop's category IDs, filled by PrepareAdNewToShop or Ad.Find and read
	 * as text by CheckCats.
	 */
	TextView First_Category_ID, Second_Category_ID;
	LinearLayout Linear_Content;
	CheckBox chIsPaiedLink;
	/**
	 * Empty when the user has no shop. ShopInfo stores the text "null" in that case, and onCreate
	 * turns it into "".
	 */
	String Shop_ID;
	/**
	 * One or more of letters, digits, '.', '_' or '-', then '@', then a domain part, a dot and
	 * letters only. Used with String.matches, so the whole address must fit.
	 */
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+";
	/** Price types in spinner order, as AdEdit_Select maps them. */
	static final String[] PriceTypes = { "مقطوع(به تومان)", "توافقی", "جهت معاوضه", "مجانی" };

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adnew);
		context = this;
		tf = TypeFace.Create(context);
		Bundle extras = getIntent().getExtras();
		// Both a missing extras bundle and a missing key become "null", so every later check for a
		// new ad compares against that one string.
		C = (extras == null || extras.getString("C") == null) ? "null" : extras.getString("C");

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);
		TextView title = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		title.setTypeface(tf);
		title.setText(C.equals("null") ? "ثبت آگهی" : "ویرایش آگهی");
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		ad = new NewAd();
		// These three lookups must run before any picker or prefill, because ShowList,
		// PrefillFromAdData and onActivityResult all filter by these table IDs.
		City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
		State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
		Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
		aeh = new AdEditHolder((EditText) findViewById(R.id.EditText_Subject), (EditText) findViewById(R.id.EditText_Price),
				(EditText) findViewById(R.id.EditText_Phone), (EditText) findViewById(R.id.EditText_Email),
				(EditText) findViewById(R.id.EditText_Description), (EditText) findViewById(R.id.EditText_Discount),
				(EditText) findViewById(R.id.EditText_DeliveryPrice), (EditText) findViewById(R.id.EditText_quantity),
				(EditText) findViewById(R.id.EditText_Link), (EditText) findViewById(R.id.EditText_StateName),
				(Button) findViewById(R.id.Button_City), (Button) findViewById(R.id.Button_State),
				(Button) findViewById(R.id.Button_Category), (Button) findViewById(R.id.Button_Position),
				(ImageButton) findViewById(R.id.Clear_Position), (CheckBox) findViewById(R.id.CheckBox_IsNotReleaseEmail),
				(CheckBox) findViewById(R.id.CheckBox_quantity), (CheckBox) findViewById(R.id.CheckBox_Link),
				(CheckBox) findViewById(R.id.CheckBox_Vip), (CheckBox) findViewById(R.id.CheckBox_Special),
				(Spinner) findViewById(R.id.Spinner_DiscountExpDate), (Spinner) findViewById(R.id.Spinner_PriceType),
				(Spinner) findViewById(R.id.Spinner_Status), (LinearLayout) findViewById(R.id.Linear_Custom),
				(TableRow) findViewById(R.id.TableRow_Image));
		Linear_Content = (LinearLayout) findViewById(R.id.Linear_Content);
		First_Category_ID = (TextView) findViewById(R.id.First_Category_ID);
		Second_Category_ID = (TextView) findViewById(R.id.Second_Category_ID);
		chIsPaiedLink = (CheckBox) findViewById(R.id.CheckBox_IsPaiedLink);
		// Setting.Get is called twice, once for the check and once for the value; any value other
		// than "null" becomes the shop ID sent with the form.
		Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID").equals("null") ? "" : Setting.Get(context, "ShopInfo", "Shop_ID");
		// From the shop panel the ad goes to the shop unless the user unticks it.
		if (extras != null && "1".equals(extras.getString("FromNewShop")))
			Linear_Content.setTag("1");
		// Adapters and listeners must be in place before prefill or loading, because SetCategory
		// and the loaders write into these widgets.
		PrepareForm();

		if (C.equals("null")) {
			PrefillFromAdData(extras == null ? null : extras.getString("CityID"));
			// Called once after prefill so the details section shows only if a category came from
			// AdData.
			chGoStep(false);
			if (!Shop_ID.equals("")) {
				dialog = ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false);
				new PrepareAdNewToShop().Find(context, getResources().getString(R.string.GetShopByPermForNewAdUrl) + "C=" + Shop_ID,
						First_Category_ID, Second_Category_ID, Linear_Content, dialog, false, false, chIsPaiedLink);
			}
		} else {
			// For an edit, C is parsed as a long here, and the ID goes out with the form so the
			// save targets this ad.
			ad.ID = Long.parseLong(C);
			dialog = ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false);
			String url = getResources().getString(R.string.AdEditUrl) + "C=" + C;
			// With a shop, the longer Find overload also gets the shop widgets and Shop_ID to fill
			// in.
			if (Shop_ID.equals(""))
				new Ad().Find(context, url, aeh, ad, la, dialog);
			else
				new Ad().Find(context, url, aeh, ad, la, dialog, First_Category_ID, Second_Category_ID, Linear_Content, chIsPaiedLink, Shop_ID);
		}
		// Runs for new and edited ads alike; the link and VIP alert labels get their prices from
		// it. chGoStep reads the link price from the link label's tag.
		new AdFactor().Find(context, getResources().getString(R.string.AdFactorUrl) + "C=" + C,
				(TextView) findViewById(R.id.TextView_LinkAlert), (TextView) findViewById(R.id.TextView_VipAlert));
	}

	private void PrepareForm() {
		// The spinner position is the value Save sends as PriceType, so changing PriceTypes' order
		// changes what the server receives.
		ArrayAdapter<String> priceTypes = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, PriceTypes);
		priceTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aeh.PriceType.setAdapter(priceTypes);
		// Item 0 is the "no status chosen" entry; Save sends the Value of the selected Item, so 0
		// means none.
		List<Item> status = new ArrayList<Item>();
		status.add(new Item(0, "وضعیت کالا"));
		status.add(new Item(1, "نو"));
		status.add(new Item(2, "در حد نو"));
		status.add(new Item(3, "کارکرده"));
		aeh.Status.setAdapter(new SpinAdapter(context, android.R.layout.simple_spinner_item, status));
		// Save sends the selected position, 0 to 5, as DiscountExpDate, so these entries must stay
		// in this order.
		ArrayAdapter<String> expire = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				new String[] { "تخفیف بدون تاریخ انقضا", "تا ۱ روز", "تا ۳ روز", "تا ۷ روز", "تا ۱۴ روز", "تا ۳۰ روز" });
		expire.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aeh.DiscountExpDate.setAdapter(expire);

		CheatSheet.setup(findViewById(R.id.hlp_Category), findViewById(R.id.Linear_Category), R.string.hlp_Category);
		CheatSheet.setup(findViewById(R.id.hlp_Subject), findViewById(R.id.Linear_Subject), R.string.hlp_Subject);
		CheatSheet.setup(findViewById(R.id.hlp_Price), findViewById(R.id.Linear_Price), R.string.hlp_Price);
		CheatSheet.setup(findViewById(R.id.hlp_Position), findViewById(R.id.Linear_Position), R.string.hlp_Position);
		CheatSheet.setup(findViewById(R.id.hlp_Image), findViewById(R.id.Linear_Image), R.string.hlp_Image);
		CheatSheet.setup(findViewById(R.id.hlp_Phone), findViewById(R.id.Linear_Contact), R.string.hlp_Phone);
		CheatSheet.setup(findViewById(R.id.hlp_Special), findViewById(R.id.Linear_Extra), R.string.hlp_Special);
		// Any touch on the scroll view closes an open help popup. Returning false leaves scrolling
		// to the view.
		findViewById(R.id.scrollView1).setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				CheatSheet.Clear();
				return false;
			}
		});

		aeh.Category.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowList(0, -1);
			}
		});
		aeh.City.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowList(1, 0);
			}
		});
		aeh.State.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a chosen city the parent passed is -2 instead of 0, so the state list is
				// queried with a parent no city has.
				ShowList(2, ad.City_ID == 0 ? -2 : ad.City_ID);
			}
		});
		aeh.Position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SelectPosition.class);
				// SelectPosition gets the current "lat&lng" string, or "" when none is set, so it
				// can start from an earlier pick.
				i.putExtra("LatLng", ad.LatLng == null ? "" : ad.LatLng);
				i.putExtra("tType", "0");
				// Request code 1 leads to the position branch of onActivityResult, and code 2
				// below to the picture branch.
				startActivityForResult(i, 1);
			}
		});
		aeh.Clear_Position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.LatLng = "";
				aeh.Position.setText("انتخاب کنید");
				aeh.Position.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
				aeh.Clear_Position.setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.Button_Image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(i, 2);
			}
		});
		aeh.Special.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				findViewById(R.id.Linear_Special).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		aeh.CheckBox_Link.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				aeh.Link.setEnabled(isChecked);
			}
		});
		aeh.chquantity.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				// A ticked quantity box disables the field, and Save then sends "-1" instead of
				// its text.
				aeh.quantity.setEnabled(!isChecked);
			}
		});
		// Save validates and returns early on any problem, so this button can be tapped again
		// after the form is fixed.
		findViewById(R.id.Button_Save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Save();
			}
		});
	}

	/** The new ad's category, e-mail and phone from "AdData", and its city from the CityID extra. */
	private void PrefillFromAdData(String CityID) {
		// The keys are read with defaults, so a first ad starts with empty phone and email, the
		// email hidden, and no category.
		SharedPreferences settings = getSharedPreferences("AdData", Context.MODE_PRIVATE);
		aeh.Phone.setText(settings.getString("Phone", ""));
		aeh.Email.setText(settings.getString("Email", ""));
		// The preference stores whether the email is shown, while the box means not shown, hence
		// the negation.
		aeh.IsNotReleaseEmail.setChecked(!settings.getBoolean("IsShowEmail", false));
		if (settings.getLong("CategoryID", 0) != 0)
			SetCategory(settings.getLong("CategoryID", 0));
		// The city extra is used only if it names a city row, as opposed to a category or state,
		// and not the all-cities row that ShowList also hides.
		if (CityID != null && !CityID.equals("")) {
			tbl_ItemValue city = new tbl_ItemValue(context).Find(Long.parseLong(CityID));
			if (city != null && city.Item_ID == City_ID && !city.Name.equals(getResources().getString(R.string.AllCities_Name)))
				SetCity(city);
		}
	}

	/** The category and its custom fields (of it and its parents), built as for an edited ad. */
	private void SetCategory(long id) {
		// An ID not found in the local table leaves the form unchanged.
		tbl_ItemValue c = new tbl_ItemValue(context).Find(id);
		if (c == null)
			return;
		ad.CategoryID = id;
		aeh.Category.setText(c.Display_Name);
		aeh.Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
		// An empty JSONArray means there are no saved values, so the category's custom fields are
		// built blank.
		new AdEdit_Select(context, null, aeh).LoadCustomFields(id, new JSONArray(), aeh.CustomField);
	}

	private void SetCity(tbl_ItemValue city) {
		// A state belongs to one city, so choosing a different city clears the state; choosing the
		// same city again keeps it.
		if (ad.City_ID != city.ID) {
			ad.State_ID = 0;
			aeh.State.setText("انتخاب کنید");
			aeh.State.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
		}
		ad.City_ID = city.ID;
		aeh.City.setText(city.Display_Name);
		aeh.City.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
	}

	private void SetState(tbl_ItemValue state) {
		ad.State_ID = state.ID;
		aeh.State.setText(state.Display_Name);
		aeh.State.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
	}

	/**
	 * A list from the local tables in a dialog: type 0 the categories below parent (-1 the top ones;
	 * a category without children is the choice), 1 the cities, 2 the states of the city parent.
	 */
	private void ShowList(final int type, final long parent) {
		// Drilling into categories calls ShowList from the item click, so the previous dialog is
		// closed first and the field always points at the newest one.
		if (dialog_list != null && dialog_list.isShowing())
			dialog_list.dismiss();
		dialog_list = new Dialog(context);
		dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_list.setContentView(type == 2 ? R.layout.popup_state : R.layout.popup_city);
		dialog_list.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog_list.findViewById(R.id.txtSearch).setVisibility(View.GONE);
		if (type == 0)
			((TextView) dialog_list.findViewById(R.id.Subject)).setText("انتخاب دسته‌بندی");
		List<String> TextList = new ArrayList<String>();
		List<String> ValueList = new ArrayList<String>();
		// Below the top level a "back" row with value 0 is listed first; the click handler treats
		// ID 0 as going one level up.
		if (type == 0 && parent != -1) {
			TextList.add("بازگشت");
			ValueList.add("0");
		}
		String allCities = getResources().getString(R.string.AllCities_Name);
		// The parent filters the rows. For example, type 2 with parent 14 lists the state rows
		// whose parent is city 14, and type 0 with -1 lists the top categories.
		for (tbl_ItemValue t : new tbl_ItemValue(context).Select(type == 0 ? Category_ID : type == 1 ? City_ID : State_ID, parent)) {
			// The all-cities row is skipped, so an ad can only be placed in a single city.
			if (type == 1 && t.Name.equals(allCities))
				continue;
			TextList.add(t.Display_Name);
			ValueList.add(String.valueOf(t.ID));
		}
		ListView list = (ListView) dialog_list.findViewById(type == 2 ? R.id.List_State : R.id.ListCity);
		list.setAdapter(new CustomItem(this, TextList, ValueList));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// The ID is read from the row's hidden value text rather than from position, so
				// the "back" row needs no special offset.
				long ID = Long.parseLong(((TextView) v.findViewById(R.id.list_item_value)).getText().toString());
				tbl_ItemValue item = new tbl_ItemValue(context).Find(ID);
				// Going back: the current parent's own Parent_ID is the level to show. For
				// example, from parent 57 whose Parent_ID is 12 the list shows 12's children; a
				// Parent_ID of 0 maps to -1, the top level.
				if (type == 0 && ID == 0) {
					long up = new tbl_ItemValue(context).Find(parent).Parent_ID;
					ShowList(0, up == 0 ? -1 : up);
					return;
				}
				// A category with children only opens the next level; only a leaf category can
				// become the ad's category.
				if (type == 0 && new tbl_ItemValue(context).HasChiled(ID)) {
					ShowList(0, ID);
					return;
				}
				dialog_list.dismiss();
				if (type == 0) {
					SetCategory(ID);
					// With the add-to-shop box ticked, a new category must still fall under the
					// shop's categories, so CheckCats runs before the step is refreshed.
					CheckBox ch = (CheckBox) Linear_Content.findViewWithTag("ch_ShoperLogined");
					if (ch != null && ch.isChecked())
						CheckCats();
					chGoStep(false);
				} else if (type == 1)
					SetCity(item);
				else
					SetState(item);
			}
		});
		dialog_list.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data changes nothing, for both request codes.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == 1) {
			double lat = data.getDoubleExtra("latitude", 0), lng = data.getDoubleExtra("longitude", 0);
			// Stored as "lat&lng" with full double precision; only the button text is rounded to
			// two decimals.
			ad.LatLng = lat + "&" + lng;
			aeh.Position.setText("موقعیت: " + String.format("%.2f", lat) + " , " + String.format("%.2f", lng));
			aeh.Position.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
			aeh.Clear_Position.setVisibility(View.VISIBLE);
			// Only when SelectPosition sets FromPosition to "1" does the pick also set the city
			// and try to match a state.
			if ("1".equals(data.getStringExtra("FromPosition"))) {
				tbl_ItemValue city = new tbl_ItemValue(context).Find(data.getLongExtra("cityID", 0));
				if (city != null)
					SetCity(city);
				String st = data.getStringExtra("stateName");
				if (st != null && !st.equals("")) {
					tbl_ItemValue state = null;
					// The state is matched by display name, ignoring case, among the states of the
					// city just set; if several match, the last one wins.
					for (tbl_ItemValue t : new tbl_ItemValue(context).Select(State_ID, ad.City_ID))
						if (t.Display_Name.equalsIgnoreCase(st))
							state = t;
					// A state name with no match in the local table is kept as free text in the
					// StateName field, which Save sends as StateName.
					if (state != null)
						SetState(state);
					else
						aeh.StateName.setText(st);
				}
			}
		} else if (requestCode == 2) {
			try {
				// The first pass reads only the size, so a large image is never fully decoded just
				// to measure it.
				InputStream in = getContentResolver().openInputStream(data.getData());
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, o);
				in.close();
				// The longer side of the screen in pixels limits the decoded size.
				int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
				o.inSampleSize = 1;
				// Doubles the sample size while halving again would still reach the limit. For
				// example, with a 4000x3000 image and max 1920: 4000/2 = 2000 ≥ 1920 gives 2, then
				// 4000/4 = 1000 < 1920 stops, so the bitmap decodes at 2000x1500.
				while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= max)
					o.inSampleSize *= 2;
				// A stream that has been read cannot be rewound, so the second, real decode opens
				// the content again.
				o.inJustDecodeBounds = false;
				in = getContentResolver().openInputStream(data.getData());
				Bitmap b = BitmapFactory.decodeStream(in, null, o);
				in.close();
				if (b != null)
					AddPicture(b);
			} catch (OutOfMemoryError e) {
				// A picture too large to decode shows a message. Other failures, such as a stream
				// that cannot be opened, are dropped without one.
				DialogBox.ShowToast(context, "افزودن تصویر امکانپذیر نمی‌باشد.", "Error", R.integer.Delay);
			} catch (Exception e) {
			}
		}
	}

	/** A new picture's column, as AdEdit_Select builds a kept one: remove button, picture, main box. */
	private void AddPicture(Bitmap bitmap) {
		// The tag's number is this bitmap's index in NewImages, which SendAd uses as the part
		// name.
		NewImages.add(bitmap);
		// For example, the third picture added in a session gets "N2", even if earlier ones were
		// removed.
		String tag = "N" + (NewImages.size() - 1);
		float scale = getResources().getDisplayMetrics().density;
		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(R.drawable.adborder);
		TableRow.LayoutParams lparam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		lparam.setMargins(5, 10, 5, 5);
		ll.setLayoutParams(lparam);
		ImageView b = new ImageView(context);
		b.setBackgroundResource(R.drawable.remove);
		b.setTag(UUID.randomUUID().toString());
		// Converts dp to pixels, rounded: at density 2 the 25dp button is 50px and the 110dp
		// picture below is 220px.
		int buttonSize = (int) (25 * scale + 0.5f);
		b.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time because earlier removals shift the column's
				// position.
				int index = aeh.Attachement.indexOfChild(ll);
				// Child 2 is the "main" box; the column order remove button, picture, box is
				// relied on here, in the main box listener below and in Save.
				boolean main = ((CheckBox) ll.getChildAt(2)).isChecked();
				aeh.Attachement.removeViewAt(index);
				// Removing the same index from la keeps it aligned with the picture row's
				// children.
				la.remove(index);
				// If the main picture is removed, the first one left becomes main, so a row with
				// pictures always has one marked.
				if (main && aeh.Attachement.getChildCount() > 0)
					((CheckBox) ((LinearLayout) aeh.Attachement.getChildAt(0)).getChildAt(2)).setChecked(true);
				ShowImageCount();
			}
		});
		ImageView iv = new ImageView(context);
		int iconSize = (int) (110 * scale + 0.5f);
		iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		iv.setImageBitmap(bitmap);
		CheckBox ch = new CheckBox(context);
		ch.setText("اصلی");
		ch.setTypeface(tf);
		ch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		ch.setGravity(Gravity.CENTER_HORIZONTAL);
		ch.setTag(tag);
		// Only the first picture in the row starts as main.
		ch.setChecked(aeh.Attachement.getChildCount() == 0);
		ch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears every box and re-checks the tapped one, so the boxes act as a single
				// choice. Tapping the main box again leaves it checked.
				for (int i = 0; i < aeh.Attachement.getChildCount(); i++)
					((CheckBox) ((LinearLayout) aeh.Attachement.getChildAt(i)).getChildAt(2)).setChecked(false);
				((CheckBox) view).setChecked(true);
			}
		});
		ll.addView(b);
		ll.addView(iv);
		ll.addView(ch);
		la.add(tag);
		aeh.Attachement.addView(ll);
		ShowImageCount();
	}

	/** More than five pictures turns the frame red, as AdEdit_Select does. */
	private void ShowImageCount() {
		// Six or more pictures turn the frame red. Save also refuses more than five, without
		// marking a row.
		boolean over = aeh.Attachement.getChildCount() > 5;
		findViewById(R.id.Linear_Image).setBackgroundResource(over ? R.drawable.adborder_red : R.drawable.adborder);
		findViewById(R.id.Button_Image).setBackgroundResource(over ? R.drawable.apptheme_btn_default_normal_def_light
				: R.drawable.apptheme_btn_default_normal_holo_light);
	}

	/**
	 * Called by AdEdit_Select and PrepareAdNewToShop_Select when the category or the shop part of the
	 * form changes (b is true when the shop options have just been added). The form has two steps:
	 * the category, with the shop options, and then the details, shown once a category is chosen. The
	 * link follows the shop part: free when the ad goes to a shop that has paid for its link, else at
	 * the price AdFactor put in the label's tag.
	 */
	public void chGoStep(boolean b) {
		// The details section appears only once a category is set; CheckCats clearing the category
		// puts the form back to step one on the next call.
		findViewById(R.id.Linear_Details).setVisibility(ad.CategoryID != 0 ? View.VISIBLE : View.GONE);
		CheckBox ch = (CheckBox) Linear_Content.findViewWithTag("ch_ShoperLogined");
		TextView alert = (TextView) findViewById(R.id.TextView_LinkAlert);
		// A free link needs both the add-to-shop box to exist and be ticked and the shop's
		// paid-link box to be ticked; in every other case the price is shown.
		if (ch != null && ch.isChecked() && chIsPaiedLink.isChecked()) {
			alert.setTextColor(getResources().getColor(R.color.Green));
			alert.setText("لینک فروشگاه (رایگان)");
		} else {
			alert.setTextColor(getResources().getColor(R.color.Violet));
			// Before AdFactor has filled the tag, the price text is empty.
			alert.setText("( پرداخت " + (alert.getTag() == null ? "" : alert.getTag().toString()) + ")");
		}
		// Restores the link field's enabled state from its box, which a loader may have changed.
		aeh.Link.setEnabled(aeh.CheckBox_Link.isChecked());
	}

	/**
	 * Called by PrepareAdNewToShop_Select when the add-to-shop box is ticked: an ad goes to the shop
	 * only under the shop's categories (First_Category_ID, Second_Category_ID), so a category
	 * outside them is cleared for the user to pick again.
	 */
	public void CheckCats() {
		// The shop categories arrive as text; if both are empty nothing is checked.
		String first = First_Category_ID.getText().toString(), second = Second_Category_ID.getText().toString();
		// No category, or no shop categories loaded yet, means there is nothing to compare, so the
		// category is kept.
		if (ad.CategoryID == 0 || (first.equals("") && second.equals("")))
			return;
		// Walks from the chosen category up through its parents until Parent_ID is 0. For example,
		// with 57, whose parent is 12 at top level, and first = "12", the match at 12 keeps the
		// category.
		for (long id = ad.CategoryID; id != 0; id = new tbl_ItemValue(context).Find(id).Parent_ID)
			if (String.valueOf(id).equals(first) || String.valueOf(id).equals(second))
				return;
		// No ancestor matched, so the category and its custom fields are cleared, which hides the
		// details on the next chGoStep.
		ad.CategoryID = 0;
		aeh.Category.setText("انتخاب کنید");
		aeh.Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
		aeh.CustomField.removeAllViews();
		aeh.CustomField.setVisibility(View.INVISIBLE);
		DialogBox.ShowToast(context, "دسته‌بندی آگهی باید از دسته‌بندی‌های فروشگاه شما باشد.", "Error", R.integer.Delay);
	}

	/**
	 * Marks a row red when its check fails and returns the result, so Save can both mark and
	 * combine in one expression.
	 */
	private boolean SetStyle(int id, boolean enabled) {
		findViewById(id).setBackgroundResource(enabled ? R.drawable.adborder : R.drawable.adborder_red);
		return enabled;
	}

	private void Save() {
		String phone = aeh.Phone.getText().toString(), email = aeh.Email.getText().toString();
		// Each check uses &=, which always evaluates its right side, so every failing row is
		// marked red at once rather than stopping at the first.
		boolean chk = SetStyle(R.id.Linear_Subject, !aeh.Subject.getText().toString().trim().equals(""));
		// City_ID is 0 until a city is picked or prefilled.
		chk &= SetStyle(R.id.Linear_City, ad.City_ID != 0);
		// The phone must be 11 characters starting with 09 written in Western, Persian or
		// Arabic-Indic digits, and the email must match emailPattern; both share the contact row's
		// mark.
		chk &= SetStyle(R.id.Linear_Contact, phone.length() == 11 && (phone.startsWith("09") || phone.startsWith("۰۹") || phone.startsWith("٠٩"))
				&& email.matches(emailPattern));
		// This check has no row of its own; ShowImageCount has already turned the picture frame
		// red.
		chk &= aeh.Attachement.getChildCount() <= 5;
		if (!chk) {
			DialogBox.ShowToast(context, "لطفا موارد مشخص شده را کامل نمایید.", "Error", R.integer.Delay);
			return;
		}
		// Checked after validation, so the form's marks still show when the network is missing.
		if (!new NetworkConnection(context).isNetworkAvailable()) {
			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
			return;
		}
		ad.Subject = aeh.Subject.getText().toString();
		ad.Description = aeh.Description.getText().toString();
		ad.Price = aeh.Price.getText().toString();
		// The position in the spinner, in PriceTypes order, not its text.
		ad.PriceType = String.valueOf(aeh.PriceType.getSelectedItemPosition());
		// The Value of the selected Item: 0 for no status, then 1 to 3.
		ad.Status = String.valueOf(((Item) aeh.Status.getSelectedItem()).Value);
		ad.Discount = aeh.Discount.getText().toString();
		// 0 means no expiry and 1 to 5 the listed day counts, in the order set in PrepareForm.
		ad.DiscountExpDate = aeh.DiscountExpDate.getSelectedItemPosition();
		ad.DeliveryPrice = aeh.DeliveryPrice.getText().toString();
		// "-1" stands for the ticked quantity box; otherwise the typed text is sent, even if
		// empty.
		ad.quantity = aeh.chquantity.isChecked() ? "-1" : aeh.quantity.getText().toString();
		// VIP and the link are sent only with the special section ticked, even if their own boxes
		// were left ticked inside it.
		ad.Vip = aeh.Special.isChecked() && aeh.Vip.isChecked();
		ad.StateName = aeh.StateName.getText().toString();
		ad.Phone = phone;
		ad.Email = email;
		// The link text is sent only when both the special section and the link box are ticked;
		// otherwise an empty link goes out.
		ad.LinkUrl = aeh.Special.isChecked() && aeh.CheckBox_Link.isChecked() ? aeh.Link.getText().toString() : "";
		ad.CustomData = CustomData();
		ad.IsShowEmail = !aeh.IsNotReleaseEmail.isChecked();
		// Both boxes exist only if the shop part was added; a missing box is handled in the pairs
		// below.
		CheckBox toShop = (CheckBox) Linear_Content.findViewWithTag("ch_ShoperLogined");
		CheckBox zPay = (CheckBox) Linear_Content.findViewWithTag("ch_ShoperzPay");
		// kept lists every tag in row order, ending in ';', for example "315;N0;N2;"; main is the
		// tag of the checked column, or "" for no pictures.
		String kept = "", main = "";
		// la index i is read against row child i, so the two must stay aligned, as AddPicture and
		// its remove button keep them.
		for (int i = 0; i < la.size(); i++) {
			if (((CheckBox) ((LinearLayout) aeh.Attachement.getChildAt(i)).getChildAt(2)).isChecked())
				main = la.get(i);
			kept += la.get(i) + ";";
		}
		// Free-text values are URL-encoded; numbers, positions and tags go as they are. AddToShop
		// is "" when there is no shop part, "1" or "0" otherwise.
		final String[][] parts = { { "ID", String.valueOf(ad.ID) }, { "Subject", enc(ad.Subject) },
				{ "Description", enc(ad.Description) }, { "Price", ad.Price }, { "PriceType", ad.PriceType },
				{ "Status", ad.Status }, { "Discount", ad.Discount }, { "DiscountExpDate", String.valueOf(ad.DiscountExpDate) },
				{ "DeliveryPrice", ad.DeliveryPrice }, { "quantity", ad.quantity }, { "Vip", ad.Vip ? "1" : "0" },
				{ "City_ID", String.valueOf(ad.City_ID) }, { "State_ID", String.valueOf(ad.State_ID) },
				{ "StateName", enc(ad.StateName) }, { "Phone", ad.Phone }, { "Email", enc(ad.Email) },
				{ "CategoryID", String.valueOf(ad.CategoryID) }, { "LinkUrl", enc(ad.LinkUrl) },
				{ "CustomData", ad.CustomData }, { "LatLng", ad.LatLng == null ? "" : ad.LatLng },
				{ "IsShowEmail", ad.IsShowEmail ? "1" : "0" }, { "Attachements", kept }, { "MainPicture", main },
				{ "AddToShop", toShop == null ? "" : toShop.isChecked() ? "1" : "0" },
				{ "ZPay", zPay != null && zPay.isChecked() ? "1" : "0" }, { "Shop_ID", Shop_ID } };
		// Everything is read from the views above, on the UI thread, before the worker thread
		// starts, since the worker does not touch the form.
		loading = ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false);
		// The upload runs off the UI thread because the HTTP call blocks.
		new Thread(new Runnable() {
			public void run() {
				SendAd(parts);
				// Posted after SendAd has queued its own result on the UI thread, so the dialog
				// closes after the outcome toast or Saved has been queued.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loading.isShowing())
							loading.dismiss();
					}
				});
			}
		}).start();
	}

	/** "Name=value&" for each custom field: a list's chosen value ID, a text field's text. */
	private String CustomData() {
		// For example, a text field tagged Color with "red" and an unchosen list field named Size
		// give "Color=red&Size=&".
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < aeh.CustomField.getChildCount(); i++) {
			View v = aeh.CustomField.getChildAt(i);
			// A text field's tag is used directly as the name, and its value is URL-encoded.
			if (v instanceof EditText)
				data.append(v.getTag()).append('=').append(enc(((EditText) v).getText().toString())).append('&');
			else if (v instanceof LinearLayout && ((LinearLayout) v).getChildAt(0) instanceof Spinner) {
				// A list field is a layout whose first child is the spinner; the spinner's tag
				// holds the field's row ID, which is looked up to get the name.
				Spinner sp = (Spinner) ((LinearLayout) v).getChildAt(0);
				Item x = (Item) sp.getSelectedItem();
				// A missing selection and a selection with Value 0 both send an empty value.
				data.append(new tbl_ItemValue_Field(context).Find(Long.parseLong(sp.getTag().toString())).Name).append('=')
						.append(x == null || x.Value == 0 ? "" : String.valueOf(x.Value)).append('&');
			}
		}
		return data.toString();
	}

	/**
	 * URL-encodes as UTF-8; null becomes "", and an encoding failure also yields "".
	 */
	private static String enc(String s) {
		try {
			// For example, "a b&c" becomes "a+b%26c", so '&' and '=' in free text cannot break the
			// name=value pairs.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Posts the form (free text URL-encoded, new pictures as base64 JPEG parts "N<index>") to SaveAdUrl. */
	private void SendAd(String[][] parts) {
		try {
			// A new client per save; nothing is shared between saves.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(getResources().getString(R.string.SaveAdUrl));
			MultipartEntity reqEntity = new MultipartEntity();
			// Every pair is a separate text part; a null value is sent as "".
			for (String[] p : parts)
				reqEntity.addPart(p[0], new StringBody(p[1] == null ? "" : p[1]));
			// Walks every slot of NewImages but sends only those still tagged in la, so removed
			// pictures are never uploaded and part names match the tags in Attachements.
			for (int i = 0; i < NewImages.size(); i++) {
				if (!la.contains("N" + i))
					continue;
				ByteArrayOutputStream jpg = new ByteArrayOutputStream();
				// Re-encoded as JPEG at quality 80, then as a single-line base64 text part.
				NewImages.get(i).compress(Bitmap.CompressFormat.JPEG, 80, jpg);
				reqEntity.addPart("N" + i, new StringBody(Base64.encodeToString(jpg.toByteArray(), Base64.NO_WRAP)));
			}
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			InputStream httpResponseStream = response.getEntity().getContent();
			// Only the first line of the reply is read, decoded as ISO-8859-1.
			BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
			// A reply with no line makes readLine return null; the split then throws and leads to
			// the error toast below.
			final String[] separated = httpResponseReader.readLine().split("&");
			httpResponseStream.close();
			// Only the UI thread may touch the views, so the outcome is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// "1&<ad ID>" is saved; anything else is not.
					if (separated.length == 2 && separated[0].equals("1"))
						Saved();
					else
						DialogBox.ShowToast(context, "ثبت آگهی فعلاً امکانپذیر نمی‌باشد.", "Error", R.integer.Delay);
				}
			});
		} catch (Exception e) {
			// Any failure while building, sending or reading gets the same message as a rejected
			// reply.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogBox.ShowToast(context, "ثبت آگهی فعلاً امکانپذیر نمی‌باشد.", "Error", R.integer.Delay);
				}
			});
		}
	}

	/** Tells the caller the save is done (AdManage reloads the ad) and closes with the message. */
	private void Saved() {
		// The result is set before the toast, so the caller gets it even if the activity is closed
		// another way.
		Intent result = new Intent();
		result.putExtra("SaveComplete", "1");
		// Save has already required a non-zero City_ID, so this city lookup has an ID to work
		// with.
		result.putExtra("SearchCityName", new tbl_ItemValue(context).Find(ad.City_ID).Name);
		setResult(RESULT_OK, result);
		// The activity finishes only when the toast closes, through its listener; new ads and
		// edits get different messages.
		DialogBox.ShowToast(context, C.equals("null") ? "آگهی شما ثبت شد و پس از بررسی منتشر می‌شود." : "تغییرات آگهی ثبت شد.",
				"Success", R.integer.Delay, new OnCloseListener() {
					@Override
					public void onClose() {
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Closes any help popup first, because CheatSheet keeps popups in a static list that
		// outlives the activity.
		CheatSheet.Clear();
		finish();
	}
}
