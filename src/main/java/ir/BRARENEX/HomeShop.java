/*
 * Lists shops page by page, with a city picker, quick filter checkboxes, a filter dialog with
 * category, state and category-specific fields, and a text search bar. onCreate builds the shared
 * AdFilter from the saved city, the intent extras and the config, then calls Reload, which pairs a
 * new ProdAdapterShop with a LoaderTaskShop over that same AdFilter and starts GetServerTime to
 * push the server clock into both. Checkboxes, dialogs and the category and state pickers write
 * straight into adFilter, and adFilter_temp holds a snapshot for cancelling the dialog or building
 * a search. Applying filters reloads this screen, but a text search starts a new HomeShop whose
 * extras carry the filter. A swipe refresh goes onRefresh, then handler, then Reload at page 1.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.common.GooglePlayServicesUtil;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;
import ir.BRARENEX.Model.tbl_ListFieldValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the pull gesture on swipeView reaches onRefresh, which defers
 * the actual reload to the handler field.
 */
public class HomeShop extends Activity implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipeView;
	/**
	 * Loader started by the latest Reload; the quick-filter checkboxes read its isLoading flag and
	 * skip a reload while it is still fetching.
	 */
	private LoaderTaskShop loaderTask;
	/**
	 * Replaced on every Reload; GetServerTime pushes the server time into whichever adapter this
	 * field holds when it finishes.
	 */
	private ProdAdapterShop prodAdapter;
	private Context context;
	private RelativeLayout main;
	private Dialog pw_Menu;
	private PopupWindow pw_Image;
	private PopupWindow pw_Error;
	private Dialog pw_City;
	ListView grid;
	Typeface typeface;
	/**
	 * Screen density used to turn dp into pixels as (int)(dp * Scale + 0.5f); for example 36 dp at
	 * density 1.5 gives 54.5, truncated to 54 px.
	 */
	float Scale = 0;
	LayoutInflater inflater;
	/**
	 * Hint for the search box; ChangeCategory and CreateSearch replace it with a category-specific
	 * hint once a category is chosen.
	 */
	String SearchTextHint="جستجوی...";
	private LinearLayout btnSearch;
	//**********FILTER***********
	private Dialog dialog_Filter;
	private Spinner Spinner_SpesialSale;
	private CheckBox chVip;
	private CheckBox chZPay;
	private CheckBox chHasShop;
	ImageView imgFilterExtra;
	//***************************
	long Category_ID;
	long City_ID;
	long State_ID;
	long PriceType_ID;
    FrameLayout footerLayout;
	int PageIndex=1;
	ProgressDialog dialog=null;
	private Dialog dialog_category;
	private ListView List_State;
	/**
	 * Set by the OPENSEARCH extra and again when the filter dialog opens with a category; while
	 * true, each custom spinner selection reapplies saved values through LoadCustomFieldsValue,
	 * and touching any custom spinner clears it.
	 */
	boolean IsOpenSearch;
	private ViewFlipper CategoryFlipper;
	private Button Button_Category;
	private Button Button_State;
	private LinearLayout Linear_CustomField;
	/**
	 * Icon name given to subcategory rows in ChangeCategory; it takes the icon tag of the row last
	 * tapped, and "car_b" until one is tapped.
	 */
	private String imageIDstr="car_b";
	private CheckBox CheckBox_Liker;
	private CheckBox CheckBox_Newer;
	/**
	 * Picks the class handed to CustomList in the city dialog (AdNew when true, HomeShop when
	 * false); each path that starts a new-ad or auth screen resets it to false.
	 */
	boolean IsAllCitiesSelected=false;
    /**
     * Row view last tapped in the grid, kept so onActivityResult can write the returned like count
     * into that row without reloading the list.
     */
    private View LastCell;
    String SpecialSale_No="";
    int mPosX;
    int mPosY;
    HttpEntity resEntity;
    /**
     * Live filter read by the adapter and loader; adFilter_temp is a scratch copy used to undo
     * dialog edits and to carry values into a new search activity.
     */
    AdFilter adFilter;
    AdFilter adFilter_temp;
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.homeshop);
        // Must be set before CreateSearch runs, because every dp-to-pixel conversion in this class
        // multiplies by Scale.
        Scale = getResources().getDisplayMetrics().density;
        swipeView = (SwipeRefreshLayout)findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.Red), getResources().getColor(R.color.Violet), getResources().getColor(R.color.Blue), getResources().getColor(R.color.Red), getResources().getColor(R.color.Violet));
        // Sets the pull distance needed to trigger a refresh.
        swipeView.setDistanceToTriggerSync(20);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
        // Turns off every StrictMode thread check for this thread on API 10 and above.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        context = this;
        typeface = TypeFace.Create(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		main = (RelativeLayout) findViewById(R.id.main);
        grid = (ListView) findViewById(R.id.grid);
        // Everything that creates adFilter and the footer sits inside this branch, so the lookup
        // tables must hold rows before the rest of onCreate and Reload can work.
        if (new tbl_Item(context).Select().size() > 0) {
        	// Find returns a row by its name; .ID is read directly, so the named city, category
        	// and state rows must exist.
        	City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
        	Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
        	State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
        	
            tbl_Config config = new tbl_Config(context).getConfig();
            
            adFilter=new AdFilter();
            adFilter_temp=new AdFilter();
            // The loader starts on the first page of the shops endpoint; every later filter change
            // resets pageIndex to 1 before reloading.
            adFilter.URL=getResources().getString(R.string.ShopsUrl);
            adFilter.pageIndex=1;
            
            // A city saved in the "Setting" preferences takes priority over the config city in the
            // no-extras branch below.
            String codeCityName= getSharedPreferences("Setting", 0).getString("CityName", "");
            if(codeCityName!=null && !codeCityName.equals(""))
            {
            	adFilter.SearchCityName = codeCityName;
            }
            
            // Extras are taken only when SearchCityName is present, which is the case when
            // startSearch, MainPageButton or another screen launches this activity with a city.
            Bundle extras = getIntent().getExtras();        
			if (extras != null && extras.getString("SearchCityName") != null) {
				adFilter.SearchCityName=extras.getString("SearchCityName");
				adFilter.SearchCategoryID = extras.getString("SearchCategoryID");
				// Each optional extra becomes null when missing or "", so the "" that startSearch
				// passes for unset fields reads the same as an absent one.
				adFilter.IsHasShop = (extras.getString("IsHasShop") != null && !extras.getString("IsHasShop").equals("")) ? extras.getString("IsHasShop") : null;
				adFilter.IsVip = (extras.getString("IsVip") != null && !extras.getString("IsVip").equals("")) ? extras.getString("IsVip") : null;
				adFilter.IsZPay = (extras.getString("IsZPay") != null && !extras.getString("IsZPay").equals("")) ? extras.getString("IsZPay") : null;
				adFilter.State_ID = (extras.getString("State_ID") != null && !extras.getString("State_ID").equals("")) ? extras.getString("State_ID") : null;
				adFilter.PriceType_ID = (extras.getString("PriceType_ID") != null && !extras.getString("PriceType_ID").equals("")) ? extras.getString("PriceType_ID") : null;
				adFilter.PriceMin = (extras.getString("PriceMin") != null && !extras.getString("PriceMin").equals("")) ? extras.getString("PriceMin") : null;
				adFilter.PriceMax = (extras.getString("PriceMax") != null && !extras.getString("PriceMax").equals("")) ? extras.getString("PriceMax") : null;
				adFilter.SearchText = (extras.getString("SearchText") != null && !extras.getString("SearchText").equals("")) ? extras.getString("SearchText") : null;
				adFilter.SpecialSale_No = (extras.getString("SpecialSale_No") != null && !extras.getString("SpecialSale_No").equals("")) ? extras.getString("SpecialSale_No") : null;
				adFilter.sortType = (extras.getString("sortType") != null && !extras.getString("sortType").equals("")) ? extras.getString("sortType") : null;
				
				// OPENSEARCH "1" makes onCreate open the search bar even with no search text, and
				// stops onResume from closing it.
				String OPENSEARCH=extras.getString("OPENSEARCH");
				if(OPENSEARCH!=null && OPENSEARCH.equals("1")){IsOpenSearch=true;}
            }
			else
            {
            	// Without extras and without a config row the city becomes null, even when a saved
            	// city was set just above; with a config, the config city is used only when no
            	// saved city exists.
            	if (config == null) { adFilter.SearchCityName = null; }
            	else{
            		if(codeCityName!=null && !codeCityName.equals("")){}
            		else{adFilter.SearchCityName = config.City;}
            	}
            }
			// Category and state IDs below 100 are dropped as no filter; for example "0" or "25"
			// becomes null while "150" is kept.
			if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && Long.parseLong(adFilter.SearchCategoryID)<100)
			{
				adFilter.SearchCategoryID=null;
			}
			if(adFilter.State_ID!=null && !adFilter.State_ID.equals("") && Long.parseLong(adFilter.State_ID)<100)
			{
				adFilter.State_ID=null;
			}
			
			// The footer must exist before Reload, which looks up its text, progress bar and
			// spinner image to hand them to the adapter.
			footerLayout = (FrameLayout) getLayoutInflater().inflate( R.layout.footer, null);
            grid.addFooterView(footerLayout);
            
            Reload();
            
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    LastCell=view;
                    TextView id = (TextView) view.findViewById(R.id.grid_ID);
                    if (id != null) {
                        if (new NetworkConnection(HomeShop.this).isNetworkAvailable()) {
							Intent i = new Intent(context, ShopDisplay.class);
							i.putExtra("C", id.getText());
							i.putExtra("SearchCityName",adFilter.SearchCityName);
							i.putExtra("SearchCategoryID","0");
							i.putExtra("State_ID","");
							i.putExtra("SearchText","");
							// Request code 1 lets onActivityResult pick up the like count the shop
							// screen returns.
							startActivityForResult(i,1);
                        } else {
                            DialogBox.ShowToast(HomeShop.this, R.string.msgNoInternet, "Error", R.integer.Delay);
                        }
                    }
                }
            });
        }
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));		
        // Forces left-to-right layout for the window even when the device locale is right-to-left.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        //=================HEADER
        ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		typeface = TypeFace.Create(this);
		View mCustomView = mInflater.inflate(R.layout.actionbarshop, null);
        //Create Action Button - Ad
		TextView adsText=(TextView) mCustomView.findViewById(R.id.adsText);	adsText.setTypeface(typeface);
		LinearLayout HomeAdButton=(LinearLayout) mCustomView.findViewById(R.id.HomeAdButton);
		HomeAdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // Passes the ID of the current city row, or "" when the city name is null or not
                // in the table.
                tbl_ItemValue ItemValue=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
				Intent i = new Intent(context, Home.class);
    			i.putExtra("C", "null");
                i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
    			startActivity(i);
            }
        });		
        //Create Action Button - Map
        TextView GoMapText=(TextView) mCustomView.findViewById(R.id.GoMapText);	GoMapText.setTypeface(typeface);
		LinearLayout GoMapButton=(LinearLayout) mCustomView.findViewById(R.id.GoMapButton);
		GoMapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // The map screen needs Google Play services; otherwise the platform error dialog
                // is shown with request code 1122.
                int checkGooglePlayServices  = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context);
			    if (checkGooglePlayServices  == com.google.android.gms.common.ConnectionResult.SUCCESS) {
			        // google play services is installed!
			    	Intent i = new Intent(context, ShopDisplayMap.class);
					i.putExtra("C", "null");
					i.putExtra("CityName", adFilter.SearchCityName);
					startActivity(i);
			    } else {
			        GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, (android.app.Activity) context, 1122).show();
			    }                
            }
        });
        //City selection
        TextView CityText=(TextView) mCustomView.findViewById(R.id.CityText);	CityText.setTypeface(typeface);
        tbl_ItemValue city=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
        // Leaves the city label blank when no city is chosen or the name has no row in the city
        // list.
        CityText.setText(adFilter.SearchCityName==null || city==null?"":city.Display_Name);
        LinearLayout CityButton=(LinearLayout) mCustomView.findViewById(R.id.CityButton);
        CityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		    	// A new dialog is built on every tap, so the search text and list start fresh each
		    	// time.
		    	pw_City=new Dialog(context);		    	
		    	pw_City.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	pw_City.setContentView(R.layout.popup_city);
		    	pw_City.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		    	pw_City.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;				    			    	
		    	WindowManager.LayoutParams params = pw_City.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				pw_City.getWindow().setAttributes(params);
				
				final List<String> AllCitiesString=new ArrayList<String>();
				final List<String> AllCitiesStringID=new ArrayList<String>();
				// The all-cities row goes first; if it is missing, a new empty tbl_ItemValue
				// stands in for it, with whatever defaults that type has.
				tbl_ItemValue AllCities_Item=new tbl_ItemValue(context).Find(City_ID,getResources().getString(R.string.AllCities_Name));
				if(AllCities_Item==null){AllCities_Item=new tbl_ItemValue(context);}
				List<tbl_ItemValue> AllCities=new tbl_ItemValue(context).Select(City_ID,0);
				AllCitiesString.add(AllCities_Item.Display_Name);
				AllCitiesStringID.add(String.valueOf(AllCities_Item.ID));
				for(int i=0;i<AllCities.size();i++){					
					// Skips the all-cities row inside the full list so it appears only once, at
					// the top.
					if(AllCities.get(i).ID!=AllCities_Item.ID){
						AllCitiesString.add(AllCities.get(i).Display_Name);
						AllCitiesStringID.add(String.valueOf(AllCities.get(i).ID));
					}
				}				
				// CustomList receives the target activity class, this dialog and adFilter; the
				// class is AdNew only while IsAllCitiesSelected is true.
				final CustomList adapter = new CustomList((Activity) context,IsAllCitiesSelected ? AdNew.class:HomeShop.class,new PopupWindow(),pw_City,adFilter,AllCitiesString,AllCitiesStringID);
				final ListView list = (ListView) pw_City.findViewById(R.id.ListCity);	    			
				list.setAdapter(adapter);
				TextView Subject = (TextView) pw_City.findViewById(R.id.Subject);Subject.setTypeface(typeface);					
				final EditText txtSearch=(EditText)pw_City.findViewById(R.id.txtSearch);	 txtSearch.setTypeface(typeface);
				txtSearch.addTextChangedListener(new TextWatcher() {
					 public void onTextChanged(CharSequence s, int start, int before, int count){}
					 public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					 // Rebuilds the whole list on each edit: an empty box restores the full city
					 // list, otherwise the text is first converted by Number.toPersian and then
					 // matched by Select.
					 public void afterTextChanged(Editable s){
						 final List<String> AllCitiesString=new ArrayList<String>();
						 final List<String> AllCitiesStringID=new ArrayList<String>();
						 
						 tbl_ItemValue AllCities_Item=new tbl_ItemValue(context).Find(City_ID,getResources().getString(R.string.AllCities_Name));	
						 if(AllCities_Item==null){AllCities_Item=new tbl_ItemValue(context);}
						 
						 List<tbl_ItemValue> AllCities;
						 if(s.toString().equals("")){
							 AllCities=new tbl_ItemValue(context).Select(City_ID,0);
						 }else{	
							 String Filter=ir.BRARENEX.Common.Number.toPersian(s.toString());  
							 AllCities=new tbl_ItemValue(context).Select(City_ID,Filter);
						 }
						 
						 // The all-cities row stays first even when it does not match the typed
						 // filter.
						 AllCitiesString.add(AllCities_Item.Display_Name);
						 AllCitiesStringID.add(String.valueOf(AllCities_Item.ID));
						 
						 for(int i=0;i<AllCities.size();i++){
							if(AllCities.get(i).ID!=AllCities_Item.ID){
								AllCitiesString.add(AllCities.get(i).Display_Name);
								AllCitiesStringID.add(String.valueOf(AllCities.get(i).ID));
							}
						 }
						 final CustomList adapter = new CustomList((Activity) context,IsAllCitiesSelected ? AdNew.class:HomeShop.class,new PopupWindow(),pw_City,adFilter,AllCitiesString,AllCitiesStringID);
						 list.setAdapter(adapter);
					}});
				pw_City.show();
            }
        });	   
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
        //**********begin Filter
        imgFilterExtra=(ImageView) findViewById(R.id.imgFilterExtra);
        imgFilterExtra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OpenFilter();
			}
		});
        TextView lblSearch=(TextView) findViewById(R.id.lblSearch);lblSearch.setTypeface(typeface);
        btnSearch=(LinearLayout) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PrepareSearch();
			}
		});
        //Create New Ad Button
        TextView AdNewText=(TextView) findViewById(R.id.AdNewText);	AdNewText.setTypeface(typeface);
		RelativeLayout AdNewButton=(RelativeLayout) findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // With a stored Shop_ID this goes straight to posting, once the network is up;
                // without one, a popup offers the ad and shop choices instead.
                if(!Setting.Get(context,"ShopInfo","Shop_ID").equals("")){	if (new NetworkConnection(context).isNetworkAvailable()) {
						// Both the stored mobile number and email must be non-empty; they are
						// copied into the "AdData" preferences for the new-ad form, otherwise the
						// user goes through AuthPhone first.
						if(!Setting.Get(context,"UserData","UM").equals("") && !Setting.Get(context,"UserData","UE").equals("")){
							SharedPreferences settings = getSharedPreferences("AdData", 0);	SharedPreferences.Editor editor = settings.edit();
							// commit writes the preferences synchronously, so the values are
							// stored before AdNew starts.
							editor.putString("Email", Setting.Get(context,"UserData","UE"));editor.putBoolean("IsShowEmail", false);editor.putString("Phone", Setting.Get(context,"UserData","UM"));editor.commit();
							//*************GO NEW AD*****************
							tbl_ItemValue ItemValue=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
			                IsAllCitiesSelected=false;
			                Intent i = new Intent(context, AdNew.class);
			                i.putExtra("C", "null");
			                i.putExtra("IsAd", "0");
			                i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
			                startActivity(i);
							//*************GO NEW AD*****************
		            	}
						else{
							tbl_ItemValue ItemValue=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
			                IsAllCitiesSelected=false;
			                Intent i = new Intent(context, AuthPhone.class);
			    			i.putExtra("IsAd", "0");
			                i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
			    			startActivity(i);
						}						
			        }else{DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",R.integer.Delay);}
                }else{	                							
                	// Full-screen popup; tapping the outer container dismisses it, while the two
                	// buttons inside start AuthPhone with IsAd "1" or "0".
                	pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false),WindowManager.LayoutParams.MATCH_PARENT ,WindowManager.LayoutParams.MATCH_PARENT);
                	((LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container) ).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {pw_Image.dismiss();}});
					((TextView)pw_Image.getContentView().findViewById(R.id.txtAdNew)).setTypeface(typeface);
					LinearLayout Button_AdNew=(LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
			                    tbl_ItemValue ItemValue=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
				                IsAllCitiesSelected=false;
				                Intent i = new Intent(context, AuthPhone.class);
					            i.putExtra("IsAd", "1");
				                i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
				                startActivity(i);
				                pw_Image.dismiss();
			                }else{DialogBox.ShowToast(HomeShop.this, R.string.msgNoInternet, "Error",R.integer.Delay);}							
						}
					});
					((TextView)pw_Image.getContentView().findViewById(R.id.txtShopNew)).setTypeface(typeface);
					LinearLayout Button_ShopNew=(LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()) {
			                    tbl_ItemValue ItemValue=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
				                IsAllCitiesSelected=false;
				                Intent i = new Intent(context, AuthPhone.class);
					            i.putExtra("IsAd", "0");
				                i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
				                startActivity(i);
				                pw_Image.dismiss();
			                }else{DialogBox.ShowToast(HomeShop.this, R.string.msgNoInternet, "Error",R.integer.Delay);}	
						}
					});
					//*****************************CHECK ShopID EXIST********************************************
					SharedPreferences settings = getSharedPreferences("ShopInfo", 0);		    		
					String Shop_ID = settings.getString("Shop_ID", "");			    		
					// Reads the ShopInfo preferences directly; a Shop_ID other than "", or the
					// text "null", disables the shop button and greys out its icon and label.
					if (Shop_ID != null && !Shop_ID.equals("") && !Shop_ID.equals("null")) {
						Button_ShopNew.setEnabled(false);
						ImageView imgShop=(ImageView) Button_ShopNew.getChildAt(0);imgShop.setImageResource(R.drawable.bigshopgray);
						TextView TextShop=(TextView) Button_ShopNew.getChildAt(1);	TextShop.setTextColor(getResources().getColor(R.color.GrayLight));
					}	
					//*****************************CHECK ShopID EXIST********************************************	                							    			    						    
					pw_Image.setTouchable(true);pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
                }				
            }
        });	 
		// Adds or removes the category header before the grid is shown with the filter from the
		// extras.
		CreateHeader();
		CheckBox chVipExtra=(CheckBox)findViewById(R.id.chVipExtra);
    	CheckBox chZPayExtra=(CheckBox)findViewById(R.id.chZPayExtra);
		CheckBox chAdToShopExtra=(CheckBox)findViewById(R.id.chAdToShopExtra);
		chVipExtra.setTypeface(typeface);
        chZPayExtra.setTypeface(typeface);
        chAdToShopExtra.setTypeface(typeface);
		// Initial checkbox states are set before any change listener is attached, so they do not
		// start a reload of their own.
		if(adFilter.IsVip!=null && adFilter.IsVip.equals("1")){
            chVipExtra.setChecked(true);
        }
		else{
            chVipExtra.setChecked(false);
        }
		if(adFilter.IsZPay!=null && adFilter.IsZPay.equals("1")){
            chZPayExtra.setChecked(true);
        }
		else{
            chZPayExtra.setChecked(false);
        }
		if(adFilter.IsHasShop!=null && adFilter.IsHasShop.equals("1")){
            chAdToShopExtra.setChecked(true);
        }
		else{
            chAdToShopExtra.setChecked(false);
        }
		
		// Each quick checkbox writes "1" when checked and "" when not, then returns to page 1. If
		// a load is still running, adFilter changes but no reload starts from this handler and the
		// filter icon is not refreshed.
		chVipExtra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					adFilter.IsVip="1";
				}else{
					adFilter.IsVip="";
				}
				adFilter.pageIndex=1;
            	if (loaderTask==null || !loaderTask.isLoading){
            		Reload();
            		if(existFilter()){imgFilterExtra.setImageResource(R.drawable.filtered);}
                	else{imgFilterExtra.setImageResource(R.drawable.filter);}
            	}
			}
		});
		
		chZPayExtra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					adFilter.IsZPay="1";
				}else{
					adFilter.IsZPay="";
				}
				adFilter.pageIndex=1;
            	if (loaderTask==null || !loaderTask.isLoading){
            		Reload();
            		if(existFilter()){imgFilterExtra.setImageResource(R.drawable.filtered);}
                	else{imgFilterExtra.setImageResource(R.drawable.filter);}
            	}
			}
		});
		
		chAdToShopExtra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					adFilter.IsHasShop="1";
				}else{
					adFilter.IsHasShop="";
				}
				adFilter.pageIndex=1;
            	if (loaderTask==null || !loaderTask.isLoading){
            		Reload();
            		if(existFilter()){imgFilterExtra.setImageResource(R.drawable.filtered);}
                	else{imgFilterExtra.setImageResource(R.drawable.filter);}
            	}
			}
		});
		
		((ImageView) findViewById(R.id.btnZPayExtra)).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {chZPayExtra.setChecked(!chZPayExtra.isChecked());}});
		((ImageView) findViewById(R.id.btnVipExtra)).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {chVipExtra.setChecked(!chVipExtra.isChecked());}});
		// Reopens the search bar filled with the text a search activity was started with, or empty
		// when OPENSEARCH asked for it.
		if(adFilter.SearchText!=null && !adFilter.SearchText.equals("")){
			CreateSearch(adFilter.SearchText);
			CloseKeyboard();
		}
		else if(IsOpenSearch){
			CreateSearch("");
			CloseKeyboard();
		}
		//Create Menu Action
        TextView MenuText=(TextView) findViewById(R.id.MenuText);	MenuText.setTypeface(typeface);
		RelativeLayout MenuButton=(RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				openMenu();
            }
        });
        //Create Category Action
        TextView CategoryText=(TextView) findViewById(R.id.CategoryText);	CategoryText.setTypeface(typeface);
		RelativeLayout CategoryButton=(RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				Intent i = new Intent(context, CategoryPage.class);
				i.putExtra("SearchCityName",adFilter.SearchCityName);
				i.putExtra("IsAdHome","0");
				startActivity(i);
				// Disables the transition animation so the category page replaces this one without
				// sliding.
				overridePendingTransition(0, 0);	        
            }
        });		
        //Create Searching Ad Action
        TextView SearchingText=(TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(typeface);
		RelativeLayout SearchingButton=(RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                String _Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
				// No saved email and no shop goes to Login; an email without a shop goes to MyAds;
				// with a shop, a popup offers ad management or shop management through LoginShop.
				if (Setting.Get(context, "UserInfo", "Email").equals("") && _Shop_ID.equals("")) {
					Intent i = new Intent(context, Login.class);
					i.putExtra("IsAdHome","0");
					startActivityForResult(i,1);
		        } else {	        	
		        	if(_Shop_ID.equals("")){
		        		Intent i = new Intent(context, MyAds.class);
						i.putExtra("IsAdHome","0");
						startActivityForResult(i,1);
		        	}
		        	else{
		        		RelativeLayout main=(RelativeLayout)findViewById(R.id.main);
		            	pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		            	((LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container)).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {pw_Image.dismiss();}});
		            	((TextView)pw_Image.getContentView().findViewById(R.id.txtAdManage)).setTypeface(typeface);
		            	LinearLayout Button_AdManage=(LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdManage);
		            	Button_AdManage.setOnClickListener(new View.OnClickListener() {
		            		@Override
		            		public void onClick(View v) {
		            			if (new NetworkConnection(context).isNetworkAvailable()) {
                                    Intent i = new Intent(context, MyAds.class);
                                    i.putExtra("IsAdHome", "0");
                                    startActivityForResult(i, 1);
                                    pw_Image.dismiss();
                                }else{DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",R.integer.Delay);}
		            		}
		            	});
		            	((TextView)pw_Image.getContentView().findViewById(R.id.txtShopManage)).setTypeface(typeface);
		            	LinearLayout Button_ShopManage=(LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
		            	Button_ShopManage.setOnClickListener(new View.OnClickListener() {
		            		@Override
		            		public void onClick(View v) {
		            			if (new NetworkConnection(context).isNetworkAvailable()) {
		            				Intent i = new Intent(context, LoginShop.class);
		            				i.putExtra("IsAdHome", "0");
		            				startActivityForResult(i, 1);
		            				pw_Image.dismiss();
		            			} else {
		            				DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",R.integer.Delay);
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
      //Create MainPage Action
        TextView MainPageText=(TextView) findViewById(R.id.MainPageText);	MainPageText.setTypeface(typeface);
		RelativeLayout MainPageButton=(RelativeLayout) findViewById(R.id.MainPageButton);
		
		MainPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	// Restarts this screen with only the city kept when any filter or search text is
            	// set. Unlike existFilter, "0" counts as set here for the category, shop, VIP and
            	// pay flags; after goSearch with all boxes unchecked, IsHasShop is "0", so this
            	// still restarts.
            	if((adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("null"))
            	|| (adFilter.IsHasShop!=null && !adFilter.IsHasShop.equals("") && !adFilter.IsHasShop.equals("null"))
            	|| (adFilter.IsVip!=null && !adFilter.IsVip.equals("") && !adFilter.IsVip.equals("null"))
            	|| (adFilter.IsZPay!=null && !adFilter.IsZPay.equals("") && !adFilter.IsZPay.equals("null"))
            	|| (adFilter.State_ID!=null && !adFilter.State_ID.equals("") && !adFilter.State_ID.equals("null"))
            	|| (adFilter.PriceType_ID!=null && !adFilter.PriceType_ID.equals("") && !adFilter.PriceType_ID.equals("null"))
            	|| (adFilter.PriceMin!=null && !adFilter.PriceMin.equals("") && !adFilter.PriceMin.equals("0"))
            	|| (adFilter.PriceMax!=null && !adFilter.PriceMax.equals("") && !adFilter.PriceMax.equals("0"))
            	|| (adFilter.SearchText!=null && !adFilter.SearchText.equals("") && !adFilter.SearchText.equals("null"))
            	|| (adFilter.SpecialSale_No!=null && !adFilter.SpecialSale_No.equals("") && !adFilter.SpecialSale_No.equals("null"))
            	|| (adFilter.sortType!=null && !adFilter.sortType.equals("") && !adFilter.sortType.equals("null") && !adFilter.sortType.equals("0")))
            	{            	
            		Intent i = new Intent(context, HomeShop.class);
	  				i.putExtra("SearchCityName",adFilter.SearchCityName);
	  				i.putExtra("SearchCategoryID","");
	  				startActivityForResult(i,1);
	  				overridePendingTransition(0, 0);
            	}      
            }
        });
	}
	/**
	 * Hides the keyboard 600 ms later rather than at once; any exception, such as no focused view,
	 * is swallowed.
	 */
	private void CloseKeyboard(){
        //************CLOSE KEYBOARD**********************************************	    	
        Handler handler=new Handler(); 	
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                try{
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch(Exception e){}
            }
        }, 600);
        //************CLOSE KEYBOARD**********************************************
    }
	/**
	 * Toggles the search bar: it is created and the keyboard forced open when absent, and closed
	 * when already shown.
	 */
	private void PrepareSearch(){
		main=(RelativeLayout) findViewById(R.id.main);
		LinearLayout LinearSearch=(LinearLayout)findViewById(R.id.LinearSearch);
		if(LinearSearch==null){
			EditText txtSearch=CreateSearch(adFilter.SearchText);
			txtSearch.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		else{closeSearch();}
	}
	/**
	 * Builds the search bar in code and inserts it as the second child of mainFilter, then pushes
	 * the list frame down. Returns the text box so callers can focus it.
	 */
	private EditText CreateSearch(String DefaultValue){
		// 4 is View.INVISIBLE; the search button keeps its space while the bar is open.
		btnSearch.setVisibility(4);
    	int pixel36 = (int) (36 * Scale + 0.5f);
    	LinearLayout LinearSearch=new LinearLayout(this);	LinearSearch.setId(R.id.LinearSearch);
    	LinearSearch.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));	
    	LinearSearch.setOrientation(LinearLayout.VERTICAL);
    	LinearSearch.setBackgroundColor(getResources().getColor(R.color.BgColor));
    		LinearLayout LinearContent=new LinearLayout(this);
    		LinearContent.setOrientation(LinearLayout.HORIZONTAL);
    		LinearContent.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
    			final EditText txtSearch=new EditText(this);txtSearch.setId(R.id.EditTextSearch);
    			
    			txtSearch.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
	            txtSearch.setTypeface(typeface);
	            txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
	            txtSearch.setTextColor(getResources().getColor(R.color.Violet));	            
	            txtSearch.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
	            txtSearch.setText(DefaultValue);
	            txtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
	            txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	            // The hint names the category when one other than "0" is set; parseLong requires
	            // the ID to be numeric.
	            if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("0")){
		            String strCat=new tbl_ItemValue(HomeShop.this).Find(Long.parseLong(adFilter.SearchCategoryID)).Display_Name;
		            SearchTextHint = "جستجو در " + strCat;
	            }
	            txtSearch.setHint(SearchTextHint);	
	        final ImageView imgSearch=new ImageView(this);
					imgSearch.setLayoutParams(new ActionBar.LayoutParams(pixel36,pixel36));
	                imgSearch.setBackgroundResource(R.drawable.selector_blue);
	                imgSearch.setImageResource(R.drawable.searchonly);
            ImageView imgCloseSearch=new ImageView(this);
	           	imgCloseSearch.setLayoutParams(new ActionBar.LayoutParams(pixel36,pixel36));
	           	imgCloseSearch.setBackgroundResource(R.drawable.selector_blue);
	           	imgCloseSearch.setImageResource(R.drawable.closesearch);
	        // A one-character "M" drawn in the background colour acts as a fixed-width spacer.
	        TextView gap=new TextView(this);gap.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
	        gap.setText("M");gap.setTextColor(getResources().getColor(R.color.BgColor));gap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
            
	        imgSearch.setOnClickListener(new View.OnClickListener() {                                  
                public void onClick(View v) {
                	// Copies the live filter into adFilter_temp, so the new search keeps every
                	// current filter and only the text changes.
                	adFilter.Copy(adFilter_temp);                	
                    String s=(adFilter.SearchText==null)?"":adFilter.SearchText;
                	String txtSearch_Temp=txtSearch.getText().toString();
                	// Does nothing when the typed text equals the current search text; for example
                	// "" typed against no search is ignored. Otherwise the box is reset to the old
                	// text and a new HomeShop is started with the typed text.
                	if(!s.equals(txtSearch_Temp)){
                		adFilter_temp.pageIndex=1;
                		adFilter_temp.SearchText=txtSearch.getText().toString();
                		txtSearch.setText(s);
	                	startSearch();
                	}
                }
            });
            imgCloseSearch.setOnClickListener(new View.OnClickListener() {                                  
                public void onClick(View v) {
                	closeSearch();
                }
            });
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			    @Override
			    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {boolean handled=false;
			        // The keyboard's search key acts like tapping the search icon; other actions
			        // are not consumed.
			        if (actionId==EditorInfo.IME_ACTION_SEARCH) {
			        	imgSearch.performClick(); handled=true;
			        }
			        return handled;
			    }
			});   
	       
	       LinearContent.addView(gap);   
           LinearContent.addView(imgCloseSearch);
           LinearContent.addView(imgSearch);
           // Children go in the order spacer, close, search icon, text box.
           LinearContent.addView(txtSearch);
       LinearSearch.addView(LinearContent);
       ((LinearLayout) findViewById(R.id.mainFilter)).addView(LinearSearch,1);
       FrameLayout frameMain = (FrameLayout)findViewById(R.id.frameMain);
       int pixel50 = (int) (50 * Scale + 0.5f);
       int pixel72 = (int) (72 * Scale + 0.5f);
       
       // Top margin grows to 72 dp while the bar is open; closeSearch restores 35 dp. At density
       // 2.0 that is 144 px against 70 px.
       RelativeLayout.LayoutParams fmp=(RelativeLayout.LayoutParams)frameMain.getLayoutParams();fmp.setMargins(0, pixel72, 0, pixel50);
       frameMain.setLayoutParams(fmp);
       return txtSearch;
	}
	/**
	 * Removes the search bar, restores the button and list margins, and reloads page 1 when a
	 * search text was active. Any exception, such as no focused view for the keyboard call, is
	 * swallowed silently.
	 */
	private void closeSearch(){
		try{
			LinearLayout LinearSearch=(LinearLayout)findViewById(R.id.LinearSearch);
			EditText EditTextSearch=(EditText)findViewById(R.id.EditTextSearch);
	        if(LinearSearch!=null && EditTextSearch!=null){
	    		LinearLayout main=(LinearLayout) findViewById(R.id.mainFilter);
	    		main.removeView(LinearSearch);
	        	// 0 is View.VISIBLE.
	        	btnSearch.setVisibility(0);
	       			    	
	    	    FrameLayout frameMain = (FrameLayout)findViewById(R.id.frameMain);
	    	    int pixel35 = (int) (35 * Scale + 0.5f);
	    	    int pixel50 = (int) (50 * Scale + 0.5f);	    	    
	    	    RelativeLayout.LayoutParams fmp=(RelativeLayout.LayoutParams)frameMain.getLayoutParams();fmp.setMargins(0, pixel35, 0, pixel50);
	    	    frameMain.setLayoutParams(fmp);
	        	//************TEXT RELEASE************************************************
	        	if(adFilter.SearchText!=null && !adFilter.SearchText.equals("")){
	        		EditTextSearch.setText("");EditTextSearch.setHint("جستجوی...");
	        		adFilter.pageIndex=1;adFilter.SearchText="";
		        	Reload();
		        }
	        	//************TEXT RELEASE************************************************
	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	        }
		}catch(Exception e){}
	}
	/**
	 * Starts a new HomeShop instead of reloading this one, carrying adFilter_temp as string extras
	 * that onCreate reads back. Unset fields and the text "null" become "", which onCreate turns
	 * into null. PriceMin, PriceMax and SearchText are passed as they are, and pageIndex and
	 * CustomField_result are not passed at all.
	 */
	private void startSearch()
    {
        CloseKeyboard();
			Intent i = new Intent(context, HomeShop.class);
  			i.putExtra("SearchCityName",adFilter_temp.SearchCityName);	
  			i.putExtra("SearchCategoryID", (adFilter_temp.SearchCategoryID!=null && !adFilter_temp.SearchCategoryID.equals("") && !adFilter_temp.SearchCategoryID.equals("null")) ? String.valueOf(adFilter_temp.SearchCategoryID) : "");        			
			i.putExtra("IsHasShop", (adFilter_temp.IsHasShop!=null && !adFilter_temp.IsHasShop.equals("") && !adFilter_temp.IsHasShop.equals("null")) ? String.valueOf(adFilter_temp.IsHasShop) : "");
  			i.putExtra("IsVip", (adFilter_temp.IsVip!=null && !adFilter_temp.IsVip.equals("") && !adFilter_temp.IsVip.equals("null")) ? String.valueOf(adFilter_temp.IsVip) : "");
  			i.putExtra("IsZPay", (adFilter_temp.IsZPay!=null && !adFilter_temp.IsZPay.equals("") && !adFilter_temp.IsZPay.equals("null")) ? String.valueOf(adFilter_temp.IsZPay) : "");
  			i.putExtra("State_ID", (adFilter_temp.State_ID!=null && !adFilter_temp.State_ID.equals("") && !adFilter_temp.State_ID.equals("null")) ? String.valueOf(adFilter_temp.State_ID) : "");        			
			i.putExtra("PriceType_ID", (adFilter_temp.PriceType_ID!=null && !adFilter_temp.PriceType_ID.equals("") && !adFilter_temp.PriceType_ID.equals("null")) ? String.valueOf(adFilter_temp.PriceType_ID) : "");
  			i.putExtra("PriceMin", adFilter_temp.PriceMin);
  			i.putExtra("PriceMax", adFilter_temp.PriceMax);
  			i.putExtra("SearchText", adFilter_temp.SearchText);
  			i.putExtra("SpecialSale_No", (adFilter_temp.SpecialSale_No!=null && !adFilter_temp.SpecialSale_No.equals("") && !adFilter_temp.SpecialSale_No.equals("null")) ? String.valueOf(adFilter_temp.SpecialSale_No) : "");
  			i.putExtra("sortType", (adFilter_temp.sortType!=null && !adFilter_temp.sortType.equals("") && !adFilter_temp.sortType.equals("null")) ? String.valueOf(adFilter_temp.sortType) : "");
        	// This activity is not finished, so Back returns to the previous result list.
        	startActivityForResult(i,1);
        	overridePendingTransition(0, 0);
    }
	// Reloads the first page when a swipe refresh is triggered
	Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	adFilter.pageIndex=1;
	        Reload();
	        swipeView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	swipeView.setRefreshing(false);
	            }
	        }, 1000);
	    }
	};
	
	/**
	 * Keeps at most one list header: the view tagged "HeadObject" is removed before a new one is
	 * added. Category "0", "" or null means no header.
	 */
	private void CreateHeader(){
        if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("0"))
        {
        	LinearLayout lmain=new LinearLayout(context);
        	lmain.setTag("HeadObject");
        	lmain.setOrientation(LinearLayout.VERTICAL);
        		String catName=new tbl_ItemValue(context).Find(Long.parseLong(adFilter.SearchCategoryID)).Display_Name;
        		TextView tv=new TextView(context);tv.setText("فروشگاه های " + catName);tv.setGravity(Gravity.RIGHT);tv.setTypeface(typeface);
        		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);tv.setTextColor(getResources().getColor(R.color.GrayDark));tv.setPadding(5, 10, 20, 10);
        		lmain.addView(tv);
        	LinearLayout ll = (LinearLayout) grid.findViewWithTag("HeadObject");
            if (ll != null){grid.removeHeaderView(ll);}
            grid.addHeaderView(lmain);
        }
        else
        {
        	LinearLayout ll = (LinearLayout) grid.findViewWithTag("HeadObject");
            if (ll != null){grid.removeHeaderView(ll);}
        }        
    }
	/**
	 * Each call builds a new adapter and a new loader over the same adFilter at its current
	 * pageIndex, so callers set pageIndex to 1 first. The earlier loader is not stopped here. With
	 * no network only a toast is shown and the old list stays.
	 */
	public void Reload() {
        TextView footer = (TextView) footerLayout.findViewById(R.id.footer);
    	ProgressBar progressBar=(ProgressBar) footerLayout.findViewById(R.id.progressBar);
    	ImageView ImageSpinner=(ImageView) footerLayout.findViewById(R.id.ImageSpinner);
    	
    	if (new NetworkConnection(context).isNetworkAvailable()) {
    		// Started before the adapter and loader are assigned, but its result is applied in
    		// onPostExecute on the UI thread, after both fields have been set.
    		new GetServerTime(getResources().getString(R.string.ServerTimeUrl)).execute();
    		// 25 is the page size handed to the adapter along with the footer views.
    		prodAdapter = new ProdAdapterShop(HomeShop.this, adFilter,25, grid, footer, progressBar,ImageSpinner,main);
            grid.setAdapter(prodAdapter);
	        loaderTask=new LoaderTaskShop(adFilter,HomeShop.this, prodAdapter,main);
	        loaderTask.execute();
        } else {
            DialogBox.ShowToast(HomeShop.this, R.string.msgNoInternet, "Error", R.integer.Delay);
        }
    }
	/**
	 * Unboxes a list into an int array of the same length; an empty list gives an empty array.
	 */
	public static int[] convertIntegers(List<Integer> integers)
	{
	    int[] ret = new int[integers.size()];
	    for (int i=0; i < ret.length; i++)
	    {
	        ret[i] = integers.get(i).intValue();
	    }
	    return ret;
	}
	/**
	 * Fetches the server time once per Reload and passes it to the adapter and loader.
	 */
	class GetServerTime extends AsyncTask<Void, Void, String>{ 
    	private final String mUrl;
    	public GetServerTime(String Url) 
	    {
	    	mUrl = Url;
	    }
	    @Override
	    protected String doInBackground(Void... params) {
	        String JSON="";
	    	// A failed fetch returns "", which makes the JSONObject constructor throw; the catch
	    	// below then skips the update.
	    	try{JSON=new DownloadString().fetch(mUrl);}catch(Exception e){}
	        return JSON;
	    }
	    @Override
	    protected void onPostExecute(String JSON){
	    	super.onPostExecute(JSON);  
            try {	            
                // Expects an object whose "T" array holds objects with an "od" string; every
                // non-empty element is pushed, so the last one wins.
                JSONObject jsonObject = new JSONObject(JSON);
                JSONArray products = jsonObject.getJSONArray("T");	
                if(products.length()>0)
                {
                	for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    if(p.length()>0){
	                    String od=p.getString("od");                            
	                    prodAdapter.updateTimeServer(od);
	                    loaderTask.updateTimeServer(od);
                    }                    
                }}
            } catch (Exception ex) {}
	    }
	    /**
	     * Has no parameters, so it is picked over AsyncTask's varargs execute for the call in
	     * Reload. From Honeycomb on it uses the thread pool, so the time fetch runs alongside the
	     * loader instead of queueing behind it on the serial executor.
	     */
	    public synchronized void execute()
	    {        
	   	   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	               executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	   	   else
	               super.execute();
	   }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {return true;}
	@Override public boolean onPrepareOptionsMenu (Menu menu) {return super.onPrepareOptionsMenu(menu);}
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
            	// The hardware menu key opens the same menu page as the menu button.
            	openMenu(); return true;
        }
        return super.onKeyDown(keycode, e);
    }
    private void openMenu(){
    	Intent i = new Intent(context, MenuPage.class);
		i.putExtra("SearchCityName",adFilter.SearchCityName);
		i.putExtra("IsAdHome","0");
		startActivity(i);
		overridePendingTransition(0, 0);
    }
    @SuppressLint("InlinedApi")
	private void OpenFilter(){
	     dialog_Filter=new Dialog(context);		    	
		 dialog_Filter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog_Filter.setContentView(R.layout.popup_filtershop);
		 dialog_Filter.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		 dialog_Filter.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;				    			    	
		 WindowManager.LayoutParams params = dialog_Filter.getWindow().getAttributes();
		 params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		 params.width = WindowManager.LayoutParams.MATCH_PARENT;
		 dialog_Filter.getWindow().setAttributes(params);
		 
		 Linear_CustomField=(LinearLayout)dialog_Filter.findViewById(R.id.Linear_CustomField);
		 adFilter.Copy(adFilter_temp);
		 
		 ((ImageButton) dialog_Filter.findViewById(R.id.Button_Cancel)).setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	                // Cancel copies the snapshot back into adFilter, undoing category or state
	                // picks made while the dialog was open.
	                adFilter_temp.Copy(adFilter);
	                dialog_Filter.dismiss();
	            }
	     });
		//**********BEGIN ClearFilter
		((TextView) dialog_Filter.findViewById(R.id.Text_ClearFilter)).setTypeface(typeface);
		LinearLayout Button_ClearFilter=(LinearLayout) dialog_Filter.findViewById(R.id.Button_ClearFilter);
    	// Clear is active only if a filter existed when the dialog opened; otherwise it gets the
    	// disabled background and no listener.
    	if(existFilter()){
    		Button_ClearFilter.setBackground(getResources().getDrawable(R.drawable.apptheme_btn_default_normal_red_light));
    		Button_ClearFilter.setOnClickListener(new View.OnClickListener(){
            	@Override
            	public void onClick(View v){
                	// Category and state become "0", which existFilter treats as unset; the flags
                	// become "", and sortType "0" selects newest first.
                	adFilter.pageIndex=1;adFilter.SearchCategoryID="0";adFilter.PriceType_ID="";adFilter.PriceMin="";adFilter.PriceMax="";adFilter.SearchText="";adFilter.State_ID="0";adFilter.CustomField_result="";adFilter.SpecialSale_No="";adFilter.sortType="0";adFilter.IsHasShop="";adFilter.IsVip="";adFilter.IsZPay="";            
                	Spinner_SpesialSale.setSelection(0);
                	
                	CheckBox chVipExtra=(CheckBox)findViewById(R.id.chVipExtra);
                	CheckBox chZPayExtra=(CheckBox)findViewById(R.id.chZPayExtra);
                	CheckBox chAdToShopExtra=(CheckBox)findViewById(R.id.chAdToShopExtra);
                	// The flags were just set to "", so every quick checkbox ends unchecked. Each
                	// one that changes fires its listener, which may reload on its own before the
                	// Reload below.
                	if(adFilter.IsVip!=null && adFilter.IsVip.equals("1")){
                        chVipExtra.setChecked(true);
                    }
                	else{
                        chVipExtra.setChecked(false);
                    }
                	if(adFilter.IsZPay!=null && adFilter.IsZPay.equals("1")){
                        chZPayExtra.setChecked(true);
                    }
                	else{chZPayExtra.setChecked(false);}
                	if(adFilter.IsHasShop!=null && adFilter.IsHasShop.equals("1")){
                        chAdToShopExtra.setChecked(true);
                    }
                	else{
                        chAdToShopExtra.setChecked(false);
                    }
                	
                	View lmain = grid.findViewWithTag("HeadObject");
                    if (lmain != null){grid.removeHeaderView(lmain);}
                	
		            Reload();
		            dialog_Filter.dismiss();
		            if(existFilter()){imgFilterExtra.setImageResource(R.drawable.filtered);}
                	else{imgFilterExtra.setImageResource(R.drawable.filter);}
            	}
        	});
	    }
	    else{
	    	Button_ClearFilter.setBackground(getResources().getDrawable(R.drawable.apptheme_btn_default_disabled_red_light));
	    }		        
        //**********END ClearFilter
	    ((TextView) dialog_Filter.findViewById(R.id.Text_SetFilter)).setTypeface(typeface);
        ((LinearLayout)dialog_Filter.findViewById(R.id.Button_SetFilter)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                goSearch();
            }
        });
        ((TextView) dialog_Filter.findViewById(R.id.ftxt1)).setTypeface(typeface);
        ((TextView) dialog_Filter.findViewById(R.id.ftxt2)).setTypeface(typeface);
        ((TextView) dialog_Filter.findViewById(R.id.ftxt3)).setTypeface(typeface);
        ((TextView) dialog_Filter.findViewById(R.id.ftxt4)).setTypeface(typeface);
        ((TextView) dialog_Filter.findViewById(R.id.ftxt5)).setTypeface(typeface);
        
        Button_Category=(Button) dialog_Filter.findViewById(R.id.Button_Category);
        Button_Category.setTypeface(typeface);
        // Shows the chosen category's name, or the fallback label when the category is null, "" or
        // "0".
        if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("0")){
            String strCat=new tbl_ItemValue(HomeShop.this).Find(Long.parseLong(adFilter.SearchCategoryID)).Display_Name;
            Button_Category.setText(strCat);
        }
        else{
            Button_Category.setText("همه");
        }
        Button_Category.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog_category=new Dialog(context);		    	
		    	dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialog_category.setContentView(R.layout.popup_category);
		    	dialog_category.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		    	dialog_category.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;				    			    	
		    	
		    	CategoryFlipper = (ViewFlipper) dialog_category.findViewById(R.id.CategoryFlipper);		    	
		    	// -1 loads the top-level categories into the flipper.
		    	ChangeCategory(-1);
		    	dialog_category.show();
            }
        });
        chHasShop = (CheckBox) dialog_Filter.findViewById(R.id.chHasShop);
        chHasShop.setTypeface(typeface);
        // "0" and "" both show the box unchecked, matching goSearch writing "0" and the quick
        // checkboxes writing "".
        if(adFilter.IsHasShop!=null && !adFilter.IsHasShop.equals("") && !adFilter.IsHasShop.equals("0")){
            chHasShop.setChecked(true);
        }else{
            chHasShop.setChecked(false);
        }
        chVip = (CheckBox) dialog_Filter.findViewById(R.id.chVip);
        chVip.setTypeface(typeface);
        if(adFilter.IsVip!=null && !adFilter.IsVip.equals("") && !adFilter.IsVip.equals("0")){
            chVip.setChecked(true);
        }else{
            chVip.setChecked(false);
        }
        chZPay = (CheckBox) dialog_Filter.findViewById(R.id.chZPay);
        chZPay.setTypeface(typeface);
        if(adFilter.IsZPay!=null && !adFilter.IsZPay.equals("") && !adFilter.IsZPay.equals("0")){
            chZPay.setChecked(true);
        }else{
            chZPay.setChecked(false);
        }
        
        Button_State=(Button) dialog_Filter.findViewById(R.id.Button_State);
        Button_State.setTypeface(typeface);
        // The state label is looked up only when State_ID is non-null and not "0"; parseLong needs
        // a numeric value.
        if(adFilter.State_ID!=null && !adFilter.State_ID.equals("0")){
            String str_State=new tbl_ItemValue(HomeShop.this).Find(Long.parseLong(adFilter.State_ID)).Display_Name;
            Button_State.setText(str_State);
        }
        else{
            Button_State.setText("همه");
        }
        Button_State.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog_category=new Dialog(context);		    	
		    	dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialog_category.setContentView(R.layout.popup_state);
		    	dialog_category.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		    	dialog_category.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;			
		    	List_State=(ListView)dialog_category.findViewById(R.id.List_State);		    	
		    	SelectState();
		    	dialog_category.show();
            }
        });
        
        // Item values are what goSearch stores: 0 clears SpecialSale_No, 1 and 2 are stored as "1"
        // and "2".
        List<Item> listSpesialSale = new ArrayList<Item>();
        Spinner_SpesialSale = (Spinner) dialog_Filter.findViewById(R.id.Spinner_SpesialSale);
		listSpesialSale.add(new Item(0, "همه"));
		listSpesialSale.add(new Item(1, "حراج"));
		listSpesialSale.add(new Item(2, "فروش ویژه"));
		SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, listSpesialSale);
		Spinner_SpesialSale.setAdapter(FieldListValueAdapter);
		// Read from the snapshot: "1" selects the second entry, and any other non-empty value
		// selects the third.
		if(adFilter_temp.SpecialSale_No!=null && !adFilter_temp.SpecialSale_No.equals("")){
        	if(adFilter_temp.SpecialSale_No.equals("1")){Spinner_SpesialSale.setSelection(1);}
        	else{Spinner_SpesialSale.setSelection(2);}
        }else{Spinner_SpesialSale.setSelection(0);}
		
		CheckBox_Newer=(CheckBox)dialog_Filter.findViewById(R.id.CheckBox_Newer);
        CheckBox_Liker=(CheckBox)dialog_Filter.findViewById(R.id.CheckBox_Liker);        
        CheckBox_Newer.setTypeface(typeface);
        CheckBox_Liker.setTypeface(typeface);
        
        // The two sort boxes act as a radio pair: tapping either checks it and unchecks the other.
        CheckBox_Newer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox_Liker.setChecked(false);
				CheckBox_Newer.setChecked(true);				
			}
		});
        CheckBox_Liker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox_Newer.setChecked(false);
				CheckBox_Liker.setChecked(true);
			}
		});
        
        // sortType "1" checks the likes box, while null, "" or "0" checks the newest box; any
        // other value leaves both as the layout set them.
        if(adFilter_temp.sortType!=null && !adFilter_temp.sortType.equals("") && !adFilter_temp.sortType.equals("0")){
        	if(adFilter_temp.sortType.equals("1")){
        		CheckBox_Liker.setChecked(true);
        		CheckBox_Newer.setChecked(false);
        	}
        }else{
        	CheckBox_Newer.setChecked(true);
    		CheckBox_Liker.setChecked(false);
        }
        
        // Setting IsOpenSearch before building the fields lets the spinner listeners reapply saved
        // values as selections fire. With category "0" LoadCustomFields finds no fields and hides
        // the area.
        if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("")){
        	IsOpenSearch=true;
        	LoadCustomFields(Long.parseLong(adFilter.SearchCategoryID));
        	LoadCustomFieldsValue();
        }
        
        dialog_Filter.show();	         
	}
    /**
     * Turns the dialog state into adFilter, reloads page 1, then syncs the quick checkboxes,
     * search hint, header and filter icon. Linear_CustomField is set in OpenFilter, so this runs
     * only from that dialog.
     */
    private void goSearch(){
        String strCustom="";        
        LinearLayout Linear_Custom=Linear_CustomField;
        // Each row is tried both as a spinner row and as a text box; the cast that does not fit
        // throws and is ignored.
        for(int j = 0; j < Linear_Custom.getChildCount(); j++){
            try{
            	Spinner sub = (Spinner) ((LinearLayout)Linear_Custom.getChildAt(j)).getChildAt(0);
                Long Field_ID=Long.parseLong(sub.getTag().toString());
                tbl_ItemValue_Field f=new tbl_ItemValue_Field(context).Find(Field_ID);	                    
                Item pr=(Item)sub.getSelectedItem();
                long val=pr.getValue();
                // Builds "name=value&" pairs; for example a list field "color" set to 12 and a
                // text field "km" holding 5000 give "color=12&km=5000&". The placeholder, value 0,
                // is written as "color=&".
                strCustom+=f.Name+"="+((val==0)?"":String.valueOf(val))+"&";
            }catch(Exception e){}
            try{
            	EditText et = (EditText) Linear_Custom.getChildAt(j);
            	strCustom+=et.getTag().toString()+"="+et.getText().toString()+"&";
            }catch(Exception e){}
        }
        adFilter.CustomField_result=strCustom;
        
        // Unchecked boxes are stored as "0", not "" as the quick checkboxes store them;
        // existFilter treats both as unset.
        adFilter.IsHasShop=chHasShop.isChecked()?"1":"0";
        adFilter.IsVip=chVip.isChecked()?"1":"0";
        adFilter.IsZPay=chZPay.isChecked()?"1":"0";
        
        Object pr = Spinner_SpesialSale.getSelectedItem();
        if(pr==null){adFilter.SpecialSale_No="";}
        else{long prv=((Item)pr).Value;if(prv==0){adFilter.SpecialSale_No="";}else{adFilter.SpecialSale_No=String.valueOf(prv);}}
        
        if(CheckBox_Newer.isChecked()){adFilter.sortType="0";}
        else if(CheckBox_Liker.isChecked()){adFilter.sortType="1";}
        else{adFilter.sortType="0";}
        
        adFilter.pageIndex=1;
        
        dialog_Filter.dismiss();
        // Reloads before syncing the quick checkboxes; each one that changes then fires its own
        // listener, which reloads again if this load has already finished.
        Reload();
        
        CheckBox chVipExtra=(CheckBox)findViewById(R.id.chVipExtra);
    	CheckBox chZPayExtra=(CheckBox)findViewById(R.id.chZPayExtra);
    	CheckBox chAdToShopExtra=(CheckBox)findViewById(R.id.chAdToShopExtra);
    	chVipExtra.setChecked(chVip.isChecked());
    	chZPayExtra.setChecked(chZPay.isChecked());
    	chAdToShopExtra.setChecked(chHasShop.isChecked());
    	
    	EditText EditTextSearch=(EditText)findViewById(R.id.EditTextSearch);
		if(EditTextSearch !=null){EditTextSearch.setHint(SearchTextHint);}
    	
    	CreateHeader();
    	
    	if(existFilter()){imgFilterExtra.setImageResource(R.drawable.filtered);}
        else{imgFilterExtra.setImageResource(R.drawable.filter);}
    }
	/**
	 * Refills the custom fields from CustomField_result by finding each field name and taking the
	 * text up to the next "&". For "color=12&km=5000&", km gives "5000". A missing name or an
	 * empty value throws, is caught, and leaves that field as it is.
	 */
	private void LoadCustomFieldsValue(){
    	String strCustom=adFilter.CustomField_result;
        LinearLayout Linear_Custom=Linear_CustomField;
        for(int j = 0; j < Linear_Custom.getChildCount(); j++){
            try{
                Spinner sub = (Spinner) ((LinearLayout)Linear_Custom.getChildAt(j)).getChildAt(0);
                Long Field_ID=Long.parseLong(sub.getTag().toString());
                tbl_ItemValue_Field f=new tbl_ItemValue_Field(context).Find(Field_ID);                    
                String cut=strCustom.substring(strCustom.indexOf(f.Name));
                String cu=cut.substring(0, cut.indexOf("&"));cu=cu.replace(f.Name+"=", "");                    
                for(int k=0;k<sub.getCount();k++){
                    Item d = (Item) sub.getItemAtPosition(k);
                    if(d.getValue()==Long.parseLong(cu)){
                        // Selecting with animation fires the spinner's listener, which can refill
                        // dependent spinners and call this method again while IsOpenSearch is
                        // true.
                        sub.setSelection(k, true);
                        break;
                    }
                }
            }catch(Exception e){}
            try{
            	EditText et = (EditText) Linear_Custom.getChildAt(j);
            	String cut=strCustom.substring(strCustom.indexOf(et.getTag().toString()));
            	String cu=cut.substring(0, cut.indexOf("&"));cu=cu.replace(et.getTag().toString()+"=", "");
            	et.setText(cu);
            }catch(Exception e){}                                        
        }
    }
    /**
     * Adds a page of categories under ParentID to the picker's flipper. Any non-back row sets
     * adFilter.SearchCategoryID, the button label and the search hint, then closes the dialog.
     */
    @SuppressLint("ResourceAsColor") public void ChangeCategory(final long ParentID){
        ListView lst = new ListView(context);
        lst.setId(R.id.ListCity);lst.setDividerHeight(0);
        lst.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        List<String>TextList = new ArrayList<String>();
        List<String>ValueList = new ArrayList<String>();
        List<String>ImageList = new ArrayList<String>();
        List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID,ParentID);            
        // Pages below the top level start with a back row whose value is "0"; the click handler
        // treats 0 as go back.
        if(ParentID!=-1){
            TextList.add("بازگشت");
            ValueList.add("0");
            ImageList.add("");
        }
        for (int i = 0; i < categories.size(); i++){
            tbl_ItemValue t = categories.get(i);
            TextList.add(t.Display_Name);
            ValueList.add(String.valueOf(t.ID));
            // Top-level rows get icons by position, 0 to 9, with "car_b" from the tenth on; lower
            // pages reuse imageIDstr, the icon tag of the row tapped last.
            if(ParentID==-1){
                switch(i){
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
            else{
                ImageList.add(imageIDstr);
            }
        }
        CustomItem adapter = new CustomItem((android.app.Activity) context, TextList, ValueList,ImageList);		    	
        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
            @SuppressLint({ "InlinedApi", "NewApi" })
			@Override
            public void onItemClick(AdapterView<?> av, View v, int position,	long id) { 
                Object tag = null;
                ImageView imgIcon = (ImageView) v.findViewById(R.id.list_item_Icon);
                if (imgIcon != null){tag = imgIcon.getTag();}
                if (tag != null){imageIDstr=tag.toString();}                         
                TextView val = (TextView) v.findViewById(R.id.list_item_value);
                long ParentID = Long.parseLong((String) val .getText());
                if(ParentID==0){
                	CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation((android.app.Activity) context, R.anim.push_left_in));
                    CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation((android.app.Activity) context, R.anim.push_left_out));
                    // Going back flips to the previous page; once the animation ends, the last
                    // page is removed in a posted runnable, so the flipper is not changed while
                    // the animation callback runs.
                    CategoryFlipper.showPrevious(); 
                    Animation animation1 = CategoryFlipper.getInAnimation();
                    animation1.setAnimationListener(new Animation.AnimationListener(){                      
                        @Override public void onAnimationStart(Animation animation) {}
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Handler handler = new Handler(); 
                            handler.post(new Runnable(){
                                @Override
                                public void run(){
                                    CategoryFlipper.removeViewAt(CategoryFlipper.getChildCount() - 1);
                                }
                            });                              
                        }
                    });                        		                    	
                }
                else{
                	TextView txt = (TextView) v.findViewById(R.id.list_item_text);
		            Button_Category.setText(txt.getText());
		            SearchTextHint = "جستجو در " + txt.getText();
		            adFilter.SearchCategoryID = String.valueOf(ParentID);                        
		            dialog_category.dismiss();
                }                
            }                   
        });
        // The new page is shown at once only when the flipper already held a page; the first page
        // is shown by being the only child.
        if(ParentID!=0){
            CategoryFlipper.addView(lst);
            CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation((android.app.Activity) context, R.anim.push_right_out));
            CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation((android.app.Activity) context, R.anim.push_right_in));
            if(CategoryFlipper.getChildCount()>1){CategoryFlipper.showNext();}
        }                
    }
    /**
     * Rebuilds the custom field area for a category: one spinner row per list field and one text
     * box for every other type. goSearch and LoadCustomFieldsValue rely on each row having the
     * spinner as child 0.
     */
    private void LoadCustomFields(long CategoryID){
        final LinearLayout Linear_Custom=Linear_CustomField;
        Linear_Custom.removeAllViews();
        
        List<Object> obj = new ArrayList<Object>();
		List<tbl_ItemValue_Field> Data=new ArrayList<tbl_ItemValue_Field>();	
        
        // Collect the fields of the category and all its parents
        Long cID=CategoryID;
        // Climbs Parent_ID links until null or 0; with category 0 the loop does not run and the
        // area is hidden.
        while(cID!=null && !cID.toString().equals("0")){
            long cLID=Long.parseLong(cID.toString());
            List<tbl_ItemValue_Field> D=new tbl_ItemValue_Field(context).Select(cLID,true);
            if(D!=null && D.size()>0){obj.add(D);}            
            cID=new tbl_ItemValue(context).Find(cLID).Parent_ID;
        }
        
		// The lists are added in reverse, so ancestor fields come before the category's own; for
		// category 205 under 120 under the root, the fields of 120 come first, then those of 205.
		for(int i=obj.size()-1;i>=0;i--){Data.addAll((List<tbl_ItemValue_Field>) obj.get(i));}
        if(Data!=null && Data.size()>0){
            Linear_Custom.setVisibility(LinearLayout.VISIBLE);
            // Field type IDs are looked up by their resource names; each Find result is read with
            // .ID, so all six rows must exist.
            long FieldType_ID=new tbl_Item(context).Find(getResources().getString(R.string.FieldType_Name)).ID;
	        long FieldType_List_ID=new tbl_ItemValue(context).Find(FieldType_ID,getResources().getString(R.string.FieldType_List_Name)).ID;	
	        long FieldType_int_ID=new tbl_ItemValue(context).Find(FieldType_ID,getResources().getString(R.string.FieldType_int_Name)).ID;
	        long FieldType_double_ID=new tbl_ItemValue(context).Find(FieldType_ID,getResources().getString(R.string.FieldType_double_Name)).ID;
	        long FieldType_Text_ID=new tbl_ItemValue(context).Find(FieldType_ID,getResources().getString(R.string.FieldType_Text_Name)).ID;	        
	        long FieldType_Price_ID=new tbl_ItemValue(context).Find(FieldType_ID,getResources().getString(R.string.FieldType_Price_Name)).ID;
	        typeface = TypeFace.Create(context);
            for (final tbl_ItemValue_Field item : Data){
            	if(item.FieldType_ID==FieldType_List_ID){
            		LinearLayout ll=new LinearLayout(context);ll.setOrientation(LinearLayout.HORIZONTAL);
                	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                	ll.setLayoutParams(lp);ll.setGravity(Gravity.RIGHT);
                		LinearLayout llt=new LinearLayout(context);llt.setOrientation(LinearLayout.HORIZONTAL);
                		llt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.4f));llt.setGravity(Gravity.RIGHT);                                        
	                		TextView tv = new TextView(context);tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	                		tv.setPadding(0, 8, 0, 0);tv.setTypeface(typeface);
	                		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);tv.setTextColor(Color.parseColor("#FF6F5499"));tv.setGravity(Gravity.RIGHT);
	                		tv.setText(item.Display_Name);llt.addView(tv);		                		
                        
	                		// Fields whose parent is this field depend on it; hasChild and their
	                		// IDs go into every Item of the spinner, so a selection knows which
	                		// spinners to refill.
	                		List<tbl_ItemValue_Field>rels=new tbl_ItemValue_Field(context).SelectByParent(item.ID);
	            			final boolean hasChild= rels.size()>0?true:false;
	                        final List<Long>ParentIDs=new ArrayList<Long>();
	                        for(int i=0;i<rels.size();i++){ParentIDs.add(rels.get(i).ID);}
	                        
	                        // The spinner is added before the label container, so it is child 0 of
	                        // the row as goSearch expects; the 0.7 and 0.4 weights share the row
	                        // between them.
	                        Spinner sp = new Spinner(context);sp.setPadding(0, 0, 0, 7);sp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.7f));tv.setGravity(Gravity.LEFT);                                        
	                        sp.setBackground(getResources().getDrawable(R.drawable.apptheme_spinner_background_holo_light));
	                        // Top-level list fields are filled with their values now; dependent
	                        // fields, handled below, start with only the placeholder row.
	                        if(item!=null && item.Parent_ID==0){
		            			List<tbl_ListFieldValue> FieldListValue=new tbl_ListFieldValue(context).Select(item.ID,true);
		            			List<Item> FieldListValueItem=new ArrayList<Item>();
		            			FieldListValueItem.add(new Item(0, "انتخاب نمایید",0, hasChild,ParentIDs,item.ID,null));		            			
		            			for(int i=0;i<FieldListValue.size();i++){
		            				tbl_ListFieldValue f=FieldListValue.get(i);
		            				FieldListValueItem.add(new Item (f.ID, f.Display_Name,f.Parent_ID, hasChild,ParentIDs,item.ID,null));                                    		
		            			}
		            			SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, FieldListValueItem);		            			
		            			sp.setAdapter(FieldListValueAdapter);sp.setTag(item.ID);		                                        
		                        // Any touch on a custom spinner ends the restore phase, so the
		                        // user's later choices are not overwritten by saved values.
		                        sp.setOnTouchListener(new View.OnTouchListener(){@Override @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View arg0,MotionEvent arg1){IsOpenSearch=false;return false;}});
		                        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		                        	
		                            @Override
		                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){		                                
		                                Item x = (Item) adapterView.getSelectedItem();
		                                // Refills each spinner whose field ID is in the chosen
		                                // item's dependent list, using values under the selected
		                                // value; for example picking 31 on a brand field refills
		                                // the dependent model spinner with entries under 31. The
		                                // placeholder, value 0, refills nothing.
		                                if(x.gethasChild()){
		                                    for(int i = 0; i < Linear_Custom.getChildCount(); i++){
		                                        try{	                                            		
		                                            Spinner sub = (Spinner) ((LinearLayout)Linear_Custom.getChildAt(i)).getChildAt(0);
		                                            long Parent_ID = Long.parseLong(sub.getTag().toString());
		                                            List<Long>PIDs = (List<Long>) x.getTag1();
		                                            List<tbl_ItemValue_Field>rels = new tbl_ItemValue_Field(context).SelectByParent(Parent_ID);
		                                            List<Long>ParentIDs=new ArrayList<Long>();
		                                            for(int j=0;j<rels.size();j++){ParentIDs.add(rels.get(j).ID);}
		                                            if (Parent_ID != 0 && x.getValue() != 0 && PIDs.contains(Parent_ID)){                                                
		                                                List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(Parent_ID, x.getValue(),true);                                                
		                                                List<Item> FieldListValueItem = new ArrayList<Item>();
		                                                FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild, ParentIDs, Parent_ID, null));
		                                                for (int j = 0; j < FieldListValue.size(); j++) {
		                                                    tbl_ListFieldValue f = FieldListValue.get(j);
		                                                    FieldListValueItem.add(new Item(f.ID, f.Display_Name, f .Parent_ID, hasChild, ParentIDs, Parent_ID, null));
		                                                }		                                                
		                                                SpinAdapter FieldListValueAdapter = new SpinAdapter( context, android.R.layout.simple_spinner_item, FieldListValueItem);
		                                                sub.setAdapter(FieldListValueAdapter);	                                                
		                                            }
		                                        }catch(Exception e){}
		                                    }	                                    
	                                   }
		                                // During the restore phase every selection reapplies the
		                                // saved values, so a dependent spinner refilled above can
		                                // get its saved choice back.
		                                if(IsOpenSearch){LoadCustomFieldsValue();}
			                        }
			                        @Override
			                        public void onNothingSelected(AdapterView<?> adapter){}
			                    });

		                        ll.addView(sp);ll.addView(llt);Linear_Custom.addView(ll);
		            		}
	                        // Dependent list fields start with only the placeholder and are filled
	                        // when their parent changes. Their listener matches the one above
	                        // except that new Items carry the selected value, not the field ID, as
	                        // their sixth argument.
	                        if(item.Parent_ID!=0){		            			
		            			List<Item> FieldListValueItem=new ArrayList<Item>();
		            			FieldListValueItem.add(new Item(0, "انتخاب نمایید",0, hasChild));
		            			SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, FieldListValueItem);
		            			FieldListValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		            			sp.setAdapter(FieldListValueAdapter);sp.setTag(item.ID);		                                        
		                        sp.setOnTouchListener(new View.OnTouchListener(){@Override @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View arg0,MotionEvent arg1){IsOpenSearch=false;return false;}});
		                        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		                            @Override
		                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){		                                
		                                Item x = (Item) adapterView.getSelectedItem();
		                                if(x.gethasChild()){
		                                    for(int i = 0; i < Linear_Custom.getChildCount(); i++){
		                                        try{	                                            		
		                                            Spinner sub = (Spinner) ((LinearLayout)Linear_Custom.getChildAt(i)).getChildAt(0);
		                                            long Parent_ID = Long.parseLong(sub.getTag().toString());
		                                            List<Long>PIDs = (List<Long>) x.getTag1();
		                                            List<tbl_ItemValue_Field>rels = new tbl_ItemValue_Field(context).SelectByParent(Parent_ID);
		                                            List<Long>ParentIDs=new ArrayList<Long>();
		                                            for(int j=0;j<rels.size();j++){ParentIDs.add(rels.get(j).ID);}
		                                            if (Parent_ID != 0 && x.getValue() != 0 && PIDs.contains(Parent_ID)) {
		                                                List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(Parent_ID, x.getValue(),true);
		                                                List<Item> FieldListValueItem = new ArrayList<Item>();	                                                
		                                                FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild, ParentIDs, x.getValue(), null));
		                                                for (int j = 0; j < FieldListValue.size(); j++) {
		                                                    tbl_ListFieldValue f = FieldListValue.get(j);
		                                                    FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild, ParentIDs, x.getValue(), null));
		                                                }
		                                                SpinAdapter FieldListValueAdapter = new SpinAdapter( context, android.R.layout.simple_spinner_item, FieldListValueItem);
		                                                sub.setAdapter(FieldListValueAdapter);	                                                
		                                            }
		                                        }catch(Exception e){}
		                                    }	                                    
		                                }
		                                if(IsOpenSearch){LoadCustomFieldsValue();}
		                            }
		                            @Override
		                            public void onNothingSelected(AdapterView<?> adapter){}
		                        });
		                        ll.addView(sp);ll.addView(llt);Linear_Custom.addView(ll);
		            		}	                        
                	}
                else{
                	// Non-list fields become text boxes tagged with the field name, which goSearch
                	// writes as the key, and hinted with the display name.
                	EditText et=new EditText(context);et.setBackground(getResources().getDrawable(R.drawable.apptheme_edit_text_holo_light));et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);et.setTypeface(typeface);
                	if(item.FieldType_ID==FieldType_int_ID){et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);}
	                else if(item.FieldType_ID==FieldType_double_ID){et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);}
	                else if(item.FieldType_ID==FieldType_Text_ID){et.setInputType(InputType.TYPE_CLASS_TEXT);}
	                else if(item.FieldType_ID==FieldType_Price_ID){
	                	et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	                	et.addTextChangedListener(new TextWatcher() {
	            			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            			private boolean isEdiging;	            			
	            			@Override
	            			public void afterTextChanged(Editable s) {
	            				// s.replace triggers afterTextChanged again; isEdiging stops that
	            				// nested call from reformatting a second time.
	            				if (!isEdiging){
	            					if(s!=null && !s.equals("")){
	                    				isEdiging = true;
		            					// Drops every character that is not a digit, including any
		            					// decimal point, then adds thousands separators; "1234567"
		            					// becomes "1,234,567", and an all-symbol entry clears the
		            					// box.
		            					String str = s.toString().replaceAll("[^\\d]", "");	            
		                				if(!str.equals("")){
		                					double s1 = Double.parseDouble(ir.BRARENEX.Common.Number.toEnglishNumber(str));
		                					NumberFormat nf2=NumberFormat.getInstance(Locale.ENGLISH);
		                					((DecimalFormat)nf2).applyPattern("###,###.###");
		                					s.replace(0, s.length(), nf2.format(s1));
		                				}else{s.replace(0, s.length(), "");}	                    			
		                				isEdiging = false;
	                				}	                    			
	            				}
	            			}
	            		});	                	
	                }
                	et.setTag(item.Name);et.setHint(item.Display_Name);Linear_Custom.addView(et);                	
                }                
            }       
        }
        else
        {Linear_Custom.setVisibility(LinearLayout.INVISIBLE);}
    }
    /**
     * Fills the state picker with the states of the current city, with a filter box that rebuilds
     * the list on each edit. A tapped state is written straight into adFilter.State_ID, which
     * Cancel in the filter dialog restores.
     */
    public void SelectState(){
        final List<String> TextList = new ArrayList<String>();
        final List<String> ValueList = new ArrayList<String>();
        tbl_ItemValue cityItem=new tbl_ItemValue(HomeShop.this).Find(City_ID,adFilter.SearchCityName);
        final long idCity=cityItem==null?0:cityItem.ID;
        // When the city name has no row, -2 is passed as the parent key instead of 0.
        long cid=idCity==0?-2:idCity;            
        List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(State_ID,cid);
        for (int i = 0; i < categories.size(); i++){
            tbl_ItemValue t = categories.get(i);
            TextList.add(t.Display_Name);
            ValueList.add(String.valueOf(t.ID));
        }
        CustomItem adapter = new CustomItem((android.app.Activity) context, TextList, ValueList);
        List_State.setAdapter(adapter);
        
        EditText txtSearch=(EditText)dialog_category.findViewById(R.id.txtSearch);	 
        typeface = TypeFace.Create(HomeShop.this);
        txtSearch.setTypeface(typeface);
        txtSearch.addTextChangedListener(new TextWatcher() {
             public void onTextChanged(CharSequence s, int start, int before, int count){}
             public void beforeTextChanged(CharSequence s, int start, int count, int after){}
             public void afterTextChanged(Editable s)
             {
                final List<String> TextList = new ArrayList<String>();
                final List<String> ValueList = new ArrayList<String>();
                long cid=idCity==0?-2:idCity;
                List<tbl_ItemValue> categories;
                if(s.toString().equals("")){
                    categories = new tbl_ItemValue(context).Select(State_ID,cid);
                }else{	
                    // Typed text goes through Number.toPersian before matching, as in the city
                    // dialog.
                    String Filter=ir.BRARENEX.Common.Number.toPersian(s.toString());  
                    categories = new tbl_ItemValue(context).Select(State_ID,cid,Filter);
                }
                for (int i = 0; i < categories.size(); i++){
                    tbl_ItemValue t = categories.get(i);
                    TextList.add(t.Display_Name);
                    ValueList.add(String.valueOf(t.ID));
                }
                final CustomItem adapter = new CustomItem((android.app.Activity) context, TextList, ValueList);			    
                List_State.setAdapter(adapter);
            }});
        List_State.setOnItemClickListener(new AdapterView.OnItemClickListener() {								
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,	long id) {
                TextView val = (TextView) v.findViewById(R.id.list_item_value);
                long ParentID = Long.parseLong((String) val .getText());
                // Rows whose value is 0 are ignored; line breaks are removed from the name before
                // it is shown on the button.
                if(ParentID!=0){
                    TextView txt = (TextView) v.findViewById(R.id.list_item_text);
                    Button_State.setText(txt.getText().toString().replace("\n",""));                                
                    adFilter.State_ID=String.valueOf(ParentID);	
		            dialog_category.dismiss();
                }                
            }                   
        });    	
    }
    /**
     * Decides between the filled and empty filter icon and enables Clear. "", "null" and "0" count
     * as unset for category, shop, VIP, pay and state. SearchText and sortType are not checked, so
     * a text search alone leaves the icon empty, while PriceType_ID "0" counts as set.
     */
    public boolean existFilter(){return ((adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("null") && !adFilter.SearchCategoryID.equals("0"))
                                      || (adFilter.IsHasShop!=null && !adFilter.IsHasShop.equals("") && !adFilter.IsHasShop.equals("null") && !adFilter.IsHasShop.equals("0"))
                                      || (adFilter.IsVip!=null && !adFilter.IsVip.equals("") && !adFilter.IsVip.equals("null") && !adFilter.IsVip.equals("0"))
                                      || (adFilter.IsZPay!=null && !adFilter.IsZPay.equals("") && !adFilter.IsZPay.equals("null") && !adFilter.IsZPay.equals("0"))
                                      || (adFilter.State_ID!=null && !adFilter.State_ID.equals("") && !adFilter.State_ID.equals("null") && !adFilter.State_ID.equals("0"))
                                      || (adFilter.PriceType_ID!=null && !adFilter.PriceType_ID.equals("") && !adFilter.PriceType_ID.equals("null"))
                                      || (adFilter.PriceMin!=null && !adFilter.PriceMin.equals("") && !adFilter.PriceMin.equals("0"))
                                      || (adFilter.PriceMax!=null && !adFilter.PriceMax.equals("") && !adFilter.PriceMax.equals("0"))
                                      || (adFilter.SpecialSale_No!=null && !adFilter.SpecialSale_No.equals("") && !adFilter.SpecialSale_No.equals("null"))                                      
                                      );}
	@Override
    public void onConfigurationChanged (final Configuration newConfig){
    	super.onConfigurationChanged(newConfig);    	
    	// Closes the menu dialog on rotation or other configuration changes so it is not left open
    	// across them.
    	if(pw_Menu!=null && pw_Menu.isShowing()){pw_Menu.dismiss();}	        
    }
    @Override
     public void onBackPressed() {
    	// Back first closes the open popup, checked in this fixed order, and only then leaves the
    	// screen.
    	if(pw_Menu!=null && pw_Menu.isShowing()){pw_Menu.dismiss();}
    	else if(pw_City!=null && pw_City.isShowing()){pw_City.dismiss();}    	
    	else if(pw_Error!=null && pw_Error.isShowing()){pw_Error.dismiss();}
    	else if(pw_Image!=null && pw_Image.isShowing()){pw_Image.dismiss();}
        else{
        	Bundle extras = getIntent().getExtras();
            // When launched with ClearActivity "1", Back opens Home for the current city before
            // this screen finishes.
            if (extras != null && extras.getString("ClearActivity")!=null && extras.getString("ClearActivity").equals("1")){
            	tbl_ItemValue ItemValue=new tbl_ItemValue(context).Find(City_ID,adFilter.SearchCityName);
				Intent i = new Intent(context, Home.class);
    			i.putExtra("C", "null");
                i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
    			startActivity(i);
            }
            this.finish();
        }
     }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK updates the list; it writes the returned like count
		// into the last tapped row. If no row was tapped, the null LastCell throws and the catch
		// ignores it.
		if(requestCode==1 && resultCode==RESULT_OK && data!=null){
			try{
				String LastShopLikes=data.getStringExtra("LastShopLikes");
				if(LastShopLikes!=null && !LastShopLikes.equals("")){
					TextView tv=(TextView)LastCell.findViewById(R.id.LikeText);
					if(tv!=null){tv.setText(LastShopLikes);}
				}
			}catch(Exception e){}
		}
	}
    @Override
    protected void onResume(){
    	super.onResume();
    	// Closes an empty search bar on every resume, unless the screen was opened with
    	// OPENSEARCH; a bar holding an applied search stays open.
    	if((adFilter.SearchText==null || adFilter.SearchText.equals("")) && !IsOpenSearch){closeSearch();}
    	CloseKeyboard();
    }
    @Override
    public void onRefresh() 
    {
    	// Waits a second, shows the spinner and signals handler, which reloads page 1 and hides
    	// the spinner a second later.
    	swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	swipeView.setRefreshing(true);
            	handler.sendEmptyMessage(0);
            }
        }, 1000);
    }
}
