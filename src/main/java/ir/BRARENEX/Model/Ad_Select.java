/*
 * Downloads one ad as JSON on a background thread and, back on the UI thread, fills the ad page's
 * views with it. The caller builds the task with the views and factor objects it wants filled and
 * starts it through the no-argument execute(). doInBackground returns the raw text, and
 * onPostExecute parses the "Ad" array. For each entry it fills the AdHolder views and can add a
 * link bar, custom-field rows, a map marker with directions handlers, statistics items and factor
 * data, then may auto-click the pay button and set the favourite icon and status banner. Finally
 * it reveals the scroll view, loads the ad's web page and closes the progress dialog. The typeface
 * field, the statistics list, the factor objects and two SharedPreferences files are state shared
 * with the caller or with other screens.
 */
package ir.BRARENEX.Model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.BRARENEX.Common.AdHolder;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Permission;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.R;
import ir.BRARENEX.ShopDisplay;
import ir.BRARENEX.ZPay;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The AsyncTask takes no parameters, reports no progress and returns the downloaded text. With the
 * short constructor, only the URL, context and holder are set and every other field stays null.
 * onPostExecute checks mSv, mDialog, mFactorExtra, the four AdFactor fields and mBtnPay for null
 * before using them.
 */
class Ad_Select extends AsyncTask<Void, Void, String> {

    private final String mUrl;
    /**
     * The context must be an Activity, because it is cast to Activity to start activities for
     * result, to read the screen's class name, to find LinearBtns and to test isFinishing.
     */
    private Context mContext;
    /**
     * This dialog is dismissed at the very end of onPostExecute if it is still showing, whether
     * parsing succeeded or failed.
     */
    private ProgressDialog mDialog;
    /**
     * The scroll view's parent must be a RelativeLayout that holds ImageSpinner, ImageCall and
     * ImageReportAd. The scroll view must also contain webView1. It is also the anchor for the
     * not-found popup.
     */
    private ScrollView mSv;
    /**
     * The task writes the holder's views and also its hasShop and hasZPay string flags, which are
     * read later in the same pass.
     */
    private AdHolder mAh; 
    /**
     * The moderator message view is filled and its parent shown only when the status is 0; the
     * other handled statuses clear and hide it.
     */
    TextView mtxt_Status_Refuse;
    /**
     * One Item is added per "ST" entry. This class only appends to the list and never clears it,
     * so running the task again adds the items again.
     */
    private List<Item> mStatistic;
    /**
     * SearchCityName is read when the shop button is clicked and is overwritten on the AdManage
     * screen.
     */
    private AdFilter mAf;
    private TextView mStatus_Text;
    private LinearLayout mStatus_Content;
    private ImageButton mFavButton;
    /**
     * The typeface is re-created before it is read. CreateRowData and the map info window both
     * read this field rather than a local value.
     */
    Typeface tf;
    /**
     * The popup is kept in a field so that its own click listener can dismiss it.
     */
    private PopupWindow pw_Dialog;

    /**
     * When a listed factor is unpaid, the pay button is clicked from code instead of by the user.
     */
    private LinearLayout mBtnPay;
    
    /**
     * Receives the item IDs and prices for the paid extras, plus whether promotion is allowed.
     */
    private FactorExtra mFactorExtra;
    /**
     * Each of the four AdFactor objects is filled in place from the matching f* array, and only
     * when that array has exactly one entry.
     */
    private AdFactor mFactorLink;
    private AdFactor mFactorVip;
    private AdFactor mFactorPromotion;

    private AdFactor mFactorAdToShop;
    
    /**
     * Short form for callers that need only the holder views filled; all optional targets stay
     * null.
     */
    public Ad_Select(Context context, String Url, AdHolder ah) {
    	this.mUrl = Url;
    	this.mContext = context;
    	this.mAh = ah;
    }    
    
    /**
     * Only the references are stored, so the caller sees every change this task makes to the list,
     * the filter and the factor objects.
     */
    public Ad_Select(Context context, String Url, AdHolder ah, List<Item> Statistic, AdFilter af, TextView Status_Text, LinearLayout Status_Content, TextView txt_Status_Refuse, ImageButton FavButton, ScrollView sv, ProgressDialog dialog, FactorExtra FactorExtra, AdFactor FactorLink, AdFactor FactorVip, AdFactor FactorPromotion, AdFactor FactorAdToShop, LinearLayout btnPay) {
    	this.mUrl = Url;
    	this.mContext = context;
    	this.mAh = ah;
    	this.mStatistic = Statistic;
    	this.mAf = af;
    	this.mStatus_Text = Status_Text;
    	this.mStatus_Content = Status_Content;
    	this.mFavButton = FavButton;
		this.mDialog = dialog;
		this.mSv = sv;
		this.mtxt_Status_Refuse = txt_Status_Refuse;
		this.mFactorExtra = FactorExtra;
		this.mFactorLink = FactorLink;
		this.mFactorPromotion = FactorPromotion;
		this.mFactorVip = FactorVip;
		this.mFactorAdToShop = FactorAdToShop;
		this.mBtnPay = btnPay;
    }         

    @Override
    protected String doInBackground(Void... voids) {
    	String s = "";
    	try{
    		s = new DownloadString().fetch(mUrl);
        }catch(Exception e){
        	
        }
        return s;
    }

