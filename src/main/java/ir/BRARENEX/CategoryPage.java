/*
 * Shows a grid of categories read from local tables, plus a bottom menu that leads to the other
 * screens. onCreate reads the "SearchCityName" and "IsAdHome" extras first, because every later
 * handler reads these fields. "IsAdHome" decides the title and whether taps open Home or HomeShop.
 * prepareCategory fills the grid and prepareBottomMenu wires the menu buttons. The shared field
 * pw_Image holds whichever popup was shown last, so that onBackPressed can close it before leaving
 * the screen.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.GridAdapter;
import ir.BRARENEX.Common.GridAdapter.GridList;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.util.ArrayList;
import java.util.List;

/**
 * صفحه دسته بندی 
 */

public class CategoryPage extends Activity
{
	/**
	 * Empty unless the extra is supplied. It is forwarded as is to the next screens, and it is the
	 * name used to look up the city row whose ID becomes the "CityID" extra.
	 */
	String SearchCityName = "";
	/**
	 * Only the exact string "1" selects ad mode; "0", or any other value, selects shop mode.
	 */
	String IsAdHome = "0";
	Context context;
	Typeface tf;
	LayoutInflater inflater;
	/**
	 * Replaced each time either the new-ad popup or the manage popup opens, so it always refers to
	 * the most recent one.
	 */
	private PopupWindow pw_Image;
	/**
	 * Screen density, used to turn dp sizes into pixels.
	 */
	float Scale ;
	@SuppressWarnings({ "rawtypes" })
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorypage);
		context = this;
		tf=TypeFace.Create(context);
		Scale = getResources().getDisplayMetrics().density;
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		
		// Forces left-to-right layout on the whole window, whatever the device locale.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR); 
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with no parent because the view is handed to the action bar as its custom view,
		// which is why InflateParams is suppressed.
		View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);
		TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		// Each extra replaces its default only when it is present, so a missing key keeps "" or
		// "0".
		if (extras != null) 
		{
			if (extras.getString("SearchCityName") != null)
				SearchCityName = extras.getString("SearchCityName");
			if (extras.getString("IsAdHome") != null)
				IsAdHome = extras.getString("IsAdHome");
		}
		// Must run after the extras are read, otherwise the title always shows shop mode.
		if (IsAdHome.equals("1"))
			TextView_MessageTitleRight.setText("دسته‌بندی آگهی");
		else
			TextView_MessageTitleRight.setText("دسته‌بندی فروشگاه");
		
		prepareCategory();
		
		prepareBottomMenu();
	}
	/**
     * تنظیم گرید دسته‌بندی
	 */
	private void prepareCategory()
	{
        // Converts 42dp to pixels with rounding. At density 2.0, 42*2+0.5 = 84.5 truncates to 84;
        // at density 1.5, 63.5 truncates to 63.
        int Size=(int) (42 * Scale + 0.5f);
		GridView grid =(GridView) findViewById(R.id.grid);
		// Finds the item whose name matches the category string resource; its ID selects which
		// values are loaded as categories.
		long Category_ID =new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
			
		// Each returned value becomes one grid cell, in list order, so the order here fixes which
		// icon each category gets.
		List<tbl_ItemValue> mCategories = new tbl_ItemValue(context).Select (Category_ID, -1);
		int res = 0;
		ArrayList<GridList> lst=new ArrayList<GridList>();
		for (int i = 0; i < mCategories.size(); i++) 
		{
			// Icons are picked by position, not by category ID. Positions 0 to 9 get fixed
			// drawables. From position 10 on, the default branch leaves res unchanged, so those
			// cells repeat the social icon.
			switch (i) {
			case 0:res = R.drawable.melk;break;
			case 1:res = R.drawable.car;break;
			case 2:res = R.drawable.job;break;
			case 3:res = R.drawable.bed;break;
			case 4:res = R.drawable.service;break;
			case 5:res = R.drawable.toothbrush;break;
			case 6:res = R.drawable.laptop;break;
			case 7:res = R.drawable.game;break;
			case 8:res = R.drawable.business;break;
			case 9:res = R.drawable.social;break;
	
			default:
				break;
			}
			tbl_ItemValue t = mCategories.get(i);
			// The long ID is narrowed to int for GridList.
			lst.add(new GridList((int) t.ID, t.Display_Name, res));
		}
		grid.setAdapter(new GridAdapter(this, lst, Size,0));
		grid.setOnItemClickListener(new OnItemClickListener() 
		{
		        @SuppressWarnings("unchecked")
				@Override
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		        {
		        	// The tapped cell is read back from the adapter, and its Value is sent on as a
		        	// string in "SearchCategoryID".
		        	GridList item = (GridList) ((GridAdapter)parent.getAdapter()).getItem(position);

		        	Class<?> cls;
		        	if (IsAdHome.equals("1"))
		        		cls = Home.class;
		        	else
		        		cls = HomeShop.class;
		            Intent i = new Intent(context, cls);
		            i.putExtra("SearchCityName", SearchCityName);
		            i.putExtra("SearchCategoryID", String.valueOf(item.Value));
		            i.putExtra("IsAdHome", IsAdHome);
		            // The no-animation flag together with overridePendingTransition(0, 0)
		            // suppresses the transition animation.
		            i.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            startActivityForResult(i,1); 
		    		overridePendingTransition(0, 0);
		        }

			
		 });

	}
	/**
	 * تنظیم منوی پایینی
	 */
	private void prepareBottomMenu() {
		// Looked up once and made final so that every click handler below can capture it.
		final long City_ID =new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID; 
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView AdNewText =(TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(tf);
		RelativeLayout AdNewButton =(RelativeLayout) findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new OnClickListener() 
		{
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View view) 
			{
				
				// A stored Shop_ID leads to the direct new-ad path. An empty one opens the popup
				// that offers ad or shop registration.
				if (!Setting.Get(context,"ShopInfo", "Shop_ID").equals(""))
				{
					if (new NetworkConnection(context).isNetworkAvailable())
					{
						// Both the "UM" and "UE" values must be non-empty to skip phone
						// authentication.
						if (!Setting.Get(context, "UserData","UM").equals("") && !Setting.Get(context, "UserData","UE").equals(""))
						{
				            // Mode 0 is MODE_PRIVATE. commit writes synchronously, so email and
				            // phone are stored before AdNew is started.
				            SharedPreferences settings = getSharedPreferences("AdData", 0);
				            SharedPreferences.Editor editor = settings.edit();            
				            editor. putString ("Email", Setting.Get(context, "UserData", "UE"));
				            editor. putBoolean("IsShowEmail", false);
				            editor. putString ("Phone", Setting.Get(context, "UserData", "UM"));
				            editor. commit();
				            
				            // Find can return null when no city row has this name, and the ternary
				            // below then sends an empty "CityID".
				            tbl_ItemValue ItemValue =new tbl_ItemValue(context).Find(City_ID, SearchCityName); 
				            
					        Intent i = new Intent(context,  AdNew.class);
					        // Sends the literal text "null", not a Java null.
					        i.putExtra("C", "null");
							i.putExtra("IsAd",IsAdHome);
							i.putExtra("CityID",ItemValue == null?"":String.valueOf(ItemValue.ID));
					    	startActivity(i);
						}
						else
						{
				            tbl_ItemValue ItemValue =new tbl_ItemValue(context).Find(City_ID, SearchCityName); 
				            
					        Intent i = new Intent(context,  AuthPhone.class);
							i.putExtra("IsAd",IsAdHome);
							i.putExtra("CityID",ItemValue == null?"":String.valueOf(ItemValue.ID));
					    	startActivity(i);
						}
					}
					else
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay); 		
				}
				else
				{
		            // The popup covers the full screen and is anchored on the root layout,
		            // centred.
		            final RelativeLayout main = (RelativeLayout)findViewById(R.id.main);       
		            pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false),LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		            LinearLayout mContainer = ((LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container));
		            // A tap on the background container dismisses the popup.
		            mContainer.setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {pw_Image.dismiss();}});
		            TextView txtAdNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdNew);
		            txtAdNew.setTypeface(tf);
		            LinearLayout Button_AdNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdNew); 
					Button_AdNew.setOnClickListener(new OnClickListener()
					{ 
							@Override
							public void onClick(View v)
							{ 
								// The network is checked again at tap time, because the popup may
								// stay open while connectivity changes.
								if (new NetworkConnection(context).isNetworkAvailable())
								{
						            tbl_ItemValue ItemValue =new tbl_ItemValue(context).Find(City_ID, SearchCityName); 
						            
					        		Intent i = new Intent(context,  AuthPhone.class);
									// Fixed to "1" whatever the current mode, because this button
									// always starts ad registration.
									i.putExtra("IsAd","1");
									i.putExtra("CityID",ItemValue == null?"":String.valueOf(ItemValue.ID));
					        		startActivity(i);
					        		// Dismissed only after a successful start; with no network the
					        		// popup stays open behind the toast.
					        		pw_Image.dismiss();
								}
								else
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay); 			
							}
					});

		            TextView txtShopNew = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopNew);
		            txtShopNew.setTypeface(tf);
		            LinearLayout Button_ShopNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopNew); 
		            Button_ShopNew.setOnClickListener(new OnClickListener()
					{ 
							@Override
							public void onClick(View v)
							{ 
								if (new NetworkConnection(context).isNetworkAvailable())
								{
						            tbl_ItemValue ItemValue =new tbl_ItemValue(context).Find(City_ID, SearchCityName); 

					        		Intent i = new Intent(context,  AuthPhone.class);
									// Fixed to "0" for shop registration.
									i.putExtra("IsAd","0");
									i.putExtra("CityID",ItemValue == null?"":String.valueOf(ItemValue.ID));
					        		startActivity(i);
					        		pw_Image.dismiss();
								}
								else
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay); 			
							}
					});
					
		            // Reads the preferences directly and, unlike the check above, also treats the
		            // text "null" as no shop.
		            SharedPreferences preferences = CategoryPage.this.getSharedPreferences("ShopInfo", Context.MODE_PRIVATE);
		            String Shop_ID = preferences.getString("Shop_ID", "");
		            if (Shop_ID != null && !Shop_ID.equals("") && !Shop_ID.equals("null"))
		            {
		            	// Disabling the button and greying its icon and label depends on child 0
		            	// being an ImageView and child 1 a TextView in popup_newadshop.
		            	Button_ShopNew.setEnabled(false);
						((ImageView)Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
						((TextView)Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
		            }
		            pw_Image.setTouchable(true);
		            pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		TextView MenuText =(TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(tf);
		RelativeLayout MenuButton =(RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{ 
				Intent i = new Intent(context,  MenuPage.class);
				i.putExtra("SearchCityName",SearchCityName);
				// Always passes "1", not the current IsAdHome.
				i.putExtra("IsAdHome","1");
	        	startActivity(i);
	    		overridePendingTransition(0, 0);
			}
		});
		
		TextView CategoryText =(TextView) findViewById(R.id.CategoryText);
		CategoryText.setTypeface(tf);
		RelativeLayout CategoryButton =(RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{ 

			}
		});
		TextView SearchingText =(TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(tf);
		RelativeLayout SearchingButton =(RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{ 
				// Chooses one of three paths: no stored email and no shop opens Login; an email
				// without a shop opens MyAds; a shop opens a popup to manage either ads or the
				// shop.
				String _Shop_ID=Setting.Get(context,"ShopInfo", "Shop_ID");
				if (Setting.Get(context,"UserInfo", "Email").equals("") && _Shop_ID.equals(""))
				{
			 		Intent i = new Intent(context,Login.class);
					i.putExtra("IsAdHome",IsAdHome);
					startActivityForResult(i,1); 
				}
				else if (_Shop_ID.equals(""))
				{
			 		Intent i = new Intent(context,MyAds.class);
					i.putExtra("IsAdHome",IsAdHome);
	    			startActivityForResult(i,1); 					
				}
				else
				{
		            final RelativeLayout main = (RelativeLayout)findViewById(R.id.main);       
		            // Built the same way as the new-ad popup, and it replaces pw_Image so the back
		            // handling covers it.
		            pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false),LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		            LinearLayout mContainer = ((LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container));
		            mContainer.setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {pw_Image.dismiss();}});
		            TextView txtAdManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdManage);
		            txtAdManage.setTypeface(tf);
		            LinearLayout Button_AdManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdManage); 
		            Button_AdManage.setOnClickListener(new OnClickListener()
					{ 
							@Override
							public void onClick(View v)
							{ 
								// Like the new-ad popup, a failed network check leaves the popup
								// open and shows a toast.
								if (new NetworkConnection(context).isNetworkAvailable())
								{
									Intent i = new Intent(context,MyAds.class);
									i.putExtra("IsAdHome",IsAdHome);
									startActivityForResult(i,1); 
					        		pw_Image.dismiss();
								}
								else
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay); 			
							}
					});
					
		            TextView txtShopManage = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopManage);
		            txtShopManage.setTypeface(tf);
		            LinearLayout Button_ShopManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopManage); 
		            Button_ShopManage.setOnClickListener(new OnClickListener()
					{ 
							@Override
							public void onClick(View v)
							{ 
								if (new NetworkConnection(context).isNetworkAvailable())
								{
									Intent i = new Intent(context,LoginShop.class);
									i.putExtra("IsAdHome",IsAdHome);
									startActivityForResult(i,1); 
					        		pw_Image.dismiss();
								}
								else
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay); 			
							}
					});

		            pw_Image.setTouchable(true);
		            pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		TextView MainPageText =(TextView) findViewById(R.id.MainPageText);
		MainPageText.setTypeface(tf);
		RelativeLayout MainPageButton =(RelativeLayout) findViewById(R.id.MainPageButton);
		MainPageButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{ 
				// The home screen follows the mode in the same way as a grid tap.
				Class<?> cls;
	        	if (IsAdHome.equals("1"))
	        		cls = Home.class;
	        	else
	        		cls = HomeShop.class;
	        	
		        Intent i = new Intent(context, cls);
		        i.putExtra("SearchCityName",SearchCityName);
		        // An empty category is sent instead of a chosen one, and IsAdHome is not forwarded
		        // here, unlike the grid tap.
		        i.putExtra("SearchCategoryID","");
		        startActivityForResult(i,1); 
	    		overridePendingTransition(0, 0);
			}
		});
	}
	/**
	 * فراخوانی در هنگام Back با دکمه فیزیکی دستگاه
	 */
	@Override
	public void onBackPressed() 
	{
       // The first back press only closes a visible popup; a later press leaves the screen.
       if (pw_Image != null && pw_Image.isShowing()) 
    	   pw_Image.dismiss();
       else
       {
	      	// The application context is used because the intent starts a fresh task.
	      	Intent i = new Intent(getApplicationContext(), IsAdHome.equals("1")?Home.class:HomeShop.class);
	      	// NEW_TASK together with CLEAR_TASK removes the existing back stack, so the home
	      	// screen becomes the task root; finish then closes this screen.
	      	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("SearchCityName",SearchCityName);
            i.putExtra("SearchCategoryID","");
            i.putExtra("ClearActivity","1");
            startActivity(i);
            finish();
    		overridePendingTransition(0, 0);
       }
	}
}
