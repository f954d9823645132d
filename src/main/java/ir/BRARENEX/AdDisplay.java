/*
 * Shows one classified ad and lets the user mark it as a favourite, share it, contact the poster
 * and report it. The ad ID comes from the launching intent's URI path or its "C" extra, and
 * onCreate does nearly all the work. It sets the locale, builds a custom action bar, fills an
 * AdFilter and wires views into an AdHolder. It then starts the ad, attachment and similar-ads
 * lookups, each with a URL ending in "C=" plus the ID. The location client built there is
 * connected in onStart and disconnected in onStop, and its first reported position is stored as a
 * tag on the map fragment's view. Favourites live in the "FavInfo" preferences as a list of IDs
 * each ending in ";", and isFavChanged tells onBackPressed to return a result to the caller.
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
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import ir.BRARENEX.Common.AdHolder;
import ir.BRARENEX.Common.AdSimilar;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.tbl_Attachement;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity implements the location client callbacks itself, so it passes itself as the
 * callback target when the client is built and as the listener when updates are requested.
 */
public class AdDisplay extends FragmentActivity implements 
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener,
  LocationListener{
 private Context context;
 /**
  * Category_ID, City_ID and State_ID are set in onCreate by looking up tbl_Item entries whose
  * names come from string resources.
  */
 long Category_ID, City_ID, State_ID, PriceType_ID;
 TextView TextView_Category;
 ImageView ImageSpinner;
 /**
  * Created empty in onCreate and handed to Ad.Find together with the other load arguments.
  */
 List<Item> Statistic;
 private ScrollView main;
 /**
  * Search filter built in onCreate, either from search extras or from the saved config city, then
  * passed to the ad lookup and both similar-ad lookups.
  */
 AdFilter af;
 /**
  * pw_Message shows favourite feedback. pw_Mesasge holds the report results and the call-time
  * error, and it is the popup that onBackPressed closes first.
  */
 private PopupWindow pw_Message, pw_Mesasge, pw_Error;
 /**
  * pw_Dialog is reused for both the contact dialog and the report dialog, so it refers to
  * whichever of the two was opened last.
  */
 private Dialog pw_Dialog, pw_Dialog_Warning, pw_Menu;
 HttpEntity resEntity;
 /**
  * Progress dialog for sending a report. It is null until the first send and is passed to Ad.Find
  * while still null.
  */
 ProgressDialog dialog = null;
 GoogleMap googleMap;
 Typeface tf;
 Locale locale;
 LayoutInflater inflater;
 /**
  * Matches letters, digits, dot, underscore or hyphen, then "@", an alphanumeric domain, one or
  * more dots and a lowercase ending.
  */
 private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+";
 /**
  * ID of the displayed ad. It is read from the URI first and then from the "C" extra, so the extra
  * wins when both are present.
  */
 private String Ad_ID;
 ImageButton FavButton;
 /**
  * Set by the action bar favourite button so that onBackPressed can hand a result back to the
  * launching activity.
  */
 boolean isFavChanged = false;
 LocationRequest locationRequest;
 private Dialog pw_City;
 /**
  * Map fragment from the layout. Its view's tag receives the latest LatLng from onLocationChanged,
  * and it is also handed to the AdHolder.
  */
 SupportMapFragment map;
 
 /**
  * Built in onCreate only when an ad ID is present, which is why onStart and onStop check it for
  * null.
  */
 GoogleApiClient googleApiClient;
 /**
  * onCreate runs before the first onStart, so the client already exists here whenever an ID was
  * given. Connecting here ties location work to the activity being visible.
  */
 @Override
 public void onStart()
 {
   super.onStart();
   if(googleApiClient != null)
     googleApiClient.connect();
 }
 
 /**
  * Disconnects before calling super.onStop so location updates stop while the activity is hidden.
  * It may run after onLocationChanged has already disconnected the client.
  */
 @Override
 public void onStop()
 {
   if(googleApiClient != null)
     googleApiClient.disconnect();
   super.onStop();
 }
 /**
  * Suspension and failure are ignored, so no position is stored and the map view keeps whatever
  * tag it had.
  */
 @Override
 public void onConnectionSuspended(int i) {}
 @Override
 public void onConnectionFailed(ConnectionResult connectionResult) {}

 /**
  * Asks for high-accuracy updates every 1000 ms with this activity as the listener. Only the first
  * delivered update is used, because onLocationChanged disconnects the client.
  */
 @Override
 public void onConnected(Bundle bundle)
 {
   locationRequest = LocationRequest.create();
   locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
   locationRequest.setInterval(1000);//update for each second
   LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
 }

 @Override
 public void onLocationChanged(Location location)
 {
   // Stores the position as a LatLng tag on the map fragment's view for code that reads that tag.
   // A null location or a missing fragment skips the store, but the client is still disconnected.
   if(location != null && map != null)
     map.getView().setTag(new LatLng(location.getLatitude(), location.getLongitude()));
   
   // Disconnecting after the first callback makes the lookup one-shot per start; the next onStart
   // connects again and gets one more update.
   googleApiClient.disconnect();
 }
 
 boolean IsAllCitiesSelected = false;
 @SuppressLint("NewApi")
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Forces the "fa_" locale as the default and updates the base context configuration before
  // setContentView, so the layout and strings are loaded under that locale.
  String languageToLoad = "fa_";
  locale = new Locale(languageToLoad); 
  Locale.setDefault(locale); 
  Configuration configfa = new Configuration(); 
  configfa.locale = locale; 
  getBaseContext().getResources().updateConfiguration(configfa, getBaseContext().getResources().getDisplayMetrics());

  setContentView(R.layout.addisplay);
  tf = TypeFace.Create(AdDisplay.this);
  NetworkConnection nc = new NetworkConnection(AdDisplay.this);
  // Everything that follows runs only when a network is available: the action bar, listeners and
  // data loading. Otherwise the layout stays unbound and only the toast in the else branch is
  // shown.
  if(nc.isNetworkAvailable() == true){
    getActionBar().setBackgroundDrawable
    (new ColorDrawable(getResources().getColor(R.color.Red)));
    // Layout direction is forced left-to-right, whatever the locale set above.
    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

 ActionBar mActionBar = getActionBar(); 
  // Home and title are hidden so that the custom view inflated next fills the action bar.
  mActionBar.setDisplayShowHomeEnabled(false); 
  mActionBar.setDisplayShowTitleEnabled(false); 
  LayoutInflater mInflater = LayoutInflater.from(this); 
  View mCustomView = mInflater.inflate(R.layout.actionbar_addisplay, null);      
    Uri data = getIntent().getData();
    List<String> params = null;
    // For a deep link the ad ID is the third path segment, e.g. a path /a/b/123 gives "123". Any
    // exception while reading the segments is caught and leaves Ad_ID unchanged.
    if(data != null)
    {
    try{
        params = data.getPathSegments();
    if(params != null && params.size()>0)
    {
      Ad_ID = params.get(2);
    }
    }catch(Exception ex) {}
    }

    // Read after the URI, so a "C" extra replaces an ID taken from the path.
    Bundle ext = getIntent().getExtras();
    if(ext != null && ext.get("C") != null) 
    {
      Ad_ID = ext.getString("C");
    }
    
    TextView_Category = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight);
    TextView_Category.setTypeface(tf);
    FavButton = (ImageButton) mCustomView.findViewById(R.id.FavButton);
    // Favourites are stored as one string of IDs, each followed by ";". The test matches whole
    // entries only, so for example ID 23 does not match inside "123;".
    FavButton.setOnClickListener(new OnClickListener(){
  public void onClick(View view) {
   // Reads the current favourite list from the private "FavInfo" preferences, falling back to an
   // empty string.
   SharedPreferences settings = getSharedPreferences("FavInfo", Context.MODE_PRIVATE);
   String Fav= settings.getString("Fav", "");
   if(Fav== null) Fav= "";
   String strMessage;
   //favorite ads
   if ((";" + Fav).indexOf(";" + Ad_ID + ";") >= 0) {
    strMessage= "\u0627\u0632 \u0644\u06cc\u0633\u062a \u062f\u0644\u062e\u0648\u0627\u0647 \u062d\u0630\u0641 \u0634\u062f.";
    // Removes one entry and keeps the others terminated. For example, with Fav "12;34;" and ID 34,
    // ";12;34;" becomes ";12;", and substring(1) gives "12;".
    Fav= (";" + Fav).replace(";" + Ad_ID + ";", ";").substring(1);
    FavButton.setImageResource(R.drawable.fav);
   }
   else {
    strMessage= "\u0628\u0647 \u0644\u06cc\u0633\u062a \u062f\u0644\u062e\u0648\u0627\u0647 \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f.";
    // Appends with a trailing ";" so every entry stays terminated, e.g. "12;" plus 34 gives
    // "12;34;".
    Fav= Fav+ Ad_ID + ";";
    FavButton.setImageResource(R.drawable.favon);
   } 

   SharedPreferences.Editor editor = settings.edit();
   editor.putString("Fav", Fav);
   // commit writes synchronously, so the list is saved before the feedback popup appears.
   editor.commit();

         isFavChanged = true;

   LayoutInflater inflater = (LayoutInflater)
   getSystemService(LAYOUT_INFLATER_SERVICE);
   pw_Message = new PopupWindow(inflater.inflate(R.layout.popup_message, null, false),
     LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
   TextView tx = (TextView)pw_Message.getContentView().findViewById(R.id.TextView_Message);
   tx.setTypeface(tf);
   tx.setText(strMessage);
   LinearLayout LinearLayout_Message = (LinearLayout)pw_Message.getContentView().findViewById(R.id.LinearLayout_Message);
   LinearLayout_Message.setOnClickListener(new OnClickListener(){
    @Override
    public void onClick(View arg0) {
     pw_Message.dismiss(); 
    }});
   pw_Message.setTouchable(true);
   pw_Message.setAnimationStyle(R.style.PopupAnimation);
   // Shown centred over the scroll view; tapping the message layout also dismisses it.
   pw_Message.showAtLocation(main, Gravity.CENTER, 0, 0);
   final android.os.Handler handler = new android.os.Handler();
   // Auto-dismisses after 2000 ms. The isShowing check skips a popup the user already closed, and
   // any exception raised here is ignored.
   handler.postDelayed(new Runnable() {
    @Override
    public void run() {
     try{
     if(pw_Message != null && pw_Message.isShowing())
      pw_Message.dismiss();
     }catch (Exception e) {}
    }
   }, 2000);
  }});
    final ImageButton ShareButton = (ImageButton) mCustomView.findViewById(R.id.ShareButton);
    ShareButton.setOnClickListener(new OnClickListener(){
     @Override
     public void onClick(View view) {
      // The shared text is the DisplayUrl string resource with the ad ID appended, offered through
      // a chooser as plain text.
      String shareText = getResources().getString(R.string.DisplayUrl) + Ad_ID;
   Intent si = new Intent(android.content.Intent.ACTION_SEND);
   si.setType("text/plain");
   si.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
   startActivity(Intent.createChooser(si, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u0627:"));
     }});
    // The custom view is attached only after its favourite and share buttons are wired.
    getActionBar().setCustomView(mCustomView); 
    getActionBar().setDisplayShowCustomEnabled(true); 
    
  context = this;
  // Each lookup creates a fresh tbl_Item and takes the ID of the entry named by a string resource.
  City_ID = new tbl_Item(context).Find(getResources().getString(R.string.CityName)).ID;
  Category_ID = new tbl_Item(context).Find(getResources().getString(R.string.CategoryName)).ID;
        State_ID = new tbl_Item(context).Find(getResources().getString(R.string.StateName)).ID;
  tbl_Config config = new tbl_Config(context).getConfig();
  // Starts from the configured ads URL and page 1. The search fields below decide which ads the
  // similar lookups are filtered by.
  af = new AdFilter();
         af.URL = getResources().getString(R.string.AdsUrl);
         af.pageIndex = 1;
         
         Bundle extras = getIntent().getExtras();
         // A search launch carries "SearchCityName". Each optional field that arrives as an empty
         // string is stored as null, e.g. PriceMin "" becomes null while "5000" is kept.
         if(extras != null && ext.get("SearchCityName") != null){
          af.SearchCityName = extras.getString("SearchCityName");
          af.SearchCategoryID = extras.getString("SearchCategoryID");
    af.State_ID = extras.getString("State_ID").equals("") ? null : extras.getString("State_ID");
    af.PriceType_ID = extras.getString("PriceType_ID").equals("") ? null : extras.getString("PriceType_ID");
    af.PriceMin = extras.getString("PriceMin").equals("") ? null : extras.getString("PriceMin");
    af.PriceMax = extras.getString("PriceMax").equals("") ? null : extras.getString("PriceMax");
    af.SearchText = extras.getString("SearchText").equals("") ? null : extras.getString("SearchText");
         }else{
      // Without search extras the saved config's city is used, or null when no config row exists.
      if(config == null)
       af.SearchCityName = null;
      else
       af.SearchCityName = config.City;
  }

  main = (ScrollView)findViewById(R.id.scrollView1);
  Statistic = new ArrayList<Item>();

        
  Typeface tf = TypeFace.Create(AdDisplay.this);

  TextView Subject = (TextView) findViewById(R.id.subject);
  TextView Price = (TextView) findViewById(R.id.Price);
  TextView PriceRaw = (TextView) findViewById(R.id.PriceRaw);
  TextView DeliveryPrice = (TextView) findViewById(R.id.DeliveryPrice);
  ImageView ImageDelivery = (ImageView) findViewById(R.id.ImageDelivery);
  TextView Status = (TextView) findViewById(R.id.Status);
  TextView State = (TextView) findViewById(R.id.State);
  TextView CreateDate = (TextView) findViewById(R.id.CreateDate);
  // Phone, Email and IsNotReleaseEmail are created in code rather than found in the layout. They
  // go into the AdHolder, and the contact dialog later reads their text.
  TextView Phone = new TextView(AdDisplay.this);
  TextView Email = new TextView(AdDisplay.this);
  TextView IsNotReleaseEmail = new TextView(AdDisplay.this);
  TextView Description = (TextView) findViewById(R.id.Description);
  TextView PriceTitle = (TextView) findViewById(R.id.PriceTitle);
  TextView StateTitle = (TextView) findViewById(R.id.StateTitle);
  TextView DeliveryPriceTitle = (TextView) findViewById(R.id.DeliveryPriceTitle);
  TextView StatusTitle = (TextView) findViewById(R.id.StatusTitle);
  TextView CreateDateTitle = (TextView) findViewById(R.id.CreateDateTitle);
  TableLayout CustomField = (TableLayout) findViewById(R.id.tbl_Fields);
  ImageView ImageGoShop = (ImageView) findViewById(R.id.ImageGoShop);
  ImageView ImageGoZPay = (ImageView) findViewById(R.id.ImageGoZPay);
  ImageView ImageGoVip = (ImageView) findViewById(R.id.ImageGoVip);
        // The map fragment is fetched before the AdHolder is built because the holder receives it
        // as its last argument.
        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
  
  Subject.setTypeface(tf);
  Price.setTypeface(tf);
  DeliveryPrice.setTypeface(tf);
  Status.setTypeface(tf);
  PriceRaw.setTypeface(tf);
  State.setTypeface(tf);
  CreateDate.setTypeface(tf);
  PriceTitle.setTypeface(tf);
  StateTitle.setTypeface(tf);
  DeliveryPriceTitle.setTypeface(tf);
  StatusTitle.setTypeface(tf);
  CreateDateTitle.setTypeface(tf);
  Description.setTypeface(tf);
  
  //Image
  vp = (ViewPager)findViewById(R.id.imagePager);
  // Makes the image pager square at the screen width, e.g. a 720 px wide display gives a 720 x 720
  // pager.
  int w = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
  LayoutParams layoutParams = new LayoutParams(w, w);
  vp.setLayoutParams(layoutParams);
  final ImageAdapter imageAdapter = new ImageAdapter(AdDisplay.this);
  vp.setAdapter(imageAdapter);
  vp.setOnClickListener(new OnClickListener(){
   @Override
   public void onClick(View arg0) {
    Toast.makeText( AdDisplay.this.getApplicationContext(), "Click", Toast.LENGTH_LONG).show();
   }
  });
  // Keeps the dot indicator in step with the pager: the child at the selected position gets
  // drawable b and every other child gets bd. For example, selecting position 2 of 4 lights only
  // the third dot. Linear_Dot is read when a page is selected, so it must be assigned by then;
  // that happens below when an ID exists.
  vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
              @Override
              public void onPageSelected(int position) {
                  int current = position;
                  ViewGroup vg = Linear_Dot;
                  
                  for(int i = 0; i < vg.getChildCount(); i++) {
                      View nextChild = vg.getChildAt(i);
                      if (i == current) {
                          ((ImageView)nextChild).setImageResource(R.drawable.b);
                      } else {
                          ((ImageView)nextChild).setImageResource(R.drawable.bd);
                      }
                  }
              }
          });
         //End Image
        
         final AdHolder ah = new AdHolder(Subject, CreateDate, Price, PriceRaw, DeliveryPrice, ImageDelivery, Status, State, Phone, Email, Description,
           CustomField, new TextView(getApplicationContext()), IsNotReleaseEmail, ImageGoShop, ImageGoZPay, ImageGoVip, TextView_Category, map);
         // Data loading runs only for a non-empty ID. Without one, no ad data is requested, but
         // the call and report buttons below are still wired.
         if(Ad_ID != null && Ad_ID.equals("") == false){
          
           ImageSpinner = (ImageView) findViewById(R.id.ImageSpinner);
           
           //start rotation animation
           RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
           // The loading image turns a full circle every 700 ms around its own centre at a
           // constant speed and repeats indefinitely.
           anim.setInterpolator(new LinearInterpolator());
           anim.setRepeatCount(Animation.INFINITE);
           anim.setDuration(700l);

           //Setup anim with desired properties
           anim.setStartOffset(0);
           
           ImageSpinner.setAnimation(anim);
           //Start animation
           ImageSpinner.startAnimation(anim);
           
           Linear_Dot = (LinearLayout)findViewById(R.id.Linear_Dot);

           // Built here so that onStart, which follows onCreate, connects it. Without an ID the
           // client stays null and no location is requested.
           googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
          
           // Loads the ad into the AdHolder views. The filter, favourite button, scroll view and
           // progress dialog are passed along, and the remaining slots get null or new views that
           // are not in the layout.
           new Ad().Find(AdDisplay.this, getResources().getString(R.string.AdUrl) + "C=" + Ad_ID, ah, Statistic, af, new TextView(AdDisplay.this),
             new TextView(AdDisplay.this), new LinearLayout(AdDisplay.this), FavButton, main, dialog, null, null, 
             null, null, null, null);
           
           // Loads the ad's attachments into the pager and its adapter, passing the dot container
           // so the indicator can be filled.
           new tbl_Attachement().Find(AdDisplay.this, getResources().getString(R.string.AttachementsUrl) + "C=" + Ad_ID, 0, vp,
             imageAdapter, AdDisplay.this, Linear_Dot);
           
           LinearLayout phv = (LinearLayout)findViewById(R.id.Linear_ParentSimilar);
           LinearLayout hv = (LinearLayout)findViewById(R.id.Linear_AdSimilar);
           // The two similar-ad lists load the same way from different base URLs. Each list gets a
           // row container and the parent layout that holds it.
           new AdSimilar().Find(AdDisplay.this, getResources().getString(R.string.AdsSimilarUrl) + "C=" + Ad_ID, hv, phv, af);
           
           LinearLayout phvs = (LinearLayout)findViewById(R.id.Linear_ParentSimilarOfShop);
           LinearLayout hvs = (LinearLayout)findViewById(R.id.Linear_AdSimilarOfShop);
           new AdSimilar().Find(AdDisplay.this, getResources().getString(R.string.AdsSimilarOfShopUrl) + "C=" + Ad_ID, hvs, phvs, af);
           
           TextView ts = (TextView)findViewById(R.id.TextView_Similar);
           TextView tss = (TextView)findViewById(R.id.TextView_SimilarOfShop);
           ts.setTypeface(tf);
           tss.setTypeface(tf);
            
    
         }
         
    ImageView ImageCall = (ImageView)findViewById(R.id.ImageCall);
    ImageCall.setOnClickListener(new OnClickListener() {
       public void onClick(View v) {
        // Builds a new contact dialog on every tap, so the values shown are read at tap time
        // rather than when the activity was created.
        pw_Dialog = new Dialog(AdDisplay.this);
           pw_Dialog.requestWindowFeature(1);
           pw_Dialog.setContentView(R.layout.popup_call);
               pw_Dialog.getWindow().getAttributes().windowAnimations= R.style.PopupAnimation;
               pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
               // Copies the current window attributes and overrides them so the dialog is centred,
               // full width and only as tall as its content.
               WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
             lp.copyFrom(pw_Dialog.getWindow().getAttributes());
             lp.gravity= Gravity.CENTER; 
             lp.width= LayoutParams.MATCH_PARENT;
             lp.height= LayoutParams.WRAP_CONTENT;
               pw_Dialog.getWindow().setAttributes(lp);

               Button CallCancel = (Button)pw_Dialog.findViewById(R.id.CallCancel);
         TextView phone = (TextView)pw_Dialog.findViewById(R.id.Phone);
      TextView sms = (TextView)pw_Dialog.findViewById(R.id.SMS);
      TextView email = (TextView)pw_Dialog.findViewById(R.id.Email);
      
      // The dialog shows the text held by the AdHolder's code-created Phone and Email views, which
      // is whatever the ad load put there before the tap.
      phone.setText(ah.Phone.getText().toString());
      sms.setText(ah.Phone.getText().toString());
      email.setText(ah.Email.getText().toString());

      phone.setTypeface(tf);
      sms.setTypeface(tf);
      email.setTypeface(tf);
      CallCancel.setTypeface(tf);
      ((TextView)pw_Dialog.findViewById(R.id.TextTitle)).setTypeface(tf);
      ((TextView)pw_Dialog.findViewById(R.id.PhoneTitle)).setTypeface(tf);
      ((TextView)pw_Dialog.findViewById(R.id.SMSTitle)).setTypeface(tf);
      ((TextView)pw_Dialog.findViewById(R.id.EmailTitle)).setTypeface(tf);
               
               CallCancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                  pw_Dialog.dismiss();
                }
               });
               
     LinearLayout Row_Phone = (LinearLayout)pw_Dialog.findViewById(R.id.Row_Phone);
     Row_Phone.setOnClickListener(new OnClickListener(){
        public void onClick(View v) {
         int HOUR=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
         // Calls are allowed only from 07:00 to 22:59 local time. For example, HOUR 22 passes,
         // while 23 or 6 goes to the error popup instead.
         if(HOUR>=7 && HOUR<23)
         {
          ImageView ImageGoZPay = (ImageView)findViewById(R.id.ImageGoZPay);
          // When ImageGoZPay's tag equals "1", the call starts at once. Any other tag, including
          // none, shows the warning dialog first, and only its accept button places the call.
          if(ImageGoZPay.getTag() != null && ImageGoZPay.getTag().equals("1"))
          {
          Intent callIntent = new Intent(Intent.ACTION_VIEW); 
          // The number comes from the AdHolder's Phone view and is passed through
          // Number.toEnglishNumber before the tel: URI is built. It is then offered through a
          // chooser.
          callIntent.setData(Uri.parse("tel:" + ir.BRARENEX.Common.Number.toEnglishNumber(
            Phone.getText().toString())));  
          startActivity(Intent.createChooser(callIntent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0645\u0627\u0633:"));  
          }
          else
          {
           //show warning for police
           pw_Dialog_Warning = new Dialog(AdDisplay.this);
              pw_Dialog_Warning.requestWindowFeature(1);
              pw_Dialog_Warning.setContentView(R.layout.popup_police_warning);
                  pw_Dialog_Warning.getWindow().getAttributes().windowAnimations= R.style.PopupAnimation;
                  pw_Dialog_Warning.getWindow().setBackgroundDrawable(new ColorDrawable(0));       
                  TextView tv = (TextView)pw_Dialog_Warning.findViewById(R.id.tv1);
                  tv.setTypeface(tf);
                  TextView tv1 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv2);
                  tv1.setTypeface(tf);
                  TextView tv2 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv3);
                  tv2.setTypeface(tf);
                  TextView tv3 = (TextView)pw_Dialog_Warning.findViewById(R.id.tv4);
                  tv3.setTypeface(tf);
                  Button btnAccept = (Button)pw_Dialog_Warning.findViewById(R.id.btnAccept);
                  btnAccept.setTypeface(tf);
                  btnAccept.setOnClickListener(new OnClickListener(){
                         @Override
                      public void onClick(View v) {
                    pw_Dialog_Warning.dismiss();
           Intent callIntent = new Intent(Intent.ACTION_VIEW); 
           callIntent.setData(Uri.parse("tel:" + ir.BRARENEX.Common.Number.toEnglishNumber(
             Phone.getText().toString()))); 
           startActivity(Intent.createChooser(callIntent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0645\u0627\u0633:"));
                      }
                      });
                  
                  Button btnCancel = (Button)pw_Dialog_Warning.findViewById(R.id.btnCancel);
                  btnCancel.setTypeface(tf);
                  btnCancel.setOnClickListener(new OnClickListener(){
                   @Override
                   public void onClick(View v) {
                 pw_Dialog_Warning.dismiss();
                   }
                  });
                  
                  pw_Dialog_Warning.show();
          }
         }
         else
         {
          // Outside the allowed hours the contact dialog closes and an error popup is shown. It is
          // stored in pw_Mesasge so the back key can close it, and it has no timer.
          pw_Dialog.dismiss();
          LayoutInflater inflater = (LayoutInflater)
          getSystemService(AdDisplay.this.LAYOUT_INFLATER_SERVICE);
          pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          TextView tx = (TextView)pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
          tx.setTypeface(tf);
          tx.setText("\u0627\u06a9\u0646\u0648\u0646 \u0632\u0645\u0627\u0646 \u0645\u0646\u0627\u0633\u0628\u06cc \u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0633 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.");
          LinearLayout LinearLayout_Message = (LinearLayout)pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
          LinearLayout_Message.setOnClickListener(new OnClickListener(){
           @Override
           public void onClick(View arg0) {
            pw_Mesasge.dismiss(); 
           }});
          pw_Mesasge.setTouchable(true);
          pw_Mesasge.setAnimationStyle(R.style.PopupAnimation);
          pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
         }
        }});
     
     LinearLayout Row_SMS = (LinearLayout)pw_Dialog.findViewById(R.id.Row_SMS);
     Row_SMS.setOnClickListener(new OnClickListener(){
        public void onClick(View v) {
          LinearLayout LinearLayout_SMS = (LinearLayout)v;
    TextView tv = (TextView)LinearLayout_SMS.findViewById(R.id.SMS);
    String number = tv.getText().toString();
    Intent callIntent = new Intent(Intent.ACTION_VIEW); 
    // The sms: URI is built from the AdHolder's Phone view, the same source the call row uses.
    callIntent.setData(Uri.parse("sms:" + ir.BRARENEX.Common.Number.toEnglishNumber(
      Phone.getText().toString()))); 
    startActivity(Intent.createChooser(callIntent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u067e\u06cc\u0627\u0645\u06a9:"));  
        }});
     
     LinearLayout Row_Email = (LinearLayout)pw_Dialog.findViewById(R.id.Row_Email);
     Row_Email.setOnClickListener(new OnClickListener(){
        public void onClick(View v) {
                   Intent email = new Intent(Intent.ACTION_SEND);
                   // The recipient is the text of the Email view inside the tapped row. Subject
                   // and body are sent empty.
                   email.putExtra(Intent.EXTRA_EMAIL, new String[]{((TextView)((LinearLayout)v).findViewById(R.id.Email)).getText().toString()});
                   email.putExtra(Intent.EXTRA_SUBJECT, "");
                   email.putExtra(Intent.EXTRA_TEXT, "");

                   //need this to prompts email client only
                   email.setType("message/rfc822");

                   startActivity(Intent.createChooser(email, "\u0627\u0646\u062a\u062e\u0627\u0628 \u067e\u0633\u062a \u0627\u0644\u06a9\u062a\u0631\u0648\u0646\u06cc\u06a9\u06cc:"));    
        }});
     
     // When the ad's IsNotReleaseEmail text is "1", every child of the email title's parent layout
     // is removed, so that row shows nothing.
     if(ah.IsNotReleaseEmail.getText().toString().equals("1")){
      LinearLayout tv = (LinearLayout) ((TextView) pw_Dialog.findViewById(R.id.EmailTitle)).getParent();
      tv.removeAllViews();
     }
    
               pw_Dialog.show();
         }});

    ImageView ImageReportAd = (ImageView)findViewById(R.id.ImageReportAd);
    ImageReportAd.setOnClickListener(new OnClickListener() {
       @SuppressWarnings("deprecation")
  public void onClick(View v) {
              // The report dialog is sized to the screen width minus 10 px, e.g. 1080 px becomes
              // 1070 px, and its height wraps the content.
              Display display = ((WindowManager) getWindowManager()).getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int scrWidth = size.x;

        int y = size.y;

  pw_Dialog = new Dialog(AdDisplay.this);
     pw_Dialog.requestWindowFeature(1);
     pw_Dialog.setContentView(R.layout.popup_reportad);
         pw_Dialog.getWindow().getAttributes().windowAnimations= R.style.PopupAnimation;
         pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pw_Dialog.getWindow().setLayout(scrWidth - 10, LayoutParams.WRAP_CONTENT);
              TextView Subject = (TextView)pw_Dialog.findViewById(R.id.Subject);
              ImageView Icon = (ImageView)pw_Dialog.findViewById(R.id.Icon);
              Subject.setTypeface(tf);
              Icon.setImageResource(R.drawable.tick);
              Subject.setText("\u06af\u0632\u0627\u0631\u0634 \u0622\u06af\u0647\u06cc !");

              final EditText EditText_Other = (EditText)pw_Dialog.findViewById(R.id.EditText_Other);
              String repAdOtherName = getResources().getString(R.string.ReportAd_Other_Name);
              Spinner Spinner_ReportAd = (Spinner)pw_Dialog.findViewById(R.id.Spinner_ReportAd);
    //bind report ad
    long ReportAd_ID = new tbl_Item(AdDisplay.this).Find(getResources().getString(R.string.ReportAdName)).ID;
    // The report reasons are the tbl_ItemValue rows under the item named by the ReportAdName
    // resource.
    final List<tbl_ItemValue> ReportAds = new tbl_ItemValue(AdDisplay.this).Select(ReportAd_ID, -1);
    List<String> ReportAdsTypes = new ArrayList<String>();
    for(int i = 0; i < ReportAds.size(); i++)
    {
     // the "other" entry is shown last, under its display name
     if(repAdOtherName.equals(ReportAds.get(i).Name))
     {
      repAdOtherName = ReportAds.get(i).Display_Name;
      continue;
     }
     
     ReportAdsTypes.add(ReportAds.get(i).Display_Name);
    }
    // The "other" label is always appended last. If no row matched ReportAd_Other_Name, the label
    // stays as that resource string itself.
    ReportAdsTypes.add(repAdOtherName);            
    final String repAdOtherDisplayName = repAdOtherName;
    ArrayAdapter<String> ReportAdAdapter = new ArrayAdapter<String>(AdDisplay.this, android.R.layout.simple_spinner_item, ReportAdsTypes);
    ReportAdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    Spinner_ReportAd.setAdapter(ReportAdAdapter); 
    Spinner_ReportAd.setOnItemSelectedListener(new OnItemSelectedListener(){
     @Override
     public void onItemSelected(AdapterView<?> arg0, View arg1,
       int arg2, long arg3) {
      // The free-text box is visible only while the selected label equals the "other" display
      // name. INVISIBLE keeps its space in the layout, so the dialog does not resize.
      if(Spinner_ReportAd.getSelectedItem().toString().equals(repAdOtherDisplayName))
      {
       EditText_Other.setVisibility(LinearLayout.VISIBLE);
      }
      else{
       EditText_Other.setVisibility(LinearLayout.INVISIBLE);
      }
     }
     @Override
     public void onNothingSelected(AdapterView<?> arg0) {}});
    
    EditText_Other.setTypeface(tf);
    
    // Captured into a final local so the background send can use it.
    final String Ad_ID_Report = Ad_ID;
              final String ActAddress = getResources().getString(R.string.SaveReportAd);


              ((TextView)pw_Dialog.findViewById(R.id.ReportAdTitle)).setTypeface(tf);
              Button ReportAdSave = (Button)pw_Dialog.findViewById(R.id.ReportAdSave);
              ReportAdSave.setTypeface(tf);
              ReportAdSave.setOnClickListener(new OnClickListener() {
     public void onClick(View v) {
      // The progress dialog cannot be cancelled. The worker thread dismisses it on the UI thread
      // once SendReportAd returns, and because SendReportAd catches every exception, that
      // dismissal always runs.
      dialog = ProgressDialog.show(AdDisplay.this, "", "\u062f\u0631\u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u06af\u0632\u0627\u0631\u0634....", false);
               Thread thread = new Thread(new Runnable(){
                  @Override
                  public void run() {
                  SendReportAd();
                  runOnUiThread(new Runnable() {
       public void run() {
          if (dialog.isShowing()) dialog.dismiss();
       }
                 });
                  }
        });
              thread.start();
     }
     // Runs on the worker thread. It maps the selected label back to a reason ID by its
     // Display_Name and posts a multipart form with Ad_ID, ReportAdType_ID and ReportAd_Other. It
     // then shows a success or error popup on the UI thread, depending on the reply.
     public void SendReportAd()
     {
    try{
     String repAdOtherName = getResources().getString(R.string.ReportAd_Other_Name);
     String ReportAd_Other = "";
     // ReportAdType_ID stays 0 and ReportAd_Other stays empty when no row's Display_Name equals
     // the selected label, e.g. the fallback "other" label used when no row carried that name.
     long ReportAdType_ID = 0;
     String selItem = Spinner_ReportAd.getSelectedItem().toString();

     //bind report ad
     long ReportAd_ID = new tbl_Item(AdDisplay.this).Find(getResources().getString(R.string.ReportAdName)).ID;
           List<tbl_ItemValue> ReportAds = new tbl_ItemValue(AdDisplay.this).Select(ReportAd_ID, -1);
           for(int i = 0; i < ReportAds.size(); i++)
           {
            if(selItem.equals(ReportAds.get(i).Display_Name))
            {
             ReportAdType_ID = ReportAds.get(i).ID;
             // The free text is URL-encoded and sent only when the matched row is the "other"
             // reason; every other reason sends an empty string.
             if(repAdOtherName.equals(ReportAds.get(i).Name))
             {
              ReportAd_Other = URLEncoder.encode(EditText_Other.getText().toString());
             }
            }
           }
           
           
     HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ActAddress);
                MultipartEntity multipartEntity = new MultipartEntity();
                
                multipartEntity.addPart("Ad_ID", new StringBody(Ad_ID_Report));
                multipartEntity.addPart("ReportAdType_ID", new StringBody(String.valueOf(ReportAdType_ID)));
                multipartEntity.addPart("ReportAd_Other", new StringBody(ReportAd_Other));

                httpPost.setEntity(multipartEntity);
                
                // The request blocks the worker thread until the server answers or throws. A
                // thrown exception ends the send with no popup, leaving only the progress dialog
                // dismissal.
                HttpResponse httpResponse = httpClient.execute(httpPost);
            resEntity = httpResponse.getEntity(); 

                //fetch response data
                InputStream httpResponseStream = httpResponse.getEntity().getContent();
                
    String returnData = "";
            // Decodes the reply as ISO-8859-1 and appends "\n" after every line, so a body of
            // exactly "1" becomes "1\n".
            BufferedReader httpResponseReader = 
                    new BufferedReader(new InputStreamReader(httpResponseStream, "iso-8859-1"), 8);
            for (String line = null; (line = httpResponseReader.readLine()) != null;) 
              returnData += line + "\n";
            httpResponseStream.close();
            
            // Only that exact reply counts as success. Any other body, including "1" followed by
            // more lines or an empty body, takes the error branch.
            if(returnData.equals("1\n"))
            {
             pw_Dialog.dismiss();
             final LayoutInflater inflater = (LayoutInflater)
             getSystemService(AdDisplay.this.LAYOUT_INFLATER_SERVICE);
             // PopupWindow views must be created and shown on the UI thread, so both result
             // branches post their popup through runOnUiThread.
             runOnUiThread(new Runnable() {
      public void run() {
                try{
        pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_message, null, false),
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tx = (TextView)pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
        tx.setTypeface(tf);
        tx.setText("\u06af\u0632\u0627\u0631\u0634 \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f.");
        LinearLayout LinearLayout_Message = (LinearLayout)pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
        LinearLayout_Message.setOnClickListener(new OnClickListener(){
         @Override
         public void onClick(View arg0) {
          pw_Mesasge.dismiss(); 
         }});
        pw_Mesasge.setTouchable(true);
        pw_Mesasge.setAnimationStyle(R.style.PopupAnimation);
        pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
        
        final android.os.Handler hndl = new android.os.Handler();
        hndl.postDelayed(new Runnable() {
         @Override
         public void run() {
          try{
          if(pw_Mesasge != null && pw_Mesasge.isShowing())
           pw_Mesasge.dismiss();
          }catch (Exception e) {}
         }
        }, 2000);
                }catch(Exception ex) {
                 ex.printStackTrace();
                }
      }
            });
            }
            else 
            {
             // The error popup stays until it is tapped or the back key closes it; unlike the
             // success popup, it has no auto-dismiss timer.
             pw_Dialog.dismiss();
             final LayoutInflater inflater = (LayoutInflater)
             getSystemService(AdDisplay.this.LAYOUT_INFLATER_SERVICE);
             runOnUiThread(new Runnable() {
      public void run() {
                try{
        pw_Mesasge = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tx = (TextView)pw_Mesasge.getContentView().findViewById(R.id.TextView_Message);
        tx.setTypeface(tf);
        tx.setText("\u0641\u0639\u0644\u0627 \u0627\u0631\u0633\u0627\u0644 \u06af\u0632\u0627\u0631\u0634 \u0627\u0645\u06a9\u0627\u0646 \u067e\u0630\u06cc\u0631 \u0646\u06cc\u0633\u062a.");
        LinearLayout LinearLayout_Message = (LinearLayout)pw_Mesasge.getContentView().findViewById(R.id.LinearLayout_Message);
        LinearLayout_Message.setOnClickListener(new OnClickListener(){
         @Override
         public void onClick(View arg0) {
          pw_Mesasge.dismiss(); 
         }});
        pw_Mesasge.setTouchable(true);
        pw_Mesasge.setAnimationStyle(R.style.PopupAnimation);
        pw_Mesasge.showAtLocation(main, Gravity.CENTER, 0, 0);
                }catch(Exception ex) {
                 ex.printStackTrace();
                }
      }
            });
            }
    }catch(Exception ex) {}
     }
              });

              Button ReportAdCancel = (Button)pw_Dialog.findViewById(R.id.ReportAdCancel);
              ReportAdCancel.setTypeface(tf);
              ReportAdCancel.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            pw_Dialog.dismiss();
         }
              });

              pw_Dialog.show();
       }});
  } else {
   // With no network only this toast appears, and none of the buttons or loads above are set up.
   Toast.makeText(this, "\u0627\u0631\u062a\u0628\u0627\u0637 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc \u0642\u0637\u0639 \u0645\u06cc \u0628\u0627\u0634\u062f", Toast.LENGTH_LONG).show();
  }
 }

 /**
  * Reports the menu as shown without inflating any items here.
  */
 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
    return true;
 }
 
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  // An item titled "" or "100" closes the activity.
  if(item.getTitle().equals("") || item.getTitle().equals("100"))
   finish();
  else if(item.getTitle().equals("Fav"))
  {
   SharedPreferences settings = getSharedPreferences("FavInfo", Context.MODE_PRIVATE);
   String Fav= settings.getString("Fav", "");
   if(Fav== null) Fav= "";
   //favorite ads
   String[] spl = Fav.split(";");
   int i = 0;
   for(; i < spl.length; i++)
   {
    if(spl[i].equals(Ad_ID))
     break;
   }
   if(i >= spl.length)
    Fav= Fav + Ad_ID + ";";

   SharedPreferences.Editor editor = settings.edit();
   editor.putString("Fav", Fav);
   editor.commit();
   
   LayoutInflater inflater = (LayoutInflater)
   getSystemService(LAYOUT_INFLATER_SERVICE);
   // Shows the same "added" feedback as the button even when the ID was already present. There is
   // no auto-dismiss timer here, so a tap closes it.
   pw_Message = new PopupWindow(inflater.inflate(R.layout.popup_message, null, false),
   LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
   TextView tx = (TextView)pw_Message.getContentView().findViewById(R.id.TextView_Message);
   tx.setTypeface(tf);
   tx.setText("\u0628\u0647 \u0644\u06cc\u0633\u062a \u062f\u0644\u062e\u0648\u0627\u0647 \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f.");
   LinearLayout LinearLayout_Message = (LinearLayout)pw_Message.getContentView().findViewById(R.id.LinearLayout_Message);
   LinearLayout_Message.setOnClickListener(new OnClickListener(){
    @Override
    public void onClick(View arg0) {
     pw_Message.dismiss(); 
    }});
   pw_Message.setTouchable(true);
   pw_Message.setAnimationStyle(R.style.PopupAnimation);
   pw_Message.showAtLocation(main, Gravity.CENTER, 0, 0);
  }
  else if(item.getTitle().equals("Share"))
  {
  }
  
    return super.onOptionsItemSelected(item);
 }
 
 @Override
 public void onBackPressed() {
  
  // Back first closes an open pw_Mesasge popup; only a second press leaves the activity.
  if(pw_Mesasge != null && pw_Mesasge.isShowing())
  {
   pw_Mesasge.dismiss();
  }
  else
  {
   // A favourite change made with the action bar button is reported to the caller as RESULT_OK
   // with SaveComplete "1" before the activity finishes.
   if(isFavChanged)
   {
    Intent resultIntent = new Intent();
    resultIntent.putExtra("SaveComplete", "1");
    setResult(Activity.RESULT_OK, resultIntent);
    finishActivity(Activity.RESULT_OK);
   }
   
   finish();
  }
 }

 @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
 }
 
 @Override
 public boolean onKeyDown(int keycode, KeyEvent e) {
     // The hardware menu key is consumed here so it does nothing; all other keys go to the default
     // handling.
     switch(keycode) {
         case KeyEvent.KEYCODE_MENU:
             return true;
     }
     return super.onKeyDown(keycode, e);
 }
 
 private float initialXpoint;
 private float initialYpoint;
 /**
  * Dot indicator container. It is assigned in onCreate only when an ad ID exists and is read by
  * the pager's page listener.
  */
 private LinearLayout Linear_Dot;
    /**
     * Image pager, made square in onCreate and filled by the attachment lookup.
     */
    ViewPager vp;
}
