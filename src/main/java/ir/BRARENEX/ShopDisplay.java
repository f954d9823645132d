/*
 * Shows one shop's header card and a paged, pull-to-refresh list of that shop's ads, with
 * favourite, like, call, SMS and report actions. onCreate looks up lookup-table ids, builds the
 * shared adFilter from saved settings, intent extras or the stored config, asks Shop.Find to fill
 * the header, then calls Reload, which attaches a fresh ProdAdapter and starts a LoaderTask. The
 * hidden Ad_ID text holds the shop id that the favourite list, the like request and the report
 * request all read. A swipe goes through onRefresh and the handler back into Reload. Back returns
 * the like count and a favourites-changed flag to the caller.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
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
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ir.BRARENEX.Common.AndroidBaseClass;
import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.ShopHolder;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.Shop;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;
import ir.BRARENEX.Model.tbl_ListFieldValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShopDisplay extends Activity  implements OnRefreshListener {

	/**
	 * Each holds the entity of the most recent report or like response. They are assigned after
	 * every successful POST and not read anywhere else in this class.
	 */
	HttpEntity resEntity,resEntityLiked;
	int mPosX;
	int mPosY;
	private float initialXpoint;
	private float initialYpoint;
	private ViewFlipper CategoryFlipper;
	private Dialog pw_Menu;
	private Dialog pw_City;
	private RelativeLayout main;
	ListView grid;
	ImageButton FavButton;
	LinearLayout LikeButton;
	/**
	 * Progress dialog shown while a shop report is being sent. It is still null when it is passed
	 * to Shop.Find during onCreate.
	 */
	ProgressDialog dialog = null;
	private Context context;
	private PopupWindow pw_Error;
	private PopupWindow pw_Mesasge;
	private PopupWindow pw_Image;
	private PopupWindow pw_Message;
	private Dialog dialog_category;
	private ListView List_State;
	private Dialog dialog_Filter;
	private Dialog pw_Dialog;
	/**
	 * Never added to a layout. It only carries the current shop id as text, so the favourite
	 * toggle, the like POST and the report POST can read it with getText().
	 */
	private TextView Ad_ID;
	private Spinner Spinner_PriceType;
	long Category_ID;
	private Button Button_Category;
	long City_ID;
	long PriceType_ID;
	long State_ID;
	private Button Button_State;
	Typeface typeface;
	private ProdAdapter prodAdapter;
	/**
	 * adFilter is the single filter object that ProdAdapter and LoaderTask receive on every
	 * Reload, so any change to it takes effect on the next Reload.
	 */
	AdFilter af_temp;
	AdFilter adFilter;
	/**
	 * Set on any favourite toggle, even one that is later undone. onBackPressed then adds
	 * "SaveComplete" = "1" to the result.
	 */
	boolean isFavChanged = false;
	int PageIndex = 1;	
	private Dialog pw_Dialog_Warning;
	private LinearLayout Linear_CustomField;
	LayoutInflater inflater;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";
	/**
	 * When true, a selection change in a custom-field spinner re-applies the values in
	 * adFilter.CustomField_result. Any touch on a spinner clears it, so the user's own choices are
	 * not overwritten.
	 */
	boolean IsOpenSearch;
	boolean IsAllCitiesSelected = false;
	private int ActionBarHeight;
	ImageView ImageSpinner;
	ShopHolder shopHolder;
	/**
	 * True while the header card is expanded to its full height. The "show more/less" label
	 * toggles it.
	 */
	private boolean isExtendOpen = false;
	private SwipeRefreshLayout swipeView;
	private LoaderTask loaderTask;
	FrameLayout footerLayout;
	LinearLayout ll_ShopBackground;
	
		
	/**
	 * Built during field initialisation on the main thread, so it runs on the UI looper. It
	 * restarts paging at page 1, reloads the list, and hides the refresh indicator one second
	 * later.
	 */
	Handler handler = new Handler() {
		   @Override
		   public void handleMessage(Message msg) {
			   adFilter.pageIndex = 1;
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
	 * All setup runs here in a fixed order. The action bar views and the listeners are created
	 * first, because the header code and Shop.Find take them as arguments. The list footer must be
	 * attached before Reload, which looks up its views.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        setContentView(R.layout.shopdisplay);

		// A small trigger distance of 20 makes the pull-to-refresh start after a short drag.
		// onRefresh on this activity receives the gesture.
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(this);
		swipeView.setColorSchemeColors(
			getResources().getColor(R.color.Red),
			getResources().getColor(R.color.Violet),
			getResources().getColor(R.color.Blue),
			getResources().getColor(R.color.Red),
			getResources().getColor(R.color.Violet));	
		swipeView.setDistanceToTriggerSync(20);
		swipeView.setSize(SwipeRefreshLayout.DEFAULT);

		// StrictMode exists from API 9. Above that, permitAll lifts the thread policy, so disk or
		// network work on the main thread is neither flagged nor blocked.
		if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	        .permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}		
		
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.Red));
	    getActionBar().setBackgroundDrawable(cd);
		Ad_ID = new TextView(this);
		
        // Forces left-to-right layout on the whole window even though the text is right-to-left.
        // Alignment therefore depends on the explicit gravities set in the layouts and in code.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        
        ActionBarHeight = getActionBar().getHeight();
        
        //get your ActionBar
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_shopdisplay, null);
        
		// Favourites are stored in the "FavInfo" preferences under "FavShop" as ids each followed
		// by ';', for example "12;45;". Each click toggles the current shop in or out of that
		// list, swaps the icon, and shows a self-dismissing popup.
		FavButton =(ImageButton) mCustomView.findViewById(R.id.FavButton);
		FavButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View view) { 

	    		SharedPreferences settings = getSharedPreferences("FavInfo", 0);
	    		String Fav = settings.getString("FavShop", "");
	    		if(Fav==null) Fav="";
	        	String strMessage="";
	            // A ';' is prepended to both sides so that only whole ids match: with "112;"
	            // saved, ";12;" is not found inside ";112;".
	            if((";" + Fav).indexOf(";" + Ad_ID.getText().toString() + ";")>=0){
	            	strMessage="از لیست دلخواه حذف شد.";
	            	// Removal example: Fav "12;45;" with id 45 becomes ";12;45;", then ";12;"
	            	// after the replace, then "12;" after substring(1) drops the helper ';'.
	            	Fav = (";" + Fav).replace(";" + Ad_ID.getText().toString() + ";", ";").substring(1);
	            	((ImageButton) view).setImageResource(R.drawable.fav);
	    		}
	            else{
	            	strMessage="به لیست دلخواه افزوده شد.";
	            	// Appending keeps the "id;" form, so "12;" becomes "12;45;" when 45 is added.
	            	Fav = Fav + Ad_ID.getText().toString() + ";";
	            	((ImageButton) view).setImageResource(R.drawable.favon);
	    		}            
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putString("FavShop", Fav); 
	    		// commit writes synchronously, so the new list is on disk before the popup
	    		// appears.
	    		editor.commit();	            
	    		
	    		isFavChanged = true;
	            LayoutInflater inflater = (LayoutInflater) context
	            		.getSystemService(LAYOUT_INFLATER_SERVICE);
	            pw_Message = new PopupWindow(inflater.inflate(R.layout.popup_message, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	            TextView tx = (TextView) pw_Message.getContentView().findViewById(R.id.TextView_Message);
	            tx.setTypeface(typeface);
	            tx.setText(strMessage);
	            LinearLayout ll = (LinearLayout) pw_Message.getContentView().findViewById(R.id.LinearLayout_Message);
	            ll.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View arg0) { pw_Message.dismiss();}
	            });
	          	pw_Message.setTouchable(true); 
	          	pw_Message.setAnimationStyle(R.style.PopupAnimation); 
            	pw_Message.showAtLocation(main, Gravity.CENTER, 0, 0);
            	
            	// This local handler hides the activity's handler field. It closes the popup after
            	// two seconds, but only if it is still showing. The catch absorbs failures if the
            	// window has already gone away.
            	final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      try{
                      if(pw_Message!=null){
                    	  if(pw_Message.isShowing()){
                    		  pw_Message.dismiss();
                    	  }
                      }
                  
                      } catch (Exception e) { 
                      }
                  }
                }, 2000);

	        }
	    });
		
		// The like control keeps its state in view tags. Child 0 is an ImageButton tagged "1" when
		// liked and "0" when not. Child 1 is a TextView whose tag holds the raw count and whose
		// text holds the formatted count. A click changes these at once and then posts to the
		// server without waiting for a reply.
		LikeButton =(LinearLayout) mCustomView.findViewById(R.id.LikeButton);
		LikeButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View view) { 

	        	NetworkConnection nc = new NetworkConnection(context);
				// Offline clicks only show an error popup. Neither the tags nor the counter
				// change, and nothing is sent.
				if (!nc.isNetworkAvailable()){
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					pw_Image = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					TextView tx = (TextView) pw_Image.getContentView().findViewById(R.id.TextView_Message);
					tx.setTypeface(typeface);
					tx.setText("اتصال به اینترنت برقرار نیست.");
					LinearLayout ll = (LinearLayout) pw_Image.getContentView().findViewById(R.id.LinearLayout_Message);
					ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) { pw_Image.dismiss();	}
					});
					pw_Image.setTouchable(true); 
					pw_Image.setAnimationStyle(R.style.PopupAnimation); 
					pw_Image.showAtLocation(main, Gravity.CENTER, 0, 0);
		        	
		            return;
				}
				else{
		        	ImageButton lb = (ImageButton) LikeButton.getChildAt(0);
		        	TextView tb = (TextView) LikeButton.getChildAt(1);
		        	
		        	if(lb!=null && tb!=null) {
		        		// Until both tags have been set, the click does nothing. A tag of the
		        		// wrong type leaves the "0" default, and an empty icon tag also aborts.
		        		if(lb.getTag()==null || tb.getTag()==null) return;
			    		String tag="0";
			    		String tag1 ="0";
			    		try { tag = (String) lb.getTag(); } catch (Exception e) { }
			    		try { tag1 = (String) tb.getTag(); } catch (Exception e) { }
			    		
			    		
		        		if(tag.equals("")) return;
		        		
			    		
						// Closes a favourite popup that may still be on screen, so the two popups
						// do not stack.
						if(pw_Message!=null){
							if(pw_Message!=null){
								if(pw_Message.isShowing()){
									pw_Message.dismiss();
								}
							}
						}

		        		long co=0;
		        		// The stored count may contain localized digits, so it is converted to
		        		// Latin digits before parsing. If parsing fails, co stays 0, so a broken
		        		// count becomes 1 after a like.
		        		try { co = Long.parseLong(ir.BRARENEX.Common.Number.toEnglishNumber(tag1)); } catch (Exception e) { }
		        		// Example: tag "1" with count "10" switches to the unliked icon, sets the
		        		// text to toCounter("9"), and stores "0" and "9" in the tags.
		        		if(tag.equals("1")){
				        	lb.setImageResource(R.drawable.like);
			        		co--;
				        	tb.setText(ir.BRARENEX.Common.Number.toCounter(String.valueOf(co)));
			        		lb.setTag("0");
			        		tb.setTag(String.valueOf(co));
				        	
		        		}
		        		else{
					        lb.setImageResource(R.drawable.likeon);
			        		co++;
				        	tb.setText(ir.BRARENEX.Common.Number.toCounter(String.valueOf(co)));
			        		lb.setTag("1");
			        		tb.setTag(String.valueOf(co));
		        		}

		        		// The same request is sent for both like and unlike. Only the shop id and
		        		// device id go to the server, and the change in local state is not
		        		// included.
		        		doSendShopLikedThread oTask = new doSendShopLikedThread();
						oTask.execute();
						
		        	}
				}
	        }
	    });
		
		// The share button is not wired here. It is handed to ShopHolder together with the header
		// views.
		ImageButton ShareButton = (ImageButton) mCustomView.findViewById(R.id.ShareButton);

      //attach the custom view to the action bar
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
		
		
		// context is assigned only here. The listeners created above read it only when clicked,
		// which is always after onCreate has finished.
		this.context = this;
		this.typeface = TypeFace.Create(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		main = (RelativeLayout) findViewById(R.id.main);
		grid = (ListView) findViewById(R.id.grid);

		// All remaining setup, including adFilter, the footer and Reload, runs only when the local
		// item table has rows. Otherwise adFilter and footerLayout stay null.
		if (new tbl_Item(context).Select().size()>0) {
			City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
			Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
			State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
			



			tbl_Config config = new tbl_Config(context).getConfig();
			
			adFilter = new AdFilter(); af_temp = new AdFilter();
			adFilter.URL = getResources().getString(R.string.ShopAdUrl);
			adFilter.pageIndex = 1;
	 		// A city name saved in the "Setting" preferences takes priority. The stored config
	 		// city is used only when nothing is saved.
	 		SharedPreferences settings = getSharedPreferences("Setting", 0);
			String codeCityName = settings.getString("CityName", "");	
			if (codeCityName != null && !codeCityName.equals("")){
				adFilter.SearchCityName = codeCityName;
			}
			final Bundle extras = getIntent().getExtras();	
			// The header card and its expand control are built only when the caller passes
			// "SearchCityName". Without that extra, shopHolder and ll_ShopBackground stay null.
			if (extras!=null && extras.getString("SearchCityName")!=null){
				Typeface tf = TypeFace.Create(this);
		        ll_ShopBackground = (LinearLayout) findViewById(R.id.ll_ShopBackground);
				final TextView txt_Subject = (TextView) findViewById(R.id.txt_Subject);
				final TextView txt_Comment = (TextView) findViewById(R.id.txt_Comment);
				final TextView txt_CreateDate = (TextView) findViewById(R.id.txt_CreateDate);
				final TextView txt_Phone = (TextView) findViewById(R.id.txt_Phone);
				final TextView txt_Mobile = (TextView) findViewById(R.id.txt_Mobile);
				final TextView txt_Address = (TextView) findViewById(R.id.txt_Address);
				final ImageView img_Logo = (ImageView) findViewById(R.id.img_Logo);

				final ImageView img_SpecialSale = (ImageView) findViewById(R.id.img_SpecialSale);
				ImageView imgHasZPay = (ImageView) findViewById(R.id.imgHasZPay);

				txt_Subject.setTypeface(tf);	
				txt_Comment.setTypeface(tf);	
				txt_CreateDate.setTypeface(tf);	
				txt_Phone.setTypeface(tf);	
				txt_Mobile.setTypeface(tf);	
				txt_Address.setTypeface(tf);	
					
				// ShopHolder groups the header views for Shop.Find. The new Button and TextView
				// are detached placeholders that fill constructor slots this screen does not lay
				// out.
				shopHolder = new ShopHolder(txt_Subject, txt_CreateDate, txt_Comment, txt_Mobile, txt_Phone, txt_Address, img_Logo, img_SpecialSale, ll_ShopBackground, new Button(context),ShareButton,new TextView(context),imgHasZPay);
				
				
				ImageSpinner = (ImageView) findViewById(R.id.ImageSpinner);
				
				// Spins the loading image around its own centre, one turn every 700 ms, with no
				// end.
				RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(700);

				anim.setStartOffset(0);
				
				ImageSpinner.setAnimation(anim);
				ImageSpinner.startAnimation(anim);
				
				// Container tagged "HeadObject" that holds the expand/collapse label. It is passed
				// to Shop.Find next to the header views.
				final LinearLayout lmain = new LinearLayout(context);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lmain.setLayoutParams(params);
				lmain.setTag("HeadObject");
				lmain.setOrientation(LinearLayout.VERTICAL);
				
				TextView tv = new TextView(context);
				tv.setText("نمایش بیشتر ↓");
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(tf);
				tv.setTextColor(getResources().getColor(R.color.Violet));
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {							

						if(isExtendOpen){
	                        LinearLayout ll_ShopBackground_Parent = (LinearLayout)txt_Comment.getParent();
	                        // Collapsed height ends at the bottom of the comment text plus the
	                        // parent's vertical padding. Everything laid out below the comment is
	                        // clipped until the card is expanded again.
	                        int height = txt_Comment.getTop() + txt_Comment.getHeight() + ll_ShopBackground_Parent.getPaddingTop() + ll_ShopBackground_Parent.getPaddingBottom();
	                        ll_ShopBackground.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	                        ll_ShopBackground.setPadding(0, 0, 0, 0);
							((TextView)v).setText("نمایش بیشتر ↓");
						}else{
	                        // Expanding goes back to wrap_content with 10 px of bottom padding, so
	                        // the full card is visible.
	                        ll_ShopBackground.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	                        ll_ShopBackground.setPadding(0, 0, 0, 10);
							((TextView)v).setText("نمایش کمتر ↑");
						}
						// Flips the state only after the layout change, so the check above always
						// sees the state before the click.
						isExtendOpen = !isExtendOpen ? true : false;
					}
				});

				lmain.addView(tv);		
				
			 	LinearLayout Linear_Extra = (LinearLayout) findViewById(R.id.Linear_Extra);
			 	Linear_Extra.addView(lmain);	
								
				// Lookup by shop name. The ad list URL carries the name as parameter C, every
				// other filter is cleared so only the name selects ads, and the header is fetched
				// by name together with the device id.
				if(extras.containsKey("NAME")){
					adFilter.URL = getResources().getString(R.string.ShopAdByNameUrl) + "C=" + extras.getString("NAME") + "&";

					adFilter.SearchCityName = "";
					adFilter.SearchCategoryID = "";
					adFilter.State_ID = "";
					adFilter.PriceType_ID = "";
					adFilter.PriceMin = "";
					adFilter.PriceMax = "";
					adFilter.SearchText = "";
					Shop shop = new Shop();
			 		shop.Find(this, getResources().getString(R.string.ShopByNameUrl) + "C=" + extras.getString("NAME") + "&devId=" + AndroidBaseClass.GetDeviceID(context), shopHolder, FavButton, LikeButton, main, lmain, null,dialog,Ad_ID);
				}
				else{
					// Lookup by id. The id from "C" becomes the shop id and is also copied into
					// adFilter.State_ID. Empty optional extras are stored as null rather than "".
					Ad_ID.setText(extras.getString("C"));
					adFilter.SearchCityName = extras.getString("SearchCityName");
					adFilter.SearchCategoryID = extras.getString("SearchCategoryID");
					adFilter.State_ID = Ad_ID.getText().toString();
					adFilter.PriceType_ID = (extras.getString("PriceType_ID")==null || extras.getString("PriceType_ID").equals("")) ? null : extras.getString("PriceType_ID");
					adFilter.PriceMin = (extras.getString("PriceMin")==null || extras.getString("PriceMin").equals("")) ? null : extras.getString("PriceMin");
					adFilter.PriceMax = (extras.getString("PriceMax")==null || extras.getString("PriceMax").equals("")) ? null : extras.getString("PriceMax");
					adFilter.SearchText = (extras.getString("SearchText")==null ||extras.getString("SearchText").equals("")) ? null : extras.getString("SearchText");

					Shop shop = new Shop();
			 		shop.Find(this, getResources().getString(R.string.ShopUrl) + "C=" + Ad_ID.getText().toString() + "&devId=" + AndroidBaseClass.GetDeviceID(context), shopHolder, FavButton, LikeButton, main, lmain, null,dialog);
				}
			}
			else if(config==null){
				adFilter.SearchCityName = null;
			}
			else if(codeCityName==null || codeCityName.equals("")){
				adFilter.SearchCityName = config.City;
			} 		
			
			// Category ids below 100 are dropped from the filter. The id must be numeric, because
			// parseLong throws on any other non-empty text.
			if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && Long.parseLong(adFilter.SearchCategoryID)<100){
				adFilter.SearchCategoryID = null;
			}
			
			// The same below-100 rule applies to State_ID, which in the id branch holds the shop
			// id. An id of 42, for example, leaves State_ID null.
			if(adFilter.State_ID!=null && !adFilter.State_ID.equals("") && Long.parseLong(adFilter.State_ID)<100){
				adFilter.State_ID = null;
			}
			
			
			
			// The footer is added before Reload sets the adapter. Reload reads its views, and
			// older ListView versions accept footers only before setAdapter.
			footerLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.footer, null);
			grid.addFooterView(footerLayout);
			
			Reload();
			
			// Opens AdDisplay for the tapped row's hidden grid_ID text. It passes the current
			// city, category "0" and empty values for every other filter. Rows without that view,
			// such as the footer, are ignored.
			grid.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {	
					
			        NetworkConnection nc = new NetworkConnection(ShopDisplay.this);
					if (nc.isNetworkAvailable()){
						TextView id = (TextView) view.findViewById(R.id.grid_ID);
						if(id==null) return;					
						Intent i = new Intent(context, AdDisplay.class);					
						i.putExtra("C", id.getText());
						i.putExtra("SearchCityName", adFilter.SearchCityName);
						i.putExtra("SearchCategoryID", "0");
						i.putExtra("State_ID", "");
						i.putExtra("PriceType_ID", "");
						i.putExtra("PriceMin", "");
						i.putExtra("PriceMax", "");
						i.putExtra("SearchText", "");
						startActivityForResult(i, 1);
					}
					else DialogBox.ShowToast(ShopDisplay.this, R.string.msgNoInternet, "Error", R.integer.Delay);
				}
			});
			
			// Builds the contact dialog each time. The header's mobile text, minus its label
			// prefix, is shown for both call and SMS. The shop word is added in front of the
			// subject unless the subject already begins with it.
			ImageView ImageCall = (ImageView) findViewById(R.id.ImageCall);
			ImageCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					
					pw_Dialog = new Dialog(context);
					pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Dialog.setContentView(R.layout.popup_call_shop);
					pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();   
					lp.copyFrom(pw_Dialog.getWindow().getAttributes());  
					lp.gravity = Gravity.CENTER; 
					lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    
					pw_Dialog.getWindow().setAttributes(lp); 
					

			    	Button CallCancel = (Button) pw_Dialog.findViewById(R.id.CallCancel);
			    	TextView phone = (TextView) pw_Dialog.findViewById(R.id.Phone);
			    	TextView sms = (TextView) pw_Dialog.findViewById(R.id.SMS);
			    	TextView TextShopSubject = (TextView) pw_Dialog.findViewById(R.id.TextShopSubject);
			    	
			    	phone.setText(shopHolder.Mobile.getText().toString().replace("موبایل: ", ""));
			    	sms.setText(shopHolder.Mobile.getText().toString().replace("موبایل: ", ""));
			    	String Su = shopHolder.Subject.getText().toString().trim();	
			    	try {
			    		TextShopSubject.setText( (Su.indexOf("فروشگاه")==0) ? Su : "فروشگاه " + Su );	
			    	}
			    	catch (Exception e) {
			    		TextShopSubject.setText(Su);
					}
			    	
			    	phone.setTypeface(typeface);
			    	sms.setTypeface(typeface);
			    	TextShopSubject.setTypeface(typeface);
			    	CallCancel.setTypeface(typeface);
			    	
			    	((TextView) pw_Dialog.findViewById(R.id.TextTitle)).setTypeface(typeface);
			    	((TextView) pw_Dialog.findViewById(R.id.PhoneTitle)).setTypeface(typeface);
			    	((TextView) pw_Dialog.findViewById(R.id.SMSTitle)).setTypeface(typeface);
			    	
			    	
			    	CallCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
					    	pw_Dialog.dismiss();
						}
					});
					
			    	LinearLayout llphone = (LinearLayout) pw_Dialog.findViewById(R.id.Row_Phone);
			    	llphone.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
					    	// Calls are allowed from 07:00 until 22:59 local time. At hour 23 or
					    	// hour 6, for example, the contact dialog closes and an error popup is
					    	// shown.
					    	int HOUR =Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					    	
							if (HOUR < 7 || HOUR >= 23) {
								pw_Dialog.dismiss();
								
						        LayoutInflater inflater = (LayoutInflater) context
						        		.getSystemService(LAYOUT_INFLATER_SERVICE);
						        pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						        TextView tx = (TextView) pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
						        tx.setTypeface(typeface);
						        tx.setText("اکنون زمان مناسبی برای تماس نمی باشد.");
						        LinearLayout ll = (LinearLayout) pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
						        ll.setOnClickListener(new OnClickListener() {
						            @Override
						            public void onClick(View arg0) { pw_Mesasge.dismiss(); }
						        });
						      	pw_Mesasge.setTouchable(true); 
						      	pw_Mesasge.setAnimationStyle(R.style.PopupAnimation); 
								pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
								return;
							}					
					    	
					    	
					    	
					    	// A warning dialog must be accepted before dialling. Accept opens a
					    	// chooser for a tel: URI whose digits have been converted to Latin
					    	// ones.
					    	pw_Dialog_Warning = new Dialog(context);
					    	pw_Dialog_Warning.requestWindowFeature(Window.FEATURE_NO_TITLE);
					    	pw_Dialog_Warning.setContentView(R.layout.popup_police_warning);
					    	pw_Dialog_Warning.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					    	pw_Dialog_Warning.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					    	
					    	TextView tv = (TextView) pw_Dialog_Warning.findViewById(R.id.tv1);			    	
					    	tv.setTypeface(typeface);	
					    	
					    	TextView tv1 = (TextView) pw_Dialog_Warning.findViewById(R.id.tv2); 		 		
				    		tv1.setTypeface(typeface);
				    		
				    		TextView tv2 = (TextView) pw_Dialog_Warning.findViewById(R.id.tv3); 		 		
				    		tv2.setTypeface(typeface);
				    		
				    		TextView tv3 = (TextView) pw_Dialog_Warning.findViewById(R.id.tv4); 		 		
				    		tv3.setTypeface(typeface);
					    	
				    		
				    		Button btnAccept = (Button) pw_Dialog_Warning.findViewById(R.id.btnAccept);
				    		btnAccept.setTypeface(typeface);
				    		btnAccept.setOnClickListener(new OnClickListener() {
				    		    @Override
				    		    public void onClick(View v) { 		
				    		    	pw_Dialog_Warning.dismiss();
								    Intent callIntent = new Intent(Intent.ACTION_VIEW);
							        callIntent.setData(Uri.parse("tel:"+ Number.toEnglishNumber(shopHolder.Mobile.getText().toString().replace("موبایل: ", ""))));
								    startActivity(Intent.createChooser(callIntent, "انتخاب تماس:"));

				    		    }
				    		});
				    		
				    		Button btnCancel = (Button) pw_Dialog_Warning.findViewById(R.id.btnCancel);
				    		btnCancel.setTypeface(typeface);
				    		btnCancel.setOnClickListener(new OnClickListener() {
				    		    @Override
				    		    public void onClick(View v) { 
				    		    	pw_Dialog_Warning.dismiss();
				    		    }
				    		});
					  
					    	pw_Dialog_Warning.show();
						}
					});
					
			    	
			    	LinearLayout llsms = (LinearLayout) pw_Dialog.findViewById(R.id.Row_SMS);
			    	// Opens a chooser for an sms: URI built from the header's mobile number in the
			    	// same way as the call URI.
			    	llsms.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView tv = (TextView) ((LinearLayout)v).findViewById(R.id.SMS);	
					    	String sms = tv.getText().toString();				

						    Intent callIntent = new Intent(Intent.ACTION_VIEW);
						    callIntent.setData(Uri.parse("sms:"+ Number.toEnglishNumber(shopHolder.Mobile.getText().toString().replace("موبایل: ", ""))));
						    startActivity(Intent.createChooser(callIntent, "انتخاب پیامک:"));

						}
					});
			    	
			        pw_Dialog.show();
			        

					
				}
			});
			
			

			
			// The report dialog fills the screen width minus 10 px. Its spinner lists the report
			// types stored under the ReportShopName lookup.
			ImageView ImageReportAd = (ImageView) findViewById(R.id.ImageReportAd);
			ImageReportAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int scrWidth = size.x;
					int y = size.y;
					
					pw_Dialog = new Dialog(context);
					pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Dialog.setContentView(R.layout.popup_reportad);
					pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
			        pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			        pw_Dialog.getWindow().setLayout(scrWidth - 10, LayoutParams.WRAP_CONTENT);


			    	final TextView Subject = (TextView) pw_Dialog.findViewById(R.id.Subject);
			    	ImageView Icon = (ImageView) pw_Dialog.findViewById(R.id.Icon);
			    	
			    	Subject.setTypeface(typeface);
			    	Icon.setImageResource(R.drawable.tick);			    	
			    	Subject.setText("گزارش فروشگاه !");

			    	final EditText EditText_Other = (EditText) pw_Dialog.findViewById(R.id.EditText_Other);

			    	String repShopOtherName = getResources().getString(R.string.ReportShop_Other_Name);
			    	
					final Spinner Spinner_ReportShop = (Spinner) pw_Dialog.findViewById(R.id.Spinner_ReportAd);			
		  			long ReportShop_ID = new tbl_Item(context).Find(getResources().getString(R.string.ReportShopName)).ID;
		  			
					List<tbl_ItemValue> ReportShops = new tbl_ItemValue(context).Select(ReportShop_ID, -1);

				  	List<String> ReportShopsTypes = new ArrayList<String>();
				  	for(int i=0;i < ReportShops.size();i++){
					  	
					  	// The entry whose Name equals ReportShop_Other_Name is moved to the end of
					  	// the list. For example, A, Other, B shows as A, B, Other. If no entry
					  	// matches, the raw resource text is appended as the last choice.
					  	if(repShopOtherName.equals(ReportShops.get(i).Name))
					  		repShopOtherName = ReportShops.get(i).Display_Name;
					  	else
					  		ReportShopsTypes.add(ReportShops.get(i).Display_Name);
				  	}
				  	ReportShopsTypes.add(repShopOtherName);
				  	
				  	final String repAdOtherDisplayName = repShopOtherName;
					 	
					ArrayAdapter<String> ReportAdAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ReportShopsTypes);
					ReportAdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner_ReportShop.setAdapter(ReportAdAdapter);
				  	Spinner_ReportShop.setOnItemSelectedListener(new OnItemSelectedListener(){
				  		@Override
						public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
				  			// Only the "other" choice, matched by its display name, reveals the
				  			// free-text box.
				  			if(Spinner_ReportShop.getSelectedItem().toString().equals(repAdOtherDisplayName))
				  				EditText_Other.setVisibility(View.VISIBLE);
				  			else
				  				EditText_Other.setVisibility(View.INVISIBLE);
				  			
				  			return;
				  		}
				  		@Override
				  		public void onNothingSelected(AdapterView<?> adapterView) {
				  			return;
				  		}
				  	});
				  	
				  	
				  	EditText_Other.setTypeface(typeface);
				  	
			    	TextView ReportAdTitle = (TextView) pw_Dialog.findViewById(R.id.ReportAdTitle);
			    	ReportAdTitle.setTypeface(typeface);
			    	
			    	
			    	final Button ReportAdSave = (Button) pw_Dialog.findViewById(R.id.ReportAdSave);
			    	ReportAdSave.setTypeface(typeface);
			    	ReportAdSave.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
							
							// The POST runs on a plain thread so it does not block the UI. The
							// progress dialog is dismissed on the UI thread once SendReportShop
							// returns, whatever the outcome.
							dialog = ProgressDialog.show(context, "","درحال ارسال گزارش....", false);
							
							Thread thread = new Thread(new Runnable(){
							    @Override
							    public void run() {
									
									SendReportShop();
									
						            runOnUiThread(new Runnable() {
						                @Override
						                public void run() {
			            		    	
						                	if (dialog.isShowing()) {
						                		dialog.dismiss();
						                	}
						                }
						            });		
							    }
							});     

							thread.start();

						}
						// Runs on the worker thread. It maps the selected display name back to a
						// type id by matching Display_Name; if nothing matches, the id stays 0,
						// and if names repeat, the last match wins. The free text is sent,
						// URL-encoded, only for the "other" type. Any exception is swallowed, so a
						// network failure closes the progress dialog without a message.
						public void SendReportShop(){ 
							String urlString = "";
							urlString = getResources().getString(R.string.SaveReportShop);
				  			try
				  			{							  									
				  				
				  				long ReportShopType_ID = 0;
				  				String ReportShop_Other = "";
				  				String selItem = Spinner_ReportShop.getSelectedItem().toString();
		  						String ReportAdOtherName = getResources().getString(R.string.ReportShop_Other_Name);

		  						long ReportShop_ID = new tbl_Item(context).Find(getResources().getString(R.string.ReportShopName)).ID;
		  						List<tbl_ItemValue> ReportShops = new tbl_ItemValue(context).Select(ReportShop_ID, -1);
		  						for(int i=0;i < ReportShops.size();i++){
							  		if(selItem.equals(ReportShops.get(i).Display_Name)){
							  			ReportShopType_ID = ReportShops.get(i).ID;
							  			if(ReportAdOtherName.equals(ReportShops.get(i).Name))
					  					{
					  						ReportShop_Other = URLEncoder.encode(EditText_Other.getText().toString());  
					  					}
							  		}
						  		}
						  		
				  				HttpClient client = new DefaultHttpClient();
				  		    	HttpPost post = new HttpPost(urlString);
				  		    	MultipartEntity reqEntity = new MultipartEntity();
				  		    	
					    		reqEntity.addPart("Shop_ID", new StringBody(Ad_ID.getText().toString()));
					    		reqEntity.addPart("ReportShopType_ID", new StringBody(String.valueOf(ReportShopType_ID)));
					    		reqEntity.addPart("ReportShop_Other", new StringBody(ReportShop_Other));
                                
				  		    	post.setEntity(reqEntity);
				  		    	HttpResponse response = client.execute(post);
				  		    	resEntity = response.getEntity();
				  		    	final InputStream httpResponseStream = response.getEntity().getContent();
				  		    	
				  				String returnData = "";
				  				String line;
					            // Reads the body line by line, adding "\n" after each line.
					            // Success therefore means the body was exactly "1", with or
					            // without a trailing newline. Any other body shows the error
					            // popup.
					            final BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream,"iso-8859-1"),8);
					            while((line = httpResponseReader.readLine()) != null) returnData += line + "\n";
					            httpResponseStream.close();	
					            
					            if (returnData.equals("1\n")){
					            	pw_Dialog.dismiss();
			            	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			            	        
			            	        ((Activity)context).runOnUiThread(new Runnable() {
							            @Override
							            public void run() {
							        		try
							        		{		
            	        						pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_message, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            	        				        TextView tx = (TextView) pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
            	        				        tx.setTypeface(typeface);
            	        				        tx.setText("گزارش ارسال گردید.");
            	        				        LinearLayout ll = (LinearLayout) pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
            	        				        ll.setOnClickListener(new OnClickListener() {
            	        				            @Override
            	        				            public void onClick(View arg0) { pw_Mesasge.dismiss();}
            	        				        });
            	        				      	pw_Mesasge.setTouchable(true); 
            	        				      	pw_Mesasge.setAnimationStyle(R.style.PopupAnimation); 
            	        						pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
            	        						
            	        						final Handler hndl = new Handler();
            	        				        hndl.postDelayed(new Runnable() {
            	        				          @Override
            	        				          public void run() {
            	        				              try{
            	        				              if(pw_Mesasge!=null){
            	        				            	  if(pw_Mesasge.isShowing()){
            	        				            		  pw_Mesasge.dismiss();
            	        				            	  }
            	        				              }
            	        				          
            	        				              } catch (Exception e) { 
            	        				              }
            	        				          }
            	        				        }, 2000);
						        		}
						        		catch (Exception e) { 
											e.printStackTrace();
						        		}
							        }
						    	});
			            	        
	            	      
								}
				  		    	else{
				  		    		pw_Dialog.dismiss();
			            	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			            	        
			            	        ((Activity)context).runOnUiThread(new Runnable() {
							            @Override
							            public void run() {
								    		
							        		try
							        		{
            	        				        pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            	        				        TextView tx = (TextView) pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
            	        				        tx.setTypeface(typeface);
            	        				        tx.setText("فعلا ارسال گزارش امکان پذیر نیست.");
            	        				        LinearLayout ll = (LinearLayout) pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
            	        				        ll.setOnClickListener(new OnClickListener() {
            	        				            @Override
            	        				            public void onClick(View arg0) { pw_Mesasge.dismiss();}
            	        				        });
            	        				      	pw_Mesasge.setTouchable(true); 
            	        				      	pw_Mesasge.setAnimationStyle(R.style.PopupAnimation); 
            	        						pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
						        		}
						        		catch (Exception e) { 
											e.printStackTrace();
						        		}
							        }
						    	});
							    	
				  		    	}   
				  		    	
				  			}
				  			catch (Exception e) { }
						}
					});
			    	
			    	final Button ReportShopCancel = (Button) pw_Dialog.findViewById(R.id.ReportAdCancel);
			    	ReportShopCancel.setTypeface(typeface);
			    	ReportShopCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
					    	pw_Dialog.dismiss();
						}
					});
					
			    	
					
					pw_Dialog.show();
	
				}
			});			
		}

		CreateHeader();
	}
	
    /**
     * Waits one second before showing the refresh indicator and asking the handler to reload. The
     * handler hides the indicator one second after the reload begins.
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
	
	private void CreateHeader(){
	}
	
	/**
	 * Joins each active filter as "label: value" with the Persian "and" between items. Category
	 * appears only above 100, and State or price type only when set and not "0". Prices are
	 * grouped US-style, for example "1500000" becomes "1,500,000". Category and state names come
	 * from tbl_ItemValue by id.
	 */
	private String CreateFilterText(){
		StringBuilder sb = new StringBuilder();
		if(adFilter.SearchText!=null && !adFilter.SearchText.equals("")) sb.append("متن: " + adFilter.SearchText);
		if(adFilter.SearchCategoryID!=null && !adFilter.SearchCategoryID.equals("") && Long.parseLong(adFilter.SearchCategoryID)>100){
			sb.append( (sb.length()>0 ? " و " : "") + "موضوع: " + new tbl_ItemValue(context).Find(Long.parseLong(adFilter.SearchCategoryID)).Display_Name );
		}
		
		if(adFilter.State_ID!=null && !adFilter.State_ID.equals("") && !adFilter.State_ID.equals("0")){
			sb.append( (sb.length()>0 ? " و " : "") + "محله: " + new tbl_ItemValue(context).Find(Long.parseLong(adFilter.State_ID)).Display_Name );
			
		}
		if(adFilter.PriceType_ID!=null && !adFilter.PriceType_ID.equals("") && !adFilter.PriceType_ID.equals("0")){
			sb.append( (sb.length()>0 ? " و " : "") + "هزینه: " + adFilter.PriceType_ID );			
		}
		if(adFilter.PriceMin!=null && !adFilter.PriceMin.equals("")){
			sb.append( (sb.length()>0 ? " و " : "") + "کمینه: " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(adFilter.PriceMin)) );	
		}
		if(adFilter.PriceMax!=null && !adFilter.PriceMax.equals("")){
			sb.append( (sb.length()>0 ? " و " : "") + "بیشینه: " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(adFilter.PriceMax)) );	
		}
		
		return sb.toString();
	}
	
	

	/**
	 * Each call replaces the list adapter with a new ProdAdapter built from the current adFilter
	 * and the footer views, then starts a new LoaderTask that fills it. The earlier task reference
	 * is overwritten.
	 */
	public void Reload() {
			
			TextView footer = ((TextView) footerLayout.findViewById(R.id.footer));
			ProgressBar progressBar = ((ProgressBar) footerLayout.findViewById(R.id.progressBar));
			ImageView ImageSpinner = ((ImageView) footerLayout.findViewById(R.id.ImageSpinner));
			
			NetworkConnection nc = new NetworkConnection(context);
			if (nc.isNetworkAvailable()){
				prodAdapter = new ProdAdapter(this, adFilter, 25,grid,footer,progressBar,ImageSpinner,main);
				grid.setAdapter(prodAdapter);
				
				loaderTask = new LoaderTask(adFilter, this, prodAdapter, main);
				loaderTask.execute();
			}
			else{
		        pw_Error = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		        TextView tx = (TextView) pw_Error.getContentView().findViewById(R.id.TextView_Message);
		        tx.setTypeface(typeface);
		        tx.setText("اتصال به اینترنت برقرار نیست.");
		        LinearLayout ll = (LinearLayout) pw_Error.getContentView().findViewById(R.id.LinearLayout_Message);
		        ll.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View arg0) { pw_Error.dismiss();	}
		        });
		      	pw_Error.setTouchable(true); 
		      	pw_Error.setAnimationStyle(R.style.PopupAnimation); 
		      	
		      	// Showing the popup is posted to the main view. showAtLocation needs a window
		      	// token, which does not exist yet when Reload runs from onCreate.
		      	findViewById(R.id.main).post(new Runnable() {
		      	    public void run() {
		    		    pw_Error.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		      	    }
		      	});
			}
	}

	/**
	 * Unboxes each element in order. An empty list gives an empty array, and a null element throws
	 * NullPointerException.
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
	 * Returning true with no items added gives an empty options menu.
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
	    switch(keycode) {
	    // The hardware menu key is consumed, so it opens nothing. All other keys get the default
	    // handling.
	    case KeyEvent.KEYCODE_MENU:
	        return true;
	    }
	    return super.onKeyDown(keycode, e);
	}
	
	/**
	 * Reapplies saved values from CustomField_result, a string of "name=value&" pairs. Each child
	 * of the custom-field layout is tried first as a spinner row and then as an EditText. The
	 * attempt that does not fit throws and is ignored, so every child is handled by exactly one of
	 * them.
	 */
	private void LoadCustomFieldsValue(){		
		String strCustom = adFilter.CustomField_result;
		LinearLayout Linear_Custom = Linear_CustomField;
		for(int j = 0; j < Linear_Custom.getChildCount(); j++) {
			try {
				LinearLayout linear0 = (LinearLayout) Linear_Custom.getChildAt(j);
				Spinner sub = (Spinner) linear0.getChildAt(0);	
				Long Field_ID = Long.parseLong(sub.getTag().toString());
				tbl_ItemValue_Field f = new tbl_ItemValue_Field(context).Find(Field_ID);
				// Example: "Color=12&Size=3&" with field name "Size" gives "Size=3&", then "3",
				// and the spinner option whose value is 3 is selected. A value that is not
				// followed by '&' makes indexOf return -1, the substring throws, and the field is
				// left unchanged.
				String cut = strCustom.substring(strCustom.indexOf(f.Name));
				String cu = cut.substring(0,cut.indexOf("&")).replace(f.Name + "=","");
				for(int k=0; k < sub.getCount(); k++) {						
					Item d = (Item) sub.getItemAtPosition(k);
					if(d.getValue() == Long.parseLong(cu)){
						sub.setSelection(k, true);
						break;
					}						
				}
			} catch (Exception e) { }
			try {
				EditText et = (EditText) Linear_Custom.getChildAt(j);
				// For text fields the tag is the field Name, so the same "name=value&" lookup
				// fills the box directly.
				String cut = strCustom.substring(strCustom.indexOf(et.getTag().toString()));
				String cu = cut.substring(0,cut.indexOf("&")).replace(et.getTag().toString() + "=","");
				et.setText(cu);		
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Adds one page of child categories to CategoryFlipper and slides to it. Pages below the root
	 * begin with a back row whose value is "0". Tapping a category that has no children picks it,
	 * sets adFilter.SearchCategoryID, rebuilds the custom fields and closes the dialog; tapping
	 * one that has children calls this method again one level down.
	 */
	@SuppressLint("ResourceAsColor")
	public void ChangeCategory(final long ParentID) {

    	final ListView lst = new ListView(context);
    	lst.setId(R.id.ListCity);
    	lst.setDividerHeight(0);
    	lst.setLayoutParams(  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	 

		CustomItem adapter;
		List<String> TextList = new ArrayList<String>();
		List<String> ValueList = new ArrayList<String>();
		List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
		if(ParentID !=-1){
			TextList.add("بازگشت");
			ValueList.add("0");
		} 		

	  	for(int i=0;i < categories.size();i++){
	  		tbl_ItemValue t = categories.get(i);
		  	TextList.add(t.Display_Name);
		  	ValueList.add(String.valueOf(t.ID));
	  	}
    	
		adapter = new CustomItem(ShopDisplay.this,TextList, ValueList);
    	lst.setAdapter(adapter);
    	lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@SuppressLint({ "InlinedApi", "NewApi" })
 			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
 				
 				TextView val = (TextView) v.findViewById(R.id.list_item_value);	
 				long ParentID = Long.parseLong((String) val.getText());	
 				// Back slides to the previous page. The page being left is removed only after the
 				// in-animation ends, and the removal is posted so the flipper is not changed
 				// inside the animation callback.
 				if(ParentID ==0){
		    		CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(ShopDisplay.this, R.anim.push_left_in));
		    		CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(ShopDisplay.this, R.anim.push_left_out));
		    		CategoryFlipper.showPrevious();
					
					CategoryFlipper.getInAnimation().setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							new Handler().post(new Runnable() {
		 						@Override
		 						public void run() {
				    				CategoryFlipper.removeViewAt(CategoryFlipper.getChildCount()-1);
		 						}
		 					});
						}
					});


 				}
 				else{
 			    	List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);					

					// A missing or empty child list marks a leaf category, which is the only level
					// that can be chosen.
					if(categories == null || categories.size()==0){
			        	TextView txt = (TextView) v.findViewById(R.id.list_item_text);
			        	Button_Category.setText(txt.getText());
			        	adFilter.SearchCategoryID = String.valueOf(ParentID);
		        		LoadCustomFields(ParentID);
			        	dialog_category.dismiss();
					}
					else{
						ChangeCategory(ParentID);
					}
 				}
 			}
 		});
    	
 		// Only a ParentID of 0 skips adding a page. showNext runs only when there is a page to
 		// move to, so the first page added is simply shown.
 		if(ParentID !=0){
		    CategoryFlipper.addView(lst);
	    	CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
	    	CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
 		    if (CategoryFlipper.getChildCount()>1) CategoryFlipper.showNext();
 		}
	}
	
	/**
	 * Collects the custom fields of the chosen category and of every ancestor, following Parent_ID
	 * up to null or 0. The per-level lists are then reversed so root-level fields come first.
	 * Example: 305, whose parent is 120, whose parent is 0, gives the fields of 120 and then those
	 * of 305. With no fields at all, the area is hidden.
	 */
	private void LoadCustomFields(long CategoryID){
		final LinearLayout Linear_Custom = Linear_CustomField;
		Linear_Custom.removeAllViews();
		List<Object> obj = new ArrayList<Object>();
		List<tbl_ItemValue_Field> Data = new ArrayList<tbl_ItemValue_Field>();
		Long cID = CategoryID;					
		
		while(cID!=null && !cID.toString().equals("0")){
			long cLID = Long.parseLong(cID.toString());
			List<tbl_ItemValue_Field> D = new tbl_ItemValue_Field(context).Select(cLID,true);
			if(D!=null && D.size()>0) obj.add(D);
			tbl_ItemValue Tv = new tbl_ItemValue(context).Find(cLID);
			cID = Tv.Parent_ID;
		}
		for(int i = obj.size()-1; i >=0; i--){
			Data.addAll((List<tbl_ItemValue_Field>) obj.get(i));
		}
		
		if(Data==null || Data.size()<=0){ Linear_Custom.setVisibility(View.INVISIBLE); return; }
		
		Linear_Custom.setVisibility(View.VISIBLE);
		
		// Field kinds are compared by lookup-table id. The ids of the List, int, double, Text and
		// Price kinds are resolved once by resource name before the loop.
		final long FieldType_ID = new tbl_Item(context).Find(getResources().getString(R.string.FieldType_Name)).ID;
		
		long FieldType_List_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_List_Name)).ID;
		long FieldType_int_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_int_Name)).ID;
		long FieldType_double_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_double_Name)).ID;
		long FieldType_Text_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_Text_Name)).ID;
		long FieldType_Price_ID = new tbl_ItemValue(context).Find(FieldType_ID, getResources().getString(R.string.FieldType_Price_Name)).ID;
		
		typeface = TypeFace.Create(context);					
		
		for (final tbl_ItemValue_Field item: Data){
			// A list field becomes a row with its spinner at child 0 (weight 0.7) and its label
			// beside it (weight 0.4). LoadCustomFieldsValue and the dependent-spinner code both
			// expect the spinner at child 0.
			if (item.FieldType_ID == FieldType_List_ID) {
				// ایجاد یک ردیف جدید
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(lp);
				ll.setGravity(Gravity.RIGHT);
				
				
				LinearLayout llt = new LinearLayout(context);
				llt.setOrientation(LinearLayout.HORIZONTAL);
				llt.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f));
				llt.setGravity(Gravity.RIGHT);
				// ایجاد نام ستون
				final TextView tv = new TextView(context);
				tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				tv.setPadding(0, 8, 0, 0);
				tv.setTypeface(typeface);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				tv.setTextColor(Color.parseColor("#6F5499"));
				tv.setGravity(Gravity.RIGHT);
				tv.setText(item.Display_Name);
				llt.addView(tv);

				// ایجاد یک اسپینر
				List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(context).SelectByParent(item.ID);
				final boolean hasChild = rels.size()>0 ? true : false;
				final List<Long> ParentIDs = new ArrayList<Long>();
				for(int i=0;i < rels.size();i++){
					ParentIDs.add(rels.get(i).ID);
				}
				final Spinner sp = new Spinner(context);		
				sp.setPadding(0, 0, 0, 7);
				sp.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f));
				tv.setGravity(Gravity.LEFT);
				sp.setBackground(getResources().getDrawable(R.drawable.apptheme_spinner_background_holo_light));
				
				// ثبت آیتم های مربوطه در اسپینر
				if( item == null || item.Parent_ID != 0)
				{
					final List<Item> FieldListValueItem  = new ArrayList<Item>();
					FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild));
					SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, FieldListValueItem);
					FieldListValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp.setAdapter(FieldListValueAdapter);
					sp.setTag(item.ID);

				    // Any touch clears IsOpenSearch, so later selection events stop restoring the
				    // saved values.
				    sp.setOnTouchListener(new View.OnTouchListener() {
				        @Override
				        public boolean onTouch(View v, MotionEvent event) {
							IsOpenSearch = false;
				            return false;
				        }
				    });

				    // child spinners filled from here are tagged with the selected value
				    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					  		@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
							{

					  			// When the chosen option has dependents, each row whose spinner
					  			// tag is among those dependents gets new options filtered by that
					  			// field id and the chosen value. The placeholder has value 0, so
					  			// picking it leaves dependents unchanged. EditText rows fail the
					  			// cast, and the catch skips them.
					  			Item x =  (Item) adapterView.getSelectedItem();
					  			// if item has child
					  			if(x.gethasChild()){
									for(int i = 0; i < Linear_Custom.getChildCount(); i++) {
										try {
																
											LinearLayout linear0 = (LinearLayout) Linear_Custom.getChildAt(i);
											Spinner sub = (Spinner) linear0.getChildAt(0);	
											long Parent_ID = Long.parseLong(sub.getTag().toString());	
											List<Long> PIDs = (List<Long>) x.getTag1();
											List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(context).SelectByParent(Parent_ID);
											List<Long> ParentIDs = new ArrayList<Long>();
											for(int j=0;j < rels.size();j++){
												ParentIDs.add(rels.get(j).ID);
											}
											
											if(Parent_ID != 0 && x.getValue() != 0 && PIDs.contains(Parent_ID)) {
												List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(Parent_ID, x.getValue(), true);
												List<Item> FieldListValueItem = new ArrayList<Item>();
												FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild,ParentIDs,x.getValue(),null));

												for(int j=0; j < FieldListValue.size();j++){
										      		tbl_ListFieldValue f = FieldListValue.get(j);
										      		FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild,ParentIDs, x.getValue(),null));
		
												}
												SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, FieldListValueItem);
												sub.setAdapter(FieldListValueAdapter);
											}
										} catch (Exception e) { }
									}
					  			}
					  			// Refilling a dependent spinner resets its selection, so the saved
					  			// values are applied again while restoring.
					  			if(IsOpenSearch) LoadCustomFieldsValue();
							}
					  		@Override
					  		public void onNothingSelected(AdapterView<?> adapter) {}
					  	});
				}		
				
				
				
				// A root field loads all of its options at once, each carrying this field's id and
				// the ids of its dependents.
				if( item != null && item.Parent_ID == 0)
				{
					List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(item.ID, true);
					List<Item> FieldListValueItem  = new ArrayList<Item>();
					FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild,ParentIDs, item.ID,null));
					
			      	for(int i=0;i < FieldListValue.size();i++){
			      		tbl_ListFieldValue f = FieldListValue.get(i);
			      		FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild,ParentIDs, item.ID,null));
					}
					SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, FieldListValueItem);
					sp.setAdapter(FieldListValueAdapter);
					sp.setTag(item.ID);

				
			    sp.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
						IsOpenSearch = false;
			            return false;
			        }
			    });

				
			    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				  		@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
						{

				  			Item x =  (Item) adapterView.getSelectedItem();
				  			// if item has child
				  			if(x.gethasChild()){
								for(int i = 0; i < Linear_Custom.getChildCount(); i++) {
									try {
															
										LinearLayout linear0 = (LinearLayout) Linear_Custom.getChildAt(i);
										Spinner sub = (Spinner) linear0.getChildAt(0);	
										long Parent_ID = Long.parseLong(sub.getTag().toString());	
										List<Long> PIDs = (List<Long>) x.getTag1();
										List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(context).SelectByParent(Parent_ID);
										List<Long> ParentIDs = new ArrayList<Long>();
										for(int j=0;j < rels.size();j++){
											ParentIDs.add(rels.get(j).ID);
										}
										
										if(Parent_ID != 0 && x.getValue() != 0 && PIDs.contains(Parent_ID)) {
												List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(context).Select(Parent_ID, x.getValue(), true);
												List<Item> FieldListValueItem = new ArrayList<Item>();
												FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0, hasChild,ParentIDs,Parent_ID,null));

												for(int j=0; j < FieldListValue.size();j++){
										      		tbl_ListFieldValue f = FieldListValue.get(j);
										      		FieldListValueItem.add(new Item(f.ID, f.Display_Name, f.Parent_ID, hasChild,ParentIDs, Parent_ID,null));
		
												}
												SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, FieldListValueItem);
												sub.setAdapter(FieldListValueAdapter);
										}
									} catch (Exception e) { }
								}
				  			}
				  			if(IsOpenSearch) LoadCustomFieldsValue();
						}
				  		@Override
				  		public void onNothingSelected(AdapterView<?> adapter) {}
				  	});			    
				 }
			  	
				// ضمیمه مند کردن اسپینر در ردیف جدید
				ll.addView(sp);
				ll.addView(llt);
				// ضمیمه مند کردن ردیف جدید در عمودی
				Linear_Custom.addView(ll);
			}
			else{
		  	    // Any other field becomes a single EditText whose keyboard depends on the field
		  	    // kind. Its tag is the field Name, which LoadCustomFieldsValue uses as the lookup
		  	    // key.
		  	    EditText et = new EditText(context);
		  	    
				et.setBackground(getResources().getDrawable(R.drawable.apptheme_edit_text_holo_light));
				et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				et.setTypeface(typeface);		
				
				if(item.FieldType_ID == FieldType_int_ID)
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				else if(item.FieldType_ID == FieldType_double_ID)
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				else if(item.FieldType_ID == FieldType_Text_ID)
					et.setInputType(InputType.TYPE_CLASS_TEXT);
				else if(item.FieldType_ID == FieldType_Price_ID){
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// Reformats price input with thousands separators on every edit. Only digits
					// survive the filter: "1234567" shows as "1,234,567", and one more digit gives
					// "12,345,678". isEdiging blocks the nested afterTextChanged call that the
					// replace itself triggers.
					TextWatcher d=new TextWatcher(){
		                boolean isEdiging;
			            @Override
			            public void onTextChanged(CharSequence s, int start, int before, int count) {}
			            @Override
			            public void beforeTextChanged(CharSequence s,int start, int count,int after) { }
			            @Override
			            public void afterTextChanged(Editable s) {
				            if(!isEdiging && s!=null && !s.equals("")){
				                isEdiging = true;
				                String str = s.toString().replaceAll("[^\\d]", "");
				                if(!str.equals("")){
					                double s1 = Double.parseDouble(ir.BRARENEX.Common.Number.toEnglishNumber(str));
					                NumberFormat nf2 = NumberFormat.getInstance(Locale.ENGLISH);
					                ((DecimalFormat)nf2).applyPattern("###,###.###");
					                s.replace(0, s.length(), nf2.format(s1));
				                }
				                else{
				                	s.replace(0, s.length(), "");
				                }
				                isEdiging=false;
				            }
			            }
	               };
	               et.addTextChangedListener(d);

				}
				et.setTag(item.Name);
				et.setHint(item.Display_Name);
				Linear_Custom.addView(et);
			}			

		
		}		
	}

	/**
	 * Lists the neighbourhoods under the current city. The city row is found by City_ID and the
	 * filter's city name, and its children are read under State_ID. A tap with a non-zero id
	 * writes the name, without line breaks, to the button and the id to adFilter.State_ID, then
	 * closes dialog_category.
	 */
	public void SelectState(){		
		CustomItem adapter;
		List<String> TextList = new ArrayList<String>();
		List<String> ValueList = new ArrayList<String>();
		
		tbl_ItemValue c = new tbl_ItemValue(ShopDisplay.this).Find(City_ID,adFilter.SearchCityName);
		long idCity = c.ID;
		List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(State_ID, idCity);
	  	for(int i=0;i < categories.size();i++){
	  		tbl_ItemValue t = categories.get(i);
		  	TextList.add(t.Display_Name);
		  	ValueList.add(String.valueOf(t.ID));
	  	}
	  	
		adapter = new CustomItem(this, TextList, ValueList);
		List_State.setAdapter(adapter);
		List_State.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
				TextView val = (TextView) v.findViewById(R.id.list_item_value);	
				long ParentID = Long.parseLong((String) val.getText());	
				if(ParentID !=0){
		        	TextView txt = (TextView) v.findViewById(R.id.list_item_text);
		        	Button_State.setText(txt.getText().toString().replace("\n", ""));
		        	adFilter.State_ID = String.valueOf(ParentID);
		        	dialog_category.dismiss();
				}
			}
		});

	}	


	/**
	 * Only the menu dialog is closed on a configuration change; other popups stay as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if ((pw_Menu!=null)) {
			if(pw_Menu.isShowing()){
				pw_Menu.dismiss();
			} 
    	}		    	
	}	 
	
	/**
	 * Each back press closes the first open popup among menu, city and error. With none open, the
	 * activity finishes and returns the current like text as "LastShopLikes", plus "SaveComplete"
	 * when favourites changed.
	 */
	@Override
	public void onBackPressed() {
		if (pw_Menu!=null && pw_Menu.isShowing()) {
			pw_Menu.dismiss();
    	}		    	
		else if (pw_City!=null && pw_City.isShowing()) {
			pw_City.dismiss();
    	}
		else if (pw_Error!=null && pw_Error.isShowing()) {
			pw_Error.dismiss();
    	}	
		else {
			TextView tb = (TextView) LikeButton.getChildAt(1);
	        Intent resultIntent = new Intent();
	        resultIntent.putExtra("LastShopLikes", tb.getText());
	        if(isFavChanged) resultIntent.putExtra("SaveComplete", "1");

            setResult(Activity.RESULT_OK, resultIntent);	
			
			finish();
	    }
	}
    
	/**
	 * Scales by the horizontal physical dpi rather than the density bucket: px = round(dp × xdpi /
	 * 160). With xdpi 320, 10 dp becomes 20 px.
	 */
	private int dpToPx(int dp){
	   DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
	   int px = Math.round(dp*(displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));       
	   return px;
	}	  
	
	/**
	 * Blocking POST of the shop id and device id, run from doSendShopLikedThread. The response
	 * body is read and then discarded, and every exception is swallowed, so a failure leaves the
	 * optimistic like state on screen.
	 */
	public void doSendShopLiked(){

		String urlString = "";
		urlString = getResources().getString(R.string.SaveShopLikedUrl);
		try
		{							  	
			HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urlString);
				MultipartEntity reqEntity = new MultipartEntity();
				
			reqEntity.addPart("ShopID", new StringBody(String.valueOf(Ad_ID.getText().toString())));
			reqEntity.addPart("devId", new StringBody(AndroidBaseClass.GetDeviceID(context)));
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			resEntityLiked = response.getEntity();
			final InputStream httpResponseStream = response.getEntity().getContent();
			
			String returnData = "";
			String line;
	        final BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(httpResponseStream,"iso-8859-1"),8);
	        while((line = httpResponseReader.readLine()) != null) returnData += line + "\n";
	        
		}
		catch (Exception e) { }
	}	

	/**
	 * Moves the like POST off the UI thread. onPostExecute adds nothing beyond the default.
	 */
	class doSendShopLikedThread extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try{
				doSendShopLiked();
			}
			catch (Exception e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String JSON) {
			super.onPostExecute(JSON);
		}
	}	
		

	/**
	 * Fetches each URL in turn and joins all response lines with no separator. A failed URL is
	 * logged and adds nothing.
	 */
	private class GetLastVersionTask extends AsyncTask<String, Void, String> {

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
			// Posts a notification only when the response is exactly six characters and differs
			// from the app_LastVersion resource. Tapping it opens app_FileUrlNameNext followed by
			// the response and ".apk".
			if(result.length()==6 && !getResources().getString(R.string.app_LastVersion).equals(result)){
				int icon = R.drawable.logo_lg;
				CharSequence tickerText = "نسخه جدید 100 رسید";
				long when = System.currentTimeMillis();

				Context context = getApplicationContext();
				CharSequence contentTitle = "نسخه جدید 100 رسید";
				CharSequence contentText = "جهت دریافت آخرین نسخه و بروز رسانی نسخه, کلیک نمایید.";
				Intent notificationIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.app_FileUrlNameNext) + result + ".apk"));
				PendingIntent contentIntent = PendingIntent.getActivity(ShopDisplay.this, 0, notificationIntent, 0);

				Notification notification = new Notification(icon, tickerText, when);
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

				// The fixed id 0 makes a newer notification replace an earlier one instead of
				// adding another.
				final int HELLO_ID = 0;
				mNotificationManager.notify(HELLO_ID, notification);
			}
	    }

	}	
	

}
