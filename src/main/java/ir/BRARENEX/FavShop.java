/*
 * Shows the user's bookmarked shops, whose IDs are kept as one semicolon-separated string under
 * key "FavShop" in the "FavInfo" preferences, and offers a fixed bottom bar that leads to other
 * screens. Reload turns that string into a fresh ProdAdapterShop on the ListView and starts a
 * LoaderTaskShop to fill it, using adFilterTemp. A swipe gesture runs onRefresh, which waits a
 * second and messages handler, which then calls Reload and hides the spinner a second later. The
 * header's clear button erases the stored list after confirmation. Child screens started with
 * request code 1 can force a reload by returning SaveComplete "1".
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
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * The activity itself is the swipe listener, so onRefresh below is the entry point for
 * pull-to-refresh.
 */
public class FavShop extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
	private Context                            context;
	
	private SwipeRefreshLayout swipeView;
	
	LayoutInflater                             inflater;
	private RelativeLayout                     main;
	
	Typeface                                   typeface;
	
	private PopupWindow                        pw_Image;
	// Loading Task
	private LoaderTaskShop                     loaderTask;
	
	HttpEntity                                 resEntity;
	
	float                                      Scale             = 0;
	
	private Dialog                             pw_Dialog;
	// search city name
	String                                     SearchCityName    = "";
	/**
	 * Stays "0" unless the launching intent carries an IsAdHome extra; it is forwarded to every
	 * bottom-bar screen, and "1" makes the main-page button open Home instead of HomeShop.
	 */
	String                                     IsAdHome          = "0";
	
	/**
	 * When true, Reload builds a new adapter even if the stored favourites string is empty;
	 * onActivityResult sets it and Reload clears it once the loader has started.
	 */
	boolean                                    isFavChanged      = false;
	
	/**
	 * Built in onCreate from the ads URL and the city and category extras; the refresh handler
	 * resets its pageIndex, but the favourites list itself is loaded with adFilterTemp.
	 */
	AdFilter                                   adFilter;
	/**
	 * The filter actually handed to ProdAdapterShop and LoaderTaskShop; it is only created when
	 * tbl_Item has rows.
	 */
	AdFilter                                   adFilterTemp;
	int                                        PageIndex         = 1;
	
	/**
	 * Set only when tbl_Item has rows; while it is null, Reload returns at once, so refresh and
	 * onActivityResult reload nothing.
	 */
	FrameLayout                                footerLayout;
	
	ListView                                   grid;
	
	long                                       City_ID;
	
	long                                       Category_ID;
	
	long                                       State_ID;
	
	long                                       PriceType_ID;
	
	private ProdAdapterShop                    prodAdapterShop;
	
	private PopupWindow                        pw_Error;
	
	private Dialog                             pw_City;
	
	private float                              initialXpoint;
	private float                              initialYpoint;
	
	private Spinner                            Spinner_PriceType;
	private Button                             Button_Category;
	private Button                             Button_State;
	private Dialog                             pw_Menu;
	
	private Dialog                             dialog_category;
	private ListView                           List_State;
	private int                                ActionBarHeight;
	private Dialog                             dialog_Filter;
	private LinearLayout                       Linear_CustomField;
	private ViewFlipper                        CategoryFlipper;
	boolean                                    IsAllCitiesSelected = false;
	
	private String                             emailPattern      = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";
	ProgressDialog                             dialog            = null;
	
	/**
	 * Created when the activity is constructed, so its messages run on the UI thread; the message
	 * content is not read, any message triggers a reload.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Second half of the refresh cycle started in onRefresh: the page counter goes back to
			// 1 and the whole list is rebuilt.
			adFilter.pageIndex = 1;
			Reload();
			// here we are telling the refresh view to stop.
			swipeView.postDelayed(new Runnable()
	           {
	             @Override public void run()
	             {
	            	 swipeView.setRefreshing(false);
	             }
	           }, 1000);             
		}
	};
	

	/**
	 * Order matters: context and typeface must be set before the listeners and prepareBottomMenu
	 * use them, and the footer must exist before Reload is called.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favshop);
		
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view); 
        swipeView.setOnRefreshListener(this); 
        swipeView.setColorSchemeColors(getResources().getColor(R.color.Red),  getResources().getColor(R.color.Violet), getResources().getColor(R.color.Blue), getResources().getColor(R.color.Red), getResources().getColor(R.color.Violet));
        // The distance is in pixels, so a short pull of 20 px already starts a refresh.
        swipeView.setDistanceToTriggerSync(20);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
        
		// Anonymous listeners below use context rather than this, so it must be assigned before
		// any of them run.
		context = this;
		//Initialize Assets
		typeface = TypeFace.Create(this);
				
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));		
		// 0 is View.LAYOUT_DIRECTION_LTR; this call needs API level 17, which is why onCreate
		// suppresses the NewApi lint check.
		getWindow().getDecorView().setLayoutDirection(0);
				
		// Set CustomControl For ActionBat
		ActionBar mActionBar = getActionBar();
		// Enable CustomControl Style
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		// _Inflate ActionBar Page
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_fav, null);
		// Inject MessageTitle Font
		TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(typeface);
		TextView_MessageTitleRight.setText("فروشگاه های نشان شده");
		// Adding CustomControl Top of ActionBar
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		ActionBarHeight = getActionBar().getHeight();
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		main = (RelativeLayout) findViewById(R.id.main);		
		
		grid = (ListView) findViewById(R.id.grid);
		
		TextView ClearText = (TextView) mCustomView.findViewById(R.id.ClearText);
		ClearText.setTypeface(typeface);
		
		LinearLayout ClearTextButton = (LinearLayout) mCustomView.findViewById(R.id.ClearTextButton);
		// Opens a confirmation dialog as wide as the screen minus 10 px; only the OK button
		// changes stored data.
		ClearTextButton.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int scrWidth = size.x;
				int y = size.y;
				// Define Popup
				pw_Dialog = new Dialog(FavShop.this);
				// Not Show Header
				pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Defien Row Layout
				pw_Dialog.setContentView(R.layout.popup_question);
				// Set Animation
				pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				// Set Background
				pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Set Size
				pw_Dialog.getWindow().setLayout(scrWidth - 10, LayoutParams.WRAP_CONTENT);
				
				// Declare Popup Control
				TextView Subject = (TextView) pw_Dialog.findViewById(R.id.Subject);
				TextView Message = (TextView) pw_Dialog.findViewById(R.id.Message);
				
				Subject.setTypeface(typeface);
				Message.setTypeface(typeface);
				
				Subject.setText("هشدار حذف نشان شده ها !");
				Message.setText("در صورت تایید، تمام فروشگاه های نشان شده شما حذف خواهند شد. \n آیا مطمئن هستید؟");
				
				Button btnAccept = (Button) pw_Dialog.findViewById(R.id.OK);
				btnAccept.setTypeface(typeface);
				btnAccept.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Writes an empty string to the same key Reload reads, then drops the
						// adapter so the list empties at once, without a network round trip.
						SharedPreferences settings = getSharedPreferences("FavInfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("FavShop", "");
						editor.commit();
						grid.setAdapter(null);
						pw_Dialog.dismiss();
					}
				});
				// Cancel Button
				Button btnNotAccept = (Button) pw_Dialog.findViewById(R.id.Cancel);
				btnNotAccept.setTypeface(typeface);
				btnNotAccept.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						pw_Dialog.dismiss();
					}
				});
				pw_Dialog.show();
			}
		});
		
		// The list, its footer and the row click handler are wired only when tbl_Item returns at
		// least one row; otherwise the screen shows just the bottom bar.
		if (new tbl_Item(context).Select().size() > 0)
		{
			adFilterTemp = new AdFilter();
			// Only this field is set on adFilterTemp; URL and page index stay at whatever
			// AdFilter's constructor gives.
			adFilterTemp.SearchCityName = "Fav";
			
			footerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.footer, null);
			// The footer is added before Reload calls setAdapter; on Android versions before 4.4,
			// ListView throws if a footer is added after an adapter is set.
			grid.addFooterView(footerLayout);
			
			Reload();
			
			// Listener
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
				{
					// Get Network Info From System Setting
					NetworkConnection connection = new NetworkConnection(FavShop.this);					
					// Open the shop only if an internet connection exists
					if (connection.isNetworkAvailable())
					{
						// A row without a grid_ID view yields null and the click is ignored;
						// otherwise its text is the shop key passed as extra "C".
						TextView id = (TextView) view.findViewById(R.id.grid_ID);
						if (id != null)
						{
							Intent i = new Intent(context, ShopDisplay.class);
							// The search extras are fixed values rather than the current filter;
							// request code 1 lets onActivityResult react when ShopDisplay returns.
							i.putExtra("C", id.getText());
							i.putExtra("SearchCityName", "Tehran");
							i.putExtra("SearchCategoryID", "0");
							i.putExtra("State_ID", "");
							i.putExtra("PriceType_ID", "");
							i.putExtra("PriceMin", "");
							i.putExtra("PriceMax", "");
							i.putExtra("SearchText", "");
							startActivityForResult(i, 1);
						}
					}
					else
					{
						DialogBox.ShowToast(FavShop.this, R.string.msgNoInternet, "Error", R.integer.Delay);
					}
				}// onItemClick_END
			});
		}
		
		// Get Default City
		City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
		// Get Default Category
		Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
		// get default state
		State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
		
		// May be null; it is only consulted when the screen was opened without extras.
		tbl_Config config = new tbl_Config(context).getConfig();
		
		adFilter = new AdFilter();
		adFilter.URL = getResources().getString(R.string.AdsUrl);
		adFilter.pageIndex = 1;
		
		Bundle extras = getIntent().getExtras();
		// Without extras the city comes from the config row, or null when there is none; with
		// extras the city and category come from the sender, and IsAdHome changes only when that
		// extra is present.
		if (extras == null)
		{
			if (config == null)
			{
				adFilter.SearchCityName = null;
			}
			else
			{
				adFilter.SearchCityName = config.City;
			}
		}
		else
		{
			adFilter.SearchCityName = extras.getString("SearchCityName");
			adFilter.SearchCategoryID = extras.getString("SearchCategoryID");
			if (extras.getString("IsAdHome") != null)
			{
				IsAdHome = extras.getString("IsAdHome");
			}
		}

		// Prepare Fixed Bottom Menu
		prepareBottomMenu();
	}
	
	@Override
	public void onRefresh() {
		swipeView.postDelayed(new Runnable()
        {
          @Override public void run()
          {
        	  swipeView.setRefreshing(true);
        	 handler.sendEmptyMessage(0);
          }
        }, 1000);  
		
	}

	
	/**
	 * Needs network and a non-null footerLayout; each successful call replaces the adapter and
	 * starts a new LoaderTaskShop, while an empty favourites list shows a not-found popup instead.
	 */
	public void Reload()
	{
		if (footerLayout == null)
			return;
		TextView footer = (TextView) footerLayout.findViewById(R.id.footer);
		ProgressBar progressBar = (ProgressBar) footerLayout.findViewById(R.id.progressBar);
		// Get Network Info From System Setting
		NetworkConnection connection = new NetworkConnection(FavShop.this);
		// Load only if an internet connection exists
		if (connection.isNetworkAvailable())
		{
			SharedPreferences sprefs = this.getSharedPreferences("FavInfo", MODE_PRIVATE);
			String Fav = sprefs.getString("FavShop", "");
			
			ImageView ImageSpinner = (ImageView) footerLayout.findViewById(R.id.ImageSpinner);
			// && binds tighter than ||, so this reads (Fav is non-null and non-empty) or
			// isFavChanged.
			if (Fav != null && !Fav.equals("") || isFavChanged)
			{
				// For "12;45;7" Size is 3; split always returns at least one element, so an empty
				// Fav with isFavChanged gives [""] and Size 1.
				String[] ffs = Fav.split(";");
				int Size = ffs.length;
				if (Size > 0 || isFavChanged)
				{
					// The adapter is given the footer text, progress bar and spinner image, and
					// the loader is given the adapter, so loading progress is shown in the footer
					// row.
					prodAdapterShop = new ProdAdapterShop(this, adFilterTemp, Size, grid, footer, progressBar, ImageSpinner, main);
					grid.setAdapter(prodAdapterShop);
					
					loaderTask = new LoaderTaskShop(adFilterTemp, this, prodAdapterShop, main);
					loaderTask.execute();
					
					// Cleared so the next Reload again depends only on the stored string.
					isFavChanged = false;
				}
			}
			else
			{
				// This local handler shadows the field; the popup appears 500 ms from now and the
				// second runnable closes it at 2000 ms unless the user taps it first.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// initialize a pop up window type
						pw_Error = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						// Inject
						TextView tx = (TextView) pw_Error.getContentView().findViewById(R.id.TextView_Message);
						tx.setTypeface(typeface);
						tx.setText(getResources().getString(R.string.txtNotFound));
						
						// Listener
						LinearLayout LinearLayout_Message = (LinearLayout) pw_Error.getContentView().findViewById(R.id.LinearLayout_Message);
						LinearLayout_Message.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View arg0)
							{
								pw_Error.dismiss();
							}
						});
						
						// نگهداشتن پاپ آپ- لمس صفحه باعث بسته شدن صفحه نمی گردد
						pw_Error.setTouchable(true);
						// انیمیشن
						pw_Error.setAnimationStyle(R.style.PopupAnimation);
						// نمایش پاپ آپ و انتخاب والد
						pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
					}
				}, 500L);
				
				Handler hndl = new Handler();
				hndl.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Any failure while closing the popup, for example after the window has
						// gone, is ignored.
						try
						{
							if (pw_Error != null)
								if (pw_Error.isShowing())
									pw_Error.dismiss();
						}
						catch (Exception ex)
						{
						}
					}
				}, 2000L);
			}
		}
		else
		{
			DialogBox.ShowToast(FavShop.this, R.string.msgNoInternet, "Error", R.integer.Delay);
		}
	}
	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Items titled "" or "100" close the screen; every item still goes on to the default
        // handling.
        if (item.getTitle().equals("") || item.getTitle().equals("100"))
		{
			// Exit
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	

	/**
	 * Resolves SearchCityName from the "Setting" preferences, then the config row, then "", and
	 * wires the five bottom-bar buttons to their screens.
	 */
	private void prepareBottomMenu()
	{
		// Get CityName from local setting
		SharedPreferences settings1 = getSharedPreferences("Setting", MODE_PRIVATE);
		String codeCityName = settings1.getString("CityName", "");
		// A cached city name wins; the config table is only read when the cache is empty.
		if (codeCityName != null && !codeCityName.equals("")) // از کش خوانده شده
		{
			this.SearchCityName = codeCityName;
		}
		else
		{
			tbl_Config config = new tbl_Config(context).getConfig();// از جدول کانفیگ قرائت شود
			if (config == null) // کانفیگ وجود نداشته باشد
			{
				this.SearchCityName = "";
			}
			else
			{
				if (codeCityName == null || codeCityName.equals("")) // اگر در کش نباشد
				{
					this.SearchCityName = config.City;
				}
			}		
		}// end else
		
		 // This local City_ID shadows the field and is captured by the listeners below for the
		 // tbl_ItemValue city lookups.
		 long City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		// New Ad
		TextView AdNewText = (TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(typeface);
		
		RelativeLayout AdNewButton = (RelativeLayout) findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("InflateParams") @Override
			public void onClick(View view)
			{	
				// With a stored Shop_ID the user goes straight to posting; without one a popup
				// offers the choice between a new ad and a new shop.
				if (!Setting.Get(context, "ShopInfo", "Shop_ID").equals(""))
				{
					NetworkConnection connection = new NetworkConnection(context);
					// Continue only if an internet connection exists
					if (connection.isNetworkAvailable())
					{
						// Only when both stored phone (UM) and email (UE) are present are they
						// copied into "AdData" with the email hidden and AdNew opened; otherwise
						// phone authentication comes first.
						if(!Setting.Get(context, "UserData", "UM").equals("") && !Setting.Get(context, "UserData", "UE").equals(""))
						{
							SharedPreferences settings = getSharedPreferences("AdData", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Email", Setting.Get(context, "UserData", "UE"));
							editor.putBoolean("IsShowEmail", false);
							editor.putString("Phone", Setting.Get(context, "UserData", "UM"));
							editor.commit();
							
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
							

							Intent i = new Intent(context, AdNew.class);						
							i.putExtra("C", "null");
							i.putExtra("IsAd", IsAdHome);
							// CityID is the matching tbl_ItemValue row's ID, or "" when no row
							// matches the city name.
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);
						}
						else
						{
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								
							Intent i = new Intent(context, AuthPhone.class);
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
							startActivity(i);
						}
						
						 
					}
					else
					{
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
					}
				}
				else
				{
					// Find Parent To Set Popup In The All Of the Center
					RelativeLayout main = (RelativeLayout) FavShop.this.findViewById(R.id.main);
					// initialize a pop up window type
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// Inject
					LinearLayout LinearLayout1 = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_container);		
					// Tapping the popup's background closes it.
					LinearLayout1.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							pw_Image.dismiss();
						}
					});
					
					TextView RtlTextView = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdNew);
					RtlTextView.setTypeface(typeface);
					
					LinearLayout Button_AdNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Get Network Info From System Setting
							NetworkConnection connection = new NetworkConnection(context);
							// Continue only if an internet connection exists
							if (connection.isNetworkAvailable())
							{
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								
								Intent i = new Intent(context, AuthPhone.class);
								// "1" marks the new-ad path; the shop button below sends "0" to
								// the same screen.
								i.putExtra("IsAd", "1");
								i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
								startActivity(i);
								
								pw_Image.dismiss();
							}
							else
							{
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					
					
					RtlTextView = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopNew);
					RtlTextView.setTypeface(typeface);
					
					LinearLayout Button_ShopNew = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Get Network Info From System Setting
							NetworkConnection connection = new NetworkConnection(context);
							// Continue only if an internet connection exists
							if (connection.isNetworkAvailable())
							{
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "0");
								i.putExtra("CityID", ItemValue == null ? "" : String.valueOf(ItemValue.ID));
								startActivity(i);
								
								pw_Image.dismiss();
							}
							else
							{
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					
					
					SharedPreferences sprefs = getSharedPreferences("ShopInfo", MODE_PRIVATE);
					String Shop_ID = sprefs.getString("Shop_ID", "");
					// A stored Shop_ID, other than "" or the text "null", disables the new-shop
					// option and greys it; child 0 must be its image and child 1 its text.
					if (Shop_ID != null && !Shop_ID.equals("") && !Shop_ID.equals("null"))
					{
						Button_ShopNew.setEnabled(false);
						((ImageView) Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
						((TextView) Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
					}
	
					// نگهداشتن پاپ آپ- لمس صفحه باعث بسته شدن صفحه نمی گردد
					pw_Image.setTouchable(true);
					
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					// نمایش پاپ آپ و انتخاب والد
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		
		
		// Menu
		TextView MenuText = (TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(typeface);
		
		RelativeLayout MenuButton = (RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Passing 0 and 0 right after startActivity removes the transition animation
				// between bottom-bar screens.
				Intent i = new Intent(context, MenuPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
		
		
		//Category Search
		TextView CategoryText = (TextView) findViewById(R.id.CategoryText);
		CategoryText.setTypeface(typeface);
		
		RelativeLayout CategoryButton = (RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(context, CategoryPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
		
		
		
		TextView SearchingText = (TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(typeface);
		
		RelativeLayout SearchingButton = (RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// No email and no shop opens Login; an email but no shop opens MyAds; a stored
				// shop opens a popup choosing between ad management and shop management.
				String _Shop_ID  = Setting.Get(context, "ShopInfo", "Shop_ID");
				if(Setting.Get(context, "UserInfo", "Email").equals("") && _Shop_ID.equals(""))
				{
					Intent i = new Intent(context, Login.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				}
				else if(_Shop_ID.equals(""))
				{
					Intent i = new Intent(context, MyAds.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				}
				else
				{
					// Find Parent To Set Popup In The All Of the Center
					RelativeLayout main = (RelativeLayout) FavShop.this.findViewById(R.id.main);
					// initialize a pop up window type
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
					// Inject
					LinearLayout LinearLayout1 = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					LinearLayout1.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							pw_Image.dismiss();
						}
					});
					
					TextView RtlTextView = (TextView) pw_Image.getContentView().findViewById(R.id.txtAdManage);
					RtlTextView.setTypeface(typeface);
					
					LinearLayout Button_AdManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_AdManage);
					Button_AdManage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Get Network Info From System Setting
							NetworkConnection connection = new NetworkConnection(context);
							// Continue only if an internet connection exists
							if (connection.isNetworkAvailable())
							{
								// Started with request code 1, so a SaveComplete "1" result
								// reaches onActivityResult and forces a reload.
								Intent i = new Intent(context, MyAds.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i, 1);
								
								pw_Image.dismiss();
							}
							else
							{
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});
					
					RtlTextView = (TextView) pw_Image.getContentView().findViewById(R.id.txtShopManage);
					RtlTextView.setTypeface(typeface);
					
					LinearLayout Button_ShopManage = (LinearLayout) pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
					Button_ShopManage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Get Network Info From System Setting
							NetworkConnection connection = new NetworkConnection(context);
							// Continue only if an internet connection exists
							if (connection.isNetworkAvailable())
							{
								Intent i = new Intent(context, LoginShop.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i, 1);
								
								pw_Image.dismiss();
							}
							else
							{
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});


					// نگهداشتن پاپ آپ- لمس صفحه باعث بسته شدن صفحه نمی گردد
					pw_Image.setTouchable(true);
					
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					// نمایش پاپ آپ و انتخاب والد
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		
		
		TextView MainPageText = (TextView) findViewById(R.id.MainPageText);
		MainPageText.setTypeface(typeface);
		
		RelativeLayout MainPageButton = (RelativeLayout) findViewById(R.id.MainPageButton);
		MainPageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// IsAdHome "1" returns to Home; any other value returns to HomeShop, and the
				// category is cleared.
				Intent i = new Intent(context, IsAdHome.equals("1") ? Home.class : HomeShop.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("SearchCategoryID", "");
				startActivityForResult(i, 1);
				overridePendingTransition(0, 0);
			}
		});
	}

	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	
	/**
	 * isFavChanged is reset first, so only request 1 with RESULT_OK and SaveComplete "1" forces a
	 * reload; any exception here is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			isFavChanged = false;
			if (requestCode == 1)
				if (resultCode == Activity.RESULT_OK)
				{
					if (data != null)
					{
						String SaveComplete = data.getStringExtra("SaveComplete");
						if (SaveComplete != null)
						{
							if (SaveComplete.equals("1"))
							{
								isFavChanged = true;
								Reload();
							}
						}
					}
				}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No items are added, so the options menu stays empty.
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e)
	{
		boolean returned;
		switch (keycode)
		{
			// The hardware menu key is consumed so it opens nothing; every other key gets the
			// default handling.
			case KeyEvent.KEYCODE_MENU:
				returned = true;
				break;
			default:
				returned = super.onKeyDown(keycode, e);
				break;
		}
		
		return returned;
	}
	
	

}
