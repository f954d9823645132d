/*
 * Builds a menu screen with a grid of icon entries, each opening another screen, and a bottom bar
 * of shortcut buttons. onCreate styles the action bar and copies the city name and ad/shop mode
 * from the launching intent into fields. It then calls prepareMenu and prepareBottomMenu, whose
 * listeners read those fields at click time. Most navigation first checks the network and shows a
 * toast when it is down, and routing often depends on login values stored through Setting and
 * SharedPreferences. One PopupWindow field holds whichever chooser popup was last opened, so the
 * back key can close it before leaving.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.GridAdapter;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.util.ArrayList;

public class MenuPage extends Activity{
	Context context;
	/**
	 * Both keep these defaults when the intent has no extras; IsAdHome is compared with "1" to
	 * pick between ad and shop screens, so any other value acts like "0".
	 */
	String SearchCityName = "",IsAdHome = "0";
	Typeface tf;
	LayoutInflater inflater;
	/**
	 * Display density, used in prepareMenu to turn dp sizes into pixels.
	 */
	float Scale;
	
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menupage);
		context = this;
		// Must be set before prepareMenu and prepareBottomMenu, which apply tf to their labels.
		tf = TypeFace.Create(context);
		
    	Scale = getResources().getDisplayMetrics().density;
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// Forces left-to-right layout on the whole window, so views keep their positions even
		// under a right-to-left locale.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
		// Inflated with a null parent, which is what the InflateParams suppression covers; it
		// replaces the hidden home icon and title.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);
		TextView TextView_MessageTitleRight = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight); 
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("بیشتر");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        
		// Each extra is copied only when present, so a missing key leaves the field's default
		// instead of setting it to null.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			if(extras.getString("SearchCityName")!=null){
				SearchCityName = extras.getString("SearchCityName");
			}
			if(extras.getString("IsAdHome")!=null){
				IsAdHome = extras.getString("IsAdHome");
			}
		}
		
		prepareMenu();
		prepareBottomMenu();
	}
	
	private void prepareMenu() {
		// Rounds dp to pixels: at density 1.5, 32 * 1.5 + 0.5 = 48.5, truncated to 48 px; the
		// padding becomes 5 * 1.5 + 0.5 = 8 px.
		int iconWidth = (int) (32 * Scale + 0.5f);
		int Padding = (int) (5 * Scale + 0.5f);
		GridView grid = (GridView) findViewById(R.id.grid);
        ArrayList<GridAdapter.GridList> lst = new ArrayList<GridAdapter.GridList>();
        // The first argument is the Value the click handler switches on; this list holds values 2
        // to 9 in that order.
        lst.add(new GridAdapter.GridList(2,"فروشگاه‌های نشان شده",R.drawable.starshop));
        lst.add(new GridAdapter.GridList(3,"آگهی‌های نشان شده",R.drawable.star));
        lst.add(new GridAdapter.GridList(4,"راهنما",R.drawable.help));
        lst.add(new GridAdapter.GridList(5,"قوانین",R.drawable.rule));
        lst.add(new GridAdapter.GridList(6,"تماس با ما",R.drawable.contactus));
        lst.add(new GridAdapter.GridList(7,"پشتیبانی",R.drawable.support));
        lst.add(new GridAdapter.GridList(8,getString(R.string.app_version),R.drawable.version));
        lst.add(new GridAdapter.GridList(9,"همکاری با ما",R.drawable.resume));
        GridAdapter adpt = new GridAdapter(this, lst,iconWidth,Padding);
        grid.setAdapter(adpt);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> av, View v, int position, long id){
        		// Every grid tap is gated by the network check; when offline nothing opens and
        		// only a toast is shown.
        		if(new NetworkConnection(context).isNetworkAvailable()){
            		// The entry is fetched through the adapter, so the switch uses its Value, not
            		// the grid position.
            		GridAdapter.GridList item = ((GridAdapter) av.getAdapter()).getItem(position);
	    		    Class<?> cls = null;
	    		    // Parallel lists: the name at index j pairs with the value at index j, and the
	    		    // loop below copies each pair into the intent.
	    		    ArrayList<String> ExtraName = new ArrayList<String>();
	    		    ArrayList<String> ExtraValue = new ArrayList<String>();
	    		    switch(item.Value){
	    		        case 0:
	    		        	ExtraName.add("IsAdHome");ExtraValue.add("0");
		    				String Shop_ID = Setting.Get(context,"ShopInfo", "Shop_ID");
		    				// No stored shop ID sends the user to Login; otherwise the shop login
		    				// screen opens.
		    				if(Shop_ID==null || Shop_ID.equals("")){
		    		    		cls = Login.class;
		    				}else{
		    		    		cls = LoginShop.class;
		    				}
	    		        	break;
	    		        case 1:
	    		        	ExtraName.add("IsAdHome");ExtraValue.add("1");
	    		        	// Reads the email straight from the UserInfo preferences; an empty
	    		        	// value opens Login instead of MyAds.
	    		        	String code = getSharedPreferences("UserInfo", 0).getString("Email", "");
		    				if(code==null || code.equals("")){
		    		    		cls = Login.class;
		    		    	}else{
		    		    		cls = MyAds.class;
		    				}
	    		        	break;
	    		        case 2:
	    		        	cls = FavShop.class;
	    		        	ExtraName.add("IsAdHome");ExtraValue.add("0");
	    		        	break;
	    		        case 3:
	    		        	cls = Fav.class;
	    		        	ExtraName.add("IsAdHome");ExtraValue.add("1");
	    		        	break;
	    		        // Values 4 to 9 open Rules or Support, and the "pt" extra tells the target
	    		        // which page to show.
	    		        case 4:
	    		        	cls = Rules.class;
	    		        	ExtraName.add("pt");ExtraValue.add("2");
	    		        	break;
	    		        case 5:
		    		    	cls = Rules.class;
	    		        	ExtraName.add("pt");ExtraValue.add("1");
		    		        break;
	    		        case 6:
	    		        	cls = Support.class;
	    		        	ExtraName.add("pt");ExtraValue.add("2");
	    		        	break;
	    		        case 7:
	    		        	cls = Support.class;
	    		        	ExtraName.add("pt");ExtraValue.add("1");
	    		        	break;
	    		        case 8:
	    		        	cls = Support.class;
	    		        	ExtraName.add("pt");ExtraValue.add("4");
	    		        	break;
	    		        case 9:
	    		        	cls = Support.class;
	    		        	ExtraName.add("pt");ExtraValue.add("3");
	    		        	break;
	    		    }
	    		    Intent i = new Intent(context, cls);
	    		    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Put before the loop, so a case that adds its own IsAdHome entry replaces
					// this one: tapping value 3 sends "1" even when the field holds "0".
					i.putExtra("IsAdHome", IsAdHome);
	    		    for(int j=0;j<ExtraName.size();j++){
	    		    	i.putExtra(ExtraName.get(j), ExtraValue.get(j));
	    		    }
	    		    startActivityForResult(i,1);
					// The menu closes itself after launching; the zero transition plus
					// FLAG_ACTIVITY_NO_ANIMATION make the switch instant.
					finish();
		    		overridePendingTransition(0,0);
        		}else{
        			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
        		}
            }
        });
	}
	
	private void prepareBottomMenu(){
		// Resolved once when the bar is built and captured as final, so the listeners below can
		// pair it with the current SearchCityName in tbl_ItemValue lookups.
		final long City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
		// Kept in a field because the popups are inflated later, inside click listeners.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		TextView AdNewText = (TextView)findViewById(R.id.AdNewText);
		AdNewText.setTypeface(tf);
		RelativeLayout AdNewButton = (RelativeLayout)findViewById(R.id.AdNewButton);
		AdNewButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			public void onClick(View view){
				// With no stored shop ID a full-screen chooser offers a new ad or a new shop;
				// otherwise the ad flow starts directly below.
				if(Setting.Get(context,"ShopInfo", "Shop_ID").equals("")){
					RelativeLayout main = (RelativeLayout)findViewById(R.id.main);
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_newadshop, null, false),
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					LinearLayout layout = (LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					// Tapping the container around the buttons closes the popup.
					layout.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							pw_Image.dismiss();
						}
					});
					TextView text1 = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdNew);
					text1.setTypeface(tf);
					LinearLayout Button_AdNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdNew);
					Button_AdNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(new NetworkConnection(context).isNetworkAvailable()){
								// When no city value matches, ItemValue is null and an empty
								// CityID is sent instead.
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								Intent i = new Intent(context,AuthPhone.class);
								i.putExtra("IsAd","1");
								i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
								startActivity(i);
								pw_Image.dismiss();
				    		}else{
				    			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				    		}
						}
					});
					TextView text2 = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopNew);
					text2.setTypeface(tf);
					LinearLayout Button_ShopNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopNew);
					Button_ShopNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(new NetworkConnection(context).isNetworkAvailable()){
								tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
								Intent i = new Intent(context,AuthPhone.class);
								// Same flow as the ad button, but IsAd "0" tells AuthPhone that a
								// shop is being registered.
								i.putExtra("IsAd","0");
								i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
								startActivity(i);
								pw_Image.dismiss();
				    		}else{
				    			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				    		}
						}
					});
					// Reads ShopInfo straight from SharedPreferences and also treats the literal
					// string "null" as no shop; any other value disables the new-shop option and
					// greys its icon and label.
					SharedPreferences sp = getSharedPreferences("ShopInfo",0);
					String Shop_ID = sp.getString("Shop_ID", "");
					if(!(Shop_ID==null || Shop_ID.equals("") || Shop_ID.equals("null"))){
						Button_ShopNew.setEnabled(false);
						((ImageView)Button_ShopNew.getChildAt(0)).setImageResource(R.drawable.bigshopgray);
						((TextView)Button_ShopNew.getChildAt(1)).setTextColor(getResources().getColor(R.color.GrayLight));
					}
					
					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					// Centered on the main layout; onBackPressed closes it through pw_Image.
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}else{
					if(new NetworkConnection(context).isNetworkAvailable()){
						// A missing mobile (UM) or email (UE) in UserData sends the user through
						// AuthPhone first; with both present they are copied into AdData and AdNew
						// opens directly.
						if(Setting.Get(context,"UserData", "UM").equals("") || Setting.Get(context,"UserData", "UE").equals("")){
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
							Intent i = new Intent(context,AuthPhone.class);
							i.putExtra("IsAd",IsAdHome);
							i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
							startActivity(i);
						}else{
							SharedPreferences settings = getSharedPreferences("AdData", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Email", Setting.Get(context,"UserData", "UE"));
							editor.putBoolean("IsShowEmail", false);
							editor.putString("Phone", Setting.Get(context,"UserData", "UM"));
							// commit writes synchronously, so the values are stored before AdNew
							// starts and reads them.
							editor.commit();
							tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, SearchCityName);
							Intent i = new Intent(context,AdNew.class);
							// The literal string "null" is sent here, not a null reference.
							i.putExtra("C", "null");
							i.putExtra("IsAd",IsAdHome);
							i.putExtra("CityID",ItemValue==null?"":String.valueOf(ItemValue.ID));
							startActivity(i);
						}
					}else{
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
					}
				}
			}
		});
		
		TextView MenuText = (TextView)findViewById(R.id.MenuText);
		MenuText.setTypeface(tf);
		RelativeLayout MenuButton = (RelativeLayout)findViewById(R.id.MenuButton);
		MenuButton.setOnClickListener(new View.OnClickListener(){
			// Left empty, so tapping the menu button on this screen does nothing.
			public void onClick(View view){
			}
		});
		
		TextView MainPageText = (TextView)findViewById(R.id.MainPageText);
		MainPageText.setTypeface(tf);
		RelativeLayout MainPageButton = (RelativeLayout)findViewById(R.id.MainPageButton);
		MainPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// IsAdHome "1" returns to the ad home screen; any other value goes to the shop
				// home screen.
				Intent i = new Intent(context,IsAdHome.equals("1")?Home.class:HomeShop.class);
				i.putExtra("SearchCityName", SearchCityName);
				// An empty category ID sends no category filter with the city name.
				i.putExtra("SearchCategoryID", "");
				startActivityForResult(i,1);
				overridePendingTransition(0, 0);
			}
		});
		
		TextView SearchingText = (TextView)findViewById(R.id.SearchingText);
		SearchingText.setTypeface(tf);
		RelativeLayout SearchingButton = (RelativeLayout)findViewById(R.id.SearchingButton);
		SearchingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				String _Shop_ID = Setting.Get(context,"ShopInfo","Shop_ID");
				String Email = Setting.Get(context,"UserInfo","Email");
				// Neither email nor shop ID stored opens Login; only an email opens MyAds; a
				// stored shop ID shows a popup to manage either ads or the shop.
				if(Email.equals("") && _Shop_ID.equals("")){
					Intent i = new Intent(context,Login.class);
					i.putExtra("IsAdHome",IsAdHome);
					startActivityForResult(i,1);
					finish();
		    		overridePendingTransition(0,0);
				}else if(_Shop_ID.equals("")){
					Intent i = new Intent(context,MyAds.class);
					i.putExtra("IsAdHome", IsAdHome);
					startActivityForResult(i,1);
					finish();
		    		overridePendingTransition(0,0);
				}else{
					RelativeLayout main = (RelativeLayout)findViewById(R.id.main);
					// Reuses the same pw_Image field as the new-ad chooser, so back always targets
					// the most recently opened popup.
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_manageadshop, null, false),
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					LinearLayout layout = (LinearLayout)pw_Image.getContentView().findViewById(R.id.LinearLayout_container);
					layout.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							pw_Image.dismiss();
						}
					});
					TextView text1 = (TextView)pw_Image.getContentView().findViewById(R.id.txtAdManage);
					text1.setTypeface(tf);
					LinearLayout Button_AdNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_AdManage);
					Button_AdNew.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							if(new NetworkConnection(context).isNetworkAvailable()){
								Intent i = new Intent(context,MyAds.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i,1);
								pw_Image.dismiss();
				    			// Dismissed before finishing, so the popup is not left attached to
				    			// a closing window.
				    			finish();
					    		overridePendingTransition(0,0);
				    		}else{
				    			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				    		}
						}
					});
					TextView text2 = (TextView)pw_Image.getContentView().findViewById(R.id.txtShopManage);
					text2.setTypeface(tf);
					LinearLayout Button_ShopNew = (LinearLayout)pw_Image.getContentView().findViewById(R.id.Button_ShopManage);
					Button_ShopNew.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(new NetworkConnection(context).isNetworkAvailable()){
								Intent i = new Intent(context,LoginShop.class);
								i.putExtra("IsAdHome", IsAdHome);
								startActivityForResult(i,1);
								pw_Image.dismiss();
				    			finish();
					    		overridePendingTransition(0,0);
				    		}else{
				    			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				    		}
						}
					});
					pw_Image.setTouchable(true);
					pw_Image.setAnimationStyle(R.style.PopupAnimation);
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
				}
			}
		});
		
		TextView CategoryText = (TextView)findViewById(R.id.CategoryText);
		CategoryText.setTypeface(tf);
		RelativeLayout CategoryButton = (RelativeLayout)findViewById(R.id.CategoryButton);
		CategoryButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// Unlike most buttons here, this one does not finish the menu, so back returns to
				// it.
				Intent i = new Intent(context,CategoryPage.class);
				i.putExtra("SearchCityName",SearchCityName);
				i.putExtra("IsAdHome", IsAdHome);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
	}
	
	/**
	 * Null until a bottom-bar button first opens a popup; each new popup replaces the reference.
	 */
	private PopupWindow pw_Image;
	public void onBackPressed(){
		// Back first closes an open popup; only when none is showing does it close the screen with
		// no exit animation.
		if(pw_Image!=null && pw_Image.isShowing()){
			pw_Image.dismiss();
		}else{
			finish();
			overridePendingTransition(0,0);
		}
	}
}
