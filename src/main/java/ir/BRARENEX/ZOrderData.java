/*
 * Shows one order's invoice, looked up by the GUID passed in the launching intent's extras.
 * onCreate builds the action bar, then PrepareStyle binds the views, starts a spinning placeholder
 * and hands LoadOrder to a background thread. LoadOrder posts to a URL built from that GUID,
 * parses the JSON reply and fills the views in one UI-thread runnable; on an empty or failed reply
 * it shows an error toast instead. Either path ends in ClearSpinner, which swaps the spinner for
 * the scroll view holding the invoice.
 */
package ir.BRARENEX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.DownloadPictureTask;
import ir.BRARENEX.Common.TypeFace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZOrderData extends Activity {

	
	/**
	 * Kept so the anonymous Runnables and listeners below can reach the activity, since inside
	 * them `this` is the Runnable.
	 */
	Context context;
	ProgressDialog dialog;
	ImageView ImageSpinner;

	ScrollView scrollView1;		   
	ImageView Image_Logo ,Image_Ad;
	TextView Text_OrderID,Text_Shop,Text_Date,Text_Ad,Text_UnitPrice,Text_TotalPrice,Text_DeliveryPrice;
	TextView Text_Status,Text_quantity  ;	 
	
	
	DecimalFormat formatter;  
	/**
	 * Set from the intent extras and read by the worker thread in LoadOrder, so it must be
	 * assigned before that thread starts.
	 */
	String GUID =""; 		
	Typeface tf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.zorderdata);
		
		context = this;
		  
		tf = TypeFace.Create(context);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// Forces left-to-right layout on the whole window, whatever the device locale would
		// choose.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
 
		// The custom title view replaces the stock title and icon, which are hidden just above; it
		// shows the fixed Persian caption set below.
		View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);		
		
		TextView TextView_MessageTitleRight = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight);		
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("فاکتور");
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		 

  
		
		

		
		// Any exception from view binding or starting the load is swallowed here, leaving the
		// activity open with whatever was set up before the failure.
		try{
			PrepareStyle();
			
			
		}
		catch(Exception E)
		{	
			E.getMessage();
		}
	}
	private void PrepareStyle()
	{

		formatter = new DecimalFormat("#,###");		
		
		TextView lbl1 =(TextView)findViewById(R.id.lbl1);
		lbl1.setTypeface(tf);
		
		TextView lbl2 =(TextView)findViewById(R.id.lbl2);
		lbl2.setTypeface(tf);
		
		TextView lbl3 =(TextView)findViewById(R.id.lbl3);
		lbl3.setTypeface(tf);
		
		TextView lbl4 =(TextView)findViewById(R.id.lbl4);
		lbl4.setTypeface(tf);
		
		TextView lbl5 =(TextView)findViewById(R.id.lbl5);
		lbl5.setTypeface(tf);	 

        scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
        Image_Logo =(ImageView)findViewById(R.id.Image_Logo); 

        Text_OrderID = (TextView)findViewById(R.id.Text_OrderID);
        Text_Shop = (TextView)findViewById(R.id.Text_Shop);
        Text_Date = (TextView)findViewById(R.id.Text_Date);
        Text_Status= (TextView)findViewById(R.id.Text_Status);
		Text_Ad= (TextView)findViewById(R.id.Text_Ad);	
        Image_Ad =(ImageView)findViewById(R.id.Image_Ad); 
        
        
		Text_UnitPrice= (TextView)findViewById(R.id.Text_UnitPrice);	
		Text_DeliveryPrice= (TextView)findViewById(R.id.Text_DeliveryPrice);	
		Text_quantity= (TextView)findViewById(R.id.Text_quantity);		
		Text_TotalPrice= (TextView)findViewById(R.id.Text_TotalPrice);		

        
        
        ImageSpinner=(ImageView)findViewById(R.id.ImageSpinner);
        
        
        // Rotates from 0 to 360 degrees around the image's own centre, taking 700 ms per turn,
        // repeating without end at constant speed because of the linear interpolator.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
        anim.setInterpolator(new LinearInterpolator()); 
        anim.setRepeatCount(Animation.INFINITE); 
        anim.setDuration(700);     
	    anim.setStartOffset(0);
	    ImageSpinner.setAnimation(anim);
	    ImageSpinner.startAnimation(anim);                 

	    Text_OrderID.setTypeface(tf);	
	    Text_Shop.setTypeface(tf);	
	    Text_Date.setTypeface(tf);	
	    Text_Ad.setTypeface(tf);		
	    Text_Status.setTypeface(tf);		
	    Text_UnitPrice.setTypeface(tf);		
	    Text_DeliveryPrice.setTypeface(tf);		
	    Text_quantity.setTypeface(tf);		
	    Text_TotalPrice.setTypeface(tf);
	    
	    

		// With no extras, or an empty GUID, no load is started, so nothing here removes the
		// spinner.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) 
		{
			GUID =extras.getString("GUID");			

			 if(!GUID.equals((""))){
				 // The network call must run off the main thread; LoadOrder posts every view
				 // change back through runOnUiThread.
				 Thread thread = new Thread(new Runnable(){
					    public void run() {
					    	LoadOrder();
					    }					 
					 });
					      thread.start(); 

			 }
		}
	    
	    
	}
	
	
	private void LoadOrder(){
		String result = "";
		// The GUID is appended to the configured URL as-is, with no encoding.
		String StrUrl = getResources().getString(R.string.GetFactorZPUrl)+GUID;
        
        try{
           HttpClient httpclient = new DefaultHttpClient();
           HttpPost httppost = new HttpPost(StrUrl);                            
           HttpResponse response = httpclient.execute(httppost);
           HttpEntity entity = response.getEntity();
           InputStream is = entity.getContent();
           
           // ISO-8859-1 maps each byte to exactly one char. readLine strips line breaks, so the
           // lines are joined with no separator before parsing.
           BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
           
           String line = null;
           while((line = reader.readLine()) != null)
           {   result += line;               
           }
           is.close();                
           JSONObject json = new JSONObject(result);     
	        
            JSONArray products = json.getJSONArray("Order");
  
            String ID ="",Date ="",Shop ="",Ad ="",ShopUrl ="",AdUrl ="",quantity ="" ,DeliveryPrice="" ;
            String Price ="",TotalPrice ="",IsPaied =""   ;

	        // Only the first entry that is a non-empty object is shown. The return after posting
	        // the UI update ends the method, so later entries are never read.
	        if(products.length() > 0)
	        { 
	        	JSONObject p = null;	        	
	        	for (int i = 0; i < products.length(); i++)
	            {
	                p = products.getJSONObject(i);	                
	                if(p.length() > 0){
	                	 
	                    // A field holding the literal text "null" is treated as empty. Each value
	                    // is then percent-decoded with the one-argument URLDecoder.decode, which
	                    // uses the platform default charset. A missing key throws and lands in the
	                    // catch below.
	                    ID = URLDecoder.decode(p.getString("ID").equals("null") ? "" :p.getString("ID"));
	                    Date = URLDecoder.decode(p.getString("Date").equals("null") ? "" :p.getString("Date"));
	                    Shop  = URLDecoder.decode(p.getString("Shop").equals("null") ? "" :p.getString("Shop"));
	                    Ad  = URLDecoder.decode(p.getString("Ad").equals("null") ? "" :p.getString("Ad"));
	                    ShopUrl  = URLDecoder.decode(p.getString("ShopUrl").equals("null") ? "" :p.getString("ShopUrl"));
	                    AdUrl  = URLDecoder.decode(p.getString("AdUrl").equals("null") ? "" :p.getString("AdUrl"));
	                    quantity   = URLDecoder.decode(p.getString("quantity").equals("null") ? "" :p.getString("quantity"));	                
	                    Price  = URLDecoder.decode(p.getString("Price").equals("null") ? "" :p.getString("Price"));
	                    DeliveryPrice  = URLDecoder.decode(p.getString("DeliveryPrice").equals("null") ? "" :p.getString("DeliveryPrice"));
	                    TotalPrice = URLDecoder.decode(p.getString("TotalPrice").equals("null") ? "" :p.getString("TotalPrice"));
	                    IsPaied  = URLDecoder.decode(p.getString("IsPaied").equals("null") ? "" :p.getString("IsPaied"));
	                    
	                    
	                    // Anonymous classes here can capture only final locals, so each decoded
	                    // value is copied into a final variable for the UI runnable.
	                    final String FID= ID;
	                    final String FDate= Date;
	                    final String FShop= Shop;
	                    final String FAd= Ad;
	                    final String FShopUrl= ShopUrl;
	                    final String FAdUrl= AdUrl;
	                    final String Fquantity= quantity;
	                    final String FPrice= Price;
	                    final String FDeliveryPrice= DeliveryPrice;
	                    final String FTotalPrice= TotalPrice;
	                    final String FIsPaied= IsPaied;
	                    
	                    runOnUiThread(new Runnable(){
	                        public void run() {
	                        	Text_OrderID.setText("فاکتور خرید کالا به شماره: "+  ir.BRARENEX.Common.Number.toPersianNumber(FID)   );
	                        	Text_Shop.setText(  FShop   );
	                        	Text_Ad.setText(  FAd   );
	                        	Text_Date.setText(  FDate  );
	                        	
	                        	Text_quantity.setText(  Fquantity  );
	                        	Text_UnitPrice.setText(  FPrice   );
	                        	Text_DeliveryPrice.setText(  FDeliveryPrice  );
	                        	Text_TotalPrice.setText(  FTotalPrice  );

	                        	// Text_Status must sit directly inside a RelativeLayout in the
	                        	// layout, or this cast throws on the UI thread.
	                        	RelativeLayout rls =(RelativeLayout)Text_Status.getParent();
	                        	// Only the exact string "1" counts as paid, giving a green
	                        	// background. Any other value, including an empty one from a
	                        	// "null" field, shows the awaiting-payment text on gold.
	                        	if(FIsPaied.equals("1")){
	                        		Text_Status.setText(  "پرداخت شده"   );
		                        	rls.setBackgroundColor(getResources().getColor(R.color.Green));

	                        	}else {
	                        		Text_Status.setText(  "در انتظار پرداخت"   );
		                        	rls.setBackgroundColor(getResources().getColor(R.color.Gold));
	                        	}
	                        	

	                            // An empty logo path falls back to the bundled shop logo, cropped
	                            // by the same helper the download task uses. Otherwise the path is
	                            // appended to the site address and fetched asynchronously.
	                            if(FShopUrl.equals("")){
	                           	 Image_Logo.setBackground(
	               					 new BitmapDrawable(
	       	                				new DownloadImageTaskShop().getCroppedBitmap( 
	       			               				BitmapFactory.decodeResource(context.getResources(), R.drawable.shoplogo) 
	       			               		)) );  
	                            }else 
	                            {
		                           new DownloadImageTaskShop(Image_Logo , getResources().getString(R.string.SiteAddress)+ FShopUrl).execute();
	                            }
	                            
	                            // Without an ad image path the bundled placeholder is shown; with
	                            // one, DownloadPictureTask loads SiteAddress plus the path into
	                            // Image_Ad.
	                            if(FAdUrl.equals(""))
	                            {
	                            	Image_Ad.setBackgroundResource(R.drawable.noimage);
	                            }
	                            else
	                            {
	                                new DownloadPictureTask(
	                                	context,
	                                	Image_Ad  ,
	                                	getResources().getString(R.string.SiteAddress)+ FAdUrl  
	                                		).execute();
	                            }
                        
	                               // Runs after the download tasks have only been started, so the
	                               // invoice appears before the images finish loading.
	                               ClearSpinner();
	                        }
	                    });
	                    // Leaves LoadOrder so the error toast below is never shown after a
	                    // successful fill.
	                    return; 
	                }
	            }
	        }
        } catch(Exception e){
        	// Network, parse and missing-key errors all end here and fall through to the error
        	// toast.
        	e.getMessage();
        }
	        // Reached when "Order" is empty, every entry in it is an empty object or the load failed;
	        // the toast's close listener finishes the activity.
	        runOnUiThread(new Runnable(){
		         public void run() {	        
		        	 DialogBox.ShowToast(
		                		 context, 
		                		 "خطا در بازیابی سفارش، لطفا لحظاتی دیگر امتحان کنید."
		                		 ,"Error"
		                		 , R.integer.Delay,
		                		 new DialogBox.OnCloseListener() {
		                			 public void onClose() {
					                	 finish();
		                			 }                		 
		                		 });
		                	
		                // Called here too, so the spinner stops even when the activity is about to
		                // close.
		                ClearSpinner();
		        }});
        
        
        runOnUiThread(new Runnable(){
	                public void run() {     
	                		
	                    
	                } });

		
	}
	
	/**
	 * Safe to call more than once: the first call removes the spinner and nulls the field, so
	 * later calls do nothing. It must run on the UI thread, as both callers do, because it changes
	 * the view tree.
	 */
	private void ClearSpinner(){
		if(ImageSpinner !=null)
		{
			// The spinner's parent must be a RelativeLayout for this cast to hold.
			RelativeLayout rl =(RelativeLayout)ImageSpinner.getParent();
		    ImageSpinner.clearAnimation();	        
		    rl.removeView(ImageSpinner);
		    // The invoice content becomes visible only at this point, once loading has succeeded
		    // or failed.
		    scrollView1.setVisibility(View.VISIBLE); 	
			
		    ImageSpinner = null;
		}	  
		
	}
	
	/**
	 * Back simply closes this screen, which also dismisses any pending toast flow.
	 */
	@Override
	public void onBackPressed()
	{
	    finish();
	}
	
}
