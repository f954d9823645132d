/*
 * Shows one of the user's own ads and lets the owner edit it, view its visit chart, open contact
 * actions, delete it, or pay for extra services. onCreate calls LoadData, which finds the ad's
 * code in the launching URI or extras. LoadData then starts Ad.Find and tbl_Attachement.Find with
 * the views, the Statistic list and the four AdFactor objects, and wires the buttons. The pay
 * dialog pw_Pay is shared state: its checkboxes drive CalcSumPrice, PriceChange and getPayItems,
 * and ShowGift rewrites one of its rows after a gift-code check. Results for requests 1 and 111
 * reach onActivityResult, which can call LoadData again.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;

import ir.BRARENEX.Common.AdHolder;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.AdFactor;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.FactorExtra;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.tbl_Attachement;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity state lives in fields because the many anonymous listeners below read and replace it
 * after the method that created them has returned; LoadData can run several times, so most fields
 * are reassigned rather than built once.
 */
public class AdManage extends FragmentActivity {

	/**
	 * Payment dialog created on each pay-button click; CalcSumPrice, PriceChange, getPayItems and
	 * the gift-code callback all look up its checkboxes and labels, so it must exist before any of
	 * them touch its views.
	 */
	private Dialog pw_Pay;
	/**
	 * Reused for the chart, call, delete and error dialogs; each click assigns a new Dialog here,
	 * so a later dismiss() through this field closes whichever of them was created last.
	 */
	private Dialog pw_Dialog;
	/**
	 * Full-screen confirmation popup shown after the ad is added to the favourites list in
	 * onOptionsItemSelected.
	 */
	private PopupWindow pw_Message;
	/**
	 * Full-screen error popup used for the out-of-hours call message and the failed-delete
	 * message; onBackPressed dismisses it before it would close the activity.
	 */
	private PopupWindow pw_Mesasge;
	/**
	 * Gift-code dialog built by ShowGift; it is dismissed only after the server accepts the code
	 * or by its cancel button.
	 */
	private Dialog pw_Gif;

	/**
	 * Image pager for the ad's attachments, resized to a square of the screen width in LoadData
	 * and handed to tbl_Attachement.Find together with its adapter.
	 */
	ViewPager vp;
	/**
	 * Typeface applied to nearly every label; it is assigned in onCreate only when the network
	 * check passes, and ShowGift creates it again before styling the gift dialog.
	 */
	Typeface tf;
	private Context context;
	private Dialog pw_Dialog_Warning;

	/**
	 * Single progress-dialog slot shared by the initial load, the delete request and the gift-code
	 * check; each flow assigns a new dialog here before starting its work.
	 */
	ProgressDialog dialog;
	/**
	 * Row of page-indicator dots; onPageSelected treats every child as an ImageView and highlights
	 * the one whose index equals the selected page.
	 */
	private LinearLayout Linear_Dot;
	/**
	 * Anchor view for PopupWindow.showAtLocation in the error and favourite popups, assigned at
	 * the start of LoadData.
	 */
	private ScrollView main;
	/**
	 * Popup of the bottom menu (new ad/shop or manage ad/shop); onBackPressed checks it first so
	 * back closes this popup before anything else.
	 */
	private PopupWindow pw_Image;
	/**
	 * Item IDs found in tbl_Item by the resource names for city, category and state; they are
	 * looked up in onCreate whether or not the network is available. PriceType_ID is never
	 * assigned in the shown code.
	 */
	long City_ID = 0;
	long Category_ID = 0;
	long State_ID = 0;
	long PriceType_ID = 0;

	/**
	 * Status code string from the launch extras; the values "0", "1", "2" and "4" each set the
	 * status label and the colour of the status and button bars, and any other value leaves them
	 * as inflated.
	 */
	private String Status_ID;

	/**
	 * Ad_ID comes from the "C" parameter and is sent with the share text, attachment request,
	 * edit, delete, gift-code and payment calls; Ad_UniqueCode comes from "Code" and is the only
	 * key used to fetch the ad itself.
	 */
	private String Ad_ID, Ad_UniqueCode;
	/**
	 * City name for the bottom menu, read in prepareBottomMenu from the "Setting" preferences or
	 * the config table, and passed to the menu, category and home screens.
	 */
	String SearchCityName = "";
	/**
	 * Stays "0" unless the launch extras carry "IsAdHome"; it is forwarded to other screens, and
	 * the home button opens Home only when it equals "1".
	 */
	String IsAdHome = "0";

	SupportMapFragment map;

	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";

	/**
	 * Most recent custom toast; it is cancelled before a new one is shown, when the chart dialog
	 * closes and on back, so point labels from the chart do not stack up.
	 */
	Toast cheatSheet;

	/**
	 * Visit statistics list passed to Ad.Find; the chart reads each entry's Value as the y value
	 * and its Text as the x-axis label, in list order.
	 */
	List<Item> Statistic = new ArrayList<Item>();
	/**
	 * X-axis label strings built with the chart; index i holds the label of point i, which lets
	 * onValueSelected look the label up by pointIndex.
	 */
	List<String> strAxisXCounts;

	/**
	 * Reset to false before starting AdNew or AuthPhone from the bottom menu.
	 */
	boolean IsAllCitiesSelected = false;

	/**
	 * Layout inflater set in prepareBottomMenu and used by the bottom-menu popups; it is null
	 * until that method runs.
	 */
	LayoutInflater inflater;

	/**
	 * Holds the entity of the latest delete or gift-code response.
	 */
	HttpEntity resEntity;

	/**
	 * Search filter rebuilt on each LoadData call; only SearchCityName is carried over from the
	 * previous instance, and the edit and new-ad buttons use it to look up the city value.
	 */
	AdFilter af;

	private PopupWindow pw_Error;

	private Dialog pw_Menu;

	private Dialog pw_City;

	private float initialXpoint;

	private float initialYpoint;

	/**
	 * factorExtra supplies the list prices for services that have no factor yet; each AdFactor
	 * with ID 0 is treated as not yet ordered, and otherwise its Price, Off, IsPaied, IsUsedOff,
	 * GiftID and ItemID drive the pay dialog rows. All five are passed to Ad.Find.
	 */
	FactorExtra factorExtra = new FactorExtra();
	AdFactor fLink = new AdFactor();
	AdFactor fVip = new AdFactor();
	AdFactor fPromotion = new AdFactor();
	AdFactor fAdToShop = new AdFactor();

	/**
	 * Factor ID and item ID of the row whose gift button was tapped, copied from that button's
	 * tags just before ShowGift and posted with the gift code.
	 */
	long fid = 0;
	long fti = 0;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		// Order matters: the layout must be set before LoadData and prepareBottomMenu call
		// findViewById, and LoadData runs only when the network check passes.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.admanage);

		// Kept as a field so anonymous listeners can pass the activity as a Context.
		context = this;