    @Override
    protected void onPostExecute(String JSON) {
    	super.onPostExecute(JSON);
    	
    	String Subject; 
    	String Price; 
    	String PriceRaw; 
    	String Status; 
    	String DeliveryPrice; 
    	String Category; 
    	String CategoryID; 
    	String CreateDate; 
    	boolean IsVip; 
    	String Description; 
    	String Phone; 
    	String Email; 
    	String IsNotReleaseEmail; 
    	String City; 
    	String State; 
    	String AdCount; 
    	String LatLng1;
		String Status_ID;

		// These defaults feed the web page URL when the "Ad" array has no usable entry; webID
		// starts as "0".
		String webID = "0";
    	String websubject = "آگهی";	    
    	
    	try{
    		this.tf = TypeFace.Create(mContext);
    		
	    	// The root must be an object with an "Ad" array. Anything else throws into the catch
	    	// below.
	    	JSONObject response = new JSONObject(JSON);
	   
	    	JSONArray products = response.getJSONArray("Ad");
	
	    	// An empty array goes to the else branch and shows the not-found popup.
	    	if (products.length() > 0) {
	            for (int i = 0; i < products.length(); i++) {
	            	 
	        		// Every entry writes into the same holder views, so with several entries the
	        		// last one decides what is shown.
	        		JSONObject p = products.getJSONObject(i);
		    		
	            	// An entry with no keys shows the not-found popup, and the loop moves on to
	            	// the next entry.
	            	if (p.length() > 0) {
	            	
		    			// getString returns the text "null" for a JSON null, so each field
		    			// compares against "null" and maps it to "".
		    			webID = p.getString("ID").equals("null") ? "" : p.getString("ID");
		    			// webID is reassigned in the loop, so the ZPay click listener captures
		    			// this separate copy, which is effectively final.
		    			String AdID = webID;
		            	Subject = p.getString("Subject").equals("null") ? "" : p.getString("Subject");		            	
		            	// Only the exact string "1" counts as VIP; "true" or 1.0 would not.
		            	IsVip = p.getString("IsVip").equals("1") ? true : false;		            	
		            	
	   					if (IsVip) {	   						
		   					mAh.Vip.setVisibility(View.VISIBLE);
	   						
	   						// A VIP subject gets five spaces on each side, so "Car" becomes "
	   						// Car     ". The startsWith check keeps an already-padded subject from
	   						// being padded twice.
	   						if (!Subject.startsWith("     ")) {
				    			Subject = "     " + Subject + "     ";
	   						}
	   					}
	   					else { 
		   					mAh.Vip.setVisibility(View.INVISIBLE);
	   					}
		    			
	            		// Runs only when the holder has a category view. It shows the category and
	            		// counts views per category in the "CatInfo" preferences under "Cat" plus
	            		// the category ID. For example, Cat12 stored as 3 becomes 4. A null ID
	            		// uses the key "Cat". Errors here are ignored.
	            		try{
			    			if (mAh.Category != null) {
			    				Category = p.getString("Category_DisplayName").equals("null") ? "" : p.getString("Category_DisplayName");
				    			CategoryID = p.getString("Category_ID").equals("null") ? "" : p.getString("Category_ID");
				    			
				            	mAh.Category.setText(Category);	            	
				            	
				            	SharedPreferences settings = mContext.getSharedPreferences("CatInfo", 0);
				            	long Cat = settings.getLong("Cat" + CategoryID, 0);
				            	Cat++;
				            	SharedPreferences.Editor editor = settings.edit();
			                    editor.putLong("Cat" + CategoryID, Cat);
			                    editor.commit();
			    			}
		    			}catch (Exception e) {}
		    				        			    			        		    					            
		            	// Both flags are stored as "1" or "0". hasShop must be present, or the
		            	// getString call throws. A missing hasZPay counts as "0".
		            	mAh.hasShop = p.getString("hasShop").equals("true") ? "1" : "0";		            	
		            	mAh.hasZPay = p.has("hasZPay") ? (p.getString("hasZPay").equals("true") ? "1" : "0") : "0";		            	
		            	
		            	mAh.Subject.setText(Subject);		            	
		    			// The subject, including any VIP padding, becomes the slug of the web page
		    			// URL built after the loop.
		    			websubject = Subject;

		            	CreateDate = p.getString("CreateDate").equals("null") ? "":p.getString("CreateDate");		            	
		            	mAh.CreateDate.setText(CreateDate);	
		            	
		            	Price = p.getString("Price").equals("null") ? "" : p.getString("Price");
		            	PriceRaw = p.getString("PriceRaw").equals("null") ? "" : p.getString("PriceRaw");		            	
		            	// The view named PriceRaw first shows Price.
		            	mAh.PriceRaw.setText(Price);		            	
		            	
		            	// When the two differ, the views swap roles. PriceRaw turns red and gets a
		            	// leading space. The Price view shows PriceRaw with its fixed unit suffix
		            	// removed and is struck through.
		            	if (!Price.equals(PriceRaw)) { 		            		
		            		mAh.PriceRaw.setTextColor(mContext.getResources().getColor(R.color.RedBlod));
		            		mAh.PriceRaw.setText(" " + mAh.PriceRaw.getText());
		            		
		            		mAh.Price.setText(PriceRaw.replace(" تومان", ""));
		            		
		            		mAh.Price.setPaintFlags(mAh.Price.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG );
		            	}
		            	
		            	// An empty delivery price removes the whole TableRow around the view from
		            	// its TableLayout. This expects that parent chain, and any failure,
		            	// including a missing key, is ignored.
		            	try{	            	
			            	DeliveryPrice = p.getString("DeliveryPrice").equals("null") ? "" : p.getString("DeliveryPrice");					            	
			            	
			            	if (DeliveryPrice.equals("")) {
		            			TableRow r = (TableRow)mAh.DeliveryPrice.getParent();
		            			TableLayout t = (TableLayout)r.getParent();
		            			t.removeView(r);
			            	}
			            	else {
			            		mAh.DeliveryPrice.setText(DeliveryPrice);
			            	}
		            	}catch (Exception e) {}
		            	
		            	// The status row follows the same rule: an empty value removes its
		            	// TableRow, and errors are ignored.
		            	try{	            	
			            	Status = p.getString("Status").equals("null") ? "" : p.getString("Status");					            	
			            	
			            	if (Status.equals("")) {
		            			TableRow r = (TableRow)mAh.Status.getParent();
		            			TableLayout t = (TableLayout)r.getParent();
		            			t.removeView(r);
			            	}
			            	else {
			            		mAh.Status.setText(Status);
			            	}
		            	}catch (Exception e) {}
		            	
		            	Phone = p.getString("Phone").equals("null") ? "" : p.getString("Phone");		            	
		            	mAh.Phone.setText(Phone);	            	
		            	
		            	Email = p.getString("Email").equals("null") ? "" : p.getString("Email");		            	
		            	mAh.Email.setText(Email);		            	
		            	
		            	IsNotReleaseEmail = p.getString("IsNotReleaseEmail").equals("null") ? "" : p.getString("IsNotReleaseEmail");		            	
		            	mAh.IsNotReleaseEmail.setText(IsNotReleaseEmail);
		            	
		            	City = p.getString("City_DisplayName").equals("null") ? "" : p.getString("City_DisplayName");		
		            	// Newlines are stripped from the state name before it is joined to the
		            	// city with a comma.
		            	State = p.getString("State_DisplayName").equals("null") ? "" : p.getString("State_DisplayName").replace("\n", "");		            	
		            	mAh.State.setText(City + "، " + State);
		            	
		            	// A null count shows "0". Otherwise the fixed label is followed by the
		            	// count, so 25 shows the label then "25".
		            	AdCount = p.getString("AdCount").equals("null") ? "0" : "تعداد بازدید از آگهی: " + p.getString("AdCount");		            	
		            	mAh.AdCount.setText(AdCount);
		            	
		            	Description = p.getString("Description").equals("null") ? "" : p.getString("Description");		            	
		            	mAh.Description.setText(Description);		            	
		            	
		            	//Link
			            String Link = p.getString("Link").equals("null") ? "" : p.getString("Link");					            	
			            
			            // The link bar is built only for a non-empty link. It is an outer colored
			            // strip, an inner bordered row holding the link text and its title, and a
			            // tap that opens the link.
			            if (!Link.equals("")) {
			            	
			    			// The inner margins use density-scaled values. At density 1.5, dp5 is
			    			// (int)7.5 = 7 pixels, while the vertical padding of 6 is raw pixels.
			    			float dp = mContext.getResources().getDisplayMetrics().density;
			    			
			    			Typeface tf = TypeFace.Create(mContext);
				            
		    				//LinearLayout Link		    					
			    			LinearLayout ll_Link = new LinearLayout(mContext);
			            	// This ID lets a later run find and remove an earlier link bar.
			            	ll_Link.setId(R.id.LinkOfAd);
				    		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				                    LayoutParams.FILL_PARENT,
				                    LayoutParams.WRAP_CONTENT);
				    		param1.setMargins(0, 0, 0, 0);
				    		ll_Link.setLayoutParams(param1);
			    			int dp5 = (int) (5*dp);
				    		ll_Link.setPadding(dp5, 6, dp5, 6);
				    		ll_Link.setBackgroundColor(mContext.getResources().getColor(R.color.BlueLink));
				    		
		    				LinearLayout ll_SubLink = new LinearLayout(mContext);
				            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				                    LayoutParams.FILL_PARENT,
				                    LayoutParams.WRAP_CONTENT);			            	
				            ll_SubLink.setLayoutParams(param2);
				            ll_SubLink.setPadding(10, 0, 10, 0);
				            ll_SubLink.setBackground(mContext.getResources().getDrawable(R.drawable.adborderlink));
				            ll_SubLink.setOrientation(LinearLayout.HORIZONTAL);
				            // The URL travels in the tag, so the click handler reads it from the
				            // clicked view. It opens ACTION_VIEW through a chooser with a fixed
				            // title.
				            ll_SubLink.setTag(Link);
				            ll_SubLink.setOnClickListener(new OnClickListener() {
				            	
				    			@Override
				    			public void onClick(View v) {   			
				    				Intent i = new Intent(Intent.ACTION_VIEW);
				    				i.setData(Uri.parse(v.getTag().toString()));
				    				mContext.startActivity(Intent.createChooser(i, "نمایش در:"));
				    			}
		
				            });
				            
				            
				            //Link tLink
				            TextView tLink = new TextView(mContext);
				            // The weights 2 and 8 share the row between the link text and its
				            // title. The link text is added first.
				            LinearLayout.LayoutParams paramlink = new LinearLayout.LayoutParams(
				                    LayoutParams.FILL_PARENT,
				                    LayoutParams.WRAP_CONTENT,
				                    (float) 2);
				            tLink.setLayoutParams(paramlink);
				            tLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				            tLink.setPadding(0, 0, 0, 0);
				            tLink.setTypeface(tf);
				            tLink.setTextColor(mContext.getResources().getColor(R.color.BlueLink));
				            tLink.setText(Link);
				            // A long URL is cut to one line, with an ellipsis at the end.
				            tLink.setMaxLines(1);
				            tLink.setEllipsize(TextUtils.TruncateAt.END);
				            
				            			                	
				            //Title of Link
				            TextView tLinkT = new TextView(mContext);
				            LinearLayout.LayoutParams paramlinkT = new LinearLayout.LayoutParams(
				                    LayoutParams.FILL_PARENT,
				                    LayoutParams.WRAP_CONTENT,
				                    (float) 8);
				            tLinkT.setLayoutParams(paramlinkT);
				            tLinkT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				            tLinkT.setPadding(0, 0, 0, 0);
				            tLinkT.setTypeface(tf);
				            tLinkT.setTextColor(mContext.getResources().getColor(R.color.BlueLink));
				            tLinkT.setText("لینک:");        
				            
				            ll_SubLink.addView(tLink);
				            ll_SubLink.addView(tLinkT);	 
				            ll_Link.addView(ll_SubLink);		            	                

			            	// For URLs containing the AdbyPermUrl string, any earlier LinkOfAd bar
			            	// in Description's grandparent is removed before inserting at index 6.
			            	// This keeps repeated loads from stacking bars. Other URLs insert at
			            	// index 4 without that removal.
			            	if (mUrl.contains(mContext.getResources().getString(R.string.AdbyPermUrl))) {
					            LinearLayout pl = (LinearLayout)mAh.Description.getParent().getParent();
					            
					            LinearLayout LinkOfShop = (LinearLayout)pl.findViewById(R.id.LinkOfAd);
					            if (LinkOfShop != null) {
					            	pl.removeView(LinkOfShop);
					            }
					            pl.addView(ll_Link, 6);
			            	}
			            	else{
			            		
			            		((LinearLayout)mAh.Description.getParent().getParent()).addView(ll_Link, 4);
			            	}
		            	}
		            		            	
		            	// The shop ID is kept as a string, and both click listeners below capture
		            	// it.
		            	String sID = p.getString("Shop_ID");	 
		
		            	if (mAh.Description.getText().equals("")) {
		            		((LinearLayout) mAh.Description.getParent()).setVisibility(View.INVISIBLE);
		            	}
		            	
		            	// The shop button shows only when there is a shop ID and hasShop is "1".
		            	if (sID.equals("") || mAh.hasShop.equals("0")) {
		            		mAh.Shop_ID.setVisibility(View.INVISIBLE);
		            	}
		            	else {
		            		mAh.Shop_ID.setVisibility(View.VISIBLE);
		            		mAh.Shop_ID.setOnClickListener(new OnClickListener() {
				                @Override
				                public void onClick(View v) {	
		
									// Opens the shop with extra "C" set to the shop ID and the
									// filter's city, or "" when that is null or the text "null".
									// The other search extras are fixed. It starts with request
									// code 1.
									Intent i = new Intent(mContext, ShopDisplay.class);					
									i.putExtra("C", sID);
									i.putExtra("SearchCityName", (mAf.SearchCityName != null && !mAf.SearchCityName.equals("null") ? mAf.SearchCityName : ""));
									i.putExtra("SearchCategoryID", "0");
									i.putExtra("State_ID", "");
									i.putExtra("SearchText", "");
									((Activity) mContext).startActivityForResult(i, 1);
				                }
				            });
		            	}

		            	// The ZPay button's tag mirrors its visibility as "0" or "1", so it can be
		            	// read without checking visibility.
		            	if (sID.equals("") || mAh.hasZPay.equals("0")) {
		            		mAh.ZPay.setVisibility(View.INVISIBLE);
		            		mAh.ZPay.setTag("0");
		            	}
		            	else {
		            		mAh.ZPay.setVisibility(View.VISIBLE);
		            		mAh.ZPay.setTag("1");
		            		mAh.ZPay.setOnClickListener(new OnClickListener() {
				                @Override
				                public void onClick(View v) {	
		
									Intent i = new Intent(mContext, ZPay.class);					
									// The ad and shop IDs are parsed to long only when the button
									// is tapped.
									i.putExtra("Ad_ID", Long.parseLong(AdID));					
									i.putExtra("Shop_ID", Long.parseLong(sID));					
									((Activity) mContext).startActivityForResult(i, 1);
				                }
				            });
		            	}
		            	
		            	// "CF" must exist. When it has entries, old rows are cleared, the section
		            	// is shown, and one row per entry is added through CreateRowData.
		            	JSONArray CFArray = p.getJSONArray("CF");
		            	
		            	if (CFArray.length() > 0) {
		            		((LinearLayout) mAh.CustomField.getParent()).setVisibility(View.VISIBLE);
		            		
			            	// Clearing first keeps rows from an earlier run from being duplicated.
			            	mAh.CustomField.removeAllViews();
			            	
				    		// CreateRowData reads the tf field, so the field is set before any row
				    		// is built.
				    		this.tf = TypeFace.Create(mContext);
			            	
		                	for (int j=0; j<CFArray.length(); j++) {  
		                		
		                		JSONObject CF = CFArray.getJSONObject(j);	                		
			                    // Each entry needs DisplayName and Value, or the getString calls
			                    // throw into the outer catch.
			                    TableRow tr = CreateRowData(mAh.CustomField, CF.getString("DisplayName"), CF.getString("Value"));					            	                   				                    				            	                    
			                    
		                        mAh.CustomField.addView(tr);		            		
		                	}
		            	}
		            	else {
		            		// With no custom fields, the section's parent is collapsed by giving
		            		// it a height of 0; errors are ignored.
		            		try{
			            		mAh.CustomField.removeAllViews();				            	
				            	
		                		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,0);
		                		lp.setMargins(0, 0, 0, 0);
			                    ((LinearLayout) mAh.CustomField.getParent()).setLayoutParams(lp);
		            		}catch (Exception e) {} 
		            	}		            	
		            	
		            	// The map is set up only when the holder has one.
		            	if (mAh.map != null) {
			            	try {
				            	// The location is stored as "lat&lng". For example, "35.7&51.4"
				            	// splits into "35.7" and "51.4". Only exactly two parts set up the
				            	// map. An empty value removes the map's container.
				            	LatLng1 = p.getString("LatLng").equals("null") ? "" : p.getString("LatLng");
				            	
				            	if (!LatLng1.equals("")) {				            		
				            		String[] spl = LatLng1.split("&");
				            		
				            		if (spl.length == 2) {
							            // Zoom controls and the rotate, tilt and scroll gestures
							            // are turned off, so the map works as a fixed preview.
							            GoogleMap googleMap = mAh.map.getMap();
							            googleMap.getUiSettings().setZoomControlsEnabled(false);
							            googleMap.getUiSettings().setRotateGesturesEnabled(false);
							            googleMap.getUiSettings().setTiltGesturesEnabled(false);
							            googleMap.getUiSettings().setScrollGesturesEnabled(false);
							            
							            // check if map is created successfully or not
							            if (googleMap != null) {
							                //Définir les coordonnées de Google en fonction de sa latitude et longirude	            
							            	final LatLng latlng = new LatLng(Double.parseDouble(spl[0]), Double.parseDouble(spl[1]));
							     	        // The marker sits at the exact ad position, with the
							     	        // default icon and a fixed title.
							     	        final MarkerOptions markerOption = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.defaultMarker()).title("محل دقیق آگهی");
							     	        final Marker marker = googleMap.addMarker(markerOption);
							                
							     	            // Returning null from getInfoWindow keeps the
							     	            // default frame, and getInfoContents fills it with a
							     	            // centered title.
							     	            googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
										                @Override
												        public View getInfoWindow(Marker arg0) {
												            return null;
												        }
		
												        @Override
												        public View getInfoContents(Marker marker) {
															float Scale = mContext.getResources().getDisplayMetrics().density;
														    // This is 5dp rounded to pixels: density 2 gives 10,
														    // and density 1.5 gives (int)(7.5+0.5) = 8.
														    int pixel5= (int) (5 * Scale + 0.5f);
		
														    LinearLayout info = new LinearLayout(mContext);
												            info.setOrientation(LinearLayout.VERTICAL);
		
													        TextView title = new TextView(mContext);
												            title.setTextColor(mContext.getResources().getColor(R.color.Violet));
												            title.setGravity(Gravity.CENTER);
												            title.setTypeface(tf);
												            title.setPadding(pixel5, pixel5, pixel5, pixel5);
												            title.setText(marker.getTitle());
		
											                info.addView(title);
												            return info;
												        }
										    	});
		
										    	// Every camera move reopens the marker's info
										    	// window, so the title stays visible after the
										    	// animation below.
										    	googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
										            @Override
										            public void onCameraChange(CameraPosition cp) {
										            	marker.showInfoWindow();
										            }
										        });
							     	          
							                //Déplacer la camera sur la position souhaitée
							                final LatLng latlng1 = new LatLng(Double.parseDouble(spl[0])+0.0015, Double.parseDouble(spl[1]));
							     	        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							                .target(latlng1).zoom(15).build()));
		
