package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.BRARENEX.Common.AndroidBaseClass;
import ir.BRARENEX.Common.DatabaseHelper;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.ShopLoader;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;
import ir.BRARENEX.Model.tbl_ListFieldValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener, so a pull-down on swipeView calls onRefresh,
 * which in turn drives the handler field below.
 */
public class Home extends Activity  implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set to the application object in PrepareNotify; used there for server registration and by
	 * mHandleMessageReceiver for the wake lock.
	 */
	Controller aController = null;
	/**
	 * Kept so onDestroy can cancel a registration still in flight; onPostExecute sets it back to
	 * null once the task finishes.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	private RelativeLayout main;
	/**
	 * True when Home was opened with OPENSEARCH "1" or when the filter dialog opens with a
	 * category. While true, each custom-field spinner selection re-applies the saved values
	 * through LoadCustomFieldsValue, and onResume keeps the search row open; touching a spinner
	 * sets it to false.
	 */
	boolean IsOpenSearch;
	/**
	 * Starts true so the first Reload collapses the shop strip before loading it again; Reload
	 * sets it to false, and the refresh handler sets it back to true before its own Reload.
	 */
	boolean isSwipeRefereshing = true;
	/**
	 * Display density, read in onCreate; CreateSearch multiplies dp sizes by it, e.g. 36dp at
	 * density 2 gives 72 px.
	 */
	float Scale = 0;
	/**
	 * Default search hint; CreateSearch and a leaf pick in ChangeCategory replace it with text
	 * naming the chosen category, and goSearch copies it onto an open search field.
	 */
	String SearchTextHint = "جستجوی...";
	int mPosX;
	int mPosY;
	int PageIndex = 1;
	ListView grid;
	private SwipeRefreshLayout swipeView;
	FrameLayout footerLayout;
	ProgressDialog dialog = null;
	private ViewFlipper CategoryFlipper;
	private Button Button_State;
	private ListView List_State;
	boolean IsAllCitiesSelected = false;
	/**
	 * Row IDs in tbl_Item found by resource-defined names; each is the group key passed to
	 * tbl_ItemValue lookups for cities, categories, states and price types. PriceType_ID is only
	 * filled when OpenFilter runs.
	 */
	long Category_ID, City_ID, PriceType_ID, State_ID;
	int currentVisibleItemCount;
	int currentFirstVisibleItem;
	private Dialog pw_Menu;
	private ProdAdapter prodAdapter;
	private Button Button_Category;
	private Dialog dialog_category;
	private CheckBox chZPay;
	private CheckBox chHasShop;
	private CheckBox chVip;
	private CheckBox chPicture;
	private Spinner Spinner_PriceType;
	private LinearLayout Linear_CustomField;
	private Dialog dialog_Filter;
	private Dialog pw_City;
	LayoutInflater inflater;
	private Dialog dialog_Question;
	private PopupWindow pw_Image;
	private float initialXpoint;
	private float initialYpoint;
	HttpEntity resEntity;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";
	/**
	 * Icon name used for every non-root row in ChangeCategory; a click copies the clicked row's
	 * icon tag here, so a subcategory page shows the icon of the top category it came from.
	 */
	private String imageIDstr = "car_b";
	/**
	 * Runs on the main thread when onRefresh sends message 0: resets to page 1 and sets
	 * isSwipeRefereshing so Reload also rebuilds the shop strip.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	isSwipeRefereshing = true;
        	af.pageIndex = 1;
    		Reload();
           	
        	// The refresh spinner is hidden a fixed 1000 ms after Reload starts, not when loading
        	// actually ends.
        	swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                	swipeView.setRefreshing(false);
                }
            }, 1000);
         }
    };
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A launch with no extras, or with exactly one, counts as a fresh start: AD1 in
			// AdvertisingInfo is reset to 0, which later lets the AD1 banner take space, and
			// Splash is started on top while this activity keeps building below it. Any exception
			// here is ignored.
			if (this.getIntent().getExtras()==null || this.getIntent().getExtras().size()==1)	{
				SharedPreferences settings = getSharedPreferences("AdvertisingInfo", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("AD1", 0);	
				editor.commit();
				Intent mainIntent = new Intent(this, Splash.class);
				this.startActivity(mainIntent);
			}
		} catch (Exception e) {}
		
		setContentView(R.layout.home);
		
		// Brings the local database up to date before the tbl_ lookups further down read from it.
		new DatabaseHelper(this).Update();		
		
		Scale  = getResources().getDisplayMetrics().density;
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
      swipeView.setOnRefreshListener(this);
		swipeView.setColorSchemeColors(getResources().getColor(R.color.Red), 
                getResources().getColor(R.color.Violet), getResources().getColor(R.color.Blue), 
                getResources().getColor(R.color.Red), getResources().getColor(R.color.Violet));
      swipeView.setDistanceToTriggerSync(20);
      swipeView.setSize(SwipeRefreshLayout.DEFAULT);
		// Installs a thread policy that permits everything, so disk and network work done on the
		// main thread is not flagged on SDK levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// context is the field declared further down; it must be set here because the listeners
		// created below read it.
		this.context = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		main = (RelativeLayout) this.findViewById(R.id.main);
		grid = (ListView) this.findViewById(R.id.grid);	
		// The ad list, filter and scroll setup run only when tbl_Item has rows; af and af_temp are
		// created only inside this block.
		if (new tbl_Item(context).Select().size()>0){
			City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
			Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
			State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
			tbl_Config config = new tbl_Config(context).getConfig();
			af = new AdFilter();
			af_temp = new AdFilter();
			af.URL = getResources().getString(R.string.AdsUrl);
			af.pageIndex = 1;
			
			// City precedence: a CityName saved in the Setting preferences is applied first, the
			// SearchCityName extra overrides it, and config.City is used only when neither
			// supplies one.
			SharedPreferences settings = getSharedPreferences("Setting", 0);
			String codeCityName = settings.getString("CityName", "");
			if (!(codeCityName == null || codeCityName.equals(""))){
				af.SearchCityName = codeCityName;
			}
			
			Bundle extras = getIntent().getExtras(); 
			// A SearchCityName extra marks a launch from inside the app (startSearch,
			// CreateHeader, the main-page button). Each optional extra that is null or "" becomes
			// null, so existFilter and the checkbox setup treat it as unset.
			if(extras!=null && extras.getString("SearchCityName") != null){
				af.SearchCityName = extras.getString("SearchCityName");
				af.SearchCategoryID = extras.getString("SearchCategoryID");
				af.IsZPay = (extras.getString("IsZPay") == null || extras.getString("IsZPay").equals(""))? null : extras.getString("IsZPay");
				af.IsHasShop = (extras.getString("IsHasShop") == null || extras.getString("IsHasShop").equals(""))? null : extras.getString("IsHasShop");
				af.IsVip = (extras.getString("IsVip") == null || extras.getString("IsVip").equals(""))? null : extras.getString("IsVip");
				af.State_ID = (extras.getString("State_ID") == null || extras.getString("State_ID").equals(""))? null : extras.getString("State_ID");
				af.PriceType_ID = (extras.getString("PriceType_ID") == null || extras.getString("PriceType_ID").equals(""))? null : extras.getString("PriceType_ID");
				af.PriceMin = (extras.getString("PriceMin") == null || extras.getString("PriceMin").equals(""))? null : extras.getString("PriceMin");
				af.PriceMax = (extras.getString("PriceMax") == null || extras.getString("PriceMax").equals(""))? null : extras.getString("PriceMax");
				af.SearchText = (extras.getString("SearchText") == null || extras.getString("SearchText").equals(""))? null : extras.getString("SearchText");
				af.CustomField_result = (extras.getString("CustomField_result") == null || extras.getString("CustomField_result").equals(""))? null : extras.getString("CustomField_result");
				String OPENSEARCH = extras.getString("OPENSEARCH");
				// Only the exact string "1" opens the search row later in onCreate even when no
				// search text was passed.
				if (OPENSEARCH != null && OPENSEARCH.equals("1")) IsOpenSearch = true;
			}else{
				// Without in-app extras: no stored config leaves the city null, and a saved
				// preference city is kept rather than replaced by config.City.
				if (config == null)
					af.SearchCityName = null;
				else{
					if (codeCityName == null || codeCityName.equals("")) 
						af.SearchCityName = config.City;
				}
			}
			// Called directly so that NewVersionData or notifyMessage extras on the launching
			// intent show their dialogs, not only intents delivered later.
			onNewIntent(getIntent());
			// Category IDs below 100 are dropped to null; for example "5" becomes null while "250"
			// is kept. The same rule is applied to State_ID on the next line.
			if (af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && Long.parseLong(af.SearchCategoryID)<100) af.SearchCategoryID = null;
			if (af.State_ID != null && !af.State_ID.equals("") && Long.parseLong(af.State_ID)<100) af.State_ID = null;
			// The footer's text, progress bar and spinner image are looked up and handed to
			// ProdAdapter by Reload, so the footer must be inflated and added before the first
			// Reload.
			footerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.footer, null);
			grid.addFooterView(footerLayout);
			
			Reload();
			
			// Ad rows carry their ID in a grid_ID TextView; rows without one, such as the header
			// or footer, do nothing on click. The ad opens in AdDisplay with the current city and
			// all other filters blanked, and only when a network is available.
			grid.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					TextView id = (TextView)view.findViewById(R.id.grid_ID);
					if (id != null){
						if (new NetworkConnection(Home.this).isNetworkAvailable()){
							Intent i = new Intent(context, AdDisplay.class);
				        	i.putExtra("C", id.getText());
				        	i.putExtra("SearchCityName", af.SearchCityName);
				        	i.putExtra("SearchCategoryID", "0");
				        	i.putExtra("State_ID", "");
				        	i.putExtra("PriceType_ID", "");
				        	i.putExtra("PriceMin", "");
				        	i.putExtra("PriceMax", "");
				        	i.putExtra("SearchText", "");
				            startActivityForResult(i, 1);
						}else DialogBox.ShowToast(Home.this, R.string.msgNoInternet,
								"Error", R.integer.Delay);
					}
				}	      	
			});
			// When scrolling changes state and the shop strip is tagged as loaded, it shows the
			// strip at 100dp only while the first row is at the top and no filter or search text
			// is set, then recomputes the list frame's top margin. That margin is 34dp, plus 36dp
			// if the search row exists, plus 100dp for shops, plus the AD1 height.
			grid.setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (grid.getChildCount() > 0) {
						final LinearLayout LinearLayout_Shops = (LinearLayout) findViewById(R.id.LinearLayout_Shops);
						if (LinearLayout_Shops.getTag() != null) {
							boolean isShopsExist = (Boolean)LinearLayout_Shops.getTag();
							if (isShopsExist) {
								float Scale  = getResources().getDisplayMetrics().density;
								final int pixel0 = (int) ((0 * Scale) + 0.5f);
								final int pixel36 = (int) ((36 * Scale) + 0.5f);
								final int pixel100 = (int) ((100 * Scale) + 0.5f);
								final int pixel34 = (int) ((34 * Scale) + 0.5f);
								final int pixel50 = (int) ((50 * Scale) + 0.5f);
								final RelativeLayout LinearLayout_AD1 = (RelativeLayout) findViewById(R.id.LinearLayout_AD1);
								final LinearLayout LinearSearch = (LinearLayout) findViewById(R.id.LinearSearch);
								final FrameLayout frameMain = (FrameLayout) findViewById(R.id.frameMain);
								boolean isShopsExist_Temp = (grid.getFirstVisiblePosition() == 0);
								// Any filter or search text forces the strip closed even at the
								// top of the list.
								isShopsExist_Temp = (isShopsExist_Temp && (existFilter() ||(af.SearchText != null && !af.SearchText.equals("")))) ? false : isShopsExist_Temp; 
							    boolean isExist_AD1 = false;
							    // The AD1 banner counts only when it is tagged, no filter or
							    // search is active, and the AD1 preference is still 0.
							    if (LinearLayout_AD1.getTag() != null && !existFilter() && (af.SearchText == null || af.SearchText.equals(""))) {
									SharedPreferences settings = getSharedPreferences("AdvertisingInfo", 0);
									if(settings.getLong("AD1", 0)==0) isExist_AD1 = true;
								}
							    // The banner is set to wrap its content, and a one-shot layout
							    // listener recomputes the margin once the banner has been
							    // measured; the listener removes itself after the first call.
							    if (isExist_AD1) {
							    	final LinearLayout.LayoutParams lmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    				LinearLayout_AD1.setLayoutParams(lmp);
				    				final boolean isShopsExist_Temp2 = isShopsExist_Temp;
			    	   				final ViewTreeObserver observer = LinearLayout_AD1.getViewTreeObserver();
			    	   				observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {	
			    	   					public void onGlobalLayout(){
			    	   						RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams)frameMain.getLayoutParams();  
							    	   		fmp.setMargins(0, pixel34 + (LinearSearch!=null?pixel36:0) + (isShopsExist_Temp2?pixel100:0)+ LinearLayout_AD1.getHeight(), 0, pixel50);
							    	   		frameMain.setLayoutParams(fmp);
											observer.removeGlobalOnLayoutListener(this);
										}
									});//ViewTreeObserver
			    	   				
							    }
					    	   	// Immediate margin from the banner's current height, which may
					    	   	// still be the old value until the layout listener above runs; at
					    	   	// density 2 with search row and shops that is 68+72+200 px plus
					    	   	// the banner height.
					    	   	RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams)frameMain.getLayoutParams();  
				    	   		fmp.setMargins(0, pixel34 + (LinearSearch!=null?pixel36:0) + (isShopsExist_Temp?pixel100:0)+ LinearLayout_AD1.getHeight(), 0, pixel50);
				    	   		frameMain.setLayoutParams(fmp);
				    	   		// The shop strip gets 100dp when shown and 0 px otherwise.
				    	   		final int pixel = (isShopsExist_Temp) ? pixel100 : pixel0;
				    	   		final LinearLayout.LayoutParams lmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixel);
			    	   			LinearLayout_Shops.setLayoutParams(lmp);
				    	   		
							}
						}
					}
				}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ActionBarHeight = this.getActionBar().getHeight();
		ActionBar mActionBar = this.getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        tf = TypeFace.Create(this);
        
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        TextView HomeShopText = (TextView)mCustomView.findViewById(R.id.HomeShopText);
        HomeShopText.setTypeface(tf);
        LinearLayout HomeShopButton = (LinearLayout)mCustomView.findViewById(R.id.HomeShopButton);
        HomeShopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The HomeShop screen gets the ID of the current city, or an empty string when
				// af.SearchCityName matches no row.
				tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,af.SearchCityName);
            	Intent i = new Intent(context, HomeShop.class);
            	i.putExtra("C", "null");
            	i.putExtra("CityID", (ItemValue == null)? "":String.valueOf(ItemValue.ID));
            	startActivity(i);
				
			}
		});
        TextView CityText = (TextView)mCustomView.findViewById(R.id.CityText);
        CityText.setTypeface(tf);
        
        // Example: SearchCityName set but missing from the city table leaves the label blank.
        tbl_ItemValue city = new tbl_ItemValue(context).Find(City_ID, af.SearchCityName);
        // city is used only when a city name is set and found in the table. Otherwise the text is
        // left empty.
        CityText.setText((af.SearchCityName == null || city == null)? "" : city.Display_Name);
        LinearLayout CityButton = (LinearLayout)mCustomView.findViewById(R.id.CityButton);
        CityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					// Builds the city picker each time it is tapped; a new Dialog is created on
					// every tap.
					pw_City  = new Dialog(context);
					pw_City.requestWindowFeature(Window.FEATURE_NO_TITLE);  
					pw_City.setContentView(R.layout.popup_city);
					pw_City.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pw_City.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation; 

					WindowManager.LayoutParams params = pw_City.getWindow().getAttributes();
					params.height = LayoutParams.WRAP_CONTENT;
					params.width = LayoutParams.MATCH_PARENT;
					pw_City.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 

				    List<String> AllCitiesString = new ArrayList<String>();
					List<String> AllCitiesStringID = new ArrayList<String>();
					
					// The list always starts with the all-cities entry; when that row is missing,
					// an empty tbl_ItemValue takes its place so the first slot still exists.
					tbl_ItemValue AllCities_Item = new tbl_ItemValue(context).Find(City_ID, getResources().getString(R.string.AllCities_Name));
					if (AllCities_Item == null) AllCities_Item = new tbl_ItemValue(context);
					
					List<tbl_ItemValue> AllCities = new tbl_ItemValue(context).Select(City_ID, 0);
					AllCitiesString.add(AllCities_Item.Display_Name);
					AllCitiesStringID.add(String.valueOf(AllCities_Item.ID));
					
					for (int i=0;i<AllCities.size();i++){
						// Skips the all-cities row if it also appears among the cities, so it is
						// listed only once.
						if (AllCities.get(i).ID != AllCities_Item.ID){
							AllCitiesString.add(AllCities.get(i).Display_Name);
							AllCitiesStringID.add(String.valueOf(AllCities.get(i).ID));
						}
					}
					// CustomList gets AdNew as its target when IsAllCitiesSelected is true and
					// Home otherwise, plus af and this dialog.
					final CustomList adapter = new CustomList(Home.this, IsAllCitiesSelected? AdNew.class : Home.class, new PopupWindow(),pw_City, af, AllCitiesString,AllCitiesStringID);
					final ListView list = (ListView)pw_City.findViewById(R.id.ListCity);
				    list.setAdapter(adapter);
					TextView Subject = (TextView)(TextView)pw_City.findViewById(R.id.Subject);
					Subject.setTypeface(tf);
				    
					EditText txtSearch = (EditText)(EditText)pw_City.findViewById(R.id.txtSearch);
					txtSearch.setTypeface(tf);
				    
					// Each edit rebuilds the list: empty text reloads all cities, other text is
					// converted with Number.toPersian before querying, and a new adapter replaces
					// the old one.
					txtSearch.addTextChangedListener(new TextWatcher()
					{
					    public void onTextChanged(CharSequence s, int start, int before, int count) { }
						public void beforeTextChanged(CharSequence s, int start, int count,  int after) {	}
						public void afterTextChanged (Editable s) {
				    		List<String> AllCitiesString = new ArrayList<String>();
							List<String> AllCitiesStringID = new ArrayList<String>();
							tbl_ItemValue AllCities_Item = new tbl_ItemValue(context).Find(City_ID, getResources().getString(R.string.AllCities_Name));
							if (AllCities_Item == null) AllCities_Item = new tbl_ItemValue(context);
							
							List<tbl_ItemValue> AllCities;
							if (s.toString().equals(""))
							   	 AllCities = new tbl_ItemValue(context).Select(City_ID, 0);
							else 
								 AllCities = new tbl_ItemValue(context).Select(City_ID, ir.BRARENEX.Common.Number.toPersian(s.toString()));
							
							AllCitiesString.add(AllCities_Item.Display_Name);
							AllCitiesStringID.add(String.valueOf(AllCities_Item.ID));
							
							for (int i=0;i<AllCities.size();i++){
								if (AllCities.get(i).ID != AllCities_Item.ID){
									AllCitiesString.add(AllCities.get(i).Display_Name);
									AllCitiesStringID.add(String.valueOf(AllCities.get(i).ID));
								}
							}
							final CustomList adapter = new CustomList(Home.this, IsAllCitiesSelected? AdNew.class : Home.class, new PopupWindow(),pw_City, af, AllCitiesString,AllCitiesStringID);
						    list.setAdapter(adapter);			    
				    	}
				    });
					pw_City.show();
			}      	
        });
        
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true); 
		
        imgFilterExtra = (ImageView)this.findViewById(R.id.imgFilterExtra);
        // The filter icon opens the full filter dialog; its image is switched between filter and
        // filtered wherever af changes.
        imgFilterExtra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				OpenFilter();	
			}
		});
        TextView lblSearch = (TextView)this.findViewById(R.id.lblSearch);
        lblSearch.setTypeface(tf);
        btnSearch = (LinearLayout)this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PrepareSearch();
			}
		});
		TextView AdNewText = (TextView)this.findViewById(R.id.AdNewText);
        AdNewText.setTypeface(tf);
        RelativeLayout AdNewButton = (RelativeLayout)this.findViewById(R.id.AdNewButton);
        // With no Shop_ID saved, a popup offers a new ad or a new shop, both going through
        // AuthPhone. With a shop saved, a network check comes first, then either AdNew or
        // AuthPhone.
        AdNewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (Setting.Get(context, "ShopInfo", "Shop_ID").equals("")){
					LayoutInflater inflaterMain = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
					pw_Image = new PopupWindow(
							inflaterMain .inflate(R.layout.popup_newadshop, null, false),
					         LayoutParams.MATCH_PARENT,
					         LayoutParams.MATCH_PARENT
					);
					// Tapping the popup's background container closes it.
					LinearLayout LinearLayout_container = (LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					LinearLayout_container.setOnClickListener(new OnClickListener() { 
						public void onClick(View arg0) {
								pw_Image.dismiss();
						}
					} );
					TextView txtAdNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdNew);
					txtAdNew.setTypeface(tf);
					LinearLayout Button_AdNew=(LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()){
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,af.SearchCityName);
					        	IsAllCitiesSelected = false;
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "1");
								i.putExtra("CityID", (ItemValue == null)? "":String.valueOf(ItemValue.ID));
					    		startActivity(i);
					    		pw_Image.dismiss();
							}else{
								DialogBox.ShowToast(Home.this, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					TextView txtShopNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopNew);
					txtShopNew.setTypeface(tf);
					LinearLayout Button_ShopNew=(LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (new NetworkConnection(context).isNetworkAvailable()){
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "0");
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,af.SearchCityName);
								i.putExtra("CityID", (ItemValue == null)? "":String.valueOf(ItemValue.ID));
					    		startActivity(i);
					    		pw_Image.dismiss();
							}else{
								DialogBox.ShowToast(Home.this, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					
					// A Shop_ID other than "" or "null" in ShopInfo disables the new-shop button
					// and greys its icon and label; children 0 and 1 of the button must be the
					// ImageView and the TextView.
					SharedPreferences settings = getSharedPreferences("ShopInfo", 0);
					String Shop_ID = settings.getString("Shop_ID", "");
					if (Shop_ID!=null && !Shop_ID.equals("") && !Shop_ID.equals("null")){
						Button_ShopNew.setEnabled(false);
						ImageView img = (ImageView)Button_ShopNew.getChildAt(0);
						img.setImageResource(R.drawable.bigshopgray);
						TextView lbl = (TextView)Button_ShopNew.getChildAt(1);
						lbl.setTextColor(getResources().getColor(R.color.GrayLight));
					}
					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation); 
					pw_Image.showAtLocation(main, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
				}else{
					if (new NetworkConnection(context).isNetworkAvailable()){
						// When both the UM and UE user values are saved, they are copied into
						// AdData as Phone and Email with the email hidden, and AdNew opens
						// directly; otherwise the user is sent through AuthPhone first.
						if (!Setting.Get(context, "UserData", "UM").equals("") && !Setting.Get(context, "UserData", "UE").equals("")){
							SharedPreferences settings = getSharedPreferences("AdData", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Email", Setting.Get(context, "UserData", "UE"));
							editor.putBoolean("IsShowEmail", false);
							editor.putString("Phone", Setting.Get(context, "UserData", "UM"));
							editor.commit();
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,af.SearchCityName);
				        	IsAllCitiesSelected = false;
							Intent i = new Intent(context, AdNew.class);
							i.putExtra("C", "null");
							i.putExtra("IsAd", "1");
							i.putExtra("CityID", (ItemValue == null)? "":String.valueOf(ItemValue.ID));
							startActivity(i);
						}else{
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID,af.SearchCityName);
				        	IsAllCitiesSelected = false;
							Intent i = new Intent(context, AuthPhone.class);
							i.putExtra("IsAd", "1");
							i.putExtra("CityID", (ItemValue == null)? "":String.valueOf(ItemValue.ID));
							startActivity(i);
						}
					}else{
						DialogBox.ShowToast(Home.this, R.string.msgNoInternet, "Error", R.integer.Delay);
					}
				}
			}
		});
		
       // The version check runs once per process: the application's first-run flag is cleared
       // right after, whether or not a network was available.
       if (new NetworkConnection(getApplicationContext()).isNetworkAvailable() && ((Controller)getApplication()).getIsFirst()){
    	    GetLastVersionTask task = new GetLastVersionTask();
	        task.execute(new String[]{ getResources().getString(R.string.AndroidLastVersionUrl)});
        }
        ((Controller)getApplication()).setIsFirst(false);
        // Needs af and grid set up, as it reads af.SearchCategoryID and adds a header to grid.
        CreateHeader();
        final CheckBox chZPayExtra = (CheckBox)findViewById(R.id.chZPayExtra);
        final CheckBox chVipExtra = (CheckBox)findViewById(R.id.chVipExtra);
		// Created in code and not added to any layout here; it only holds the HasPicture state for
		// the listeners and the later syncing code.
		final CheckBox chPictureExtra = new  CheckBox(context);
		final CheckBox chAdToShopExtra = (CheckBox)findViewById(R.id.chAdToShopExtra);
		
		chZPayExtra.setTypeface(tf);
		chVipExtra.setTypeface(tf);
		chPictureExtra.setTypeface(tf);
		chAdToShopExtra.setTypeface(tf);
		
		// Checked states are set before the listeners are attached, so this setup does not trigger
		// a Reload.
		if (af.IsZPay!=null && af.IsZPay.equals("1"))
			chZPayExtra.setChecked(true);
		else
			chZPayExtra.setChecked(false);

		if (af.IsVip!=null && af.IsVip.equals("1"))
			chVipExtra.setChecked(true);
		else
			chVipExtra.setChecked(false);
		
		if (af.HasPicture!=null && af.HasPicture.equals("1"))
			chPictureExtra.setChecked(true);
		else
			chPictureExtra.setChecked(false);
		
		if (af.IsHasShop!=null && af.IsHasShop.equals("1"))
			chAdToShopExtra.setChecked(true);
		else
			chAdToShopExtra.setChecked(false);
		
		// Checking ZPay also checks the shop box, whose own listener then runs as well. Reload is
		// skipped while the current LoaderTask is still loading, but CloseShops always runs.
		OnCheckedChangeListener chZPayListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					af.IsZPay = "1";
					chAdToShopExtra.setChecked(true);
				}else{ af.IsZPay = ""; }
				af.pageIndex = 1;
				if (null == lt || !lt.isLoading) { 
					Reload();
					if (existFilter()) imgFilterExtra.setImageResource(R.drawable.filtered);
					else imgFilterExtra.setImageResource(R.drawable.filter);
				}
				CloseShops();
		    }
		};
		chZPayExtra.setOnCheckedChangeListener(chZPayListener);
		
		OnCheckedChangeListener chVipListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){ af.IsVip = "1"; }
				else{ af.IsVip = ""; }
				af.pageIndex = 1;
				if (null == lt || !lt.isLoading) { 
					Reload();
					if (existFilter()) imgFilterExtra.setImageResource(R.drawable.filtered);
					else imgFilterExtra.setImageResource(R.drawable.filter);
				}
				CloseShops();
			}
		};
		chVipExtra.setOnCheckedChangeListener(chVipListener);
		
		OnCheckedChangeListener chPictureListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){ af.HasPicture = "1"; }
				else{ af.HasPicture = ""; }
				af.pageIndex = 1;
				if (null == lt || !lt.isLoading) { 
					Reload();
					if (existFilter()) imgFilterExtra.setImageResource(R.drawable.filtered);
					else imgFilterExtra.setImageResource(R.drawable.filter);
				}
				CloseShops();
			}
		};
		chPictureExtra.setOnCheckedChangeListener(chPictureListener);
		
		// Unchecking the shop box also unchecks ZPay, keeping the rule that ZPay implies HasShop.
		OnCheckedChangeListener chAdToShopListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){ af.IsHasShop = "1"; }
				else{ af.IsHasShop = "";chZPayExtra.setChecked(false); }
				af.pageIndex = 1;
				if (null == lt || !lt.isLoading) { 
					Reload();
					if (existFilter()) imgFilterExtra.setImageResource(R.drawable.filtered);
					else imgFilterExtra.setImageResource(R.drawable.filter);
				}
				CloseShops();
			}
		};
		chAdToShopExtra.setOnCheckedChangeListener(chAdToShopListener);
		// The icons beside the quick filters flip their checkbox, which runs the same listener as
		// tapping the box.
		ImageView btnZPayExtra = (ImageView)findViewById(R.id.btnZPayExtra);
		btnZPayExtra.setOnClickListener( new OnClickListener() { 
			public void onClick(View arg0) { chZPayExtra.setChecked(!chZPayExtra.isChecked()); } }  );
		ImageView btnVipExtra = (ImageView)findViewById(R.id.btnVipExtra);
        btnVipExtra.setOnClickListener( new OnClickListener() { 
			public void onClick(View arg0) { chVipExtra.setChecked(!chVipExtra.isChecked()); } }  );
        ImageView btnAdToShopExtra = (ImageView)findViewById(R.id.btnAdToShopExtra);
        btnAdToShopExtra.setOnClickListener( new OnClickListener() { 
			public void onClick(View arg0) { chAdToShopExtra.setChecked(!chAdToShopExtra.isChecked()); } }  );
		// Saved search text opens the search row filled with it; otherwise OPENSEARCH "1" opens it
		// empty.
		if (af.SearchText != null && !af.SearchText.equals("")){
		    CreateSearch(af.SearchText);
		    CloseKeyboard();
		}else if (IsOpenSearch){ CreateSearch(""); CloseKeyboard(); }
		TextView MenuText = (TextView)this.findViewById(R.id.MenuText);
        MenuText.setTypeface(tf);
        RelativeLayout MenuButton = (RelativeLayout)this.findViewById(R.id.MenuButton);
        MenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openMenu();
			}
		});
		
		TextView CategoryText = (TextView)this.findViewById(R.id.CategoryText);
        CategoryText.setTypeface(tf);
        RelativeLayout CategoryButton = (RelativeLayout)this.findViewById(R.id.CategoryButton);
        CategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, CategoryPage.class);
				i.putExtra("SearchCityName", af.SearchCityName);
				i.putExtra("IsAdHome", "1");
		        Home.this.startActivity(i);
		        overridePendingTransition(0, 0);
			}
		});
		
        TextView SearchingText = (TextView)this.findViewById(R.id.SearchingText);
        SearchingText.setTypeface(tf);
        RelativeLayout SearchingButton = (RelativeLayout)this.findViewById(R.id.SearchingButton);
        SearchingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Routing: no saved email and no shop goes to Login, a user without a shop goes to
				// MyAds, and a shop owner gets a popup to manage ads or the shop.
				String _Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
		          if (Setting.Get(context, "UserInfo", "Email").equals("") && _Shop_ID.equals("")){
					  Intent i = new Intent(Home.this, Login.class);
					  i.putExtra("IsAdHome", "1");
		    		  Home.this.startActivityForResult(i, 1);
		          }else if (_Shop_ID.equals("")){
		        	  Intent i = new Intent(Home.this, MyAds.class);
		        	  i.putExtra("IsAdHome", "1");
		        	  Home.this.startActivityForResult(i, 1);
		          }else{
		        	  RelativeLayout main = (RelativeLayout) Home.this.findViewById(R.id.main);
						LayoutInflater inflaterMain = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
						pw_Image = new PopupWindow(
								inflaterMain .inflate(R.layout.popup_manageadshop, null, false),
						         LayoutParams.MATCH_PARENT,
						         LayoutParams.MATCH_PARENT
						);
		
						LinearLayout LinearLayout_container = (LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
						LinearLayout_container.setOnClickListener(new OnClickListener() { 
							public void onClick(View arg0) {
									pw_Image.dismiss();
							}
						} );
						TextView txtAdManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdManage);
						txtAdManage.setTypeface(tf);
						LinearLayout Button_AdManage = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdManage);
						Button_AdManage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (new NetworkConnection(context).isNetworkAvailable()){
									Intent i = new Intent(context, MyAds.class);
									i.putExtra("IsAdHome", "1");
						    		startActivityForResult(i, 1);
						    		pw_Image.dismiss();
								}else{
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
								}
							}
						});
						TextView txtShopManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopManage);
						txtShopManage.setTypeface(tf);
						LinearLayout Button_ShopManage = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
						Button_ShopManage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (new NetworkConnection(context).isNetworkAvailable()){
									Intent i = new Intent(context, LoginShop.class);
							        i.putExtra("IsAdHome", "1");
							  		startActivityForResult(i, 1);
							  		pw_Image.dismiss();
								}else{
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
								}
							}
						});
						pw_Image.setTouchable(true);
						pw_Image.setAnimationStyle(R.style.PopupAnimation); 
						pw_Image.showAtLocation(main, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		          }
			}
		});
		
		
        TextView MainPageText = (TextView)this.findViewById(R.id.MainPageText);
        MainPageText.setTypeface(tf);
        RelativeLayout MainPageButton = (RelativeLayout)this.findViewById(R.id.MainPageButton);
        MainPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Acts only when some filter or search text is set, then relaunches Home with just
				// the city. Unlike existFilter it treats a category, flag or state of "0" as set
				// and ignores HasPicture.
				if (((af.SearchCategoryID!=null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("null")) ||
						 (af.IsZPay!=null && !af.IsZPay.equals("") && !af.IsZPay.equals("null")) ||
						 (af.IsHasShop!=null && !af.IsHasShop.equals("") && !af.IsHasShop.equals("null")) ||
						 (af.IsVip!=null	&& !af.IsVip.equals("") && !af.IsVip.equals("null")) ||
						 (af.State_ID!=null && !af.State_ID.equals("") && !af.State_ID.equals("null")) ||
						 (af.PriceType_ID!=null && !af.PriceType_ID.equals("") && !af.PriceType_ID.equals("null")) ||
						 (af.PriceMin!=null && !af.PriceMin.equals("") && !af.PriceMin.equals("0")) ||
						 (af.PriceMax!=null && !af.PriceMax.equals("") && !af.PriceMax.equals("0")) ||
						 (af.SearchText!=null && !af.SearchText.equals("") && !af.SearchText.equals("null")) ||
						 (af.CustomField_result!=null && !af.CustomField_result.equals("") && !af.CustomField_result.equals("null")))){
					Intent i = new Intent(context, Home.class);
					i.putExtra("SearchCityName", af.SearchCityName);
					i.putExtra("SearchCategoryID", "");
			        startActivityForResult(i, 1);
			        overridePendingTransition(0, 0);
				}
			}
		});
        
		prepareTracking();
	}
    /**
     * Sends one screen-view hit through the application's default tracker.
     */
    private void prepareTracking() 
    {
		Controller application = (Controller) getApplication();
		Tracker mTracker = application.getDefaultTracker();
	    mTracker.setScreenName("Image~eac");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Waits 600 ms so the focused view is settled before hiding the keyboard; with nothing focused
     * getCurrentFocus returns null, and the exception is swallowed.
     */
    private void CloseKeyboard() {
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	try { 
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    	} catch (Exception e) { }
		    }
		}, 600);
	}
	private int ActionBarHeight;
	private LinearLayout btnSearch;
	Typeface tf;
	ImageView imgFilterExtra;
	/**
	 * The presence of a view with ID LinearSearch shows whether the search row is open, so this
	 * toggles it.
	 */
	private void PrepareSearch() {
		main = (RelativeLayout) this.findViewById(R.id.main);
		LinearLayout LinearSearch = (LinearLayout)this.findViewById(R.id.LinearSearch);
		if (LinearSearch == null){
			EditText txtSearch = CreateSearch(af.SearchText);
			txtSearch.requestFocus();
		}else{
			closeSearch();
		}
	}
	/**
	 * Builds the search row in code, inserts it at index 1 of mainFilter, hides btnSearch and
	 * recomputes the list frame's top margin, then returns the text field for focusing.
	 */
	private EditText CreateSearch(String DefaultValue) {
		btnSearch.setVisibility(View.INVISIBLE);
		// 36dp: 36 × density, rounded. At density 1.5 that is 54 px.
		int pixel36 = (int) ((36 * Scale) + 0.5f);
		
		LinearLayout LinearSearch = new LinearLayout(this);
  		LinearSearch.setId(R.id.LinearSearch);
  		LinearSearch.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearSearch.setOrientation(LinearLayout.VERTICAL);
		LinearSearch.setBackgroundColor(getResources().getColor(R.color.BgColor));
		
			LinearLayout LinearContent = new LinearLayout(this);
			LinearContent.setOrientation(LinearLayout.HORIZONTAL);
			LinearContent.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
				final EditText txtSearch = new EditText(this);
				txtSearch.setId(R.id.EditTextSearch);
				txtSearch.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				txtSearch.setTypeface(tf);
				txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				txtSearch.setTextColor(getResources().getColor(R.color.Violet));
				txtSearch.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
				txtSearch.setText(DefaultValue);
				txtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
				txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				// A category of "", "0" or null keeps the current hint; otherwise the hint names
				// the category found by its ID.
				if (af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("0")){
					String strCat = new tbl_ItemValue(this).Find(Long.parseLong(af.SearchCategoryID)).Display_Name;
					SearchTextHint = "جستجو در " +strCat;
				}
				txtSearch.setHint(SearchTextHint);
					
				
			final ImageView imgSearch = new ImageView(this);
			imgSearch.setLayoutParams(new ActionBar.LayoutParams(pixel36, pixel36));
			imgSearch.setBackgroundResource(R.drawable.selector_blue);
			imgSearch.setImageResource(R.drawable.searchonly);
			ImageView imgCloseSearch = new ImageView(this);
			imgCloseSearch.setLayoutParams(new ActionBar.LayoutParams(pixel36, pixel36));
			imgCloseSearch.setBackgroundResource(R.drawable.selector_blue);
			imgCloseSearch.setImageResource(R.drawable.closesearch);
			// An 8dp "M" in the background colour, so it takes width but is not seen.
			TextView gap = new TextView(this);
			gap.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			gap.setText("M");
			gap.setTextColor(getResources().getColor(R.color.BgColor));
			gap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			
			// Copies af into af_temp and puts the new text into af_temp, not af, then restores the
			// old text in the field and starts a new Home through startSearch. Nothing happens
			// when the text equals the current search.
			imgSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					af.Copy(af_temp);
					String s = af.SearchText==null?"":af.SearchText;
					String txtSearch_Temp = txtSearch.getText().toString();
					if (!s.equals(txtSearch_Temp)){
						af_temp.pageIndex = 1;
						af_temp.SearchText = txtSearch.getText().toString();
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
			// The keyboard's search action is routed to the same click handler; other actions are
			// left unhandled.
			txtSearch.setOnEditorActionListener(new  OnEditorActionListener() {
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		         boolean handled = false;
		         if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	 imgSearch.performClick();
		             handled = true;
		         }
		         return handled;
		     }
		 });
			// Children go in left to right: spacer, close icon, search icon, then the text field
			// taking the rest.
			LinearContent.addView(gap);
			LinearContent.addView(imgCloseSearch);
			LinearContent.addView(imgSearch);
			LinearContent.addView(txtSearch);
		LinearSearch.addView(LinearContent);
		
		LinearLayout main = (LinearLayout) this.findViewById(R.id.mainFilter);
		main.addView(LinearSearch,1);
		final RelativeLayout LinearLayout_AD1 = (RelativeLayout) findViewById(R.id.LinearLayout_AD1);
		final LinearLayout LinearLayout_Shops = (LinearLayout) findViewById(R.id.LinearLayout_Shops);
		final LinearLayout LinearSearch1 = (LinearLayout) findViewById(R.id.LinearSearch);
		final FrameLayout frameMain = (FrameLayout) findViewById(R.id.frameMain);
		boolean isShopsExist = false;
		if (LinearLayout_Shops.getTag() != null)
			isShopsExist = (Boolean)LinearLayout_Shops.getTag();
		// The shop strip counts only if it is tagged as loaded and currently has a height above 0.
		isShopsExist = (isShopsExist)? (LinearLayout_Shops.getHeight()>0):false; 
		int shopsHeight = (int) ((100 * Scale) + 0.5f);
		int pixel50 = (int) ((50 * Scale) + 0.5f);
		int pixel34 = (int) ((34 * Scale) + 0.5f);
		int searchRowHeight = (int) ((36 * Scale) + 0.5f);
		boolean IsEnabled = false;
	    if (LinearLayout_AD1.getTag() != null) {
			SharedPreferences settings = getSharedPreferences("AdvertisingInfo", 0);
			if(settings.getLong("AD1", 0)==0)
				IsEnabled = true;
		}
		RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams)frameMain.getLayoutParams();  
   		// Top margin is 34dp plus the search row, shops and AD1 banner when each is present; at
   		// density 1.5 with all three that is 51+54+150 px plus the banner height.
   		fmp.setMargins(0, pixel34 + (LinearSearch1==null?0:searchRowHeight) + (isShopsExist?shopsHeight:0)+ (IsEnabled?LinearLayout_AD1.getHeight():0), 0, pixel50);
   		frameMain.setLayoutParams(fmp);
		return txtSearch;
  	}
	/**
	 * Returns at once if the row or its text field is missing. After removal the LinearSearch
	 * lookup finds nothing, so the margin no longer includes the 36dp row.
	 */
	private void closeSearch(){
		try{
				LinearLayout LinearSearch = (LinearLayout)this.findViewById(R.id.LinearSearch);
				EditText EditTextSearch = (EditText)this.findViewById(R.id.EditTextSearch);
				if (LinearSearch != null  && EditTextSearch != null){
					LinearLayout main = (LinearLayout) this.findViewById(R.id.mainFilter);
					main.removeView(LinearSearch);
				}else{return;}
				btnSearch.setVisibility(View.VISIBLE);
				final RelativeLayout LinearLayout_AD1 = (RelativeLayout) findViewById(R.id.LinearLayout_AD1);
				final LinearLayout LinearLayout_Shops = (LinearLayout) findViewById(R.id.LinearLayout_Shops);
				final LinearLayout LinearSearch1 = (LinearLayout) findViewById(R.id.LinearSearch);
				final FrameLayout frameMain = (FrameLayout) findViewById(R.id.frameMain);
				boolean isShopsExist = false;
				if (LinearLayout_Shops.getTag() != null)
					isShopsExist = (Boolean)LinearLayout_Shops.getTag();
				isShopsExist = (isShopsExist)? (LinearLayout_Shops.getHeight()>0):false;
				int shopsHeight = (int) ((100 * Scale) + 0.5f);
				int pixel50 = (int) ((50 * Scale) + 0.5f);
				int pixel34 = (int) ((34 * Scale) + 0.5f);
				int searchRowHeight = (int) ((36 * Scale) + 0.5f);
				boolean IsEnabled = false;
			    if (LinearLayout_AD1.getTag() != null) {
					SharedPreferences settings = getSharedPreferences("AdvertisingInfo", 0);
					if (settings.getLong("AD1", 0)==0) {
						IsEnabled = true;
					}
				}
				RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams)frameMain.getLayoutParams();  
	    	   	fmp.setMargins(0, pixel34 + (LinearSearch1==null?0:searchRowHeight) + (isShopsExist?shopsHeight:0)+ (IsEnabled?LinearLayout_AD1.getHeight():0), 0, pixel50);
	    	   		frameMain.setLayoutParams(fmp);
	    	   		
				// Only a non-empty search clears af.SearchText and reloads; closing an empty
				// search just hides the row.
				if (!(af.SearchText == null || af.SearchText.equals(""))) {
					EditTextSearch.setText("");
					EditTextSearch.setHint("جستجوی...");
					
					af.pageIndex = 1;
					af.SearchText = "";
					Reload();
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			  }catch (Exception e) { }
  	}
	/**
	 * Starts a fresh Home whose extras come from af_temp; flag and ID fields that are null, "" or
	 * "null" are sent as "". Prices, text and custom fields are passed as they are.
	 */
	private void startSearch() {
	    CloseKeyboard();
	    Intent i = new Intent(context, Home.class);
		i.putExtra("SearchCityName", af_temp.SearchCityName);
		i.putExtra("SearchCategoryID", (af_temp.SearchCategoryID != null && !af_temp.SearchCategoryID.equals("") && !af_temp.SearchCategoryID.equals("null"))? 
				String.valueOf(af_temp.SearchCategoryID) : "" );
		i.putExtra("IsZPay", (af_temp.IsZPay != null && !af_temp.IsZPay.equals("") && !af_temp.IsZPay.equals("null"))? 
				String.valueOf(af_temp.IsZPay) : "" );
		i.putExtra("IsHasShop", (af_temp.IsHasShop != null && !af_temp.IsHasShop.equals("") && !af_temp.IsHasShop.equals("null"))? 
				String.valueOf(af_temp.IsHasShop) : "" );
		i.putExtra("IsVip", (af_temp.IsVip != null && !af_temp.IsVip.equals("") && !af_temp.IsVip.equals("null"))? 
				String.valueOf(af_temp.IsVip) : "" );
		i.putExtra("State_ID", (af_temp.State_ID != null && !af_temp.State_ID.equals("") && !af_temp.State_ID.equals("null"))? 
				String.valueOf(af_temp.State_ID) : "" );
		i.putExtra("PriceType_ID", (af_temp.PriceType_ID != null && !af_temp.PriceType_ID.equals("") && !af_temp.PriceType_ID.equals("null"))? 
				String.valueOf(af_temp.PriceType_ID) : "" );
		i.putExtra("PriceMin", af_temp.PriceMin);
		i.putExtra("PriceMax", af_temp.PriceMax);
		i.putExtra("SearchText", af_temp.SearchText);
		i.putExtra("CustomField_result", af_temp.CustomField_result);
		startActivityForResult(i, 1);
        overridePendingTransition(0, 0);
	}
 	/**
 	 * Handles two extras: NewVersionData shows a dialog with the download page and an HTML
 	 * message, and notifyMessage shows a plain title and body dialog.
 	 */
 	public void onNewIntent(Intent intent) {    	
	    Bundle extras = intent.getExtras();
	    if (extras!=null){
	    	if (extras.containsKey("NewVersionData")){
		    	String msg = extras.getString("NewVersionData");
		    	if (msg!=null && msg != "" && msg !=" "){
		    		dialog_Question = new Dialog(context);
					dialog_Question .requestWindowFeature(Window.FEATURE_NO_TITLE);  
					dialog_Question.setContentView(R.layout.popup_question_sm);
					dialog_Question.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation; 
					dialog_Question.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					
					final WebView webView1 = (WebView)dialog_Question.findViewById(R.id.webView1);
					webView1.getSettings().setJavaScriptEnabled(true);
					webView1.setWebChromeClient(new WebChromeClient());
					webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView1.getSettings().setBuiltInZoomControls(true);
					webView1.getSettings().setDisplayZoomControls(false);
					webView1.getSettings().setRenderPriority(RenderPriority.HIGH);
					// Hardware layer from SDK 19 upward, software layer below it.
					if(Build.VERSION.SDK_INT>=19)
						webView1.setLayerType(View.LAYER_TYPE_HARDWARE,null);
					else
						webView1.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
					webView1.loadUrl(getResources().getString(R.string.DownloadUrl));
					webView1.setWebViewClient(new WebViewClient() {
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }
                        public void onPageFinished(WebView view, String url) {
                        	webView1.setVisibility(View.VISIBLE);
                            super.onPageFinished(view, url);
                        }
                        // http and https links leave the dialog and open through an ACTION_VIEW
                        // intent; any other scheme returns false and loads in the web view.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if(url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
                                return false;
                            }

                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                    });
					TextView Subject = (TextView)dialog_Question.findViewById(R.id.Subject);
					TextView Message = (TextView)dialog_Question.findViewById(R.id.Message);
					ImageView Icon = (ImageView)dialog_Question.findViewById(R.id.Icon);
					Button OK = (Button)dialog_Question.findViewById(R.id.OK);
					Subject.setTypeface(tf);
					Message.setTypeface(tf);
					OK.setTypeface(tf);
					
					Icon.setImageResource(R.drawable.alert);
					Subject.setText("دانلود نسخه جدید و بروزرسانی");
					Message.setText(Html.fromHtml(msg));
					OK.setText("بی خیال");
					OK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) { dialog_Question.dismiss(); }
					});
					dialog_Question.show();
				}
			}
		    if (extras.containsKey("notifyMessage")){
		    	String msg = extras.getString("notifyMessage");
		    	if (msg!=null && msg != "" && msg !=" "){
		    		// The message must be exactly "title%%%body"; for example "A%%%B" gives two
		    		// parts and shows, while "A%%%B%%%C" gives three and shows nothing.
		    		String[] spl = msg.split("%%%");
		    		if (spl.length==2){
			    		dialog_Question = new Dialog(context);
						dialog_Question .requestWindowFeature(Window.FEATURE_NO_TITLE);  
						dialog_Question.setContentView(R.layout.popup_question_sm);
						dialog_Question.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation; 
						dialog_Question.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						
						WebView webView1 = (WebView)dialog_Question.findViewById(R.id.webView1);
						// This dialog shares the version layout, so the web view is hidden and
						// given zero height.
						webView1.setVisibility(View.INVISIBLE);
						webView1.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, 
								(int) (0.00f * getResources().getDisplayMetrics().density)));
						LinearLayout TitleBox = (LinearLayout)dialog_Question.findViewById(R.id.TitleBox);
						TextView Subject = (TextView)dialog_Question.findViewById(R.id.Subject);
						TextView Message = (TextView)dialog_Question.findViewById(R.id.Message);
						ImageView Icon = (ImageView)dialog_Question.findViewById(R.id.Icon);
						Button OK = (Button)dialog_Question.findViewById(R.id.OK);
						Subject.setTypeface(tf);
						Message.setTypeface(tf);
						OK.setTypeface(tf);
						
						Icon.setImageResource(R.drawable.tick);
						Subject.setText(spl[0]);
						Message.setText(spl[1]);
						OK.setText("قبول");
						OK.setBackground(getResources().getDrawable(R.drawable.apptheme_btn_default_normal_holo_light));
						TitleBox.setBackgroundColor(getResources().getColor(R.color.Violet));
						OK.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) { dialog_Question.dismiss(); }
						});
						dialog_Question.show();
					}
				}
			}
		}
	}
 	/**
 	 * Waits 1 s, shows the spinner, then sends message 0 so handler resets the page and reloads.
 	 */
 	@Override
		public void onRefresh() {
			swipeView.postDelayed(new Runnable() {
	               @Override
	               public void run() {
	            	   swipeView.setRefreshing(true);
	                   (handler).sendEmptyMessage(0);
	               }
	           }, 1000);
  		}
 	/**
 	 * Builds the list header tagged "HeadObject": the subcategories of the chosen category, each
 	 * opening a new Home for that subcategory with the current filters. The old header is removed
 	 * first, so at most one exists; with no category the header is only removed.
 	 */
 	private void CreateHeader() {
		if ((af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("0"))){
			LinearLayout lmain = new LinearLayout(context);
			lmain.setTag("HeadObject");
			lmain.setOrientation(LinearLayout.VERTICAL);
			List<tbl_ItemValue> cats = new tbl_ItemValue(context).Select(Category_ID, Long.parseLong(af.SearchCategoryID));
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			for(tbl_ItemValue cat:cats){
				LinearLayout lc = new LinearLayout(context);
				lc.setBackground(getResources().getDrawable( R.drawable.paddingitem));
				lc.setOrientation(LinearLayout.VERTICAL);
				lc.setGravity(Gravity.RIGHT);
				
				LinearLayout lv = new LinearLayout(context);
				lv.setBackground(getResources().getDrawable( R.drawable.categoryitem));
				lv.setOrientation(LinearLayout.HORIZONTAL);
				lv.setGravity(Gravity.RIGHT);

					TextView tv = new TextView(context);
					tv.setText(cat.Display_Name);
					tv.setGravity(Gravity.RIGHT);
					tv.setTypeface(tf);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					tv.setTextColor(getResources().getColor(R.color.Violet));
					TextView tvg = new TextView(context);
					tvg.setText("<");
					tvg.setGravity(Gravity.LEFT);
					tvg.setTypeface(tf);
					tvg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					tvg.setTextColor(getResources().getColor(R.color.Violet));
					
					tv.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 0.75f));
					tvg.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 0.25f));
					
					lv.addView(tvg);
					lv.addView(tv);
					
				lc.addView(lv);

				// The row's tag holds the subcategory ID that its click handler sends as
				// SearchCategoryID.
				lc.setTag(cat.ID);
				lc.setOnClickListener(new OnClickListener() { 
			        public void onClick(View v) {
			        	 Intent i = new Intent(context, Home.class);
			       		i.putExtra("SearchCityName", af.SearchCityName);
			       		i.putExtra("SearchCategoryID", String.valueOf(v.getTag()));
			   			i.putExtra("State_ID", af.State_ID);
			   			i.putExtra("PriceType_ID", af.PriceType_ID);
			   			i.putExtra("PriceMin", af.PriceMin);
			   			i.putExtra("PriceMax", af.PriceMax);
			   			i.putExtra("SearchText", af.SearchText);
			   			i.putExtra("IsZPay", (af.IsZPay != null && !af.IsZPay.equals("") && !af.IsZPay.equals("null"))? 
			   					String.valueOf(af.IsZPay) : "" );
			   			i.putExtra("IsHasShop", (af.IsHasShop != null && !af.IsHasShop.equals("") && !af.IsHasShop.equals("null"))?
			   					String.valueOf(af.IsHasShop) : "" );
			   			i.putExtra("IsVip", (af.IsVip != null && !af.IsVip.equals("") && !af.IsVip.equals("null"))? 
			   					String.valueOf(af.IsVip) : "" );
			   			i.putExtra("CustomField_result", af.CustomField_result);
			   			startActivityForResult(i, 1);
			        }      	
				});
			 	ll.addView(lc);
			}
			String catName = new tbl_ItemValue(context).Find(Long.parseLong(af.SearchCategoryID)).Display_Name;
			// The subcategory title appears only when there are subcategories; the ads title below
			// is always added.
			if (cats.size()>0){
				TextView tv = new TextView(context);
				tv.setText("زیر دسته های " +catName);
				tv.setGravity(Gravity.RIGHT);
				tv.setTypeface(tf);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tv.setTextColor(getResources().getColor(R.color.GrayDark));
				tv.setPadding(5, 10, 20, 10);
			 	lmain.addView(tv);
			}
			lmain.addView(ll);
			TextView tv = new TextView(context);
			tv.setText(" آگهی های " +catName);
			tv.setGravity(Gravity.RIGHT);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(getResources().getColor(R.color.GrayDark));
			tv.setPadding(5, 10, 20, 10);
		 	lmain.addView(tv);

		 	View llr = grid.findViewWithTag("HeadObject");
			if (llr != null){grid.removeHeaderView(llr);}
			grid.addHeaderView(lmain);
		}else{	View llr = grid.findViewWithTag("HeadObject"); if (llr != null){grid.removeHeaderView(llr);} }
	}
 	AdFilter af;
 	/**
 	 * PrepareNotify runs first and its errors are ignored. Online, it fetches server time and
 	 * replaces the adapter (page size 25) and LoaderTask for af, then rebuilds the shop strip when
 	 * no filter or search is set. Offline, it shows a 4000 ms toast and leaves the list as it was.
 	 */
 	public void Reload(){
 		try{PrepareNotify();}catch (Exception e) {};
 		TextView footer = (TextView) footerLayout.findViewById(R.id.footer);
		ProgressBar progressBar = (ProgressBar) footerLayout.findViewById(R.id.progressBar);
		ImageView ImageSpinner  = (ImageView) footerLayout.findViewById(R.id.ImageSpinner);
		if (new NetworkConnection(context).isNetworkAvailable()) {
			new GetServerTime(getResources().getString(R.string.ServerTimeUrl)).execute();
			prodAdapter = new ProdAdapter(this, af, 25, grid, footer, progressBar, ImageSpinner, main);
	        grid.setAdapter(prodAdapter);
	        
	        lt = new LoaderTask(af, this, prodAdapter, (RelativeLayout)this.findViewById(R.id.main));
	        lt.execute();
	        try{
	        	// A swipe refresh collapses the strip before reloading it; otherwise the strip is
	        	// reloaded when unfiltered and collapsed when filtered.
	        	if (isSwipeRefereshing){
	        		CloseShops();
	        		if (!(existFilter() || (af.SearchText != null && !af.SearchText.equals(""))) ){
	        			LinearLayout mainShop = (LinearLayout) findViewById(R.id.mainShop);
	        			mainShop.removeAllViews();
	        			String sUrl = getResources().getString(R.string.ShopsUrl);
	        			sl = new ShopLoader(this, sUrl, mainShop, af);
	        			sl.execute();
	        		}
	        	}	        	
	        	else{
	        		if (!(existFilter() || (af.SearchText != null && !af.SearchText.equals("")))){
	        			LinearLayout mainShop = (LinearLayout) findViewById(R.id.mainShop);
	        			mainShop.removeAllViews();
	        			String sUrl = getResources().getString(R.string.ShopsUrl);
	        			sl = new ShopLoader(this, sUrl, mainShop, af);
	        			sl.execute();
	        		}else{
	        			CloseShops();
	        		}
	        	}
	        	
	        }catch (Exception e) {}
	        isSwipeRefereshing = false;
		}else{
			 DialogBox.ShowToast(this, R.string.msgNoInternet, "Error", 4000L);
		}
 	}
 	private LoaderTask lt;
 	ShopLoader sl;
 	/**
 	 * Collapses the AD1 banner and shop strip to 0 height and sets the list margin to 70dp when
 	 * the search row is open (34dp plus its 36dp) or 34dp otherwise, with 50dp at the bottom.
 	 */
 	private void CloseShops() {
 		final float Scale  = getResources().getDisplayMetrics().density;
 		LinearLayout LinearSearch = (LinearLayout) findViewById(R.id.LinearSearch);
 		final RelativeLayout LinearLayout_AD1 = (RelativeLayout) findViewById(R.id.LinearLayout_AD1);
 		final LinearLayout LinearLayout_Shops = (LinearLayout) findViewById(R.id.LinearLayout_Shops);
 		final FrameLayout frameMain = (FrameLayout) findViewById(R.id.frameMain);
		final int pixel0 = (int) ((0 * Scale) + 0.5f);
		LinearLayout.LayoutParams lmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixel0);
		LinearLayout_AD1.setLayoutParams(lmp);
		LinearLayout.LayoutParams lmp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixel0);
		LinearLayout_Shops.setLayoutParams(lmp1);
 	   	
  		final int pixel70 = (int) ((70 * Scale) + 0.5f);
  		final int pixel50 = (int) ((50 * Scale) + 0.5f);
  		final int pixel34 = (int) ((34 * Scale) + 0.5f);
    	RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams)frameMain.getLayoutParams();  
	    fmp.setMargins(0,  ((LinearSearch!=null)? pixel70 : pixel34), 0, pixel50);
	    frameMain.setLayoutParams(fmp);
	}
	/**
	 * Unboxes each element in order; an empty list gives an empty array, and a null element
	 * throws.
	 */
	public static int[] convertIntegers(List<Integer> integers) {
 		int[] ret = new int[integers.size()];
 		for (int i = 0; i < ret.length; i++)
 			ret[i] = integers.get(i);
 		return ret;
 	}
	/**
	 * Returns true without adding items; the menu is opened from the Menu key and MenuButton
	 * through openMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * The hardware Menu key opens MenuPage; other keys get the default handling.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    switch(keycode) {
	        case KeyEvent.KEYCODE_MENU:
	        	openMenu();
	            return true;
	    }	    
	    return super.onKeyDown(keycode, e);
	}
	private void openMenu() {
		Intent i = new Intent(context, MenuPage.class);
		i.putExtra("SearchCityName", af.SearchCityName);
		i.putExtra("IsAdHome", "1");
        startActivity(i);
        overridePendingTransition(0, 0);
	}
 	private Context context;
 	AdFilter af_temp;
    @SuppressLint("InlinedApi") 
 	private void OpenFilter() {
 		dialog_Filter = new Dialog(context);
        dialog_Filter .requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog_Filter.setContentView(R.layout.popup_filter);
		dialog_Filter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_Filter.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation; 
		WindowManager.LayoutParams params = dialog_Filter.getWindow().getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.MATCH_PARENT;
		dialog_Filter.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 

        Linear_CustomField = (LinearLayout)dialog_Filter.findViewById(R.id.Linear_CustomField);
        af.Copy(af_temp);
        ImageButton Button_Cancel = (ImageButton)dialog_Filter.findViewById(R.id.Button_Cancel);
        Button_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { af_temp.Copy(af); dialog_Filter.dismiss(); }      	
      });
        ((TextView)dialog_Filter.findViewById(R.id.Text_ClearFilter)).setTypeface(tf);
        LinearLayout Button_ClearFilter = (LinearLayout)dialog_Filter.findViewById(R.id.Button_ClearFilter);
        // Clear filter is active only while existFilter is true; otherwise it just gets the
        // disabled background.
        if (existFilter()){
        	Button_ClearFilter.setBackground(getResources().getDrawable(R.drawable.apptheme_btn_default_normal_red_light));
        	Button_ClearFilter.setOnClickListener(new View.OnClickListener() {
    			// Resets every filter; category and state become "0", which existFilter treats as
    			// unset. Unchecking a quick box that was checked also runs that box's listener,
    			// which may reload on its own.
    			public void onClick(View v) {
    				af.pageIndex = 1;
    			    af.SearchCategoryID =  "0";
    			    af.PriceType_ID =  "";
    			    af.PriceMin =  "";
    			    af.PriceMax =  "";
    			    af.State_ID =  "0";
    				af.CustomField_result =  "";
    				af.IsZPay =  "";
    				af.IsHasShop =  "";
    				af.IsVip =  "";
    				af.HasPicture =  "";
    				final CheckBox chZPayExtra = (CheckBox)findViewById(R.id.chZPayExtra);
    		        final CheckBox chVipExtra = (CheckBox)findViewById(R.id.chVipExtra);
    				final CheckBox chPictureExtra = new  CheckBox(context);
    				final CheckBox chAdToShopExtra = (CheckBox)findViewById(R.id.chAdToShopExtra);
    				if (af.IsZPay!=null && af.IsZPay.equals("1"))
    					chZPayExtra.setChecked(true);
    				else
    					chZPayExtra.setChecked(false);

    				if (af.IsVip!=null && af.IsVip.equals("1"))
    					chVipExtra.setChecked(true);
    				else
    					chVipExtra.setChecked(false);
    				
    				if (af.HasPicture!=null && af.HasPicture.equals("1"))
    					chPictureExtra.setChecked(true);
    				else
    					chPictureExtra.setChecked(false);
    				
    				if (af.IsHasShop!=null && af.IsHasShop.equals("1"))
    					chAdToShopExtra.setChecked(true);
    				else
    					chAdToShopExtra.setChecked(false);
    				
    				// The subcategory header is removed because the category is cleared.
    				View lmain = grid.findViewWithTag("HeadObject");
    				if (lmain != null){grid.removeHeaderView(lmain);}
    				Reload();
    				dialog_Filter .dismiss();
    				if (existFilter()) imgFilterExtra.setImageResource(R.drawable.filtered);
    				else imgFilterExtra.setImageResource(R.drawable.filter);
    			}      	
    		});
        }else{ Button_ClearFilter.setBackground(getResources().getDrawable(R.drawable.apptheme_btn_default_disabled_red_light)); }

        ((TextView)dialog_Filter.findViewById(R.id.Text_SetFilter)).setTypeface(tf);
        LinearLayout Button_SetFilter =(LinearLayout)dialog_Filter.findViewById(R.id.Button_SetFilter);
        Button_SetFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goSearch();
			}      	
        });
        ((TextView)dialog_Filter.findViewById(R.id.ftxt1)).setTypeface(tf);
        ((TextView)dialog_Filter.findViewById(R.id.ftxt2)).setTypeface(tf);
        ((TextView)dialog_Filter.findViewById(R.id.ftxt3)).setTypeface(tf);
        ((TextView)dialog_Filter.findViewById(R.id.ftxt4)).setTypeface(tf);
        Button_Category = (Button)dialog_Filter.findViewById(R.id.Button_Category);
    	Button_Category.setTypeface(tf);
		// Shows the chosen category's name, or the all label when none is set or it is "0".
		if ((af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("0"))){
			String strCat = new tbl_ItemValue(this).Find(Long.parseLong(af.SearchCategoryID)).Display_Name;
			Button_Category.setText(strCat);
		}else{
	    	Button_Category.setText("همه");
	    }
        Button_Category.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		          // Opens a category picker whose flipper starts at the root page (-1).
		          dialog_category  = new Dialog(context);
		          dialog_category .requestWindowFeature(Window.FEATURE_NO_TITLE);  
		          dialog_category .setContentView(R.layout.popup_category);
		          dialog_category .getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				  dialog_category .getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation; 
				  CategoryFlipper  = (ViewFlipper)dialog_category .findViewById(R.id.CategoryFlipper);
				  ChangeCategory(-1);
		          dialog_category .show();
			}      	
        });

        chZPay = (CheckBox)dialog_Filter.findViewById(R.id.chZPay);
        chZPay.setTypeface(tf);
        if (af.IsZPay!=null && !af.IsZPay.equals("") && !af.IsZPay.equals("0"))
        	chZPay.setChecked(true);
        else
        	chZPay.setChecked(false);
		
		// Same rule as the quick filters: ZPay implies HasShop, and clearing HasShop clears ZPay.
		chZPay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						chHasShop.setChecked(true);
		       }
		  });
        
		chHasShop = (CheckBox)dialog_Filter.findViewById(R.id.chHasShop);
        chHasShop.setTypeface(tf);
        if (af.IsHasShop!=null && !af.IsHasShop.equals("") && !af.IsHasShop.equals("0"))
        	chHasShop.setChecked(true);
        else
        	chHasShop.setChecked(false);
		
		chHasShop.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!isChecked)
						chZPay.setChecked(false);
		       }
		  });
        
		chVip = (CheckBox)dialog_Filter.findViewById(R.id.chVip);
		chVip.setTypeface(tf);
        if (af.IsVip!=null && !af.IsVip.equals("") && !af.IsVip.equals("0"))
        	chVip.setChecked(true);
        else
        	chVip.setChecked(false);
		
		chPicture = (CheckBox)dialog_Filter.findViewById(R.id.chPicture);
		chPicture.setTypeface(tf);
        if (af.HasPicture!=null && !af.HasPicture.equals("") && !af.HasPicture.equals("0"))
        	chPicture.setChecked(true);
        else
        	chPicture.setChecked(false);
        
        // Smaller checkbox text on versions below KitKat.
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.KITKAT) {
        	chZPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
    		chHasShop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
    		chVip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
    		chPicture.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        }
		
		Button_State = (Button)dialog_Filter.findViewById(R.id.Button_State);
		Button_State.setTypeface(tf);
		// Null or "0" shows the all label; any other value is looked up by ID.
		if (af.State_ID == null || af.State_ID.equals("0")){
	    	Button_State.setText("همه");
	    }else{
	    	String strLocation = new tbl_ItemValue(this).Find(Long.parseLong(af.State_ID)).Display_Name;
	    	Button_State.setText(strLocation);
	    }
		Button_State.setOnClickListener(new View.OnClickListener() {
			public void onClick(View SubjectChooser) {
				dialog_category  = new Dialog(context);
		          dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		          dialog_category.setContentView(R.layout.popup_state);
		          dialog_category.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		          dialog_category.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation; 
		          List_State  = (ListView)dialog_category.findViewById(R.id.List_State);
		          SelectState();
		          dialog_category.show();
				
			}
		});
		
		// Index 0 is an all entry with value 0. The saved selection is matched by text because
		// goSearch stores the chosen display text in af.PriceType_ID; the last item whose text
		// contains it is selected.
		List<Item> listPriceTypes = new ArrayList<Item>();
		Spinner_PriceType = (Spinner)dialog_Filter.findViewById(R.id.Spinner_PriceType);
		PriceType_ID = new tbl_Item(context).Find(getResources().getString(R.string.PriceTypeName)).ID;
       	List<tbl_ItemValue> PriceTypes = new tbl_ItemValue(context).Select(PriceType_ID, -1);
       	listPriceTypes.add(new Item(0, "همه"));
      	for (int j=0; j<PriceTypes.size();j++)
      		listPriceTypes.add(new Item(PriceTypes.get(j).ID, PriceTypes.get(j).Display_Name));
      
		SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item,listPriceTypes);
		Spinner_PriceType.setAdapter(FieldListValueAdapter);
		if (af.PriceType_ID != null && !af.PriceType_ID.equals("")){
			for (int j=0; j<listPriceTypes.size();j++){
				if (listPriceTypes.get(j).Text.contains(af.PriceType_ID))
				Spinner_PriceType.setSelection(j);
			}
		}
		
		final TextView txtMinPrice = (TextView)dialog_Filter.findViewById(R.id.txtMinPrice);
		final TextView txtMaxPrice = (TextView)dialog_Filter.findViewById(R.id.txtMaxPrice);
		txtMinPrice.setTypeface(tf);
		txtMaxPrice.setTypeface(tf);
		// Range 1,000 to 1,000,000,000; missing prices start at these ends, and labels use US
		// grouping converted to Persian digits.
		final RangeSeekBar<Double> seekBar = new RangeSeekBar<Double>(1000d, 1000000000d, context);
		if (af.PriceMin!=null && !af.PriceMin.equals("")){
			seekBar.setSelectedMinValue(Double.parseDouble(af.PriceMin));
			txtMinPrice.setText("کمینه\n"+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(af.PriceMin)))));
		}else{
			seekBar.setSelectedMinValue(1000d);
			txtMinPrice.setText("کمینه\n"+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(1000d))));
		}
		if (af.PriceMax!=null && !af.PriceMax.equals("")){
			seekBar.setSelectedMaxValue(Double.parseDouble(af.PriceMax));
			txtMaxPrice.setText("بیشینه\n"+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(af.PriceMax)))));
		}else{
			seekBar.setSelectedMaxValue(1000000000d);
			txtMaxPrice.setText("بیشینه\n"+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(1000000000d))));
		}
		 
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
			   // Both ends are rounded up to the next 1,000. For example, 12,345.6 becomes 13,000.
			   // af is written immediately. Cancel restores the copy saved in af_temp.
			   Double d = Math.ceil(minValue.doubleValue() / 1000) * 1000;
			   Double d1 = Math.ceil(maxValue.doubleValue() / 1000) * 1000;
			   txtMinPrice.setText("کمینه\n"+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(d))));
			   txtMaxPrice.setText("بیشینه\n"+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(d1))));
			   af.PriceMin = String.valueOf(d);
			   af.PriceMax = String.valueOf(d1);
		}});
		LinearLayout Linear_Price = (LinearLayout)dialog_Filter.findViewById(R.id.Linear_Price);
		Linear_Price.addView(seekBar);
		
        // A set category loads its custom fields; IsOpenSearch is set first so the spinner
        // listeners restore saved values as the selections settle.
        if (af.SearchCategoryID != null && !af.SearchCategoryID.equals("")){
        	IsOpenSearch = true;
        	LoadCustomFields(Long.parseLong(af.SearchCategoryID));
        	LoadCustomFieldsValue();
        }

   	 	dialog_Filter.show();
	}
    /**
     * True when any filter field has a value other than null, "" and "null". Category, flags and
     * state also ignore "0", and prices ignore only "0", so PriceType_ID "0" still counts. Search
     * text is not part of it.
     */
    private boolean existFilter() {
    	return((af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("null") && !af.SearchCategoryID.equals("0")) || 
				 (af.IsZPay!=null && !af.IsZPay.equals("") && !af.IsZPay.equals("null") && !af.IsZPay.equals("0")) ||
				 (af.IsHasShop!=null && !af.IsHasShop.equals("") && !af.IsHasShop.equals("null") && !af.IsHasShop.equals("0")) ||
				 (af.IsVip!=null	&& !af.IsVip.equals("") && !af.IsVip.equals("null") && !af.IsVip.equals("0")) ||
				 (af.HasPicture!=null && !af.HasPicture.equals("") && !af.HasPicture.equals("null") && !af.HasPicture.equals("0")) ||
				 (af.State_ID!=null && !af.State_ID.equals("") && !af.State_ID.equals("null") && !af.State_ID.equals("0")) ||
				 (af.PriceType_ID!=null && !af.PriceType_ID.equals("") && !af.PriceType_ID.equals("null")) ||
				 (af.PriceMin!=null && !af.PriceMin.equals("") && !af.PriceMin.equals("0")) ||
				 (af.PriceMax!=null && !af.PriceMax.equals("") && !af.PriceMax.equals("0")) ||
				 (af.CustomField_result!=null && !af.CustomField_result.equals("") && !af.CustomField_result.equals("null")));
	}
	/**
	 * Builds CustomField_result as "name=value&" for each custom field, e.g. "color=12&km=&". Each
	 * child is tried both as a spinner row and as an EditText, and the failing cast is ignored; a
	 * spinner value of 0 is written as empty.
	 */
	private void goSearch() {
 		String strCustom = "";
 		LinearLayout Linear_Custom = Linear_CustomField;
 		for(int j = 0; j < Linear_Custom.getChildCount(); j++) {
		   try {
			   Spinner sub = (Spinner)((LinearLayout)Linear_Custom.getChildAt(j)).getChildAt(0);
			   Long Field_ID = Long.parseLong(sub.getTag().toString());
			   tbl_ItemValue_Field f = new tbl_ItemValue_Field(context).Find(Field_ID);
			   long val = ((Item)sub.getSelectedItem()).getValue();
			   strCustom = strCustom + f.Name + "=" + ((val==0)? "":String.valueOf(val)) + "&";
		   } catch (Exception e) {}
		   try {
			   EditText et = (EditText)Linear_Custom.getChildAt(j);
			   strCustom = strCustom + et.getTag().toString() + "=" + et.getText().toString() + "&";
		   } catch (Exception e) {}
		}
		
		af.CustomField_result = strCustom;
		// Flags become "1" or "0", never empty, and "0" counts as unset in existFilter.
		af.IsZPay = (chZPay.isChecked())? "1":"0";
		af.IsHasShop = (chHasShop.isChecked())? "1":"0";
		af.IsVip = (chVip.isChecked())? "1":"0";
		af.HasPicture = (chPicture.isChecked())? "1":"0";
		
		Object pr = Spinner_PriceType.getSelectedItem();
		if (pr == null){
			af.PriceType_ID = "";
		}else{
		   	String prs = ((Item)pr).Text;
		   	if (prs.equals("همه")){
		   		af.PriceType_ID = "";
		    }else{
		    	af.PriceType_ID = prs;
		    }
		}
		af.pageIndex = 1;
		// Reload runs before the quick checkboxes are synced; syncing may fire their listeners,
		// which reload again when the state changed and the loader is not busy.
		dialog_Filter.dismiss();
		Reload();
		
		final CheckBox chZPayExtra = (CheckBox)findViewById(R.id.chZPayExtra);
        final CheckBox chVipExtra = (CheckBox)findViewById(R.id.chVipExtra);
		final CheckBox chPictureExtra = new  CheckBox(context);
		final CheckBox chAdToShopExtra = (CheckBox)findViewById(R.id.chAdToShopExtra);
		chZPayExtra.setChecked(chZPay.isChecked());
		chVipExtra.setChecked(chVip.isChecked());
		chPictureExtra.setChecked(chPicture.isChecked());
		chAdToShopExtra.setChecked(chHasShop.isChecked());
		
		EditText EditTextSearch = (EditText)this.findViewById(R.id.EditTextSearch);
		if (EditTextSearch != null)
			EditTextSearch.setHint(SearchTextHint);
		
		
		CreateHeader();
		if (existFilter()) imgFilterExtra.setImageResource(R.drawable.filtered);
		else imgFilterExtra.setImageResource(R.drawable.filter);
	}
	/**
	 * Restores saved custom values: for each field it takes the text after the first match of its
	 * name up to the next "&" and strips "name="; "km=500&" gives "500". A missing name or empty
	 * value throws and leaves that field untouched.
	 */
	private void LoadCustomFieldsValue() {
		String strCustom = af.CustomField_result;
 		LinearLayout Linear_Custom = Linear_CustomField;
 		for(int j = 0; j < Linear_Custom.getChildCount(); j++) {
		   try {
			   Spinner sub = (Spinner)((LinearLayout)Linear_Custom.getChildAt(j)).getChildAt(0);
			   Long Field_ID = Long.parseLong(sub.getTag().toString());
			   tbl_ItemValue_Field f = new tbl_ItemValue_Field(context).Find(Field_ID);
			   
			   String cut = strCustom.substring(strCustom.indexOf(f.Name));
			   cut = cut.substring(0, cut.indexOf("&"));
			   String cu = cut.replace(f.Name+"=", "");
			   for (int k = 0; k < sub.getCount(); k++){
				   Item d = (Item) sub.getItemAtPosition(k);
				   // Selects the first spinner item whose value equals the saved number.
				   if (d.getValue()==Long.parseLong(cu)){
					   sub.setSelection(k, true);
					   break;
				   }
			   }
		   } catch (Exception e) { }
		   try {
			   EditText et = (EditText)Linear_Custom.getChildAt(j);
			   String cut = strCustom.substring(strCustom.indexOf(et.getTag().toString()));
			   cut = cut.substring(0, cut.indexOf("&"));
			   String cu = cut.replace(et.getTag().toString()+"=", "");
			   et.setText(cu);
		   } catch (Exception e) { }
		}
	}
 	@SuppressLint("ResourceAsColor") 
 	public void ChangeCategory(long ParentID){
 		final ListView lst = new ListView(context);
 		lst.setId(R.id.ListCity);
 		lst.setDividerHeight(0);
 		lst.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
 		List<String> TextList = new ArrayList<String>();
		List<String> ValueList = new ArrayList<String>();
		List<String> ImageList = new ArrayList<String>();
		
		List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
	    if (ParentID != -1){
	    	TextList.add("بازگشت");
	    	ValueList.add("0");
	    	ImageList.add("");
	    }
		for(int i=0; i< categories.size();i++){
			tbl_ItemValue t = categories.get(i);
			TextList.add(t.Display_Name);
			ValueList.add(String.valueOf(t.ID));
			if (ParentID==-1){
				switch (i) {
					case 0:
						{ImageList.add("melk_b");break;}
					case 1:
						{ImageList.add("car_b");break;}
					case 2:
						{ImageList.add("job_b");break;}
					case 3:
						{ImageList.add("bed_b");break;}
					case 4:
						{ImageList.add("service_b");break;}
					case 5:
						{ImageList.add("toothbrush_b");break;}
					case 6:
						{ImageList.add("laptop_b");break;}
					case 7:
						{ImageList.add("game_b");break;}
					case 8:
						{ImageList.add("business_b");break;}
					case 9:
						{ImageList.add("social_b");break;}
					default:
						{ImageList.add("car_b");break;}
				}
			}else{
				ImageList.add(imageIDstr);
			}
		}   
		CustomItem adapter = new CustomItem(this, TextList, ValueList,ImageList);

	    lst.setAdapter(adapter);
	    lst.setOnItemClickListener(new OnItemClickListener() {
	        @SuppressLint({ "InlinedApi", "NewApi" })
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				ImageView imgIcon = (ImageView)v.findViewById(R.id.list_item_Icon);
		        Object tag=null;
		        if (imgIcon!=null) tag = imgIcon.getTag();
				if (tag!=null){
					imageIDstr = tag.toString();
		        }
				TextView val = (TextView)v.findViewById(R.id.list_item_value);
				// Value 0 is the back row: it slides to the previous page and removes the last
				// page once the animation ends. A category with children opens a new page; a leaf
				// becomes the chosen category and closes the dialog.
				long ParentID = Long.parseLong((String) val.getText());
				if (ParentID==0){
					CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.push_left_in));
    				CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.push_left_out));
    				CategoryFlipper.showPrevious();
    		    	CategoryFlipper.getInAnimation().setAnimationListener(new AnimationListener() {
    					public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							new Handler().post(new Runnable() {
								public void run() { CategoryFlipper.removeViewAt(CategoryFlipper.getChildCount() - 1); }                
							});
						}
					});
				}else{
					List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
					if (categories != null && categories.size()!=0){
						ChangeCategory(ParentID);
					}else{
						TextView txt = (TextView)v.findViewById(R.id.list_item_text);
						Button_Category.setText(txt.getText());
						SearchTextHint = "جستجو در "+txt.getText();
						// The leaf is written straight into af; Cancel in the filter dialog
						// restores it from af_temp.
						af.SearchCategoryID = String.valueOf(ParentID);
	                	LoadCustomFields(ParentID);
						dialog_category.dismiss();
					}
			}}
		  });
	      // Only pages for real parents are added; showNext runs once there are at least two
	      // pages, so the root page shows without animation.
	      if (ParentID!=0){
		      CategoryFlipper.addView(lst);  
		      CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
	  		  CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
	      	  if (CategoryFlipper.getChildCount() > 1)  //Show next view only if we have more than one 
	  			CategoryFlipper.showNext();
	      }    
	}
 	/**
 	 * Rebuilds the custom-field inputs for a category, including the fields of every ancestor. The
 	 * walk stops at a Parent_ID of null or 0.
 	 */
 	private void LoadCustomFields(long CategoryID){
	    LinearLayout Linear_Custom = Linear_CustomField; 
	    Linear_Custom.removeAllViews();
	    List<Object> obj = new ArrayList<Object>();
	    List<tbl_ItemValue_Field> Data = new ArrayList<tbl_ItemValue_Field>();
        Long cID = CategoryID; 
			// walk up from the category to the root, collecting the fields of each level
			while (cID!=null && !cID.toString().equals("0")){
				long cLID = Long.parseLong(cID.toString());
				List<tbl_ItemValue_Field> D = new tbl_ItemValue_Field(context).Select(cLID, true);
				if (D!=null && D.size()>0)
					obj.add(D);
				cID = new tbl_ItemValue(context).Find(cLID).Parent_ID;
			}
			// root fields first
			for (int j = obj.size()-1; j>=0; j--){
				List<tbl_ItemValue_Field> D = new ArrayList<tbl_ItemValue_Field>();
				@SuppressWarnings("unchecked")
				List<tbl_ItemValue_Field> tem = (List<tbl_ItemValue_Field>)obj.get(j);
				D.addAll(tem);
				Data.addAll(D);
			}
			if (Data!=null && Data.size() > 0) {
				Linear_Custom.setVisibility(View.VISIBLE);
				// Field type IDs are found by resource names so each field can be matched to a
				// list, int, double, text or price input.
				long FieldType_ID = new tbl_Item(context).Find(getResources().getString(R.string.FieldType_Name)).ID;
				long FieldType_List_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_List_Name)).ID;
				long FieldType_int_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_int_Name)).ID;
				long FieldType_double_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_double_Name)).ID;
				long FieldType_Text_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_Text_Name)).ID;
				long FieldType_Price_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_Price_Name)).ID;
				tf = TypeFace.Create(context);
				for(tbl_ItemValue_Field item:Data) {
		  			//لیست خاصیت دار
		  			if (item.FieldType_ID == FieldType_List_ID ){
			  			LinearLayout ll = new LinearLayout(context);
			  			ll.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.setLayoutParams(lp);
						ll.setGravity(Gravity.RIGHT);
						
							LinearLayout llt = new LinearLayout(context);
				  			llt.setOrientation(LinearLayout.HORIZONTAL);
				  			llt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.4f));
				  			llt.setGravity(Gravity.RIGHT);
							
				  				TextView tv = new TextView(context);
				  				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				  				tv.setPadding(0,8 , 0, 0);
				  				tv.setTypeface(tf);
				  				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				  				tv.setTextColor(Color.parseColor("#FF6F5499"));
				  				tv.setGravity(Gravity.RIGHT);
				  				tv.setText(item.Display_Name);
								llt.addView(tv);
			
							int i = 0;
			  				// IDs of fields whose values depend on this one; stored in each item
			  				// so a selection knows which spinners to refill.
			  				List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(context).SelectByParent(item.ID);
							boolean hasChild = (rels.size()>0)? true:false;
							List<Long> ParentIDs = new ArrayList<Long>();
			  				for(i=0; i< rels.size();i++){
			  					tbl_ItemValue_Field r = rels.get(i);
			  					ParentIDs.add(r.ID);
			  				}
			
								Spinner sp = new Spinner(context);
								sp.setPadding(0,0,0,7);
								sp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.7f));
								tv.setGravity(Gravity.LEFT);
								sp.setBackground(getResources().getDrawable( R.drawable.apptheme_spinner_background_holo_light));
								// A top-level list field gets its values now, with a placeholder
								// of value 0 first. A dependent field starts with only the
								// placeholder and is filled when its parent's value is chosen.
								if (item != null && item.Parent_ID == 0) {
						  			List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(item.ID, true);
						  			List<Item> FieldListValueItem = new ArrayList<Item>();
									FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild, ParentIDs, item.ID, null));
						  			for(i=0; i< FieldListValue.size();i++){
						  				tbl_ListFieldValue f = FieldListValue.get(i);
										FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild,ParentIDs, item.ID, null));
						  				
						  			}
						  			SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item,FieldListValueItem);
									sp.setAdapter(FieldListValueAdapter);
						  			sp.setTag(item.ID);
						  			sp.setOnTouchListener(new View.OnTouchListener() {
								        public boolean onTouch(View arg0, MotionEvent arg1) {
								        	IsOpenSearch = false;
								        	return false;
								        }
								    });
						  			sp.setOnItemSelectedListener(new OnItemSelectedListener() {
										@SuppressWarnings("unchecked")
										public void onItemSelected(AdapterView<?> adapterView,View view, int position, long id) {	
											// For a value with dependents, every spinner whose
											// field ID is in the item's child list is refilled
											// with the values under that choice. The placeholder
											// (value 0) refills nothing.
											Item x = (Item)adapterView.getSelectedItem();
											if (x.gethasChild()){
												for(int i = 0; i < Linear_Custom.getChildCount(); i++) {
													try{
														Spinner sub = (Spinner)((LinearLayout)Linear_Custom.getChildAt(i)).getChildAt(0);
														long Parent_ID = Long.parseLong(sub.getTag().toString());
														List<Long> PIDs = (List<Long>) x.getTag1();

							  				  			List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(context).SelectByParent(Parent_ID);
							  				  			List<Long> ParentIDs = new ArrayList<Long>();
							  				  			int j = 0;
								      			        for(j=0; j< rels.size();j++){
								      			        	tbl_ItemValue_Field r = rels.get(j);
							  				  				ParentIDs.add(r.ID);
							  				  			}
					
														if (Parent_ID!=0 && x.getValue()!=0 && PIDs.contains(Parent_ID)) {
														    List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(Parent_ID, x.getValue(), true);
												  			List<Item> FieldListValueItem = new ArrayList<Item>();
												  			FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild, ParentIDs, Parent_ID, null));
												  			for(j=0; j< FieldListValue.size();j++){
												  				tbl_ListFieldValue f = FieldListValue.get(j);
																FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild, ParentIDs, Parent_ID, null));
												  			}
												  			SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item,FieldListValueItem);
												  			sub.setAdapter(FieldListValueAdapter);
														}
													}catch (Exception e) {}
												}}
										if (IsOpenSearch) LoadCustomFieldsValue();		
									}
	
									public void onNothingSelected(AdapterView<?> adapter) {}});
			
										ll.addView(sp);
										ll.addView(llt);
										Linear_Custom.addView(ll);
								}
								// A dependent list field: its choices arrive when the parent
								// spinner's listener sets a new adapter.
								if (item.Parent_ID != 0){
			  						List<Item> FieldListValueItem = new ArrayList<Item>();
			  						FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0,hasChild));
			  						SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item,FieldListValueItem);
			  						FieldListValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sp.setAdapter(FieldListValueAdapter);
			  						sp.setTag(item.ID);
			  						sp.setOnTouchListener(new View.OnTouchListener() {
								        public boolean onTouch(View arg0, MotionEvent arg1) {
								        	IsOpenSearch = false;
								        	return false;
								        }
								    });
			  						sp.setOnItemSelectedListener(new OnItemSelectedListener() {
										@SuppressWarnings("unchecked")
										public void onItemSelected(AdapterView<?> adapterView,View view, int position, long id) {	
											Item x = (Item)adapterView.getSelectedItem();
											if (x.gethasChild()){
												for(int i = 0; i < Linear_Custom.getChildCount(); i++) {
													try{
														Spinner sub = (Spinner)((LinearLayout)Linear_Custom.getChildAt(i)).getChildAt(0);
														long Parent_ID = Long.parseLong(sub.getTag().toString());
														List<Long> PIDs = (List<Long>) x.getTag1();
									  				  		
								  				  			List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(context).SelectByParent(Parent_ID);
								  				  			List<Long> ParentIDs = new ArrayList<Long>();
								  				  			int j = 0;
									      			        for(j=0; j< rels.size();j++){
									      			        	tbl_ItemValue_Field r = rels.get(j);
								  				  				ParentIDs.add(r.ID);
								  				  			}
														
														if (Parent_ID!=0 && x.getValue()!=0 && PIDs.contains(Parent_ID)) {
														    List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(Parent_ID, x.getValue(), true);
												  			List<Item> FieldListValueItem = new ArrayList<Item>();
												  			FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild, ParentIDs, x.getValue(), null));
												  			for(j=0; j< FieldListValue.size();j++){
												  				tbl_ListFieldValue f = FieldListValue.get(j);
																FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild, ParentIDs, x.getValue(), null));
												  			}
												  			SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item,FieldListValueItem);
												  			sub.setAdapter(FieldListValueAdapter);
														}
													}catch (Exception e) {}
												}}
										if (IsOpenSearch) LoadCustomFieldsValue();			
									}
			
									public void onNothingSelected(AdapterView<?> adapter) {}});
			  						ll.addView(sp);
			  						ll.addView(llt);
				  					Linear_Custom.addView(ll);
								}
			  			}else{
	  						// Non-list fields become an EditText tagged with the field name, which
	  						// goSearch and LoadCustomFieldsValue use as the key; the input type
	  						// follows the field type.
	  						EditText et = new EditText(context);
	  						et.setBackground(getResources().getDrawable( R.drawable.apptheme_edit_text_holo_light));
	  						
	  						et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		  					et.setTypeface(tf);
	  						if (item.FieldType_ID == FieldType_int_ID )
			  					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	  						else if (item.FieldType_ID == FieldType_double_ID )
			  					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		  					else if (item.FieldType_ID == FieldType_Text_ID )
		  						et.setInputType(InputType.TYPE_CLASS_TEXT);
		  					else if (item.FieldType_ID == FieldType_Price_ID ){
		  						et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		  						et.addTextChangedListener(new TextWatcher ()
		  	  	                {
		  	  	                	// Guards against re-entry, since s.replace calls
		  	  	                	// afterTextChanged again. Non-digits are stripped and the
		  	  	                	// number regrouped, so "1234567" becomes "1,234,567".
		  	  	                	boolean isEdiging; 
		  	  	                	public void onTextChanged(CharSequence s, int start, int before, int count) {}
		  	  	                	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		  						    public void afterTextChanged (Editable s) {
		  						    	if (!isEdiging && s!= null && !s.equals("")){
		  						    		isEdiging = true;
		  						        		String str = s.toString().replaceAll("[^\\d]", "");
		  						        		if (!str.equals("")){
		  						        			double s1 = Double.parseDouble(ir.BRARENEX.Common.Number.toEnglishNumber(str));
		  						        			NumberFormat nf2 = NumberFormat.getInstance(Locale.ENGLISH);
		  						        			((DecimalFormat)nf2).applyPattern("###,###.###");
		  						        			s.replace(0, s.length(), nf2.format(s1));	
		  						        		}else{ s.replace(0, s.length(), ""); }
		  						        		isEdiging = false;
		  						    	}
		  						    }
		  	  	                });
		  					}
	  						et.setTag(item.Name);
		  					et.setHint(item.Display_Name);
		  					Linear_Custom.addView(et);
	  					}
			  }
		  }else{
			// INVISIBLE hides the area but keeps its space in the layout.
			Linear_Custom.setVisibility(View.INVISIBLE);
		  }
	  }
	/**
	 * Lists the states of the current city; when the city is not found, -2 is passed as the
	 * parent. Search text is converted with Number.toPersian before filtering, and picking a row
	 * with a non-zero ID sets af.State_ID and the button text without line breaks.
	 */
	public void SelectState(){
 		List<String> TextList = new ArrayList<String>();
		List<String> ValueList = new ArrayList<String>();
		tbl_ItemValue city = new tbl_ItemValue(this).Find(City_ID, af.SearchCityName);
		final long idCity = (city == null)? 0 : city.ID;
		long cid = (idCity == 0)? -2 : idCity;
		List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(State_ID, cid);
		for(int i=0; i< categories.size();i++){
			tbl_ItemValue t = categories.get(i);
			TextList.add(t.Display_Name);
			ValueList.add(String.valueOf(t.ID));
		}   
		CustomItem adapter = new CustomItem(this, TextList, ValueList);
	    List_State.setAdapter(adapter);
	    
	    EditText txtSearch = (EditText)dialog_category.findViewById(R.id.txtSearch);
	    tf = TypeFace.Create(this);
	    txtSearch.setTypeface(tf);
		
	    txtSearch.addTextChangedListener(new TextWatcher()
		{
		    public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count,  int after) {	}
			public void afterTextChanged (Editable s) {
				List<String> TextList = new ArrayList<String>();
				List<String> ValueList = new ArrayList<String>();
				long cid = (idCity == 0)? -2 : idCity;
				List<tbl_ItemValue> categories;
				if (s.toString().equals(""))
				   	 categories = new tbl_ItemValue(context).Select(State_ID, cid);
				else 
					 categories = new tbl_ItemValue(context).Select(State_ID, cid, ir.BRARENEX.Common.Number.toPersian(s.toString()));
				
				for(int i=0; i< categories.size();i++){
					tbl_ItemValue t = categories.get(i);
					TextList.add(t.Display_Name);
					ValueList.add(String.valueOf(t.ID));
				}   
				CustomItem adapter = new CustomItem(Home.this, TextList, ValueList);
			    List_State.setAdapter(adapter);
	    }});
	    List_State.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				TextView val = (TextView)v.findViewById(R.id.list_item_value);
				long ParentID = Long.parseLong((String) val.getText());
				if (ParentID!=0){
					TextView txt = (TextView)v.findViewById(R.id.list_item_text);
					Button_State.setText(txt.getText().toString().replace("\n", ""));
					af.State_ID = String.valueOf(ParentID);
					dialog_category.dismiss();
				}
		  }
	   });
 	}
 	private Dialog pw_Dialog;
 	/**
 	 * The menu dialog is dismissed on a configuration change.
 	 */
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 		if(pw_Menu!= null && pw_Menu.isShowing()) pw_Menu.dismiss(); 
 	}
 	private PopupWindow pw_Error;
 	
    /**
     * Back closes the first open popup in this order (menu, city, error, image) and leaves the
     * screen only when none is showing.
     */
    @Override
 	public void onBackPressed() {
 		if(pw_Menu!= null && pw_Menu.isShowing()) pw_Menu.dismiss(); 
 		else if (pw_City!=null && pw_City.isShowing()) pw_City.dismiss(); 
 		else if (pw_Error!=null && pw_Error.isShowing()) pw_Error.dismiss();
 		else if (pw_Image!=null && pw_Image.isShowing()) pw_Image.dismiss();
 		else finish();
 	}
    
    
