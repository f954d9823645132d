/*
 * Collects a buyer's delivery details for one ad of one shop, checks them and submits them to a
 * server, then opens ZOrder with the order data the server returns. onCreate sets up the action
 * bar and calls PrepareStyle, which reads Ad_ID and Shop_ID from the launching intent, wires the
 * fields and their live border checks, and fills email suggestions from device accounts. Once the
 * phone field holds at least 11 characters, GetBuyer runs on a worker thread and prefills the
 * other fields. The pay button runs CheckInput and then SaveOrder on a worker thread. Both network
 * methods URL-decode an '&'-separated reply, update views only through runOnUiThread, and share
 * the single dialog field for their progress spinner.
 */
package ir.BRARENEX;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.TypeFace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Screen that gathers delivery details before an order is placed; every network call runs on a
 * plain Thread, and every view change is posted back to the UI thread.
 */
public class ZPay extends Activity {
	Context context;
	Typeface tf;
	/**
	 * Both stay 0 when the intent has no extras, and Bundle.getLong also yields 0 for a missing
	 * key; SaveOrder sends the values as they are and forwards them to ZOrder.
	 */
	long Ad_ID=0,Shop_ID=0;
	/**
	 * Shared by the pay flow and the phone lookup; each ProgressDialog.show replaces the
	 * reference, so later dismiss calls act on the most recently shown dialog.
	 */
	ProgressDialog dialog;
	
