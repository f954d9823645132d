/*
 * Shows the signed-in user's own ads in a pull-to-refresh list, either as a plain user or, when a
 * non-empty "UserName" extra is passed, in shop mode. onCreate builds the action bar, the account
 * header or shop layout, and a filter that Reload hands to a new ProdAdapter and LoaderTask. A
 * swipe goes through onRefresh, then the handler, then Reload, and results coming back with
 * "SaveComplete" set to "1" also reload the list. prepareBottomMenu wires the bottom bar, which
 * routes to new-ad, menu, category, ad-management and home screens according to the login and shop
 * values stored in Setting. The fields af, af_temp, footerLayout, SearchCityName and IsAdHome are
 * shared between the lifecycle methods and the click listeners.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import org.apache.http.HttpEntity;

/**
 * Activity for the ads list, which also acts as the SwipeRefreshLayout listener so that a
 * pull-down gesture calls onRefresh on this instance.
 */
public class MyAds extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private float initialXpoint;		
	private float initialYpoint;
	/**
	 * Popups and dialogs are kept in fields so that the listeners inside them can dismiss the same
	 * instance that opened them.
	 */
	private PopupWindow pw_Error;
	private PopupWindow pw_Image;
    /**
     * Read from the action bar once in onCreate, after the custom view has been installed.
     */
    private int ActionBarHeight;
    private RelativeLayout main;
    /**
     * Record IDs of the city, category and state entries, found by resource name through tbl_Item
     * in onCreate.
     */
    long City_ID;
    long Category_ID;
    long State_ID;
    long PriceType_ID;
	private ProdAdapter prodAdapter;
	ListView grid;
	private LoaderTask lt;
	LayoutInflater inflater;
	private Dialog dialog_category;
	private Dialog dialog_Filter;
	private Dialog pw_Dialog;
	private Dialog pw_Menu;
	private Dialog pw_City;		
	private ListView List_State;
	private Context context;
	HttpEntity resEntity;
	
	private Button Button_Category;
	private Button Button_State;
	private ViewFlipper CategoryFlipper;
	
	/**
	 * Screen density from DisplayMetrics, used to turn dp values into pixels.
	 */
	float Scale = 0;	
	/**
	 * City name used by the bottom-bar buttons and passed as the "SearchCityName" extra.
	 * prepareBottomMenu fills it from stored settings or config, and it falls back to an empty
	 * string.
	 */
	String SearchCityName = "";  
	/**
	 * The value "1" sends the main-page button to Home, and any other value sends it to HomeShop.
	 * It can be overridden by the "IsAdHome" extra, and it is passed on to the screens opened from
	 * here.
	 */
	String IsAdHome = "0";
	/**
	 * Filter built from the intent extras or the config. Its SearchCityName is forwarded when an
	 * ad row is opened.
	 */
	AdFilter af;
	 
    Typeface tf;
    private SwipeRefreshLayout swipeView;
    private Spinner Spinner_PriceType;
    private LinearLayout Linear_CustomField;
    
    /**
     * Starts at 1. Paging itself is tracked on af.pageIndex, which the refresh handler resets to
     * 1.
     */
    int PageIndex = 1;
    
    /**
     * Set in onCreate when the intent carries a non-empty "UserName". It switches the title text
     * and the layout to the shop variant.
     */
    boolean IsFromShop = false;
    boolean IsAllCitiesSelected = false;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";
    ProgressDialog dialog = null;
    /**
     * Filter that Reload passes to the adapter and loader. It is only created when tbl_Item has
     * rows, and it is tagged with a fixed name that differs between shop mode and user mode.
     */
    AdFilter af_temp;
    /**
     * Footer of the list holding the footer text, progress bar and spinner image, which Reload
     * passes to the adapter. It must exist before Reload runs.
     */
    FrameLayout footerLayout ;
    private Dialog dialog_Question;

    /**
     * Only the number of the button setup depends on the launch extras: shop mode lays out the
     * shop variant, while user mode shows the account header with its logout button.
     */
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myads);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);                
        swipeView.setOnRefreshListener(this);        
        // The scheme lists five colours, with red and violet repeated, and the refresh indicator
        // cycles through them.
        swipeView.setColorSchemeColors(
                getResources().getColor(R.color.Red), 
                getResources().getColor(R.color.Violet), 
                getResources().getColor(R.color.Blue),
                getResources().getColor(R.color.Red), 
                getResources().getColor(R.color.Violet));
        // Sets the pull distance needed before the layout fires onRefresh.
        swipeView.setDistanceToTriggerSync(20);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
        
        context = this;
        
        tf = TypeFace.Create(this);
        
        Scale = getResources().getDisplayMetrics().density;
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
        // Forces a left-to-right layout for the whole window, whatever the device locale.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ActionBar mActionBar = getActionBar();        
        // Hides the default home icon and title so that only the custom title view inflated below
        // shows in the action bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);
        
        Bundle ext = this.getIntent().getExtras();
        if(ext != null){
        	// Any present, non-empty "UserName" extra turns on shop mode. The name itself is only
        	// read into a local variable.
        	if(ext.get("UserName") != null && !ext.get("UserName").equals(null) && !ext.get("UserName").equals("")){
        		IsFromShop = true;
        		String UserName = ext.getString("UserName");
        	}
        }
        
        TextView TextView_MessageTitleRight = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight);
        TextView_MessageTitleRight.setTypeface(tf);
        // Chooses between two fixed title texts depending on shop mode.
        if(IsFromShop)
        	TextView_MessageTitleRight.setText("آگهی‌های من در فروشگاه");
        else
        	TextView_MessageTitleRight.setText("مدیریت آگهی‌های من");
        
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        
        // User mode shows the account header. The null checks skip the whole block when the layout
        // lacks any of the three views.
        if(!IsFromShop){
        	TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
            TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
            final Button Button_Exit = (Button)findViewById(R.id.Button_Exit);
            if(Button_Exit != null && txtTitle != null && txtEmail != null){
                tf = TypeFace.Create(this);
                txtTitle.setTypeface(tf);
                txtEmail.setTypeface(tf);
                Button_Exit.setTypeface(tf);
                
                // The stored value "UT" selects what the header shows. "1" shows the stored mobile
                // number, converted to Persian digits, with a mobile-login caption. Any other
                // value shows the stored email under the layout's default caption.
                String UT = Setting.Get(MyAds.this,"UserData", "UT");
                if(UT.equals("1")){
                	// مبایل
                	txtEmail.setText(ir.BRARENEX.Common.Number.toPersianNumber(Setting.Get(MyAds.this,"UserData", "UM")));
                	txtTitle.setText("ورود با شماره موبایل:");
                }else{
                	// ایمیل
                	txtEmail.setText(Setting.Get(MyAds.this,"UserData","UE"));
                }
                Button_Exit.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // A new confirmation dialog is built on each tap of the logout button. It
                        // has no title bar, a transparent window background and the dialog
                        // animation style.
                        dialog_Question = new Dialog(MyAds.this);
                        dialog_Question.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_Question.setContentView(R.layout.popup_question);
                        dialog_Question.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;
                        
                        dialog_Question.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        
                        TextView Subject = (TextView)dialog_Question.findViewById(R.id.Subject);
                        TextView Message = (TextView)dialog_Question.findViewById(R.id.Message);
                        ImageView Icon = (ImageView)dialog_Question.findViewById(R.id.Icon);
                        Button OK = (Button)dialog_Question.findViewById(R.id.OK);
                        Button Cancel = (Button)dialog_Question.findViewById(R.id.Cancel);
                        
                        Subject.setTypeface(tf);
                        Message.setTypeface(tf);
                        OK.setTypeface(tf);
                        Cancel.setTypeface(tf);
                        
                        Icon.setImageResource(R.drawable.alert);
                        Subject.setText("هشدار خروج از حساب کاربری!");
                        Message.setText("با خروج از حساب کاربری دیگر نمی‌توانید آگهی یا فروشگاه خود را مدیریت نمایید.\nآیا مطمئن هستید؟");
                        OK.setText("قبول");
                        Cancel.setText("بی خیال");
                        
                        Cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_Question.dismiss();
                            }
                        });
                        
                        OK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logging out blanks the user's mobile, email and UI values and
                                // the stored shop ID and shop user name. An empty string is how
                                // the rest of this class reads "not logged in" or "no shop". The
                                // activity then finishes and opens Login.
                                dialog_Question.dismiss();
                                Setting.Set(context,"UserData", "UM", "");
                                Setting.Set(context,"UserData", "UE", "");
                                Setting.Set(context,"UserInfo", "Email", "");
                                Setting.Set(context,"UserData", "UI", "");
                                
                                Setting.Set(context,"ShopInfo", "Shop_ID", "");
                                Setting.Set(context,"ShopInfo", "UserName", "");
                                                                                                
                                finish();
                                Intent i = new Intent(context, Login.class);
                                startActivityForResult(i,1);
                            }
                        });        
                        
                        dialog_Question.show();
                    }
                
                });
            }
        }else{
        	// In shop mode the header is removed and the ads frame gets a bottom margin of 50dp.
        	// Any exception, for example a missing view, is swallowed, and the layout then stays
        	// as inflated.
        	try{
        		// Converts 50dp to pixels, rounding to the nearest pixel. At a density of 2.0 this
        		// gives (int)(100.5) = 100, and at 1.5 it gives (int)(75.5) = 75.
        		int pixel50 = (int)(50 * Scale + 0.5f);
        		FrameLayout FrameAds = (FrameLayout)findViewById(R.id.FrameAds);
        		RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams)FrameAds.getLayoutParams();
            	fmp.setMargins(0, 0, 0, pixel50);
            	FrameAds.setLayoutParams(fmp);
            	
		        // The header is detached from its parent RelativeLayout instead of being hidden.
		        LinearLayout Linear_Header = (LinearLayout)findViewById(R.id.Linear_Header);
		        ((RelativeLayout)Linear_Header.getParent()).removeView(Linear_Header);	
        	}catch (Exception e) {
	        	
	        }
        }
        
        this.ActionBarHeight = getActionBar().getHeight();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        main = (RelativeLayout)findViewById(R.id.main);
        
        grid = (ListView) findViewById(R.id.grid);
        // The list, its footer, the first load and the row clicks are only set up when tbl_Item
        // returns at least one row. With no rows, af_temp and footerLayout stay null.
        tbl_Item item = new tbl_Item(this.context);
        List<tbl_Item> item_l = item.Select();
        if(item_l.size() > 0){        	
        	af_temp = new AdFilter();
        	if(IsFromShop)        		
        		af_temp.SearchCityName = "MyAdsShop";
        	else
        		af_temp.SearchCityName = "MyAds";
        	// The footer is added before Reload calls setAdapter. Older ListView versions only
        	// accept footers added before an adapter is set, and Reload also reads its views from
        	// footerLayout.
        	footerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.footer, null);
        	grid.addFooterView(footerLayout);
        	Reload();

        	 
        	// Tapping a row opens AdManage for that ad. The request code 1 means onActivityResult
        	// reloads the list if AdManage returns "SaveComplete" set to "1".
        	grid.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            // argument position gives the index of item which is clicked
        	public void onItemClick(AdapterView<?> arg0, View view,
        	   int position, long arg3) 
        	{
                    NetworkConnection Network = new NetworkConnection(MyAds.this);		
                    if(Network.isNetworkAvailable()){	        		
                            // The ad ID, unique code and status come from TextViews inside the
                            // tapped row view. A row without a grid_ID view, such as one lacking
                            // it in its layout, opens nothing.
                            TextView id = (TextView)view.findViewById(R.id.grid_ID);
                            TextView UniqueCode = (TextView)view.findViewById(R.id.grid_Code);
                            TextView Status_ID = (TextView)view.findViewById(R.id.grid_Status_ID);

                            if(id != null){
                                    Intent i = new Intent(context,AdManage.class);
                                    i.putExtra("IsAdHome",IsAdHome);
                                    i.putExtra("C",id.getText());
                                    i.putExtra("Code",UniqueCode.getText());
                                    i.putExtra("Status_ID",Status_ID.getText());
                                    // af is assigned later in onCreate, but a row tap can only
                                    // arrive after onCreate returns, so af is set by then. The
                                    // other search extras are sent empty, with category "0".
                                    i.putExtra("SearchCityName", af.SearchCityName);
                                    i.putExtra("SearchCategoryID","0");
                                    i.putExtra("State_ID","");
                                    i.putExtra("PriceType_ID","");
                                    i.putExtra("PriceMin","");
                                    i.putExtra("PriceMax","");
                                    i.putExtra("SearchText","");

                                    MyAds.this.startActivityForResult(i,1);     
                            }

                    }else{
                    	DialogBox.ShowToast(MyAds.this, R.string.msgNoInternet, "Error", R.integer.Delay);        				
                    }
        	 }
        	});
        	 
        }
        
        
		// Each line builds a new tbl_Item and finds the entry whose name matches a string
		// resource, then keeps only its ID.
		City_ID = new tbl_Item(this.context).Find(getResources().getString(R.string.CityName)).ID;
    	Category_ID = new tbl_Item(this.context).Find(getResources().getString(R.string.CategoryName)).ID;
    	State_ID = new tbl_Item(this.context).Find(getResources().getString(R.string.StateName)).ID;
  	 
        tbl_Config config = new tbl_Config(this.context).getConfig();	
        af = new AdFilter();
        af.URL = getResources().getString(R.string.AdsUrl);
        af.pageIndex = 1;
        
        // With no extras, only the city is taken: config.City, or null if there is no config. With
        // extras, each search field is copied, and blank or missing values become null. For
        // example, extras holding only "UserName" leave SearchCityName and every other field null,
        // and IsAdHome stays "0".
        Bundle extras = getIntent().getExtras();
        if(extras == null){
        	// Manage Ad
        	if(config == null){
        		af.SearchCityName = null;
        	}else{
        		af.SearchCityName = config.City;
        	}
        }else{
        	// Search
	    	af.SearchCityName = extras.getString("SearchCityName");
            af.SearchCategoryID = extras.getString("SearchCategoryID");
	    	// Bundle.getString returns null for an absent key, so both the absent and the empty
	    	// case map to null here.
	    	af.State_ID = extras.getString("State_ID") != null && !extras.getString("State_ID").equals("") ? extras.getString("State_ID") : null;
	    	af.PriceType_ID = extras.getString("PriceType_ID") != null && !extras.getString("PriceType_ID").equals("") ? extras.getString("PriceType_ID") : null;
	    	af.PriceMin = extras.getString("PriceMin") != null && !extras.getString("PriceMin").equals("") ? extras.getString("PriceMin") : null;
	    	af.PriceMax = extras.getString("PriceMax") != null && !extras.getString("PriceMax").equals("") ? extras.getString("PriceMax") : null;
	    	af.SearchText = extras.getString("SearchText") != null && !extras.getString("SearchText").equals("") ? extras.getString("SearchText") : null;
            if(extras.getString("IsAdHome") != null)
            	IsAdHome = extras.getString("IsAdHome");	   
        }
        
      
         
        // Must run after tf is set, because every bottom-bar label uses that typeface.
        prepareBottomMenu();
	}	  
	
	/**
	 * The indicator is shown and the reload is triggered one second after the gesture, through the
	 * handler below.
	 */
	@Override
    public void onRefresh() {
		swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                	swipeView.setRefreshing(true);
                	handler.sendEmptyMessage(0);
                }
            }, 1000);
    }
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * the UI thread and may touch the list and the swipe view. Any message does the same thing,
	 * whatever its code.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Resets af to the first page, then rebuilds the list. The refresh indicator stops one
        	// second later, so a full refresh cycle shows the indicator for about two seconds.
        	af.pageIndex = 1;
        	Reload();
        	// After 1000ms stop the refresh animation.
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                	swipeView.setRefreshing(false);
                }
            }, 1000);
            
        }
    };    
      
    /**
     * Needs footerLayout, and therefore the tbl_Item branch in onCreate, to have run first.
     * Without a network it only shows a toast, and the current list is left untouched.
     */
    public void Reload(){
    	TextView footer = (TextView)footerLayout.findViewById(R.id.footer);
        ProgressBar progressBar = (ProgressBar)footerLayout.findViewById(R.id.progressBar);
        ImageView ImageSpinner = (ImageView)footerLayout.findViewById(R.id.ImageSpinner);           
        NetworkConnection Network = new NetworkConnection(MyAds.this);		
        
    	if(Network.isNetworkAvailable()){	        		
    		// Get Email
    		SharedPreferences setting = getSharedPreferences("UserInfo", 0);
			// Reads the stored email from the "UserInfo" preferences, defaulting to an empty
			// string.
			String Email = setting.getString("Email", "");
			
    		// Each call builds a fresh adapter, with a size argument of 1, and sets it on the
    		// list. This replaces whatever the list showed before.
    		int Size = 1;
            prodAdapter = new ProdAdapter(MyAds.this,af_temp,Size,grid, footer, progressBar, ImageSpinner,main);
            grid.setAdapter(prodAdapter);   
        	
            // A new LoaderTask is created on every reload, since an Android AsyncTask-style task
            // can be executed only once. It gets the same filter, adapter and root layout as the
            // adapter.
            lt = new LoaderTask(af_temp,MyAds.this,prodAdapter,main);
            lt.execute();
             
	    	
    	 }else{
    		DialogBox.ShowToast(this, R.string.msgNoInternet, "Error", R.integer.Delay);        				
    	 }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Finishes the activity when the selected item's title is empty or "100", and still passes
		// the item on to the base class.
		if(item.getTitle().equals("") || item.getTitle().equals("100")){
			this.finish();	
		}			
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sets SearchCityName and wires the five bottom-bar buttons. The stored "CityName" setting
	 * comes first, then the config's city, then an empty string.
	 */
	private void prepareBottomMenu(){
		SharedPreferences setting = getSharedPreferences("Setting", 0);
        String codeCityName = setting.getString("CityName", "");	
        if(codeCityName != null && !codeCityName.equals("")){
        	// Select City
        	SearchCityName = codeCityName;
        }else{
        	// First Load
        	tbl_Config config = new tbl_Config(this.context).getConfig();	

        	if(config == null){
        		SearchCityName = "";
        	}else{
        		if(codeCityName == null || codeCityName.equals("")){
        			SearchCityName = config.City;
        		}        		
        	}                    	
        }   
        // A final local that shadows the field of the same name, so that the anonymous listeners
        // below can capture it.
        final long City_ID = new tbl_Item(this.context).Find(getResources().getString(R.string.CityName)).ID;  
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		        
        TextView AdNewText = (TextView)findViewById(R.id.AdNewText);
        AdNewText.setTypeface(tf);
        
        RelativeLayout AdNewButton = (RelativeLayout)findViewById(R.id.AdNewButton);
        // With a stored shop ID, an ad can be posted directly. The user goes to AuthPhone if the
        // stored mobile or email is blank, otherwise to AdNew. With no shop ID, a popup offers a
        // new ad or a new shop.
        AdNewButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("InflateParams") @Override
                    public void onClick(View view) {   
                            if(!Setting.Get(MyAds.this.context,"ShopInfo", "Shop_ID").equals("")){
                                    NetworkConnection Network = new NetworkConnection(MyAds.this.context);
                                    if(Network.isNetworkAvailable()){  	
                                            if(Setting.Get(MyAds.this.context,"UserData", "UM").equals("") || Setting.Get(MyAds.this.context,"UserData", "UE").equals("")){                    			
                                                    // Looks up the city's item value by the current
                                                    // SearchCityName. A city that is not found is sent
                                                    // as an empty "CityID".
                                                    tbl_ItemValue ItemValue = new tbl_ItemValue(MyAds.this.context).Find(City_ID, SearchCityName);
                                                    Intent i = new Intent(MyAds.this.context, AuthPhone.class);
                                                    i.putExtra("IsAd", IsAdHome);
                                                    i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
                                                    startActivity(i);
                                            }else{
                                                    // ثبت مشخصات کاربری
                                                    // connect to Ad
                                                    SharedPreferences settings = getSharedPreferences("AdData", 0);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putString("Email", Setting.Get(MyAds.this.context,"UserData", "UE"));
                                                    editor.putBoolean("IsShowEmail", false);
                                                    editor.putString("Phone", Setting.Get(MyAds.this.context,"UserData", "UM"));
                                                    editor.commit();

                                                    tbl_ItemValue ItemValue = new tbl_ItemValue(MyAds.this.context).Find(City_ID, SearchCityName);	        				
                                                    Intent i = new Intent(MyAds.this.context, AdNew.class);	        										
                                                    // The string "null" is passed as the ad ID for a new
                                                    // ad, and IsAdHome is forwarded as "IsAd".
                                                    i.putExtra("C", "null");
                                                    i.putExtra("IsAd", IsAdHome);
                                                    i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
                                                    startActivity(i);
                                            }

                                    }else{
                                            DialogBox.ShowToast(MyAds.this.context,R.string.msgNoInternet,"Error",R.integer.Delay);
                                    }		
                            }else{
                                    RelativeLayout main = (RelativeLayout)findViewById(R.id.main);
                                    // A full-screen popup. Tapping its outer container dismisses
                                    // it, and each option dismisses it only after its activity has
                                    // started.
                                    pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                                    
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
                                                    NetworkConnection Network = new NetworkConnection(MyAds.this.context);
                                                   if(Network.isNetworkAvailable()){                        		
                                                        tbl_ItemValue ItemValue = new tbl_ItemValue(MyAds.this.context).Find(City_ID, SearchCityName);
                                                        Intent i = new Intent(MyAds.this.context, AuthPhone.class);
                                                        // "1" asks AuthPhone for the ad flow, while the shop
                                                        // button below sends "0".
                                                        i.putExtra("IsAd", "1");
                                                        i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
                                                        startActivity(i);
                                                        pw_Image.dismiss();
                                                   }else{
                                                        DialogBox.ShowToast(MyAds.this.context,R.string.msgNoInternet,"Error",R.integer.Delay);                        			
                                                   }
                                            }
                                    });	
                                    TextView txtShopNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopNew);				
                                    txtShopNew.setTypeface(tf);
                                    LinearLayout Button_ShopNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopNew);		
                                    Button_ShopNew.setOnClickListener(new View.OnClickListener() {				
                                            @Override
                                            public void onClick(View v) {	
                                                    NetworkConnection Network = new NetworkConnection(MyAds.this.context);
                                                    if(Network.isNetworkAvailable()){	
                                                        tbl_ItemValue ItemValue = new tbl_ItemValue(MyAds.this.context).Find(City_ID, SearchCityName);
                                                        Intent i = new Intent(MyAds.this.context, AuthPhone.class);
                                                        i.putExtra("IsAd", "0");
                                                        i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
                                                        startActivity(i);
                                                        pw_Image.dismiss();
                                                    }else{
                                                            DialogBox.ShowToast(MyAds.this.context,R.string.msgNoInternet,"Error",R.integer.Delay);                        			
                                                    }	     
                                            }
                                    });
                                    
                                    // Disable New Shop                    		
                                    SharedPreferences LoginData = getSharedPreferences("ShopInfo", 0);				
                                    String Shop_ID = LoginData.getString("Shop_ID", "");
                                    // If the "ShopInfo" preferences already hold a real shop ID
                                    // (not empty and not the text "null"), the new-shop option is
                                    // disabled and greyed out. The casts assume the button's first
                                    // child is an ImageView and its second a TextView.
                                    if(Shop_ID != null && !Shop_ID.equals("") && !Shop_ID.equals("null")){

                                            Button_ShopNew.setEnabled(false);
                                            ImageView ImageView = (ImageView)Button_ShopNew.getChildAt(0);
                                            ImageView.setImageResource(R.drawable.bigshopgray);

                                            TextView TextView01 = (TextView)Button_ShopNew.getChildAt(1);
                                            TextView01.setTextColor(getResources().getColor(R.color.GrayLight)); 

                                    }

                                    pw_Image.setTouchable(true);	          
                                    pw_Image.setAnimationStyle(R.style.PopupAnimation);
                                    pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
                            }	
        	    }
        });
        
        TextView MenuText = (TextView)findViewById(R.id.MenuText);
        MenuText.setTypeface(tf);
        RelativeLayout MenuButton = (RelativeLayout)findViewById(R.id.MenuButton);
        MenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {            		
                // Menu, category and main-page screens open with overridePendingTransition(0, 0),
                // which replaces the switch animation with an instant change.
                Intent i = new Intent(MyAds.this.context, MenuPage.class);
                i.putExtra("SearchCityName", SearchCityName);
                i.putExtra("IsAdHome", IsAdHome);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });
        
        TextView CategoryText = (TextView)findViewById(R.id.CategoryText);
        CategoryText.setTypeface(tf);
        RelativeLayout CategoryButton = (RelativeLayout)findViewById(R.id.CategoryButton);
        CategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { 
                Intent i = new Intent(MyAds.this.context, CategoryPage.class);
                i.putExtra("SearchCityName", SearchCityName);
                i.putExtra("IsAdHome", IsAdHome);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });
        
        TextView SearchingText = (TextView)findViewById(R.id.SearchingText);
        SearchingText.setTypeface(tf);
        RelativeLayout SearchingButton = (RelativeLayout)findViewById(R.id.SearchingButton);
        SearchingButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams") @Override
            public void onClick(View view) {    
                   // Routing depends on login state. With no stored email and no shop, the user
                   // goes to Login. With an email but no shop, a new MyAds opens in user mode.
                   // With a shop, a popup offers ad management or shop management.
                   String _Shop_ID = Setting.Get(MyAds.this.context,"ShopInfo", "Shop_ID");
                   if(Setting.Get(MyAds.this.context,"UserInfo", "Email").equals("") && _Shop_ID.equals("")){
                        Intent i = new Intent(MyAds.this.context, Login.class);
                        i.putExtra("IsAdHome",IsAdHome);	        		
                        startActivityForResult(i ,1);
                            	
                    }else if(_Shop_ID.equals("")){ // User
                        Intent i = new Intent(MyAds.this.context, MyAds.class);
                        i.putExtra("IsAdHome",IsAdHome);	        		
                        startActivityForResult(i ,1);
                            	
                    }else{ // Shop
                            RelativeLayout main = (RelativeLayout)findViewById(R.id.main);
                            // Same popup pattern as the new-ad flow: tapping the container
                            // dismisses it, and each option checks the network first.
                            pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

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
                                        NetworkConnection Network = new NetworkConnection(MyAds.this.context);
                                        if(Network.isNetworkAvailable()){                        		
                                            // No "UserName" extra is passed here, so this MyAds
                                            // opens in user mode.
                                            Intent i = new Intent(MyAds.this.context, MyAds.class);
                                            i.putExtra("IsAdHome",IsAdHome);	        		
                                            startActivityForResult(i ,1);
                                            pw_Image.dismiss();
                                        }else{
                                            DialogBox.ShowToast(MyAds.this.context,R.string.msgNoInternet,"Error",R.integer.Delay);                        			
                                        }
                                    }
                            });	
                            TextView txtShopManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopManage);				
                            txtShopManage.setTypeface(tf);
                            LinearLayout Button_ShopManage = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopManage);		
                            Button_ShopManage.setOnClickListener(new View.OnClickListener() {				
                                    @Override
                                    public void onClick(View v) {	
                                        NetworkConnection Network = new NetworkConnection(MyAds.this.context);
                                        if(Network.isNetworkAvailable()){	
                                            Intent i = new Intent(MyAds.this.context, LoginShop.class);
                                            i.putExtra("IsAdHome",IsAdHome);	        		
                                            startActivityForResult(i ,1);
                                            pw_Image.dismiss();
                                        }else{
                                            DialogBox.ShowToast(MyAds.this.context,R.string.msgNoInternet,"Error",R.integer.Delay);                        			
                                        }	     
                                    }
                            });
                            	
                            pw_Image.setTouchable(true);	          
                            pw_Image.setAnimationStyle(R.style.PopupAnimation);
                            pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
                    }
            }
        });
        
        TextView MainPageText = (TextView)findViewById(R.id.MainPageText);
        MainPageText.setTypeface(tf);
        RelativeLayout MainPageButton = (RelativeLayout)findViewById(R.id.MainPageButton);
        MainPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { 
                // The target screen is chosen from IsAdHome: "1" opens Home and any other value
                // opens HomeShop. The category is sent blank.
                Intent i = new Intent(MyAds.this.context, IsAdHome.equals("1") ? Home.class : HomeShop.class);
                i.putExtra("SearchCityName", SearchCityName);
                i.putExtra("SearchCategoryID", "");
                startActivityForResult(i,1);
                overridePendingTransition(0, 0);
            }
        });
	}
	  
	/**
	 * Every startActivityForResult in this class uses request code 1. Only RESULT_OK with
	 * "SaveComplete" equal to "1" reloads the list. A null intent or any exception while reading
	 * it changes nothing.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode,resultCode, data);
	    if (requestCode == 1) {
	        if (resultCode == RESULT_OK) {
	        	if (data==null){
	        		
	        	}else{
	        		try{
		        		String SaveComplete = data.getStringExtra("SaveComplete");
		 
		                if(SaveComplete != null && SaveComplete.equals("1")){
		                	Reload();
		                }
	        		}catch (Exception e){

	        		}
	        	}
	        }
	    }
	}	
	
	/**
	 * Returns true without adding any items, so the options menu stays empty.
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
	 * The hardware menu key is consumed here, so it never reaches the base class. All other keys
	 * go through the default handling.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    boolean ret;
	    switch(keycode) {
	        case KeyEvent.KEYCODE_MENU:
	        	ret = true;
	        	break;
	
	        default:
	        	ret = super.onKeyDown(keycode, e);
	        	break;                        
	    }
	    return ret;
	}
}
