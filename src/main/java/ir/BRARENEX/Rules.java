/*
 * Shows a rules or help web page inside a screen with a custom red action bar and a bottom
 * navigation bar. onCreate builds the action bar and a spinning loader, then reads the intent
 * extras "IsShop", "pt", "IsAdHome" and "CityID" to choose the page URL resource, the title and
 * whether the accept bar works. It then loads the page and calls prepareBottomMenu last. Accepting
 * saves a flag in preferences and forwards to the shop or ad creation screen. prepareBottomMenu
 * resolves the city name, then wires five bottom buttons that read the SearchCityName and IsAdHome
 * fields at click time.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

/**
 * Activity hosting the rules/help WebView; its menu handlers read fields that onCreate and
 * prepareBottomMenu fill in beforehand.
 */
public class Rules extends Activity {
	Context context;
	Typeface tf;
	float Scale;
	LayoutInflater inflater;
	/**
	 * Shared by the new-ad/shop popup and the manage popup; each button click builds a fresh
	 * window here, and every dismiss listener closes whichever window is current.
	 */
	private PopupWindow pw_Image;
	
	/**
	 * Filled by prepareBottomMenu from preferences or the config table; stays empty when neither
	 * has a value, and is forwarded to the screens the menu opens.
	 */
	String SearchCityName = "";
	/**
	 * Defaults to "0" and is replaced only when the intent carries an "IsAdHome" extra; "1" sends
	 * the main-page button to Home, any other value to HomeShop.
	 */
	String IsAdHome = "0";
	
	
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);

		context = this;
		tf = TypeFace.Create(context);			 
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// Forces left-to-right layout on the whole window regardless of the device locale, so the
		// custom action bar keeps its arrangement.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    	ActionBar mActionBar = getActionBar();
		// Home icon and title are hidden so only the inflated custom view below shows in the bar.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);
		ImageButton LogoButton = (ImageButton) mCustomView.findViewById(R.id.LogoButton);
		LogoButton.setOnClickListener(new OnClickListener() {
		    public void onClick(View view) {	    	
		    	finish();	        
		    }
		});
		Typeface tf = TypeFace.Create(this);
		TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("قوانین و راهنما");	
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		final ImageView ImageSpinner = (ImageView) findViewById(R.id.ImageSpinner);		
		// Pivots are 0.5 relative to the view itself, so the image spins about its own centre, one
		// full turn per 700 ms, repeating until onPageFinished clears it.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
    	anim.setInterpolator(new LinearInterpolator());
    	anim.setRepeatCount(Animation.INFINITE);
    	anim.setDuration(700);
    	anim.setStartOffset(0);
    	ImageSpinner.setAnimation(anim);
    	ImageSpinner.startAnimation(anim);
    	
    	// Default page when the screen is started without extras; the pt branch below may replace
    	// it.
    	int rst =R.string.RuleUrl; 
    	
    	Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final LinearLayout llAccept = (LinearLayout) findViewById(R.id.llAccept);
			final String IsShop = extras.getString("IsShop");
			// The accept row only reacts when IsShop is present and non-empty; otherwise it is
			// made INVISIBLE, which hides it but keeps its layout space.
			if (IsShop != null && !IsShop.equals(""))
			{								
				llAccept.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View arg0) {
		
		            	// Records acceptance as rule "1" in the "Setting1" preferences; commit
		            	// writes synchronously, so the value is stored before the next screen
		            	// starts.
		            	SharedPreferences settings = getSharedPreferences("Setting1", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("rule", "1");
						editor.commit(); 
						
		            	// Extras are read again at click time; the outer locals are not reused
		            	// here.
		            	Bundle extras = getIntent().getExtras();
		        		if (extras != null) {
		        			final String IsShop = extras.getString("IsShop");
		        			
		        			final String City_ID = extras.getString("CityID");
		        			// Without a CityID the flag is still saved but the screen stays open
		        			// and nothing is started.
		        			if (City_ID != null && !City_ID.equals(""))
		        			{		        				  		        				
		        				// IsShop "1" opens ShopNew; any other non-empty value, e.g. "2",
		        				// opens AdNew. This screen then finishes, so Back does not return
		        				// to the rules.
		        				Intent i = new Intent(Rules.this , (IsShop != null && IsShop.equals("1") ? ShopNew.class : AdNew.class));	
		        				i.putExtra("C", "null");
								i.putExtra("CityID", City_ID);
								startActivity(i);		
								finish();
		        			}
		        		}		            
		            }
		        });
				Button btnAccept = (Button) findViewById(R.id.btnAccept);
				btnAccept.setTypeface(tf);
				btnAccept.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View arg0) {
		            	// The button forwards to the row's listener so both share one accept path.
		            	llAccept.performClick();
		            }
		        });
			}
			else
			{
				llAccept.setVisibility(View.INVISIBLE);
			}
			
			String pt = extras.getString("pt");
    		// pt "1" shows rules and pt "2" shows help, each with its own title; a missing, empty,
    		// "0" or unknown value keeps RuleUrl and the combined title set earlier.
    		if (pt != null && !pt.equals("") && !pt.equals("0"))
    		{
    			if (pt.equals("1"))
    			{
    				rst =R.string.RuleUrl; 
    				TextView_MessageTitleRight.setText("قوانین");
    			}
    			else if (pt.equals("2"))
    			{
    				rst =R.string.HelpUrl; 
    				TextView_MessageTitleRight.setText("راهنما");
    			}
    			else
    			{
    				rst =R.string.RuleUrl; 
    			}
    		}
    		else
    		{
    			rst =R.string.RuleUrl; 
    		}
    		
    		// Only overwrites the field when the extra exists; otherwise IsAdHome keeps "0".
    		if (extras.getString("IsAdHome") != null)
   			{
   				IsAdHome = extras.getString("IsAdHome");
   			}
    		
		}
		
    	WebView webView1 = (WebView) findViewById(R.id.webView1);
    	webView1.getSettings().setJavaScriptEnabled(true); // enable javascript
    	webView1.setWebChromeClient(new WebChromeClient());
    	webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
    	webView1.getSettings().setBuiltInZoomControls(true);
    	webView1.getSettings().setDisplayZoomControls(false);
    	final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    	webView1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	// KitKat (API 19) and later render the WebView on a hardware layer; older versions use a
    	// software layer.
    	if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
    		webView1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	} else {
    		webView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	} 	
    	// The URL comes from whichever string resource rst points to after the extras were
    	// examined.
    	webView1.loadUrl(getResources().getString(rst));
    	// Any download the page triggers is handed to an external app through an ACTION_VIEW
    	// intent for the URL instead of being saved here.
    	webView1.setDownloadListener(new DownloadListener() {
        	
            public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });    	
    	webView1.setWebViewClient(new WebViewClient() {
    		@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
    		
    		@Override
            public void onPageFinished(WebView view, String url) {
    			// 0 and 4 are View.VISIBLE and View.INVISIBLE: the page is revealed and the
    			// spinner hidden, and clearAnimation stops the otherwise endless rotation.
    			webView1.setVisibility(0);
    			ImageSpinner.setVisibility(4);
    			ImageSpinner.clearAnimation();
    			
                super.onPageFinished(view, url);
            }
    		
    		// Returning true stops the WebView from loading the URL itself; links with any other
    		// scheme return false and load inside the WebView.
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // web links are opened in an external app
                    if (url != null
                                && (url.startsWith("https://") || url
                                                .startsWith("http://"))) {

                            view.getContext().startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                    } else {
                            return false;
                    }

    		}
    	});    	
		
    	// Called after the content view is set, because it looks up the bottom bar views and
    	// registers their listeners.
    	prepareBottomMenu();
    	
	}
	
	
	/**
	 * Resolves SearchCityName (stored "CityName" in "Setting" preferences first, then the config
	 * table's City, else "") and wires the bottom bar buttons. Example: no stored name and a
	 * config with City "X" gives SearchCityName "X".
	 */
	private void prepareBottomMenu()
	{ 		
		String codeCityName = getSharedPreferences("Setting" , 0).getString("CityName", "");	
		if (codeCityName != null && !codeCityName.equals("")) {
			SearchCityName = codeCityName;
		} else {
			tbl_Config config = new tbl_Config(context).getConfig();
			if (config == null) {
				SearchCityName = "";
			} else {
				if (codeCityName == null || codeCityName.equals("")) {
					SearchCityName = config.City;
				}
			}
		}
		
		// ID of the item named by the CityName resource; together with SearchCityName it looks up
		// the ItemValue whose ID is sent as "CityID".
		final long City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
		
		// Kept in a field because the popups are inflated later, inside click handlers.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		TextView AdNewText = (TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(tf);
		RelativeLayout AdNewButton = (RelativeLayout) findViewById(R.id.AdNewButton);  
		AdNewButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override 
			public void onClick(View view) {     	
				// With no stored shop ID a popup lets the user pick between a new ad and a new
				// shop; with one, the flow goes straight to phone authentication or ad creation.
				String _Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
				
	    		if (_Shop_ID.equals(""))
	    		{
	    			RelativeLayout main = (RelativeLayout) findViewById(R.id.llRule);
	    			   				 
	        		// The popup fills the screen, and a tap on its container background dismisses
	        		// it.
	        		pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	        		LinearLayout LinearLayout_container = (LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
	        		LinearLayout_container.setOnClickListener(new View.OnClickListener() {
	    		        @Override
	    		        public void onClick(View arg0) {
	    		            pw_Image.dismiss();
	    		        }
	    		    });
	        		TextView txtAdNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdNew);
	        		txtAdNew.setTypeface(tf);
	        		LinearLayout Button_AdNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdNew);
	        		Button_AdNew.setOnClickListener(new View.OnClickListener() { 					
	        			@Override         
	    				public void onClick(View v) {					
	    					// Both choices need a network connection; if the city lookup finds no
	    					// ItemValue, an empty CityID is passed.
	    					if (new NetworkConnection(context).isNetworkAvailable()) { 						
	    						tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID , SearchCityName);	    						
					        	
	    						Intent i = new Intent(context, AuthPhone.class);	
	    						// IsAd "1" marks the ad path; the shop button below sends "0".
	    						i.putExtra("IsAd", "1");
	    						i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
	    						startActivity(i);
	    						
	    						pw_Image.dismiss();
		    				} else {
		    					DialogBox.ShowToast(context,R.string.msgNoInternet, "Error", R.integer.Delay);
		    				}
	    				}     	
	    			});
	        		TextView txtShopNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopNew);
	        		txtShopNew.setTypeface(tf);
	        		LinearLayout Button_ShopNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
	        		Button_ShopNew.setOnClickListener(new View.OnClickListener() { 					
	        			@Override         
	    				public void onClick(View v) {	    															        						        		
	    					if (new NetworkConnection(context).isNetworkAvailable()) { 	    						
	    						tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID , SearchCityName);	    						
					        	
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
	        		// A stored shop ID that is non-empty and not the text "null" disables the
	        		// new-shop choice and greys it out; child 0 must be its image and child 1 its
	        		// label.
	        		SharedPreferences settingS = getSharedPreferences("ShopInfo", 0);
	    			String Shop_ID = settingS.getString("Shop_ID", "");
	    			if (Shop_ID != null && !Shop_ID.equals("") && !Shop_ID.equals("null"))
	    			{
	    				Button_ShopNew.setEnabled(false);
	    				((ImageView) Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
	    				((TextView) Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
	    			}
	    			
	    			pw_Image.setTouchable(true);
	    			pw_Image.setAnimationStyle(R.style.PopupAnimation);	    			
	    			// Shown centred over the llRule root layout.
	    			pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
	    		}
	    		else
	    		{
	    			if (new NetworkConnection(context).isNetworkAvailable()) {						
						// If the stored mobile (UM) or email (UE) is empty the user goes through
						// AuthPhone; otherwise the ad form is prefilled and AdNew opens directly.
						if (Setting.Get(context, "UserData", "UM").equals("") ||  
								Setting.Get(context, "UserData", "UE").equals(""))	{
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID , SearchCityName);	    						
				        	
							Intent i = new Intent(context, AuthPhone.class);	    						
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);
						}
						else
						{
							// Saves email (with IsShowEmail false) and phone into "AdData"
							// preferences; commit runs before startActivity so AdNew can read
							// them.
							SharedPreferences AdData = context.getSharedPreferences("AdData" , 0);
			    			SharedPreferences.Editor AdDataEditor = AdData.edit();
			    			AdDataEditor.putString("Email" , Setting.Get(context, "UserData", "UE"));			    			
			    			AdDataEditor.putBoolean("IsShowEmail" , false);    			  			    			
			    			AdDataEditor.putString("Phone" , Setting.Get(context, "UserData", "UM"));	    			 			    			  			    			
			    			AdDataEditor.commit();
			    			
			    			tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID , SearchCityName);	    						
				        	
							Intent i = new Intent(context, AdNew.class);
							i.putExtra("C", "null");
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);
						}

	    			} else {
	    				DialogBox.ShowToast(context,R.string.msgNoInternet, "Error", R.integer.Delay);
	    			}	
	    		}		
			}				
		});
		
		
		TextView MenuText = (TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(tf);
		RelativeLayout MenuButton = (RelativeLayout) findViewById(R.id.MenuButton); 
		MenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {										
				
				// Menu and category screens receive the current city name and IsAdHome;
				// overridePendingTransition(0, 0) turns off the switch animation.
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
		SearchingText.setTypeface(tf);
		RelativeLayout SearchingButton = (RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// No user email and no shop opens Login; an email without a shop opens MyAds; a
				// stored shop shows a popup to manage either ads or the shop.
				String _Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
					
				if (Setting.Get(context, "UserInfo", "Email").equals("") && _Shop_ID.equals(""))
				{					
					Intent i = new Intent(context, Login.class);
		    		i.putExtra("IsAdHome", IsAdHome);
	    			startActivityForResult(i, 1);
				}
				else if (_Shop_ID.equals(""))
				{
					Intent i = new Intent(context, MyAds.class);
		    		i.putExtra("IsAdHome", IsAdHome);
	    			startActivityForResult(i, 1);
				}
				else
				{
					RelativeLayout main = (RelativeLayout) findViewById(R.id.llRule);
	    			   				 
	        		// Same full-screen popup pattern as the new-ad one, reusing pw_Image; both
	        		// actions require a network connection.
	        		pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	        		LinearLayout LinearLayout_container = (LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
	        		LinearLayout_container.setOnClickListener(new View.OnClickListener() {
	    		        @Override
	    		        public void onClick(View arg0) {
	    		            pw_Image.dismiss();
	    		        }
	    		    });
	        		TextView txtAdManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdManage);
	        		txtAdManage.setTypeface(tf);
	        		LinearLayout Button_AdManage = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdManage);
	        		Button_AdManage.setOnClickListener(new View.OnClickListener() { 					
	        			@Override         
	    				public void onClick(View v) {	    											        						        		
	    					if (new NetworkConnection(context).isNetworkAvailable()) { 						

	    						Intent i = new Intent(context, MyAds.class);
	    			    		i.putExtra("IsAdHome", IsAdHome);
	        	    			startActivityForResult(i, 1);
	    						
	    						pw_Image.dismiss();		    						
		    				} else {
		    					DialogBox.ShowToast(context,R.string.msgNoInternet, "Error", R.integer.Delay);
		    				}
	    				}     	
	    			});
	        		TextView txtShopManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopManage);
	        		txtShopManage.setTypeface(tf);
	        		LinearLayout Button_ShopManage = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
	        		Button_ShopManage.setOnClickListener(new View.OnClickListener() { 					
	        			@Override         
	    				public void onClick(View v) {	    												        											        		
	    					if (new NetworkConnection(context).isNetworkAvailable()) { 	    						

	    		    			// Shop management goes through LoginShop with request code 1, like
	    		    			// the other screens started from this bar.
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
		MainPageText.setTypeface(tf);
		RelativeLayout MainPageButton = (RelativeLayout) findViewById(R.id.MainPageButton);
		MainPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {						
				
		    	// IsAdHome "1" goes to Home, anything else to HomeShop; the category is cleared
		    	// with an empty string.
		    	Intent i = new Intent(context, (IsAdHome.equals("1") ? Home.class : HomeShop.class));	    		
	    		i.putExtra("SearchCityName", SearchCityName);
	    		i.putExtra("SearchCategoryID", "");    		
	    		startActivityForResult(i, 1);
	    		overridePendingTransition(0, 0);
			}
		});
		
	}
	
	/**
	 * Items titled "" or "100" close this screen; every item is still passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getTitle().equals("") || item.getTitle().equals("100")) {
	    	finish();	        
	    }	    
	    return super.onOptionsItemSelected(item);
	}
	
	
}
