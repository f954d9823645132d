/*
 * Runs a sign-up screen: the user submits a mobile number and an email, receives a six-character
 * code, confirms it, and then picks a category that opens AdNew or ShopNew. Register and
 * ChRegister post multipart forms on worker threads and split the single response line on "&".
 * They then switch the visible section through ChangeStatus on the UI thread. A Timer counts down
 * the resend window in txtInterval, and a local "otp" broadcast can fill the code field, whose
 * watcher then submits it. Category choice walks a tbl_ItemValue tree, with one ListView per level
 * stacked in a ViewFlipper inside a dialog. IsAd, read from the launching intent, decides whether
 * the ad or the shop flow and model are filled.
 */
package ir.BRARENEX;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DialogBox.OnCloseListener;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.NewAd;
import ir.BRARENEX.Model.NewShop;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class AuthPhone extends Activity {
	
	/**
	 * Null while no countdown runs; GotoConfirm starts a timer only when this is null, and downco
	 * clears it when it cancels.
	 */
	Timer intervalTimer;
	/**
	 * Shared by every submission path; each new submission replaces the reference, and later
	 * dismissals act on the latest dialog.
	 */
	ProgressDialog loading;
	private Context context;
	private NewAd ad;
	private NewShop shop;
	/**
	 * ID of the root tbl_Item found by the CategoryName resource; every tbl_ItemValue category
	 * query in this class passes it as the first argument.
	 */
	long Category_ID;
	float Scale;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+";
	/**
	 * True only when the launching intent carries IsAd "1". It selects the ad flow (AdNew, email
	 * checkbox shown) over the shop flow (ShopNew, checkbox collapsed).
	 */
	boolean IsAd = false;
	/**
	 * Set when a mobile number is already saved or after ChRegister succeeds. While true,
	 * ChangeStatus(1) skips code entry and shows the category section.
	 */
	boolean IsAuth = false;
	EditText EditText_Phone;
	EditText EditText_Code;
	AutoCompleteTextView EditText_Email;
	CheckBox CheckBox_Email;
	Button Button_Category;
	ViewFlipper CategoryFlipper;	
	Dialog dialog_category;	
	LinearLayout Linear_Category;
	TextView txtInterval;
	Typeface tf;
	/**
	 * Seconds left in the resend countdown; 299 is shown first as 4:59.
	 */
	int interval = 299;
	/**
	 * When false, the next search-text change is skipped and the flag is set back to true.
	 */
	boolean alowSearch = true;
	/**
	 * Icon name reused for every row below the first level; the category click handlers set it
	 * from the tag of the clicked row's icon.
	 */
	String imageIDstr = "car_b";
	/**
	 * User ID returned by the register request; ChRegister sends it as the "Mobile" part, not the
	 * phone field text.
	 */
	String User_ID;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authphone);
		// Kept so that the anonymous listeners below can reach the activity as a Context.
		context = this;
		tf = TypeFace.Create(context);
		Scale = getResources().getDisplayMetrics().density;
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// 0 is View.LAYOUT_DIRECTION_LTR, so the window lays out left to right whatever the
		// locale.
		getWindow().getDecorView().setLayoutDirection(0);
		//Create CustomActionBar
		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Inflated with a null parent, which is what the InflateParams suppression on onCreate
        // covers.
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);
        TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
        TextView_MessageTitleRight.setTypeface(tf);
        TextView_MessageTitleRight.setText("ثبت نام");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Must run before the listeners below. It assigns the view fields that the handlers read,
        // and its setText calls on the phone field happen before the phone watcher is attached, so
        // prefilling does not trigger ChangeStatus.
        PrepareStyle();
        ((Button)findViewById(R.id.Button_Register)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Both checks run even if the first fails, so each field gets its red or normal
				// border in one click.
				boolean chk = true;
				String phone = EditText_Phone.getText().toString();
				// A phone number is valid only with exactly 11 characters starting with "09" in
				// ASCII, Persian or Arabic-Indic digits. The email must match emailPattern, which
				// needs at least one dot in the domain and a letter-only suffix.
				if (phone.length() == 11 && (phone.startsWith("09") || phone.startsWith("۰۹") || phone.startsWith("٠٩"))) {
					SetStyle(R.id.Linear_Phone, true);
				}
				else {SetStyle(R.id.Linear_Phone, false); chk = false;}					
				String email = EditText_Email.getText().toString();
				if (!email.equals("") && email.matches(emailPattern)) {
					SetStyle(R.id.Linear_Email, true);
				}
				else {SetStyle(R.id.Linear_Email, false); chk = false;}					
				// Register does blocking network I/O, so it runs on a new thread; the progress
				// dialog is dismissed back on the UI thread when that call returns.
				if (chk) {
					loading =  ProgressDialog.show(context,"","لطفا کمی صبر نمایید....",false);
					Thread thread = new Thread(new Runnable() { 
		        		public void run() {
							Register();
							runOnUiThread(new Runnable()  { 
			            		@Override 
			            		public void run()  {  
			            			if (loading.isShowing()) {loading.dismiss();}
			            		}
							});
						}
				    });
				    thread.start();
				}
			}
		});
        
    	((EditText)findViewById(R.id.EditText_Phone)).addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();			
				// Same validity rule as the register button, applied live as the user types so the
				// border updates on every edit.
				if (phone.length() == 11 && (phone.startsWith("09") || phone.startsWith("۰۹") || phone.startsWith("٠٩"))) {
					SetStyle(R.id.Linear_Phone, true);
				}
				else {SetStyle(R.id.Linear_Phone, false);}					
				// Compares the typed number with the saved mobile "UM". A match gives
				// ChangeStatus(1), which shows the code stage, or the category stage when IsAuth.
				// Any other text, including empty, returns to the register stage (0).
				String tUM = Setting.Get(AuthPhone.this, "UserData", "UM");
				ChangeStatus((phone.equals("") || !tUM.equals(phone)) ? 0 : 1);	
			}				
		});
    	    	
    	((EditText)findViewById(R.id.EditText_Phone)).setOnFocusChangeListener(new View.OnFocusChangeListener() {				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {} 		
		});
    	
    	// A local with the same name as the field; both refer to the same view because both look
    	// up R.id.EditText_Email.
    	AutoCompleteTextView EditText_Email = (AutoCompleteTextView)findViewById(R.id.EditText_Email);
    	EditText_Email.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				String email = s.toString();			
				if (!email.equals("") && email.matches(emailPattern)) {
					SetStyle(R.id.Linear_Email, true);
				}
				else {SetStyle(R.id.Linear_Email, false);}					
			}				
		});
    	
        ((Button)findViewById(R.id.Button_ChCode)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				boolean chk = true;
				String Code = EditText_Code.getText().toString();
				// A code is accepted only at exactly six characters; the same rule in the
				// EditText_Code watcher submits automatically.
				if (Code.length() == 6) {
					SetStyle(R.id.Linear_Code, true);
				}
				else {SetStyle(R.id.Linear_Code, false); chk = false;}					
				if (chk) {
					loading =  ProgressDialog.show(context,"","لطفا کمی صبر نمایید....",false);
					// ChRegister runs off the UI thread for its network call; its own result
					// handling is posted back to the UI thread.
					Thread thread = new Thread(new Runnable() { 
		        		public void run() {
							ChRegister();
							runOnUiThread(new Runnable()  { 
			            		@Override 
			            		public void run()  {  
			            			if (loading.isShowing()) {loading.dismiss();}
			            		}
							});
						}
				    });
				    thread.start();
				}
			}
		});       
	}	

	/**
	 * Switches among three stages: 0 shows register, 1 shows code entry (or category when IsAuth),
	 * and 2 shows category only. Each section is hidden by setting height 0 as well as INVISIBLE,
	 * since INVISIBLE alone keeps its space, and is shown again with WRAP_CONTENT and VISIBLE. Any
	 * other type changes nothing.
	 */
	private void ChangeStatus(int type) {
		// If type = 1 => Code
		if (type == 1) {				
			// Already verified: code entry is skipped and the category row replaces the register
			// row.
			if (IsAuth) {
				LayoutParams lp = Linear_Category.getLayoutParams();					
				lp.height = LayoutParams.WRAP_CONTENT;					
				Linear_Category.setLayoutParams(lp);
				Linear_Category.setVisibility(View.VISIBLE);
				LinearLayout layout = (LinearLayout) findViewById(R.id.Linear_Code);					
				LinearLayout ll = (LinearLayout) findViewById(R.id.Linear_Register);
				lp = ll.getLayoutParams();
				lp.height = 0;
				ll.setLayoutParams(lp);
				ll.setVisibility(View.INVISIBLE);
			}
			else {					
				// Shows both the code field and its submit row, and collapses the register row so
				// that only the confirmation step remains.
				LinearLayout ll = (LinearLayout) findViewById(R.id.Linear_Code);
				LayoutParams lp = ll.getLayoutParams();
				lp.height = LayoutParams.WRAP_CONTENT;
				ll.setLayoutParams(lp);
				ll.setVisibility(View.VISIBLE);
				ll = (LinearLayout) findViewById(R.id.Linear_CodeSubmit);
				lp = ll.getLayoutParams();
				lp.height = LayoutParams.WRAP_CONTENT;
				ll.setLayoutParams(lp);
				ll.setVisibility(View.VISIBLE);	
				ll = (LinearLayout) findViewById(R.id.Linear_Register);
				lp = ll.getLayoutParams();
				lp.height = 0;
				ll.setLayoutParams(lp);
				ll.setVisibility(View.INVISIBLE);
			}				
		}
		// If type = 2 => Category
		else if (type == 2) {
			// Category stage: every input section except the category row is collapsed.
			LayoutParams lp = Linear_Category.getLayoutParams();					
			lp.height = LayoutParams.WRAP_CONTENT;					
			Linear_Category.setLayoutParams(lp);
			Linear_Category.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.Linear_Code);
			lp = ll.getLayoutParams();
			lp.height = 0;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
			ll = (LinearLayout) findViewById(R.id.Linear_CodeSubmit);
			lp = ll.getLayoutParams();
			lp.height = 0;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
			ll = (LinearLayout) findViewById(R.id.Linear_Register);
			lp = ll.getLayoutParams();
			lp.height = 0;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
		}
		// If type = 0 => Register
		else if (type == 0) {
			// Register stage: the code rows and the category row are collapsed, and the register
			// row is restored.
			LinearLayout ll = (LinearLayout) findViewById(R.id.Linear_Code);
			LayoutParams lp = ll.getLayoutParams();
			lp.height = 0;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
			ll = (LinearLayout) findViewById(R.id.Linear_CodeSubmit);
			lp = ll.getLayoutParams();
			lp.height = 0;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
			ll = (LinearLayout) findViewById(R.id.Linear_Register);
			lp = ll.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.VISIBLE);				
			lp = Linear_Category.getLayoutParams();					
			lp.height = 0;					
			Linear_Category.setLayoutParams(lp);
			Linear_Category.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Help popups are cleared before finishing, and the default back behaviour is not called.
		CheatSheet.Clear();
		finish();
	}
	
	/**
	 * Sends the entered code, User_ID and email to chRegisterUrl and reacts to the first response
	 * line. Five "&"-separated fields mean success, as "code&UI&UM&UE&UT"; a single field carries
	 * an error code. If there is no network, a toast is shown and nothing is sent.
	 */
	private void ChRegister() {
		if (new NetworkConnection(this).isNetworkAvailable()){
			String url = getResources().getString(R.string.chRegisterUrl);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("Code", new StringBody(EditText_Code.getText().toString()));
				reqEntity.addPart("Mobile", new StringBody(User_ID));
				reqEntity.addPart("Email", new StringBody(EditText_Email.getText().toString()));
				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				InputStream httpResponseStream = response.getEntity().getContent();
				// Only the first line of the reply is read, decoded as ISO-8859-1, so the whole
				// answer must fit on one line.
				BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
				String returnData = httpResponseReader.readLine();
				httpResponseStream.close();
				// An empty line splits to a single empty field, which the length-1 branch maps to
				// the default error message.
				final String[] separated = returnData.split("&");
				// The result touches views and preferences, so it is handled on the UI thread.
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (separated.length == 5) {									
							// Parsed without trimming, unlike the length-1 branch; a non-numeric
							// first field throws inside this Runnable.
							int C = Integer.parseInt(separated[0]);
							switch (C) {
					        case 1:
					        	// The saved "UM" is what PrepareStyle and the phone watcher later
					        	// compare against, so a successful confirmation makes the same
					        	// number skip verification next time.
					        	Setting.Set(AuthPhone.this, "UserData", "UI", separated[1]);
								Setting.Set(AuthPhone.this, "UserData", "UM", separated[2]);
								Setting.Set(AuthPhone.this, "UserData", "UE", separated[3]);
								Setting.Set(AuthPhone.this, "UserData", "UT", separated[4]);
								Setting.Set(AuthPhone.this.context, "UserInfo", "Email", separated[3]);
								IsAuth = true;
								ChangeStatus(2);
					            break;
					        // A code of 2 marks a shop account. UT is forced to "1", and the
					        // fourth and fifth fields are stored as the shop user name and
					        // Shop_ID.
					        case 2: // Shop user
					        	Setting.Set(AuthPhone.this, "UserData", "UI", separated[1]);
								Setting.Set(AuthPhone.this, "UserData", "UM", separated[2]);
								Setting.Set(AuthPhone.this, "UserData", "UE", separated[3]);
								Setting.Set(AuthPhone.this, "UserData", "UT", "1");
								Setting.Set(AuthPhone.this.context, "UserInfo", "Email", separated[3]);
								Setting.Set(AuthPhone.this, "ShopInfo", "UserName", separated[3]);
								Setting.Set(AuthPhone.this, "ShopInfo", "Shop_ID", separated[4]);
								IsAuth = true;
								// Outside the ad flow, a verified shop user is sent straight to
								// LoginShop and this screen is closed; in the ad flow the category
								// stage is shown instead.
								if (!IsAd) {
									Intent i = new Intent(AuthPhone.this.context, LoginShop.class);
									i.putExtra("IsAdHome", "0");
									startActivityForResult(i, 1);
									AuthPhone.this.finish();
								}									
								else {ChangeStatus(2);}
					            break;
							case -1: //Wrong Code
								DialogBox.ShowToast(context, "لطفا کد تاییدیه صحیح را وارد نمایید.", "Error", R.integer.Delay);
					            break;
							case -2: //Code is Expire
								DialogBox.ShowToast(AuthPhone.this.context, "کد وارد شده منقضی شده؛ دوباره درخواست دهید.", "Error", R.integer.Delay);
					            break;				        
					        default:
					        	DialogBox.ShowToast(context, "بررسی کد تاییدیه فعلاً امکانپذیر نمی‌باشد.", "Error", R.integer.Delay);
					            break;
							}
							
						}	
						else if(separated.length == 1) {
							int C;
							// A reply that is not a number counts as 0, which falls to the default
							// message; for example " -1" trims to -1 and shows the wrong-code
							// toast.
							try { C = Integer.parseInt(separated[0].trim()); } catch (NumberFormatException e) { C = 0; }
							switch (C) {
					        case -1: //Wrong Code
					        	DialogBox.ShowToast(context, "لطفا کد تاییدیه صحیح را وارد نمایید.", "Error", R.integer.Delay);
					            break;
					        case -2: //Code is Expire
					        	DialogBox.ShowToast(AuthPhone.this.context, "کد وارد شده منقضی شده؛ دوباره درخواست دهید.", "Error", R.integer.Delay);
					            break;	
					        default:
					        	DialogBox.ShowToast(context, "بررسی کد تاییدیه فعلاً امکانپذیر نمی‌باشد.", "Error", R.integer.Delay);
					            break;
							}
						}
					}
				});
			} catch (Exception e) {}
			if (loading != null && loading.isShowing()){loading.dismiss();}
		}
		else {
			DialogBox.ShowToast(this, R.string.msgNoInternet, "Error", R.integer.Delay);				
		}
	}

	/**
	 * Posts the phone and email to RegisterUrl to request a confirmation code. A reply of
	 * "code&UserID" leads to the code stage through GotoConfirm, and any other field count shows
	 * nothing.
	 */
	private void Register() {
		if (new NetworkConnection(this).isNetworkAvailable()){
			String url = getResources().getString(R.string.RegisterUrl);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				MultipartEntity reqEntity = new MultipartEntity();
				// The raw field text is sent, so Persian or Arabic-Indic digits that passed
				// validation are posted unchanged.
				reqEntity.addPart("Mobile", new StringBody(EditText_Phone.getText().toString()));
				reqEntity.addPart("Email", new StringBody(EditText_Email.getText().toString()));
				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				InputStream httpResponseStream = response.getEntity().getContent();
				BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
				String returnData = httpResponseReader.readLine();
				httpResponseStream.close();
				final String[] separated = returnData.split("&");
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (separated.length == 2) {
							// Cleared so that ChangeStatus(1) inside GotoConfirm shows code entry
							// even for a number that was saved before.
							IsAuth = false;
							int C = Integer.parseInt(separated[0]);
							switch (C) {
					        case 1: // Code sent
					        	GotoConfirm(separated[1],true);
					            break;
					        case -2: //Sent Code
					        	// Code already sent. A countdown starts only when none is running,
					        	// and the existing countdown continues otherwise. When the toast
					        	// closes, focus and the keyboard move to the code field.
					        	if (intervalTimer == null) {GotoConfirm(separated[1],true);}
					        	else {GotoConfirm(separated[1],false);}
								DialogBox.ShowToast(AuthPhone.this.context, "کد تاییدیه قبلاً پیامک شده است؛ لطفاً چند لحظه منتظر بمانید.", "Success", R.integer.Delay, new OnCloseListener() {									
									@Override
									public void onClose() {
										EditText_Code.requestFocus();										        
						                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						                imm.showSoftInput(EditText_Code, InputMethodManager.SHOW_IMPLICIT);
									}
								});
					            break;
					        case -3: //Many Send Code In Many Time
					        	// Too many code requests: only a toast is shown, and the stage
					        	// does not change.
					        	DialogBox.ShowToast(context, "درخواست غیرمجاز، بدلیل درخواست بیش از حد کد تاییدیه.", "Error", R.integer.Delay);
					            break;						        	
					        default:
					        	DialogBox.ShowToast(context, "ارسال پیامک تاییدیه فعلاً امکانپذیر نمی‌باشد.", "Error", R.integer.Delay);
					            break;
							}
						}
					}
				});
			} catch (Exception e) {}
			if (loading != null && loading.isShowing()){loading.dismiss();}
		}
		else {
			DialogBox.ShowToast(this, R.string.msgNoInternet, "Error", R.integer.Delay);				
		}
	}
		
	/**
	 * Records the server user ID for ChRegister, shows the code stage with focus and keyboard on
	 * the code field, and optionally starts the resend countdown.
	 */
	private void GotoConfirm(String UID, boolean resetTimer) {	
		User_ID = UID;
		// Register already calls this from the UI thread, where runOnUiThread runs the block at
		// once; the wrapper keeps it valid from any thread.
		runOnUiThread(new Runnable()  { 
    		@Override 
    		public void run()  {
				ChangeStatus(1);
				EditText_Code.requestFocus();										        
    	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	        imm.showSoftInput(EditText_Code, InputMethodManager.SHOW_IMPLICIT);
    		}
		});
		// A running timer is never replaced, so repeated calls cannot stack countdowns or reset
		// one in progress.
		if (resetTimer && intervalTimer == null) {
			interval = 299;
			intervalTimer = new Timer();
			// Timer tasks run on a background thread, so each tick posts downco to the UI thread:
			// first after 1000 ms, then every 1000 ms.
			intervalTimer.scheduleAtFixedRate(new TimerTask() {
				 @Override
				 public void run() {
					 AuthPhone.this.runOnUiThread(new Runnable() {
			             public void run() {
			            	 downco();
			             }
					 });
				 }
			 },1000,1000);
		}			
	}	
		
	/**
	 * One countdown tick. Once interval drops below zero, later ticks leave the text unchanged.
	 */
	private void downco() {
		// Without a label there is nothing to update, so the timer is cancelled and cleared, which
		// lets GotoConfirm start a new one.
		if (txtInterval == null) {intervalTimer.cancel(); intervalTimer = null;}
		else if (interval>=0) {
			// For example, interval 125 gives m = 2 and s = 5, formatted as "2:05" and then
			// converted to Persian digits.
			int m = interval/60;
			int s = interval % 60;
			String str = ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(m) + ":" + (String.valueOf((s<10)?"0"+String.valueOf(s):String.valueOf(s))));
			txtInterval.setText(str);
			interval--;			
		}
	}

	/**
	 * A valid field gets the normal adborder background and an invalid one gets adborder_red.
	 */
	private void SetStyle(int id, boolean enabled) {
		LinearLayout Linear = (LinearLayout)findViewById(id);
		if (enabled) {
			Linear.setBackgroundResource(R.drawable.adborder);
		}
		else {
			Linear.setBackgroundResource(R.drawable.adborder_red);
		}
	}	
	
	/**
	 * Reads saved user data and the intent, binds view fields, sets fonts and help popups, and
	 * prefills phone and email. It also chooses the ad or shop layout, builds email suggestions
	 * and attaches the category dialog and the code auto-submit watcher.
	 */
	private void PrepareStyle() {
		// Any saved mobile counts as already verified, so the screen opens at the category stage.
		if (!Setting.Get(AuthPhone.this, "UserData", "UM").equals("")) {IsAuth = true;}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With extras present, IsAd is true only for the exact string "1"; without extras it
			// keeps its false default.
			if (extras.getString("IsAd").equals("1")) {IsAd = true;}
			else {IsAd = false;}						
		}
		ad = new NewAd();
		shop = new NewShop();
		// Finds the root category item by the CategoryName resource; its ID bounds every later
		// category query and search.
		Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
		// The first two help popups show different texts for the ad and shop flows.
		CheatSheet.setup(findViewById(R.id.hlp_Email), findViewById(R.id.Linear_Email), (IsAd) ? R.string.hlp_Email : R.string.hlp_Shop_Username);
		CheatSheet.setup(findViewById(R.id.hlp_Phone), findViewById(R.id.Linear_Phone), R.string.hlp_Phone);
		CheatSheet.setup(findViewById(R.id.hlp_Category), findViewById(R.id.Linear_Category), (IsAd) ? R.string.hlp_Category : R.string.hlp_Shop_Category);
		((TextView)findViewById(R.id.lbl1)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl2)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl3)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl4)).setTypeface(tf);
		((Button)findViewById(R.id.Button_Register)).setTypeface(tf);
		((Button)findViewById(R.id.Button_ChCode)).setTypeface(tf);
		txtInterval = (TextView)findViewById(R.id.txtInterval);txtInterval.setTypeface(tf);		
		Button_Category = (Button)findViewById(R.id.Button_Category);Button_Category.setTypeface(tf);
		Linear_Category = (LinearLayout)findViewById(R.id.Linear_Category);
		EditText_Phone = (EditText)findViewById(R.id.EditText_Phone);EditText_Phone.setTypeface(tf);
		EditText_Email = (AutoCompleteTextView)findViewById(R.id.EditText_Email);EditText_Email.setTypeface(tf);
		CheckBox_Email = (CheckBox)findViewById(R.id.CheckBox_Email);CheckBox_Email.setTypeface(tf);
		EditText_Code = (EditText)findViewById(R.id.EditText_Code);
		TextView lblReSend = (TextView)findViewById(R.id.lblReSend);
		lblReSend.setTypeface(tf);
		lblReSend.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				((Button)findViewById(R.id.Button_Register)).performClick();
			}
		});
		
		// Runs before the phone watcher exists, so the prefill does not switch stages.
		EditText_Phone.setText(Setting.Get(AuthPhone.this, "UserData", "UM"));
		EditText_Email.setText(Setting.Get(AuthPhone.this, "UserData", "UE"));
		// The shop flow has no show-email option, so its row is collapsed the same way
		// ChangeStatus collapses sections.
		if (!IsAd) {
			LinearLayout Linear_CheckBox_Email = (LinearLayout)findViewById(R.id.Linear_CheckBox_Email);
			LayoutParams lp = Linear_CheckBox_Email.getLayoutParams();
			lp.height = 0;
			Linear_CheckBox_Email.setLayoutParams(lp);
			Linear_CheckBox_Email.setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.lbl4)).setText("دسته‌بندی فروشگاه");
			// The prefilled values are copied into the model of the active flow.
			shop.Phone = EditText_Phone.getText().toString();
			shop.UserName = EditText_Email.getText().toString();
		}
		else {
			((TextView)findViewById(R.id.lbl4)).setText("دسته‌بندی آگهی");
			ad.Phone = EditText_Phone.getText().toString();
			ad.Email = EditText_Email.getText().toString();
		}	
		
		// For a verified user the category row is shown and submit and register are collapsed. The
		// focus goes to the category button and the soft keyboard stays hidden.
		if (IsAuth) {
			LayoutParams lp = Linear_Category.getLayoutParams();					
			lp.height = LayoutParams.WRAP_CONTENT;					
			Linear_Category.setLayoutParams(lp);
			Linear_Category.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.Linear_CodeSubmit);
			lp = ll.getLayoutParams();
			lp.height = 0;							
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
			ll = (LinearLayout) findViewById(R.id.Linear_Register);
			lp = ll.getLayoutParams();
			lp.height = 0;
			ll.setLayoutParams(lp);
			ll.setVisibility(View.INVISIBLE);
			Button_Category.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			               					
		}
					        
		// Builds autocomplete suggestions from device account names that look like email
		// addresses, plus the saved shop user name and saved email. The HashSet drops duplicates.
		// Any exception, such as a failing AccountManager call, leaves the field without
		// suggestions.
		try {
			String UserName = getSharedPreferences("ShopInfo",Context.MODE_PRIVATE).getString("UserName", "");
			String email = Setting.Get(AuthPhone.this, "UserData", "UE");
		     boolean isExistEmail = false;
			 boolean isExistUsername = false;				 
			 Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);				 
	         Account[] accounts = AccountManager.get(AuthPhone.this).getAccounts();
			 Set<String> emailSet = new HashSet<String>();
	         for (Account account : accounts) {		        	 
	        	 if(EMAIL_PATTERN.matcher(account.name).matches()){
	        		 emailSet.add(account.name);		  		        	 
	        	 }
	        	 
	        	 if(!UserName.equals("") && UserName.equals(account.name)) {
	        		 isExistUsername = true;
	        	 }
	        	 
	        	 if(!email.equals("") && email.equals(account.name)) {
	        		 isExistEmail = true;
	        	 }
	         }		        
	        // Saved values are added separately only when no account already matched them.
	        if(!isExistUsername) emailSet.add(UserName);
	        if(!isExistEmail) emailSet.add(email);
			EditText_Email.setAdapter(new ArrayAdapter<String>(AuthPhone.this,android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet)));					
			// Suggestions appear after one typed character.
			EditText_Email.setThreshold(1);	
		} catch (Exception e) {}
        
        ScrollView main = (ScrollView)findViewById(R.id.scrollView1);
		main.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent a) {
				// Returning false lets the ScrollView still handle the touch and scroll, while any
				// open help popup is cleared.
				CheatSheet.Clear();
				return false;				
			}
		});
		
		Button_Category.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh dialog and flipper are built on each click, so category navigation
				// always starts at the root level.
				dialog_category = new Dialog(context);
				dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_category.setContentView(R.layout.popup_category);	
				dialog_category.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;
				dialog_category.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				
				CategoryFlipper = (ViewFlipper) dialog_category.findViewById(R.id.CategoryFlipper);				
				((TextView)dialog_category.findViewById(R.id.Subject)).setTypeface(tf);				
				// -1 requests the root level; the ad flow descends to leaves, while the shop flow
				// picks a first-level item directly.
				if (IsAd) {ChangeCategory(-1);}
				else {ChangeCategory(-1, true);}
				final AutoCompleteTextView txtSearch = (AutoCompleteTextView)dialog_category.findViewById(R.id.txtSearch);
				txtSearch.setTypeface(tf);
				txtSearch.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {
						// The previous suggestions are cleared on each change, so stale results
						// never stay visible.
						txtSearch.setAdapter(null);
						txtSearch.setThreshold(1);
						txtSearch.dismissDropDown();
						if (alowSearch) {
							String msg = "در دسته‌بندی ";
							String str = ir.BRARENEX.Common.Number.toPersian(s.toString());
							// The search runs only once the text, converted by Number.toPersian,
							// has at least three characters; apostrophes are stripped before the
							// query.
							if (str != null && str.length() >= 3) {
								List<String> result = new ArrayList<String>();
								List<String> resultID = new ArrayList<String>();
								List<tbl_ItemValue> c = new tbl_ItemValue(context).Select_SearchFull(Category_ID, str.replace("'", ""));
								for (int i = 0; i < c.size(); i++) {
									String dName = c.get(i).Display_Name;
									String dID = String.valueOf(c.get(i).ID);
									// Walks up Parent_ID until Find returns null, so each hit is
									// reported as its top ancestor. For example, two matches under
									// the same root give one entry for that root.
									tbl_ItemValue cID = new tbl_ItemValue(context).Find(c.get(i).Parent_ID);				
									while (cID != null) {
										dName = cID.Display_Name;
										dID = String.valueOf(cID.ID);
										cID = new tbl_ItemValue(context).Find(cID.Parent_ID);
									}
									// resultID keeps the ancestor IDs already listed, so each top
									// category appears once.
									boolean isExist = false;
									for (int j = 0; j < resultID.size(); j++) {
										if (resultID.get(j).equals(dID)) {
											isExist = true;
											break;
										}
									}
									if (!isExist) {
										result.add(msg + "«" + dName + "»");
										resultID.add(dID);
									}
								}
								// Rows carry the category ID alongside the label; the item click
								// handler below reads it from the row's first child.
								CustomItem ad = new CustomItem(AuthPhone.this, result, resultID);
								txtSearch.setAdapter(ad);
								ad.notifyDataSetChanged();	
								txtSearch.setThreshold(1);
								txtSearch.showDropDown();
							}
						}
						else {
							alowSearch = true;
						}
					}
				});
				
				txtSearch.setOnItemClickListener(new OnItemClickListener() {					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The ID is read from the first TextView in the clicked row, as the search
						// adapter lays it out.
						String sID = ((TextView)((LinearLayout)view).getChildAt(0)).getText().toString();
						if (!sID.equals("")) {
							tbl_ItemValue item = new tbl_ItemValue(context).Find(Long.valueOf(sID));
							if (item != null) {
								tbl_ItemValue tItem = new tbl_ItemValue(context).Find(item.ID);
								// Only a top-level item (Parent_ID 0) is accepted as the chosen
								// category; other picks leave the dialog open.
								if (tItem != null && tItem.Parent_ID == 0) {
									Button_Category.setText(item.Display_Name);
									Button_Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
									ad.CategoryID = item.ID;
									dialog_category.dismiss();
								}
							}								
						}
						// The keyboard is hidden after any pick, accepted or not.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});					
				// The Done key only hides the keyboard and consumes the action; other actions pass
				// on.
				txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				    if (actionId == EditorInfo.IME_ACTION_DONE) {	
				      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				      return true;
				    }
				    return false;
				  }
				});
					
				dialog_category.show();
			}
		});
		
		// Reaching six characters submits the code without a button press. This also covers text
		// set by the OTP receiver.
		EditText_Code.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				String code = s.toString();
				if (code.length()==6){
					loading =  ProgressDialog.show(context,"","لطفا کمی صبر نمایید....",false);
					Thread thread = new Thread(new Runnable() { 
		        		public void run() {
							ChRegister();
							runOnUiThread(new Runnable()  { 
			            		@Override 
			            		public void run()  {  
			            			if (loading.isShowing()) {loading.dismiss();}
			            		}
							});
						}
				    });
				    thread.start();
				}
			}				
		});
	}

	/**
	 * Ad-flow category level: builds a list of the children of ParentID and pushes it onto
	 * CategoryFlipper. A leaf pick stores its fields and opens AdNew, and a branch pick recurses
	 * one level deeper.
	 */
	@SuppressLint("ResourceAsColor")
	public void ChangeCategory(long ParentID)
	{		
		ListView lst = new ListView(context);
        lst.setId(R.id.ListCity);
        lst.setDividerHeight(0);
        lst.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        List<String> TextList = new ArrayList<String>();
        List<String> ValueList = new ArrayList<String>();
        List<String> ImageList = new ArrayList<String>();
        List<tbl_ItemValue> categories = new ArrayList<tbl_ItemValue>();
        // Any level below the root starts with a back row whose value is 0, which the click
        // handler treats as "go up".
        if (ParentID != -1){
        	categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
        	TextList.add("بازگشت");                        	
			ValueList.add("0");
			ImageList.add("");
        }
        else categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
        for (int i = 0; i < categories.size(); i++) {
			tbl_ItemValue t = categories.get(i);
			if (t != null) {
				TextList.add(t.Display_Name);                        	
				ValueList.add(String.valueOf(t.ID));
				// Root rows get a fixed icon by position: the first ten positions each have their
				// own name, and position 10 and later use "car_b".
				if (ParentID == -1) {
					switch (i) {
					case 0:ImageList.add("melk_b");break;
					case 1:ImageList.add("car_b");break;
					case 2:ImageList.add("job_b");break;
					case 3:ImageList.add("bed_b");break;
					case 4:ImageList.add("service_b");break;
					case 5:ImageList.add("toothbrush_b");break;
					case 6:ImageList.add("laptop_b");break;
					case 7:ImageList.add("game_b");break;
					case 8:ImageList.add("business_b");break;
					case 9:ImageList.add("social_b");break;
					default:ImageList.add("car_b");break;						
					}
				}
				else ImageList.add(imageIDstr);
			}
		}
        CustomItem adapter = new CustomItem(this, TextList, ValueList, ImageList);        
        lst.setAdapter(adapter);
        
        lst.setOnItemClickListener(new OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// The clicked row's icon tag becomes the icon for the next level, so a branch
				// keeps its parent's image.
				ImageView ico = (ImageView) v.findViewById(R.id.list_item_Icon);
				if (ico != null) {
					Object tag = ico.getTag();
					if (tag != null) {
						imageIDstr = tag.toString();
					}
				}					

				TextView val = (TextView) v.findViewById(R.id.list_item_value);
				long ParentID = Long.parseLong((String) val.getText());
				// Back row: the button is reset, the flipper animates to the previous list, and
				// after the animation the last child (the level just left) is removed. Removal is
				// posted through a Handler so it runs after the animation callback returns.
				if (ParentID == 0) {
					Button_Category.setText("انتخاب کنید");
					Button_Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);	
					CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(AuthPhone.this, R.anim.push_left_in));
					CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(AuthPhone.this, R.anim.push_left_out));
					CategoryFlipper.showPrevious();
					CategoryFlipper.getInAnimation().setAnimationListener(new AnimationListener() {
						@Override
				        public void onAnimationStart(Animation animation) { }
			
				        @Override
				        public void onAnimationRepeat(Animation animation) { }
			
				        public void onAnimationEnd(Animation animation) {
				        	 new Handler().post(new Runnable() {
			                    public void run() {
			                    	CategoryFlipper.removeViewAt(CategoryFlipper.getChildCount()-1);
			                    }
			                });
				        }
					});
				}					
				else {
					// A category with no children is a leaf and becomes the final choice;
					// otherwise the code below recurses into it.
					List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
					if (categories == null || categories.size() == 0){						
						TextView txt = (TextView) v.findViewById(R.id.list_item_text);							
						Button_Category.setText(txt.getText());
						Button_Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);	
						ad.CategoryID = ParentID;
						dialog_category.dismiss();
						final LinearLayout Linear_Category = (LinearLayout)findViewById(R.id.Linear_Category);
						if (ad.CategoryID == 0) {
							Linear_Category.setBackgroundResource(R.drawable.adborder_red);
						}
						else {
							Linear_Category.setBackgroundResource(R.drawable.adborder);
						}
											
						// Collects the custom fields of the leaf and each ancestor, walking
						// Parent_ID until it reaches 0.
						Long cID;
						long cLID;
						ad.CustomData = "";
						List<Object> obj = new ArrayList<Object>();
						List<tbl_ItemValue_Field> D;
						List<tbl_ItemValue_Field> Data = new ArrayList<tbl_ItemValue_Field>();
						cID = ad.CategoryID;
						// Collects the custom fields of the category and all its parents
						while (cID != null && !cID.toString().equals("0")) {				
							cLID = Long.parseLong(cID.toString());
							List<tbl_ItemValue_Field> d = new tbl_ItemValue_Field(context).Select(cLID, true);
							if (d != null && d.size() > 0) {obj.add((d));}					
							cID = new tbl_ItemValue(context).Find(cLID).Parent_ID;
						}
						// obj was filled leaf first, so reading it backwards puts root fields
						// before leaf fields.
						for (int i = obj.size()-1; i >= 0; i--) {				
							D = (List<tbl_ItemValue_Field>) obj.get(i);					
							Data.addAll(D);
						}	
							
						if (Data != null) {
							for (int i = 0; i < Data.size(); i++) {
								// Each field becomes "Name=&" with an empty value, so fields a and
								// b give "a=&b=&".
								ad.CustomData += Data.get(i).Name + "=&";
							}
						}
							
						// The choice and the entered contact data are saved under AdData before
						// AdNew opens. CityID is passed on from this activity's own intent, and
						// this screen finishes.
						if (new NetworkConnection(AuthPhone.this).isNetworkAvailable()) {								
							SharedPreferences settings = getSharedPreferences("AdData",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putLong("CategoryID", ad.CategoryID);
							editor.putString("CustomData", ad.CustomData);
							editor.putString("Email", EditText_Email.getText().toString());
							editor.putBoolean("IsShowEmail", CheckBox_Email.isChecked());
							editor.putString("Phone", EditText_Phone.getText().toString());																										
							editor.commit();
							String City_ID = "";
							Bundle extras = getIntent().getExtras();
							if (extras != null){									
								City_ID = extras.getString("CityID");			
							}									
							Intent i = new Intent(context, AdNew.class);
							i.putExtra("C", "null");
							i.putExtra("CityID", City_ID);
							startActivity(i);
							finish();
						}
						else {DialogBox.ShowToast(AuthPhone.this, R.string.msgNoInternet, "Error", R.integer.Delay);}	
					}
					else {ChangeCategory(ParentID);}
				}
			}
		});
	
        // -1 and any real category ID both pass, so every built level is added to the flipper.
        if (ParentID != 0) {
			CategoryFlipper.addView(lst);
			CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			// showNext runs only when a previous level exists, so the root list appears in place
			// without a slide.
			if (CategoryFlipper.getChildCount() > 1) {
				CategoryFlipper.showNext();
			}				
		}
	}
	
	/**
	 * Shop-flow category level. Choosing any non-back row with IsFirst set saves the choice under
	 * ShopData and opens ShopNew. Any non-back choice closes the dialog.
	 */
	public void ChangeCategory(long ParentID, final boolean IsFirst) {
        ListView lst = new ListView(context);
        lst.setId(R.id.ListCity);
        lst.setDividerHeight(0);
        lst.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        List<String> TextList = new ArrayList<String>();
        List<String> ValueList = new ArrayList<String>();
        List<String> ImageList = new ArrayList<String>();
        // Unlike the ad variant, this loop does not skip null rows.
        List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
        // Only the root level (-1) has no back row.
        if (ParentID != -1){
			TextList.add("بازگشت");                        	
			ValueList.add("0");
			ImageList.add("");
		}
        for (int i = 0; i < categories.size(); i++) {
			tbl_ItemValue t = categories.get(i);
			TextList.add(t.Display_Name);
			ValueList.add(String.valueOf(t.ID));
			// Icons follow the same position rule as the ad variant.
			if (ParentID == -1) {
				switch (i) {
				case 0:ImageList.add("melk_b");break;
				case 1:ImageList.add("car_b");break;
				case 2:ImageList.add("job_b");break;
				case 3:ImageList.add("bed_b");break;
				case 4:ImageList.add("service_b");break;
				case 5:ImageList.add("toothbrush_b");break;
				case 6:ImageList.add("laptop_b");break;
				case 7:ImageList.add("game_b");break;
				case 8:ImageList.add("business_b");break;
				case 9:ImageList.add("social_b");break;
				default:ImageList.add("car_b");break;						
				}
			}
			else ImageList.add(imageIDstr);
		}
        CustomItem adapter = new CustomItem(this, TextList, ValueList, ImageList);        
        lst.setAdapter(adapter);
        
        lst.setOnItemClickListener(new OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				Object tag = null;
				ImageView imgIcon;
				imgIcon = (ImageView) v.findViewById(R.id.list_item_Icon);
				if (imgIcon != null) {
					tag = imgIcon.getTag();
				}
				if (tag != null) {
					imageIDstr = tag.toString();
				}					
				
				TextView val = (TextView) v.findViewById(R.id.list_item_value);
				long ParentID = Long.parseLong((String) val.getText());
				if (ParentID == 0) {
					// The button is reset only for a first-level list built with IsFirst.
					if (IsFirst){
						Button_Category.setText("انتخاب کنید");
						Button_Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
					}					
					CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(AuthPhone.this, R.anim.push_left_in));
					CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(AuthPhone.this, R.anim.push_left_out));
					CategoryFlipper.showPrevious();
					CategoryFlipper.getInAnimation().setAnimationListener(new AnimationListener() {
						@Override
				        public void onAnimationStart(Animation animation) { }
			
				        @Override
				        public void onAnimationRepeat(Animation animation) { }
			
				        public void onAnimationEnd(Animation animation) {
				        	 new Handler().post(new Runnable() {
			                    public void run() {
			                    	CategoryFlipper.removeViewAt(CategoryFlipper.getChildCount()-1);
			                    }
			                });
				        }
					});
				}					
				else {
					TextView txt = (TextView) v.findViewById(R.id.list_item_text);
					// Without a network connection the choice is not stored and a toast is shown,
					// but the dialog still closes below.
					if (IsFirst) {
						if (new NetworkConnection(AuthPhone.this).isNetworkAvailable()) {																
							Button_Category.setText(txt.getText());
							shop.CategoryID = ParentID;
							Button_Category.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
							// The chosen category, user name (the email field) and mobile are
							// saved for ShopNew before it starts and this screen finishes.
							SharedPreferences settings = getSharedPreferences("ShopData",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putLong("CategoryID", shop.CategoryID);
							editor.putString("UserName", EditText_Email.getText().toString());
							editor.putString("Mobile", EditText_Phone.getText().toString());																											
							editor.commit();
											
							Intent i = new Intent(context, ShopNew.class);
							startActivity(i);
							finish();
						}
						else {DialogBox.ShowToast(AuthPhone.this, R.string.msgNoInternet, "Error", R.integer.Delay);}
					}					
					dialog_category.dismiss();
				}					
			}
		});
                
        // Same stacking rule as the ad variant: add the list, and slide only when a level exists
        // behind it.
        if (ParentID != 0) {
			CategoryFlipper.addView(lst);
			CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			if (CategoryFlipper.getChildCount() > 1) {
				CategoryFlipper.showNext();
			}				
		}
	}
	
	@Override
	public void onResume() {
		// The receiver is registered only while the activity is in the foreground, and
		// unregistered in onPause, so codes arriving at other times are not applied.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));  
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	// Fills the code field from an incoming OTP message
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        try{
	            // Any exception, for example a null action or message, is ignored.
	            if( intent.getAction().equalsIgnoreCase("otp") ){
	                final String message = intent.getStringExtra("message");
	                // The message must contain both marker phrases. Both are removed and the rest
	                // trimmed, leaving the code, which the code field watcher then submits when it
	                // is six characters long.
	                if (message.contains("در سایت 100") && message.contains("کد فعال سازی:")) {
	                	EditText_Code.setText(message.replace("کد فعال سازی:","").replace("در سایت 100", "").trim());
	                }	                
	            }
	        }catch(Exception e){  }
	    }
	};
		
}