		// Check Network Is Available
		if (new NetworkConnection(this).isNetworkAvailable()) {

			// Action bar gets a red background and its default home icon and title are hidden in
			// favour of the custom view inflated below.
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));

			// Forces left-to-right layout for the whole window regardless of the device locale.
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

			tf = TypeFace.Create(this);
			ActionBar mActionBar = getActionBar();
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mCustomView = mInflater.inflate(R.layout.actionbar_admanage, null);

			ImageButton ShareButton = (ImageButton) mCustomView.findViewById(R.id.ShareButton);

			// Share reads "C" from the extras at click time, so when the activity was opened from
			// a URI without extras the button does nothing; the shared text is the DisplayUrl
			// resource followed by the ad ID.
			ShareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						Ad_ID = extras.getString("C");

						String shareBody = getResources().getString(R.string.DisplayUrl) + Ad_ID;

						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

						// A chooser is shown so the user picks the sharing app on every tap.
						startActivity(Intent.createChooser(sharingIntent, "اشتراک با:"));
					}
				}
			});

			TextView TextView_MessageTitle = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitle);
			TextView_MessageTitle.setTypeface(tf);

			mActionBar.setCustomView(mCustomView);
			mActionBar.setDisplayShowCustomEnabled(true);

			// Reached only with a network connection; without one a toast is shown and no ad data
			// or button listeners from LoadData are set up.
			LoadData();
		} else
			DialogBox.ShowToast(this, R.string.msgNoInternet, "Error", R.integer.Delay);

		// قرار دادن شهر از تنظیمات
		City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
		// Each Find result's ID is read directly; these lookups run even when the network check
		// failed.
		Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
		State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;

		// IsAdHome keeps its default "0" when there are no extras or the extra is missing.
		Bundle extras2 = getIntent().getExtras();
		if (extras2 != null) {
			if (extras2.getString("IsAdHome") != null)
				IsAdHome = extras2.getString("IsAdHome");
		}

		// The bottom menu is wired last and independently of LoadData, so it works even when the
		// ad could not be loaded.
		prepareBottomMenu();
	}

	/**
	 * Builds the whole ad screen: finds and styles the views, sizes the image pager, works out
	 * which ad to load and with what filter, starts the ad and attachment requests, and attaches
	 * the edit, chart, call, delete and pay listeners. It is called from onCreate and again from
	 * onActivityResult after a committed payment or a saved edit, so every step here must be safe
	 * to repeat.
	 */
	private void LoadData() {

		main = (ScrollView) findViewById(R.id.scrollView1);

		LinearLayout Linear_Status = (LinearLayout) findViewById(R.id.Linear_Status);
		TextView txt_Status_Refuse = (TextView) findViewById(R.id.txt_Status_Refuse);
		TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
		TextView Subject = (TextView) findViewById(R.id.subject);
		TextView Price = (TextView) findViewById(R.id.Price);
		TextView PriceRaw = (TextView) findViewById(R.id.PriceRaw);

		TextView DeliveryPrice = (TextView) findViewById(R.id.DeliveryPrice);
		ImageView ImageDelivery = (ImageView) findViewById(R.id.ImageDelivery);
		TextView Status = (TextView) findViewById(R.id.Status);
		TextView State = (TextView) findViewById(R.id.State);
		TextView CreateDate = (TextView) findViewById(R.id.CreateDate);
		// Phone, Email and IsNotReleaseEmail are not in the layout; they are detached TextViews
		// handed to AdHolder, and the call popup later reads their text.
		TextView Phone = new TextView(this);
		TextView Email = new TextView(this);
		TextView IsNotReleaseEmail = new TextView(this);
		TextView Description = (TextView) findViewById(R.id.Description);
		TextView AdCount = (TextView) findViewById(R.id.AdCount);
		TextView PriceTitle = (TextView) findViewById(R.id.PriceTitle);
		TextView StateTitle = (TextView) findViewById(R.id.StateTitle);
		TextView DeliveryPriceTitle = (TextView) findViewById(R.id.DeliveryPriceTitle);
		TextView StatusTitle = (TextView) findViewById(R.id.StatusTitle);
		TextView CreateDateTitle = (TextView) findViewById(R.id.CreateDateTitle);
		TableLayout CustomField = (TableLayout) findViewById(R.id.tbl_Fields);

		Button btnEdit = (Button) findViewById(R.id.btnEdit);
		Button btnChart = (Button) findViewById(R.id.btnChart);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		LinearLayout btnPay = (LinearLayout) findViewById(R.id.btnPay);
		TextView txtPay = (TextView) findViewById(R.id.txtPay);

		ImageView ImageGoShop = (ImageView) findViewById(R.id.ImageGoShop);
		ImageView ImageGoVip = (ImageView) findViewById(R.id.ImageGoVip);

		map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		txt_Status_Refuse.setTypeface(tf);
		txtStatus.setTypeface(tf);
		Subject.setTypeface(tf);
		Price.setTypeface(tf);
		PriceRaw.setTypeface(tf);
		// DeliveryPrice and Status may be absent from the inflated layout, so they and their
		// titles are styled only when present.
		if (DeliveryPrice != null) {
			DeliveryPrice.setTypeface(tf);
			DeliveryPriceTitle.setTypeface(tf);
		}
		if (Status != null) {
			Status.setTypeface(tf);
			StatusTitle.setTypeface(tf);
		}
		State.setTypeface(tf);
		CreateDate.setTypeface(tf);
		PriceTitle.setTypeface(tf);
		StateTitle.setTypeface(tf);
		CreateDateTitle.setTypeface(tf);
		Description.setTypeface(tf);
		btnEdit.setTypeface(tf);
		btnChart.setTypeface(tf);
		btnDelete.setTypeface(tf);
		txtPay.setTypeface(tf);
		AdCount.setTypeface(tf);

		// Image Slide
		vp = (ViewPager) findViewById(R.id.imagePager);
		WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

		// Pager is made square: a 1080 px wide display gives a 1080 x 1080 pager.
		int width = manager.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
		vp.setLayoutParams(layoutParams);

		ImageAdapter imageAdapter = new ImageAdapter(this);
		vp.setAdapter(imageAdapter);

		// On each page change every dot is reset, so exactly the dot at the page index shows
		// drawable b and the rest show bd; with 4 dots and page 2, child 2 is highlighted and
		// children 0, 1 and 3 are not.
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int current = position;
				View v = Linear_Dot;
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View nextChild = vg.getChildAt(i);
					if (i == current) {
						((ImageView) nextChild).setImageResource(R.drawable.b);
					} else {
						((ImageView) nextChild).setImageResource(R.drawable.bd);
					}
				}
			}

		});

		// Bundles the views Ad.Find will fill; a fresh ImageView and null fill two slots, and the
		// map fragment found above is included.
		AdHolder ah = new AdHolder(Subject, CreateDate, Price, PriceRaw, DeliveryPrice, ImageDelivery, Status, State, Phone, Email, Description, CustomField, AdCount,
				IsNotReleaseEmail, ImageGoShop, new ImageView(context), ImageGoVip, null, this.map);

		// The previous filter's city name is saved here because af is replaced by a new AdFilter
		// on the next line, which would otherwise lose it on reload.
		String sTemp = "";

		if (af != null && af.SearchCityName != null)
			sTemp = af.SearchCityName;

		af = new AdFilter();
		af.URL = getResources().getString(R.string.AdsUrl);
		// Filter starts at the first page of the ads URL.
		af.pageIndex = 1;

		// Get Code From Url
		Uri data = getIntent().getData();
		// Opened from a link: the ad is identified by the "Code" and "C" query parameters; when
		// "C" is missing or empty the user gets a toast and the activity is finished.
		if (data != null) {
			Ad_UniqueCode = data.getQueryParameter("Code");
			Ad_ID = data.getQueryParameter("C"); // null if the query parameter is missing
			if (Ad_ID == null || Ad_ID.equals("")) {
				Toast.makeText(this, "لطفا این آگهی را از طریق وبسایت، مدیریت نمایید.", Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			// Get Code And Other Params From Bundle
			Bundle extras = getIntent().getExtras();
			// Opened from inside the app: the extras must carry "Code"; the ad ID, unique code and
			// status code are read together.
			if (extras != null && extras.getString("Code") != null) {
				Ad_ID = extras.getString("C");
				Ad_UniqueCode = extras.getString("Code");
				Status_ID = extras.getString("Status_ID");

				// Status codes map to label and colour: "0" red, "1" green, "2" gold, "4" red;
				// both the status strip and the button bar LinearBtns get the same colour.
				if (Status_ID.equals("0")) {
					txtStatus.setText("نیاز به ویرایش مجدد");
					Linear_Status.setBackgroundColor(getResources().getColor(R.color.Red));
					((LinearLayout) findViewById(R.id.LinearBtns)).setBackgroundColor(getResources().getColor(R.color.Red));
				} else if (Status_ID.equals("1")) {
					txtStatus.setText("منتشر شده");
					Linear_Status.setBackgroundColor(getResources().getColor(R.color.Green));
					((LinearLayout) findViewById(R.id.LinearBtns)).setBackgroundColor(getResources().getColor(R.color.Green));
				} else if (Status_ID.equals("2")) {
					txtStatus.setText("در انتظار تایید");
					Linear_Status.setBackgroundColor(getResources().getColor(R.color.Gold));
					((LinearLayout) findViewById(R.id.LinearBtns)).setBackgroundColor(getResources().getColor(R.color.Gold));
				} else if (Status_ID.equals("4")) {
					txtStatus.setText("در انتظار پرداخت");
					Linear_Status.setBackgroundColor(getResources().getColor(R.color.Red));
					((LinearLayout) findViewById(R.id.LinearBtns)).setBackgroundColor(getResources().getColor(R.color.Red));
				}

				// The city name from the extras is used only when no earlier filter supplied one,
				// so a city chosen during an edit survives a reload.
				if (sTemp.equals("") && extras.getString("SearchCityName") != null)
					af.SearchCityName = extras.getString("SearchCityName");
				else
					af.SearchCityName = sTemp;

				af.SearchCategoryID = extras.getString("SearchCategoryID");
				// Each optional filter value is stored as null instead of an empty string.
				af.State_ID = extras.getString("State_ID").equals("") ? null : extras.getString("State_ID");
				af.PriceType_ID = extras.getString("PriceType_ID").equals("") ? null : extras.getString("PriceType_ID");
				af.PriceMin = extras.getString("PriceMin").equals("") ? null : extras.getString("PriceMin");
				af.PriceMax = extras.getString("PriceMax").equals("") ? null : extras.getString("PriceMax");
				af.SearchText = extras.getString("SearchText").equals("") ? null : extras.getString("SearchText");
			}
			// Show Ad In Settings CityName
			else {
				// Without a "Code" extra the city comes from the stored config, or null when there
				// is no config row.
				tbl_Config config = new tbl_Config(context).getConfig();
				if (config == null)
					af.SearchCityName = null;
				else
					af.SearchCityName = config.City;

			}
		}

		// Cancelling the loading dialog closes the whole activity; the dialog is also handed to
		// Ad.Find.
		dialog = ProgressDialog.show(AdManage.this, "", "درحال بارگذاری...", false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// Load Data
		Linear_Dot = (LinearLayout) findViewById(R.id.Linear_Dot);
		// Ad is fetched by its unique code, not by ID; the call receives the holder, the
		// statistics list, filter, status views, progress dialog, the factor objects and the pay
		// button.
		new Ad().Find(this, getResources().getString(R.string.AdbyPermUrl) + "Code=" + Ad_UniqueCode, ah, Statistic, af, txtStatus, txt_Status_Refuse, Linear_Status,
				new ImageButton(this), null, dialog, factorExtra, fLink, fVip, fPromotion, fAdToShop, btnPay);

		// Attachements
		new tbl_Attachement().Find(this, getResources().getString(R.string.AttachementsUrl) + "C=" + Ad_ID, (long) 0, vp, imageAdapter, this, Linear_Dot);

		// Edit opens AdNew with the ad ID and the city item-value ID matching af.SearchCityName,
		// or "" when no match; request code 111 routes the result to the reload branch of
		// onActivityResult.
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// قرار دادن شهر از تنظیمات
				tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, af.SearchCityName);

				Intent i = new Intent(context, AdNew.class);
				i.putExtra("C", Ad_ID);
				i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
				startActivityForResult(i, 111);
			}
		});

		// Chart dialog is sized from the screen: on 1080 x 1920 it is 1070 wide and 1280 tall
		// (height divided by 1.5, truncated).
		btnChart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get Height Screen
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int scrWidth = size.x;
				int scrHeight = size.y;

				pw_Dialog = new Dialog(AdManage.this);
				pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pw_Dialog.setContentView(R.layout.popup_chart);

				pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pw_Dialog.getWindow().setLayout(scrWidth - 10, (int) (scrHeight / 1.5));

				// Dismissing the chart also cancels any point-label toast still on screen.
				pw_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (cheatSheet != null)
							cheatSheet.cancel();
					}

				});

				TextView Subject = (TextView) pw_Dialog.findViewById(R.id.Subject);
				ImageView Icon = (ImageView) pw_Dialog.findViewById(R.id.Icon);
				Subject.setTypeface(tf);
				Icon.setImageResource(R.drawable.tick);
				Subject.setText("آمارگیر آگهی");

				try {
					TextView lblSum = (TextView) pw_Dialog.findViewById(R.id.lblSum);
					lblSum.setTypeface(tf);

					// Labels are rebuilt each time the dialog opens so they stay aligned with the
					// current Statistic list.
					strAxisXCounts = new ArrayList<String>();

					List<PointValue> values = new ArrayList<PointValue>();
					float SUM = 0;
					int val = 0;
					// Each value is truncated to int before it is plotted and summed: values 3.7
					// and 5 become points at y 3 and 5, and the total shown is 8.
					for (int i = 0; i < Statistic.size(); i++) {
						val = (int) Statistic.get(i).Value;
						SUM = SUM + val;

						values.add(new PointValue(i, (float) val));

						strAxisXCounts.add(Statistic.get(i).Text);
					}

					// Total visits are shown with Persian digits.
					lblSum.setText("تعداد بازدید از آگهی (کل: " + Number.toPersianNumber(String.valueOf((int) SUM)) + ")");

					// In most cased you can call data model methods in builder-pattern-like
					// manner.
					Line line = new Line(values).setColor(getResources().getColor(R.color.Red)).setCubic(true);
					List<Line> lines = new ArrayList<Line>();
					lines.add(line);

					LineChartData data = new LineChartData();
					data.setLines(lines);

					// Y axis draws horizontal grid lines; X axis labels come from the statistic
					// texts.
					Axis axisY = new Axis().setHasLines(true);

					List<AxisValue> axisValues = new ArrayList<AxisValue>();
					// One axis label per point at the same x index, with digits converted to
					// Persian.
					for (int i = 0; i < Statistic.size(); i++) {
						axisValues.add(new AxisValue(i, Number.toPersianNumber(strAxisXCounts.get(i)).toCharArray()));
					}
					Axis axisX = new Axis(axisValues);
					axisX.setTextColor(getResources().getColor(R.color.GrayDark));
					axisX.setTypeface(tf);
					axisY.setTextColor(getResources().getColor(R.color.GrayDark));

					data.setAxisXBottom(axisX);
					data.setAxisYLeft(axisY);

					data.setBaseValue(Float.NEGATIVE_INFINITY);

					// Chart view inside the dialog receives the assembled data before the viewport
					// is adjusted.
					LineChartView chart = (LineChartView) pw_Dialog.findViewById(R.id.graphview_main);
					chart.setLineChartData(data);

					// MUST call this, if you want to disable viewport recalculations.
					chart.setViewportCalculationEnabled(false);

					// Zoom is off so the viewport set below stays fixed.
					chart.setZoomEnabled(false);

					// Both viewports get 10 units of headroom above the highest value and a floor
					// at 0: data peaking at 25 yields a top of 35 and bottom of 0. The maximum
					// viewport is set before the current one so the current viewport fits inside
					// it.
					Viewport viewport = chart.getMaximumViewport();
					viewport.set(viewport.left, viewport.top + 10, viewport.right, 0);
					chart.setMaximumViewport(viewport);
					viewport = chart.getCurrentViewport();
					viewport.set(viewport.left, viewport.top + 10, viewport.right, 0);
					chart.setCurrentViewport(viewport);

					// Tapping a point shows its label and truncated value as a custom toast
					// through ShowToast, which cancels the previous one.
					chart.setOnValueTouchListener(new LineChartOnValueSelectListener() {

						@Override
						public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
							float y = value.getY();
							String label = strAxisXCounts.get(pointIndex);

							ShowToast(Number.toPersianNumber(label + ": " + String.valueOf((int) y)));
						}

						@Override
						public void onValueDeselected() {
						}
					});

				} catch (Exception es) {

				}

				// Dialog is shown even when building the chart threw, in which case the chart may
				// be empty.
				pw_Dialog.show();
			}
		});

		// Image Call
		ImageView ImageCall = (ImageView) findViewById(R.id.ImageCall);
		// Contact popup copies phone and email from the detached holder views filled during the ad
		// load.
		ImageCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw_Dialog = new Dialog(AdManage.this);
				pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pw_Dialog.setContentView(R.layout.popup_call);

				pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				Button CallCancel = (Button) pw_Dialog.findViewById(R.id.CallCancel);

				TextView phone = (TextView) pw_Dialog.findViewById(R.id.Phone);
				TextView sms = (TextView) pw_Dialog.findViewById(R.id.SMS);
				TextView email = (TextView) pw_Dialog.findViewById(R.id.Email);
				phone.setText(ah.Phone.getText().toString());
				sms.setText(ah.Phone.getText().toString());
				email.setText(ah.Email.getText().toString());

				// When IsNotReleaseEmail is "1" the email value and title are hidden here, and
				// later the whole email row is emptied.
				if (ah.IsNotReleaseEmail.getText().toString().equals("1")) {
					email.setVisibility(TextView.INVISIBLE);
					TextView EmailTitle = (TextView) pw_Dialog.findViewById(R.id.EmailTitle);
					EmailTitle.setVisibility(TextView.INVISIBLE);
				}

				phone.setTypeface(tf);
				sms.setTypeface(tf);
				email.setTypeface(tf);
				CallCancel.setTypeface(tf);

				// Cancel
				CallCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pw_Dialog.dismiss();
					}
				});

				TextView TextTitle = (TextView) pw_Dialog.findViewById(R.id.TextTitle);
				TextView PhoneTitle = (TextView) pw_Dialog.findViewById(R.id.PhoneTitle);
				TextView SMSTitle = (TextView) pw_Dialog.findViewById(R.id.SMSTitle);
				TextView EmailTitle = (TextView) pw_Dialog.findViewById(R.id.EmailTitle);

				TextTitle.setTypeface(tf);
				PhoneTitle.setTypeface(tf);
				SMSTitle.setTypeface(tf);
				EmailTitle.setTypeface(tf);

				LinearLayout Row_Phone = (LinearLayout) pw_Dialog.findViewById(R.id.Row_Phone);
				Row_Phone.setOnClickListener(new OnClickListener() {
					// Calls are allowed only from 07:00 to 22:59 device time; for example at 23:15
					// HOUR_OF_DAY is 23, so the popup message is shown instead. The literal 07 is
					// octal and equals 7.
					public void onClick(View v) {
						// Set TimeFrame
						Calendar cal = Calendar.getInstance();
						int HOUR = cal.get(Calendar.HOUR_OF_DAY);
						boolean IsTime = false;
						if (HOUR >= 07 && HOUR < 23)
							IsTime = true;

						if (IsTime) {
							Intent callIntent = new Intent(Intent.ACTION_VIEW);
							// Phone number digits are converted to English before building the
							// tel: URI, since the dialer needs ASCII digits.
							callIntent.setData(Uri.parse("tel:" + Number.toEnglishNumber(Phone.getText().toString())));
							startActivity(Intent.createChooser(callIntent, "انتخاب تماس:"));
						}
						// Show Message
						else {
							// Outside calling hours the contact dialog closes and a full-screen
							// message popup is shown over main until it is tapped.
							pw_Dialog.dismiss();

							LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
							pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							TextView tx = (TextView) pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
							tx.setTypeface(tf);
							tx.setText("اکنون زمان مناسبی برای تماس نمی باشد.");

							LinearLayout LinearLayout_Message = (LinearLayout) pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
							LinearLayout_Message.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									pw_Mesasge.dismiss();
								}
							});
							pw_Mesasge.setTouchable(true);
							pw_Mesasge.setAnimationStyle(R.style.PopupAnimation);
							pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
						}
					}
				});

				LinearLayout Row_SMS = (LinearLayout) pw_Dialog.findViewById(R.id.Row_SMS);
				// SMS opens an sms: URI built from the ad's phone with English digits, through a
				// chooser.
				Row_SMS.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						TextView txtPhone = (TextView) ((LinearLayout) v).findViewById(R.id.SMS);

						txtPhone.getText().toString();

						Intent callIntent = new Intent(Intent.ACTION_VIEW);
						callIntent.setData(Uri.parse("sms:" + Number.toEnglishNumber(Phone.getText().toString())));
						startActivity(Intent.createChooser(callIntent, "انتخاب پیامک:"));
					}
				});

				// Send Mail
				LinearLayout Row_Email = (LinearLayout) pw_Dialog.findViewById(R.id.Row_Email);
				Row_Email.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Email address is taken from the tapped row's own Email view; the
						// message/rfc822 type makes the chooser offer mail apps, with empty
						// subject and body.
						TextView txtEmail = (TextView) ((LinearLayout) v).findViewById(R.id.Email);
						String strEmail = txtEmail.getText().toString();

						Intent email = new Intent(android.content.Intent.ACTION_SEND);
						email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
						email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
						email.putExtra(android.content.Intent.EXTRA_TEXT, "");
						email.setType("message/rfc822");
						startActivity(Intent.createChooser(email, "انتخاب پست الکترونیکی:"));
					}

				});

				// The email row's parent is cleared of all children, so the hidden email cannot be
				// tapped.
				if (ah.IsNotReleaseEmail.getText().toString().equals("1")) {
					TextView txtEmailTitle = (TextView) pw_Dialog.findViewById(R.id.EmailTitle);
					LinearLayout LL = (LinearLayout) txtEmailTitle.getParent();
					LL.removeAllViews();

				}

				pw_Dialog.show();
			}
		});

		// Delete dialog spans the screen width minus 10 px and wraps its content height.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get Height Screen
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int scrWidth = size.x;
				int y = size.y;

				pw_Dialog = new Dialog(AdManage.this);
				pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pw_Dialog.setContentView(R.layout.popup_deletead);

				pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pw_Dialog.getWindow().setLayout(scrWidth - 10, LayoutParams.WRAP_CONTENT);

				TextView Subject = (TextView) pw_Dialog.findViewById(R.id.Subject);
				TextView Message = (TextView) pw_Dialog.findViewById(R.id.Message);
				ImageView Icon = (ImageView) pw_Dialog.findViewById(R.id.Icon);

				Subject.setTypeface(tf);
				Message.setTypeface(tf);
				Icon.setImageResource(R.drawable.alert);

				Subject.setText("هشدار حذف آگهی !");
				Message.setText("در صورت تایید، آگهی شما از انتشار خارج و حذف می‌گردد. \n آیا مطمئن هستید؟");

				// Set controls
				final EditText EditText_Other = (EditText) pw_Dialog.findViewById(R.id.EditText_Other);
				EditText_Other.setTypeface(tf);

				// Reason list comes from the item values under the delete item; the value whose
				// Name equals the Delete_Other_Name resource is held back and appended last under
				// its display name. With values A, Other, B the spinner shows A, B, Other. If no
				// value matches, the resource string itself is appended.
				String DeleteOtherName = getResources().getString(R.string.Delete_Other_Name);
				final Spinner Spinner_DeleteAd = (Spinner) pw_Dialog.findViewById(R.id.Spinner_DeleteAd);
				final long DeleteAd_ID = new tbl_Item(AdManage.this).Find(getResources().getString(R.string.DeleteName)).ID;

				List<tbl_ItemValue> ReportAds = new tbl_ItemValue(AdManage.this).Select(DeleteAd_ID, -1);
				final List<String> DeleteAdsTypes = new ArrayList<String>();

				for (int i = 0; i < ReportAds.size(); i++) {

					if (DeleteOtherName.equals(ReportAds.get(i).Name))
						DeleteOtherName = ReportAds.get(i).Display_Name;
					else
						DeleteAdsTypes.add(ReportAds.get(i).Display_Name);
				}

				DeleteAdsTypes.add(DeleteOtherName);

				// Final copy of the "other" display name, needed because the listener below
				// compares against it.
				final String DeleteAdOtherDisplayName = DeleteOtherName;

				ArrayAdapter<String> DeleteAdAdapter = new ArrayAdapter<String>(AdManage.this, android.R.layout.simple_spinner_item, DeleteAdsTypes);
				DeleteAdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner_DeleteAd.setAdapter(DeleteAdAdapter);

				// The free-text box is visible only while the "other" entry is selected; the
				// comparison uses the display name.
				Spinner_DeleteAd.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {

						if (Spinner_DeleteAd.getSelectedItem().toString().equals(DeleteAdOtherDisplayName))
							EditText_Other.setVisibility(EditText.VISIBLE);
						else
							EditText_Other.setVisibility(EditText.INVISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						return;
					}
				});

				TextView DeleteAdTitle = (TextView) pw_Dialog.findViewById(R.id.DeleteAdTitle);
				DeleteAdTitle.setTypeface(tf);

				Button DeleteAdSave = (Button) pw_Dialog.findViewById(R.id.DeleteAdSave);
				DeleteAdSave.setTypeface(tf);

				// Delete runs on a worker thread behind a progress dialog; when SendDeleteAd
				// returns, the dialog is dismissed on the UI thread.
				DeleteAdSave.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						dialog = ProgressDialog.show(AdManage.this, "", "درحال حذف آگهی....", false);
						// Intialise Thread
						Thread thread = new Thread(new Runnable() {
							public void run() {
								SendDeleteAd();
								runOnUiThread(new Runnable() {
									public void run() {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								});
							}

							// Reloads the reason list and matches the spinner text against each
							// Display_Name to get the reason ID; only when the matched value's
							// Name is the "other" one is the typed text URL-encoded and sent. If
							// the appended fallback entry was chosen, no value matches, so the ID
							// stays 0 and the text stays empty.
							public void SendDeleteAd() {
								String urlString = getResources().getString(R.string.SaveDeleteAd);
								try {
									final String DeleteAdOtherName = getResources().getString(R.string.Delete_Other_Name);
									String DeleteAd_Other = "";
									long DeleteAdType_ID = 0;

									final String selItem = Spinner_DeleteAd.getSelectedItem().toString();

									final long DeleteAd_ID = new tbl_Item(AdManage.this).Find(getResources().getString(R.string.DeleteName)).ID;
									final List<tbl_ItemValue> DeleteAds = new tbl_ItemValue(AdManage.this).Select(DeleteAd_ID, -1);

									for (int i = 0; i < DeleteAds.size(); i++) {
										if (selItem.equals(DeleteAds.get(i).Display_Name)) {
											DeleteAdType_ID = DeleteAds.get(i).ID;

											if (DeleteAdOtherName.equals(DeleteAds.get(i).Name))
												DeleteAd_Other = URLEncoder.encode(EditText_Other.getText().toString());
										}
									}

									// Multipart POST with the ad ID, reason ID and optional free
									// text.
									HttpClient client = new DefaultHttpClient();
									HttpPost post = new HttpPost(urlString);
									MultipartEntity reqEntity = new MultipartEntity();

									reqEntity.addPart("Ad_ID", new StringBody(Ad_ID));
									reqEntity.addPart("DeleteAdType_ID", new StringBody(String.valueOf(DeleteAdType_ID)));
									reqEntity.addPart("DeleteAd_Other", new StringBody(DeleteAd_Other));

									post.setEntity(reqEntity);
									HttpResponse response = client.execute(post);
									resEntity = response.getEntity();

									final InputStream httpResponseStream = response.getEntity().getContent();
									// Response is read as ISO-8859-1 in lines, each followed by
									// "\n".
									final BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);

									String returnData = "";
									for (String line = null; (line = httpResponseReader.readLine()) != null;) {
										returnData += line + "\n";
									}

									httpResponseStream.close();

									// Success requires a body of exactly one line "1": readLine
									// strips "\r\n" or "\n", so "1" and "1\r\n" both become "1\n",
									// while "1\n0" does not match.
									if (returnData.equals("1\n")) {
										pw_Dialog.dismiss();

										final LayoutInflater systemService = (LayoutInflater) AdManage.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

										runOnUiThread(new Runnable() {
											public void run() {
												try {

													// After a successful delete the caller receives
													// RESULT_OK with SaveComplete "1" and this screen
													// closes.
													Intent resultIntent = new Intent();
													resultIntent.putExtra("SaveComplete", "1");
													setResult(Activity.RESULT_OK, resultIntent);
													finishActivity(Activity.RESULT_OK);
													finish();

												} catch (Exception ec) {
												}
											}
										});
									} else {
										// Any other response closes the delete dialog and shows an
										// error popup on the UI thread.
										pw_Dialog.dismiss();
										final LayoutInflater inflater = (LayoutInflater) AdManage.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

										runOnUiThread(new Runnable() {
											public void run() {

												try {
													pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false), LayoutParams.MATCH_PARENT,
															LayoutParams.MATCH_PARENT);
													TextView tx = (TextView) pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
													tx.setTypeface(tf);
													tx.setText("فعلا حذف آگهی امکان پذیر نیست.");

													LinearLayout LinearLayout_Message = (LinearLayout) pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
													LinearLayout_Message.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View arg0) {
															pw_Mesasge.dismiss();
														}
													});
													pw_Mesasge.setTouchable(true);
													pw_Mesasge.setAnimationStyle(R.style.PopupAnimation);
													pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
												} catch (Exception e) {
													e.printStackTrace();
												}

												// Handler is created inside the UI-thread runnable,
												// so the delayed auto-dismiss after 2000 ms also
												// runs on the main thread.
												final Handler hndl = new Handler();
												hndl.postDelayed(new Runnable() {
													public void run() {

														try {
															if (pw_Mesasge != null && pw_Mesasge.isShowing())
																pw_Mesasge.dismiss();
														} catch (Exception e) {
														}
													}
												}, 2000);
											}
										});
									}

								} catch (Exception ex) {
								}
							}
						});
						thread.start();
					}
				});

				// Cancel
				Button DeleteAdCancel = (Button) pw_Dialog.findViewById(R.id.DeleteAdCancel);
				DeleteAdCancel.setTypeface(tf);
				DeleteAdCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pw_Dialog.dismiss();
					}
				});

				pw_Dialog.show();
			}
		});

		// Builds the payment dialog fresh on every click from the current factor objects, so the
		// rows reflect the latest LoadData.
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Get the screen's density scale
				final float scale = getResources().getDisplayMetrics().density;

				// Get Height Screen
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				final int scrWidth = size.x;
				final int scrHeight = size.y;

				pw_Pay = new Dialog(AdManage.this);
				pw_Pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pw_Pay.setContentView(R.layout.popup_pay);

				pw_Pay.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				pw_Pay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Dialog spans the screen width minus 1 px.
				pw_Pay.getWindow().setLayout(scrWidth - 1, LayoutParams.WRAP_CONTENT);

				// Groups thousands: 15000 is formatted as "15,000" before its digits are converted
				// to Persian.
				final DecimalFormat priceFormat = new DecimalFormat("#,###");

				final LinearLayout ll_Main = (LinearLayout) pw_Pay.findViewById(R.id.ll_Main);
				final ScrollView scrollView1 = (ScrollView) pw_Pay.findViewById(R.id.scrollView1);

				TextView subject = (TextView) pw_Pay.findViewById(R.id.Subject);

				TextView t_Link_Title = (TextView) pw_Pay.findViewById(R.id.t_Link_Title);
				TextView t_Link_Price = (TextView) pw_Pay.findViewById(R.id.t_Link_Price);
				TextView t_Link_DesTitle = (TextView) pw_Pay.findViewById(R.id.t_Link_DesTitle);
				TextView t_Link_Des = (TextView) pw_Pay.findViewById(R.id.t_Link_Des);

				TextView t_AdToShop_Title = (TextView) pw_Pay.findViewById(R.id.t_AdToShop_Title);
				TextView t_AdToShop_Price = (TextView) pw_Pay.findViewById(R.id.t_AdToShop_Price);
				TextView t_AdToShop_DesTitle = (TextView) pw_Pay.findViewById(R.id.t_AdToShop_DesTitle);
				TextView t_AdToShop_Des = (TextView) pw_Pay.findViewById(R.id.t_AdToShop_Des);

				TextView t_Vip_Title = (TextView) pw_Pay.findViewById(R.id.t_Vip_Title);
				TextView t_Vip_Price = (TextView) pw_Pay.findViewById(R.id.t_Vip_Price);
				TextView t_Vip_DesTitle = (TextView) pw_Pay.findViewById(R.id.t_Vip_DesTitle);
				TextView t_Vip_Des = (TextView) pw_Pay.findViewById(R.id.t_Vip_Des);

				TextView t_Promotion_Title = (TextView) pw_Pay.findViewById(R.id.t_Promotion_Title);
				TextView t_Promotion_Price = (TextView) pw_Pay.findViewById(R.id.t_Promotion_Price);
				TextView t_Promotion_DesTitle = (TextView) pw_Pay.findViewById(R.id.t_Promotion_DesTitle);
				TextView t_Promotion_Des = (TextView) pw_Pay.findViewById(R.id.t_Promotion_Des);

				CheckBox ch_AdToShop = (CheckBox) pw_Pay.findViewById(R.id.ch_AdToShop);
				CheckBox ch_Link = (CheckBox) pw_Pay.findViewById(R.id.ch_Link);
				CheckBox ch_Vip = (CheckBox) pw_Pay.findViewById(R.id.ch_Vip);
				CheckBox ch_Promotion = (CheckBox) pw_Pay.findViewById(R.id.ch_Promotion);

				ImageButton g_AdToShop = (ImageButton) pw_Pay.findViewById(R.id.g_AdToShop);
				ImageButton g_Link = (ImageButton) pw_Pay.findViewById(R.id.g_Link);
				ImageButton g_Vip = (ImageButton) pw_Pay.findViewById(R.id.g_Vip);
				ImageButton g_Promotion = (ImageButton) pw_Pay.findViewById(R.id.g_Promotion);

				TextView txtPrice = (TextView) pw_Pay.findViewById(R.id.txtPrice);
				final TextView txtAlertPrice = (TextView) pw_Pay.findViewById(R.id.txtAlertPrice);

				Button btnOK = (Button) pw_Pay.findViewById(R.id.OK);
				Button btnCancel = (Button) pw_Pay.findViewById(R.id.Cancel);

				// Echo Cheat Sheets
				CheatSheet.setup(pw_Pay.findViewById(R.id.hlp_PaymentAd), pw_Pay.findViewById(R.id.hlp_PaymentAd), R.string.hlp_PaymentAd, (Activity) context);

				subject.setTypeface(tf);

				t_Link_Title.setTypeface(tf);
				t_Link_Price.setTypeface(tf);
				t_Link_DesTitle.setTypeface(tf);
				t_Link_Des.setTypeface(tf);

				t_Vip_Title.setTypeface(tf);
				t_Vip_Price.setTypeface(tf);
				t_Vip_DesTitle.setTypeface(tf);
				t_Vip_Des.setTypeface(tf);

				t_Promotion_Title.setTypeface(tf);
				t_Promotion_Price.setTypeface(tf);
				t_Promotion_DesTitle.setTypeface(tf);
				t_Promotion_Des.setTypeface(tf);

				t_AdToShop_Title.setTypeface(tf);
				t_AdToShop_Price.setTypeface(tf);
				t_AdToShop_DesTitle.setTypeface(tf);
				t_AdToShop_Des.setTypeface(tf);

				txtPrice.setTypeface(tf);
				txtAlertPrice.setTypeface(tf);
				btnOK.setTypeface(tf);
				btnCancel.setTypeface(tf);

				// Every service checkbox recomputes the total and the OK button state through
				// PriceChange.
				ch_AdToShop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PriceChange();
					}
				});

				ch_Link.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PriceChange();
					}
				});

				ch_Vip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PriceChange();

					}
				});

				ch_Promotion.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PriceChange();

					}
				});

				// The four service descriptions are item values under the FactorAds item;
				// Display_Name is the row title and Field3 holds its HTML description.
				tbl_Item FactorAds_Item = new tbl_Item(context).Find(getResources().getString(R.string.FactorAds_Name));

				tbl_ItemValue FactorAdsLinkUrl_Item = new tbl_ItemValue(context).Find(FactorAds_Item.ID, getResources().getString(R.string.FactorAdsLinkUrl_Name));
				tbl_ItemValue FactorAdsVip_Item = new tbl_ItemValue(context).Find(FactorAds_Item.ID, getResources().getString(R.string.FactorAdsVip_Name));
				tbl_ItemValue FactorAdsPromotion_Item = new tbl_ItemValue(context).Find(FactorAds_Item.ID, getResources().getString(R.string.FactorAdsPromotion_Name));
				tbl_ItemValue FactorAdToShop_Name = new tbl_ItemValue(context).Find(FactorAds_Item.ID, getResources().getString(R.string.FactorAdsExtraToShop_Name));

				String[] spl = null;

				// AdToShop
				if (fAdToShop.ID == 0) {
					// Without an add-to-shop factor the row is removed from the dialog, which is
					// why the checkbox lookups in CalcSumPrice and getPayItems allow null. With a
					// factor the row is checked and locked, and shows Price minus Off; for Price
					// 20000 and Off 5000 with IsUsedOff it shows 15,000 plus a 5,000 gift note,
					// and 0 or less shows the free label.
					ll_Main.removeView((LinearLayout) ll_Main.findViewById(R.id.Linear_AdToShop));

				} else {
					// فعلا اگر کد تخفیف قبلا وارد شده شده، مجددا درخواست کد تخفیف نمی‌شود
					if (fAdToShop.Price - fAdToShop.Off > 0)
						t_AdToShop_Price.setText(Number.toPersianNumber(priceFormat.format(fAdToShop.Price - fAdToShop.Off) + " تومان" + (fAdToShop.IsUsedOff ? " (" + priceFormat.format(fAdToShop.Off) + " تومان کد هدیه)" : "")));
					else
						t_AdToShop_Price.setText("رایگان");
					ch_AdToShop.setChecked(true);
					ch_AdToShop.setEnabled(false);
					t_AdToShop_Title.setText(FactorAdToShop_Name.Display_Name);

					// Field3 is split on the markup between its two labels: part 0 without the
					// leading wrapper is the description title and part 1 without the trailing
					// closing tags is the body, both rendered with Html.fromHtml. Without that
					// separator the split yields one element and spl[1] throws
					// ArrayIndexOutOfBoundsException.
					spl = FactorAdToShop_Name.Field3.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
					t_AdToShop_DesTitle.setText(Html.fromHtml(spl[0].replace("<div class=\"has-danger\"><label class=\"label-sm\">", "")));
					t_AdToShop_Des.setText(Html.fromHtml(spl[1].replace("</label></div>", "")));

					// Tags carry the factor's item ID and factor ID to the gift-button listener,
					// which copies them into fti and fid.
					g_AdToShop.setTag(R.id.fti, fAdToShop.ItemID);
					g_AdToShop.setTag(R.id.fid, fAdToShop.ID);

					// Gift entry is hidden once the factor is paid, has a gift, or used a
					// discount; a paid factor also gets a green label inserted at the start of the
					// button's parent row.
					if (fAdToShop.IsPaied || fAdToShop.GiftID != 0 || fAdToShop.IsUsedOff) {
						g_AdToShop.setVisibility(ImageButton.INVISIBLE);

						if (fAdToShop.IsPaied) {
							TextView tx = new TextView(AdManage.this);
							tx.setBackgroundColor(getResources().getColor(R.color.Green));
							tx.setTextColor(getResources().getColor(R.color.White));
							tx.setTypeface(tf);
							tx.setPadding(5, 5, 5, 5);
							tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
							tx.setText("پرداخت شده");
							((LinearLayout) g_AdToShop.getParent()).addView(tx, 0);
						}
					} else
						g_AdToShop.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// Tags are read back as strings and parsed, since they hold either
								// long IDs or the int 3.
								fti = Long.parseLong(v.getTag(R.id.fti).toString());
								fid = Long.parseLong(v.getTag(R.id.fid).toString());
								ShowGift("AdToShop");
							}
						});
				}

				// LinkUrl
				if (fLink.ID == 0) {
					// No link factor yet: the price comes from factorExtra and is copied into
					// fLink.Price so CalcSumPrice can use it; the box starts unchecked and
					// editable, and the tags hold the item-value ID and fid 3.
					fLink.Price = factorExtra.ILink_Price;

					if (factorExtra.ILink_Price > 0)
						t_Link_Price.setText(Number.toPersianNumber(priceFormat.format(factorExtra.ILink_Price)) + " تومان");
					else
						t_Link_Price.setText("رایگان");
					ch_Link.setChecked(false);
					ch_Link.setEnabled(true);

					g_Link.setTag(R.id.fti, FactorAdsLinkUrl_Item.ID);
					g_Link.setTag(R.id.fid, 3);
				} else {
					if (fLink.Price - fLink.Off > 0)
						t_Link_Price.setText(Number.toPersianNumber(priceFormat.format(fLink.Price - fLink.Off) + " تومان" + (fLink.IsUsedOff ? " (" + priceFormat.format(fLink.Off) + " تومان کد هدیه)" : "")));
					else
						t_Link_Price.setText("رایگان");

					// Existing link factor is checked and stays editable unless already paid.
					ch_Link.setChecked(true);

					if (fLink.IsPaied)
						ch_Link.setEnabled(false);

					g_Link.setTag(R.id.fti, fLink.ItemID);
					g_Link.setTag(R.id.fid, fLink.ID);
				}

				// Title and description come from the item value whether or not a factor exists.
				t_Link_Title.setText(FactorAdsLinkUrl_Item.Display_Name);

				spl = FactorAdsLinkUrl_Item.Field3.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
				t_Link_DesTitle.setText(Html.fromHtml(spl[0].replace("<div class=\"has-danger\"><label class=\"label-sm\">", "")));
				t_Link_Des.setText(Html.fromHtml(spl[1].replace("</label></div>", "")));

				// For a row with no factor the gift button always gets a listener; for an existing
				// one it is hidden in the same cases as the add-to-shop row.
				if (fLink.ID != 0 && (fLink.IsPaied || fLink.GiftID != 0 || fLink.IsUsedOff)) {
					g_Link.setVisibility(ImageButton.INVISIBLE);

					if (fLink.IsPaied) {
						TextView tx = new TextView(AdManage.this);
						tx.setBackgroundColor(getResources().getColor(R.color.Green));
						tx.setTextColor(getResources().getColor(R.color.White));
						tx.setTypeface(tf);
						tx.setPadding(5, 5, 5, 5);
						tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
						tx.setText("پرداخت شده");
						((LinearLayout) g_Link.getParent()).addView(tx, 0);
					}
				} else
					g_Link.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fti = Long.parseLong(v.getTag(R.id.fti).toString());
							fid = Long.parseLong(v.getTag(R.id.fid).toString());
							ShowGift("Link");
						}
					});

				// When the ad's holder reports hasShop "1" and no link factor exists, the link row
				// is removed.
				if (ah.hasShop.equals("1") && fLink.ID == 0)
					ll_Main.removeView((LinearLayout) ll_Main.findViewById(R.id.Linear_Link));

				// IVip
				if (fVip.ID == 0) {
					// VIP row follows the same rules as the link row, with its price from
					// factorExtra.IVip_Price.
					fVip.Price = factorExtra.IVip_Price;

					if (factorExtra.IVip_Price > 0)
						t_Vip_Price.setText(Number.toPersianNumber(priceFormat.format(factorExtra.IVip_Price)) + " تومان");
					else
						t_Vip_Price.setText("رایگان");
					ch_Vip.setChecked(false);
					ch_Vip.setEnabled(true);

					g_Vip.setTag(R.id.fti, FactorAdsVip_Item.ID);
					g_Vip.setTag(R.id.fid, 3);
				} else {
					if (fVip.Price - fVip.Off > 0)
						t_Vip_Price.setText(Number.toPersianNumber(priceFormat.format(fVip.Price - fVip.Off) + " تومان" + (fVip.IsUsedOff ? " (" + priceFormat.format(fVip.Off) + " تومان کد هدیه)" : "")));
					else
						t_Vip_Price.setText("رایگان");

					ch_Vip.setChecked(true);

					if (fVip.IsPaied)
						ch_Vip.setEnabled(false);

					g_Vip.setTag(R.id.fti, fVip.ItemID);
					g_Vip.setTag(R.id.fid, fVip.ID);
				}

				t_Vip_Title.setText(FactorAdsVip_Item.Display_Name);

				spl = FactorAdsVip_Item.Field3.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
				t_Vip_DesTitle.setText(Html.fromHtml(spl[0].replace("<div class=\"has-danger\"><label class=\"label-sm\">", "")));
				t_Vip_Des.setText(Html.fromHtml(spl[1].replace("</label></div>", "")));

				if (fVip.ID != 0 && (fVip.IsPaied || fVip.GiftID != 0 || fVip.IsUsedOff)) {
					g_Vip.setVisibility(ImageButton.INVISIBLE);

					if (fVip.IsPaied) {
						TextView tx = new TextView(AdManage.this);
						tx.setBackgroundColor(getResources().getColor(R.color.Green));
						tx.setTextColor(getResources().getColor(R.color.White));
						tx.setTypeface(tf);
						tx.setPadding(5, 5, 5, 5);
						tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
						tx.setText("پرداخت شده");
						((LinearLayout) g_Vip.getParent()).addView(tx, 0);
					}
				} else
					g_Vip.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fti = Long.parseLong(v.getTag(R.id.fti).toString());
							fid = Long.parseLong(v.getTag(R.id.fid).toString());
							ShowGift("Vip");
						}
					});

				// IPromotion
				if (fPromotion.ID == 0) {
					// Promotion row starts unchecked both with and without a factor, and its
					// checkbox is enabled only when factorExtra.IPromotion_Enabled is true.
					fPromotion.Price = factorExtra.IPromotion_Price;

					if (factorExtra.IPromotion_Price > 0)
						t_Promotion_Price.setText(Number.toPersianNumber(priceFormat.format(factorExtra.IPromotion_Price)) + " تومان");
					else
						t_Promotion_Price.setText("رایگان");
					ch_Promotion.setChecked(false);
					ch_Promotion.setEnabled(factorExtra.IPromotion_Enabled);

					g_Promotion.setTag(R.id.fti, FactorAdsPromotion_Item.ID);
					g_Promotion.setTag(R.id.fid, 3);
				} else {
					if (fPromotion.Price - fPromotion.Off > 0)
						t_Promotion_Price.setText(Number.toPersianNumber(priceFormat.format(fPromotion.Price - fPromotion.Off) + " تومان"
								+ (fPromotion.IsUsedOff ? " (" + priceFormat.format(fPromotion.Off) + " تومان کد هدیه)" : "")));
					else
						t_Promotion_Price.setText("رایگان");

					ch_Promotion.setChecked(false);
					ch_Promotion.setEnabled(factorExtra.IPromotion_Enabled);

					g_Promotion.setTag(R.id.fti, fPromotion.ItemID);
					g_Promotion.setTag(R.id.fid, fPromotion.ID);
				}

				t_Promotion_Title.setText(FactorAdsPromotion_Item.Display_Name);

				spl = FactorAdsPromotion_Item.Field3.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
				t_Promotion_DesTitle.setText(Html.fromHtml(spl[0].replace("<div class=\"has-danger\"><label class=\"label-sm\">", "")));
				t_Promotion_Des.setText(Html.fromHtml(spl[1].replace("</label></div>", "")));

				// Gift button hidden for an existing promotion factor that is paid, has a gift, or
				// used a discount.
				if (fPromotion.ID != 0 && (fPromotion.IsPaied || fPromotion.GiftID != 0 || fPromotion.IsUsedOff)) {
					g_Promotion.setVisibility(ImageButton.INVISIBLE);

					if (fPromotion.IsPaied) {
						TextView tx = new TextView(AdManage.this);
						tx.setBackgroundColor(getResources().getColor(R.color.Green));
						tx.setTextColor(getResources().getColor(R.color.White));
						tx.setTypeface(tf);
						tx.setPadding(5, 5, 5, 5);
						tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
						tx.setText("پرداخت شده");
						((LinearLayout) g_Promotion.getParent()).addView(tx, 0);
					}
				} else
					g_Promotion.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fti = Long.parseLong(v.getTag(R.id.fti).toString());
							fid = Long.parseLong(v.getTag(R.id.fid).toString());
							ShowGift("Promotion");
						}
					});

				// Cancel
				btnCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						pw_Pay.dismiss();
					}
				});

				// OK
				btnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent i = new Intent(context, BrowserWeb.class);
						i.putExtra("Ad_ID", Ad_ID);
						i.putExtra("Shop_ID", "0");
						i.putExtra("PayItems", getPayItems());

						startActivityForResult(i, 1);
					}
				});

				// Initial total uses the state the rows were just set to; a total of 0 or less
				// disables OK and swaps its background.
				double sumPay = CalcSumPrice();
				txtPrice.setText("جمع مبلغ: " + Number.toPersianNumber(priceFormat.format(sumPay)) + " تومان");

				if (sumPay <= 0) {
					btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_disabled_holo_light);
					btnOK.setEnabled(false);
				} else {
					btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
					btnOK.setEnabled(true);
				}

				// Height Scrollview:
				ll_Main.post(new Runnable() {

					// Runs after layout so ll_Main has its real height; the scroll view is capped
					// at screen height minus 200 dp only when content is taller: on a 1920 px
					// screen at density 3 the cap is 1920 - 600 = 1320 px.
					@Override
					public void run() {
						// Set Height
						int he = (int) (scrHeight - (200 * scale + 0.5f));

						if (he < ll_Main.getHeight()) {
							LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, he);
							scrollView1.setLayoutParams(parms);
						}
					}
				});

				pw_Pay.show();
			}

		});
	}

	/**
	 * Asks for a gift code for the row named by strElement and checks it with the server on a
	 * worker thread. A valid reply updates that row's AdAdFactor discount and paid flag, locks its
	 * checkbox, refreshes the total and closes the gift dialog; any other reply, no network, or a
	 * code not 12 characters long shows a full-screen error that closes itself after 2000 ms.
	 */
	private void ShowGift(String strElement) {
		// Height Screen
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int scrWidth = size.x;

		pw_Gif = new Dialog(AdManage.this);
		pw_Gif.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pw_Gif.setContentView(R.layout.popup_gift);

		pw_Gif.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
		pw_Gif.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dialog width is 80% of the screen, truncated: 1080 px gives 864 px.
		pw_Gif.getWindow().setLayout((int) (scrWidth * 0.8), LayoutParams.WRAP_CONTENT);

		TextView subject = (TextView) pw_Gif.findViewById(R.id.Subject);
		Button btnOK = (Button) pw_Gif.findViewById(R.id.OK);
		Button btnCancel = (Button) pw_Gif.findViewById(R.id.Cancel);
		final EditText E_Code = (EditText) pw_Gif.findViewById(R.id.E_Code);

		tf = TypeFace.Create(this);

		subject.setTypeface(tf);
		btnOK.setTypeface(tf);
		btnCancel.setTypeface(tf);
		E_Code.setTypeface(tf);

		// Cancel
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pw_Gif.dismiss();
			}
		});
		// OK
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// ie is true when there is no network connection.
				boolean ie = true;
				if (new NetworkConnection(context).isNetworkAvailable())
					ie = false;

				String code = E_Code.getText().toString();

				// Only a 12-character code is sent; an 11-character code goes straight to the
				// invalid-code message without a request.
				if (!ie && code.length() == 12) {
					dialog = ProgressDialog.show(AdManage.this, "", "درحال بررسی کد هدیه....", false);

					// Intialise Thread
					Thread thread = new Thread(new Runnable() {
						public void run() {

							String urlString = getResources().getString(R.string.CheckGiftUrl);
							try {
								HttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost(urlString);
								MultipartEntity req = new MultipartEntity();

								// Posts the code, the ad ID as sid, and the fid and fti set by the
								// tapped row's listener.
								req.addPart("Code", new StringBody(String.valueOf(E_Code.getText().toString())));
								req.addPart("sid", new StringBody(String.valueOf(Ad_ID)));
								req.addPart("fid", new StringBody(String.valueOf(fid)));
								req.addPart("fti", new StringBody(String.valueOf(fti)));

								post.setEntity(req);
								HttpResponse response = client.execute(post);
								resEntity = response.getEntity();

								// get stream from responce that was got from web
								final InputStream httpResponseStream = response.getEntity().getContent();
								final BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);

								// Only the first response line is read; an empty body gives null,
								// which becomes an empty array and falls to the invalid-code
								// branch.
								String returnData = httpResponseReader.readLine();
								httpResponseStream.close();

								runOnUiThread(new Runnable() {
									public void run() {
										dialog.dismiss();

										DecimalFormat priceFormat = new DecimalFormat("#,###");
										String MSG = "";

										// A valid reply has exactly five "&"-separated fields
										// starting with "1": field 1 is the price to show, field 2
										// "1" marks the factor paid, field 3 is the discount,
										// field 4 "1" shows a success toast. For
										// "1&15000&0&5000&1" the row shows 15,000 with a 5,000
										// gift note, stays unpaid, and the toast appears.
										String[] spl = returnData == null ? new String[0] : returnData.split("&");
										if (spl.length == 5 && spl[0].equals("1")) {
											// -------------------------
											if (strElement == "AdToShop") {
												// strElement, passed by the tapped row's listener,
												// selects which factor and which row views are
												// updated; each branch stores the discount, locks
												// the checkbox checked and hides the gift button.
												fAdToShop.Off = Double.parseDouble(spl[3]);
												fAdToShop.IsUsedOff = true;

												if (spl[2].equals("1"))
													fAdToShop.IsPaied = true;

												TextView t_AdToShop_Price = (TextView) pw_Pay.findViewById(R.id.t_AdToShop_Price);
												CheckBox ch_AdToShop = (CheckBox) pw_Pay.findViewById(R.id.ch_AdToShop);
												ImageButton g_AdToShop = (ImageButton) pw_Pay.findViewById(R.id.g_AdToShop);

												t_AdToShop_Price.setText(Number.toPersianNumber(priceFormat.format(Double.parseDouble(spl[1])) + " تومان"
														+ (fAdToShop.IsUsedOff ? " (" + priceFormat.format(fAdToShop.Off) + " تومان کد هدیه)" : "")));

												ch_AdToShop.setChecked(true);
												ch_AdToShop.setEnabled(false);
												g_AdToShop.setVisibility(ImageButton.INVISIBLE);

												MSG = "پرداخت فاکتور افزودن آگهی اضافه به فروشگاه";
											}
											// -------------------------
											else if (strElement == "Link") {
												fLink.Off = Double.parseDouble(spl[3]);
												fLink.IsUsedOff = true;

												if (spl[2].equals("1"))
													fLink.IsPaied = true;

												TextView t_Link_Price = (TextView) pw_Pay.findViewById(R.id.t_Link_Price);
												CheckBox ch_Link = (CheckBox) pw_Pay.findViewById(R.id.ch_Link);
												ImageButton g_Link = (ImageButton) pw_Pay.findViewById(R.id.g_Link);

												t_Link_Price.setText(Number.toPersianNumber(priceFormat.format(Double.parseDouble(spl[1])) + " تومان"
														+ (fLink.IsUsedOff ? " (" + priceFormat.format(fLink.Off) + " تومان کد هدیه)" : "")));

												ch_Link.setChecked(true);
												ch_Link.setEnabled(false);

												g_Link.setVisibility(ImageButton.INVISIBLE);

												MSG = "پرداخت فاکتور افزودن لینک";
											}
											// -------------------------
											else if (strElement == "Vip") {
												fVip.Off = Double.parseDouble(spl[3]);
												fVip.IsUsedOff = true;

												if (spl[2].equals("1"))
													fVip.IsPaied = true;

												TextView t_Vip_Price = (TextView) pw_Pay.findViewById(R.id.t_Vip_Price);
												CheckBox ch_Vip = (CheckBox) pw_Pay.findViewById(R.id.ch_Vip);
												ImageButton g_Vip = (ImageButton) pw_Pay.findViewById(R.id.g_Vip);

												t_Vip_Price.setText(Number.toPersianNumber(priceFormat.format(Double.parseDouble(spl[1])) + " تومان"
														+ (fVip.IsUsedOff ? " (" + priceFormat.format(fVip.Off) + " تومان کد هدیه)" : "")));

												ch_Vip.setChecked(true);
												ch_Vip.setEnabled(false);

												g_Vip.setVisibility(ImageButton.INVISIBLE);

												MSG = "پرداخت فاکتور افزودن ویژه آگهی";
											}
											// -------------------------
											else if (strElement == "Promotion") {
												fPromotion.Off = Double.parseDouble(spl[3]);
												fPromotion.IsUsedOff = true;

												if (spl[2].equals("1"))
													fPromotion.IsPaied = true;

												TextView t_Promotion_Price = (TextView) pw_Pay.findViewById(R.id.t_Promotion_Price);
												CheckBox ch_Promotion = (CheckBox) pw_Pay.findViewById(R.id.ch_Promotion);
												ImageButton g_Promotion = (ImageButton) pw_Pay.findViewById(R.id.g_Promotion);

												t_Promotion_Price.setText(Number.toPersianNumber(priceFormat.format(Double.parseDouble(spl[1])) + " تومان"
														+ (fPromotion.IsUsedOff ? " (" + priceFormat.format(fPromotion.Off) + " تومان کد هدیه)" : "")));

												ch_Promotion.setChecked(true);
												ch_Promotion.setEnabled(false);

												g_Promotion.setVisibility(ImageButton.INVISIBLE);

												MSG = "ارتقاء آگهی";
											}
											// -------------------------

											if (spl[4].equals("1")) {
												// When field 4 is "1" the success toast closes the
												// whole payment dialog when it is dismissed.
												DialogBox.ShowToast(context, MSG + "، انجام شد.", "Success", R.integer.Delay, new DialogBox.OnCloseListener() {
													public void onClose() {
														pw_Pay.dismiss();
													}
												});
											}

											pw_Gif.dismiss();

											TextView txtPrice = (TextView) pw_Pay.findViewById(R.id.txtPrice);
											// Total is recomputed from the updated factor, so the
											// new discount is subtracted from the sum.
											txtPrice.setText("جمع مبلغ: " + Number.toPersianNumber(priceFormat.format(CalcSumPrice())) + " تومان");

										}
										// کد هدیه نامعتبر
										else {
											// Rejected code: a full-screen error dialog replaces
											// pw_Dialog and closes on tap or after 2000 ms.
											Display display = getWindowManager().getDefaultDisplay();
											Point size = new Point();
											display.getSize(size);

											pw_Dialog = new Dialog(AdManage.this);
											pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											pw_Dialog.setContentView(R.layout.popup_error);

											pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
											pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
											pw_Dialog.getWindow().setLayout(size.x, size.y);

											TextView tx = (TextView) pw_Dialog.findViewById(R.id.TextView_Message);
											tx.setTypeface(tf);
											tx.setText("کد هدیه وارد شده نامعتبر است.");

											LinearLayout LinearLayout_Message = (LinearLayout) pw_Dialog.findViewById(R.id.LinearLayout_Message);
											LinearLayout_Message.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													pw_Dialog.dismiss();
												}
											});
											pw_Dialog.show();

											final Handler hndl = new Handler();
											hndl.postDelayed(new Runnable() {
												public void run() {
													try {
														if (pw_Dialog != null && pw_Dialog.isShowing())
															pw_Dialog.dismiss();
													} catch (Exception e) {
													}
												}
											}, 2000);
										}
									}
								});
							} catch (Exception ex) {
								// A failed request ends here without a message; the progress
								// dialog is still closed by the runnable below.
								ex.getMessage();
							}

							// Posted after the result runnable, so it dismisses the progress
							// dialog on every path, including exceptions.
							runOnUiThread(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
						}
					});
					thread.start();

				} else {
					// Missing network takes precedence over the code-length message.
					String msg = "";
					if (ie)
						msg = "اتصال به اینترنت برقرار نیست.";
					else if (code.length() != 12)
						msg = "کد هدیه وارد شده نامعتبر است.";

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);

					pw_Dialog = new Dialog(AdManage.this);
					pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Dialog.setContentView(R.layout.popup_error);

					pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pw_Dialog.getWindow().setLayout(size.x, size.y);

					TextView tx = (TextView) pw_Dialog.findViewById(R.id.TextView_Message);
					tx.setTypeface(tf);

					tx.setText(msg);

					LinearLayout LinearLayout_Message = (LinearLayout) pw_Dialog.findViewById(R.id.LinearLayout_Message);
					LinearLayout_Message.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pw_Dialog.dismiss();
						}
					});
					pw_Dialog.show();

					final Handler hndl = new Handler();
					hndl.postDelayed(new Runnable() {
						public void run() {
							try {
								if (pw_Dialog != null && pw_Dialog.isShowing())
									pw_Dialog.dismiss();
							} catch (Exception e) {
							}
						}
					}, 2000);
				}
			}
		});

		pw_Gif.show();
	}

	/**
	 * Sums Price minus Off over rows that are checked and not yet paid; with no pay dialog it
	 * returns 0. Example: link 10000 checked, VIP 20000 with Off 5000 checked, promotion unchecked
	 * gives 25000. Checkboxes may be null because the add-to-shop or link row can be removed from
	 * the dialog.
	 */
	private double CalcSumPrice() {

		double sum = 0;

		if (pw_Pay != null) {
			CheckBox ch_AdToShop = (CheckBox) pw_Pay.findViewById(R.id.ch_AdToShop);
			CheckBox ch_Link = (CheckBox) pw_Pay.findViewById(R.id.ch_Link);
			CheckBox ch_Vip = (CheckBox) pw_Pay.findViewById(R.id.ch_Vip);
			CheckBox ch_Promotion = (CheckBox) pw_Pay.findViewById(R.id.ch_Promotion);

			if (ch_AdToShop != null && ch_AdToShop.isChecked() && !fAdToShop.IsPaied)
				sum += (fAdToShop.Price - fAdToShop.Off);

			if (ch_Link != null && ch_Link.isChecked() && !fLink.IsPaied)
				sum += (fLink.Price - fLink.Off);

			if (ch_Vip != null && ch_Vip.isChecked() && !fVip.IsPaied)
				sum += (fVip.Price - fVip.Off);

			if (ch_Promotion != null && ch_Promotion.isChecked() && !fPromotion.IsPaied)
				sum += (fPromotion.Price - fPromotion.Off);
		}

		return sum;
	}

	/**
	 * Refreshes the total label and OK button; it expects pw_Pay to exist and is called only from
	 * the dialog's checkbox listeners.
	 */
	private void PriceChange() {
		final DecimalFormat priceFormat = new DecimalFormat("#,###");

		TextView txtPrice = (TextView) pw_Pay.findViewById(R.id.txtPrice);
		Button btnOK = (Button) pw_Pay.findViewById(R.id.OK);

		double sumPay = CalcSumPrice();

		txtPrice.setText("جمع مبلغ: " + Number.toPersianNumber(priceFormat.format(sumPay)) + " تومان");

		if (sumPay <= 0) {
			btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_disabled_holo_light);
			btnOK.setEnabled(false);
		} else {
			btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
			btnOK.setEnabled(true);
		}
	}

	/**
	 * Lists the selected services as codes each followed by ";", with the same conditions as
	 * CalcSumPrice so the items sent match the total; link and VIP checked gives
	 * "Cost_Link;Cost_Vip;", and nothing selected gives "".
	 */
	private String getPayItems() {

		String result = "";

		if (pw_Pay != null) {
			CheckBox ch_AdToShop = (CheckBox) pw_Pay.findViewById(R.id.ch_AdToShop);
			CheckBox ch_Link = (CheckBox) pw_Pay.findViewById(R.id.ch_Link);
			CheckBox ch_Vip = (CheckBox) pw_Pay.findViewById(R.id.ch_Vip);
			CheckBox ch_Promotion = (CheckBox) pw_Pay.findViewById(R.id.ch_Promotion);

			if (ch_AdToShop != null && ch_AdToShop.isChecked() && !fAdToShop.IsPaied)
				result += "Cost_Ad;";
			if (ch_Link != null && ch_Link.isChecked() && !fLink.IsPaied)
				result += "Cost_Link;";
			if (ch_Vip != null && ch_Vip.isChecked() && !fVip.IsPaied)
				result += "Cost_Vip;";
			if (ch_Promotion != null && ch_Promotion.isChecked() && !fPromotion.IsPaied)
				result += "Cost_Promotion;";
		}

		return result;
	}

	/**
	 * Returns true without inflating anything, so the options menu has no items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An empty title or "100" closes the screen; "Fav" adds the ad to favourites.
		if (!item.getTitle().equals("") && !item.getTitle().equals("100")) {
			if (item.getTitle().equals("Fav")) {
				SharedPreferences settings = getSharedPreferences("FavInfo", 0);
				String Fav = settings.getString("Fav", "");
				if (Fav == null)
					Fav = "";

				// Favourites are a ";"-terminated ID list in the FavInfo preferences; "12;34;"
				// with ad 56 becomes "12;34;56;", while an ID already present leaves it unchanged.
				// An empty list splits to one empty element, so the ID is appended.
				String[] spl = Fav.split(";");

				int i = 0;
				for (; i < spl.length; i++) {
					if (spl[i].equals(Ad_ID))
						break;
				}
				if (i >= spl.length)
					Fav = Fav + Ad_ID + ";";

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Fav", Fav);
				editor.commit();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				pw_Message = new PopupWindow(inflater.inflate(R.layout.popup_message, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				TextView tx = (TextView) pw_Message.getContentView().findViewById(R.id.TextView_Message);
				tx.setTypeface(tf);
				tx.setText("به لیست دلخواه افزوده شد.");

				LinearLayout LinearLayout_Message = (LinearLayout) pw_Message.getContentView().findViewById(R.id.LinearLayout_Message);
				LinearLayout_Message.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pw_Message.dismiss();
					}
				});
				pw_Message.setTouchable(true);
				pw_Message.setAnimationStyle(R.style.PopupAnimation);
				pw_Message.showAtLocation(main, Gravity.CENTER, 0, 0);
			}
			// اشتراک‌گذاری
			else if (item.getTitle().equals("Share")) {

			}
		} else {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back closes the bottom-menu popup first, then the error popup; only when neither is showing
	 * does it return RESULT_OK with SaveComplete "1" and finish.
	 */
	@Override
	public void onBackPressed() {
		if (cheatSheet != null)
			cheatSheet.cancel();

		if (pw_Image != null && pw_Image.isShowing())
			pw_Image.dismiss();
		else if (pw_Mesasge != null && pw_Mesasge.isShowing())
			pw_Mesasge.dismiss();
		else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("SaveComplete", "1");
			setResult(Activity.RESULT_OK, resultIntent);
			finishActivity(Activity.RESULT_OK);

			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Menu key is consumed so it has no effect here.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		}

		return super.onKeyDown(keycode, e);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Request 1 is shared by the payment browser and several bottom-menu screens; only a
			// result carrying IsCommitPay "1" closes the pay dialog and reloads the ad to pick up
			// the new factor state.
			if (requestCode == 1) { // 1:Pay
				if (resultCode == Activity.RESULT_OK && data != null) {
					String IsCommitPay = data.getStringExtra("IsCommitPay");
					if (IsCommitPay != null && IsCommitPay.equals("1")) {

						if (pw_Pay != null && pw_Pay.isShowing())
							pw_Pay.dismiss();

						// فاکتور جدید
						LoadData();
					}
				}
			} else if (requestCode == 111) // 111:Ads
			{
				// Request 111 comes from the edit screen or AuthPhone; the returned city name
				// replaces the filter's, becoming null when the extra is absent, and SaveComplete
				// "1" triggers a reload.
				if (resultCode == Activity.RESULT_OK && data != null) {

					String SaveComplete = data.getStringExtra("SaveComplete");
					try {
						af.SearchCityName = data.getStringExtra("SearchCityName");
					} catch (Exception e) {
						af.SearchCityName = "";
					}

					if (SaveComplete != null && SaveComplete.equals("1")) {
						LoadData();
					}
				}
			}

		} catch (Exception ex) {

		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// <!---Begin Bottom Menu->

	private void prepareBottomMenu() {
		// get City Name
		SharedPreferences settings = getSharedPreferences("Setting", 0);
		// City name preference wins; otherwise the config table's city is used, or "" when there
		// is no config row.
		String codeCityName = settings.getString("CityName", "");
		if (codeCityName != null && !codeCityName.equals(""))
			SearchCityName = codeCityName;
		else {
			// get CityName id from config table
			tbl_Config config = new tbl_Config(context).getConfig();
			if (config == null)
				SearchCityName = "";
			else if (codeCityName == null || codeCityName.equals(""))
				SearchCityName = config.City;
		}

		// قرار دادن شهر از تنظیمات
		final long City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;

		// Stored in the field because the popup listeners below inflate their layouts later.
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		TextView AdNewText = (TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(tf);

		// With a stored shop ID and a network, a user with both UM and UE data gets them copied
		// into the AdData preferences and goes to AdNew with C "null"; otherwise AuthPhone.
		// Without a shop ID a popup offers new ad or new shop.
		RelativeLayout AdNewButton = (RelativeLayout) findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			public void onClick(View view) {
				String _Shop_ID = "";
				_Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");

				if (!_Shop_ID.equals("")) {
					if (new NetworkConnection(context).isNetworkAvailable()) {
						if (!Setting.Get(context, "UserData", "UM").equals("") && !Setting.Get(context, "UserData", "UE").equals("")) {
							// ذخیره شماره تلفن اولیه
							SharedPreferences settings = getSharedPreferences("AdData", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Email", Setting.Get(context, "UserData", "UE"));
							editor.putBoolean("IsShowEmail", false);
							editor.putString("Phone", Setting.Get(context, "UserData", "UM"));
							editor.commit();

							// قرار دادن شهر از تنظیمات
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, af == null ? SearchCityName : af.SearchCityName);

							IsAllCitiesSelected = false;

							Intent i = new Intent(context, AdNew.class);
							i.putExtra("C", "null");
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);

						} else {
							// قرار دادن شهر از تنظیمات
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, af == null ? SearchCityName : af.SearchCityName);

							IsAllCitiesSelected = false;

							Intent i = new Intent(context, AuthPhone.class);
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);

						}
					} else
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				} else {

					// Root layout is the anchor for the full-screen popup; tapping its container
					// closes it.
					RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					LinearLayout_container.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pw_Image.dismiss();
						}
					});

					TextView txtAdNew = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdNew);
					txtAdNew.setTypeface(tf);
					LinearLayout Button_AdNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
								// قرار دادن شهر از تنظیمات
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);

								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "1");
								i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
								startActivityForResult(i, 111);

								pw_Image.dismiss();
							} else
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
						}
					});

					TextView txtShopNew = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopNew);
					txtShopNew.setTypeface(tf);
					LinearLayout Button_ShopNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							if (new NetworkConnection(context).isNetworkAvailable()) {
								// قرار دادن شهر از تنظیمات
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);

								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "0");
								i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
								startActivity(i);

								pw_Image.dismiss();
							} else
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
						}
					});

					SharedPreferences shopSettings = getSharedPreferences("ShopInfo", 0);
					String Shop_ID = shopSettings.getString("Shop_ID", "");

					// When the ShopInfo preferences hold a real shop ID (not empty and not "null")
					// the new-shop button is disabled and greyed by changing its first two
					// children.
					if (Shop_ID != null && !Shop_ID.equals("") && !Shop_ID.equals("null")) {

						Button_ShopNew.setEnabled(false);
						((ImageView) Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
						((TextView) Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
					}

					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});

		TextView MenuText = (TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(tf);

		RelativeLayout MenuButton = (RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// overridePendingTransition(0, 0) switches off the transition animation for the
				// menu and category screens.
				Intent i = new Intent(context, MenuPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				overridePendingTransition(0, 0);

			}
		});

		TextView CategoryText = (TextView) findViewById(R.id.CategoryText);
		CategoryText.setTypeface(tf);

		RelativeLayout CategoryButton = (RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent i = new Intent(context, CategoryPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});

		TextView SearchingText = (TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(tf);

		RelativeLayout SearchingButton = (RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String _Shop_ID = "";
				_Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");

				// No stored email and no shop opens Login; email without shop opens MyAds; with a
				// shop a popup offers managing ads or the shop. All of them use request code 1.
				if (Setting.Get(context, "UserInfo", "Email").equals("") && _Shop_ID.equals("")) {
					Intent i = new Intent(context, Login.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				} else {
					if (_Shop_ID.equals("")) {
						Intent i = new Intent(context, MyAds.class);
						i.putExtra("IsAdHome", IsAdHome);
						startActivityForResult(i, 1);
					} else {

						RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
						pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
						LinearLayout_container.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								pw_Image.dismiss();
							}
						});

						TextView txtAdManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdManage);
						txtAdManage.setTypeface(tf);
						LinearLayout Button_AdManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdManage);
						Button_AdManage.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (new NetworkConnection(context).isNetworkAvailable()) {
									Intent i = new Intent(context, MyAds.class);
									i.putExtra("IsAdHome", IsAdHome);
									startActivityForResult(i, 1);

									pw_Image.dismiss();
								} else
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						});

						TextView txtShopManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopManage);
						txtShopManage.setTypeface(tf);
						LinearLayout Button_ShopManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
						Button_ShopManage.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {

								if (new NetworkConnection(context).isNetworkAvailable()) {
									Intent i = new Intent(context, LoginShop.class);
									i.putExtra("IsAdHome", IsAdHome);
									startActivityForResult(i, 1);

									pw_Image.dismiss();
								} else
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						});

						pw_Image.setTouchable(true);
						pw_Image.setAnimationStyle(R.style.PopupAnimation);
						pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
					}
				}
			}
		});

		TextView MainPageText = (TextView) findViewById(R.id.MainPageText);
		MainPageText.setTypeface(tf);

		RelativeLayout MainPageButton = (RelativeLayout) findViewById(R.id.MainPageButton);
		MainPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Home button opens Home when IsAdHome is "1", otherwise HomeShop, with the bottom
				// menu's city name and an empty category.
				Intent i = new Intent(context, IsAdHome.equals("1") ? Home.class : HomeShop.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("SearchCategoryID", "");
				startActivityForResult(i, 1);

				overridePendingTransition(0, 0);
			}
		});
	}

	// <!---Begin Tag ShowToast->
	@SuppressLint("InflateParams")
	private void ShowToast(String txt) {
		// Cancels the previous toast first so quick taps on chart points replace the label instead
		// of queueing toasts; the new one uses the custom toast layout, the app typeface and
		// centred gravity.
		if (cheatSheet != null)
			cheatSheet.cancel();

		ViewGroup VV = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(R.layout.toast, null);
		cheatSheet = Toast.makeText(context, txt, Toast.LENGTH_LONG);

		TextView txtMessage = (TextView) VV.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(TypeFace.Create(context));
		txtMessage.setText(txt);

		cheatSheet.setView(VV);
		cheatSheet.setGravity(Gravity.CENTER, 0, 0);

		cheatSheet.show();
	}

}