								     	   // The tap handlers are attached only when the
								     	   // Activity's simple class name is "AdDisplay".
								     	   if (((Activity)mContext).getClass().getSimpleName().equals("AdDisplay")) {
							     	       //Lorsqu'un clique sur la carte derriere
							     	       googleMap.setOnMapClickListener(new OnMapClickListener() {
							     	    	   
							     	    	   @Override
							     	    	   public void onMapClick(LatLng point) {
					     	    				    // A tap on the map shows the info window first and
					     	    				    // then runs the checks. With no network, it shows a
					     	    				    // toast. With GPS off, it asks; OK opens GPS access,
					     	    				    // and cancel opens a maps URL with only the
					     	    				    // destination. Otherwise it opens directions from
					     	    				    // the location held in the map view's tag.
					     	    				    marker.showInfoWindow();
						    	            		if(!new NetworkConnection(mContext).isNetworkAvailable()) {
						    							// display custom Toast
						    	            			DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
												    }
						    	            		else if (!Permission.Is_GPS_ON(mContext)) {
						    	    					DialogBox.ShowMessage(mContext, mContext.getResources().getString(R.string.msgGPSisOffTitle), mContext.getResources().getString(R.string.msgGPSisOff), "Error", new DialogBox.OnOKListener() {
						    	    		                @Override
						    	    		                public void onOK() {
						    	    		                	Permission.Open_GPS_Access(mContext);
						    	    		                }
						    	    		            }, new DialogBox.OnCancelListener() {
						    	    		                @Override
						    	    		                public void onCancel() {
												     	    		Intent intent = new Intent(Intent.ACTION_VIEW, 
												     	    		        Uri.parse("http://maps.google.com/maps?daddr=" + spl[0] + "," + spl[1]));
												     	    		mContext.startActivity(intent);
						    	    		                }
						    	    		            });
						    	    				}
						    	            		else {
													    // The map view's tag is read as the user's current
													    // LatLng. When it is null, no directions intent
													    // starts.
													    if (mAh.map.getView().getTag() != null) {
													    	LatLng cLocation = (LatLng) mAh.map.getView().getTag();

															if (cLocation != null) {
						    									Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						    	    					        	    Uri.parse("http://maps.google.com/maps?saddr=" + String.valueOf(cLocation.latitude) + "," + String.valueOf(cLocation.longitude) + "&daddr=" +  spl[0] + "," + spl[1]));
						    	    					        	mContext.startActivity(intent);
													    	}
													    }
						    	            		}
						    			 	   }
										   });
								     	   