/**
 * Runs on every Reload. It checks the device and manifest for push support and registers the
 * message receiver. With no registration ID it requests one; with an ID not yet on the server, a
 * background task sends the ID, device ID and saved shop user name through the Controller.
 */
public void PrepareNotify() {
  	
       
  	 aController = (Controller)getApplicationContext();
       GCMRegistrar.checkDevice(this);
       GCMRegistrar.checkManifest(this);
       registerReceiver(mHandleMessageReceiver, new IntentFilter("ir.BRARENEX.DISPLAY_MESSAGE"));     

       String shopUN = "";
       SharedPreferences settings = getSharedPreferences("ShopInfo", 0);
	   if (settings!=null)
		  shopUN = settings.getString("UserName", "");
       final String shopUserName = shopUN;
       final String regId = GCMRegistrar.getRegistrationId(this);
       final String devId = AndroidBaseClass.GetDeviceID(this);
       if (regId.equals("")) {
         GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
       } else {
         if (GCMRegistrar.isRegisteredOnServer(this)) {
         } else {
           final Context home = this;
           mRegisterTask = new AsyncTask<Void, Void, Void>() {   
             @Override
             protected Void doInBackground(Void... params) {
               aController.register(home, regId, devId, shopUserName);
               return null;
             }   
             @Override
             protected void onPostExecute(Void result) {
               mRegisterTask = null;
             }   
           };
           mRegisterTask.execute(null, null, null);
         }
       }
     }
	/**
	 * Cancels a pending registration, then unregisters the receiver and releases the push helper;
	 * errors such as an unregistered receiver are ignored.
	 */
	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) mRegisterTask.cancel(true);
		try{
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
	    } catch (Exception e) {  }
		super.onDestroy();
	}
    /**
     * Holds a wake lock while a DISPLAY_MESSAGE broadcast is handled, releasing it before
     * returning.
     */
    public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	intent.getExtras().getString("message");
 			aController.acquireWakeLock(getApplicationContext());  
			    
			    
			    aController.releaseWakeLock();
        }
    };
    /**
     * Closes the search row on return unless it holds text or was opened on purpose, then hides
     * the keyboard.
     */
    @Override
	protected void onResume() {
		super.onResume();
		if ((af.SearchText == null || af.SearchText.equals("")) && !IsOpenSearch){
			closeSearch();
		}
		CloseKeyboard();
	}
	/**
	 * Fetches server time and gives it to the ad adapter, the loader and, when present, the shop
	 * loader. A failed download returns "", which fails JSON parsing and is ignored.
	 */
	class GetServerTime extends AsyncTask<Void, Void, String> {
		private final String mUrl;
		public GetServerTime(String Url) {
			mUrl = Url;
		}
		@Override
		protected String doInBackground(Void... voids) {
			String s = "";
			try{ s = new DownloadString().fetch(mUrl);}
			catch (Exception e) {}
			return s;
		}
		@Override
		protected void onPostExecute(String JSON) {
			super.onPostExecute(JSON);
			String response = JSON;
			try {
				// Expects an object with array "T" whose entries carry "od"; each non-empty entry
				// is passed on, so the last one wins.
				JSONObject result = new JSONObject(response); // converting response string into JSON object
	            JSONArray products = result.getJSONArray("T"); // getting json array from that JSON object
	            if (products.length() > 0) {
					for (int i = 0; i < products.length(); i++) {
	                    JSONObject p = products.getJSONObject(i);
	                    if (p.length() > 0) {
		                    String od = p.getString("od");
		                    (prodAdapter).updateTimeServer(od);
		                    (lt).updateTimeServer(od);
		                    if (null != sl) {
		            			(sl).updateTimeServer(od); }
		            }}	
    	}	}catch (Exception e) {}	}}
	/**
	 * Downloads each URL and joins all response lines without separators; failures are printed and
	 * the text read so far is returned.
	 */
	class GetLastVersionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            for (String url : urls) {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                try {
                	HttpResponse execute = client.execute(httpGet);
                	InputStream content = execute.getEntity().getContent();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                    String s = "";
                    while ((s = buffer.readLine()) != null) {
                        response += s;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
         try{
        	 String Message = "جهت مشاهده تغییرات آخرین نسخه و بروزرسانی, کلیک نمایید.";
        	 // Expects "version&title&message". Versions are compared after removing "v" and dots:
        	 // "v1.2.3" gives 123, which beats "v1.2.0" at 120. Any other shape or a parse error
        	 // does nothing.
        	 String[] spl = result.split("&");
        	 if (spl.length==3){
        		 String v = spl[0].replace("v", "").replace(".", "");
        		 String av = (getResources().getString(R.string.app_LastVersion)).replace("v", "").replace(".", "");
        		 if (Integer.parseInt(v)>Integer.parseInt(av)){
					int icon = R.drawable.logo_lg;
					CharSequence tickerText = spl[1];
					long when = System.currentTimeMillis();

					Notification notification = new Notification(icon, tickerText, when);
					
					Context context = getApplicationContext();
					CharSequence contentTitle = spl[1];
					CharSequence contentText = Message;
					
					// CLEAR_TOP with SINGLE_TOP sends the intent to a Home already at the top
					// through onNewIntent; FLAG_UPDATE_CURRENT replaces the extras of an earlier
					// pending intent with request code 1.
					Intent notificationIntent = new Intent(getApplicationContext(), Home.class);
					notificationIntent.putExtra("NewVersionData",spl[2]);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);					
					PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        	notification.setLatestEventInfo(context, contentTitle, contentText, pendingNotificationIntent);
		
		            //Send notification
					String ns = Context.NOTIFICATION_SERVICE;
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
					// Notification ID 0, so a newer version notice replaces an older one; it
					// clears itself when tapped.
					mNotificationManager.notify(0, notification);
        }}}catch (Exception e){}}}
}
