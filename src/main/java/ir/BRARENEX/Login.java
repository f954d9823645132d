/*
 * Drives a two-step sign-in screen: the user picks phone or email, asks a server to send a
 * one-time code, then submits a six-digit code to have it checked. Each network call runs on a new
 * worker thread behind a progress dialog. Each call posts its one-line reply back to the UI
 * thread, which then shows a toast, reveals the code field and starts a countdown, or stores user
 * data through Setting and opens another activity. The fields IsByPhone, interval, intervalTimer,
 * pw_Image and dialog are shared between these callbacks and threads. A local broadcast receiver,
 * live only between onResume and onPause, can fill the code field from an incoming message, and a
 * bottom menu bar routes to the app's other screens.
 */
package ir.BRARENEX;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity itself is the Context handed to every helper, and its fields are read both by UI
 * listeners and by the worker threads started from the two buttons.
 */
public class Login extends Activity {

	Typeface tf;
	Context context;
	EditText EditText_Phone, EditText_Code;
	CheckBox CheckBox_Phone, CheckBox_Email;
	Button Button_GetCode, Button_ChCode;
	/**
	 * Holds a single popup reference that is reused by three paths: the manage popup after a
	 * successful code check, the new-ad popup and the manage popup from the search button. Each
	 * dismiss handler reads this field, so it acts on whichever popup was created last.
	 */
	private PopupWindow pw_Image;
	LayoutInflater inflater;
	TextView txtInterval;
	/**
	 * A null value means no countdown is running; GotoConfirm starts a new timer only in that
	 * state and clears it when it collapses the code panel.
	 */
	Timer intervalTimer;
	HttpEntity resEntity;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+";
	AutoCompleteTextView EditText_Email;
	/**
	 * Each button press replaces this with a new progress dialog, and the worker thread dismisses
	 * whatever dialog the field holds when its request ends.
	 */
	ProgressDialog dialog = null;

	/**
	 * Filled by prepareBottomMenu and forwarded to the menu, category and main-page screens, and
	 * also used to look up the city item ID.
	 */
	String SearchCityName = "";
	/**
	 * A string flag read from the launching intent; the main-page button opens Home for "1" and
	 * HomeShop for any other value, and the flag is passed on in most outgoing intents.
	 */
	String IsAdHome = "0";
	/**
	 * Seconds left in the countdown: 299 is first shown as 4:59. downco lowers it to -1 and then
	 * stops changing the text, which leaves 0:00 on screen.
	 */
	int interval = 299; // 4 * 60 + 59;

	/**
	 * Sent as the chstv part, "1" for phone and "0" for email. SendConfirmToLogin resets it from
	 * the checkbox before each request, so the later code check reports the same mode.
	 */
	boolean IsByPhone = true;

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// context must be set before TypeFace.Create and before PerepareStyle and
		// prepareBottomMenu, which all pass it to helpers.
		context = this;