								     	    // Tapping the info window runs the same network, GPS
								     	    // and directions steps as a map tap, without reopening
								     	    // the window.
								     	    googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
															
													@Override
													public void onInfoWindowClick(Marker m) { 
					    	            				if(!new NetworkConnection(mContext).isNetworkAvailable()) {
				    										// display custom Toast
					    	            					DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
												     	} 
					    	            				else if (!Permission.Is_GPS_ON(mContext)) {
					    	    							DialogBox.ShowMessage(mContext, mContext.getResources().getString(R.string.msgGPSisOffTitle), mContext.getResources().getString(R.string.msgGPSisOff), "Error", new DialogBox.OnOKListener() {
					    	    				                @Override
					    	    				                public void onOK() {
					    	    				                	Permission.Open_GPS_Access(mContext);
					    	    				                }
					    	    				            }, new DialogBox.OnCancelListener() {
					    	    				                @Override
					    	    				                public void onCancel() {
					    	    				                	Intent intent = new Intent(Intent.ACTION_VIEW, 
															     	    		        Uri.parse("http://maps.google.com/maps?daddr=" + spl[0] + "," + spl[1]));
															     	    		mContext.startActivity(intent);
					    	    				                }
					    	    				            });
					    	    						}		 					
					    	            				else {
														    if (mAh.map.getView().getTag() != null) {
														    	LatLng cLocation = (LatLng) mAh.map.getView().getTag();
	
																if (cLocation != null) {
									    		    	            Intent intent = new Intent(Intent.ACTION_VIEW, 
									    		    		            Uri.parse("http://maps.google.com/maps?saddr=" + String.valueOf(cLocation.latitude) + "," + String.valueOf(cLocation.longitude) + "&daddr=" +  spl[0] + "," + spl[1]));
									    		    	            mContext.startActivity(intent);
															    }
														    }
					    	            				}
					    	        				}
								     	    	});
								     	   }
							            }
				            		}
				            	}
				            	else {
				            		try {
					            		LinearLayout p1 = (LinearLayout)mAh.map.getView().getParent();
					            		LinearLayout p2 = (LinearLayout)mAh.map.getView().getParent().getParent();
					            		p2.removeView(p1);
				            		}catch (Exception e) {}
				            	}			            	
			            	}catch (Exception e) {}
		            	}
		            	else {
		            		try {
			            		LinearLayout p1 = (LinearLayout)mAh.map.getView().getParent();
			            		LinearLayout p2 = (LinearLayout)mAh.map.getView().getParent().getParent();
			            		p2.removeView(p1);
		            		}catch (Exception e) {}
		            	}
		
		            	// "ST" must exist. Each entry's "Y" is parsed as a long and "X" kept as
		            	// text, so {"X":"Mon","Y":"12"} adds Item(12, "Mon"). A non-numeric Y
		            	// throws into the outer catch.
		            	JSONArray STArray = p.getJSONArray("ST");				            	
		            	if (STArray.length() > 0) {
				    		this.tf = TypeFace.Create(mContext);
		
		                	for (int j=0; j<STArray.length(); j++) {  
		                		JSONObject ST = STArray.getJSONObject(j);	                		
		                		mStatistic.add(new Item(Long.parseLong(ST.getString("Y")), ST.getString("X")));
		                	}
		            	}
		            	
	            		// All eight ID and price keys are required once a FactorExtra is given;
	            		// any missing key throws into the outer catch.
	            		if (mFactorExtra != null) {
			            	mFactorExtra.IAdToShop_ID = p.getLong("IAdToShop_ID");
			            	mFactorExtra.IAdToShop_Price = p.getDouble("IAdToShop_Price");
			            	mFactorExtra.ILink_ID = p.getLong("ILink_ID");
			            	mFactorExtra.ILink_Price = p.getDouble("ILink_Price");
			            	mFactorExtra.IVip_ID = p.getLong("IVip_ID");
			            	mFactorExtra.IVip_Price = p.getDouble("IVip_Price");
			            	mFactorExtra.IPromotion_ID = p.getLong("IPromotion_ID");
			            	mFactorExtra.IPromotion_Price = p.getDouble("IPromotion_Price");
			            	
			            	Status_ID = p.getString("Status_ID").equals("null") ? "" : p.getString("Status_ID");					            	
			            			            	
		            		// Promotion is disabled for status "4" or "2" and enabled for every
		            		// other value, including "".
		            		if (Status_ID.equals("4") || Status_ID.equals("2")) {//waiting for payment or verification
		            			mFactorExtra.IPromotion_Enabled = false;
		            		}
		            		else {
		            			mFactorExtra.IPromotion_Enabled = true;
		            		}
	            		}
	            		
	            		if (mFactorLink != null) {
			            	JSONArray fLinkArray = p.getJSONArray("fLink");
            				// The factor is filled only when the array has exactly one entry; zero
            				// or several entries leave the object unchanged. IsUsedOff is true for
            				// any Off above 0, so 5000 gives true and 0 gives false.
            				if (fLinkArray.length() == 1) {
    							JSONObject f = fLinkArray.getJSONObject(0);
			                	
    							mFactorLink.ID = f.getLong("ID");
    							mFactorLink.IsPaied = f.getBoolean("IsPaied");
    							mFactorLink.AdID = p.getLong("ID");
    							mFactorLink.Price = f.getDouble("Price");
    							mFactorLink.Off = f.getDouble("Off");
    							mFactorLink.ItemID = f.getLong("ItemID");
    							mFactorLink.GiftID = f.getLong("GiftID");
    							mFactorLink.OrderID = f.getLong("OrderID");
    	            			
    	            			mFactorLink.IsUsedOff = (mFactorLink.Off > 0);
    						}
	            		}
	            		
	            		if (mFactorVip != null) {
			            	JSONArray fVipArray = p.getJSONArray("fVip");
            				// Same one-entry rule and fields as the link factor, read from "fVip".
            				if (fVipArray.length() == 1) {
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
	            		
	            		if (mFactorPromotion != null) {
			            	JSONArray fPromotionArray = p.getJSONArray("fPromotion");
            				// Same one-entry rule and fields, read from "fPromotion".
            				if (fPromotionArray.length() == 1) {
    							JSONObject f = fPromotionArray.getJSONObject(0);
			                	
    							mFactorPromotion.ID = f.getLong("ID");
    							mFactorPromotion.IsPaied = f.getBoolean("IsPaied");
    							mFactorPromotion.AdID = p.getLong("ID");
    							mFactorPromotion.Price = f.getDouble("Price");
    							mFactorPromotion.Off = f.getDouble("Off");
    							mFactorPromotion.ItemID = f.getLong("ItemID");
    							mFactorPromotion.GiftID = f.getLong("GiftID");
    							mFactorPromotion.OrderID = f.getLong("OrderID");
    	            			
    	            			mFactorPromotion.IsUsedOff = (mFactorPromotion.Off > 0);
    						}
	            		}
	            		
	            		if (mFactorAdToShop != null) {
			            	JSONArray fAdToShopArray = p.getJSONArray("fAdToShop");
            				// Same one-entry rule and fields, read from "fAdToShop".
            				if (fAdToShopArray.length() == 1) {
    							JSONObject f = fAdToShopArray.getJSONObject(0);
			                	
    							mFactorAdToShop.ID = f.getLong("ID");
    							mFactorAdToShop.IsPaied = f.getBoolean("IsPaied");
    							mFactorAdToShop.AdID = p.getLong("ID");
    							mFactorAdToShop.Price = f.getDouble("Price");
    							mFactorAdToShop.Off = f.getDouble("Off");
    							mFactorAdToShop.ItemID = f.getLong("ItemID");
    							mFactorAdToShop.GiftID = f.getLong("GiftID");
    							mFactorAdToShop.OrderID = f.getLong("OrderID");
    	            			
    	            			mFactorAdToShop.IsUsedOff = (mFactorAdToShop.Off > 0);
    						}
	            		}
	            		
	            		// The pay button is clicked automatically when the AdToShop, Link or VIP
	            		// factor has a non-zero ID and is not paid. The promotion factor is not
	            		// part of this test.
	            		if (mBtnPay != null && ((mFactorAdToShop != null && mFactorAdToShop.ID != 0 && !mFactorAdToShop.IsPaied) || (mFactorLink != null && mFactorLink.ID != 0 && !mFactorLink.IsPaied) || (mFactorVip != null && mFactorVip.ID != 0 && !mFactorVip.IsPaied))) {	       			 		
	            			mBtnPay.performClick();
	            		}
		            				        		            	
		            	// The icon shows the "on" state only when this ad's ID appears as a whole
		            	// entry in the "Fav" string of the "FavInfo" preferences.
		            	SharedPreferences settings = mContext.getSharedPreferences("FavInfo", 0);
		                String Fav = settings.getString("Fav", "");	
		                if (Fav != null) {
		                	// Favourites are kept as one string of IDs, each followed by ";". Only
		                	// whole entries match, so ID 2 does not match the entry "12;".
		                	if ((";" + Fav).indexOf(";" + p.getString("ID") + ";") >= 0) {
				            	mFavButton.setImageResource(R.drawable.favon);
		                	}
		                	else {
				            	mFavButton.setImageResource(R.drawable.fav);
		                	}
		                } 
		                
	            		// Runs only on the AdManage screen. It copies "City" (not the display
	            		// name) into the filter, stores the status in the status text's tag, and
	            		// colors the banner and the LinearBtns strip. Statuses other than 0, 1, 2
	            		// and 4 leave these views as they were.
	            		if (((Activity) mContext).getClass().getSimpleName().equals("AdManage")) {
		   					mAf.SearchCityName = (p.getString("City").equals("null") ? "" : p.getString("City"));

		   					Status_ID = p.getString("Status_ID").equals("null") ? "" : p.getString("Status_ID");
		   					
		   					mStatus_Text.setTag(Status_ID);
		   					
			   				if (Status_ID.equals("0")) {//Need to Modify
					            mStatus_Text.setText("نیاز به ویرایش مجدد");
					            mStatus_Content.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
					            ((LinearLayout)((Activity) mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Red));
					            
					            try {
					            	// A missing AMsg throws before the parent is shown, and the
					            	// exception is ignored.
					            	mtxt_Status_Refuse.setText("پیام ناظر:\n" + (p.getString("AMsg").equals("null") ? "" : p.getString("AMsg")));
					            	((LinearLayout)mtxt_Status_Refuse.getParent()).setVisibility(View.VISIBLE);
					            } catch (Exception e) {}
				            } 
			   				else if (Status_ID.equals("1")) {//Ok and Published
					            mStatus_Text.setText("منتشر شده");					            	
					            mStatus_Content.setBackgroundColor(mContext.getResources().getColor(R.color.Green));
					            ((LinearLayout)((Activity) mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Green));

					            try {
					            	mtxt_Status_Refuse.setText("");
					            	((LinearLayout)mtxt_Status_Refuse.getParent()).setVisibility(View.INVISIBLE);
					            } catch (Exception e) {}
				            } 
			   				else if (Status_ID.equals("2")) {//Waiting to Verify
					            mStatus_Text.setText("در انتظار تایید");
					            mStatus_Content.setBackgroundColor(mContext.getResources().getColor(R.color.Gold));
					            ((LinearLayout)((Activity) mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Gold));

					            try {
					            	mtxt_Status_Refuse.setText("");
					            	((LinearLayout)mtxt_Status_Refuse.getParent()).setVisibility(View.INVISIBLE);
					            } catch (Exception e) {}
				            } 
				            else if (Status_ID.equals("4")) {//Waiting for Payment
					            mStatus_Text.setText("در انتظار پرداخت");					            	
					            mStatus_Content.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
					            ((LinearLayout)((Activity) mContext).findViewById(R.id.LinearBtns)).setBackgroundColor(mContext.getResources().getColor(R.color.Red));

					            try {
					            	mtxt_Status_Refuse.setText("");
					            	((LinearLayout)mtxt_Status_Refuse.getParent()).setVisibility(View.INVISIBLE);
					            } catch (Exception e) {}
				            }
	            		}
		            }
	            	else {
	            		ShowNotFound();
	            	}
	            }
	            
	            // After the loop, a page with a scroll view has its spinner stopped and removed,
	            // then shows the content, the call and report icons and a fade-in.
	            if (mSv != null) {
		    		RelativeLayout rl = (RelativeLayout)mSv.getParent();
		    		ImageView iv = (ImageView) rl.findViewById(R.id.ImageSpinner);
		    		iv.clearAnimation();
		    		rl.removeView(iv);
		    		
	    			mSv.setVisibility(View.VISIBLE);
	    			
	    	        ((ImageView) rl.findViewById(R.id.ImageCall)).setVisibility(View.VISIBLE);
	    	        ((ImageView) rl.findViewById(R.id.ImageReportAd)).setVisibility(View.VISIBLE);
	    	        
	    			Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_low);
	    			mSv.startAnimation(fadeInAnimation);
	    			
	            	// Each run of the listed punctuation and spaces becomes one hyphen, so "Red
	            	// car, new!" becomes "Red-car-new-".
	            	String regex = "[-\\[\\]^/,'*:.!`><~@#$%+=?|\"\\\\() ]+";
	            	String url = mContext.getResources().getString(R.string.getSiteAdUrl);
	            	WebView webView1 = (WebView) mSv.findViewById(R.id.webView1);
	            			           		
	    			// The URL is the site base, then the subject slug, then "/?C=" with the ad ID
	    			// and "&mobile=1". With no usable entry, the defaults set at the start are
	    			// used.
	    			url += websubject.replaceAll(regex, "-") + "/?C=" + webID + "&mobile=1";
			            			
					// JavaScript is enabled, and pages may open windows on their own.
					webView1.getSettings().setJavaScriptEnabled(true);
					webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView1.loadUrl(url);
	
					webView1.setWebChromeClient(new WebChromeClient());			
						        
			        webView1.setWebViewClient(new WebViewClient(){
			        	
			        	@Override 
			        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
			        		super.onPageStarted(view, url, favicon);
			        	}

			        	@Override 
			        	public void onPageFinished(WebView view, String url) { 
			        		super.onPageFinished(view, url);
						}

			        	@Override
			        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        		view.loadUrl(url);
			        		return false;
			        	} 
			        }); 
	            }
	        }
	    	else {

        		ShowNotFound();
            }    	
    	} catch (Exception e){
    		// A failed download ("") or an answer that can't be read shows the same popup, where
    		// there is a page to show it on and it is still open.
    		if (mSv != null && !((Activity) mContext).isFinishing()) ShowNotFound();
    	}
    	
        // The dialog is closed on every path that reaches here, both after success and after the
        // catch.
        if (mDialog != null && mDialog.isShowing()) {
        	mDialog.dismiss();
        }
    }
    
    /**
     * Shows a full-screen error popup centered over the scroll view. Tapping its message area
     * dismisses the popup and finishes the Activity. This needs mContext to be an Activity and mSv
     * to be attached to a window.
     */
    private void ShowNotFound() {
    	LayoutInflater mInflater = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	pw_Dialog =  new PopupWindow(mInflater.inflate(R.layout.popup_error, null, false), LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT); 
 
	    final TextView tx = (TextView) pw_Dialog.getContentView().findViewById(R.id.TextView_Message);
	    tx.setTypeface(TypeFace.Create(mContext));
	    tx.setText("آگهی مورد نظر یافت نشد.");
	    
    	LinearLayout popuplayout = (LinearLayout) pw_Dialog.getContentView().findViewById(R.id.LinearLayout_Message);
    	popuplayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			pw_Dialog.dismiss();    			
				((Activity) mContext).finish();
    		}
    	});
  
        pw_Dialog.setTouchable(true);
        pw_Dialog.setAnimationStyle(R.style.PopupAnimation);
        pw_Dialog.showAtLocation(mSv, Gravity.CENTER, 0, 0); 

    }
    
    /**
     * NewApi is suppressed because executeOnExecutor needs API 11, and the SDK_INT check below
     * guards that call.
     */
    @SuppressLint("NewApi")
	public synchronized void execute()
    {
        // Runs on the thread pool from API 11 up so this task does not queue behind other
        // AsyncTasks. Below 11 it is passed to AsyncTask.execute(Params...) with an empty
        // parameter array.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }

    /**
     * Builds one custom-field row: the value in violet with weight 1 to fill the spare width, then
     * the name in grey followed by a colon. All text is right-aligned and uses the tf field. Name
     * "Color" and value "Red" give a row showing "Red" and then "Color:".
     */
    private TableRow CreateRowData(TableLayout Table, String Name, String Value) {
		
	    TableRow tr = new TableRow(mContext);
	    TableLayout.LayoutParams tableRowParams = 
	            new TableLayout.LayoutParams
	                    (LayoutParams.WRAP_CONTENT, 
	                    LayoutParams.WRAP_CONTENT);
	    // The row margins of 5 are raw pixels, not dp.
	    tableRowParams.setMargins(5, 0, 5, 0);
	    tr.setLayoutParams(tableRowParams);
	    tr.setGravity(Gravity.RIGHT);
		
		TextView Title = new TextView(mContext);
	    TableRow.LayoutParams titleParams = 
	            new TableRow.LayoutParams
	                    (LayoutParams.WRAP_CONTENT, 
	                    LayoutParams.WRAP_CONTENT);
	    Title.setLayoutParams(titleParams);
	    Title.setGravity(Gravity.RIGHT);
	    Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	    Title.setTextColor(Color.parseColor("#FF999999"));
	    Title.setTypeface(tf);
	    Title.setText(Name + ":");
	    
		TextView Text = new TextView(mContext);
	    TableRow.LayoutParams textParams = 
	            new TableRow.LayoutParams
	                    (LayoutParams.MATCH_PARENT, 
	                    LayoutParams.MATCH_PARENT,
	                     (float) 1.0);
	    // The 20-pixel right margin separates the value from the title that is added after it.
	    textParams.setMargins(0, 0, 20, 0);
	    Text.setLayoutParams(textParams);
	    Text.setGravity(Gravity.RIGHT);
	    Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	    Text.setTextColor(Color.parseColor("#FF6F5499"));
	    Text.setTypeface(tf);
	    Text.setText(Value);
	    
	    // The value is added before the title, so in a left-to-right row the label ends up at the
	    // right edge.
	    tr.addView(Text);
	    tr.addView(Title);
	    
	    return tr;
    }
}
