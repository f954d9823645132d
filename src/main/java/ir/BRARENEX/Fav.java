/*
 * Shows the user's bookmarked ads, whose list is kept as one semicolon-separated string under
 * "Fav" in the "FavInfo" preferences, and links a bottom bar to the app's other screens. onCreate
 * builds the action bar, attaches a list footer and calls Reload only when tbl_Item has rows, then
 * fills af from the launch extras or the stored config. Reload hands af_temp (city name "Fav") to
 * a ProdAdapter and a LoaderTask that fill the list. A swipe gesture, or a child screen that
 * returns SaveComplete "1", runs Reload again. The clear button empties the preference after
 * confirmation.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * Receives pull-to-refresh events through onRefresh, which is registered on swipeView in onCreate.
 */
public class Fav extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	LayoutInflater inflater;
	float Scale = 0;
	private RelativeLayout main;
	private Context context;

	Typeface tf;

	private int ActionBarHeight;

	ListView grid;
	private SwipeRefreshLayout swipeView;

	private float initialXpoint;
	private float initialYpoint;
	private PopupWindow pw_Image;
	private PopupWindow pw_Error;
	private Dialog pw_City;
	private Dialog pw_Menu;
	private Dialog dialog_category;
	private Dialog pw_Dialog;
	private ProdAdapter prodAdapter;
	FrameLayout footerLayout;
	/**
	 * Overwritten in onCreate with the ID of the city entry found in tbl_Item; prepareBottomMenu
	 * uses its own local copy instead.
	 */
	long City_ID;
	private LoaderTask lt;

	/**
	 * City name forwarded by the bottom-bar buttons; prepareBottomMenu fills it from the "Setting"
	 * preference, else from the stored config, else "".
	 */
	String SearchCityName = "";
	/**
	 * Stays "0" unless the launch intent carries an IsAdHome extra; "1" makes the main-page button
	 * open Home instead of HomeShop.
	 */
	String IsAdHome = "0";

	/**
	 * Filter whose SearchCityName is sent to AdDisplay when a row is tapped; it is assigned later
	 * in onCreate, after the click listener is registered but before any click can be delivered.
	 */
	AdFilter af;
	/**
	 * Filter actually used to load the bookmarks; created only when tbl_Item has rows, the same
	 * condition that lets Reload run.
	 */
	AdFilter af_temp;

	int PageIndex = 1;
	/**
	 * Set by onActivityResult so that Reload rebuilds the list even when the preference string is
	 * empty, then cleared by Reload once a load has started.
	 */
	boolean isFavChanged = false;

	private Button Button_State;
	private Button Button_Category;
	private Dialog dialog_Filter;
	private Spinner Spinner_PriceType;
	private ListView List_State;
	private ViewFlipper CategoryFlipper;
	private LinearLayout Linear_CustomField;
	long State_ID;
	long Category_ID;
	long PriceType_ID;
	boolean IsAllCitiesSelected = false;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.Red), 
                getResources().getColor(R.color.Violet), getResources().getColor(R.color.Blue), getResources().getColor(R.color.Red),getResources().getColor(R.color.Violet));
        // A trigger distance of 20 lets a short pull start a refresh.
        swipeView.setDistanceToTriggerSync(20); 
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);

		context = Fav.this;

		tf = TypeFace.Create(this);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources()
						.getColor(R.color.Red)));

		// 0 is View.LAYOUT_DIRECTION_LTR, so the decor view is laid out left-to-right whatever the
		// device locale.
		getWindow().getDecorView().setLayoutDirection(0);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(Fav.this);

		View mCustomView = mInflater
				.inflate(R.layout.actionbar_fav, null);

	
		TextView TextView_MessageTitleRight = (TextView) mCustomView
				.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("آگهی های نشان شده");

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Read during onCreate, before the action bar is laid out; nothing else in this class
		// reads it.
		ActionBarHeight = getActionBar().getHeight();

		inflater = (LayoutInflater) getSystemService(Fav.this.LAYOUT_INFLATER_SERVICE);

		main = (RelativeLayout) findViewById(R.id.main);
		grid = (ListView) findViewById(R.id.grid);

		TextView ClearText = (TextView) mCustomView
				.findViewById(R.id.ClearText);
		ClearText.setTypeface(tf);

		LinearLayout ClearTextButton = (LinearLayout) mCustomView
				.findViewById(R.id.ClearTextButton);
		// Opens a confirmation dialog; only the OK button touches the stored bookmarks.
		ClearTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				int scrWidth = size.x;
				int y = size.y;

				pw_Dialog = new Dialog(Fav.this);
				pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pw_Dialog.setContentView(R.layout.popup_question);		
				pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				// The dialog takes the full display width minus 10 pixels and only the height its
				// content needs.
				pw_Dialog.getWindow().setLayout(scrWidth - 10,
						LayoutParams.WRAP_CONTENT);

				TextView Subject = (TextView) pw_Dialog.findViewById(R.id.Subject);
				TextView Message = (TextView) pw_Dialog.findViewById(R.id.Message);
				Subject.setTypeface(tf);
				Message.setTypeface(tf);

				Subject.setText("هشدار حذف نشان شده ها !");
				Message.setText("در صورت تایید، تمام آگهی های نشان شده شما حذف خواهند شد. \n آیا مطمئن هستید؟");

				Button btnAccept = (Button) pw_Dialog.findViewById(R.id.OK);
				btnAccept.setTypeface(tf);
				btnAccept.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						
						// Mode 0 is Context.MODE_PRIVATE, the same file and key that Reload reads.
						// Storing "" makes Reload take its "not found" branch on the next refresh
						// unless isFavChanged is set.
						SharedPreferences settings = getSharedPreferences(
								"FavInfo", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("Fav",
								"");
						editor.commit();
						// Detaching the adapter empties the visible list at once, without waiting
						// for a reload.
						grid.setAdapter(null);
						
						pw_Dialog.dismiss();
					}
				});

				Button btnNotAccept = (Button) pw_Dialog
						.findViewById(R.id.Cancel);
				btnNotAccept.setTypeface(tf);
				btnNotAccept.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw_Dialog.dismiss();
					}
				});

				pw_Dialog.show();

			}
		});

		tbl_Item item = new tbl_Item(context);
		// The footer and the list loader depend on tbl_Item having rows; with none, footerLayout
		// stays null and every Reload call returns immediately.
		if (item.Select().size() > 0) {
			af_temp = new AdFilter();
			af_temp.SearchCityName = "Fav";
		
				
			footerLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.footer, null);
			// The footer must be added before Reload sets an adapter, and Reload reads its footer,
			// progress bar and spinner views.
			grid.addFooterView(footerLayout);
			Reload();	


			grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// Rows open AdDisplay only while a network is available; otherwise a toast is
					// shown.
					NetworkConnection nw = new NetworkConnection(Fav.this);
					if (nw.isNetworkAvailable()) {
						TextView id = (TextView) view
								.findViewById(R.id.grid_ID);

						// The ad ID is read from the row's grid_ID text view; rows without that
						// view are ignored.
						if (id != null) {
							Intent i = new Intent(context, AdDisplay.class);
							i.putExtra("C", id.getText());
							i.putExtra("SearchCityName", af.SearchCityName);
							i.putExtra("SearchCategoryID", "0");
							i.putExtra("State_ID", "");
							i.putExtra("PriceType_ID", "");
							i.putExtra("PriceMin", "");
							i.putExtra("PriceMax", "");
							i.putExtra("SearchText", "");
							// Request code 1 lets onActivityResult pick up a SaveComplete result
							// from the detail screen.
							startActivityForResult(i, 1);
						}
					} else {
						DialogBox.ShowToast(Fav.this, R.string.msgNoInternet, "Error",
								R.integer.Delay);
					}

				}
			});
		}
	

		// Each lookup dereferences the returned row's ID, so tbl_Item must contain entries named
		// by these string resources.
		City_ID = item.Find(getResources().getString(R.string.CityName)).ID;
		Category_ID = item.Find(getResources().getString(R.string.CategoryName)).ID;
		State_ID = item.Find(getResources().getString(R.string.StateName)).ID;

		tbl_Config config = new tbl_Config(context);
		config = config.getConfig();

		af = new AdFilter();
		af.URL = getResources().getString(R.string.AdsUrl);
		af.pageIndex = 1;

		Bundle extras = getIntent().getExtras();
		// Without extras the city comes from the stored config, or null when no config exists;
		// with extras the caller supplies the city, the category and optionally IsAdHome.
		if (extras == null) {
			if (config == null) {
				af.SearchCityName = null;
			} else {
				af.SearchCityName = config.City;
			}

		} else {
			af.SearchCityName = extras.getString("SearchCityName");
			af.SearchCategoryID = extras.getString("SearchCategoryID");

			if (extras.getString("IsAdHome") != null)
				IsAdHome = extras.getString("IsAdHome");
		}
		prepareBottomMenu();
	}





	HttpEntity resEntity;

	ProgressDialog dialog = null;
	/**
	 * Runs on the main thread once onRefresh posts message 0; it resets af's page index, reloads,
	 * and stops the spinner one second later.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
	         af.pageIndex = 1;
	         Reload();
	         
	         // Stop progress animation
	         swipeView.postDelayed(new Runnable() {
	             @Override
	             public void run() {
	                 swipeView.setRefreshing(false);
	             }
	         }, 1000);
		}
	};
	

    
    /**
     * Waits 1000 ms, shows the spinner, then signals the handler. With the handler's own 1000 ms
     * delay, a pull keeps the spinner visible for about two seconds.
     */
    @Override
    public void onRefresh()
    {
    	// Delay before refreshing
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start progress animation
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }
    
	/**
	 * Rebuilds the bookmark list from the "Fav" preference. It reads views from footerLayout, so
	 * it does nothing until onCreate has inflated and attached the footer, which happens only when
	 * tbl_Item has rows.
	 */
	public void Reload() {
		if (footerLayout == null)
			return;
		TextView footer = (TextView) footerLayout
				.findViewById(R.id.footer);
		ProgressBar progressBar = (ProgressBar) footerLayout
				.findViewById(R.id.progressBar);
		ImageView ImageSpinner = (ImageView) footerLayout
				.findViewById(R.id.ImageSpinner);

		
		NetworkConnection nw = new NetworkConnection(context);
		// The network check comes first: offline, only a toast is shown and the list is left as it
		// is.
		if (nw.isNetworkAvailable()) {

			SharedPreferences settings = getSharedPreferences("FavInfo",
								Context.MODE_PRIVATE);
				String Fav = settings.getString("Fav",
						"");
			// Loads when the preference holds any text, or when isFavChanged forces a reload even
			// though it is empty.
			if ((Fav == null || Fav.equals("")) == false || isFavChanged) {
				
				// String.split drops trailing empty pieces, so "12;34;" gives 2 and "12;34;56"
				// gives 3, while an empty string still gives 1. That count is handed to
				// ProdAdapter as the expected number of items.
				int Size = Fav.split(";").length;
				
				if (Size > 0 || isFavChanged) {
					// A new adapter is built on each load, bound to the footer views so it can
					// drive the loading indicators.
					prodAdapter = new ProdAdapter(Fav.this,af_temp,Size,
											grid, footer, progressBar, ImageSpinner, main);
					
					
					grid.setAdapter(prodAdapter);

					// LoaderTask is given af_temp, whose SearchCityName "Fav" marks this as a
					// bookmark load, and fills prodAdapter in the background.
					lt = new LoaderTask(af_temp, Fav.this, prodAdapter, main);
					lt.execute();
					isFavChanged = false;
				}
			} else {
				// With nothing bookmarked, a full-screen "not found" popup appears after 500 ms;
				// tapping it dismisses it.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						pw_Error = new PopupWindow(inflater.inflate(
								R.layout.popup_error, null, false),
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

						TextView tx = (TextView) pw_Error.getContentView()
								.findViewById(R.id.TextView_Message);
						tx.setTypeface(tf);
						tx.setText(getResources().getString(
								R.string.txtNotFound));
						LinearLayout ll = (LinearLayout) pw_Error
								.getContentView().findViewById(
										R.id.LinearLayout_Message);
						ll.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								pw_Error.dismiss();
							}
						});

						pw_Error.setTouchable(true);
						pw_Error.setAnimationStyle(R.style.PopupAnimation);
						pw_Error.showAtLocation(main, Gravity.CENTER, 0, 0);
					}
				}, 500);
				// A second timer closes the popup at 2000 ms if it is still showing; any exception
				// from the dismiss is swallowed.
				final Handler hndl = new Handler();
				hndl.postDelayed(new Runnable() {
					public void run() {
						try {
							if (pw_Error != null
									&& pw_Error.isShowing() == true)
								pw_Error.dismiss();
						} catch (Exception e) {
						}
					}
				}, 2000);
			}
		}else{
			DialogBox.ShowToast(Fav.this, R.string.msgNoInternet, "Error",
					R.integer.Delay);
		}
	}
	

	/**
	 * A menu item titled "" or "100" closes the screen, and every item is then passed on to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getTitle().equals("") || item.getTitle().equals("100")) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets SearchCityName, then wires the five bottom-bar buttons; onCreate calls it last, once tf
	 * and context are set.
	 */
	private void prepareBottomMenu() {
		String codeCityName = getSharedPreferences("Setting",
				Context.MODE_PRIVATE).getString("CityName", "");

		if (codeCityName != null && !codeCityName.equals(""))
			SearchCityName = codeCityName;
		else {
			tbl_Config config = new tbl_Config(context);
			config = config.getConfig();
			if (config == null)
				SearchCityName = "";
			else if (codeCityName == null || codeCityName.equals(""))
				SearchCityName = config.City;
		}

		// A final local copy so the click listeners below can read the city entry's ID.
		final long City_ID = new tbl_Item(context).Find(
				getResources().getString(R.string.CityName)).ID;

		inflater = (LayoutInflater) getSystemService(Fav.this.LAYOUT_INFLATER_SERVICE);
		
		TextView AdNewText = (TextView) findViewById(R.id.AdNewText);
		AdNewText.setTypeface(tf);

		RelativeLayout AdNewButton = (RelativeLayout) findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			public void onClick(View view) {

				// A non-empty shop ID setting takes the direct path to creating an ad; an empty
				// one opens a chooser popup instead.
				if (Setting.Get(context, "ShopInfo", "Shop_ID").equals("") == false) {
					NetworkConnection nw = new NetworkConnection(context);
					if (nw.isNetworkAvailable()) {

						// When both UM and UE are stored, they are copied into the "AdData"
						// preferences as Phone and Email, with the email hidden, and AdNew opens
						// directly; otherwise the user goes to AuthPhone first.
						if (Setting.Get(context, "UserData", "UM").equals("") == false
								&& Setting.Get(context, "UserData", "UE")
										.equals("") == false) {
							SharedPreferences settings = getSharedPreferences(
									"AdData", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Email",
									Setting.Get(context, "UserData", "UE"));
							editor.putBoolean("IsShowEmail", false);
							editor.putString("Phone",
									Setting.Get(context, "UserData", "UM"));

							editor.commit();
							
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
							Intent i = new Intent(context, AdNew.class);
							i.putExtra("C", "null");
							i.putExtra("IsAd", IsAdHome);
							// CityID is the ID of the value row matching SearchCityName under the
							// city entry, or "" when no such row exists.
							i.putExtra("CityID",(ItemValue==null?"":String.valueOf(ItemValue.ID)));
							Fav.this.startActivity(i);
						} else {
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
							Intent i = new Intent(context, AuthPhone.class);
							i.putExtra("IsAd", IsAdHome);
							i.putExtra("CityID",(ItemValue==null?"":String.valueOf(ItemValue.ID)));
							Fav.this.startActivity(i);
						}
					} else {
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",
								R.integer.Delay);
					}
				} else {
					RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
					// A full-screen chooser: a new ad sends IsAd "1" to AuthPhone, a new shop
					// sends IsAd "0", and tapping the backdrop closes it.
					pw_Image = new PopupWindow(inflater.inflate(
							R.layout.popup_newadshop, null, false),
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					LinearLayout ll = (LinearLayout) pw_Image.getContentView()
							.findViewById(R.id.LinearLayout_container);
					ll.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							pw_Image.dismiss();
						}
					});

					TextView AdNew = (TextView) pw_Image.getContentView()
							.findViewById(R.id.txtAdNew);
					AdNew.setTypeface(tf);
					LinearLayout Button_AdNew = (LinearLayout) pw_Image
							.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NetworkConnection nw = new NetworkConnection(context);
							if (nw.isNetworkAvailable()) {
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "1");
								i.putExtra("CityID",(ItemValue==null?"":String.valueOf(ItemValue.ID)));
								Fav.this.startActivity(i);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",
										R.integer.Delay);
							}
						}
					});

					TextView ShopNew = (TextView) pw_Image.getContentView()
							.findViewById(R.id.txtShopNew);
					ShopNew.setTypeface(tf);
					LinearLayout Button_ShopNew = (LinearLayout) pw_Image
							.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NetworkConnection nw = new NetworkConnection(context);
							if (nw.isNetworkAvailable()) {
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								Intent i = new Intent(context, AuthPhone.class);
								i.putExtra("IsAd", "0");
								i.putExtra("CityID",(ItemValue==null?"":String.valueOf(ItemValue.ID)));
								Fav.this.startActivity(i);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",
										R.integer.Delay);
							}
						}
					});

					SharedPreferences settings = getSharedPreferences(
							"ShopInfo", Context.MODE_PRIVATE);
					String Shop_ID = settings.getString("Shop_ID", "");

					// The raw "ShopInfo" preference is checked again here; any stored ID other
					// than "" or "null" disables the new-shop button.
					if (Shop_ID != null && Shop_ID.equals("") == false
							&& Shop_ID.equals("null") == false) {
						// Graying assumes the button's first child is an ImageView and its second
						// a TextView.
						Button_ShopNew.setEnabled(false);
						((ImageView) Button_ShopNew.getChildAt(0))
								.setImageResource(R.drawable.bigshopgray);
						((TextView) Button_ShopNew.getChildAt(1))
								.setTextColor(getResources().getColor(R.color.GrayLight));
					}

					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});

		TextView MenuText = (TextView) findViewById(R.id.MenuText);
		MenuText.setTypeface(tf);

		RelativeLayout MenuButton = (RelativeLayout) findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, MenuPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				Fav.this.startActivity(i);
				// Transition animations are turned off so the switch between bottom-bar screens is
				// instant.
				Fav.this.overridePendingTransition(0, 0);
			}
		});

		TextView CategoryText = (TextView) findViewById(R.id.CategoryText);
		CategoryText.setTypeface(tf);

		RelativeLayout CategoryButton = (RelativeLayout) findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, CategoryPage.class);
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				Fav.this.startActivity(i);
				Fav.this.overridePendingTransition(0, 0);
			}
		});

		TextView SearchingText = (TextView) findViewById(R.id.SearchingText);
		SearchingText.setTypeface(tf);

		RelativeLayout SearchingButton = (RelativeLayout) findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String _Shop_ID = Setting.Get(context, "ShopInfo",
						"Shop_ID");

				// With neither a stored email nor a shop ID the user must log in; with no shop the
				// user's ads open; with a shop a popup offers ad or shop management.
				if (Setting.Get(context, "UserInfo", "Email").equals("")
						&& _Shop_ID.equals("")) {
					Intent i = new Intent(context, Login.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				} else if (_Shop_ID.equals("")) {
					Intent i = new Intent(context, MyAds.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i, 1);
				} else {

					RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
					pw_Image = new PopupWindow(inflater.inflate(
							R.layout.popup_manageadshop, null, false),
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					LinearLayout ll = (LinearLayout) pw_Image.getContentView()
							.findViewById(R.id.LinearLayout_container);
					ll.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							pw_Image.dismiss();
						}
					});

					TextView AdManage = (TextView) pw_Image.getContentView()
							.findViewById(R.id.txtAdManage);
					AdManage.setTypeface(tf);
					LinearLayout Button_AdManage = (LinearLayout) pw_Image
							.getContentView().findViewById(R.id.Button_AdManage);
					// Each management button checks the network before opening its screen with
					// request code 1, then closes the popup.
					Button_AdManage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NetworkConnection nw = new NetworkConnection(context);
							if (nw.isNetworkAvailable()) {
								Intent i = new Intent(context, MyAds.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i, 1);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",
										R.integer.Delay);
							}
						}
					});

					TextView ShopManage = (TextView) pw_Image.getContentView()
							.findViewById(R.id.txtShopManage);
					ShopManage.setTypeface(tf);
					LinearLayout Button_ShopManage = (LinearLayout) pw_Image
							.getContentView()
							.findViewById(R.id.Button_ShopManage);
					Button_ShopManage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NetworkConnection nw = new NetworkConnection(context);
							if (nw.isNetworkAvailable()) {
								Intent i = new Intent(context, LoginShop.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i, 1);
								pw_Image.dismiss();
							} else {
								DialogBox.ShowToast(context, R.string.msgNoInternet, "Error",
										R.integer.Delay);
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
		MainPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Selects the home screen by IsAdHome: "1" opens Home, any other value opens
				// HomeShop.
				Intent i = new Intent(context, (IsAdHome.equals("1") ? Home.class
						: HomeShop.class));
				i.putExtra("SearchCityName", SearchCityName);
				i.putExtra("SearchCategoryID", "");
				startActivityForResult(i, 1);
				Fav.this.overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Cleared first, so only a result from request 1 that returns RESULT_OK with
			// SaveComplete "1" forces a reload; any exception here is silently ignored.
			isFavChanged=false;
			if (requestCode == 1) {
				if (resultCode == RESULT_OK && data != null) {

					String SaveComplete = data.getStringExtra("SaveComplete");

					if (SaveComplete != null && SaveComplete.equals("1")) {
						isFavChanged = true;
						Reload();
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns true without adding items, so no options menu entries are shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		// The hardware menu key is consumed here, so it never reaches the superclass.
		case KeyEvent.KEYCODE_MENU:

			return true;
		}

		return super.onKeyDown(keycode, e);
	}
}