		tf = TypeFace.Create(context);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));

		// Forces a left-to-right layout on the whole window, whatever the device locale.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		// The custom title view replaces the standard title and home icon, which the two calls
		// above hide.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);
		TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("ورود به حساب کاربری");
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Any touch on the scroll area first clears a shown CheatSheet tooltip. Returning false
		// leaves the touch unconsumed, so scrolling still works.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent a) {
				CheatSheet.Clear();
				return false;
			}
		});

		// Must run before the deep-link block below, because that block uses CheckBox_Email and
		// EditText_Code, which are assigned here.
		PerepareStyle();

		// ۱- دریافت پارامتر ارسالی به اکتیویتی
		Bundle extras = getIntent().getExtras();
		// The default of "0" is replaced only when the extra is present.
		if ((extras != null)) {
			if (extras.getString("IsAdHome") != null)
				IsAdHome = extras.getString("IsAdHome");
		}

		// Also assigns inflater, which the post-login popup in SendConfirmToCheckLogin needs
		// later.
		prepareBottomMenu();

		// When the activity is opened with a data URI, its first path segment becomes the code and
		// email mode is chosen. IsByPhone is set false before setText because a six-character
		// segment triggers the TextWatcher's auto-submit, which then sends chstv "0".
		Uri data = getIntent().getData();
		if (data != null) {
			List<String> params = data.getPathSegments();
			if (params != null && params.size() > 0) {
				String AdID = params.get(0);
				CheckBox_Email.setChecked(true);
				IsByPhone = false;
				EditText_Code.setText(AdID);
			}
		}

	}

	/**
	 * Finds the views, applies the shared typeface, wires the mode checkboxes, the two buttons and
	 * the code watcher, then fills the email suggestions.
	 */
	private void PerepareStyle() {
		TextView TextView_Title = (TextView) findViewById(R.id.TextView_Title);
		TextView_Title.setTypeface(tf);
		TextView TextView_Message = (TextView) findViewById(R.id.TextView_Message);
		TextView_Message.setTypeface(tf);
		TextView lbl3 = (TextView) findViewById(R.id.lbl3);
		lbl3.setTypeface(tf);

		CheckBox_Phone = (CheckBox) findViewById(R.id.CheckBox_Phone);
		CheckBox_Email = (CheckBox) findViewById(R.id.CheckBox_Email);
		EditText_Phone = (EditText) findViewById(R.id.EditText_Phone);
		EditText_Email = (AutoCompleteTextView) findViewById(R.id.EditText_Email);
		Button_GetCode = (Button) findViewById(R.id.Button_GetCode);
		Button_ChCode = (Button) findViewById(R.id.Button_ChCode);
		txtInterval = (TextView) findViewById(R.id.txtInterval);
		EditText_Code = (EditText) findViewById(R.id.EditText_Code);

		CheckBox_Phone.setTypeface(tf);
		CheckBox_Email.setTypeface(tf);
		EditText_Phone.setTypeface(tf);
		EditText_Email.setTypeface(tf);
		Button_GetCode.setTypeface(tf);
		Button_ChCode.setTypeface(tf);
		txtInterval.setTypeface(tf);
		EditText_Code.setTypeface(tf);

		CheatSheet.setup(findViewById(R.id.hlp_Email), findViewById(R.id.Linear_Email), R.string.hlp_LoginPhone);
		CheatSheet.setup(findViewById(R.id.hlp_Phone), findViewById(R.id.Linear_Phone), R.string.hlp_LoginEmail);

		// The two checkboxes behave as a radio pair because ShowPhone sets both. For example,
		// checking email calls ShowPhone(false), which unchecks phone; that fires the phone
		// listener, which calls ShowPhone(false) again. The second call changes no state, so
		// CompoundButton fires no further listeners and the chain stops.
		CheckBox_Phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ShowPhone(isChecked);
			}
		});
		CheckBox_Email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ShowPhone(!isChecked);
			}
		});

		Button_GetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The flag starts true and only a failed check for the selected mode clears it;
				// ShowPhone keeps exactly one mode checked.
				boolean ch = true;

				// A phone number must be exactly 11 characters; the content is not checked. An
				// email must match emailPattern, which needs a dot after the domain and a
				// letter-only suffix.
				if (CheckBox_Phone.isChecked()) {
					if (EditText_Phone.getText().toString().length() != 11)
						ch = false;
				}
				if (CheckBox_Email.isChecked()) {
					if ((EditText_Email.getText().toString().equals(""))
							|| (!EditText_Email.getText().toString().matches(emailPattern)))
						ch = false;
				}
				if (ch == false) {
					DialogBox.ShowToast(context, "لطفاً شماره موبایل یا ایمیل خود را وارد نمایید.", "Error",
							R.integer.Delay);
				} else {
					// Connectivity is checked before any dialog is shown, so the offline case only
					// shows a toast.
					NetworkConnection connection = new NetworkConnection(context);
					if (!connection.isNetworkAvailable()) {
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
					} else {
						dialog = ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Blocks on the HTTP POST on this worker thread and queues its own
								// reply handling on the UI thread. The dismiss below is queued
								// after it, so the reply is handled before the dialog closes.
								SendConfirmToLogin();
								runOnUiThread(new Runnable() {
									public void run() {
										// The check avoids calling dismiss on a dialog that is no
										// longer showing.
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

		Button_ChCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Only the length is checked: any six characters are sent as the code.
				if (EditText_Code.getText().toString().length() != 6) {
					DialogBox.ShowToast(context, "لطفاً کد ورود را وارد نمایید.", "Error", R.integer.Delay);
				} else {
					NetworkConnection connection = new NetworkConnection(context);
					if (!connection.isNetworkAvailable()) {
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
					} else {
						dialog = ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								SendConfirmToCheckLogin();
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
					}
				}
			}
		});

		EditText_Code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reaching exactly six characters submits at once through performClick. This
				// covers typing, pasting, the deep-link path and the OTP receiver, and the same
				// length and network checks still apply.
				if (s.toString().length() == 6) {
					Button_ChCode.performClick();
				}
			}
		});

		// Builds the email suggestions from device accounts whose names look like email addresses,
		// plus the stored UserName if it is not one of them. Any exception in this block is
		// swallowed, and the field is then left without suggestions.
		try {
			boolean isExistEmail = false;

			SharedPreferences prefs = getSharedPreferences("ShopInfo", MODE_PRIVATE);
			String UserName = prefs.getString("UserName", "");

			// This stricter pattern ignores case and needs a 2 to 4 letter suffix, so it can
			// reject names that emailPattern would accept.
			Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$",
					Pattern.CASE_INSENSITIVE);
			Account[] accounts = AccountManager.get(this).getAccounts();
			// The HashSet removes duplicate names, so suggestions follow hash order rather than
			// account order.
			Set<String> emailSet = new HashSet<String>();
			for (Account account : accounts) {
				if (EMAIL_PATTERN.matcher(account.name).matches()) {
					emailSet.add(account.name);
				}
				if (!UserName.equals("") && UserName.equals(account.name)) {
					isExistEmail = true;
				}
			}
			// When no UserName is stored, isExistEmail stays false, so the empty string is also
			// added to the set.
			if (isExistEmail == false)
				emailSet.add(UserName);

			EditText_Email.setAdapter(
					new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet)));
			// The dropdown appears after the first typed character.
			EditText_Email.setThreshold(1);
		} catch (Exception mn) {
		}

	}

	/**
	 * Runs on a worker thread, posts the phone, the code and the mode as multipart string parts,
	 * and reads one line of reply. "0" means a wrong code. Five &-separated fields log the user in
	 * with shop data, three fields log the user in without it, and anything else shows a failure
	 * toast.
	 */
	private void SendConfirmToCheckLogin() {
		String url = this.getResources().getString(R.string.CheckConfirmToLoginUrl);
		// Any exception from the request, the stream or the reply handling ends here with no
		// message. The caller's dismiss of the progress dialog still runs afterwards.
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();

			// Values are URL-encoded with the one-argument encoder, which uses the platform
			// default charset, before being wrapped in multipart parts.
			reqEntity.addPart("Phone", new StringBody(URLEncoder.encode(EditText_Phone.getText().toString())));
			reqEntity.addPart("UniqueCode", new StringBody(URLEncoder.encode(EditText_Code.getText().toString())));
			reqEntity.addPart("chstv", new StringBody(IsByPhone ? "1" : "0"));

			httpPost.setEntity(reqEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			// The reply is decoded as ISO-8859-1 and only its first line is used, so the whole
			// response must fit on one line.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
			String returnData = bufferedReader.readLine();
			inputStream.close();

			// A final copy is needed so that the anonymous UI Runnable can capture it.
			final String Result = returnData == null ? "" : returnData;
			this.runOnUiThread(new Runnable() {
				public void run() {

					// If the stream was empty, readLine returns null, which is treated as an
					// empty reply and ends in the generic failure message.
					if (Result.equals("0")) {
						DialogBox.ShowToast(context, "کد ورود اشتباه است.", "Error", R.integer.Delay);
					} else {
						// String.split drops trailing empty strings. "m&e&i&u&s" gives 5 parts,
						// and "m&e&i&&s" also gives 5 parts with an empty fourth. "m&e&i&&" gives
						// only 3, so it takes the three-field branch, while "m&e&i&u&" gives 4 and
						// ends in the failure toast.
						String[] spl = Result.split("&");
						if (spl.length == 5) {
							// The first three fields are stored under UM, UE and UI, with the
							// second also copied to UserInfo Email. UT records the mode that was
							// used.
							Setting.Set(context, "UserData", "UM", spl[0]);
							Setting.Set(context, "UserData", "UE", spl[1]);
							Setting.Set(context, "UserInfo", "Email", spl[1]);
							Setting.Set(context, "UserData", "UI", spl[2]);
							Setting.Set(context, "UserData", "UT", (IsByPhone ? "1" : "0"));

							// If either shop field is empty, no shop data is stored and MyAds
							// opens directly, with Login finished.
							if (spl[3].equals("") || spl[4].equals("")) {
								Intent intent = new Intent(context, MyAds.class);
								intent.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(intent, 1);
								finish();
							} else {
								Setting.Set(context, "ShopInfo", "UserName", spl[3]);
								Setting.Set(context, "ShopInfo", "Shop_ID", spl[4]);

								// The full-screen popup is anchored to main1 and built with the
								// inflater set in prepareBottomMenu. Tapping its backdrop
								// container both closes the popup and finishes Login.
								RelativeLayout main = (RelativeLayout) findViewById(R.id.main1);
								pw_Image = new PopupWindow(
										inflater.inflate(R.layout.popup_manageadshop, null, false), LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT);

								LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView()
										.findViewById(R.id.LinearLayout_container);
								LinearLayout_container.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										pw_Image.dismiss();
										finish();
									}
								});

								TextView txtAdManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdManage);
								txtAdManage.setTypeface(tf);
								LinearLayout Button_AdManage = (LinearLayout) pw_Image.getContentView()
										.findViewById(R.id.Button_AdManage);
								Button_AdManage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Each choice checks connectivity again. Only when it
										// passes does it start the target screen, finish Login and
										// close the popup.
										NetworkConnection connection = new NetworkConnection(context);
										if (!connection.isNetworkAvailable()) {
											DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
										} else {
											Intent intent = new Intent(context, MyAds.class);
											intent.putExtra("IsAdHome", IsAdHome);
											startActivityForResult(intent, 1);
											finish();
											pw_Image.dismiss();
										}
									}
								});
								TextView txtShopManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopManage);
								txtShopManage.setTypeface(tf);
								LinearLayout Button_ShopManage = (LinearLayout) pw_Image.getContentView()
										.findViewById(R.id.Button_ShopManage);
								Button_ShopManage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NetworkConnection connection = new NetworkConnection(context);
										if (!connection.isNetworkAvailable()) {
											DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
										} else {
											Intent intent = new Intent(context, LoginShop.class);
											intent.putExtra("IsAdHome", IsAdHome);
											startActivityForResult(intent, 1);
											finish();
											pw_Image.dismiss();
										}
									}
								});

								pw_Image.setTouchable(true);
								pw_Image.setAnimationStyle(R.style.PopupAnimation);
								pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
							}
						} else if (spl.length == 3) {
							Setting.Set(context, "UserData", "UM", spl[0]);
							Setting.Set(context, "UserData", "UE", spl[1]);
							Setting.Set(context, "UserInfo", "Email", spl[1]);
							Setting.Set(context, "UserData", "UI", spl[2]);
							Setting.Set(context, "UserData", "UT", (IsByPhone ? "1" : "0"));

							Intent intent = new Intent(context, MyAds.class);
							intent.putExtra("IsAdHome", IsAdHome);
							startActivityForResult(intent, 1);
							finish();
						} else {
							// Reached for any other field count, including a one-part reply such
							// as an empty line or an unexpected code.
							DialogBox.ShowToast(context, "بررسی کد ورود فعلا امکانپذیر نیست.", "Error", R.integer.Delay);
						}
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * isOK restores the code panel to its natural height, shows the check button, focuses the code
	 * field and asks for the soft keyboard. Otherwise the panel collapses to zero height, the
	 * button is hidden and any countdown is cancelled. The method touches views, so it is only
	 * called from UI-thread runnables.
	 */
	private void GotoConfirm(boolean isOK, boolean isStartTimer, boolean resetTimer) {
		LinearLayout Linear_Code = ((LinearLayout) findViewById(R.id.Linear_Code));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) Linear_Code.getLayoutParams();
		if (isOK) {
			lp.height = LayoutParams.WRAP_CONTENT;

			Linear_Code.setVisibility(View.VISIBLE);
			Button_ChCode.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EditText_Code.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(EditText_Code, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		} else {
			lp.height = 0;

			Button_ChCode.setVisibility(View.INVISIBLE);
			if (intervalTimer != null)
				intervalTimer.cancel();
			intervalTimer = null;
		}
		Linear_Code.setLayoutParams(lp);

		// A timer starts only when resetTimer is set and none is running. A phone reply of "1"
		// therefore restarts the count from 299 only after a failure reply has cleared the timer.
		// A "-2" reply passes false and keeps any running countdown.
		if ((resetTimer) && (intervalTimer == null)) {
			interval = 299; // 4 * 60 + 59;
			intervalTimer = new java.util.Timer();
			// The first tick comes after one second and then every second. TimerTask runs on the
			// timer's own thread, so the display update is posted to the UI thread.
			intervalTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// use runOnUiThread(Runnable action)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downco();
						}
					});
				}
			}, 1000, 1000); // Update text every second
		}
	}

	/**
	 * Splits the remaining seconds into minutes and seconds and pads the seconds to two digits:
	 * 299 gives 4 and 59, shown as "4:59", and 65 becomes "1:05". The text is passed through
	 * Number.toPersianNumber before display. Once interval drops below zero, the timer keeps
	 * firing but the text stops changing.
	 */
	private void downco() {
		// If the label is missing, the countdown stops itself and clears the timer field.
		if (txtInterval == null) {
			intervalTimer.cancel();
			intervalTimer = null;
		} else {
			if (interval >= 0) {
				int m = interval / 60;
				int s = interval % 60;

				String st = "";
				st = String.valueOf(m) + ":" + String.valueOf((s < 10 ? "0" + String.valueOf(s) : String.valueOf(s)));
				st = ir.BRARENEX.Common.Number.toPersianNumber(st);
				txtInterval.setText(st);
				interval--;
			}
		}
	}

	/**
	 * Runs on a worker thread. It fixes IsByPhone from the checkbox first, then posts both the
	 * email and the phone fields whatever the mode, plus chstv. The reply is read in the same
	 * single-line way as in SendConfirmToLogin's counterpart.
	 */
	private void SendConfirmToLogin() {
		if (CheckBox_Email.isChecked()) {
			IsByPhone = false;
		} else {
			IsByPhone = true;
		}

		String url = this.getResources().getString(R.string.SendConfirmToLoginUrl);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("Email", new StringBody(URLEncoder.encode(EditText_Email.getText().toString())));
			reqEntity.addPart("Phone", new StringBody(URLEncoder.encode(EditText_Phone.getText().toString())));
			reqEntity.addPart("chstv", new StringBody(IsByPhone ? "1" : "0"));

			httpPost.setEntity(reqEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
			String returnData = bufferedReader.readLine();
			inputStream.close();

			final String Result = returnData == null ? "" : returnData;
			this.runOnUiThread(new Runnable() {
				public void run() {
					// The branch uses the checkbox state when the reply arrives. In phone mode,
					// "1" means the code was sent and starts a new countdown. "-2" means a code
					// was already sent; it shows the panel and keeps the current timer. "-3" means
					// too many requests and "-1" means nothing is registered for the number; these
					// and any other reply show an error toast and collapse the panel.
					if (CheckBox_Phone.isChecked()) {
						if (Result.equals("1")) {
							GotoConfirm(true, true, true);
						} else {
							if (Result.equals("-2")) {
								DialogBox.ShowToast(context, "کد ورود قبلاً پیامک شده است؛ لطفاً چند لحظه منتظر بمانید.", "Success",
										R.integer.Delay);
								GotoConfirm(true, true, false);
							} else {
								if (Result.equals("-3")) {
									DialogBox.ShowToast(context,
											"درخواست غیرمجاز، بدلیل درخواست بیش از حد کد ورود.", "Error", R.integer.Delay);
									GotoConfirm(false, true, false);
								} else {
									if (Result.equals("-1")) {
										DialogBox.ShowToast(context,
												"برای این شماره موبایل، آگهی یا فروشگاهی ثبت نشده است.\n"
														+ "برای ثبت آگهی یا فروشگاه، دکمه (+) را لمس کنید.",
												"Error", R.integer.Delay5);
										GotoConfirm(false, true, false);
									} else {
										DialogBox.ShowToast(context, "فعلا ارسال کد ورود، امکان پذیر نمی باشد.",
												"Error", R.integer.Delay);
										GotoConfirm(false, true, false);
									}
								}
							}
						}
					} else {
						// Email mode only distinguishes "1" and "-1" and never starts the
						// countdown, so txtInterval is not updated on this path.
						if (Result.equals("1")) {
							DialogBox
									.ShowToast(
											context,
											"کد ورود به آدرس ایمیل ارسال گردید. درصورت عدم مشاهده ایمیل در Inbox لطفاً Spam را چک نمایید",
											"Success", R.integer.Delay);
							GotoConfirm(true, false, false);
						} else {
							if (Result.equals("-1")) {
								DialogBox
										.ShowToast(
												context,
												"برای این آدرس ایمیل، آگهی یا فروشگاهی ثبت نشده است.\n"
														+ "برای ثبت آگهی یا فروشگاه، دکمه (+) را لمس کنید.",
												"Error", R.integer.Delay5);
								GotoConfirm(false, false, false);
							} else {
								DialogBox.ShowToast(context, "فعلا ارسال کد ورود، امکان پذیر نمی باشد.", "Error",
										R.integer.Delay);
								GotoConfirm(false, false, false);
							}
						}
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * INVISIBLE hides a layout but keeps its space, so switching modes does not shift the rest of
	 * the form.
	 */
	private void ShowPhone(boolean isPhone) {
		if (isPhone) {
			CheckBox_Phone.setChecked(true);
			CheckBox_Email.setChecked(false);

			((LinearLayout) findViewById(R.id.Linear_Phone)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.Linear_Email)).setVisibility(View.INVISIBLE);
		} else {
			CheckBox_Phone.setChecked(false);
			CheckBox_Email.setChecked(true);

			((LinearLayout) findViewById(R.id.Linear_Phone)).setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.Linear_Email)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears any shown tooltip before the activity closes.
		CheatSheet.Clear();
		finish();
	}

	/**
	 * Chooses SearchCityName from the "Setting" preference CityName. If that is empty it uses the
	 * City of the stored config, and it falls back to "" when there is no config. The method then
	 * wires the five bottom-bar buttons.
	 */
	private void prepareBottomMenu() {
		String codeCityName = getSharedPreferences("Setting", MODE_PRIVATE).getString("CityName", "");
		if ((codeCityName != null) && !codeCityName.equals(""))
			SearchCityName = codeCityName;
		else {
			tbl_Config config = new tbl_Config(context).getConfig();
			if (config == null) {
				SearchCityName = "";
			} else {
				if ((codeCityName == null) || codeCityName.equals(""))
					SearchCityName = config.City;
			}
		}

		// Looked up once here and captured by the click listeners below, which use it with
		// SearchCityName to find the city's item ID for outgoing intents.
		long City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;

		// Shared with the post-login popup, so this must be assigned before any code check can
		// succeed.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		TextView AdNewText = (TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(tf);
		final RelativeLayout AdNewButton = (RelativeLayout) findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			public void onClick(View view) {
				// Without a stored Shop_ID, a popup offers a new ad (IsAd "1") or a new shop (IsAd
				// "0"), both through AuthPhone. With one, it goes to AuthPhone if UM or UE is
				// missing, and otherwise opens AdNew directly.
				String _Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
				if (_Shop_ID.equals("")) {
					RelativeLayout main = (RelativeLayout) findViewById(R.id.main1);

					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false),
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView()
							.findViewById(R.id.LinearLayout_container);
					LinearLayout_container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pw_Image.dismiss();
						}
					});

					TextView txtAdNew = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdNew);
					txtAdNew.setTypeface(tf);
					LinearLayout Button_AdNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NetworkConnection connection = new NetworkConnection(context);
							if (!connection.isNetworkAvailable()) {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							} else {
								// A missing city value becomes an empty CityID extra instead of an
								// ID.
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);

								Intent intent = new Intent(context, AuthPhone.class);
								intent.putExtra("IsAd", "1");
								intent.putExtra("CityID", (ItemValue == null ? "" : String.valueOf(ItemValue.ID)));
								startActivity(intent);

								pw_Image.dismiss();
							}
						}
					});
					TextView txtShopNew = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopNew);
					txtShopNew.setTypeface(tf);
					LinearLayout Button_ShopNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NetworkConnection connection = new NetworkConnection(context);
							if (!connection.isNetworkAvailable()) {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							} else {
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);

								Intent intent = new Intent(context, AuthPhone.class);
								intent.putExtra("IsAd", "0");
								intent.putExtra("CityID", (ItemValue == null ? "" : String.valueOf(ItemValue.ID)));
								startActivity(intent);
								pw_Image.dismiss();
							}
						}
					});

					SharedPreferences prefs = getSharedPreferences("ShopInfo", MODE_PRIVATE);
					String Shop_ID = prefs.getString("Shop_ID", "");
					// The new-shop choice is disabled and greyed when the ShopInfo preference
					// holds a Shop_ID that is neither empty nor the literal text "null".
					if ((Shop_ID != null) && (!Shop_ID.equals("")) && (!Shop_ID.equals("null"))) {
						Button_ShopNew.setEnabled(false);
						((ImageView) Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
						((TextView) Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
					}

					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				} else {
                    NetworkConnection connection = new NetworkConnection(context);
                    if (!connection.isNetworkAvailable()) {
                        DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
                    } else {
                        if (Setting.Get(context, "UserData", "UM").equals("") || Setting.Get(context, "UserData", "UE").equals("")) {
                            tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);

							Intent intent = new Intent(context, AuthPhone.class);
							intent.putExtra("IsAd", IsAdHome);
							intent.putExtra("CityID", (ItemValue == null ? "" : String.valueOf(ItemValue.ID)));
							startActivity(intent);
                        } else {
                            // Copies the stored email and phone into the "AdData" preferences for
                            // AdNew. commit writes them synchronously, so they are saved before
                            // AdNew starts.
                            SharedPreferences settings = getSharedPreferences("AdData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("Email", Setting.Get(context, "UserData", "UE"));
                            editor.putBoolean("IsShowEmail", false);
                            editor.putString("Phone", Setting.Get(context, "UserData", "UM"));
                            editor.commit();

                            tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);

                            Intent intent = new Intent(context, AdNew.class);
                            intent.putExtra("C", "null");
                            intent.putExtra("IsAd", IsAdHome);
                            intent.putExtra("CityID", (ItemValue == null ? "" : String.valueOf(ItemValue.ID)));
                            startActivity(intent);
                        }
                    }
				}
			}
		});

		TextView MenuText = (TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(tf);
		RelativeLayout MenuButton = (RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(context, MenuPage.class);
				intent.putExtra("SearchCityName", SearchCityName);
				intent.putExtra("IsAdHome", IsAdHome);
				startActivity(intent);
				// Opening the menu with both animation resources set to 0 switches off the
				// transition animation.
				overridePendingTransition(0, 0);
			}
		});

		TextView CategoryText = (TextView) findViewById(R.id.CategoryText);
		CategoryText.setTypeface(tf);
		RelativeLayout CategoryButton = (RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(context, CategoryPage.class);
				intent.putExtra("SearchCityName", SearchCityName);
				intent.putExtra("IsAdHome", IsAdHome);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		TextView SearchingText = (TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(tf);
		RelativeLayout SearchingButton = (RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // If there is no stored email and no shop, this opens a new Login and finishes
                // this one. With an email but no shop it opens MyAds. With a shop it shows the
                // manage popup, whose backdrop here only closes the popup and does not finish
                // Login.
                String _Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
                if (Setting.Get(context, "UserInfo", "Email").equals("") && _Shop_ID.equals("")) {
                    Intent intent = new Intent(context, Login.class);
                    intent.putExtra("IsAdHome", IsAdHome);
                    startActivityForResult(intent, 1);
                    finish();
                } else {
                    if (_Shop_ID.equals("")) {
                        Intent intent = new Intent(context, MyAds.class);
                        intent.putExtra("IsAdHome", IsAdHome);
                        startActivityForResult(intent, 1);
                        finish();
                    } else {
                        RelativeLayout main = (RelativeLayout) findViewById(R.id.main1);
                        pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false),
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        LinearLayout LinearLayout_container = (LinearLayout) pw_Image.getContentView()
                                .findViewById(R.id.LinearLayout_container);
                        LinearLayout_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                pw_Image.dismiss();
                            }
                        });

                        TextView txtAdManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdManage);
                        txtAdManage.setTypeface(tf);
                        LinearLayout Button_AdManage = (LinearLayout) pw_Image.getContentView()
                                .findViewById(R.id.Button_AdManage);
                        Button_AdManage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetworkConnection connection = new NetworkConnection(context);
                                if (!connection.isNetworkAvailable()) {
                                    DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
                                } else {
                                    Intent intent = new Intent(context, MyAds.class);
                                    intent.putExtra("IsAdHome", IsAdHome);
                                    startActivityForResult(intent, 1);
                                    finish();
                                    pw_Image.dismiss();
                                }
                            }
                        });
                        TextView txtShopManage = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopManage);
                        txtShopManage.setTypeface(tf);
                        LinearLayout Button_ShopManage = (LinearLayout) pw_Image.getContentView()
                                .findViewById(R.id.Button_ShopManage);
                        Button_ShopManage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetworkConnection connection = new NetworkConnection(context);
                                if (!connection.isNetworkAvailable()) {
                                    DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
                                } else {
                                    Intent intent = new Intent(context, LoginShop.class);
                                    intent.putExtra("IsAdHome", IsAdHome);
                                    startActivityForResult(intent, 1);
                                    finish();
                                    pw_Image.dismiss();
                                }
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
				// The flag chooses between the two home screens: "1" opens Home and anything else
				// opens HomeShop.
				Intent mainPageIntent = new Intent(context, IsAdHome.equals("1") ? Home.class : HomeShop.class);
				mainPageIntent.putExtra("SearchCityName", SearchCityName);
				mainPageIntent.putExtra("SearchCategoryID", "");
				startActivityForResult(mainPageIntent, 1);
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Handles local "otp" broadcasts. If the message contains both fixed marker phrases, they are
	 * removed and the trimmed rest goes into the code field, which auto-submits when it is six
	 * characters long. A missing message or action throws inside the try and is silently ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			try {
				String action = i.getAction();
				if (action.equalsIgnoreCase("otp")) {
					String message = i.getStringExtra("message");
					if (message.contains("در سایت 100") && message.contains("کد فعال سازی:"))
						EditText_Code.setText(message.replace("کد فعال سازی:", "").replace("در سایت 100", "").trim());
				}
			} catch (Exception ww) {
			}
		}
	};

	@Override
	public void onResume() {
			// Registering here and unregistering in onPause keeps the code field from being filled
			// while the screen is not in front, and keeps each register matched by one unregister.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("otp");
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

}
