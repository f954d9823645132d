/*
 * Drives a shop owner's login and shop management screen. When the "ShopInfo" preferences hold a
 * UserName, PerepareForm shows the shop's status and loads its data and billing factors through
 * two Shop.Find calls. It then wires the edit, delete, sign-out, statistics, new-ad and payment
 * actions. Otherwise it removes the management views and shows an email and password form with
 * password recovery. Network requests run on plain threads and post their results back through
 * runOnUiThread. The payment dialog, ShowGift, CalcSumPrice, PriceChange and getPayItems all share
 * pw_Pay's checkboxes and the four ShopFactor fields, so the dialog must be built before the
 * others run.
 */
package ir.BRARENEX;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import ir.BRARENEX.Common.AndroidBaseClass;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.ShopHolder;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.FactorShopExtra;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.Shop;
import ir.BRARENEX.Model.ShopFactor;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginShop extends Activity {
	/**
	 * Holds the activity itself, so anonymous listeners and background threads can reach the
	 * activity where `this` would mean the inner class.
	 */
	Context context;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+";
	/**
	 * One progress dialog shared by the initial load, delete, login, recovery and gift check. Each
	 * operation replaces the reference, so later dismiss calls act on the most recently shown
	 * dialog.
	 */
	ProgressDialog dialog = null;

	Typeface typeface;
	LayoutInflater inflater;
	TextView TextView_Username;
	TextView TextView_UsernameEmail;
	TextView TextView_Password;
	TextView TextView_Status;
	TextView TextView_MyShopTitle;
	/**
	 * A detached TextView created only to fill a slot of the ShopHolder built in PerepareForm; it
	 * is never added to the layout.
	 */
	TextView ShopCount;
	private Dialog dialog_Question;
	/**
	 * Assigned only in the logged-in branch of PerepareForm. The payment button's listener reads
	 * its CreateDate view, so payment depends on that branch having run.
	 */
	ShopHolder shopHolder;
	/**
	 * Shop_ID, CityName and Name are copied from the "ShopInfo" preferences in the logged-in
	 * branch. CityName is also overwritten by the ShopNew result in onActivityResult.
	 */
	String Shop_ID;
	String CityName;
	String Name;
	/**
	 * Passed to the first Shop.Find call as the list it works with for shop statistics.
	 */
	List<Item> Statistic = new ArrayList<Item>();
	/**
	 * factorExtra and the four ShopFactor objects are handed to the first Shop.Find call. The
	 * payment dialog and the gift flow then read and change them. A factor with ID 0 is treated
	 * throughout as "no such factor exists yet".
	 */
	FactorShopExtra factorExtra = new FactorShopExtra();
	ShopFactor fLink = new ShopFactor();
	ShopFactor fVip = new ShopFactor();
	ShopFactor fSpecialType = new ShopFactor();
	ShopFactor fExtend = new ShopFactor();
	/**
	 * fid and fti carry the factor ID and item ID from the tapped gift button's tags to the
	 * background gift-check request. They are set just before ShowGift opens.
	 */
	long fid = 0;
	long fti = 0;
	/**
	 * Overwritten with the response entity by every HTTP helper in this class.
	 */
	HttpEntity resEntity;
	/**
	 * Filled by prepareBottomMenu and forwarded by the bottom-menu buttons as the city to search
	 * in.
	 */
	String SearchCityName = "";
	/**
	 * Defaults to "0" unless the launching intent supplies it. It is passed along by the bottom
	 * menu and decides whether the main-page button opens Home or HomeShop.
	 */
	String IsAdHome = "0";

	/**
	 * The popup fields are reused. Each action builds a new window into the same field, so only
	 * the most recent popup of each kind can be dismissed through it; onBackPressed looks only at
	 * pw_Image.
	 */
	private Dialog pw_Dialog;
	private Dialog pw_chPass;
	private PopupWindow pw_Image;
	private PopupWindow pw_Mesasge;
	private PopupWindow pw_Error;
	private Dialog pw_Gif;
	private Dialog pw_Pay;

	/**
	 * View.setLayoutDirection below needs API 17, which is why the NewApi lint warning is
	 * suppressed here.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById call, and context and typeface must
		// be set before PerepareForm and prepareBottomMenu use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginshop);

		context = this;
		typeface = TypeFace.Create(this);
		ShopCount = new TextView(context);

		// Paints the action bar red and forces the window to left-to-right layout regardless of
		// the device locale.
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.Red)));
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		// The custom action bar view is kept in a field because the logged-out branch of
		// PerepareForm looks up a child of it.
		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_loginshop, null);
		ImageButton LogoButton = (ImageButton) mCustomView
				.findViewById(R.id.LogoButton);
		// The logo in the action bar acts as a back button and just closes this screen.
		LogoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ShareButton must be found before PerepareForm runs, because PerepareForm passes it to
		// both ShopHolders or hides it when logged out.
		ShareButton = (ImageButton) mCustomView.findViewById(R.id.ShareButton);
		TextView TextView_MessageTitle = (TextView) mCustomView
				.findViewById(R.id.TextView_MessageTitle);
		TextView_MessageTitle.setTypeface(typeface);
		TextView_MessageTitle.setText("مدیریت فروشگاه من");

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Any touch on the scroll area clears visible help tooltips. Returning false lets the
		// ScrollView still handle the touch and scroll.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CheatSheet.Clear();
				return false;
			}
		});

		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// main is the anchor view for every PopupWindow shown with showAtLocation in this class.
		main = (LinearLayout) findViewById(R.id.main);

		// Builds the form for the current login state before the intent extras are read; the
		// listeners read IsAdHome only when clicked.
		PerepareForm();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("IsAdHome") != null) {
				IsAdHome = extras.getString("IsAdHome");
			}
		}
		prepareBottomMenu();
	}

	private LinearLayout main;
	View mCustomView;
	LinearLayout ll_ShopBackground;
	ImageButton ShareButton;

	/**
	 * Builds the whole screen from the current "ShopInfo" preferences. It is called again after a
	 * delete, a committed payment, a completed gift or a saved edit, and each time it re-finds the
	 * views and re-registers every listener.
	 */
	private void PerepareForm() {
		LinearLayout Linear_Status = (LinearLayout) findViewById(R.id.Linear_Status);
		TextView txt_Status_Refuse = (TextView) findViewById(R.id.txt_Status_Refuse);
		TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
		Button Button_Exit = (Button) findViewById(R.id.Button_Exit);
		Button Button_Delete = (Button) findViewById(R.id.btnDelete);
		LinearLayout Linear_MyShop = (LinearLayout) findViewById(R.id.Linear_MyShop);
		TextView Text_MyShop = (TextView) findViewById(R.id.Text_MyShop);
		Button btnEdit = (Button) findViewById(R.id.btnEdit);
		Button Button_MyShopStatistic = (Button) findViewById(R.id.btnChart);
		LinearLayout Button_AdNew = (LinearLayout) findViewById(R.id.Button_AdNew);
		TextView txtAdNew = (TextView) findViewById(R.id.txtAdNew);
		LinearLayout Button_Pay = (LinearLayout) findViewById(R.id.btnPay);
		TextView txtPay = (TextView) findViewById(R.id.txtPay);
		LinearLayout Linear_ExitMyAd = (LinearLayout) findViewById(R.id.Linear_ExitMyAd);
		LinearLayout Linear_Email = (LinearLayout) findViewById(R.id.Linear_Email);
		TextView_Username = (TextView) findViewById(R.id.TextView_Username);
		TextView_UsernameEmail = (TextView) findViewById(R.id.TextView_UsernameEmail);
		TextView_MyShopTitle = (TextView) findViewById(R.id.TextView_MyShopTitle);
		TextView_Password = (TextView) findViewById(R.id.TextView_Password);
		TextView TextView_Email = (TextView) findViewById(R.id.TextView_Email);
		// The email field is an AutoCompleteTextView so it can offer the device's account names as
		// suggestions.
		final AutoCompleteTextView EditText_Email = (AutoCompleteTextView) findViewById(R.id.EditText_Email);
		final TextView EditText_Password = (TextView) findViewById(R.id.EditText_Password);
		final TextView TextView_UserTitle = (TextView) findViewById(R.id.TextView_UserTitle);

		// ///////HELP//////////
		CheatSheet.setup(findViewById(R.id.hlp_EmailShopLogin),
				findViewById(R.id.hlp_EmailShopLogin),
				R.string.hlp_EmailShopLogin);
		CheatSheet.setup(findViewById(R.id.hlp_PasswordShopLogin),
				findViewById(R.id.hlp_PasswordShopLogin),
				R.string.hlp_PasswordShopLogin);

		// Any exception while reading accounts, such as a SecurityException when account access is
		// not granted, is swallowed so the form still works without suggestions.
		try {
			// Stricter than emailPattern: case-insensitive and limited to a 2–4 letter suffix. It
			// only filters which account names are suggested, not what the user may type.
			final Pattern EMAIL_PATTERN = Pattern.compile(
					"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$",
					Pattern.CASE_INSENSITIVE);
			Account[] accounts = AccountManager.get(this).getAccounts();
			// A HashSet drops account names that appear more than once, for example the same
			// address registered under two account types.
			Set<String> emailSet = new HashSet<String>();
			for (Account account : accounts) {
				if (EMAIL_PATTERN.matcher(account.name).matches()) {
					emailSet.add(account.name);
				}
			}
			EditText_Email.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(
							emailSet)));
			// A threshold of 1 makes suggestions appear after the first typed character instead of
			// the default two.
			EditText_Email.setThreshold(1);
		} catch (Exception ex) {
		}

		txt_Status_Refuse.setTypeface(typeface);
		btnEdit.setTypeface(typeface);
		txtStatus.setTypeface(typeface);
		Button_Exit.setTypeface(typeface);
		Button_Delete.setTypeface(typeface);
		Text_MyShop.setTypeface(typeface);
		Button_MyShopStatistic.setTypeface(typeface);
		txtPay.setTypeface(typeface);
		txtAdNew.setTypeface(typeface);
		TextView_Username.setTypeface(typeface);
		TextView_UsernameEmail.setTypeface(typeface);
		TextView_MyShopTitle.setTypeface(typeface);
		TextView_Password.setTypeface(typeface);
		EditText_Email.setTypeface(typeface);
		EditText_Password.setTypeface(typeface);
		TextView_Email.setTypeface(typeface);
		TextView_UserTitle.setTypeface(typeface);

		// When the status text equals the awaiting-payment label, editing is refused and the OK
		// button of the message opens the payment dialog by calling performClick on the pay
		// button, reusing its listener. Otherwise a full-screen popup offers shop management or ad
		// management.
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status view is read at click time, after Shop.Find has had the chance to
				// fill it, rather than when the listener was registered.
				TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
				if (txtStatus.getText().toString()
						.equals("در انتظار پرداخت")) {
					DialogBox.ShowMessage(
							LoginShop.this,
							"مدیریت فروشگاه!",
							"ویرایش فروشگاه پس از تمدید فروشگاه میسر خواهد بود. لطفا از گزینه سفارشی سازی استفاده نمایید.",
							"Error", new DialogBox.OnOKListener() {
								@Override
								public void onOK() {
									LinearLayout Button_Pay = (LinearLayout) findViewById(R.id.btnPay);
									Button_Pay.performClick();
								}
							}, null);
				} else {
					// Width and height -1 are MATCH_PARENT, so the popup covers the screen.
					// Tapping its container, the area around the choices, dismisses it.
					pw_Image = new PopupWindow(inflater.inflate(
							R.layout.popup_shopedit, null, false), -1, -1);
					LinearLayout LinearLayout_container = (LinearLayout) pw_Image
							.getContentView().findViewById(
									R.id.LinearLayout_container);
					LinearLayout_container
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pw_Image.dismiss();
								}
							});
					Button Button_MyShopManagement = (Button) pw_Image
							.getContentView().findViewById(
									R.id.Button_MyShopManagement);
					Button Button_MyAdShopManagement = (Button) pw_Image
							.getContentView().findViewById(
									R.id.Button_MyAdShopManagement);

					Button_MyShopManagement.setTypeface(typeface);
					Button_MyAdShopManagement.setTypeface(typeface);

					Button_MyShopManagement
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									// The city ID is resolved in two steps. The item named by the
									// CityName resource gives a group ID, and the value matching
									// the shop's CityName inside that group gives the city. A
									// missing city sends an empty CityID extra.
									if (new NetworkConnection(LoginShop.this.context)
											.isNetworkAvailable()) {
										long City_ID = new tbl_Item(
												LoginShop.this)
												.Find(getResources().getString(
														R.string.CityName)).ID;
										tbl_ItemValue city = new tbl_ItemValue(
												LoginShop.this).Find(City_ID,
												CityName);

										// Starts the shop editor with request code 111.
										// onActivityResult handles that code by updating CityName
										// and rebuilding the form when SaveComplete is "1".
										Intent i = new Intent(
												LoginShop.this,
												ShopNew.class);
										i.putExtra("C",
												LoginShop.this.Shop_ID);
										i.putExtra("CityID",
												city == null ? "" : String
														.valueOf(city.ID));
										i.putExtra("SearchCityName",
												LoginShop.this.CityName);
										i.putExtra("SearchCategoryID", "0");
										i.putExtra("State_ID", "");
										i.putExtra("SearchText", "");
										startActivityForResult(i, 111);
									} else {
										LayoutInflater inflater = (LayoutInflater) LoginShop.this.context
												.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										pw_Error = new PopupWindow(
												inflater.inflate(
														R.layout.popup_error,
														null, false), -1, -1);
										TextView tx = (TextView) pw_Error
												.getContentView().findViewById(
														R.id.TextView_Message);
										tx.setTypeface(typeface);
										tx.setText("اتصال به اینترنت برقرار نیست.");
										LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
												.getContentView().findViewById(
														R.id.LinearLayout_Message);
										LinearLayout_Message
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														pw_Error.dismiss();
													}
												});
										pw_Error.setTouchable(true);
										pw_Error.setAnimationStyle(R.style.PopupAnimation);
										pw_Error.showAtLocation(main,
												Gravity.CENTER, 0, 0);
									}
									// The choice popup is dismissed in both branches, so after an
									// offline error only the error popup remains.
									pw_Image.dismiss();
								}
							});
					Button_MyAdShopManagement
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									if (new NetworkConnection(LoginShop.this.context)
											.isNetworkAvailable()) {
										// Opens MyAds only when a UserName is stored. With an
										// empty one the tap does nothing except close the popup.
										SharedPreferences settings = getSharedPreferences(
												"ShopInfo", MODE_PRIVATE);
										String UserName = settings.getString(
												"UserName", "");
										if (!UserName.equals("")) {
											Intent i = new Intent(
													LoginShop.this,
													MyAds.class);
											i.putExtra("UserName", UserName);
											startActivityForResult(i, 1);
										}
									} else {
										LayoutInflater inflater = (LayoutInflater) LoginShop.this.context
												.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										pw_Error = new PopupWindow(
												inflater.inflate(
														R.layout.popup_error,
														null, false), -1, -1);
										TextView tx = (TextView) pw_Error
												.getContentView().findViewById(
														R.id.TextView_Message);
										tx.setTypeface(typeface);
										tx.setText("اتصال به اینترنت برقرار نیست.");
										LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
												.getContentView().findViewById(
														R.id.LinearLayout_Message);
										LinearLayout_Message
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														pw_Error.dismiss();
													}
												});
										pw_Error.setTouchable(true);
										pw_Error.setAnimationStyle(R.style.PopupAnimation);
										pw_Error.showAtLocation(main,
												Gravity.CENTER, 0, 0);
									}
									pw_Image.dismiss();
								}
							});

					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		// Deleting is guarded by the same awaiting-payment check as editing and redirects to
		// payment in the same way.
		Button_Delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
				if (txtStatus.getText().toString()
						.equals("در انتظار پرداخت")) {
					DialogBox
							.ShowMessage(
									LoginShop.this,
									"مدیریت فروشگاه!",
									"حذف فروشگاه پس از تمدید فروشگاه میسر خواهد بود. لطفا از گزینه سفارشی سازی استفاده نمایید.",
									"Error", new DialogBox.OnOKListener() {
										@Override
										public void onOK() {
											LinearLayout Button_Pay = (LinearLayout) findViewById(R.id.btnPay);
											Button_Pay.performClick();
										}
									}, null);
				} else {
					// A confirmation dialog with no title bar. The transparent ColorDrawable(0)
					// background lets the layout's own shape show instead of the default dialog
					// frame.
					dialog_Question = new Dialog(LoginShop.this.context);
					dialog_Question.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_Question.setContentView(R.layout.popup_question);
					dialog_Question.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;
					dialog_Question.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					TextView Subject = (TextView) dialog_Question
							.findViewById(R.id.Subject);
					TextView Message = (TextView) dialog_Question
							.findViewById(R.id.Message);
					ImageView Icon = (ImageView) dialog_Question
							.findViewById(R.id.Icon);
					Button OK = (Button) dialog_Question.findViewById(R.id.OK);
					Button Cancel = (Button) dialog_Question
							.findViewById(R.id.Cancel);
					Subject.setTypeface(typeface);
					Message.setTypeface(typeface);
					OK.setTypeface(typeface);
					Cancel.setTypeface(typeface);
					Icon.setImageResource(R.drawable.alert);
					Subject.setText("هشدار حذف فروشگاه !");
					Message.setText("در صورت تایید، آدرس اینترنتی و نام اختصاصی این فروشگاه حذف و آگهی های ثبت شده در فروشگاه بصورت عادی نمایش داده می شوند. \n آیا مطمئن هستید؟");
					OK.setText("قبول");
					Cancel.setText("بی خیال");
					Cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog_Question.dismiss();
						}
					});
					OK.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The confirmation closes before the network check, so the offline
							// error popup appears over the plain screen.
							dialog_Question.dismiss();
							if (new NetworkConnection(LoginShop.this.context)
									.isNetworkAvailable()) {
								dialog = ProgressDialog
										.show(LoginShop.this.context,
												"",
												"درحال حذف فروشگاه...",
												false);
								dialog.show();
								// The delete request runs on its own thread because Android
								// forbids network calls on the main thread.
								new Thread(new Runnable() {
									public void run() {
										DeleteShop();
									}
								}).start();
							} else {
								LayoutInflater inflater = (LayoutInflater) LoginShop.this.context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								pw_Error = new PopupWindow(inflater.inflate(
										R.layout.popup_error, null, false), -1,
										-1);
								TextView tx = (TextView) pw_Error
										.getContentView().findViewById(
												R.id.TextView_Message);
								tx.setTypeface(typeface);
								tx.setText("اتصال به اینترنت برقرار نیست.");
								LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
										.getContentView().findViewById(
												R.id.LinearLayout_Message);
								LinearLayout_Message
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												pw_Error.dismiss();
											}
										});
								pw_Error.setTouchable(true);
								pw_Error.setAnimationStyle(R.style.PopupAnimation);
								pw_Error.showAtLocation(main, Gravity.CENTER,
										0, 0);
							}
						}

						// Posts Shop_ID as a multipart field and reads the whole body. Only the
						// exact body "1" counts as success, because every line is read back with a
						// "\n" appended. On success it clears the four "ShopInfo" keys and calls
						// PerepareForm on the UI thread, which then takes the logged-out branch.
						private void DeleteShop() {
							String urlString = getResources().getString(
									R.string.DeleteShopUrl);
							try {
								HttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost(urlString);
								MultipartEntity reqEntity = new MultipartEntity();
								reqEntity.addPart("Shop_ID", new StringBody(Shop_ID));
								post.setEntity(reqEntity);
								HttpResponse response = client.execute(post);
								resEntity = response.getEntity();

								InputStream httpResponseStream = response
										.getEntity().getContent();
								String returnData = "";
								// The body is decoded byte for byte as ISO-8859-1 through an
								// 8-character buffer. That is enough for the short numeric codes
								// compared below.
								BufferedReader httpResponseReader = new BufferedReader(
										new InputStreamReader(
												httpResponseStream, "iso-8859-1"),
										8);
								String line = null;
								while ((line = httpResponseReader.readLine()) != null) {
									returnData = returnData + line + "\n";
								}
								httpResponseStream.close();
								// Example: a body of "1" becomes "1\n" and matches; "1\r\n"
								// becomes "1\r\n" and falls through to the error branch.
								if (returnData.equals("1\n")) {
									dialog.dismiss();
									final LayoutInflater inflater = (LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												pw_Mesasge = new PopupWindow(
														inflater.inflate(
																R.layout.popup_message,
																null, false),
														-1, -1);
												TextView tx = (TextView) pw_Mesasge
														.getContentView()
														.findViewById(
																R.id.TextView_Message);
												tx.setTypeface(typeface);
												tx.setText("فروشگاه شما بصورت کامل حذف گردید.");

												LinearLayout LinearLayout_Message = (LinearLayout) pw_Mesasge
														.getContentView()
														.findViewById(
																R.id.LinearLayout_Message);
												LinearLayout_Message
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																pw_Mesasge
																		.dismiss();
															}
														});
												pw_Mesasge.setTouchable(true);
												pw_Mesasge
														.setAnimationStyle(R.style.PopupAnimation);
												pw_Mesasge
														.showAtLocation(
																main,
																Gravity.CENTER,
																0, 0);
												// Emptying UserName is what switches the rebuilt
												// form to the login layout. Shop_ID, CityName and
												// Name are cleared so no stale shop data survives.
												SharedPreferences settings = getSharedPreferences(
														"ShopInfo",
														MODE_PRIVATE);
												SharedPreferences.Editor editor = settings
														.edit();
												editor.putString("Shop_ID", "");
												editor.putString("CityName", "");
												editor.putString("Name", "");
												editor.putString("UserName", "");
												editor.commit();
												PerepareForm();
											} catch (Exception ex) {

											}
										}
									});
								} else {
									// Any non-success body shows a generic "cannot delete now"
									// popup and leaves the stored shop data untouched.
									dialog.dismiss();
									final LayoutInflater inflater = (LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												pw_Mesasge = new PopupWindow(
														inflater.inflate(
																R.layout.popup_error,
																null, false),
														-1, -1);
												TextView tx = (TextView) pw_Mesasge
														.getContentView()
														.findViewById(
																R.id.TextView_Message);
												tx.setTypeface(typeface);
												tx.setText("فعلا حذف فروشگاه امکان پذیر نیست.");

												LinearLayout LinearLayout_Message = (LinearLayout) pw_Mesasge
														.getContentView()
														.findViewById(
																R.id.LinearLayout_Message);
												LinearLayout_Message
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																pw_Mesasge
																		.dismiss();
															}
														});
												pw_Mesasge.setTouchable(true);
												pw_Mesasge
														.setAnimationStyle(R.style.PopupAnimation);
												pw_Mesasge
														.showAtLocation(
																main,
																Gravity.CENTER,
																0, 0);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});

								}

							} catch (Exception ex) {
								// A failed request only closes the progress dialog; no message is
								// shown to the user.
								dialog.dismiss();
							}
						}
					});
					dialog_Question.show();
				}

			}
		});
		// Sign-out asks for confirmation first. On OK it empties the user and shop keys, closes
		// this screen and opens Login.
		Button_Exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog_Question = new Dialog(LoginShop.this.context);
				dialog_Question.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_Question.setContentView(R.layout.popup_question);
				dialog_Question.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;
				dialog_Question.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				TextView Subject = (TextView) dialog_Question.findViewById(R.id.Subject);
				TextView Message = (TextView) dialog_Question.findViewById(R.id.Message);
				ImageView Icon = (ImageView) dialog_Question.findViewById(R.id.Icon);
				Button OK = (Button) dialog_Question.findViewById(R.id.OK);
				Button Cancel = (Button) dialog_Question.findViewById(R.id.Cancel);
				Subject.setTypeface(typeface);
				Message.setTypeface(typeface);
				OK.setTypeface(typeface);
				Cancel.setTypeface(typeface);
				Icon.setImageResource(R.drawable.alert);
				Subject.setText("هشدار خروج از حساب کاربری!");
				Message.setText("با خروج از حساب کاربری دیگر نمی\u200cتوانید آگهی یا فروشگاه خود را مدیریت نمایید."
						+ "\n" + "آیا مطمئن هستید؟");
				OK.setText("قبول");
				Cancel.setText("بی خیال");
				Cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog_Question.dismiss();
					}
				});
				OK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog_Question.dismiss();
						// Six keys across "UserData", "UserInfo" and "ShopInfo" are set to empty
						// through Setting.Set. ShopInfo's CityName and Name are left as they are.
						Setting.Set(LoginShop.this.context, "UserData", "UM",
								"");
						Setting.Set(LoginShop.this.context, "UserData", "UE",
								"");
						Setting.Set(LoginShop.this.context, "UserInfo", "Email",
								"");
						Setting.Set(LoginShop.this.context, "UserData", "UI",
								"");
						Setting.Set(LoginShop.this.context, "ShopInfo", "Shop_ID",
								"");
						Setting.Set(LoginShop.this.context, "ShopInfo", "UserName",
								"");
						// The screen is finished before Login is started, so returning from Login
						// does not come back here.
						finish();
						Intent i = new Intent(LoginShop.this.context,
								Login.class);
						startActivityForResult(i, 1);
					}
				});
				dialog_Question.show();
			}
		});
		// Opens the public shop page only when the status text equals the published label. Any
		// other status shows a "not published" popup. TextView_Status is assigned only in the
		// logged-in branch.
		Linear_MyShop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (new NetworkConnection(LoginShop.this.context)
						.isNetworkAvailable()) {
					if (!TextView_Status.getText().equals("منتشر شده")) {
						LayoutInflater inflater = LayoutInflater
								.from(LoginShop.this);
						pw_Image = new PopupWindow(inflater.inflate(
								R.layout.popup_error, null, false), -1, -1);
						TextView tx = (TextView) pw_Image.getContentView()
								.findViewById(R.id.TextView_Message);
						tx.setTypeface(typeface);
						tx.setText("فروشگاه شما منتشر نشده است");
						LinearLayout LinearLayout_Message = (LinearLayout) pw_Image
								.getContentView().findViewById(
										R.id.LinearLayout_Message);
						LinearLayout_Message
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										pw_Image.dismiss();
									}
								});
						pw_Image.setTouchable(true);
						pw_Image.setAnimationStyle(R.style.PopupAnimation);
						pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
					} else {
						// ShopDisplay receives the shop ID as "C" plus empty search filters,
						// matching the extras used when opening ShopNew.
						Intent i = new Intent(LoginShop.this,
								ShopDisplay.class);
						i.putExtra("C", Shop_ID);
						i.putExtra("SearchCityName", CityName);
						i.putExtra("SearchCategoryID", "0");
						i.putExtra("State_ID", "");
						i.putExtra("SearchText", "");
						startActivityForResult(i, 1);
					}
				} else {
					LayoutInflater inflater = (LayoutInflater) LoginShop.this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					pw_Error = new PopupWindow(inflater.inflate(
							R.layout.popup_error, null, false), -1, -1);
					TextView tx = (TextView) pw_Error.getContentView()
							.findViewById(R.id.TextView_Message);
					tx.setTypeface(typeface);
					tx.setText("اتصال به اینترنت برقرار نیست.");
					LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
							.getContentView().findViewById(
									R.id.LinearLayout_Message);
					LinearLayout_Message
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pw_Error.dismiss();
								}
							});
					pw_Error.setTouchable(true);
					pw_Error.setAnimationStyle(R.style.PopupAnimation);
					pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		// Statistics open HeChart only when a network is available. HeChart gets no extras from
		// here.
		Button_MyShopStatistic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (new NetworkConnection(LoginShop.this.context)
						.isNetworkAvailable()) {
					Intent i = new Intent(LoginShop.this.context,
							HeChart.class);
					startActivity(i);
				} else {
					LayoutInflater inflater = (LayoutInflater) LoginShop.this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					pw_Error = new PopupWindow(inflater.inflate(
							R.layout.popup_error, null, false), -1, -1);
					TextView tx = (TextView) pw_Error.getContentView()
							.findViewById(R.id.TextView_Message);
					tx.setTypeface(typeface);
					tx.setText("اتصال به اینترنت برقرار نیست.");
					LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
							.getContentView().findViewById(
									R.id.LinearLayout_Message);
					LinearLayout_Message
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pw_Error.dismiss();
								}
							});
					pw_Error.setTouchable(true);
					pw_Error.setAnimationStyle(R.style.PopupAnimation);
					pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		// A new ad is started with the city value named by the AllCities_Name resource, looked up
		// inside the same city group used elsewhere. "C" is the literal string "null" and
		// FromNewShop is "1".
		Button_AdNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (new NetworkConnection(LoginShop.this.context)
						.isNetworkAvailable()) {
					long City_ID = new tbl_Item(LoginShop.this.context).Find(
							getResources().getString(R.string.CityName)).ID;
					tbl_ItemValue ItemValue = new tbl_ItemValue(
							LoginShop.this.context).Find(
							City_ID,
							getResources().getString(R.string.AllCities_Name));
					Intent i = new Intent(LoginShop.this.context, AdNew.class);
					i.putExtra("C", "null");
					i.putExtra("FromNewShop", "1");
					i.putExtra("CityID", ItemValue == null ? "" : String
							.valueOf(ItemValue.ID));
					startActivity(i);
				} else {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					pw_Error = new PopupWindow(inflater.inflate(
							R.layout.popup_error, null, false), -1, -1);
					TextView tx = (TextView) pw_Error.getContentView()
							.findViewById(R.id.TextView_Message);
					tx.setTypeface(typeface);
					tx.setText("اتصال به اینترنت برقرار نیست.");
					LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
							.getContentView().findViewById(
									R.id.LinearLayout_Message);
					LinearLayout_Message
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pw_Error.dismiss();
								}
							});
					pw_Error.setTouchable(true);
					pw_Error.setAnimationStyle(R.style.PopupAnimation);
					pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		// Builds and shows the payment dialog. Nothing happens while the shop's CreateDate view is
		// still empty, which keeps the dialog closed until the shop data has been loaded.
		Button_Pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!shopHolder.CreateDate.getText().toString().equals("")) {

					// The density turns the 200 dp margin used later into pixels. The screen size
					// sets the dialog width and caps the scroll height.
					final float scale = getResources().getDisplayMetrics().density;
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					final int scrWidth = size.x;
					final int scrHeight = size.y;
					pw_Pay = new Dialog(LoginShop.this);
					pw_Pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Pay.setContentView(R.layout.popup_payshop);
					pw_Pay.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					pw_Pay.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					// The dialog spans the full screen width and wraps its content vertically.
					pw_Pay.getWindow().setLayout(scrWidth,
							LayoutParams.WRAP_CONTENT);

					// "#,###" groups thousands, so 1500000 is formatted as "1,500,000" before
					// Number.toPersianNumber is applied.
					final DecimalFormat priceFormat = new DecimalFormat("#,###");

					final LinearLayout ll_Main = (LinearLayout) pw_Pay
							.findViewById(R.id.ll_Main);

					final ScrollView scrollView1 = (ScrollView) pw_Pay
							.findViewById(R.id.scrollView1);
					TextView subject = (TextView) pw_Pay
							.findViewById(R.id.Subject);

					TextView t_Link_Title = (TextView) pw_Pay
							.findViewById(R.id.t_Link_Title);
					TextView t_Link_Price = (TextView) pw_Pay
							.findViewById(R.id.t_Link_Price);
					TextView t_Link_DesTitle = (TextView) pw_Pay
							.findViewById(R.id.t_Link_DesTitle);
					TextView t_Link_Des = (TextView) pw_Pay
							.findViewById(R.id.t_Link_Des);

					TextView t_Vip_Title = (TextView) pw_Pay
							.findViewById(R.id.t_Vip_Title);
					TextView t_Vip_Price = (TextView) pw_Pay
							.findViewById(R.id.t_Vip_Price);
					TextView t_Vip_DesTitle = (TextView) pw_Pay
							.findViewById(R.id.t_Vip_DesTitle);
					TextView t_Vip_Des = (TextView) pw_Pay
							.findViewById(R.id.t_Vip_Des);

					TextView t_SpecialType_Title = (TextView) pw_Pay
							.findViewById(R.id.t_SpecialType_Title);
					TextView t_SpecialType_Price = (TextView) pw_Pay
							.findViewById(R.id.t_SpecialType_Price);
					TextView t_SpecialType_DesTitle = (TextView) pw_Pay
							.findViewById(R.id.t_SpecialType_DesTitle);
					TextView t_SpecialType_Des = (TextView) pw_Pay
							.findViewById(R.id.t_SpecialType_Des);

					TextView t_Extend_Title = (TextView) pw_Pay
							.findViewById(R.id.t_Extend_Title);
					TextView t_Extend_Price = (TextView) pw_Pay
							.findViewById(R.id.t_Extend_Price);
					TextView t_Extend_DesTitle = (TextView) pw_Pay
							.findViewById(R.id.t_Extend_DesTitle);
					TextView t_Extend_Des = (TextView) pw_Pay
							.findViewById(R.id.t_Extend_Des);

					// Each optional row has a checkbox that includes it in the total and an image
					// button that opens the gift-code dialog for that row.
					final CheckBox ch_Extend = (CheckBox) pw_Pay
							.findViewById(R.id.ch_Extend);
					final CheckBox ch_Link = (CheckBox) pw_Pay
							.findViewById(R.id.ch_Link);
					final CheckBox ch_Vip = (CheckBox) pw_Pay
							.findViewById(R.id.ch_Vip);
					final CheckBox ch_SpecialType = (CheckBox) pw_Pay
							.findViewById(R.id.ch_SpecialType);

					final ImageButton g_Extend = (ImageButton) pw_Pay
							.findViewById(R.id.g_Extend);
					final ImageButton g_Link = (ImageButton) pw_Pay
							.findViewById(R.id.g_Link);
					final ImageButton g_Vip = (ImageButton) pw_Pay
							.findViewById(R.id.g_Vip);
					final ImageButton g_SpecialType = (ImageButton) pw_Pay
							.findViewById(R.id.g_SpecialType);

					TextView txtPrice = (TextView) pw_Pay
							.findViewById(R.id.txtPrice);
					TextView txtAlertPrice = (TextView) pw_Pay
							.findViewById(R.id.txtAlertPrice);
					Button btnOK = (Button) pw_Pay.findViewById(R.id.OK);
					Button btnCancel = (Button) pw_Pay.findViewById(R.id.Cancel);

					// ///////HELP//////////
					Activity ac = (Activity) LoginShop.this.context;
					// The help tooltip inside the dialog is bound to this activity so CheatSheet
					// can show it there.
					CheatSheet.setup(pw_Pay.findViewById(R.id.hlp_PaymentShop),
							pw_Pay.findViewById(R.id.hlp_PaymentShop),
							R.string.hlp_PaymentShop, ac);

					subject.setTypeface(typeface);
					t_Link_Title.setTypeface(typeface);
					t_Link_Price.setTypeface(typeface);
					t_Link_DesTitle.setTypeface(typeface);
					t_Link_Des.setTypeface(typeface);

					t_Vip_Title.setTypeface(typeface);
					t_Vip_Price.setTypeface(typeface);
					t_Vip_DesTitle.setTypeface(typeface);
					t_Vip_Des.setTypeface(typeface);

					t_SpecialType_Title.setTypeface(typeface);
					t_SpecialType_Price.setTypeface(typeface);
					t_SpecialType_DesTitle.setTypeface(typeface);
					t_SpecialType_Des.setTypeface(typeface);

					t_Extend_Title.setTypeface(typeface);
					t_Extend_Price.setTypeface(typeface);
					t_Extend_DesTitle.setTypeface(typeface);
					t_Extend_Des.setTypeface(typeface);

					txtPrice.setTypeface(typeface);
					txtAlertPrice.setTypeface(typeface);
					btnOK.setTypeface(typeface);
					btnCancel.setTypeface(typeface);

					// Every checkbox click recomputes the total and toggles the OK button through
					// PriceChange.
					ch_Extend.setOnClickListener(new OnClickListener() {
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
					ch_SpecialType.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PriceChange();
						}
					});

					// Looks up the catalogue group for new-shop factors and its link, VIP and
					// special-sale values by resource name. Their Display_Name and Field3 supply
					// each row's title and description. The extension row's catalogue entry is
					// found through fExtend.ItemID.
					tbl_Item FactorNewShop_Item = new tbl_Item(
							LoginShop.this.context)
							.Find(getResources()
									.getString(R.string.FactorNewShopItem_Name));
					tbl_ItemValue FactorNewShopLinkUrl_Item = new tbl_ItemValue(
							LoginShop.this.context).Find(
							FactorNewShop_Item.ID,
							getResources().getString(
									R.string.FactorNewShopLinkUrl_Name));
					tbl_ItemValue FactorNewShopVip_Item = new tbl_ItemValue(
							LoginShop.this.context).Find(
							FactorNewShop_Item.ID,
							getResources().getString(
									R.string.FactorNewShopVip_Name));
					tbl_ItemValue FactorNewShopSpecialType_Item = new tbl_ItemValue(
							LoginShop.this.context).Find(
							FactorNewShop_Item.ID,
							getResources().getString(
									R.string.FactorNewShopSpecialType_Name));
					tbl_ItemValue FactorExtend_Item = new tbl_ItemValue(
							LoginShop.this.context).Find(fExtend.ItemID);

					// //if ExtendItem Exists////////
					if (fExtend.ID == 0) {
						// Without an extension factor, the whole extension row is removed from the
						// dialog. That is why CalcSumPrice and getPayItems must check for a null
						// checkbox.
						LinearLayout Linear_Extend = (LinearLayout) ll_Main
								.findViewById(R.id.Linear_Extend);
						ll_Main.removeView(Linear_Extend);

					} else {

						// Shows Price minus Off. With a gift code applied, the discount is
						// appended in parentheses. For example, Price 50000 and Off 20000 shows
						// 30,000 followed by 20,000 as the gift amount. A result of zero or less
						// shows the free label.
						if (fExtend.Price - fExtend.Off > 0) {
							t_Extend_Price.setText(Number
									.toPersianNumber(priceFormat
											.format(fExtend.Price
													- fExtend.Off)
											+ " تومان"
											+ (fExtend.IsUsedOff ? " ("
													+ priceFormat
															.format(fExtend.Off)
													+ " تومان کد هدیه)" : "")));
						} else {
							t_Extend_Price.setText("رایگان");
						}
						// The extension is always part of the bill when it exists, so its checkbox
						// is forced on and locked.
						ch_Extend.setChecked(true);
						ch_Extend.setEnabled(false);
						t_Extend_Title.setText(FactorExtend_Item.Display_Name);
						// Field3 holds two HTML fragments joined by a fixed boundary. Part 0,
						// minus its opening wrapper, becomes the heading, and part 1, minus its
						// closing tags, becomes the description. Field3 must contain that
						// boundary, otherwise spl[1] throws.
						String[] spl = FactorExtend_Item.Field3
								.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
						t_Extend_DesTitle
								.setText(Html
										.fromHtml(spl[0]
												.replace(
														"<div class=\"has-danger\"><label class=\"label-sm\">",
														"")));
						t_Extend_Des.setText(Html.fromHtml(spl[1].replace(
								"</label></div>", "")));

						// The item ID and factor ID are stored as keyed tags, so one gift button
						// carries both to its click handler.
						g_Extend.setTag(R.id.fti, fExtend.ItemID);
						g_Extend.setTag(R.id.fid, fExtend.ID);

						// The gift button is hidden once the extension is paid, has a gift, or
						// already used a discount. A paid factor also gets a green "paid" label
						// inserted as the first child of the button's parent.
						if (fExtend.IsPaied || fExtend.GiftID != 0
								|| fExtend.IsUsedOff) {
							g_Extend.setVisibility(View.INVISIBLE);
							if (fExtend.IsPaied) {
								TextView tx = new TextView(LoginShop.this);
								tx.setBackgroundColor(getResources().getColor(
										R.color.Green));
								tx.setTextColor(getResources().getColor(
										R.color.White));
								tx.setTypeface(typeface);
								tx.setPadding(5, 5, 5, 5);
								tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
								tx.setText("پرداخت شده");
								((LinearLayout) g_Extend.getParent()).addView(
										tx, 0);
							}
						} else {
							g_Extend
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The tags are turned back into fti and fid just
											// before ShowGift, which sends them with the gift
											// code.
											fti = Long.parseLong(v.getTag(
													R.id.fti).toString());
											fid = Long.parseLong(v.getTag(
													R.id.fid).toString());
											ShowGift("Extend");
										}
									});
						}

						// Picks the banner image by matching the extension item's Name against
						// four pairs of new-shop and extend-shop name resources. With no match the
						// layout's default image stays.
						ImageView nShop = (ImageView) pw_Pay
								.findViewById(R.id.nShop);
						if (getResources().getString(
								R.string.FactorNewShopItem3_Name).equals(FactorExtend_Item.Name)
								|| getResources()
										.getString(
												R.string.FactorExtendShopItem3_Name).equals(FactorExtend_Item.Name)) {
							nShop.setImageResource(R.drawable.nshop3);
						} else if (getResources()
								.getString(R.string.FactorNewShopItem6_Name).equals(FactorExtend_Item.Name)
								|| getResources()
										.getString(
												R.string.FactorExtendShopItem6_Name).equals(FactorExtend_Item.Name)) {
							nShop.setImageResource(R.drawable.nshop6);
						} else if (getResources()
								.getString(R.string.FactorNewShopItem9_Name).equals(FactorExtend_Item.Name)
								|| getResources()
										.getString(
												R.string.FactorExtendShopItem9_Name).equals(FactorExtend_Item.Name)) {
							nShop.setImageResource(R.drawable.nshop9);
						} else if (getResources()
								.getString(R.string.FactorNewShopItem12_Name).equals(FactorExtend_Item.Name)
								|| getResources()
										.getString(
												R.string.FactorExtendShopItem12_Name).equals(FactorExtend_Item.Name)) {
							nShop.setImageResource(R.drawable.nshop12);
						}

					}

					// //if ItemLink Not Exists////////

					if (fLink.ID == 0) {
						// With no link factor yet, the catalogue price from factorExtra is copied
						// into fLink.Price so CalcSumPrice counts it as soon as the box is ticked.
						// The box starts unticked and enabled, and the gift button is tagged with
						// the catalogue item ID.
						fLink.Price = factorExtra.ILink_Price;
						if (factorExtra.ILink_Price > 0) {
							t_Link_Price
									.setText(Number.toPersianNumber(priceFormat
											.format(factorExtra.ILink_Price))
											+ " تومان");
						} else {
							t_Link_Price
									.setText(Number.toPersianNumber("رایگان"));
						}
						ch_Link.setChecked(false);
						ch_Link.setEnabled(true);
						g_Link.setTag(R.id.fti, FactorNewShopLinkUrl_Item.ID);
						g_Link.setTag(R.id.fid, 2);
					} else {
						if (fLink.Price - fLink.Off > 0) {
							t_Link_Price.setText(Number.toPersianNumber(priceFormat
									.format(fLink.Price - fLink.Off)
									+ " تومان"
									+ (fLink.IsUsedOff ? " ("
											+ priceFormat.format(fLink.Off)
											+ " تومان کد هدیه)" : "")));
						} else {
							t_Link_Price.setText("رایگان");
						}
						ch_Link.setChecked(true);
						if (fLink.IsPaied) {
							ch_Link.setEnabled(false);
						}
						g_Link.setTag(R.id.fti, fLink.ItemID);
						g_Link.setTag(R.id.fid, fLink.ID);
					}

					t_Link_Title.setText(FactorNewShopLinkUrl_Item.Display_Name);
					// The link description is split out of Field3 the same way as the extension's,
					// and spl is reused for the VIP and special-sale rows.
					String[] spl = FactorNewShopLinkUrl_Item.Field3
							.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
					t_Link_DesTitle
							.setText(Html.fromHtml(spl[0].replace(
									"<div class=\"has-danger\"><label class=\"label-sm\">",
									"")));
					t_Link_Des.setText(Html.fromHtml(spl[1].replace(
							"</label></div>", "")));

					// In effect, the gift button is hidden only for an existing link factor that
					// is paid, gifted or discounted. A link with ID 0 always gets the gift
					// listener.
					if (fLink.ID != 0
							&& (fLink.ID == 0 || fLink.IsPaied
									|| fLink.GiftID != 0 || fLink.IsUsedOff)) {
						g_Link.setVisibility(View.INVISIBLE);
						if (fLink.IsPaied) {
							TextView tx = new TextView(LoginShop.this);
							tx.setBackgroundColor(getResources().getColor(
									R.color.Green));
							tx.setTextColor(getResources().getColor(
									R.color.White));
							tx.setTypeface(typeface);
							tx.setPadding(5, 5, 5, 5);
							tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
							tx.setText("پرداخت شده");
							((LinearLayout) g_Link.getParent()).addView(tx, 0);
						}
					} else {
						g_Link.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								fti = Long.parseLong(v.getTag(R.id.fti)
										.toString());
								fid = Long.parseLong(v.getTag(R.id.fid)
										.toString());
								ShowGift("Link");
							}
						});
					}

					// //if ItemVip Not Exists////////
					if (fVip.ID == 0) {
						// The VIP row follows the same rules as the link row: catalogue price when
						// no factor exists, otherwise the factor's price, discount and paid state.
						fVip.Price = factorExtra.IVip_Price;

						if (factorExtra.IVip_Price > 0) {
							t_Vip_Price
									.setText(Number.toPersianNumber(priceFormat
											.format(factorExtra.IVip_Price))
											+ " تومان");
						} else {
							t_Vip_Price
									.setText(Number.toPersianNumber("رایگان"));
						}
						ch_Vip.setChecked(false);
						ch_Vip.setEnabled(true);
						g_Vip.setTag(R.id.fti, FactorNewShopVip_Item.ID);
						g_Vip.setTag(R.id.fid, 2);
					} else {
						if (fVip.Price - fVip.Off > 0) {
							t_Vip_Price.setText(Number
									.toPersianNumber(priceFormat
											.format(fVip.Price - fVip.Off)
											+ " تومان"
											+ (fVip.IsUsedOff ? " ("
													+ priceFormat
															.format(fVip.Off)
													+ " تومان کد هدیه)" : "")));
						} else {
							t_Vip_Price.setText("رایگان");
						}
						ch_Vip.setChecked(true);
						if (fVip.IsPaied) {
							ch_Vip.setEnabled(false);
						}
						g_Vip.setTag(R.id.fti, fVip.ItemID);
						g_Vip.setTag(R.id.fid, fVip.ID);
					}

					t_Vip_Title.setText(FactorNewShopVip_Item.Display_Name);
					spl = FactorNewShopVip_Item.Field3
							.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
					t_Vip_DesTitle.setText(Html.fromHtml(spl[0].replace(
							"<div class=\"has-danger\"><label class=\"label-sm\">",
							"")));
					t_Vip_Des.setText(Html.fromHtml(spl[1].replace(
							"</label></div>", "")));

					// As for the link, only an existing VIP factor that is paid, gifted or
					// discounted loses its gift button.
					if (fVip.ID != 0
							&& (fVip.ID == 0 || fVip.IsPaied
									|| fVip.GiftID != 0 || fVip.IsUsedOff)) {
						g_Vip.setVisibility(View.INVISIBLE);
						if (fVip.IsPaied) {
							TextView tx = new TextView(LoginShop.this);
							tx.setBackgroundColor(getResources().getColor(
									R.color.Green));
							tx.setTextColor(getResources().getColor(
									R.color.White));
							tx.setTypeface(typeface);
							tx.setPadding(5, 5, 5, 5);
							tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
							tx.setText("پرداخت شده");
							((LinearLayout) g_Vip.getParent()).addView(tx, 0);
						}
					} else {
						g_Vip.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								fti = Long.parseLong(v.getTag(R.id.fti)
										.toString());
								fid = Long.parseLong(v.getTag(R.id.fid)
										.toString());
								ShowGift("Vip");
							}
						});
					}

					// //if ItemSpecialType Exists////////
					if (fSpecialType.ID != 0) {

						// The special-sale row exists only when a factor for it exists. It is then
						// always included, so its box is forced on and locked. Without one, the
						// row is removed like the extension row.
						if (fSpecialType.Price - fSpecialType.Off > 0) {
							t_SpecialType_Price
									.setText(Number
											.toPersianNumber(priceFormat
													.format(fSpecialType.Price
															- fSpecialType.Off)
													+ " تومان"
													+ (fSpecialType.IsUsedOff ? " ("
															+ priceFormat
																	.format(fSpecialType.Off)
															+ " تومان کد هدیه)"
															: "")));
						} else {
							t_SpecialType_Price.setText("رایگان");
						}
						ch_SpecialType.setChecked(true);
						ch_SpecialType.setEnabled(false);

						g_SpecialType.setTag(R.id.fti, fSpecialType.ItemID);
						g_SpecialType.setTag(R.id.fid, fSpecialType.ID);

						t_SpecialType_Title
								.setText(FactorNewShopSpecialType_Item.Display_Name);
						spl = FactorNewShopSpecialType_Item.Field3
								.split("</label></div><div class=\"has-text\"><label class=\"label-sm\">");
						t_SpecialType_DesTitle
								.setText(Html
										.fromHtml(spl[0]
												.replace(
														"<div class=\"has-danger\"><label class=\"label-sm\">",
														"")));
						t_SpecialType_Des.setText(Html.fromHtml(spl[1].replace(
								"</label></div>", "")));

						// A paid, gifted or discounted special-sale factor hides its gift button,
						// and a paid one also gets the green label.
						if (fSpecialType.IsPaied || fSpecialType.GiftID != 0
								|| fSpecialType.IsUsedOff) {
							g_SpecialType.setVisibility(View.INVISIBLE);
							if (fSpecialType.IsPaied) {
								TextView tx = new TextView(LoginShop.this);
								tx.setBackgroundColor(getResources().getColor(
										R.color.Green));
								tx.setTextColor(getResources().getColor(
										R.color.White));
								tx.setTypeface(typeface);
								tx.setPadding(5, 5, 5, 5);
								tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
								tx.setText("پرداخت شده");
								((LinearLayout) g_SpecialType.getParent())
										.addView(tx, 0);
							}
						} else {
							g_SpecialType
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											fti = Long.parseLong(v.getTag(
													R.id.fti).toString());
											fid = Long.parseLong(v.getTag(
													R.id.fid).toString());
											ShowGift("SpecialType");
										}
									});
						}
					} else {
						LinearLayout Linear_SpecialType = (LinearLayout) ll_Main
								.findViewById(R.id.Linear_SpecialType);
						ll_Main.removeView(Linear_SpecialType);
					}

					btnCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pw_Pay.dismiss();
						}
					});

					// OK opens BrowserWeb with request code 1, Ad_ID "0", the shop ID and the
					// semicolon-separated item list. onActivityResult closes this dialog when the
					// result carries IsCommitPay "1".
					btnOK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(LoginShop.this.context,
									BrowserWeb.class);
							i.putExtra("Ad_ID", "0");
							i.putExtra("Shop_ID", Shop_ID);
							i.putExtra("PayItems", getPayItems());
							startActivityForResult(i, 1);
						}
					});

					// The first total is computed after all rows are set up. OK is disabled when
					// nothing is owed, for example when every selected item is free or already
					// paid.
					double sumPay = CalcSumPrice();
					txtPrice.setText("جمع مبلغ: "
							+ Number.toPersianNumber(priceFormat
									.format(sumPay)) + " تومان");
					if (sumPay <= 0) {
						btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_disabled_holo_light);
						btnOK.setEnabled(false);
					} else {
						btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
						btnOK.setEnabled(true);
					}

					// limit the dialog's scroll area to the screen height minus a margin
					ll_Main.post(new Runnable() {
						// Posted so it runs after layout, when getHeight reports the real content
						// height.
						@Override
						public void run() {
							// The scroll area is limited to the screen height minus 200 dp,
							// rounded to pixels. On a 1920 px screen at density 3 that is 1920 −
							// 600 = 1320 px. It is applied only when the content is taller than
							// that.
							int he = (int) (scrHeight - (200 * scale + 0.5f));
							if (he < ll_Main.getHeight()) {
								scrollView1
										.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT, he));
							}
						}
					});

					pw_Pay.show();
				}
			}

		});

		// The stored UserName decides between the management view and the login form.
		SharedPreferences settings = getSharedPreferences("ShopInfo",
				MODE_PRIVATE);
		String code = settings.getString("UserName", "");
		if (code != null && !code.equals("")) {
			Linear_ExitMyAd.setVisibility(View.VISIBLE);
			TextView_Username.setVisibility(View.VISIBLE);
			TextView_UsernameEmail.setVisibility(View.VISIBLE);
			TextView_MyShopTitle.setVisibility(View.VISIBLE);
			Linear_Email.setVisibility(View.INVISIBLE);

			Shop_ID = settings.getString("Shop_ID", "");
			CityName = settings.getString("CityName", "");
			Name = settings.getString("Name", "");

			TextView_Username.setText("ورود به پنل مدیریت فروشگاه با: ");

			// A UT of "1" shows the stored mobile number in Persian digits; any other value shows
			// the stored email.
			String UT = Setting.Get(this, "UserData","UT");
			if (UT.equals("1")) {
				TextView_UsernameEmail.setText(Number.toPersianNumber(Setting.Get(this,
						"UserData", "UM")));
			} else {
				TextView_UsernameEmail.setText(Setting.Get(this, "UserData","UE"));
			}
			// The shop's public address is built from the stored Name.
			Text_MyShop.setText("www.shopsite.example/" + Name);
			TextView_Status = (TextView) findViewById(R.id.txtStatus);
			TextView_Status.setTypeface(typeface);

			// A text size of 0 collapses the login instruction text in the logged-in view.
			TextView_UserTitle.setTextSize(0);
			// Throwaway views fill the ShopHolder slots this screen does not display, so Shop.Find
			// can write into them without touching the layout.
			EditText temp = new EditText(this);
			ImageView temp1 = new ImageView(this);
			LinearLayout temp2 = new LinearLayout(this);
			shopHolder = new ShopHolder(TextView_Username, TextView_Status,
					temp, temp, temp, temp, temp1, temp1, temp2, Text_MyShop,
					ShareButton, ShopCount, new ImageView(context));
			// The loading dialog can be cancelled, and cancelling it closes the whole screen. The
			// same dialog is passed to both Shop.Find calls.
			dialog = ProgressDialog.show(this, "", "درحال بارگذاری...", false);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			ll_ShopBackground = (LinearLayout) findViewById(R.id.ll_ShopBackground);
			// The first lookup appends "C=" and the shop ID to the GetShopByPermUrl resource. It
			// receives the status views, the pay and new-ad buttons, and the factor objects later
			// read by the payment dialog.
			new Shop().Find(this, getResources().getString(R.string.GetShopByPermUrl)+"C="+Shop_ID, shopHolder, Statistic,
					txtStatus,txt_Status_Refuse,Linear_Status,
					dialog, true,factorExtra,fLink,fVip,fSpecialType,fExtend,Button_Pay,Button_AdNew);

			TextView txt_Subject = (TextView) findViewById(R.id.txt_Subject);
			TextView txt_Comment = (TextView) findViewById(R.id.txt_Comment);
			TextView txt_CreateDate = (TextView) findViewById(R.id.txt_CreateDate);
			TextView txt_Phone = (TextView) findViewById(R.id.txt_Phone);
			TextView txt_Mobile = (TextView) findViewById(R.id.txt_Mobile);
			TextView txt_Address = (TextView) findViewById(R.id.txt_Address);
			ImageView img_Logo = (ImageView) findViewById(R.id.img_Logo);
			ImageView img_SpecialSale = (ImageView) findViewById(R.id.img_SpecialSale);

			txt_Subject.setTypeface(typeface);
			txt_Comment.setTypeface(typeface);
			txt_CreateDate.setTypeface(typeface);
			txt_Phone.setTypeface(typeface);
			txt_Mobile.setTypeface(typeface);
			txt_Address.setTypeface(typeface);

			// A second holder maps the shop detail views. The second lookup, against
			// ShopManagementUrl, fills them and the shop background.
			ShopHolder ahShop = new ShopHolder(txt_Subject, txt_CreateDate, txt_Comment, txt_Mobile, txt_Phone, txt_Address,
					img_Logo, img_SpecialSale, ll_ShopBackground, new Button(context), ShareButton, new TextView(context), new ImageView(context));
			new Shop().Find(LoginShop.this.context,
					getResources().getString(R.string.ShopManagementUrl)
							+ "C=" + Shop_ID, ahShop, new ImageButton(context),new LinearLayout(context), null, null, ll_ShopBackground,dialog);
		}

		else {
			// Logged out: the share button and status row are hidden and the email form is shown.
			if (ShareButton != null) {
				ShareButton.setVisibility(View.INVISIBLE);
			}
			LinearLayout Linear_Status1 = (LinearLayout) txt_Status_Refuse
					.getParent();
			Linear_Status1.setVisibility(View.INVISIBLE);
			Linear_Email.setVisibility(View.VISIBLE);

			// The first child of main is removed, and with it the management area.
			RelativeLayout layout = (RelativeLayout) mCustomView
					.findViewById(R.id.RelativeLayout_Main);
			((LinearLayout) findViewById(R.id.main)).removeViewAt(0);

			LinearLayout mainLinear = (LinearLayout) findViewById(R.id.mainLinear);
			// The children of mainLinear are removed from index 2 down to 0. Removing in
			// descending order keeps each index pointing at its original child, because removing
			// index 0 first would shift the others down.
			mainLinear.removeViewAt(2);
			mainLinear.removeViewAt(1);
			mainLinear.removeViewAt(0);

			TextView_UserTitle
					.setText("برای ورود ابتدا آدرس پست\u200cالکترونیکی و رمزعبور خود را وارد نمایید.");
			TextView_UserTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

			final Button Button_Email = (Button) findViewById(R.id.Button_Email);
			Button_Email.setTypeface(typeface);
			Button_Email.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					LinearLayout Linear_Email = (LinearLayout) findViewById(R.id.Linear_Email);
					// An empty email, an email failing emailPattern, or an empty password turns
					// the form border red and sends nothing. Valid input restores the normal
					// border.
					if (EditText_Email.getText().toString().equals("")
							|| !EditText_Email.getText().toString()
									.matches(emailPattern)
							|| EditText_Password.getText().toString()
									.equals("")) {
						Linear_Email.setBackgroundResource(R.drawable.adborder_red);
					} else {
						Linear_Email.setBackgroundResource(R.drawable.adborder);

						if (!new NetworkConnection(LoginShop.this)
								.isNetworkAvailable()) {
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							pw_Image = new PopupWindow(inflater.inflate(
									R.layout.popup_error, null, false), -1, -1);
							TextView tx = (TextView) pw_Image.getContentView()
									.findViewById(R.id.TextView_Message);
							tx.setTypeface(typeface);
							tx.setText("اتصال به اینترنت برقرار نیست.");
							LinearLayout LinearLayout_Message = (LinearLayout) pw_Image
									.getContentView().findViewById(
											R.id.LinearLayout_Message);
							LinearLayout_Message
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pw_Image.dismiss();
										}
									});
							pw_Image.setTouchable(true);
							pw_Image.setAnimationStyle(R.style.PopupAnimation);
							pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
						} else {
							// SendToLogin runs on a background thread. The progress dialog is
							// closed on the UI thread once it returns, whatever the outcome.
							dialog = ProgressDialog.show(LoginShop.this, "",
									"درحال احراز هویت....", false);
							Thread thread = new Thread(new Runnable() {
								public void run() {
									SendToLogin(EditText_Email.getText()
											.toString(),
											EditText_Password.getText()
													.toString());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										}
									});
								}

							});
							thread.start();
						}
					}
				}
			});
			Button Button_Recover = (Button) findViewById(R.id.Button_Recover);
			Button_Recover.setTypeface(typeface);
			Button_Recover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The recovery dialog is 10 px narrower than the screen and half its height.
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					final int scrWidth = size.x;
					final int scrHeight = size.y;
					pw_Dialog = new Dialog(LoginShop.this);
					pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Dialog.setContentView(R.layout.popup_shoppasswordrecovery);
					pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					pw_Dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					pw_Dialog.getWindow().setLayout(scrWidth - 10,
							scrHeight / 2);
					Button Button_OK = (Button) pw_Dialog
							.findViewById(R.id.Button_OK);
					Button_OK.setTypeface(typeface);
					TextView txthlp = (TextView) pw_Dialog
							.findViewById(R.id.txthlp);
					txthlp.setTypeface(typeface);
					Button_OK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String Email = ((EditText) pw_Dialog
									.findViewById(R.id.EditText_Email))
									.getText().toString();
							// An empty or malformed address shows an error popup and also closes
							// the recovery dialog, so the user has to reopen it.
							if (Email.equals("")
									|| !Email.matches(emailPattern)) {
								LayoutInflater inflater = LayoutInflater
										.from(LoginShop.this);
								pw_Image = new PopupWindow(inflater.inflate(
										R.layout.popup_error, null, false), -1,
										-1);
								TextView tx = (TextView) pw_Image
										.getContentView().findViewById(
												R.id.TextView_Message);
								tx.setTypeface(typeface);
								tx.setText("آدرس پست الکترونیکی را با فرمت صحیح وارد نمایید");
								LinearLayout LinearLayout_Message = (LinearLayout) pw_Image
										.getContentView().findViewById(
												R.id.LinearLayout_Message);
								LinearLayout_Message
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												pw_Image.dismiss();
											}
										});
								pw_Image.setTouchable(true);
								pw_Image.setAnimationStyle(R.style.PopupAnimation);
								pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
								if (pw_Dialog.isShowing()) {
									pw_Dialog.dismiss();
								}
							} else {
								if (new NetworkConnection(LoginShop.this).isNetworkAvailable()) {
									dialog = ProgressDialog.show(LoginShop.this, "",
											"درحال بازیابی رمزعبور....", false);

									// RecoverPassword shows its own result popup. Afterwards the
									// progress dialog and the recovery dialog are closed.
									Thread thread = new Thread(new Runnable() {
										public void run() {
											RecoverPassword(Email);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (dialog.isShowing()) {
														dialog.dismiss();
													}
												}
											});
											if (pw_Dialog.isShowing()) {
												pw_Dialog.dismiss();
											}
										}
									});
									thread.start();
								} else {
									LayoutInflater inflater = (LayoutInflater) LoginShop.this.context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									pw_Error = new PopupWindow(inflater.inflate(
											R.layout.popup_error, null, false), -1,
											-1);
									TextView tx = (TextView) pw_Error.getContentView()
											.findViewById(R.id.TextView_Message);
									tx.setTypeface(typeface);
									tx.setText("اتصال به اینترنت برقرار نیست.");
									LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
											.getContentView().findViewById(
													R.id.LinearLayout_Message);
									LinearLayout_Message
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													pw_Error.dismiss();
												}
											});
									pw_Error.setTouchable(true);
									pw_Error.setAnimationStyle(R.style.PopupAnimation);
									pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
								}
							}
						}

					});
					pw_Dialog.show();
				}

			});

			// //Login from Url////////
			Uri data = getIntent().getData();
			// An intent URI can prefill the login form. Only the text after the first '?' is used;
			// with no '?', indexOf returns −1 and the whole string is used.
			if (data != null) {
				String p = data.toString();
				p = p.substring(p.indexOf("?") + 1,p.length());
				String[] sp = p.split("&");
				// Exactly two '&'-separated parts are required. Each loses its first two
				// characters, such as a "u=" prefix, and is URL-decoded.
				if (sp.length == 2) {

					String U = URLDecoder.decode(sp[0].substring(2,sp[0].length()));
					String P = URLDecoder.decode(sp[1].substring(2,sp[1].length()));
					if (U.indexOf("$$$") >= 0) {
						U = U.replace("$$$", ".com");
					}
					if (U.indexOf("$$") >= 0) {
						U = U.replace("$$", ".ir");
					}

					// The fields are only filled in; the user still has to press the login button.
					EditText_Email.setText(U);
					EditText_Password.setText(P);
				}
			}
		}
	}

	/**
	 * Shows the gift-code dialog for the row named by strElement, using the fid and fti just set
	 * from that row's tags. It reads and changes views inside pw_Pay, so it is only reached from
	 * the payment dialog's gift buttons.
	 */
	private void ShowGift(final String strElement) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int scrWidth = size.x;
		pw_Gif = new Dialog(LoginShop.this);
		pw_Gif.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pw_Gif.setContentView(R.layout.popup_gift);
		pw_Gif.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
		pw_Gif.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The gift dialog is 80% of the screen width and wraps its content vertically.
		pw_Gif.getWindow().setLayout((int) ((scrWidth) * 0.8),LayoutParams.WRAP_CONTENT);
		TextView subject = (TextView) pw_Gif.findViewById(R.id.Subject);

		Button btnOK = (Button) pw_Gif.findViewById(R.id.OK);
		Button btnCancel = (Button) pw_Gif.findViewById(R.id.Cancel);
		final EditText E_Code = (EditText) pw_Gif.findViewById(R.id.E_Code);

		typeface = TypeFace.Create(this);
		subject.setTypeface(typeface);
		btnOK.setTypeface(typeface);
		btnCancel.setTypeface(typeface);
		E_Code.setTypeface(typeface);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_Gif.dismiss();
			}
		});

		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A code is sent only with a network connection and exactly 12 characters.
				// Otherwise a matching error is shown locally.
				boolean ie = !new NetworkConnection(LoginShop.this.context)
						.isNetworkAvailable();
				String code = E_Code.getText().toString();
				if (!ie && code.length() == 12) {
					dialog = ProgressDialog.show(LoginShop.this, "","درحال بررسی کد هدیه....", false);

					Thread thread = new Thread(new Runnable() {
						public void run() {
							String urlString = getResources().getString(R.string.CheckGiftShopUrl);
							try {
								HttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost(urlString);
								MultipartEntity req = new MultipartEntity();
								// The request carries the code, the shop ID as sid, and the factor
								// and item IDs picked up from the tapped row.
								req.addPart("Code", new StringBody(E_Code.getText().toString()));
								req.addPart("sid", new StringBody(String.valueOf(Shop_ID)));
								req.addPart("fid", new StringBody(fid + ""));
								req.addPart("fti", new StringBody(fti + ""));
								post.setEntity(req);
								HttpResponse response = client.execute(post);
								resEntity = response.getEntity();
								InputStream is = response.getEntity().getContent();
								BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"), 8);
								// Only the first line of the response is read. A null line, such
								// as an empty body, becomes an empty field array and is treated as
								// an invalid code.
								final String returnData = httpResponseReader.readLine();
								is.close();
								LoginShop.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										final DecimalFormat priceFormat = new DecimalFormat("#,###");
										String[] spl = returnData == null ? new String[0] : returnData.split("&");
										// A valid reply has five '&'-separated fields starting
										// with "1". Field 1 is the new price to display, field 2
										// "1" marks the factor paid, field 3 is the discount, and
										// field 4 "1" means the whole bill is settled. For example
										// "1&30000&0&20000&0" shows 30,000 with a 20,000 gift
										// note, leaving the factor unpaid.
										if (spl.length == 5 && spl[0].equals("1")) {
											String MSG = "";
											if (strElement == "Extend") {
												fExtend.Off = Double.parseDouble(spl[3]);
												fExtend.IsUsedOff = true;
												// Setting IsUsedOff and Off here changes what
												// CalcSumPrice charges for this row, and the locked
												// checkbox keeps it in the total.
												if (spl[2].equals("1")) {
													fExtend.IsPaied = true;
												}

												final TextView t_Extend_Price = (TextView) pw_Pay
														.findViewById(R.id.t_Extend_Price);
												final CheckBox ch_Extend = (CheckBox) pw_Pay
														.findViewById(R.id.ch_Extend);
												ImageButton g_Extend = (ImageButton) pw_Pay
														.findViewById(R.id.g_Extend);
												t_Extend_Price.setText(Number
														.toPersianNumber(priceFormat
																.format(Double.parseDouble(spl[1]))
																+ " تومان"
																+ (fExtend.IsUsedOff ? " ("
																		+ priceFormat
																				.format(fExtend.Off)
																		+ " تومان کد هدیه)"
																		: "")));
												ch_Extend.setChecked(true);
												ch_Extend.setEnabled(false);
												g_Extend.setVisibility(View.INVISIBLE);

												MSG = "تمدید فروشگاه";
											} else if (strElement == "Link") {
												fLink.Off = Double.parseDouble(spl[3]);
												fLink.IsUsedOff = true;
												if (spl[2].equals("1")) {
													fLink.IsPaied = true;
												}

												final TextView t_Link_Price = (TextView) pw_Pay
														.findViewById(R.id.t_Link_Price);
												final CheckBox ch_Link = (CheckBox) pw_Pay
														.findViewById(R.id.ch_Link);
												ImageButton g_Link = (ImageButton) pw_Pay
														.findViewById(R.id.g_Link);
												t_Link_Price.setText(Number
														.toPersianNumber(priceFormat
																.format(Double.parseDouble(spl[1]))
																+ " تومان"
																+ (fLink.IsUsedOff ? " ("
																		+ priceFormat
																				.format(fLink.Off)
																		+ " تومان کد هدیه)"
																		: "")));
												ch_Link.setChecked(true);
												ch_Link.setEnabled(false);
												g_Link.setVisibility(View.INVISIBLE);

												MSG = "پرداخت فاکتور افزودن لینک";
											} else if (strElement == "Vip") {
												fVip.Off = Double.parseDouble(spl[3]);
												fVip.IsUsedOff = true;
												if (spl[2].equals("1")) {
													fVip.IsPaied = true;
												}

												final TextView t_Vip_Price = (TextView) pw_Pay
														.findViewById(R.id.t_Vip_Price);
												final CheckBox ch_Vip = (CheckBox) pw_Pay
														.findViewById(R.id.ch_Vip);
												ImageButton g_Vip = (ImageButton) pw_Pay
														.findViewById(R.id.g_Vip);
												t_Vip_Price.setText(Number
														.toPersianNumber(priceFormat
																.format(Double.parseDouble(spl[1]))
																+ " تومان"
																+ (fVip.IsUsedOff ? " ("
																		+ priceFormat.format(fVip.Off)
																		+ " تومان کد هدیه)" : "")));
												ch_Vip.setChecked(true);
												ch_Vip.setEnabled(false);
												g_Vip.setVisibility(View.INVISIBLE);

												MSG = "پرداخت فاکتور VIP کن فروشگاه";
											} else if (strElement == "SpecialType") {
												fSpecialType.Off = Double.parseDouble(spl[3]);
												fSpecialType.IsUsedOff = true;
												if (spl[2].equals("1")) {
													fSpecialType.IsPaied = true;
												}

												final TextView t_SpecialType_Price = (TextView) pw_Pay
														.findViewById(R.id.t_SpecialType_Price);
												final CheckBox ch_SpecialType = (CheckBox) pw_Pay
														.findViewById(R.id.ch_SpecialType);
												ImageButton g_SpecialType = (ImageButton) pw_Pay
														.findViewById(R.id.g_SpecialType);
												t_SpecialType_Price.setText(Number
														.toPersianNumber(priceFormat
																.format(Double.parseDouble(spl[1]))
																+ " تومان"
																+ (fSpecialType.IsUsedOff ? " ("
																		+ priceFormat.format(fSpecialType.Off)
																		+ " تومان کد هدیه)" : "")));
												ch_SpecialType.setChecked(true);
												ch_SpecialType.setEnabled(false);
												g_SpecialType.setVisibility(View.INVISIBLE);

												MSG = "پرداخت فاکتور حراج/فروش\u200cویژه";
											}
											// When the server reports the bill settled, a success
											// toast is shown. On close it dismisses the payment
											// dialog and rebuilds the form.
											if (spl[4].equals("1")) {
												DialogBox.ShowToast(LoginShop.this.context, MSG
														+ "، انجام شد.",
														"Success", R.integer.Delay,
														new DialogBox.OnCloseListener() {
															@Override
															public void onClose() {
																pw_Pay.dismiss();
																PerepareForm();
															}
														});
											}

											// After a valid code the gift dialog closes and the
											// total in the still-open payment dialog is recomputed
											// from the updated factor.
											pw_Gif.dismiss();
											TextView txtPrice = (TextView) pw_Pay.findViewById(R.id.txtPrice);
											txtPrice.setText("جمع مبلغ: "
													+ Number.toPersianNumber(priceFormat.format(CalcSumPrice())) + " تومان");
										} else {
											// An invalid code shows a full-screen error dialog
											// that closes on tap or by itself after 2000 ms.
											Display display = getWindowManager().getDefaultDisplay();
											Point size = new Point();
											display.getSize(size);

											pw_Dialog = new Dialog(LoginShop.this);
											pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											pw_Dialog.setContentView(R.layout.popup_error);
											pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
											pw_Dialog.getWindow().setBackgroundDrawable(
													new ColorDrawable(0));
											pw_Dialog.getWindow().setLayout(size.x, size.y);
											TextView tx = (TextView) pw_Dialog
													.findViewById(R.id.TextView_Message);
											tx.setTypeface(typeface);
											tx.setText("کد هدیه وارد شده نامعتبر است.");

											LinearLayout LinearLayout_Message = (LinearLayout) pw_Dialog
													.findViewById(R.id.LinearLayout_Message);
											LinearLayout_Message
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															pw_Dialog.dismiss();
														}
													});
											pw_Dialog.show();
											final Handler hndl = new Handler();
											hndl.postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														if (pw_Dialog != null
																&& pw_Dialog.isShowing()) {
															pw_Dialog.dismiss();
														}
													} catch (Exception ex) {
													}
												}
											}, 2000);
										}
									}
								});

							} catch (Exception ex) {
								// Any failure in the request only ends up here, and the trailing
								// UI task below still closes the progress dialog.
								ex.getMessage();
							}
							// Runs after every request, successful or not, so the progress dialog
							// never stays open. The isShowing check avoids a second dismiss after
							// the success path already closed it.
							LoginShop.this.runOnUiThread(new Runnable() {
								@Override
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
					// With no network the network message wins. Otherwise the code length is the
					// reason shown.
					String msg = "";
					if (ie) {
						msg = "اتصال به اینترنت برقرار نیست.";
					} else if (code.length() != 12) {
						msg = "کد هدیه وارد شده نامعتبر است.";
					}

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);

					pw_Dialog = new Dialog(LoginShop.this);
					pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Dialog.setContentView(R.layout.popup_error);
					pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					pw_Dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					pw_Dialog.getWindow().setLayout(size.x, size.y);
					TextView tx = (TextView) pw_Dialog
							.findViewById(R.id.TextView_Message);
					tx.setTypeface(typeface);
					tx.setText(msg);

					LinearLayout LinearLayout_Message = (LinearLayout) pw_Dialog
							.findViewById(R.id.LinearLayout_Message);
					LinearLayout_Message
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pw_Dialog.dismiss();
								}
							});
					pw_Dialog.show();
					// The local error dialog also closes itself after 2000 ms if the user has not
					// tapped it.
					final Handler hndl = new Handler();
					hndl.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (pw_Dialog != null && pw_Dialog.isShowing()) {
									pw_Dialog.dismiss();
								}
							} catch (Exception ex) {
							}
						}
					}, 2000);
				}
			}
		});

		pw_Gif.show();
	}

	/**
	 * Adds Price minus Off for every row whose box is ticked and whose factor is unpaid. Removed
	 * rows return null from findViewById and are skipped. For example, a ticked unpaid link at
	 * 100,000, an unticked VIP and an extension of 200,000 with 50,000 off give 250,000. It
	 * returns 0 when no payment dialog exists.
	 */
	private double CalcSumPrice() {
		double sum = 0;
		if (pw_Pay != null) {
			CheckBox ch_Extend = (CheckBox) pw_Pay.findViewById(R.id.ch_Extend);
			CheckBox ch_Link = (CheckBox) pw_Pay.findViewById(R.id.ch_Link);
			CheckBox ch_Vip = (CheckBox) pw_Pay.findViewById(R.id.ch_Vip);
			CheckBox ch_SpecialType = (CheckBox) pw_Pay.findViewById(R.id.ch_SpecialType);

			if (ch_Extend != null && ch_Extend.isChecked() && !fExtend.IsPaied) {
				sum += fExtend.Price - fExtend.Off;
			}
			if (ch_Link != null && ch_Link.isChecked() && !fLink.IsPaied) {
				sum += fLink.Price - fLink.Off;
			}
			if (ch_Vip != null && ch_Vip.isChecked() && !fVip.IsPaied) {
				sum += fVip.Price - fVip.Off;
			}
			if (ch_SpecialType != null && ch_SpecialType.isChecked() && !fSpecialType.IsPaied) {
				sum += fSpecialType.Price - fSpecialType.Off;
			}
		}
		return sum;
	}

	/**
	 * Refreshes the total text and the OK button state. It assumes pw_Pay has been built, since
	 * only that dialog's checkboxes call it.
	 */
	private void PriceChange() {

		DecimalFormat priceFormat = new DecimalFormat("#,###");
		TextView txtPrice = (TextView) pw_Pay.findViewById(R.id.txtPrice);
		Button btnOK = (Button) pw_Pay.findViewById(R.id.OK);
		double sumPay = CalcSumPrice();
		txtPrice.setText("جمع مبلغ: " + Number.toPersianNumber(priceFormat.format(sumPay)) + " تومان");

		// A total of zero or less disables OK and shows the disabled button style, matching the
		// setup in the pay button's listener.
		if (sumPay <= 0) {
			btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_disabled_holo_light);
			btnOK.setEnabled(false);
		} else {
			btnOK.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
			btnOK.setEnabled(true);
		}
	}

	/**
	 * Lists the rows that CalcSumPrice charges, using exactly the same conditions, so the billed
	 * items and the shown total agree. Each code ends with ';', for example "Cost_Shop;Cost_Vip;".
	 * The result is empty when nothing is selected or the dialog does not exist.
	 */
	private String getPayItems() {
		String result = "";
		if (pw_Pay != null) {
			CheckBox ch_Extend = (CheckBox) pw_Pay.findViewById(R.id.ch_Extend);
			CheckBox ch_Link = (CheckBox) pw_Pay.findViewById(R.id.ch_Link);
			CheckBox ch_Vip = (CheckBox) pw_Pay.findViewById(R.id.ch_Vip);
			CheckBox ch_SpecialType = (CheckBox) pw_Pay.findViewById(R.id.ch_SpecialType);

			if (ch_Extend != null && ch_Extend.isChecked() && !fExtend.IsPaied) {
				result += "Cost_Shop;";
			}
			if (ch_Link != null && ch_Link.isChecked() && !fLink.IsPaied) {
				result += "Cost_Link;";
			}
			if (ch_Vip != null && ch_Vip.isChecked() && !fVip.IsPaied) {
				result += "Cost_Vip;";
			}
			if (ch_SpecialType != null && ch_SpecialType.isChecked() && !fSpecialType.IsPaied) {
				result += "Cost_SpecialType;";
			}
		}
		return result;
	}

	/**
	 * Runs on a background thread. It posts the UTF-8 URL-encoded email and maps the reply to one
	 * of three popups on the UI thread.
	 */
	private void RecoverPassword(String Email) {
		String urlString = getResources().getString(R.string.ShopRecoverPasswordUrl);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlString);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("Email", new StringBody(URLEncoder.encode(Email,"utf-8")));
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			resEntity = response.getEntity();
			InputStream httpResponseStream = response.getEntity().getContent();
			String returnData = "";
			BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream,"iso-8859-1"), 8);
			String line = null;
			while ((line = httpResponseReader.readLine()) != null) {
				returnData = returnData + line + "\n";
			}
			httpResponseStream.close();
			// The read loop appends "\n" after each line, so removing the platform line separator
			// turns a reply of "1" back into "1" before the comparisons.
			returnData = returnData.replace(
					System.getProperty("line.separator"), "");
			// "1" means the password was emailed, "0" means no shop is registered with that
			// address, and anything else shows a generic failure message.
			if (returnData.equals("1")) {
				final LayoutInflater inflater = (LayoutInflater) LoginShop.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String ErrMessage="رمزعبور به آدرس پست الکترونیکی شما ارسال گردید. درصورت عدم مشاهده ایمیل در Inbox لطفا Spam را چک نمایید";
							pw_Image = new PopupWindow(inflater.inflate(
									R.layout.popup_message, null, false), -1, -1);
							TextView tx = (TextView) pw_Image.getContentView()
									.findViewById(R.id.TextView_Message);
							tx.setTypeface(typeface);
							tx.setText(ErrMessage);
							LinearLayout LinearLayout_Message = (LinearLayout) pw_Image
									.getContentView().findViewById(
											R.id.LinearLayout_Message);
							LinearLayout_Message
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pw_Image.dismiss();
										}
									});
							pw_Image.setTouchable(true);
							pw_Image.setAnimationStyle(R.style.PopupAnimation);
							pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} else if (returnData.equals("0")) {
				final LayoutInflater inflater = (LayoutInflater) LoginShop.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String ErrMessage = "تاکنون با این پست\u200cالکترونیکی، فروشگاهی ثبت نشده است.";
							pw_Image = new PopupWindow(inflater.inflate(
									R.layout.popup_error, null, false), -1, -1);
							TextView tx = (TextView) pw_Image.getContentView()
									.findViewById(R.id.TextView_Message);
							tx.setTypeface(typeface);
							tx.setText(ErrMessage);
							LinearLayout LinearLayout_Message = (LinearLayout) pw_Image
									.getContentView().findViewById(
											R.id.LinearLayout_Message);
							LinearLayout_Message
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pw_Image.dismiss();
										}
									});
							pw_Image.setTouchable(true);
							pw_Image.setAnimationStyle(R.style.PopupAnimation);
							pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} else {
				final LayoutInflater inflater = (LayoutInflater) LoginShop.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							pw_Image = new PopupWindow(inflater.inflate(
									R.layout.popup_error, null, false), -1, -1);
							TextView tx = (TextView) pw_Image.getContentView()
									.findViewById(R.id.TextView_Message);
							tx.setTypeface(typeface);
							tx.setText("بازیابی رمزعبور فعلا امکانپذیر نیست.");
							LinearLayout LinearLayout_Message = (LinearLayout) pw_Image
									.getContentView().findViewById(
											R.id.LinearLayout_Message);
							LinearLayout_Message
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pw_Image.dismiss();
										}
									});
							pw_Image.setTouchable(true);
							pw_Image.setAnimationStyle(R.style.PopupAnimation);
							pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		} catch (Exception ex) {
			// Exceptions are only logged. The user sees the progress dialog close with no message.
			Log.e("Debug", "error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Runs on a background thread. It posts the credentials together with the push registration ID
	 * and the device ID. On success it stores the shop session and restarts this activity, so the
	 * new instance takes the logged-in branch of PerepareForm.
	 */
	private void SendToLogin(String Email, String Password) {
		try {
			String urlString = getResources().getString(R.string.SendToLogin);
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlString);
			MultipartEntity reqEntity = new MultipartEntity();
			// Values are URL-encoded with the one-argument URLEncoder.encode, which uses the
			// platform default encoding, before being placed in multipart fields.
			reqEntity.addPart("UserName",new StringBody(URLEncoder.encode(Email)));
			reqEntity.addPart("Password",new StringBody(URLEncoder.encode(Password)));
			reqEntity.addPart("regId", new StringBody(URLEncoder.encode(GCMRegistrar.getRegistrationId(context))));
			reqEntity.addPart("devId",new StringBody(URLEncoder.encode(AndroidBaseClass.GetDeviceID(context))));
			// platId is always sent as "1".
			reqEntity.addPart("platId", new StringBody("1"));
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			resEntity = response.getEntity();
			InputStream httpResponseStream = response.getEntity().getContent();
			String returnData = "";
			BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream,"iso-8859-1"), 8);
			String line = null;
			while ((line = httpResponseReader.readLine()) != null) {
				returnData = returnData + line + "\n";
			}
			httpResponseStream.close();
			// A body of exactly "0" means wrong credentials and shows an error popup.
			if (returnData.equals("0\n")) {
				final LayoutInflater inflater = (LayoutInflater) LoginShop.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							pw_Error = new PopupWindow(inflater.inflate(
									R.layout.popup_error, null, false), -1, -1);
							TextView tx = (TextView) pw_Error.getContentView()
									.findViewById(R.id.TextView_Message);
							tx.setTypeface(typeface);
							tx.setText("آدرس پست\u200cالکترونیکی یا رمز عبور نادرست است.");
							LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
									.getContentView().findViewById(
											R.id.LinearLayout_Message);
							LinearLayout_Message
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pw_Error.dismiss();
										}
									});
							pw_Error.setTouchable(true);
							pw_Error.setAnimationStyle(R.style.PopupAnimation);
							pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} else {
				// Success needs five '&'-separated fields starting with "1": shop ID, user name,
				// city name and shop name. Any other reply is ignored silently, and only the
				// progress dialog closes.
				String[] sp = returnData.split("&");
				if (sp.length == 5 && sp[0].equals("1")) {
					SharedPreferences preferences = getSharedPreferences("ShopInfo",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("Shop_ID", sp[1]);
					edit.putString("UserName", sp[2]);
					edit.putString("CityName", sp[3]);
					// Only the last field carries the trailing newline added by the read loop, so
					// it is stripped from Name alone.
					edit.putString("Name", sp[4].replace(System.getProperty("line.separator"),""));
					edit.commit();
					// The returned user name is also saved as the "UserInfo" Email, which the
					// bottom menu checks to decide where ad management leads.
					SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor5 = settings.edit();
					editor5.putString("Email", sp[2]);
					editor5.commit();

					// A fresh LoginShop is started and this one finished, so the screen is rebuilt
					// from the newly saved preferences.
					Intent i = new Intent(LoginShop.this, LoginShop.class);
					startActivityForResult(i, 1);
					finish();
				}
			}
		} catch (Exception ex) {
			// Network or parsing failures show a generic "cannot process your request now" popup
			// on the UI thread.
			final LayoutInflater inflater = (LayoutInflater) LoginShop.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						pw_Error = new PopupWindow(inflater.inflate(
								R.layout.popup_error, null, false), -1, -1);
						TextView tx = (TextView) pw_Error.getContentView()
								.findViewById(R.id.TextView_Message);
						tx.setTypeface(typeface);
						tx.setText("فعلا اجرای درخواست شما امکان پذیر نیست.");
						LinearLayout LinearLayout_Message = (LinearLayout) pw_Error
								.getContentView().findViewById(
										R.id.LinearLayout_Message);
						LinearLayout_Message
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										pw_Error.dismiss();
									}
								});
						pw_Error.setTouchable(true);
						pw_Error.setAnimationStyle(R.style.PopupAnimation);
						pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * No menu items are handled here; every selection goes to the default behaviour.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is shared by payment, MyAds, ShopDisplay and Login. Only a result
		// carrying IsCommitPay "1" closes the payment dialog and rebuilds the form.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				try {
					String IsCommitPay = data.getStringExtra("IsCommitPay");
					if (IsCommitPay != null && IsCommitPay.equals("1")) {
						if (pw_Pay != null && pw_Pay.isShowing()) {
							pw_Pay.dismiss();
						}
						PerepareForm();
					}
				} catch (Exception ex) {
				}
			}
		} else if (requestCode == 111) {
			// Code 111 comes from the shop editor. The returned SearchCityName replaces CityName,
			// and a SaveComplete of "1" rebuilds the form with the new data.
			if (resultCode == RESULT_OK && data != null) {
				try {
					String SaveComplete = data.getStringExtra("SaveComplete");
					try {
						CityName = data.getStringExtra("SearchCityName");
					} catch (Exception e) {
						CityName = "";
					}
					if (SaveComplete != null && SaveComplete.equals("1")) {
						PerepareForm();
					}
				} catch (Exception ex) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		/* help */
		CheatSheet.Clear();
		/* \help */
		if (pw_Image != null && pw_Image.isShowing()) {
			// Back first closes pw_Image if it is showing, otherwise it closes the screen. Other
			// popups are not consulted here.
			pw_Image.dismiss();
		} else {
			finish();
		}
	}

	/**
	 * Sets the search city and wires the five bottom-menu buttons. The city comes from the
	 * "Setting" preferences, then from the stored config, and is empty when neither exists.
	 */
	private void prepareBottomMenu() {

		String codeCityName = getSharedPreferences("Setting", MODE_PRIVATE)
				.getString("CityName", "");
		if (codeCityName != null && !codeCityName.equals("")) {
			SearchCityName = codeCityName;
		} else {
			tbl_Config config = new tbl_Config(context).getConfig();
			if (config == null) {
				SearchCityName = "";
			} else if (codeCityName == null || codeCityName.equals("")) {
				SearchCityName = config.City;
			}
		}

		// The city group ID is computed once and captured by the listeners, which each resolve
		// SearchCityName inside it at click time.
		final long City_ID = new tbl_Item(context).Find(
				getResources().getString(R.string.CityName)).ID;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		TextView AdNewText = (TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(typeface);
		RelativeLayout AdNewButton = (RelativeLayout) findViewById(R.id.AdNewButton);
		// With a stored shop, new-ad goes straight to AdNew when both mobile and email are known,
		// otherwise to phone authentication first. Without a shop, a chooser popup offers a new ad
		// or a new shop.
		AdNewButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View view) {
				if (!Setting.Get(context, "ShopInfo","Shop_ID").equals("")) {
					if (new NetworkConnection(context).isNetworkAvailable()) {
						String UM = Setting.Get(context, "UserData", "UM");
						String UE = Setting.Get(context, "UserData", "UE");
						if (!UM.equals("") && !UE.equals("")) {
							// The known email and mobile are copied into the "AdData" preferences
							// with the email hidden, for the ad form that opens next.
							SharedPreferences settings = getSharedPreferences("AdData",MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Email", Setting.Get(context,"UserData", "UE"));
							editor.putBoolean("IsShowEmail", false);
							editor.putString("Phone", Setting.Get(context,"UserData", "UM"));
							editor.commit();

							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,SearchCityName);
							Intent i = new Intent(context, AdNew.class);
							i.putExtra("C", "null");
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);
						} else {
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,SearchCityName);
							Intent i = new Intent(LoginShop.this.context, AuthPhone.class);
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);
						}
					} else {
						DialogBox.ShowToast(context, R.string.msgNoInternet,"Error", R.integer.Delay);
					}
				} else {
					final RelativeLayout main = (RelativeLayout) findViewById(R.id.main1);
					// The chooser is anchored to main1, a local shadowing the class's main field.
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false), -1, -1);
					LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					LinearLayout_container.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pw_Image.dismiss();
						}
					});

					TextView txtAdNew = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdNew);
					txtAdNew.setTypeface(typeface);
					LinearLayout Button_AdNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
								// Both chooser options go through AuthPhone. IsAd "1" means an ad
								// and IsAd "0" means a shop.
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,SearchCityName);
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "1");
								i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
								startActivity(i);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					TextView txtShopNew = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopNew);
					txtShopNew.setTypeface(typeface);
					LinearLayout Button_ShopNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,SearchCityName);
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "0");
								i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
								startActivity(i);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context,R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});

					String Shop_ID = LoginShop.this.getSharedPreferences("ShopInfo", MODE_PRIVATE).getString("Shop_ID","");
					// A stored shop ID, other than an empty string or the literal "null", disables
					// the new-shop option and greys its icon and label. The code assumes the icon
					// and label are the option's first and second children.
					if(Shop_ID!=null && !Shop_ID.equals("") && !Shop_ID.equals("null")){
						Button_ShopNew.setEnabled(false);
						((ImageView)Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
						((TextView)Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
					}

					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});

		TextView MenuText = (TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(typeface);
		RelativeLayout MenuButton = (RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, MenuPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				// A zero transition makes the menu switch look instant instead of animated.
				overridePendingTransition(0, 0);
			}
		});

		TextView CategoryText = (TextView) findViewById(R.id.CategoryText);
		CategoryText.setTypeface(typeface);
		RelativeLayout CategoryButton = (RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, CategoryPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});

		TextView SearchingText = (TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(typeface);
		RelativeLayout SearchingButton = (RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a stored email or shop, ad management leads to Login. With an email but
				// no shop it opens MyAds. With a shop it offers a popup choosing between ad
				// management and shop management.
				String _Shop_ID = Setting.Get(LoginShop.this.context, "ShopInfo","Shop_ID");
				if (Setting.Get(LoginShop.this.context, "UserInfo", "Email").equals("") 
						&& _Shop_ID.equals("")) {
					Intent i = new Intent(LoginShop.this.context, Login.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				} else if(_Shop_ID.equals("")) {
					Intent i = new Intent(LoginShop.this.context, MyAds.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				}else{
					RelativeLayout main = (RelativeLayout) findViewById(R.id.main1);
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false), -1, -1);
					LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					LinearLayout_container.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pw_Image.dismiss();
						}
					});

					TextView txtAdManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdManage);
					txtAdManage.setTypeface(typeface);
					LinearLayout Button_AdManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdManage);
					Button_AdManage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
								Intent i = new Intent(context, MyAds.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i, 1);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					TextView txtShopManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopManage);
					txtShopManage.setTypeface(typeface);
					LinearLayout Button_ShopManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
					Button_ShopManage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
								// Shop management opens a new LoginShop instance on top of this
								// one.
								Intent i = new Intent(context, LoginShop.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i, 1);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context,R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});

		TextView MainPageText = (TextView) findViewById(R.id.MainPageText);
		MainPageText.setTypeface(typeface);
		RelativeLayout MainPageButton = (RelativeLayout) findViewById(R.id.MainPageButton);
		MainPageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// An IsAdHome of "1" returns to Home; any other value returns to HomeShop. The
				// category filter is passed empty.
				Intent i = new Intent(context, 
						IsAdHome.equals("1")?Home.class:HomeShop.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("SearchCategoryID", "");
				startActivityForResult(i, 1);
				overridePendingTransition(0, 0);
			}
		});

	}
}