	EditText EditText_Phone,EditText_Name,EditText_PostalCode,EditText_Address,EditText_Comment;
	AutoCompleteTextView EditText_Email;
	Button Button_Pay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zpay);
		context=this;
		tf = TypeFace.Create(context);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// Forces left-to-right layout on the whole window, whatever the device locale is.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);	
		ActionBar mActionBar = getActionBar();				
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);	 	     
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);	                
		TextView TextView_MessageTitleRight = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("آدرس ارسال کالا");
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);    	
		// Must come after setContentView, because PrepareStyle finds its views by id in the
		// inflated layout.
		PrepareStyle();
		// A broadcast carrying the action "com.package.ZPay" closes this screen, which lets other
		// code end the purchase flow from outside.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ZPay");
    	BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	  @Override
    	  public void onReceive(Context context, Intent intent) {
    		  finish();
    	  }
    	};
    	registerReceiver(mReceiver, intentFilter);
	}
	
	private void PrepareStyle(){
		// Extras are optional; when they are absent, the ids keep their field defaults.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			Ad_ID=extras.getLong("Ad_ID");
			Shop_ID=extras.getLong("Shop_ID");
		}
		((TextView)findViewById(R.id.lbl1)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl2)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl3)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl4)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl5)).setTypeface(tf);
		((TextView)findViewById(R.id.lbl6)).setTypeface(tf);
		
		EditText_Phone =(EditText)findViewById(R.id.EditText_Phone);
		EditText_Email =(AutoCompleteTextView)findViewById(R.id.EditText_Email);
		EditText_Name =(EditText)findViewById(R.id.EditText_Name);
		EditText_PostalCode =(EditText)findViewById(R.id.EditText_PostalCode);
		EditText_Address =(EditText)findViewById(R.id.EditText_Address);
		EditText_Comment =(EditText)findViewById(R.id.EditText_Comment);		
		Button_Pay =(Button)findViewById(R.id.Button_Pay);
		
		EditText_Phone.setTypeface(tf);		
		EditText_Email.setTypeface(tf);
		EditText_Name.setTypeface(tf);
		EditText_PostalCode.setTypeface(tf);
		EditText_Address.setTypeface(tf);
		EditText_Comment.setTypeface(tf);
		Button_Pay.setTypeface(tf);
		
		Button_Pay.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// CheckInput both recolors the borders and shows the toast; the save starts only
				// when it returns true and a network connection is reported.
				if(CheckInput()){
					if(new NetworkConnection(context).isNetworkAvailable()){
						// Shown on the UI thread before the worker starts and not cancelable, so
						// the form cannot be used while the order is being saved.
						dialog = ProgressDialog.show(context, "", "درحال ثبت مشخصات....", false);
						Thread thread = new Thread(new Runnable() {				        
					            public void run(){
					            	SaveOrder();
									// SaveOrder already queues its own dismiss, so the isShowing
									// check keeps this second call from acting on a closed dialog.
									runOnUiThread(new Runnable() {
								        public void run() {
											if(dialog.isShowing())
												dialog.dismiss();
								        }
								    });
					            }
					        });
					        thread.start(); 
					}
					else DialogBox.ShowToast(context,"اتصال به اینترنت برقرار نیست.","Error",R.integer.Delay);
				}
			}
		});
		
		EditText_Address.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				LinearLayout Linear_Address=(LinearLayout)findViewById(R.id.Linear_Address);
				// Red border marks an empty required field; CheckInput uses the same two
				// drawables, so both checks look alike.
				if(s.toString().equals(""))
					Linear_Address.setBackgroundResource(R.drawable.adborder_red);
				else 
					Linear_Address.setBackgroundResource(R.drawable.adborder);
			}
		});
		
		EditText_Name.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				LinearLayout Linear_Name=(LinearLayout)findViewById(R.id.Linear_Name);
				if(s.toString().equals(""))
					Linear_Name.setBackgroundResource(R.drawable.adborder_red);
				else 
					Linear_Name.setBackgroundResource(R.drawable.adborder);
			}
		});
		
		EditText_PostalCode.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
			@Override
			public void afterTextChanged(Editable s) {
				LinearLayout Linear_PostalCode=(LinearLayout)findViewById(R.id.Linear_PostalCode);
				// Postal code needs at least 10 characters: "12345" has length 5 and turns red.
				// There is no upper bound, so a 12-character entry also gets the normal border.
				if(s.toString().equals("")||s.toString().length()<10)
					Linear_PostalCode.setBackgroundResource(R.drawable.adborder_red);
				else 
					Linear_PostalCode.setBackgroundResource(R.drawable.adborder);
			}
		});
		
		EditText_Phone.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				LinearLayout Linear_Phone=(LinearLayout)findViewById(R.id.Linear_Phone);
				// Phone needs at least 11 characters. Every edit at that length or longer, such as
				// typing a 12th digit, starts a new lookup.
				if(s.toString().equals("")||s.toString().length()<11)
					Linear_Phone.setBackgroundResource(R.drawable.adborder_red);
				else{
					Linear_Phone.setBackgroundResource(R.drawable.adborder);
					// Complete phone number: load the buyer's saved details
					if(new NetworkConnection(context).isNetworkAvailable()){
						// The field is disabled while GetBuyer runs, so no further edits can start
						// overlapping lookups; both GetBuyer and the callback below enable it
						// again.
						EditText_Phone.setEnabled(false);
						dialog = ProgressDialog.show(context, "", "درحال خواندن مشخصات....", false);
						Thread thread = new Thread(new Runnable() {				        
						            public void run(){
						            	GetBuyer();
										runOnUiThread(new Runnable() {
									        public void run() {
												if(dialog.isShowing())
													dialog.dismiss();
											    EditText_Phone.setEnabled(true);
									        }
									    });
						            }
						        });
						        thread.start(); 
					}
				}
			}
		});
		
		EditText_Email.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+";
				LinearLayout Linear_Email=(LinearLayout)findViewById(R.id.Linear_Email);
				if(!s.toString().equals("")&&!s.toString().matches(emailPattern))
					Linear_Email.setBackgroundResource(R.drawable.adborder_red);
				else 
					Linear_Email.setBackgroundResource(R.drawable.adborder);
			}
		});
		
		// Any exception while reading accounts or preferences is swallowed, which only leaves the
		// field without suggestions.
		try {
			String UserName = getSharedPreferences("ShopInfo", MODE_PRIVATE).getString("UserName", "");	
			// Stricter than the field validator: it ignores case and requires a final part of 2 to
			// 4 letters, so only account names that look like email addresses are suggested.
			Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$",Pattern.CASE_INSENSITIVE);
			Account[] accounts = AccountManager.get(this).getAccounts();
			boolean isExistEmail=false;
			
			// The HashSet removes duplicate account names, but it also leaves the order of
			// suggestions unspecified.
			Set<String> emailSet = new HashSet<String>();  
			for (Account account : accounts) {		    
				if (EMAIL_PATTERN.matcher(account.name).matches())
					emailSet.add(account.name);   
				if(!UserName.equals("")&&UserName.equals(account.name))
					isExistEmail=true;			
			}
			// The saved UserName is added unless an account with the same name exists; unlike
			// account names, it is not checked against EMAIL_PATTERN.
			if(!isExistEmail)
				emailSet.add(UserName);
			EditText_Email.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet)));
			// Threshold 1 opens the suggestion list after the first typed character.
			EditText_Email.setThreshold(1);	
		}
		catch(Exception e){}
	}
	/**
	 * Checks the required fields in a fixed order (phone, name, postal code, address) and adds one
	 * label line to MsgInput for each that fails. For example, an empty name plus a 9-digit postal
	 * code gives false and a message with the header and two labels. Email is checked only once
	 * all required fields pass.
	 */
	private boolean CheckInput(){
		boolean result=true;
		String MsgInput="موارد اجباری:\n";
		LinearLayout Linear_Phone=(LinearLayout)findViewById(R.id.Linear_Phone);
		if(EditText_Phone.getText().toString().equals("")||EditText_Phone.getText().toString().length()<11){
			Linear_Phone.setBackgroundResource(R.drawable.adborder_red);
			MsgInput=MsgInput+"شماره موبایل"+"\n";
			result=false;
		}
		else Linear_Phone.setBackgroundResource(R.drawable.adborder);
		
		LinearLayout Linear_Name=(LinearLayout)findViewById(R.id.Linear_Name);
		if(EditText_Name.getText().toString().equals("")){
			Linear_Name.setBackgroundResource(R.drawable.adborder_red);
			MsgInput=MsgInput+"تحویل گیرنده"+"\n";
			result=false;
		}
		else Linear_Name.setBackgroundResource(R.drawable.adborder);
		
		LinearLayout Linear_PostalCode=(LinearLayout)findViewById(R.id.Linear_PostalCode);
		if(EditText_PostalCode.getText().toString().equals("")||EditText_PostalCode.getText().toString().length()<10){
			Linear_PostalCode.setBackgroundResource(R.drawable.adborder_red);
			MsgInput=MsgInput+"کد پستی ۱۰ رقمی"+"\n";
			result=false;
		}
		else Linear_PostalCode.setBackgroundResource(R.drawable.adborder);
		
		LinearLayout Linear_Address=(LinearLayout)findViewById(R.id.Linear_Address);		
		if(EditText_Address.getText().toString().equals("")){
			Linear_Address.setBackgroundResource(R.drawable.adborder_red);
			MsgInput=MsgInput+"آدرس"+"\n";
			result=false;
		}
		else Linear_Address.setBackgroundResource(R.drawable.adborder);
		if(!result)
			DialogBox.ShowToast(context,MsgInput.substring(0, MsgInput.length()-1),"Error",R.integer.Delay5);		
		else{
			String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+";
			LinearLayout Linear_Email=(LinearLayout)findViewById(R.id.Linear_Email);
			if(!EditText_Email.getText().toString().equals("")&&!EditText_Email.getText().toString().matches(emailPattern)){
				Linear_Email.setBackgroundResource(R.drawable.adborder_red);
				// This replaces the whole message, because at this point email is the only field
				// that failed.
				MsgInput="ایمیل را صحیح وارد نمایید.";
				result=false;
			}
			else Linear_Email.setBackgroundResource(R.drawable.adborder);
			if(!result)
				DialogBox.ShowToast(context,MsgInput,"Error",R.integer.Delay5);		
		}
		return result;
	}
	
	/**
	 * Runs on a worker thread. It posts a multipart form, with each text field percent-encoded by
	 * URLEncoder before it goes into its part, then reads the whole reply as ISO-8859-1 and splits
	 * it into fields.
	 */
	private void SaveOrder(){
		String urlString = getResources().getString(R.string.ZPaySaveShoppingUrl);
		try{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlString);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("Shop_ID", new StringBody(String.valueOf(Shop_ID)));
			reqEntity.addPart("Ad_ID", new StringBody(String.valueOf(Ad_ID)));
			reqEntity.addPart("Phone", new StringBody(URLEncoder.encode(String.valueOf(EditText_Phone.getText()))));
			reqEntity.addPart("Email", new StringBody(URLEncoder.encode(String.valueOf(EditText_Email.getText()))));
			reqEntity.addPart("NameFamily", new StringBody(URLEncoder.encode(String.valueOf(EditText_Name.getText()))));
			reqEntity.addPart("PostalCode", new StringBody(URLEncoder.encode(String.valueOf(EditText_PostalCode.getText()))));
			reqEntity.addPart("Address", new StringBody(URLEncoder.encode(String.valueOf(EditText_Address.getText()))));
			reqEntity.addPart("Note", new StringBody(URLEncoder.encode(String.valueOf(EditText_Comment.getText()))));
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			InputStream httpResponseStream = response.getEntity().getContent();
			String returnData = "";
			// The reader buffer is 8 characters, and lines are joined without separators, so a
			// reply that spans several lines becomes one string.
			BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
			for (String line = null; (line = httpResponseReader.readLine()) != null;) 
			{				
				returnData=returnData+line;	
			}		
			httpResponseStream.close();
			// Response fields are separated by '&'
			final String []spl=URLDecoder.decode(returnData).split("&");
			// Exactly 10 fields count as success. Fields 0 and 1 are parsed as longs, field 4 as
			// an int, and the rest are passed as strings. A reply with 9 or 11 parts, or a bare
			// message, falls through to the error toast.
			if(spl.length==10){
				runOnUiThread(new Runnable() {
			        public void run() {
			        	// ZOrder is started for a result with request code 1, carrying both the
			        	// ids this screen received and the server's order data.
			        	Intent i = new Intent(context, ZOrder.class);
						i.putExtra("Ad_ID", Ad_ID);
						i.putExtra("Shop_ID", Shop_ID);
						i.putExtra("ZOrder_ID", Long.parseLong(spl[0]));
						i.putExtra("ZUser_ID", Long.parseLong(spl[1]));
						i.putExtra("Price", spl[2]);
						i.putExtra("DeliveryPrice", spl[3]);
						i.putExtra("quantity", Integer.parseInt(spl[4]));
						i.putExtra("logoUrl", spl[5]);
						i.putExtra("imageUrl", spl[6]);
						i.putExtra("Ad_Subject", spl[7]);
						i.putExtra("Shop_Subject", spl[8]);
						i.putExtra("Date", spl[9]);
						((Activity)context).startActivityForResult(i, 1);						
			        }
			    });				
			}
			else{				
				runOnUiThread(new Runnable() {
			        public void run() {
			        	DialogBox.ShowToast(context,"خطا در ثبت سفارش، لطفا لحظاتی دیگر امتحان کنید.","Error",R.integer.Delay);
			        }
			    });
			}
		}catch(Exception ex){		
			runOnUiThread(new Runnable() {
		        public void run() {
		        	DialogBox.ShowToast(context,"خطا در ثبت سفارش، لطفا لحظاتی دیگر امتحان کنید.","Error",R.integer.Delay);
		        }
		    });
		}
		// Queued on every path, after the success or error runnable, so the spinner closes once
		// the result is handled.
		runOnUiThread(new Runnable() {
	        public void run() {
				if((dialog!=null)&&(dialog.isShowing()))
					dialog.dismiss();
	        }
	    });
	}
	
	/**
	 * The phone text is appended directly to the lookup URL, and the request is a POST with no
	 * body. A reply of exactly 4 fields fills email, name, postal code and address in that order.
	 * Any other count, or any exception, leaves the fields unchanged without a message. Setting
	 * the texts fires the fields' TextWatchers, which recolor their borders.
	 */
	private void GetBuyer(){
		String urlString = getResources().getString(R.string.GetBuyerUrl)+EditText_Phone.getText().toString();
		try{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlString);
			HttpResponse response = client.execute(post);
			InputStream httpResponseStream = response.getEntity().getContent();
			String returnData = "";
			BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
			for (String line = null; (line = httpResponseReader.readLine()) != null;) 
			{				
				returnData=returnData+line;	
			}		
			httpResponseStream.close();
			final String []spl=URLDecoder.decode(returnData).split("&");
			if(spl.length==4){
				runOnUiThread(new Runnable() {
			        public void run() {
			        	EditText_Email.setText(spl[0]);			        	
			        	EditText_Name.setText(spl[1]);
			        	EditText_PostalCode.setText(spl[2]);			        	
			        	EditText_Address.setText(spl[3]);
			        }
			    });
			}
		}
		catch(Exception ex){}
		// Runs whether or not the lookup succeeded, so the phone field is never left disabled
		// after a lookup.
		runOnUiThread(new Runnable() {
	        public void run() {
				if((dialog!=null)&&(dialog.isShowing()))
					dialog.dismiss();
	        	EditText_Phone.setEnabled(true);
	        }
	    });
	}
	@Override
	public void onBackPressed() {
		// Back press asks for confirmation instead of leaving. Only OK calls finish, and the empty
		// cancel handler keeps the user on this screen.
		DialogBox.ShowMessage(context, "هشدار انصراف از خرید", "آیا از خرید کالا منصرف شده\u200cاید؟", "Error",new DialogBox.OnOKListener() {			
			@Override
			public void onOK() {
				finish();
			}
		},new DialogBox.OnCancelListener(){
			@Override
			public void onCancel() {
				
			}
		});
	}
}
