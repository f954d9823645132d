/*
 * Downloads one shop record as JSON on a background thread and, back on the UI thread, fills
 * whichever shop views the caller passed in: the public shop page (optionally with an ID label) or
 * the owner's login panel. onPostExecute reads the "Shop" array and branches on mIsLogin. It
 * writes labels into the ShopHolder, statistics into mStatistic and invoice data into the
 * ShopFactor objects the caller holds, then loads the shop site into a WebView. For owners it adds
 * an extend-shop button that posts to the server from a plain thread. OpenZPay starts a web-based
 * payment-gateway authorization whose page calls back through WebAppInterface into doSaveAuto,
 * which sends the SHID set by the login branch and the zUserID set by ZAuthOK.
 */
package ir.BRARENEX.Model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ir.BRARENEX.Common.AndroidBaseClass;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.ShopHolder;
import ir.BRARENEX.Common.Size;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.DisplayPosition;
import ir.BRARENEX.LoginShop;
import ir.BRARENEX.R;
import ir.BRARENEX.ShopOrders;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * doInBackground only fetches text. All parsing and every view change happen in onPostExecute,
 * which runs on the UI thread, so the view references held here can be touched there directly.
 */
class Shop_Select extends AsyncTask<Void, Void, String>
{
	/**
	 * Progress dialog for the extend-shop request; it is shown on the UI thread and dismissed by
	 * the worker thread once the response has been read.
	 */
	ProgressDialog pr_dialog = null;
	/**
	 * Used both as the address to fetch and, through indexOf on the GetShopByPermUrl resource, to
	 * tell whether this is the by-permission lookup that redirects to login when no shop comes
	 * back.
	 */
	private final String mUrl; 
	private Context mContext;
	/**
	 * Holder of the shop page's views. Every branch of onPostExecute writes into it, and the
	 * WebView lookup later uses the context of its Subject view.
	 */
	private ShopHolder mAh;
	/**
	 * Caller's loading dialog; onPostExecute dismisses it at the very end whether parsing
	 * succeeded or not.
	 */
	private ProgressDialog mDialog;
	private ImageButton mFavButton;
	private LinearLayout mLikeButton;
	private RelativeLayout mMain;
	private LinearLayout mHeaderGrid, mll_ShopBackground;
	/**
	 * pw_Dialog is reused for both the gateway choice popup in OpenZPay and the not-found popup,
	 * so ZAuthCancel dismisses whichever of them was created last.
	 */
	private PopupWindow pw_Dialog,pw_Message;
	private Dialog pw_DialogAlert,pw_Extend;
	private TextView mAd_ID;
	private boolean mIsLogin;
	/**
	 * Caller-owned list. Each "ST" entry is appended to it, and nothing here clears it first.
	 */
	private List<Item> mStatistic;
	private TextView mtxtStatus;
	private LinearLayout mLinear_Status;
	private TextView mtxt_Status_Refuse;
	/**
	 * The factor objects belong to the caller and are filled in place, so the caller sees prices
	 * and paid flags once onPostExecute has run.
	 */
	private FactorShopExtra mFactorExtra;
	private ShopFactor mFactorLink,mFactorVip,mFactorSpecialType,mFactorExtend;
	/**
	 * mBtnPay is clicked programmatically when any factor is unpaid; mButton_AdNew is relabelled
	 * by whether a gateway user exists.
	 */
	private LinearLayout mBtnPay, mButton_AdNew;
	private Dialog pw_dlg;
	Typeface tf;


	
	/**
	 * Constructor for the public shop page. mIsLogin stays false, so onPostExecute takes the
	 * public branch, and the factor and status fields stay null.
	 */
	public Shop_Select(Context context, String Url,ShopHolder ah, ImageButton FavButton , LinearLayout LikeButton,RelativeLayout main,LinearLayout headerGrid,LinearLayout ll_ShopBackground, ProgressDialog dialog)
	{
		mUrl = Url; 
		mContext = context;
		mAh = ah;
		mDialog = dialog;
		mFavButton = FavButton; 
		mLikeButton = LikeButton;
		mMain = main;
		mHeaderGrid = headerGrid;
		mll_ShopBackground = ll_ShopBackground;
	}
	/**
	 * Same as the first constructor, plus a TextView that receives the record's ID.
	 */
	public Shop_Select(Context context, String Url,ShopHolder ah, ImageButton FavButton , LinearLayout LikeButton,RelativeLayout main,LinearLayout headerGrid,LinearLayout ll_ShopBackground, ProgressDialog dialog,TextView Ad_ID)
	{
		mUrl = Url; 
		mContext = context;
		mAh = ah;
		mDialog = dialog;
		mFavButton = FavButton; 
		mLikeButton = LikeButton;
		mMain = main;
		mHeaderGrid = headerGrid;
		mll_ShopBackground = ll_ShopBackground;
		mAd_ID=Ad_ID;
	}
	
	/**
	 * Constructor for the owner's panel. It sets mIsLogin and the status, statistics and factor
	 * targets, but leaves mMain, mFavButton, mLikeButton, mHeaderGrid and mll_ShopBackground null,
	 * so the branches that need those views are skipped.
	 */
	public Shop_Select(Context context, String Url, ShopHolder ah, List<Item> Statistic, TextView txtStatus, TextView txt_Status_Refuse, LinearLayout Linear_Status, ProgressDialog dialog, boolean isLogin, FactorShopExtra fExtra, ShopFactor fLink, ShopFactor fVip, ShopFactor fSpecialType,ShopFactor fExtend,LinearLayout btnpay, LinearLayout Button_AdNew)
	{
		mUrl = Url; 
		mContext = context;
		mAh = ah;
		mDialog = dialog;
		mIsLogin=isLogin;
		mStatistic = Statistic;
		mtxtStatus = txtStatus;
		mLinear_Status = Linear_Status;
		mtxt_Status_Refuse = txt_Status_Refuse;
		mFactorExtra = fExtra;
		mFactorLink = fLink;
		mFactorVip = fVip;
		mFactorSpecialType = fSpecialType;
		mFactorExtend =  fExtend;
		mBtnPay =  btnpay;
		mButton_AdNew=Button_AdNew;
	}
	
	/**
	 * Any failure in DownloadString is swallowed and "" is returned; parsing "" as JSON then
	 * throws in onPostExecute and lands in its catch.
	 */
	protected String doInBackground(Void... params) {
		String s = "";
		try {
	 s = new DownloadString().fetch(mUrl);
		}
		catch (Exception e){}
		 return s;
	}
	

