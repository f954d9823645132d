/*
 * Shows shops on a map, each drawn as a pin with the shop's logo, and lets the user filter them,
 * open a shop's page or draw a route to it. The fused location client supplies one fix per start;
 * that fix centers the camera and, through Reload, builds a query URL from adFilter and the
 * position. DownloadTask fetches the JSON list and starts one DownloadImageTask per shop, each of
 * which adds its marker when its logo arrives. ClearMarkers raises markerGeneration so tasks from
 * an older load drop their results. The one-element isAlowLoadingItem list and isLoadStarted
 * decide whether a camera move starts a new load.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DialogBox.OnOKListener;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.Permission;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.GoogleMap.CustomMarker;
import ir.BRARENEX.GoogleMap.DirectionsParser;
import ir.BRARENEX.GoogleMap.GoogleMapItem;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives both the location client's connection callbacks and its location updates, so this
 * activity is the listener handed to requestLocationUpdates.
 */
public class ShopDisplayMap extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

	/**
	 * Taken from the map fragment in initiateMap; if that returns null the activity finishes
	 * before any listener is set.
	 */
	GoogleMap googleMap;
	
	LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    /**
     * Latest device position, set only in onLocationChanged; while it is null, Reload sends
     * Lat=0&Lng=0 and the route buttons refuse to start.
     */
    LatLng CurrentPoint;
    
	RelativeLayout main;
	/**
	 * Position of the last tapped marker and the destination for the driving and walking routes;
	 * null until a marker is tapped.
	 */
	LatLng SelectedPoint;
	/**
	 * Current filter values held as strings; for most fields an empty string or "0" means no
	 * constraint, and Reload and existFilter both read it.
	 */
	AdFilter adFilter;
	Context context;
	
	Locale locale;
	
	Bitmap LogoImage;
	
	private Dialog dialog_Filter, dialog_category;
	private ListView List_State;
	private ViewFlipper CategoryFlipper;
	
	String Subject = "";
	String ShopId = "0";
	/**
	 * Snippet (shop ID) of the last tapped marker; after each logo download its marker's info
	 * window is reopened so the selection survives a reload.
	 */
	String SelectedShopID;
	
	/**
	 * Display density; dp sizes become pixels as (int)(dp * Scale + 0.5), so 48 dp at density 1.5
	 * gives 72.5, truncated to 72.
	 */
	float Scale = 0;
	
	/**
	 * ID of the category lookup group, found by name in initiate and passed to
	 * tbl_ItemValue.Select as the group to list.
	 */
	long Category_ID;
	private Spinner Spinner_SpesialSale;
	private Button Button_Category;
	private Button Button_State;
	private CheckBox chVip;
	private CheckBox chHasShop;
	private CheckBox CheckBox_Distance;
	/**
	 * True from the moment a shop list is requested until DownloadTask has handled the answer;
	 * while true, camera moves and location fixes start no further load.
	 */
	boolean isLoadStarted = false;
	/**
	 * Set from CheckBox_Distance in goSearch; while true, loads omit JP=1 and each camera move
	 * reloads around the new camera center.
	 */
	boolean isFilter3km = false;
	/**
	 * IDs of the city and state lookup groups, found by name in initiate and used by SelectState
	 * to list states of the current city.
	 */
	long City_ID;
	long State_ID;
	String CityName = "";
	Typeface typeface;
	 
	/**
	 * Links each drawn marker's data to its map Marker so markers can be found by shop ID and
	 * removed; created lazily on the first add.
	 */
	HashMap<CustomMarker, Marker> markersHashMap;
	/**
	 * Raised by every ClearMarkers; both download tasks capture it on construction and discard
	 * their results if it has changed by the time they finish.
	 */
	int markerGeneration = 0;
	/**
	 * Shared iterator field reassigned by findMarker and ClearMarkers each time they walk
	 * markersHashMap.
	 */
	Iterator<Map.Entry<CustomMarker, Marker>> iter;
	CustomMarker customMarker;

	/**
	 * Route lines already on the map; they are removed when a route is requested and whenever the
	 * loading indicator is shown.
	 */
	ArrayList<Polyline> polyline;
	/**
	 * Route line options, replaced with a new list for each route request; DownloadTask draws its
	 * first entry after a load finishes.
	 */
	ArrayList<PolylineOptions> lineOptions;
	/**
	 * One-element list used as a mutable flag passed by reference to DirectionsParser; false makes
	 * the next camera change skip its load and then resets it to true.
	 */
	ArrayList<Boolean> isAlowLoadingItem;
	
	final String TAG = "mapactivity";
	Button OK, Cancel;
	Dialog pw_Dialog;
	GoogleMapItem gmi_fa;
    GoogleMapItem gmi_en;
    CameraUpdate cu;
    /**
     * Icon name used for rows below the top category level; replaced by the tag of the clicked
     * row's icon.
     */
    private String imageIDstr = "car_b";
    /**
     * Filter button; after each filter change its icon is switched to the filtered or plain image
     * according to existFilter.
     */
    ImageView btnFilter;
    
    ImageView btnFilter3km;

	/**
	 * Clearing isLoadStarted lets the first fix after each start trigger a load.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isLoadStarted = false;
		// Connecting leads to onConnected, which subscribes to updates; the client is built in
		// initiateMap, which onCreate runs before this.
		googleApiClient.connect();
	}
	@Override
	public void onStop() {
		// Disconnecting before super stops updates while the activity is not visible.
		googleApiClient.disconnect();
		super.onStop();
	}

	/**
	 * No handling: a suspended connection only stops fixes, and CurrentPoint keeps its last value.
	 */
	@Override
	public void onConnectionSuspended(int i) {
	}
	/**
	 * On failure no fix ever arrives, so loads fall back to Lat=0&Lng=0 until one does.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	@Override
	public void onConnected(Bundle bundle) {
		// High-accuracy updates every 1000 ms, though onLocationChanged disconnects after the
		// first one it receives.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(1000); // Update location every second

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}
	@Override
	public void onLocationChanged(Location location) {

		// A null location leaves the camera and CurrentPoint untouched but still ends the
		// subscription below.
		if (location != null) {
			CurrentPoint = new LatLng(location.getLatitude(), location.getLongitude());

			// Zoom 15 centers on the user at street level.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(CurrentPoint).zoom(15).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			// Only the first fix after a start loads shops; later moves reload through
			// onCameraChange, and only with the distance filter on.
			if (isLoadStarted == false) Reload();
		}

		// Disconnecting after one callback makes location one-shot per start; onStart reconnects
		// to get a new fix.
		googleApiClient.disconnect();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default locale and the resource configuration are both switched to this locale
		// before the layout is inflated, so the inflated views use it.
		String languageToLoad = "fa_";
		locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		setContentView(R.layout.displayposition);
		
		// initiate must run first: it sets context, Scale, adFilter and isAlowLoadingItem, which
		// the map listeners installed in initiateMap and Reload read.
		initiate();
		initiateMap();
		
        // With no network only a toast is shown; the location client still connects in onStart, so
        // a later fix can still call Reload.
        NetworkConnection nc = new NetworkConnection(context);
		if (nc.isNetworkAvailable()==false){
			DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
		}else{
			// With GPS off the message's OK button opens the location settings, and no load starts
			// here.
			if (Permission.Is_GPS_ON(context)==false){
				DialogBox.ShowMessage(context, getResources().getString(R.string.msgGPSisOffTitle), getResources().getString(R.string.msgGPSisOff), "Error", new OnOKListener() {
					@Override
					public void onOK() {
						Permission.Open_GPS_Access(context);
					}
				}, null);
			}else{
				// CurrentPoint is normally still null this early, so the first load usually comes
				// from onLocationChanged instead.
				if (CurrentPoint != null) Reload();
			}
		}
	}
	
	private void initiateMap(){
		// getMap returns null when the map cannot be created, and the activity then closes.
		googleMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if(googleMap==null) {
			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            ShopDisplayMap.this.finish();
		}else{
			// Removes itself on the first layout pass and does nothing else; API 16 renamed the
			// removal method, so older releases use the earlier name.
			findViewById(R.id.map).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
		            if (Build.VERSION.SDK_INT >= 16) {
		            	findViewById(R.id.map).getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            } else {
		            	findViewById(R.id.map).getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
				}
			});

			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setTiltGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);

			// Shows the blue location dot and the my-location button enabled above.
			googleMap.setMyLocationEnabled(true);
			googleMap.setTrafficEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setIndoorEnabled(true);
			googleMap.setBuildingsEnabled(false);

			
			// Taps on empty map do nothing; SelectedPoint changes only through marker taps.
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
				}
			});
			
			// Fires after camera moves, including those from fixes, marker taps and route drawing;
			// a move loads shops only when the flag allows it, the distance filter is on and no
			// load is running.
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cp) {
					// Read before it is reset below, so a false set by a marker tap or a route
					// request suppresses exactly one camera-driven load.
					boolean isAlowLoading = isAlowLoadingItem.get(0);
					if (isAlowLoading && isFilter3km && !isLoadStarted) {
						ClearMarkers();
						ShowWating();
						
						// Centered on the camera target rather than the device position and
						// without JP=1, the same query Reload builds when the distance filter is
						// on.
						String url = getResources().getString(R.string.ShopsOnMapUrl)+ "Lat=" + cp.target.latitude + "&Lng=" + cp.target.longitude;
						if (adFilter.SearchCityName != null && !adFilter.SearchCityName.equals("")) {
							url = url + "&SearchCityName=" + adFilter.SearchCityName;
						}
						// A State_ID of "0" means all states and is left out of the query.
						if (adFilter.State_ID != null && !adFilter.State_ID.equals("") && !adFilter.State_ID.equals("0")) {
							url = url + "&State_ID=" + adFilter.State_ID;
						}
						if (adFilter.SearchCategoryID != null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("0")) {
							url = url + "&SearchCategoryID=" + adFilter.SearchCategoryID;
						}
						if (adFilter.SpecialSale_No != null && !adFilter.SpecialSale_No.equals("")) {
							url = url + "&SpecialSale_No=" + adFilter.SpecialSale_No;
						}
						// The has-shop choice is sent as AdExtend; goSearch stores "0" or "1", so
						// after any search the parameter is always present.
						if (adFilter.IsHasShop != null && !adFilter.IsHasShop.equals("")) {
							url = url + "&AdExtend=" + adFilter.IsHasShop;
						}
						if (adFilter.IsVip != null && !adFilter.IsVip.equals("")) {
							url = url + "&IsVip=" + adFilter.IsVip;
						}
						DownloadTask downloadTask = new DownloadTask(context, url);
						downloadTask.execute();
						
						// Set after execute so further camera moves wait until DownloadTask clears
						// it.
						isLoadStarted = true;
					}
					// Re-arms camera-driven loading for the next move whether or not this one
					// loaded.
					isAlowLoadingItem.set(0, true);
				}
			});
			
			// Built only when the map exists; onStart connects it.
			googleApiClient = new GoogleApiClient.Builder(this)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
	}
	
	
	/**
	 * Adds a rotating spinner 48 dp square, 38 dp above the bottom edge, and a 32 dp "Loading..."
	 * bar at the bottom. Any previous bar is removed first, but any existing spinner is not
	 * checked for.
	 */
	private void ShowWating() {
        // Each dp size is rounded to pixels with Scale; at density 2, 48 dp becomes 96 px.
        int pixel48 = (int) ((48 * Scale) + 0.5f);
        int pixel38 = (int) ((38 * Scale) + 0.5f);
        main = (RelativeLayout)findViewById(R.id.main);
        ImageView imgSpinner = new ImageView (context);
        imgSpinner.setId(R.id.imgSpinner);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixel48, pixel48);
        lp.setMargins(0, 0, 0, pixel38);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imgSpinner.setLayoutParams(lp);
        imgSpinner.setBackgroundResource(R.drawable.imgspinner);
        main.addView(imgSpinner);
        
        int pixel32 = (int) ((32 * Scale) + 0.5f);
        // Removing the old bar before adding a new one keeps a single view with this ID in the
        // layout.
        LinearLayout MapDetails = (LinearLayout) main.findViewById(R.id.MapDetails);
        if (MapDetails != null){
        	main.removeView(MapDetails);
        }
        // Bottom padding equal to the bar height keeps the map's own controls and logo above the
        // bar.
        googleMap.setPadding(0, 0, 0, pixel32);
  
        MapDetails = new LinearLayout(context);
        MapDetails.setId(R.id.MapDetails);
        MapDetails.setOrientation(LinearLayout.HORIZONTAL);
        
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixel32);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        MapDetails.setLayoutParams(lp2);
        MapDetails.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        MapDetails.setBackground(context.getResources().getDrawable(R.drawable.adborder_red));
        
        TextView txt = new TextView(context);
        txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txt.setTextColor(context.getResources().getColor(R.color.Violet));
        txt.setTypeface(null, Typeface.BOLD);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txt.setText("Loading...");
        txt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        MapDetails.addView(txt);
        main.addView(MapDetails);
         
        // A full turn around the image's center every 700 ms, repeated until HideWating clears it.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        anim.setStartOffset(0);
 
        // Start animating the image
        imgSpinner.setAnimation(anim);
        imgSpinner.startAnimation(anim);
        
        // Drawn routes are removed whenever loading is shown, so a reload or a new route request
        // starts from an empty route.
        if (polyline != null){
        	for (Polyline pl : polyline){
        		if (pl != null){pl.remove();}
        	}
        }
	}
	/**
	 * Drops the map padding to 8 dp and removes the spinner and bar; each lookup is null-checked,
	 * so calling it with nothing shown does nothing.
	 */
	private void HideWating() {
        int pixel8 = (int) ((8 * Scale) + 0.5f);
		googleMap.setPadding(0, 0, 0, pixel8);
		
		main = (RelativeLayout)findViewById(R.id.main);
        if (main != null){
        	ImageView imgSpinner = (ImageView)main.findViewById(R.id.imgSpinner);
            if (imgSpinner != null){
        		imgSpinner.clearAnimation();
                main.removeView(imgSpinner);
            }

            LinearLayout MapDetails = (LinearLayout) main.findViewById(R.id.MapDetails);
            if (MapDetails != null) {
            	main.removeView(MapDetails);
            }
        }
	}
	
	/**
	 * Builds a new filter dialog on every open and fills every control from adFilter and
	 * isFilter3km, so closing without applying discards the edits.
	 */
	@SuppressLint("InlinedApi")
	private void OpenFilter() {
			dialog_Filter = new Dialog(context);
			dialog_Filter.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog_Filter.setContentView(R.layout.popup_filtershopmap);
			dialog_Filter.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog_Filter.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;

    		// Full width, height fitted to content.
    		WindowManager.LayoutParams params = dialog_Filter.getWindow().getAttributes();
    		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    		params.width = WindowManager.LayoutParams.MATCH_PARENT;		
    		dialog_Filter.getWindow().setAttributes(params);
    		
    		ImageButton Button_Cancel = (ImageButton) dialog_Filter.findViewById(R.id.Button_Cancel);
			Button_Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_Filter.dismiss();
				}
			});
			
			TextView Text_ClearFilter = (TextView) dialog_Filter.findViewById(R.id.Text_ClearFilter);
	        Text_ClearFilter.setTypeface(typeface);
			LinearLayout Button_ClearFilter = (LinearLayout) dialog_Filter.findViewById(R.id.Button_ClearFilter);
			// The clear button gets a handler only while a filter is active; otherwise it only
			// shows the disabled background.
			if (existFilter()){
				Button_ClearFilter.setBackground(getResources().getDrawable( R.drawable.apptheme_btn_default_normal_red_light));
				Button_ClearFilter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Restores defaults: "0" for category, state and sort, empty strings for
						// the rest, and back to the first page.
						adFilter.pageIndex = 1;
						adFilter.SearchCategoryID = "0";
						adFilter.PriceType_ID = "";
						adFilter.PriceMin = "";
						adFilter.PriceMax = "";
						adFilter.SearchText = "";
						adFilter.State_ID = "0";
						adFilter.CustomField_result = "";
						adFilter.SpecialSale_No = "";
						adFilter.sortType = "0";
						adFilter.IsHasShop = "";
						adFilter.IsVip = "";
						
						Spinner_SpesialSale.setSelection(0); 
						// The distance filter is part of existFilter, so it is cleared here too.
						isFilter3km = false;
						
						ClearMarkers();
						
						// Recenters on the user because clearing the distance filter stops
						// camera-driven loads.
						if (CurrentPoint != null) {
							CameraPosition cameraPosition = new CameraPosition.Builder().target(CurrentPoint).zoom(15).build();
						    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
						
						dialog_Filter.dismiss();
						// Reload clears markers again and requests the unfiltered list; the icon
						// below then reflects the cleared state.
						Reload();
						if (existFilter()){
							btnFilter.setImageResource(R.drawable.mapfiltered);
				        }else{
				        	btnFilter.setImageResource(R.drawable.mapfilter);
				        }
				    }
				});
			}else{
				Button_ClearFilter.setBackground(getResources().getDrawable( R.drawable.apptheme_btn_default_disabled_red_light));
			}
			
			TextView Text_SetFilter = (TextView) dialog_Filter.findViewById(R.id.Text_SetFilter);
			Text_SetFilter.setTypeface(typeface);
			LinearLayout Button_SetFilter = (LinearLayout) dialog_Filter.findViewById(R.id.Button_SetFilter);
			// Applying copies the dialog's controls into adFilter and reloads in goSearch.
			Button_SetFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goSearch();
			    }
			});
			
			TextView txt1 = (TextView) dialog_Filter.findViewById(R.id.ftxt1);
			txt1.setTypeface(typeface);
            TextView txt2 = (TextView) dialog_Filter.findViewById(R.id.ftxt2);
            txt2.setTypeface(typeface);
            TextView txt3 = (TextView) dialog_Filter.findViewById(R.id.ftxt3);
            txt3.setTypeface(typeface);
            TextView txt4 = (TextView) dialog_Filter.findViewById(R.id.ftxt4);
            txt4.setTypeface(typeface);
            TextView txt5 = (TextView) dialog_Filter.findViewById(R.id.ftxt5);
            txt5.setTypeface(typeface);
            
             Button_Category = (Button) dialog_Filter.findViewById(R.id.Button_Category);
			 Button_Category.setTypeface(typeface);
	        // A missing, empty or "0" category shows the fixed all label; otherwise the ID is
	        // parsed as a long and its display name looked up.
	        if (adFilter.SearchCategoryID == null || adFilter.SearchCategoryID.equals("")|| adFilter.SearchCategoryID.equals("0")) {
	        	Button_Category.setText("همه");
	        }else{
	        	tbl_ItemValue _Category = new tbl_ItemValue(this).Find(Long.parseLong(adFilter.SearchCategoryID));
	        	String strCat = _Category.Display_Name;
	        	Button_Category.setText(strCat);
	        }
	        Button_Category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			// Reuses the dialog_category field, which the state picker also uses; the last
	    			// opened picker owns it.
	    			dialog_category = new Dialog(context);
	    			dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialog_category.setContentView(R.layout.popup_category);
	
	                dialog_category.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	                dialog_category.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;

	    			CategoryFlipper = (ViewFlipper) dialog_category.findViewById(R.id.CategoryFlipper);
	    			// -1 requests the top level, which gets per-position icons and no back row.
	    			ChangeCategory(-1);
	    			
	                dialog_category.show();
	    		}
			});
	        
	        // Checked only for a value other than null, empty or "0", matching how existFilter
	        // reads it.
	        chHasShop = (CheckBox) dialog_Filter.findViewById(R.id.chHasShop);
	        chHasShop.setTypeface(typeface);
	        if(adFilter.IsHasShop != null && !adFilter.IsHasShop.equals("") && !adFilter.IsHasShop.equals("0")){
				chHasShop.setChecked(true);
			}else{
				chHasShop.setChecked(false);
			}
	        
	        chVip = (CheckBox) dialog_Filter.findViewById(R.id.chVip);
	        chVip.setTypeface(typeface);
	        if(adFilter.IsVip != null && !adFilter.IsVip.equals("") && !adFilter.IsVip.equals("0")){
	        	chVip.setChecked(true);
			}else{
				chVip.setChecked(false);
			}
	        
	        Button_State = (Button) dialog_Filter.findViewById(R.id.Button_State);
	        Button_State.setTypeface(typeface);
	        // A null or "0" state shows the all label; any other value is parsed as a long ID and
	        // looked up.
	        if (adFilter.State_ID ==null || adFilter.State_ID.equals("0")) {
	        	Button_State.setText("همه");
        	}else{
        		tbl_ItemValue _State = new tbl_ItemValue(this).Find(Long.parseLong(adFilter.State_ID));
        		String StateName =  _State.Display_Name; 
        		Button_State.setText(StateName);
        	} 
        	Button_State.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			// Fills the list through SelectState, which needs List_State and
	    			// dialog_category set first.
	    			dialog_category = new Dialog(context);
	    			dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialog_category.setContentView(R.layout.popup_state);
	
	                dialog_category.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	                dialog_category.getWindow().getAttributes().windowAnimations = R.style.DialogThemeAnimation;

                	List_State = (ListView) dialog_category.findViewById(R.id.List_State);
                	
	    			SelectState();
	    			
	                dialog_category.show();
	                
	                
	    		}
			});
		    
	        // Positions 0, 1 and 2 hold values 0, 1 and 2; goSearch turns value 0 into an empty
	        // SpecialSale_No.
	        List<Item> listSpesialSale = new ArrayList<Item>();
        	Spinner_SpesialSale = (Spinner) dialog_Filter.findViewById(R.id.Spinner_SpesialSale);
        	// Add Spinner
        	listSpesialSale.add(new Item(0, "همه"));
        	listSpesialSale.add(new Item(1, "حراج"));
        	listSpesialSale.add(new Item(2, "فروش ویژه"));
        	SpinAdapter FieldListValueAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, listSpesialSale);
        	Spinner_SpesialSale.setAdapter(FieldListValueAdapter);
        	
        	// "1" selects position 1, any other non-empty value position 2, and empty position 0.
        	if (adFilter.SpecialSale_No != null && !adFilter.SpecialSale_No.equals("")) {
        		if (adFilter.SpecialSale_No.equals("1")) {
        			Spinner_SpesialSale.setSelection(1); 
				}else{
					Spinner_SpesialSale.setSelection(2);
				}
			} else {
				Spinner_SpesialSale.setSelection(0);
			}
        	
        	CheckBox_Distance = (CheckBox) dialog_Filter.findViewById(R.id.CheckBox_Distance);
	        CheckBox_Distance.setTypeface(typeface);
	        if(isFilter3km){
	        	CheckBox_Distance.setChecked(true);
			}else{
				CheckBox_Distance.setChecked(false);
			}
	        
        	dialog_Filter.show();
	}
	
	/**
	 * Must run while the dialog's controls exist, since it reads them directly; it dismisses the
	 * dialog before reloading.
	 */
	private void goSearch() {
    	// Stored as "1" or "0", never empty, so Reload always sends AdExtend and IsVip after a
    	// search.
    	adFilter.IsHasShop = (chHasShop.isChecked()) ? "1" : "0" ;
		adFilter.IsVip = (chVip.isChecked()) ? "1" : "0" ;
		// A null selection and value 0 both clear the sale filter; e.g. position 2 stores "2".
		Object pr = Spinner_SpesialSale.getSelectedItem();
		if (pr == null){
			adFilter.SpecialSale_No = "";
		} else {
			long prv = ((Item)pr).Value;
			if (prv == 0){
				adFilter.SpecialSale_No = "";
			} else {
				adFilter.SpecialSale_No = String.valueOf(prv);
			}
		}
		if(CheckBox_Distance.isChecked()){
			isFilter3km = true;
		}else{
			isFilter3km = false;
		}
		// Results restart from the first page.
		adFilter.pageIndex = 1;
		dialog_Filter.dismiss();
		Reload();
		
		if (existFilter()){
			btnFilter.setImageResource(R.drawable.mapfiltered);
        }else{
        	btnFilter.setImageResource(R.drawable.mapfilter);
        }
	}
	/**
	 * True when any field holds a real constraint; empty, "null" and mostly "0" count as unset.
	 * PriceType_ID and SpecialSale_No are not compared with "0", and an active distance filter
	 * also counts.
	 */
	public boolean existFilter(){
		return (
				(adFilter.SearchCategoryID !=null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("null") && !adFilter.SearchCategoryID.equals("0")) ||
				(adFilter.IsHasShop !=null && !adFilter.IsHasShop.equals("") && !adFilter.IsHasShop.equals("null") && !adFilter.IsHasShop.equals("0")) ||
				(adFilter.IsVip !=null && !adFilter.IsVip.equals("") && !adFilter.IsVip.equals("null") && !adFilter.IsVip.equals("0")) ||
				(adFilter.State_ID !=null && !adFilter.State_ID.equals("") && !adFilter.State_ID.equals("null") && !adFilter.State_ID.equals("0")) ||
				(adFilter.PriceType_ID !=null && !adFilter.PriceType_ID.equals("") && !adFilter.PriceType_ID.equals("null")) ||
				(adFilter.PriceMin !=null && !adFilter.PriceMin.equals("") && !adFilter.PriceMin.equals("0")) ||
				(adFilter.PriceMax !=null && !adFilter.PriceMax.equals("") && !adFilter.PriceMax.equals("0")) ||
				(adFilter.SpecialSale_No !=null && !adFilter.SpecialSale_No.equals("") && !adFilter.SpecialSale_No.equals("null")) ||
				isFilter3km
				);
	}
	
	/**
	 * Requests the shop list for CurrentPoint and the current filter, then marks a load as
	 * running.
	 */
	private void Reload() {
		// ClearMarkers runs before DownloadTask is constructed, so the task captures the new
		// generation and tasks from earlier loads are discarded.
		ClearMarkers();
		ShowWating();
		
		String url = getResources().getString(R.string.ShopsOnMapUrl);
		// Without the distance filter the query gains JP=1; with no fix the position is sent as
		// 0,0.
		if (isFilter3km) {
			if (CurrentPoint == null) {
				url = url + "Lat=0&Lng=0";
			}else{
				url = url + "Lat=" + CurrentPoint.latitude + "&Lng=" + CurrentPoint.longitude;
			}
		}else{
			if (CurrentPoint == null) {
				url = url + "JP=1&Lat=0&Lng=0";
			}else{
				url = url + "JP=1&Lat=" + CurrentPoint.latitude + "&Lng=" + CurrentPoint.longitude;
			}
		}
		
		// Optional parameters are appended only when set, in the same order and under the same
		// rules as the camera-change query.
		if (adFilter.SearchCityName != null && !adFilter.SearchCityName.equals("")) {
			url = url + "&SearchCityName=" + adFilter.SearchCityName;
		}
		if (adFilter.State_ID != null && !adFilter.State_ID.equals("") && !adFilter.State_ID.equals("0")) {
			url = url + "&State_ID=" + adFilter.State_ID;
		}
		if (adFilter.SearchCategoryID != null && !adFilter.SearchCategoryID.equals("") && !adFilter.SearchCategoryID.equals("0")) {
			url = url + "&SearchCategoryID=" + adFilter.SearchCategoryID;
		}
		if (adFilter.SpecialSale_No != null && !adFilter.SpecialSale_No.equals("")) {
			url = url + "&SpecialSale_No=" + adFilter.SpecialSale_No;
		}
		if (adFilter.IsHasShop != null && !adFilter.IsHasShop.equals("")) {
			url = url + "&AdExtend=" + adFilter.IsHasShop;
		}
		if (adFilter.IsVip != null && !adFilter.IsVip.equals("")) {
			url = url + "&IsVip=" + adFilter.IsVip;
		}
		
		// Runs on the thread pool; its onPostExecute adds markers and clears isLoadStarted.
		DownloadTask downloadTask = new DownloadTask(context, url);
		downloadTask.execute();
		
		isLoadStarted = true;
	}
	
	/**
	 * Builds a list of the categories under ParentID and adds it as a new page of CategoryFlipper.
	 * Picking a row with a non-zero value sets the category filter and closes the dialog; the back
	 * row (value 0) slides to the previous page and then removes the last one.
	 */
	@SuppressLint("ResourceAsColor") public void ChangeCategory(long ParentID) {
        @SuppressWarnings("deprecation")
		ListView lst = new ListView(context);
        lst.setId(R.id.ListCity);
        lst.setDividerHeight(0);
        lst.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        List<String> TextList = new ArrayList<String>();
        List<String> ValueList = new ArrayList<String>();
        List<String> ImageList = new ArrayList<String>();
        
        // Lists the children of ParentID inside the category group found in initiate.
        List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(Category_ID, ParentID);
        // Every level except the top starts with a back row whose value is "0".
        if (ParentID != -1){
        	TextList.add("بازگشت");
        	ValueList.add("0");
        	ImageList.add("");
        }
        for (int i = 0; i < categories.size(); i++) {
        	tbl_ItemValue t = categories.get(i);
        	TextList.add(t.Display_Name);
        	ValueList.add(String.valueOf(t.ID));
        	
    		// Top-level rows get an icon by position (0 to 9), and any further rows reuse the car
    		// icon; deeper levels all use the icon of the row last clicked.
    		if (ParentID == -1){
    			switch(i){
    				case 0: ImageList.add("melk_b");break;
    				case 1: ImageList.add("car_b");break;
    				case 2: ImageList.add("job_b");break;
    				case 3: ImageList.add("bed_b");break;
    				case 4: ImageList.add("service_b");break;
    				case 5: ImageList.add("toothbrush_b");break;
    				case 6: ImageList.add("laptop_b");break;
    				case 7: ImageList.add("game_b");break;
    				case 8: ImageList.add("business_b");break;
    				case 9: ImageList.add("social_b");break;
    				default:ImageList.add("car_b");break;
    			}
    		}else{
    			ImageList.add(imageIDstr);
    		}

        }
        // The three lists are parallel: entry i of each describes row i.
        CustomItem adapter = new CustomItem(this, TextList, ValueList, ImageList);
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint({ "InlinedApi", "NewApi" }) 
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            	
            	// The clicked row's icon tag, when present, becomes the icon for any deeper level.
            	Object tag = null;
                ImageView imgIcon = (ImageView) v.findViewById(R.id.list_item_Icon);
            	if (imgIcon != null) {
    				tag = imgIcon.getTag();
            	}
            	if (tag != null){
            		imageIDstr = tag.toString();
            	}
            	
                TextView val = (TextView) v.findViewById(R.id.list_item_value);
                
                // The hidden value text holds the category ID as a string; a non-numeric value
                // would throw here.
                long ParentID = Long.parseLong((String) val.getText());
                
                // Back slides the previous page in, and the now-hidden last page is removed after
                // the animation ends.
                if (ParentID == 0) {
    	            CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(ShopDisplayMap.this, R.anim.push_left_in));
    	    		CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(ShopDisplayMap.this, R.anim.push_left_out));
    	    		CategoryFlipper.showPrevious();
    	    		CategoryFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
    	    			@Override
    	    			public void onAnimationStart(Animation animation) { }
    	    			@Override
    	    			public void onAnimationRepeat(Animation animation) { }
    	    			@Override
    	    			public void onAnimationEnd(Animation animation) {
    	    				// Posting defers the removal to the next pass of the main loop, so the
    	    				// view is not taken out inside the animation's own callback.
    	    				new Handler().post(new Runnable() {
        	    				@Override
        	    				public void run() {
        	    					CategoryFlipper.removeViewAt(CategoryFlipper.getChildCount() - 1);
        	    				}
        	    			});
    	    			}
    	    		});
    	    	}else{
	                // The picked row's text becomes the button label, and its ID, as a string, the
	                // category filter.
	                TextView txt = (TextView) v.findViewById(R.id.list_item_text);

    	    		Button_Category.setText(txt.getText());
    	   			adFilter.SearchCategoryID = String.valueOf(ParentID);
    	   			dialog_category.dismiss();
    	    	}
            }
        });
        // Only -1 is passed in here, so a new page is always added; showNext runs only when a page
        // is already shown before it.
        if (ParentID != 0){
        	CategoryFlipper.addView(lst);
    		CategoryFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
    		CategoryFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
    		if (CategoryFlipper.getChildCount() > 1) {
    			CategoryFlipper.showNext();
    		}
        }
	}
	/**
	 * Lists the states of the current city in List_State and refilters the list as the user types.
	 * Picking a row with a non-zero ID stores it as the state filter and closes the dialog.
	 */
	public void SelectState() {
		List<String> TextList = new ArrayList<String>();
        List<String> ValueList = new ArrayList<String>();
        // The city is found by its group ID and by the name passed in the intent; with no match
        // idCity is 0.
        tbl_ItemValue city = new tbl_ItemValue(this).Find(City_ID, CityName);
        long idCity = (city == null) ? 0 : city.ID;
        // With no city found, -2 is passed as the parent.
        long cid = (idCity == 0) ? -2 : idCity;
        List<tbl_ItemValue> categories = new tbl_ItemValue(context).Select(State_ID, cid);
        for (int i = 0; i < categories.size(); i++) {
        	tbl_ItemValue t = categories.get(i);
        	TextList.add(t.Display_Name);
        	ValueList.add(String.valueOf(t.ID));
        }
        CustomItem adapter = new CustomItem(this, TextList, ValueList);
        List_State.setAdapter(adapter);
        
        // The search box lives in the state dialog, so dialog_category must already hold it.
        EditText txtSearch = (EditText) dialog_category.findViewById(R.id.txtSearch);
		// Replaces the shared typeface field with a newly created one.
		typeface = TypeFace.Create(this);
		txtSearch.setTypeface(typeface);
		
		txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// Each edit rebuilds the adapter from the database; an empty box lists every state
            	// of the city again.
            	List<String> TextList = new ArrayList<String>();
    	        List<String> ValueList = new ArrayList<String>();
    	        long cid = (idCity == 0) ? -2 : idCity;
    	        List<tbl_ItemValue> categories = null;
            	if (s.toString().equals("")) {
            		categories = new tbl_ItemValue(context).Select(State_ID, cid);
				}else{
					// The typed text is converted with Number.toPersian before being used as the
					// search term.
					categories = new tbl_ItemValue(context).Select(State_ID, cid, Number.toPersian(s.toString()));
				}
            	for (int i = 0; i < categories.size(); i++) {
            		tbl_ItemValue t = categories.get(i);
    	        	TextList.add(t.Display_Name);
    	        	ValueList.add(String.valueOf(t.ID));
    	        }
    	        CustomItem adapter = new CustomItem(ShopDisplayMap.this, TextList, ValueList);
    	        List_State.setAdapter(adapter);
            }
        });
        
        
        // Rows whose value is 0 are ignored, so the dialog stays open.
        List_State.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                TextView val = (TextView) v.findViewById(R.id.list_item_value);
 
                long ParentID = Long.parseLong((String) val.getText());
                
                if (ParentID != 0){
                    TextView txt = (TextView) v.findViewById(R.id.list_item_text);
   					// Line breaks are removed so the name fits the button on one line.
   					Button_State.setText(txt.getText().toString().replace("\n", ""));
   					adFilter.State_ID = String.valueOf(ParentID);
       				dialog_category.dismiss();
    	    	}
            }
        });
    }
	
	/**
	 * Wraps the values in a CustomMarker, stores it in customMarker and draws it through
	 * addMarker.
	 */
	void setMarkerPosition(String ID, String Subject, LatLng point, Bitmap img) {
		customMarker = new CustomMarker(ID, Subject, Double
				.valueOf(point.latitude), Double
				.valueOf(point.longitude), img);
		addMarker(customMarker);
	}

	 /**
	  * Draws one marker whose icon is the pin with the shop logo on top, records it in
	  * markersHashMap, and installs the info-window and click listeners. Each setter replaces the
	  * previous listener, so every call leaves the same handlers in place.
	  */
	 public void addMarker(CustomMarker customMarker) {
		// At density 2, the 64 dp canvas is 128 px and the logo, 50 dp, is 100 px.
		int pixel64 = (int) ((64 * Scale) + 0.5f);
		int pixel48 = (int) ((48 * Scale) + 0.5f);
		int pixel50 = (int) ((50 * Scale) + 0.5f);
		int pixel6 = (int) ((6 * Scale) + 0.5f);
		int pixel2 = (int) ((2 * Scale) + 0.5f);
		
		
		// A transparent 64 dp square bitmap serves as the drawing surface for the composite icon.
		Bitmap bmp = new DownloadImageTaskShop().getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.transparent), false, pixel64, pixel64);
		Canvas canvas = new Canvas(bmp);
		Paint p = new Paint();
		p.setAntiAlias(true); 
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		// The pin image is scaled to 48 by 64 dp and drawn at the top-left corner.
		Bitmap dd = DownloadImageTaskShop.Resize(BitmapFactory.decodeResource(getResources(), R.drawable.marker), pixel48, pixel64);
    
		Bitmap bLogo;
        // With no downloaded logo, which is the case when its download failed, the bundled default
        // logo is used.
        if (customMarker.getCustomMarkerImage() == null){
        	bLogo = new DownloadImageTaskShop().getCroppedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.shoplogo), false, pixel50, pixel50); 
        }else{
        	bLogo = new DownloadImageTaskShop().getCroppedBitmap(customMarker.getCustomMarkerImage(), false, pixel50, pixel50);
        }
	    canvas.drawBitmap(dd, 0f, 0f, null);
	    // The logo is inset 6 dp from the left and 2 dp from the top so it sits over the head of
	    // the pin.
	    canvas.drawBitmap(bLogo, pixel6, pixel2, null);
	    
	    // The title carries the shop subject and the snippet the shop ID, which the click handlers
	    // read back.
	    MarkerOptions markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude()))
     			.icon(BitmapDescriptorFactory.fromBitmap(bmp)).title(customMarker.getCustomMarkerSubject()).snippet(customMarker.getCustomMarkerId());
     	
        Marker newMark = googleMap.addMarker(markerOption);
        
        addMarkerToHashMap(customMarker, newMark);

        // Returning null from getInfoWindow keeps the default window frame and supplies only its
        // contents: the title in the app typeface with 5 dp padding.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
             @Override
             public View getInfoWindow(Marker arg0) {
                     return null;
             }

             @Override
             public View getInfoContents(Marker marker) {
                 int pixel5 = (int) ((5 * Scale) + 0.5f);
            	 LinearLayout info = new LinearLayout(context);
                 info.setOrientation(LinearLayout.VERTICAL);

                 TextView title = new TextView(context);
                 title.setTextColor(context.getResources().getColor(R.color.Violet));
                 title.setGravity(Gravity.CENTER);
                 title.setTypeface(typeface);
                 title.setPadding(pixel5, pixel5, pixel5, pixel5);
                 title.setText(marker.getTitle());
                 info.addView(title);

                 return info;
             }
        });
        
        
        // Records the tapped shop as the route target and selection.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				// The tap moves the camera, and this makes that one camera change skip reloading.
				isAlowLoadingItem.set(0, false);
				
				SelectedShopID = m.getSnippet();
				SelectedPoint = m.getPosition();
				
		        // Returning false keeps the map's default handling: center on the marker and show
		        // its info window.
		        return false;
			}
		});
        
        // Tapping the info window opens the shop's detail screen, but only when online.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker m) {
				NetworkConnection nc = new NetworkConnection(context);
				if (nc.isNetworkAvailable()==false){
					DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				}else{
					if (m.getSnippet() != null && !m.getSnippet().equals("")) {
						// The shop ID goes under "C", with empty or "0" search values, and the
						// result comes back with request code 1.
						Intent i = new Intent(context, ShopDisplay.class);
						i.putExtra("C", m.getSnippet());
						i.putExtra("SearchCityName", "");
						i.putExtra("SearchCategoryID", "0");
						i.putExtra("State_ID", "");
						i.putExtra("SearchText", "");
						startActivityForResult(i, 1);
					}
				}
			}
		});
	
     }


	/**
	 * Looks up the marker by shop ID, then removes it from the map and the map entry for this key.
	 */
	public void removeMarker(CustomMarker customMarker) {
		if (markersHashMap != null) {
			Marker findmarker = this.findMarker(customMarker);
			if (findmarker != null) {
				findmarker.remove();
				markersHashMap.remove(customMarker);
			}
		}
	}
    /**
     * Creates the map on first use so adding needs no separate setup.
     */
    public void setUpMarkersHashMap() {
		if (markersHashMap == null) {
			markersHashMap = new HashMap<CustomMarker, Marker>();
		}
	}
	public void addMarkerToHashMap(CustomMarker customMarker, Marker marker) {
		setUpMarkersHashMap();
		markersHashMap.put(customMarker, marker);
	}
	/**
	 * Compares shop IDs rather than keys, so a new CustomMarker built from an ID alone finds the
	 * drawn marker; it expects markersHashMap to exist already and returns null when nothing
	 * matches.
	 */
	public Marker findMarker(CustomMarker customMarker) {
		Marker value = null;
		iter = markersHashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<CustomMarker, Marker> mEntry = iter.next();
			CustomMarker key = mEntry.getKey();
			if (customMarker.getCustomMarkerId().equals(key.getCustomMarkerId())) {
				value = mEntry.getValue();
				break;
			}
		}
		return value;
	}
	/**
	 * Removes every drawn marker and empties the map; raising the generation first makes pending
	 * downloads from earlier loads drop their results.
	 */
	public void ClearMarkers() {
		markerGeneration++;
		if (markersHashMap != null) {
			iter = markersHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<CustomMarker, Marker> mEntry = iter.next();
				Marker value = mEntry.getValue();
				value.remove();
			}
			markersHashMap.clear();
		}
	}
    
	/**
	 * Sets up shared state, the action bar with route and traffic buttons, the filter button, and
	 * the lookup-group IDs; onCreate runs it before initiateMap.
	 */
	@SuppressLint("InflateParams") private void initiate(){
		context = this;
		// Density used for every dp-to-pixel conversion in this class.
		Scale = context.getResources().getDisplayMetrics().density;
		typeface = TypeFace.Create(context);
		
		polyline = new ArrayList<Polyline>();
		lineOptions = new ArrayList<PolylineOptions>();
		
		// Starts true so the first camera change may load.
		isAlowLoadingItem = new ArrayList<Boolean>();
		isAlowLoadingItem.add(true);
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));        
	    // Forces left-to-right layout for the window whatever the locale.
	    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	        
	    final ActionBar mActionBar = getActionBar();    
	    mActionBar.setDisplayShowHomeEnabled(false);
	    mActionBar.setDisplayShowTitleEnabled(false);
	    
	    LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_displayposition, null);
		
		final ImageButton btnDriving = (ImageButton) mCustomView.findViewById(R.id.btnDriving);
		final ImageButton btnWalking = (ImageButton) mCustomView.findViewById(R.id.btnWalking);
		ImageButton btnTraffic = (ImageButton) mCustomView.findViewById(R.id.btnTraffic);
		
		// Checks run in a fixed order: network, GPS, own position, then a selected shop; the first
		// that fails shows its message and stops.
		btnDriving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        NetworkConnection nc = new NetworkConnection(context);
				if (nc.isNetworkAvailable()==false){
					DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				}else{
					if (Permission.Is_GPS_ON(context)==false){
						DialogBox.ShowMessage(context, getResources().getString(R.string.msgGPSisOffTitle), getResources().getString(R.string.msgGPSisOff), "Error", new OnOKListener() {
							@Override
							public void onOK() {
								Permission.Open_GPS_Access(context);
							}
						}, null);
					}else{
						if (CurrentPoint == null) {
							DialogBox.ShowToast(context, R.string.msgNoFindcLoc, "Error", R.integer.Delay);
						}else if (SelectedPoint == null){
							DialogBox.ShowToast(context, R.string.msgSelectShop, "Error", R.integer.Delay);
						}else{
							ShowWating();
							// Drawing the route moves the camera; this makes that move skip a shop
							// reload.
							isAlowLoadingItem.set(0, false);
							// A new list is handed to DirectionsParser, so options from an earlier
							// route are not reused.
							lineOptions = new ArrayList<PolylineOptions>();
							
							if (polyline != null){
					        	for (Polyline pl : polyline){
					        		if (pl != null){pl.remove();}
					        	}
					        }
							
							// The selected mode's icon is highlighted and the other reset.
							btnDriving.setImageResource(R.drawable.driving_select);
							btnWalking.setImageResource(R.drawable.walking);
							
							DirectionsParser ds = new DirectionsParser();
							// Passes the shared polyline list, the route options list and the flag
							// list by reference, along with both end points and the mode string.
							ds.PrepareDirection(context, googleMap, main, polyline, lineOptions, isAlowLoadingItem, CurrentPoint, SelectedPoint, "driving");
						}
					}
				}
				
			}
		});
		
		// Same checks and steps as the driving button; only the icons and the mode string differ.
		btnWalking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        NetworkConnection nc = new NetworkConnection(context);
				if (nc.isNetworkAvailable()==false){
					DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				}else{
					if (Permission.Is_GPS_ON(context)==false){
						DialogBox.ShowMessage(context, getResources().getString(R.string.msgGPSisOffTitle), getResources().getString(R.string.msgGPSisOff), "Error", new OnOKListener() {
							@Override
							public void onOK() {
								Permission.Open_GPS_Access(context);
							}
						}, null);
					}else{
						if (CurrentPoint == null) {
							DialogBox.ShowToast(context, R.string.msgNoFindcLoc, "Error", R.integer.Delay);
						}else if (SelectedPoint == null){
							DialogBox.ShowToast(context, R.string.msgSelectShop, "Error", R.integer.Delay);
						}else{
							ShowWating();
							isAlowLoadingItem.set(0, false);
							lineOptions = new ArrayList<PolylineOptions>();
							
							if (polyline != null){
					        	for (Polyline pl : polyline){
					        		if (pl != null){pl.remove();}
					        	}
					        }
							
							btnDriving.setImageResource(R.drawable.driving);
							btnWalking.setImageResource(R.drawable.walking_select);
							
							DirectionsParser ds = new DirectionsParser();
							ds.PrepareDirection(context, googleMap, main, polyline, lineOptions, isAlowLoadingItem, CurrentPoint, SelectedPoint, "walking");
						}
					}
				}
				
			}
		});
		
		// Toggles the traffic layer, but only when online, and swaps the icon to match.
		btnTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        NetworkConnection nc = new NetworkConnection(context);
				if (nc.isNetworkAvailable()==false){
					DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
				}else{
					ImageButton ibt = (ImageButton) v;
					if (googleMap.isTrafficEnabled()){
						googleMap.setTrafficEnabled(false);
						ibt.setImageResource(R.drawable.notraffic);
					}else{
						googleMap.setTrafficEnabled(true);
						ibt.setImageResource(R.drawable.traffic);
					}
				}
			}
		});
		
		mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // A new filter each time the activity is created, so filters are not kept between visits.
        adFilter = new AdFilter();
        // Each group ID is found by a name from string resources.
        City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
        Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
    	State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
    	
    	btnFilter = (ImageView) findViewById(R.id.btnFilter);
    	btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenFilter();
		    }
		});

    	gmi_en = new GoogleMapItem();
        gmi_fa = new GoogleMapItem();
        
        // An optional city name from the caller picks the city whose states SelectState lists.
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
        	if (extras.get("CityName") != null){
    	        CityName = extras.getString("CityName");
        	}
        }
	}
	
	/**
	 * Downloads one shop's logo and then draws that shop's marker on the main thread.
	 */
	class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
		Context ct;
		String Url, id, subject;
		double Lat, Lng;
		/**
		 * Captured when the task is constructed; compared in onPostExecute to drop results from a
		 * load that ClearMarkers has since replaced.
		 */
		int generation = markerGeneration;
		public DownloadImageTask(Context ct, String Url, String id, String subject, double Lat, double Lng){
			this.ct = ct;
			this.Url = Url;
			this.id = id;
			this.subject = subject;
			this.Lat = Lat;
			this.Lng = Lng;
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				// Any failure, bad URL or network error, leaves bitmap null, and addMarker then
				// uses the default logo.
				InputStream in = new URL(Url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			
			}
			return bitmap;
		}
		@Override
		@SuppressLint("NewApi") protected void onPostExecute(Bitmap result) {
			// A changed generation means the map was cleared after this task was created, so its
			// marker is not added.
			if (generation != markerGeneration) return;
			CustomMarker cm = new CustomMarker(id, subject, Lat, Lng, result);
			addMarker(cm);
			// Reopens the selected shop's info window after each marker add, so the selection
			// stays open while markers arrive one by one.
			if (SelectedShopID != null && !SelectedShopID.equals("")){
				Marker SelectedMarker = findMarker(new CustomMarker(SelectedShopID, "", 0.0, 0.0, null));
				if (SelectedMarker != null){
					SelectedMarker.showInfoWindow();
				}
			}
		}
		/**
		 * Runs the task on the thread pool so logo downloads proceed in parallel on API 11 and up,
		 * and through AsyncTask's own execute on older API levels.
		 */
		public synchronized void execute() {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	            super.execute();
	        }
    	}
	}
	/**
	 * Fetches the shop list JSON for a load URL, starts a logo download per shop, and ends the
	 * loading state.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, String> {
		String URL;
		Context context;
		/**
		 * Captured at construction; Reload raises the generation in ClearMarkers before
		 * constructing this, so it matches the load it serves.
		 */
		int generation = markerGeneration;
		public DownloadTask(Context context, String url){
			URL = url;
			this.context = context;
		}
		@Override
		protected String doInBackground(Void... params) {
			String s = "";
			try {
				// A failed fetch returns an empty string, which the JSON parse below rejects, so
				// no markers are added.
				s = new DownloadString().fetch(URL);
			} catch (Exception e) {
			
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	
	        try {
	    		// Parse failures, a missing "Shops" array and missing fields all land in the empty
	    		// catch, which skips the rest of the list.
	    		JSONObject response   = new JSONObject(result); 
	    		
	    		JSONArray products = response.getJSONArray("Shops");
	    		// An answer that a later ClearMarkers has made stale starts no logo downloads.
	    		if (products.length() > 0 && generation == markerGeneration){
	    			for (int i = 0; i < products.length(); i++) {
	    		        JSONObject p = products.getJSONObject(i);
	    		        // Empty objects are skipped.
	    		        if (p.length() > 0){
	    		        	
	    		        	String ID;
    		        		// The literal string "null" for ID, Subject or LogoUrl is treated as
    		        		// empty.
    		        		if (p.getString("ID").equals("null")){
    		        			ID = "";
    		        		}else{
    		        			ID = p.getString("ID");
    		        		}
    		        		
    		        		String Subject;
    		        		if (p.getString("Subject").equals("null")){
    		        			Subject = "";
    		        		}else{
    		        			Subject = p.getString("Subject");
    		        		}
    		        		
    		        		String s;
    		        		if (p.getString("LogoUrl").equals("null")){
    		        			s = "";
    		        		}else{
    		        			s = p.getString("LogoUrl");
    		        		}

    		        		// Coordinates must be present and numeric, or getDouble throws and the
    		        		// remaining shops are skipped.
    		        		double Lat = p.getDouble("Lat");
    		        		double Lng = p.getDouble("Lng");

    		        		// The logo address is the site address resource followed by LogoUrl;
    		        		// with an empty LogoUrl the download fetches the site address itself.
    		        		new DownloadImageTask(context, context.getString(R.string.SiteAddress) + s, ID, Subject, Lat, Lng).execute();
	    		        }
	    			}
	    		};
	        	
	        } catch (Exception e) {  
                
            }
	        
	        // Cleared before the logo downloads finish, so a new load can start while earlier
	        // markers are still being added. Logos that finish after a later ClearMarkers are
	        // discarded instead of added.
	        isLoadStarted = false;
	        
	        // Runs even when the answer failed to parse, so the spinner and bar never stay up
	        // after a load.
	        HideWating();

			// Draw the first pending route polyline, if any
			if (lineOptions != null) {
				// Only the first entry of lineOptions is drawn, and only when one is present.
				if (lineOptions.size()>0){
					Polyline pl = googleMap.addPolyline(lineOptions.get(0));
					polyline.add(pl);
				}
			}
	    }
		/**
		 * Runs the task on the thread pool on API 11 and up, and through AsyncTask's own execute
		 * below HONEYCOMB.
		 */
		public synchronized void execute() {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	            super.execute();
	        }
    	}
	}
}