	/**
	 * Parses the downloaded JSON and updates the views. For each non-empty object in the "Shop"
	 * array it runs either the owner or the public branch, then the shared link, call, share,
	 * status and factor steps. After the loop it reveals the main view and loads the site. An
	 * empty array on the by-permission URL sends the user to login instead.
	 */
	@SuppressWarnings("deprecation")
	@Override 	 
	protected void onPostExecute(String JSON) 
	{
	    super.onPostExecute(JSON);	
	    try {
    
	        // JSONException, and the NumberFormatException thrown for bad numeric text, both abort
	        // everything after this point and fall through to the catch below.
	        JSONObject response = new JSONObject(JSON); 
	        
            JSONArray products = response.getJSONArray("Shop");
	        // When the array is empty, control goes to the else-if at the end, which only acts for
	        // the by-permission URL.
	        if (products.length() > 0){ 
	        	    // Default used for the WebView address when no record supplies a non-empty
	        	    // name.
	        	    String shName="A";
	        	    String strLink="";
	        
		        for(int i = 0; i < products.length(); i++) 
		        { 
		            JSONObject p = products.getJSONObject(i); 
		            if (p.length() > 0){
		            	
		            	// Only the second constructor sets mAd_ID; the others leave it null and
		            	// this step is skipped.
		            	if(mAd_ID!=null)
		            		mAd_ID.setText(p.getString("ID"));
		            	
		            	// When the record has no Name and the URL is the by-permission lookup, the
		            	// saved shop info is blanked and LoginShop replaces this screen. The
		            	// getString("Name") just below then throws, so the outer catch runs;
		            	// finish() has already been called, so isFinishing() keeps the not-found
		            	// popup from showing.
		            	if (!p.has("Name") && mUrl.indexOf(mContext.getResources().getString(R.string.GetShopByPermUrl)) >= 0){
		            		
		            		//clear saved shop info
	       					SharedPreferences.Editor editor = mContext.getSharedPreferences("ShopInfo", 0).edit();
	       					editor.putString("Shop_ID", "");
	       		            editor.putString("CityName", "");	  	       	      
	       					editor.putString("Name", "");
	       					editor.putString("UserName", "");
	       					editor.commit();

							//show userlogin page
							Intent ident = new Intent(mContext, ir.BRARENEX.LoginShop.class);  
							((Activity) mContext).startActivityForResult(ident, 1);
					       ((Activity) mContext).finish();
		            	}
		            	
		            	// The server sends the text "null" for absent values; here, as in many
		            	// fields below, it is turned into "".
		            	String Name = (p.getString("Name").equals("null") ? "" : p.getString("Name"));
		            	if(!Name.equals("")) shName = Name;

		            	// The owner panel shows status, statistics and the extend button; the else
		            	// branch fills the public page with contact, style, logo, favourite and
		            	// like data.
		            	if(mIsLogin){
		            		
		            		@SuppressWarnings("unused")
							String UserName = (p.getString("UserName").equals("null") ? "" : p.getString("UserName"));
		            		// Status_ID maps to a label and colour on CreateDate: 4 awaiting
		            		// payment (red), 3 awaiting approval (gold), 2 expired (red), 1
		            		// published (green), 0 needs editing (red). Any other value blanks the
		            		// text and leaves the colour as it was.
		            		String Status_ID = (p.getString("Status_ID").equals("null") ? "" : p.getString("Status_ID"));
		            		if(Status_ID.equals("4")){
		            			mAh.CreateDate.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
		            			mAh.CreateDate.setText("در انتظار پرداخت");
		            		}else if(Status_ID.equals("3")){
		            			mAh.CreateDate.setBackgroundColor(mContext.getResources().getColor(R.color.Gold));
		            			mAh.CreateDate.setText("در انتظار تایید");
		            		}else if(Status_ID.equals("2")){
		            			mAh.CreateDate.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
		            			mAh.CreateDate.setText("منقضی شده");
		            		}else if(Status_ID.equals("1")){
		            			mAh.CreateDate.setBackgroundColor(mContext.getResources().getColor(R.color.Green));
		            			mAh.CreateDate.setText("منتشر شده");
		            		}else if(Status_ID.equals("0")){
		            			mAh.CreateDate.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
		            			mAh.CreateDate.setText("نیاز به ویرایش مجدد");
		            			// Status 0 also shows the moderator message from AMsg and makes
		            			// the refusal text's parent visible. Any failure here, such as a
		            			// null mtxt_Status_Refuse or a missing AMsg, is ignored.
		            			try{
		            			mtxt_Status_Refuse.setText("پیام ناظر:\n" + (p.getString("AMsg").equals("null") ? "" : p.getString("AMsg")) );
		            			((LinearLayout)mtxt_Status_Refuse.getParent()).setVisibility(View.VISIBLE);
		            			}
		            			catch (Exception e){};
		            		}else{
		            			mAh.CreateDate.setText("");
		            		}
		            		
							mAh.Subject.setText("ورود به پنل مدیریت فروشگاه با: ");
	            			mAh.MyShop.setText("www.shop-portal.example/" + Name);
	            			mAh.ShopCount.setText((p.getString("ShopCount").equals("null") ? "" : p.getString("ShopCount")));
		            			    				
		            		// Each ST entry becomes an Item built from Y parsed as a long and X as
		            		// text. A non-numeric Y throws NumberFormatException and aborts the
		            		// rest of onPostExecute through the outer catch.
		            		JSONArray STArray = p.getJSONArray("ST");
			   		        if (STArray.length() > 0){ 
				   		        for(int j = 0; j < STArray.length(); j++) 
				   		        { 
				   		            JSONObject ST = STArray.getJSONObject(j); 
				   		            mStatistic.add(new Item(Long.parseLong(ST.getString("Y")), ST.getString("X")));
				   		        }	
			   		        }
			   		      
			   		     // Everything in this try is optional: a missing ID or DaysToExpire, or
			   		     // any view error, silently leaves the panel without an extend button.
			   		     try{
						    		//button extend shop
							        final long ShopId = p.getLong("ID");
							        // Kept in a field because doSaveAuto posts it later, after
							        // gateway authorization.
							        SHID = String.valueOf(ShopId);
									final int DaysToExpire = p.getInt("DaysToExpire");
							    	// The button only appears when fewer than 7 days remain,
							    	// including already expired shops, which have negative values.
							    	if(DaysToExpire < 7){
							    		
							    		Typeface tf = TypeFace.Create(mContext);
							    		btnExtend = new Button(mContext);
								    	btnExtend.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
								    	btnExtend.setTypeface(tf);
								    	btnExtend.setTextColor(mContext.getResources().getColor(R.color.White));
								    	btnExtend.setBackground(mContext.getResources().getDrawable(R.drawable.apptheme_btn_default_normal_red_light));
								       	btnExtend.setText("تمدید فروشگاه");
								       	btnExtend.setOnClickListener(new View.OnClickListener() {
								            public void onClick(View arg0) {	
								            	
												 Typeface tf = TypeFace.Create(mContext);
											   	 float density = mContext.getResources().getDisplayMetrics().density;
									    		 Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
										         Point size = new Point();
										         display.getSize(size);
									    		 int scrWidth = size.x;
									    		 int y = size.y;
									    		 
									    		// The dialog is rebuilt on each click, filling the
									    		// whole screen width and wrapping its content
									    		// height.
									    		pw_Extend = new Dialog(mContext);
									    		  pw_Extend.requestWindowFeature(Window.FEATURE_NO_TITLE);
									    		pw_Extend.setContentView(R.layout.popup_shopextend);
									    		pw_Extend.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;  
									    		pw_Extend.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									    		pw_Extend.getWindow().setLayout(scrWidth,LayoutParams.WRAP_CONTENT);	
									    		
									    		// An expired shop gets a dialog that neither outside
									    		// touches nor the back key can close. Its only exits
									    		// are OK or Cancel, and Cancel closes the activity.
									    		if(DaysToExpire < 0){
									    			pw_Extend.setCancelable(false);
									    			pw_Extend.setOnKeyListener(new DialogInterface.OnKeyListener() {
														
														@Override
														public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
															//disable hardware back key
															return true;
														}
													} );
									    		}
									    		
									 		    TextView subject   = (TextView)pw_Extend.findViewById(R.id.Subject);
							        		    TextView txtDate = (TextView)pw_Extend.findViewById(R.id.txtDate);
							        		    final Spinner Spinner_ExpireDate_No = (Spinner)pw_Extend.findViewById(R.id.Spinner_ExpireDate_No);
														
									    		 Button btnOK   = (Button)pw_Extend.findViewById(R.id.OK);
									                Button btnCancel   = (Button)pw_Extend.findViewById(R.id.Cancel);
									       		    subject.setTypeface(tf);			
									       		 txtDate.setTypeface(tf);			
												    btnOK.setTypeface(tf);
												    btnCancel.setTypeface(tf);	
												    
												    // Four messages by DaysToExpire. Below -60 the
												    // address is gone; from -60 to -1 the reserve time
												    // left is abs(DaysToExpire + 60), e.g. -10 gives 10
												    // days since expiry and 50 days reserved; 0 means it
												    // expires today; otherwise the remaining days are
												    // shown. Numbers are converted with
												    // Number.toPersian.
												    if(DaysToExpire < -60){
												    	
												    	txtDate.setText("مدت " + Number.toPersian(String.valueOf(Math.abs(DaysToExpire))) + " روز از انقضای فروشگاه شما می گذرد و آدرس اینترنتی فروشگاه شما منقضی شده است.\nلطفا سریعاً فروشگاه خود را تمدید نمایید.");
												    	
												    }else if(DaysToExpire < 0){
												    	
												    	txtDate.setText("مدت " + Number.toPersian(String.valueOf(Math.abs(DaysToExpire))) + " روز از انقضای فروشگاه شما می گذرد و آدرس اینترنتی فروشگاه شما تنها " + Number.toPersian(String.valueOf(Math.abs(DaysToExpire + 60))) + " روز دیگر بصورت رزرو شده باقی خواهد ماند.\nلطفا سریعا فروشگاه خود را تمدید نمایید.");
												    	
												    }else if(DaysToExpire == 0){
												    	
												    	txtDate.setText("فروشگاه شما امروز منقضی خواهد شد.\nلطفا سریعا فروشگاه خود را تمدید نمایید.");
												    	
												    }else{
												    	
												    	txtDate.setText("تنها " + Number.toPersian(String.valueOf(DaysToExpire)) + " روز دیگر فروشگاه شما فعال خواهد ماند.\nلطفا سریعا فروشگاه خود را تمدید نمایید.");
												    	
												    }
												    
											    	//fill spinner
												 	tbl_Item _tItem = new tbl_Item(mContext);
												 	// Looks up the extend item by the name held in a
												 	// string resource and lists its values; the spinner
												 	// order follows the returned list, because the
												 	// chosen position is sent to the server later.
												 	long Extend_ID = _tItem.Find(mContext.getResources().getString(R.string.FactorExtendShopItem_Name)).ID;
												 	 
												 	tbl_ItemValue _tItemValue = new tbl_ItemValue(mContext);
												 	List<tbl_ItemValue> ExtendTypes = _tItemValue.Select(Extend_ID,-1L);
												 	
												    List<String> listExtend = new ArrayList<String>();	
													for(int i=0; i<ExtendTypes.size(); i++){
														listExtend.add(ExtendTypes.get(i).Display_Name);
													}
												    ArrayAdapter<String> ExtendAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, listExtend);
												    ExtendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												    Spinner_ExpireDate_No.setAdapter(ExtendAdapter); 
												   
												    //click listner cancel button
								                	btnCancel.setOnClickListener(new View.OnClickListener() {
								                	    public void onClick(View arg0) {
								                	    	
								                	    	// With an expired shop, Cancel finishes the activity
								                	    	// instead of just closing the dialog, so the panel
								                	    	// cannot be used without extending.
								                	    	if (DaysToExpire < 0){
								                	    		//shop is expired then we dont allow user to use his shop
							                	    			((Activity)mContext).finish();
								                	    	}else
								           		        		pw_Extend.dismiss();
								                	    }
								                	});	
								                	
									   				//click listner ok button
									   				btnOK.setOnClickListener(new View.OnClickListener() {
									   				    public void onClick(View arg0) {
									   				    	
									   				    	// Without a network connection a full-screen error
									   				    	// dialog is shown and no request is sent; tapping
									   				    	// the message closes it.
									   				    	boolean ie = !(new NetworkConnection(mContext)).isNetworkAvailable();
									   			    		if(ie){
									   			    			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
												    			Point size = new Point();
												    			display.getSize(size);
												    			
													    		pw_DialogAlert = new Dialog(mContext);
													    		pw_DialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
													    		pw_DialogAlert.setContentView(R.layout.popup_error);
													    		pw_DialogAlert.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;  
													    		pw_DialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
													    		pw_DialogAlert.getWindow().setLayout(size.x,size.y);	
																
														 		TextView tx = (TextView)pw_DialogAlert.findViewById(R.id.TextView_Message);											        
														        tx.setText("اتصال به اینترنت برقرار نیست.");
														        final LinearLayout LinearLayout_Message  = (LinearLayout)pw_DialogAlert.findViewById(R.id.LinearLayout_Message);
														        LinearLayout_Message.setOnClickListener(new View.OnClickListener() {
														             public void onClick(View arg0) {
														            	 pw_DialogAlert.dismiss();
														             }
														        });
															
														        pw_DialogAlert.show();
									   			    		  }else{
									   			    	
															// The progress dialog is shown on the UI thread, and
															// the HTTP post runs on a new plain thread so the
															// network call stays off the main thread.
															pr_dialog = ProgressDialog.show(mContext, "", "درحال تمدید فروشگاه....", false);
										   						Thread thread = new Thread(new Runnable(){
										   							@Override
										   							public void run() {
										   								try {
										   						HttpClient httpclient = new DefaultHttpClient();
										   							HttpPost httppost = new HttpPost(mContext.getResources().getString(R.string.ShopExtendUrl));
	
																MultipartEntity reqEntity = new MultipartEntity();
																// Spinner positions are zero-based but the server
																// value starts at 1, so the first entry sends 1 and
																// the third sends 3.
																long ExpireDate_No = Spinner_ExpireDate_No.getSelectedItemPosition() + 1;
																reqEntity.addPart("ShopID", new StringBody(String.valueOf(ShopId)));
																reqEntity.addPart("ExpireDate_No", new StringBody(String.valueOf(ExpireDate_No)));
																   
																try {
														            // AppData is added only when collecting and
														            // URL-encoding it succeeds; on failure the request
														            // still goes out without it.
														            String AppData = URLEncoder.encode(AndroidBaseClass.GetAll(mContext));
														            reqEntity.addPart("AppData", new StringBody(AppData));  
														            } catch (Exception e) {}
																
																httppost.setEntity(reqEntity);
																// Execute HTTP Post Request
																HttpResponse response = httpclient.execute(httppost);
																resEntity = response.getEntity();
																InputStream httpResponseStream = response.getEntity().getContent();
														            String returnData = "";
														            
														            BufferedReader httpResponseReader =
														                    new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
															            for (String line = null; (line = httpResponseReader.readLine()) != null;) {
															            	returnData += line + "\n";
															            }
															            httpResponseStream.close();
															            
															            // All line breaks are stripped so a reply such as
															            // "1\n" compares equal to "1".
															            returnData = returnData.replace("\r\n", "").replace("\n","");
	
															            pr_dialog.dismiss();
															            
														                  // A reply of exactly "1" means the extension
														                  // succeeded; LoginShop is restarted so the panel
														                  // reloads with the new state. Any other reply shows
														                  // an error.
														                  if (returnData.equals("1"))
										   									{
																			 //show userlogin page
																				Intent i = new Intent(mContext, LoginShop.class);
																		        ((Activity) mContext).startActivityForResult(i, 1);
																		        ((Activity) mContext).finish(); 
															                	  
										   									}else{
										   										
										   										//show extend error
										   										((Activity) mContext).runOnUiThread(new Runnable() {
															 						 						   
			   															        	 // Dialogs must be created on the UI thread, so the
			   															        	 // error popup is built inside runOnUiThread; the
			   															        	 // Handler created here is bound to the main looper,
			   															        	 // so its delayed dismiss also runs there.
			   															        	 public void run() {
											   										 		   try{
	
	
														    			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
														    			Point size = new Point();
														    			display.getSize(size);
																		
														    		pw_DialogAlert = new Dialog(mContext);
														    		pw_DialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
														    		pw_DialogAlert.setContentView(R.layout.popup_error);
														    		pw_DialogAlert.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;  
														    		pw_DialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
														    		pw_DialogAlert.getWindow().setLayout(size.x,size.y);	
														         		
														                 TextView tx = (TextView)pw_DialogAlert.findViewById(R.id.TextView_Message);
														 
														                 tx.setText("تمدید فروشگاه فعلا امکانپذیر نیست.");
														                 final LinearLayout LinearLayout_Message  = (LinearLayout)pw_DialogAlert.findViewById(R.id.LinearLayout_Message);
														                 LinearLayout_Message.setOnClickListener(new View.OnClickListener() {
														                      
														                      @Override
														                      public void onClick(View arg0) {
														                    	  pw_DialogAlert.dismiss();
														                      }
														                 });
														                 pw_DialogAlert.show();
														                 // The error popup closes itself after 2000 ms if it
														                 // is still showing; a tap on the message closes it
														                 // sooner.
														                 Handler hndl = new Handler();
																			hndl.postDelayed(new Runnable() { 
														                 
																		 @Override
																	     public void run() {
																			 try{
																		if (pw_DialogAlert != null && pw_DialogAlert.isShowing()){
																				pw_DialogAlert.dismiss();
																				}
																			 }catch (Exception e){}
																		}
																		}, 2000); 
														    	} catch (Exception e) {
														    	    e.printStackTrace();
														    	}
														         }});
													
										   										
										   									}
																        
														    	} 
										   								catch (UnsupportedEncodingException e) {
															    	    // Network and encoding failures are only printed; no
															    	    // message is shown to the user from this thread.
															    	    e.printStackTrace();
															    	} 
										   								catch (ClientProtocolException e) {
															    	    e.printStackTrace();
															    	} 
										   								catch (IOException e) {
															    	    e.printStackTrace();
															    	} 
										   							}
										   								
										   						});
										   
										   						thread.start(); 
									   			    		  }				    			
	
									   				    }
													});
												   
									       		    pw_Extend.show();
										}
										});	
								       	// The button goes into the caller's status layout, so
								       	// mLinear_Status must be set, as only the third
								       	// constructor does.
								       	mLinear_Status.addView(btnExtend);
								       	// For an already expired shop the extend dialog opens
								       	// immediately, without waiting for a tap.
								       	if (DaysToExpire < 0){
								       		btnExtend.performClick();
								       	}
							        }
						    		}catch (Exception er){}
						    		 
		            	}else{
		            	// Public page: Subject is read here, but it is only written to the view
		            	// after the VIP check has had the chance to pad it.
		            	String Subject = (p.getString("Subject").equals("null") ? "" : p.getString("Subject"));
		            	
		            	try{
		            		  // Only the text "true" counts as having the gateway; the icon is set
		            		  // or removed by resource id 0, and a missing field leaves it
		            		  // untouched.
		            		  boolean hasZPay = (p.getString("hasZPay").equals("true") ? true : false);
						       if (hasZPay){
						    	   mAh.ZPay.setImageResource(R.drawable.zshoponb);  
						       }else{
						    	   mAh.ZPay.setImageResource(0);   
		            	}}catch (Exception e){};
		            	
		            	
		            	try{
						// Only "1" marks VIP. The icon next to the subject is shown, and the
						// subject gets five spaces on each side; for other values the icon is made
						// invisible without its space collapsing.
						boolean IsVip = (p.getString("IsVip").equals("1") ? true : false);
					    ImageView ls = (ImageView)((RelativeLayout)mAh.Subject.getParent()).findViewById(R.id.ImageGoVip);
			       
			        	if (IsVip){
			        		ls.setVisibility(View.VISIBLE);
			        		Subject = "     " + Subject + "     ";
			        	}else{ 
			        		ls.setVisibility(View.INVISIBLE);
			        	}
			        }catch (Exception e){};
		            	
		            	try{
		            		// Counts page views per category in the "CatInfo" preferences under
		            		// "Cat" plus the category id, e.g. Default_Category_ID 7 raises "Cat7"
		            		// from 0 to 1. A "null" id counts under the bare key "Cat".
		            		String Cat = (p.getString("Default_Category_ID").equals("null") ? "" : p.getString("Default_Category_ID"));		               
			               SharedPreferences settings = mContext.getSharedPreferences("CatInfo", 0);
			               long Cat_Click = settings.getLong("Cat" + Cat, 0);
			               Cat_Click = Cat_Click + 1;
			
			               SharedPreferences.Editor editor = settings.edit();
			               editor.putLong("Cat" + Cat, Cat_Click); 
			 	            editor.commit();
		            	}catch (Exception e){};
			            
			            mAh.Subject.setText(Subject);
		            	// Each contact field gets its label prefix only when a value exists;
		            	// "null" gives an empty view instead of a bare label.
		            	mAh.CreateDate.setText((p.getString("CreateDate").equals("null") ? "" : "شروع از: " + p.getString("CreateDate")));
			            mAh.Mobile.setText((p.getString("Mobile").equals("null") ? "" : "موبایل: " + p.getString("Mobile")));
			            mAh.Phone.setText((p.getString("Phone").equals("null") ? "" : "تلفن: " + p.getString("Phone")));
			            mAh.Comment.setText((p.getString("Comment").equals("null") ? "" : p.getString("Comment")));
			            // The address joins the city, then ", state" unless it is "null", then " -
			            // address" unless it is "null" or empty.
			            mAh.Address.setText("آدرس: " + p.getString("City_DisplayName")
			            		+ (p.getString("State_DisplayName").equals("null") ? "" : "، " + p.getString("State_DisplayName"))
			            		+ ((p.getString("Address").equals("null") || p.getString("Address").equals("")) ? "" : " - " + p.getString("Address")));
			            
			          try{  
			            final ImageView ivLogo = mAh.Logo;
			            // ID and LatLng are captured as final values for the map click listener
			            // below.
			            final String ShopId = String.valueOf(p.getLong("ID"));
			            final String LatLng = (p.getString("LatLng").equals("null") ? "" : p.getString("LatLng"));

			            if(!LatLng.equals("")){
			            	// LatLng must hold exactly two parts separated by "&"; any other shape
			            	// shows no map icon.
			            	String[] spl = LatLng.split("&");
				            if (spl != null && spl.length == 2){
				            	//show map image
				            	if(mMain != null){
					            	final ImageView ImageMap = (ImageView)((RelativeLayout)mMain .getParent()).findViewById(R.id.ImageMap);
					            	ImageMap.setVisibility(View.VISIBLE);
					            	
					        		ImageMap.setOnClickListener(new View.OnClickListener() {
					
					        			public void onClick(View v) {
					        				
					        					// The map screen is opened only when Google Play
					        					// services is available; otherwise its own error
					        					// dialog is shown.
					        					int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
					        		        	if (checkGooglePlayServices == ConnectionResult.SUCCESS) {
					        		        	// google play services is available
					
						        				if (ivLogo.getBackground() != null){
							        				// The logo is passed along as JPEG bytes at quality
							        				// 100 taken from its background bitmap; when the
							        				// logo has no background yet, the tap does nothing.
							        				Intent idn = new Intent(mContext, DisplayPosition.class);
									                idn.putExtra("LatLng", LatLng);
						        	                Bitmap bitmap = ((BitmapDrawable)ivLogo.getBackground()).getBitmap();

							        	            // Convert it to byte
							        	            ByteArrayOutputStream stream = new ByteArrayOutputStream();
							        	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							        	            byte[] image = stream.toByteArray();
					
							        	            idn.putExtra("Logo", image);
									                idn.putExtra("Subject", mAh.Subject.getText().toString());
									                idn.putExtra("C", ShopId);
									                mContext.startActivity(idn);
							        			}
					        				} else {
						        		        // 1122 is the request code handed to the Google Play
						        		        // services error dialog.
						        		        GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, (Activity) mContext, 1122).show();
						        		    }
					        			
					        			}
					        		});
				            	}
				            }
			            	
			            }
			          }catch (Exception e) {}
			            
			            //prepare style
			            PrepareStyle(mAh, p);
			           
			            //special sale
			            if(p.getString("SpecialSale_No").equals("1")) 
			            	mAh.SpecialSale.setBackground(mContext.getResources().getDrawable(R.drawable.haraj)); 
			            // SpecialSale_No 1 and 2 each select their own badge drawable; any other
			            // value leaves SpecialSale's background unchanged.
			            if(p.getString("SpecialSale_No").equals("2")) 
			            	mAh.SpecialSale.setBackground(mContext.getResources().getDrawable(R.drawable.foroshvijeh)); 
			            
			            //logo
	 		            if(p.getString("LogoUrl").equals("null") || p.getString("LogoUrl").equals(""))
	 		            	mAh.Logo.setBackground(new BitmapDrawable(new DownloadImageTaskShop().getCroppedBitmap(BitmapFactory.decodeResource(mContext.getResources(),
	 			                    R.drawable.shoplogo))));	 		            		 		            
         
	 		            else
	 		            	new DownloadImageTaskShop(mAh.Logo, mContext.getString(R.string.SiteAddress)+ p.getString("LogoUrl")).execute(); 

     		             //fav
           
				            SharedPreferences settings = mContext.getSharedPreferences("FavInfo", 0);
				        	// Favourites are stored as one string of IDs separated by ";".
				        	String Fav = settings.getString("FavShop", "");
				            
				        	if(Fav != null){
				        		if(mFavButton != null){
					        		// A leading ";" is prepended so each ID matches whole, e.g.
					        		// "12;345;" becomes ";12;345;", where ID 345 matches ";345;"
					        		// but ID 45 does not. An ID matches only when a ";" follows it
					        		// in the stored string.
					        		if ((";" + Fav).indexOf(";" + p.getString("ID") + ";") >= 0)
					        			mFavButton.setImageResource(R.drawable.favon);
					            else mFavButton.setImageResource(R.drawable.fav);
				        	}}
				        	
				        	//like
				        	if(mLikeButton != null){
					        	// The like layout must hold an ImageButton first and a TextView
					        	// second; if either child is missing, nothing is updated.
					        	ImageButton lb = (ImageButton)mLikeButton.getChildAt(0);
					        	TextView tb = (TextView)mLikeButton.getChildAt(1);
					        	if (lb != null && tb != null){
					        		if(p.getString("hasLiked").equals("1")) 
					        			lb.setImageResource(R.drawable.likeon);
					        		else 
					        			lb.setImageResource(R.drawable.like);
					        		
					        		//set like counter
					        		String Counter = (p.getString("lco").equals("null") ? "0" : p.getString("lco"));
					        		// A "null" count is shown as "0" after formatting by
					        		// Number.toCounter.
					        		tb.setText(Number.toCounter(Counter));

					        		// The liked flag and raw count are stored as tags so click
					        		// handlers elsewhere can read and update them without another
					        		// download.
					        		lb.setTag(p.getString("hasLiked"));
					        		tb.setTag(Counter);
					        	}
				        	}
		            	
		            }	
		            
	        		// strLink keeps the last record's link, which is later used for the header
	        		// link as well.
	        		String Link = (p.getString("Link").equals("null") ? "" : p.getString("Link"));
	        		strLink = Link;
	        		// Any earlier link view with the LinkOfShop id, which CreateLinkUrl assigns,
	        		// is removed first so repeated loads don't stack links.
	        		if(mll_ShopBackground != null && !strLink.equals("")){
			        	LinearLayout LinkOfShop = (LinearLayout)mll_ShopBackground.findViewById(R.id.LinkOfShop);
			        	if(LinkOfShop != null)
			        		mll_ShopBackground.removeView(LinkOfShop);
			        	mll_ShopBackground.addView(CreateLinkUrl(strLink));
		        	}
	
	  				// Tapping the mobile number first shows a warning dialog; only Accept opens
	  				// the dialer choice.
	  				if(!p.getString("Mobile").equals("null")){        				
				        mAh.Mobile.setOnClickListener(new View.OnClickListener() {
				
				        	public void onClick(View view) {
				        		
					        	//show a warning dialog before calling
					    		final Dialog pw_Dialog_Warning = new Dialog(mContext);
	
					    		pw_Dialog_Warning.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
					    		pw_Dialog_Warning.setContentView(R.layout.popup_police_warning);
	
					    		pw_Dialog_Warning.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
	
					    		pw_Dialog_Warning.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
					    		Typeface tf = TypeFace.Create(mContext);
				        		TextView tv = (TextView)pw_Dialog_Warning.findViewById(R.id.tv1);
				        		tv.setTypeface(tf);
				        		TextView tv1 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv2);
				        		tv1.setTypeface(tf);
				        		TextView tv2 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv3);
				        		tv2.setTypeface(tf);
				        		TextView tv3 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv4);
				        		tv3.setTypeface(tf);
				        		Button btnAccept = (Button)pw_Dialog_Warning.findViewById(R.id.btnAccept);
				        		btnAccept.setTypeface(tf);
				        		btnAccept.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										
										pw_Dialog_Warning.dismiss();

										Intent callIntent = new Intent(Intent.ACTION_VIEW);

										try {
											// The number's digits go through
											// Number.toEnglishNumber before the tel: URI is built;
											// a JSONException leaves the intent without data.
											callIntent.setData(Uri.parse("tel:" + Number.toEnglishNumber(p.getString("Mobile"))));
										} catch (JSONException e) {}

										// ACTION_VIEW with a tel: URI is wrapped in a chooser, so
										// the user picks the app and no call starts directly.
										mContext.startActivity(Intent.createChooser(callIntent, "انتخاب تماس:"));
									}
				        			
				        		});
				        		Button btnCancel = (Button)pw_Dialog_Warning.findViewById(R.id.btnCancel);
				        		btnCancel.setTypeface(tf);
				        		btnCancel.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										
										pw_Dialog_Warning.dismiss();

									}
				        			
				        		});
	
					    		pw_Dialog_Warning.show();
				        	}}
	         	);           }    
	
	  			// Same warning-then-dial flow as the mobile number, using the Phone field.
	  			if(!p.getString("Phone").equals("null")){ 
			        mAh.Phone.setOnClickListener(new View.OnClickListener() {
			
			        	public void onClick(View view) {
			        		
				        	//show a warning dialog before calling
				    		final Dialog pw_Dialog_Warning = new Dialog(mContext);
	
				    		pw_Dialog_Warning.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
				    		pw_Dialog_Warning.setContentView(R.layout.popup_police_warning);
	
				    		pw_Dialog_Warning.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
	
				    		pw_Dialog_Warning.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
				    		Typeface tf = TypeFace.Create(mContext);
			        		TextView tv = (TextView)pw_Dialog_Warning.findViewById(R.id.tv1);
			        		tv.setTypeface(tf);
			        		TextView tv1 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv2);
			        		tv1.setTypeface(tf);
			        		TextView tv2 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv3);
			        		tv2.setTypeface(tf);
			        		TextView tv3 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv4);
			        		tv3.setTypeface(tf);
			        		Button btnAccept = (Button)pw_Dialog_Warning.findViewById(R.id.btnAccept);
			        		btnAccept.setTypeface(tf);
			        		btnAccept.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									
									pw_Dialog_Warning.dismiss();

									Intent callIntent = new Intent(Intent.ACTION_VIEW);

									try {
										callIntent.setData(Uri.parse("tel:" + Number.toEnglishNumber(p.getString("Phone"))));
									} catch (JSONException e) {}

									mContext.startActivity(Intent.createChooser(callIntent, "انتخاب تماس:"));
								}
			        			
			        		});
			        		Button btnCancel = (Button)pw_Dialog_Warning.findViewById(R.id.btnCancel);
			        		btnCancel.setTypeface(tf);
			        		btnCancel.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									
									pw_Dialog_Warning.dismiss();

								}
			        			
			        		});
	
				    		pw_Dialog_Warning.show();
			        	}});
	  			}
	
		        // The share text uses this record's Name, not shName, so a shop without a name
		        // shares only the site address.
		        final String s = Name;  
		        mAh.ShareButton.setOnClickListener(new View.OnClickListener() {
		
		        	public void onClick(View view) {
		        		
		        		String shareText = mContext.getResources().getString(R.string.SiteAddress) + s;
		        		Intent si = new Intent(Intent.ACTION_SEND);
		        		si.setType("text/plain");
		        		si.putExtra(Intent.EXTRA_TEXT, shareText);	        			
	        			mContext.startActivity(Intent.createChooser(si, "اشتراک با:"));
		        	}});
		  				
		  			
				// The status strip is updated only when the hosting activity's class is named
				// LoginShop, whichever constructor was used.
				if (((Activity) mContext).getClass().getSimpleName().equals("LoginShop")){
					String Status_ID = (p.getString("Status_ID").equals("null") ? "" : p.getString("Status_ID"));
					if(mtxtStatus != null){
						// The raw Status_ID is kept as the tag so other code can read the status
						// without parsing the label.
						mtxtStatus.setTag(Status_ID); 
						// Each status colours both mLinear_Status and the activity's LinearBtns
						// layout; status values outside 0–4 change only the tag.
						if(Status_ID.equals("0")){
							mtxtStatus.setText("نیاز به ویرایش مجدد");
							mLinear_Status.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
							((LinearLayout)((Activity)mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Red));
						}else if(Status_ID.equals("1")){
							mtxtStatus.setText("منتشر شده");
							mLinear_Status.setBackgroundColor(mContext.getResources().getColor(R.color.Green));
							((LinearLayout)((Activity)mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Green));
						}else if(Status_ID.equals("2")){
							mtxtStatus.setText("منقضی شده");
							mLinear_Status.setBackgroundColor(mContext.getResources().getColor(R.color.Green));
							((LinearLayout)((Activity)mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Green));
						}else if(Status_ID.equals("3")){
							mtxtStatus.setText("در انتظار تایید");
							mLinear_Status.setBackgroundColor(mContext.getResources().getColor(R.color.Gold));
							((LinearLayout)((Activity)mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Gold));
						}
						else if(Status_ID.equals("4")){
							mtxtStatus.setText("در انتظار پرداخت");
							mLinear_Status.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
							((LinearLayout)((Activity)mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Red));
						}
					}
				}
		        
	        // Prices and item ids for the optional extras, copied as numbers; a missing key throws
	        // and ends onPostExecute through the outer catch.
	        if(mFactorExtra != null){
		        //extra factorshop detail
		        mFactorExtra.ILink_ID =  p.getLong("ILink_ID");
		        mFactorExtra.ILink_Price = p.getDouble("ILink_Price");
		        mFactorExtra.IVip_ID = p.getLong("IVip_ID");
		        mFactorExtra.IVip_Price = p.getDouble("IVip_Price");
		        mFactorExtra.ISpecialType_ID = p.getLong("ISpecialType_ID");
		        mFactorExtra.ISpecialType_Price = p.getDouble("ISpecialType_Price");
	        }
	        
	        if(mFactorLink != null){
		        //factorlink
		        JSONArray fLinkArray = p.getJSONArray("fLink");
		        // The factor is filled only when the array has exactly one entry; zero or several
		        // entries leave the caller's object as it was.
		        if(fLinkArray.length() == 1){
		        	JSONObject f = fLinkArray.getJSONObject(0);	
		        	mFactorLink.ID = f.getLong("ID");
		        	mFactorLink.IsPaied = f.getBoolean("IsPaied");
		        	mFactorLink.AdID = p.getLong("ID");
		        	mFactorLink.Price = f.getDouble("Price");
		        	mFactorLink.Off = f.getDouble("Off");
		        	mFactorLink.ItemID = f.getLong("ItemID");
		        	mFactorLink.GiftID = f.getLong("GiftID");	       
		        	mFactorLink.OrderID = f.getLong("OrderID");	       
		        	// A discount counts as used only when Off is above zero.
		        	mFactorLink.IsUsedOff = (mFactorLink.Off > 0);
		        }
	        }
	        
	        if(mFactorVip != null){
	        //factorvip
	        JSONArray fVipArray = p.getJSONArray("fVip");
	        // Same one-entry rule for the VIP factor.
	        if(fVipArray.length() == 1){
	        	JSONObject f = fVipArray.getJSONObject(0);	
	        	mFactorVip.ID = f.getLong("ID");
	        	mFactorVip.IsPaied = f.getBoolean("IsPaied");
	        	mFactorVip.AdID = p.getLong("ID");
	        	mFactorVip.Price = f.getDouble("Price");
	        	mFactorVip.Off = f.getDouble("Off");
	        	mFactorVip.ItemID = f.getLong("ItemID");
	        	mFactorVip.GiftID = f.getLong("GiftID");	       
	        	mFactorVip.OrderID = f.getLong("OrderID");	       
	        	mFactorVip.IsUsedOff = (mFactorVip.Off > 0);
	        }
	        }
	        if(mFactorSpecialType != null){
	        //factorSpecialType
	        JSONArray fSpecialTypeArray = p.getJSONArray("fSpecialType");
	        // Same one-entry rule for the special-type factor.
	        if(fSpecialTypeArray.length() == 1){
	        	JSONObject f = fSpecialTypeArray.getJSONObject(0);	
	        	mFactorSpecialType.ID = f.getLong("ID");
	        	mFactorSpecialType.IsPaied = f.getBoolean("IsPaied");
	        	mFactorSpecialType.AdID = p.getLong("ID");
	        	mFactorSpecialType.Price = f.getDouble("Price");
	        	mFactorSpecialType.Off = f.getDouble("Off");
	        	mFactorSpecialType.ItemID = f.getLong("ItemID");
	        	mFactorSpecialType.GiftID = f.getLong("GiftID");	       
	        	mFactorSpecialType.OrderID = f.getLong("OrderID");	       
	        	mFactorSpecialType.IsUsedOff = (mFactorSpecialType.Off > 0);
	        }
	        }
	        if(mFactorExtend != null){
	        //factor extend
	        JSONArray fAdToShopArray = p.getJSONArray("fNewExtend");
	        // Same one-entry rule for the extension factor, read from "fNewExtend".
	        if(fAdToShopArray.length() == 1){
	        	JSONObject f = fAdToShopArray.getJSONObject(0);	
	        	mFactorExtend.ID = f.getLong("ID");
	        	mFactorExtend.IsPaied = f.getBoolean("IsPaied");
	        	mFactorExtend.AdID = p.getLong("ID");
	        	mFactorExtend.Price = f.getDouble("Price");
	        	mFactorExtend.Off = f.getDouble("Off");
	        	mFactorExtend.ItemID = f.getLong("ItemID");
	        	mFactorExtend.GiftID = f.getLong("GiftID");	       
	        	mFactorExtend.OrderID = f.getLong("OrderID");	       
	        	mFactorExtend.IsUsedOff = (mFactorExtend.Off > 0);
	        }
	        }
	        	try{        
	            	if (mButton_AdNew!=null){
	            		// An empty zUser_ID means no gateway account is linked; the order count
	            		// falls back to "0" when "null".
	            		String zUser_ID = (p.getString("zUser_ID").equals("null") ? "" : p.getString("zUser_ID"));
		                String zOrderCount = (p.getString("zOrderCount").equals("null") ? "0" : p.getString("zOrderCount"));  
		                
		                TextView txtAdNew=(TextView)mButton_AdNew.getChildAt(0);	
	            	
		                // Without a linked account the button offers the gateway setup via
		                // OpenZPay; with one it shows the sales count and opens ShopOrders.
		                if (zUser_ID.equals("")){
		                   	txtAdNew.setText("درخواست فروش آنلاین");
		                   	mButton_AdNew.setOnClickListener(new View.OnClickListener() {
		                       	public void onClick(View arg0) {
		                       		OpenZPay();
		                       	}});	
		                }else{
		               	        txtAdNew.setText("فروش\u200cهای من ("+zOrderCount+")");
		                	    mButton_AdNew.setOnClickListener(new View.OnClickListener() {
		                       		public void onClick(View arg0) {
		                       			Intent i = new Intent(mContext, ShopOrders.class);
		                       			((Activity) mContext).startActivity(i);
		                       		}});
		                	}
	            	}  
	        	}catch (Exception e){};
	        	
	        	//an unpaid factor exists, start payment
				if(mBtnPay != null && ((mFactorExtend != null && mFactorExtend.ID != 0 && !mFactorExtend.IsPaied) || (mFactorLink != null && mFactorLink.ID != 0 && !mFactorLink.IsPaied) || (mFactorVip != null && mFactorVip.ID != 0 && !mFactorVip.IsPaied) || (mFactorSpecialType != null && mFactorSpecialType.ID != 0 && !mFactorSpecialType.IsPaied))){
					// Clicking the pay button triggers the caller's payment flow as soon as any
					// set factor has a non-zero ID and is unpaid.
					mBtnPay.performClick();
				}
		            } 
		            else{
		            	// An empty object in the array counts as a missing shop.
		            	ShowNotFound();
		            }
		        }
	
	        // Only the public page has mMain. Its loading spinner is stopped and removed, then the
	        // content, call and report icons are shown with a fade-in, and the link is added at
	        // the top of the header grid.
	        if(mMain != null){
	        	//remove spinner and show actual view
	        	RelativeLayout rl = (RelativeLayout)mMain.getParent();
				ImageView iv = (ImageView)rl.findViewById(R.id.ImageSpinner);
				iv.clearAnimation();
				iv.setVisibility(View.INVISIBLE);
				// The spinner is removed from the layout rather than only hidden, so a later
				// findViewById for ImageSpinner in this layout finds nothing.
				rl.removeView(iv);
		        mMain.setVisibility(View.VISIBLE);
		        ImageView ImageCall = (ImageView)rl.findViewById(R.id.ImageCall);
		        ImageCall.setVisibility(View.VISIBLE);
		        ImageView ImageReportAd = (ImageView)rl.findViewById(R.id.ImageReportAd);
		        ImageReportAd.setVisibility(View.VISIBLE);
	        	Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_low);
	        	mMain.startAnimation(fadeInAnimation);
	        		        	
	        	//create link url
	    		if(mHeaderGrid != null && !strLink.equals(""))
	    			mHeaderGrid.addView(CreateLinkUrl(strLink) , 0);
	        }
	        
	        // The activity is taken from the holder's view rather than mContext; it must contain a
	        // webView1, or the findViewById result is null and the call below throws.
	        final Activity Act = (Activity) mAh.Subject.getContext();
			if(Act != null){
				
					// The address is the site address followed by shName and a mobile flag query,
					// e.g. a shop named "abc" loads the site's "abc" page.
					final String url = mContext.getResources().getString(R.string.SiteAddress) + shName + "/?mobile=1";
					final WebView webView1 =(WebView) Act.findViewById(R.id.webView1);
					// JavaScript and script-opened windows are enabled for the shop's own site.
					webView1.getSettings().setJavaScriptEnabled(true);
					webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);    
					webView1.loadUrl(url);
					webView1.setWebChromeClient(new WebChromeClient()); 	
							
					webView1.setWebViewClient(new WebViewClient()
					{ 	
						@Override						
						public void onPageStarted(WebView view, String url, Bitmap favicon) {   
							super.onPageStarted(view, url, favicon);
						}
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
						}
										
						// Links tapped in the page keep loading inside this WebView instead of
						// leaving for an external browser.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{	view.loadUrl(url);	
							return false;
						}				
					});
			
			   }	
	        
	        }else if(mUrl.indexOf(mContext.getResources().getString(R.string.GetShopByPermUrl)) >= 0){
        	
        	//clear saved shop info
					SharedPreferences.Editor editor = mContext.getSharedPreferences("ShopInfo", 0).edit();
					// No shop came back for the by-permission lookup: the saved shop info is
					// blanked and the login screen replaces this activity.
					editor.putString("Shop_ID", "");
		            editor.putString("CityName", "");	  	       	      
					editor.putString("Name", "");
					editor.putString("UserName", "");
					editor.commit();

			//show userlogin page
			Intent ident = new Intent(mContext, LoginShop.class);  
			((Activity) mContext).startActivityForResult(ident, 1);
	       ((Activity) mContext).finish();
        	}

	    } 
		catch (Exception e) {
			// A failed download ("") or an answer that can't be read shows the not-found popup
			// where there is a page to show it on and it is still open.
			if(mMain != null && !((Activity) mContext).isFinishing()) ShowNotFound();
		};

		// Runs after both success and the catch, so the caller's loading dialog always closes if
		// still showing.
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();   
	} 
	
	/**
	 * Shows a full-screen popup with two choices. The first opens a dialog whose WebView runs the
	 * gateway's authorization page for this user; the second opens the gateway's registration page
	 * in an outside app. Both first check the network and end by dismissing the popup.
	 */
	@SuppressWarnings("deprecation")
	private void OpenZPay(){	
		Typeface tf = TypeFace.Create(mContext);
		final LinearLayout main = (LinearLayout)((Activity)mContext).findViewById(R.id.main);  
		LayoutInflater inflater = (LayoutInflater)((Activity)mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup is assigned to pw_Dialog, the same field ShowNotFound and ZAuthCancel use.
		pw_Dialog = new PopupWindow(inflater.inflate(R.layout.popup_shopedit, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    LinearLayout ll = (LinearLayout)pw_Dialog.getContentView().findViewById(R.id.LinearLayout_container);

		// Tapping the container, the area around the buttons, closes the popup.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw_Dialog.dismiss();
			}
			
			});
		
                Button Button_MyShopManagement  = (Button)pw_Dialog.getContentView().findViewById(R.id.Button_MyShopManagement);
                Button Button_MyAdShopManagement = (Button)pw_Dialog.getContentView().findViewById(R.id.Button_MyAdShopManagement);
                // The shared shop-edit layout is reused, with its two buttons relabelled for the
                // gateway login and the gateway request.
                Button_MyShopManagement.setText("ورود با زرین پال");
                Button_MyAdShopManagement.setText("درخواست درگاه");
         
           Button_MyShopManagement.setTypeface(tf);
           Button_MyAdShopManagement.setTypeface(tf);
	    	 
           Button_MyShopManagement.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View view) {
	            	  
	            	  // Offline, only a toast is shown, yet the popup is still dismissed
	            	  // afterwards.
	            	  boolean ie = !(new NetworkConnection(mContext)).isNetworkAvailable();
    		    		if(ie){
       
    			    		DialogBox.ShowToast(mContext, "اتصال به اینترنت برقرار نیست.", "Error", R.integer.Delay);
    		    		  }else{
 	            	  
 	            	  //show div authorization web page
                         Typeface tf = TypeFace.Create(mContext);
  	            	   Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
      		         Point size = new Point();
      		         display.getSize(size);
  	            		// pw_dlg is kept in a field so doSaveAuto can close it once the account is
  	            		// saved.
  	            		pw_dlg = new Dialog(mContext);
  			  			pw_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
  			  			pw_dlg.setContentView(R.layout.popup_zlogin);
  			  			pw_dlg.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
  			  			pw_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  			  			pw_dlg.getWindow().setLayout(size.x,LayoutParams.WRAP_CONTENT);	
  			  
  			  			TextView Subject = (TextView)pw_dlg.findViewById(R.id.Subject);
  					 	Subject.setTypeface(tf);
  					
  					 	Button Cancel = (Button)pw_dlg.findViewById(R.id.Cancel);
  					 	Cancel.setTypeface(tf);
  					 	//click listner cancel button
  			           Cancel.setOnClickListener(new View.OnClickListener() {
	                	    public void onClick(View arg0) {
	                	    	pw_dlg.dismiss();
	                	    }
	                	});
  					 	
  					 	 WebView browser = (WebView) pw_dlg.findViewById(R.id.webView1);
  				   		browser.getSettings().setJavaScriptEnabled(true);
  				   	    browser.getSettings().setBuiltInZoomControls(true);
  				   	    // Exposes WebAppInterface to the page under the name "Android"; the page
  				   	    // calls ZAuthOK or ZAuthCancel through it.
  				   	    browser.addJavascriptInterface(new WebAppInterface((Activity) mContext), "Android");
  				    	browser.setInitialScale(220);
  				    	 
  				    	 // The authorization address from resources gets the user's "UI" value
  				    	 // from the "UserData" settings appended directly.
  				    	 String strUrl    = mContext.getResources().getString(R.string.zarinpal_request_authorization_code); 
  				    	 String UI = Setting.Get(mContext, "UserData", "UI");
                         browser.loadUrl(strUrl + UI);
  				    	  
  				    	 browser.setWebViewClient(new WebViewClient()
  				    		{ 			  					
  			 				@Override
  			 				public void onPageStarted(WebView view, String url, Bitmap favicon) {
  			 		 			// While a page loads, the spinner image is given a 42 dp size and
  			 		 			// spins endlessly, one turn every 700 ms around its centre.
  			 		 			ImageView ImageSpinner = (ImageView)pw_dlg.findViewById(R.id.ImageSpinner);
  			 					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ImageSpinner.getLayoutParams();
  			 					lp.height = Size.dp(mContext, 42);
  			 					lp.width = Size.dp(mContext, 42);
  			 					ImageSpinner.setLayoutParams(lp);
  			 				  	RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f); 
  			 			        anim.setInterpolator(new LinearInterpolator()); 
  			 			        anim.setRepeatCount(Animation.INFINITE); 
  			 			        anim.setDuration(700); 
  			   			        // Start animating the image 
  			 			        anim.setStartOffset(0);  	
  			 					ImageSpinner.setAnimation(anim);
  			 					ImageSpinner.startAnimation(anim);
  			 					
  			 					super.onPageStarted(view, url, favicon);
  			 			    }
  			         		@Override
  			 			    public void onPageFinished(WebView view, String url) {
  			 					// When loading ends, the spinner is stopped and shrunk to zero
  			 					// size rather than removed, so the next page start can show it
  			 					// again.
  			 					ImageView ImageSpinner = (ImageView)pw_dlg.findViewById(R.id.ImageSpinner);
  			 					if(ImageSpinner != null){
  				 					ImageSpinner.clearAnimation();
  			 						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ImageSpinner.getLayoutParams();
  				 					lp.height = 0;
  				 					lp.width =  0;			 											 										  
  				 					ImageSpinner.setLayoutParams(lp);
  			 					}
  			 					super.onPageFinished(view, url);
  			 			      }
  							// Addresses whose host matches the authorization or site host stay in
  							// the WebView; any other host is handed to an outside app, and a
  							// failure to open it is ignored.
  							@Override
  							public boolean shouldOverrideUrlLoading(WebView view, String url)
  							{	if (!isAuthorizationHost(url)) {
  									try {
  										mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  									} catch (Exception e) {}
  									return true;
  								}
  								view.loadUrl(url);	
  								return false;
  							}
  						});
  				    	 
  				    	  pw_dlg.show();
    		    		  }
   					// The choice popup closes whether or not the authorization dialog was opened.
   					pw_Dialog.dismiss();
              }   
           });
            
           Button_MyAdShopManagement.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View view) {
	            	  
            	  boolean ie = !(new NetworkConnection(mContext)).isNetworkAvailable();
	    		    		if(ie){
  
	    			    		DialogBox.ShowToast(mContext, "اتصال به اینترنت برقرار نیست.", "Error", R.integer.Delay);
	    		    		  }else{
 	            	  
 	            	 // Opens the gateway's registration page in an outside browser app.
 	            	 Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://my.zarinpal.com/auth/register" ) );
           			 mContext .startActivity( browserIntent );
	    		    		  }
   					pw_Dialog.dismiss();
              }   
           });
	                        
           	// Touchable so the container's click listener and the buttons receive taps.
           	pw_Dialog.setTouchable(true);
           	pw_Dialog.setAnimationStyle(R.style.PopupAnimation);
        
		// show the popup at the center of the screen
			pw_Dialog.showAtLocation(main, Gravity.CENTER, 0, 0);	

	}
	
	  /**
	   * Bridge called by JavaScript in the authorization page. Its methods run on a WebView
	   * background thread, not the UI thread, hence the runOnUiThread calls.
	   */
	  public  class WebAppInterface {
		    private Activity activity;
		    ProgressDialog dialog;
		 
		    /** Instantiate the interface and set the activity */
		    public WebAppInterface(Activity activiy) {
		        activity = activiy;
		    }
		 
		    /** Called by the web page when authorization succeeds */
		   @JavascriptInterface
		    public void ZAuthOK(String ZPID, String tel, String address) {
		    	// The gateway user id is stored for doSaveAuto; the phone and address arguments
		    	// are not used.
		    	zUserID = ZPID;
		    	//save
		    	((Activity) mContext).runOnUiThread(new Runnable() {

		               public void run() {
		   	   			// The progress dialog is created on the UI thread; the save then runs on a
		   	   			// new thread because doSaveAuto makes a blocking HTTP call.
		   	   			dialog = ProgressDialog.show(mContext, "", "لطفا کمی صبر نمایید....", false);
		               //update shop
			       	   		Thread thread = new Thread(new Runnable(){
			       	   			@Override
			       	   			public void run() {
			       	   				// doSaveAuto restarts LoginShop and finishes the activity; the
			       	   				// dismiss posted afterwards checks isShowing first.
			       	   				doSaveAuto();
				       				// dismiss the progressdialog
				       				((Activity)mContext).runOnUiThread(new Runnable(){
				       		
				       					public void run() {
				       							if (dialog.isShowing()){
				       								dialog.dismiss();
					    						}}});
			       	   			}
			       	   		});
		
			       	   		thread.start(); 
		           }});
		    	// Runs right after the save is posted, without waiting for it, closing the choice
		    	// popup if still open.
		    	ZAuthCancel();
		    }
		    
		   @JavascriptInterface
		    public void ZAuthCancel() {
	 
		        // Safe to call when no popup exists or it is already closed, thanks to the null
		        // and isShowing checks.
		        if (pw_Dialog != null && pw_Dialog.isShowing()){
                	pw_Dialog.dismiss();
		        }
		    }
	  }
		     /**
		      * Last HTTP response entity from the extend request or doSaveAuto; nothing here reads
		      * its content from the field.
		      */
		     HttpEntity resEntity; 
		     /**
		      * SHID is set from the shop ID in the login branch; zUserID is set by ZAuthOK.
		      * doSaveAuto sends both.
		      */
		     private String zUserID,SHID;
		     /**
		      * Created only when the shop expires within 7 days; the field lets the OK path and
		      * performClick reach the same button.
		      */
		     private Button btnExtend;

		 	
		 	/**
		 	 * Posts the shop id and the gateway user id as multipart fields, then closes the
		 	 * authorization dialog and restarts LoginShop with IsAdHome "0" and no transition. The
		 	 * response body is not read, so any completed request reloads the login screen; any
		 	 * exception is ignored and nothing changes on screen.
		 	 */
		 	public void doSaveAuto() {
				 String urlString = mContext.getResources().getString(R.string.ShopzSaveAutoUrl);
				 try {
		
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(urlString);
	 
						MultipartEntity reqEntity = new MultipartEntity();
	 
						// SHID and zUserID come from earlier steps; they are sent as plain string
						// parts.
						reqEntity.addPart("Shop_ID", new StringBody(SHID)); 
						reqEntity.addPart("zpid", new StringBody(zUserID)); 						    						 
						 
						httppost.setEntity(reqEntity);
	   
						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);
						resEntity = response.getEntity();
						
						 // The authorization dialog is closed before the activity switch so it
						 // doesn't outlive its window.
						 if(pw_dlg != null && pw_dlg.isShowing()){
			                	pw_dlg.dismiss();}
						
						Intent i = new Intent(mContext, LoginShop.class);
				        i.putExtra("IsAdHome", "0");
				        ((Activity) mContext).startActivityForResult(i, 1);
				        ((Activity) mContext).finish();
		        ((Activity) mContext).overridePendingTransition(0, 0); //no transition
					}
					catch (Exception e){}				
				 } 	

		    /**
		     * Compares the URL's host, ignoring case, with the hosts of the authorization address
		     * and the site address. For example, a page on the site's host returns true, while a
		     * URL with no host, or any other host, returns false.
		     */
		    private boolean isAuthorizationHost(String url) {
		    	String host = Uri.parse(url).getHost();
		    	if (host == null) return false;
		    	String[] bases = { mContext.getResources().getString(R.string.zarinpal_request_authorization_code),
		    			mContext.getResources().getString(R.string.SiteAddress) };
		    	for (String base : bases) {
		    		String baseHost = Uri.parse(base).getHost();
		    		if (baseHost != null && baseHost.equalsIgnoreCase(host)) return true;
		    	}
		    	return false;
		    }

		    /**
		     * Builds a light-blue bar with the LinkOfShop id holding a clickable row of the link
		     * text and a label; tapping the row opens the link through a chooser.
		     */
		    private LinearLayout CreateLinkUrl(String link){
		    	
				 Typeface tf = TypeFace.Create(mContext);

		        	LinearLayout ll_Link = new LinearLayout(mContext);
		        	// The fixed id lets onPostExecute find and remove an earlier link bar before
		        	// adding a new one.
		        	ll_Link.setId(R.id.LinkOfShop);
		        	ll_Link.setLayoutParams(new LayoutParams((LayoutParams.MATCH_PARENT), (LayoutParams.WRAP_CONTENT)));
		        	// The padding of 6 is in raw pixels, not dp.
		        	int LinkFont = 6; 
		        	ll_Link.setPadding(LinkFont, LinkFont, LinkFont, LinkFont);
		        	ll_Link.setBackgroundColor(mContext.getResources().getColor(R.color.BlueLink));
		        	
		        	LinearLayout ll_SubLink = new LinearLayout(mContext);				                	
		        	ll_SubLink.setLayoutParams(new LayoutParams((LayoutParams.MATCH_PARENT), (LayoutParams.WRAP_CONTENT)));
		        	ll_SubLink.setPadding(10,0,10,0);
		        	ll_SubLink.setBackground(mContext.getResources().getDrawable(R.drawable.adborderlink));
		        	ll_SubLink.setOrientation(LinearLayout.HORIZONTAL);    
		        	// The link is stored as the row's tag; the click handler parses the tag, not
		        	// the captured argument, into the URI.
		        	ll_SubLink.setTag(link);
		        	ll_SubLink.setOnClickListener(new View.OnClickListener() {
		
		           	   public void onClick(View v) {
  						         Intent i = new Intent(Intent.ACTION_VIEW);
							    i.setData(Uri.parse(v.getTag().toString()));
							    mContext.startActivity(Intent.createChooser(i, "نمایش در:"));
		           	   }});
		        	
		        	TextView tLink = new TextView(mContext);
		        	// The link text gets weight 2 and the label weight 8 in the horizontal row;
		        	// long links are cut to one line with an ellipsis.
		        	tLink.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 2));
		            tLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		            tLink.setPadding(0, 0, 0, 0);
		            tLink.setTypeface(tf);
		            tLink.setTextColor(mContext.getResources().getColor(R.color.BlueLink));
				      tLink.setText(link);
				      tLink.setMaxLines(1);
				      tLink.setEllipsize(TextUtils.TruncateAt.END);
	        		
		        	TextView tLinkT = new TextView(mContext);
		        	tLinkT.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 8));
		            tLinkT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		            tLinkT.setPadding(0, 0, 0, 0);
		            tLinkT.setTypeface(tf);
		            tLinkT.setTextColor(mContext.getResources().getColor(R.color.BlueLink));
				    tLinkT.setText("لینک:");
				    
				   ll_SubLink.addView(tLink);
				   ll_SubLink.addView(tLinkT);
		        	
		        	ll_Link.addView(ll_SubLink);
		        	
		        	return ll_Link;
		    }
		    
			 /**
			  * Shows a full-screen popup saying the shop was not found; tapping the message closes
			  * the popup and finishes the activity. The popup is anchored to mMain's window, so
			  * mMain must be non-null.
			  */
			 private void ShowNotFound()	{	
					Activity a = (Activity)mContext;
					LayoutInflater inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            
					  pw_Dialog = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),
							 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					  pw_Dialog = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),
					          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					TextView tx = (TextView)pw_Dialog.getContentView().findViewById(R.id.TextView_Message);
					Typeface tf = TypeFace.Create(mContext);
					tx.setTypeface(tf);
			        tx.setText("فروشگاه مورد نظر یافت نشد.");
			        final LinearLayout LinearLayout_Message  = (LinearLayout)pw_Dialog.getContentView().findViewById(R.id.LinearLayout_Message);
			        LinearLayout_Message.setOnClickListener(new View.OnClickListener() {
			             public void onClick(View arg0) {
			          // Finishing returns the user to the previous screen, since there is no shop
			          // to display.
			          pw_Dialog.dismiss();
			          ((Activity) mContext).finish();
			             }});
					
			          pw_Dialog.setTouchable(true);
			          pw_Dialog.setAnimationStyle(R.style.PopupAnimation);
			          pw_Dialog.showAtLocation(mMain, Gravity.CENTER, 0, 0);	
				}

			/**
			 * Takes no arguments, so a plain execute() call picks this method over the varargs
			 * execute inherited from AsyncTask. From Honeycomb on it runs the task on the thread
			 * pool, so it can run alongside other tasks; older versions use the default execute.
			 */
			public synchronized void execute()
			{    
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}else{  
						super.execute(new Void[0]);
					}
			}

			/**
			 * Colours the banner from BannerColor and the text views from ForeColor. Each value is
			 * an "rgb(r,g,b)" string, and an empty one falls back to a fixed default colour.
			 */
			private void PrepareStyle(ShopHolder holder, JSONObject p) throws JSONException
			{
					int red=0, green=0, blue=0;

					//banner color
			        String color = p.getString("BannerColor");
					if (color == null || color.equals("")) color = "rgb(91,192,222)";
					
					// Strips "rgb", the brackets and spaces, then splits on commas, e.g. "rgb(91,
					// 192, 222)" becomes 91, 192 and 222. Anything that doesn't split into exactly
					// three parts leaves the channels at 0, and a non-numeric part throws
					// NumberFormatException to the caller.
					String[] CS = color.replace("rgb", "").replace("(","").replace(")","").replace(" ", "").split(",");
					if (CS != null && CS.length == 3){
						red = Integer.valueOf(CS[0]);
						green = Integer.valueOf(CS[1]);
						blue = Integer.valueOf(CS[2]);
						}
					
					// Only the upper bound is clamped, e.g. 300 becomes 255.
					red = (red > 255 ? 255 : red);
					green = (green > 255 ? 255 : green);
					blue = (blue > 255 ? 255 : blue);
					
					holder.Banner.setBackgroundColor( Color.rgb(red, green, blue));
					
			    //fore color, keeps the banner values when not parsable
				color = p.getString("ForeColor");
				if (color == null || color.equals("")) color = "rgb(111,84,153)";
				
				 CS = color.replace("rgb", "").replace("(","").replace(")","").replace(" ", "").split(",");
				if (CS != null && CS.length == 3){
					red = Integer.valueOf(CS[0]);
					green = Integer.valueOf(CS[1]);
					blue = Integer.valueOf(CS[2]);
					}
				
				red = (red > 255 ? 255 : red);
				green = (green > 255 ? 255 : green);
				blue = (blue > 255 ? 255 : blue);
				
				// The same foreground colour goes to all six text views of the holder.
				int Co = Color.rgb(red, green, blue);
				holder.Subject.setTextColor(Co);
				holder.Comment.setTextColor(Co);
				holder.Mobile.setTextColor(Co);
				holder.Phone.setTextColor(Co);
				holder.Address.setTextColor(Co);
				holder.CreateDate.setTextColor(Co);

			}	
				        
}
