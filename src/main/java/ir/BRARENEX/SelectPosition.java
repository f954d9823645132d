/*
 * A map screen where the user picks a single location and returns it to the calling activity. Map
 * taps (or a "lat&lng" string passed in the intent) set SelectedPoint, move one marker there and
 * hand the point to GoogleParser.GetCity along with two GoogleMapItem holders. The first location
 * fix centres the camera once, after which the location client disconnects. On OK, the English
 * locality is normalised, looked up in the item tables, and returned with the coordinates through
 * setResult.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.GoogleMap.CustomMarker;
import ir.BRARENEX.GoogleMap.GoogleMapItem;
import ir.BRARENEX.GoogleMap.GoogleParser;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own location client callback and location listener, so googleApiClient must be built
 * in initiateMap before onStart connects it.
 */
public class SelectPosition extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	RelativeLayout main;
	Context context;
	final String TAG = "mapactivity";
	TextView TextView_MessageTitle;
	Button OK, Cancel;
	Typeface tf;
	Dialog pw_Dialog;
	/**
	 * "0" picks the first of two titles and messages; any other value picks the second.
	 */
	String tType = "0";
	GoogleMap googleMap;
	GoogleApiClient googleApiClient;
	LocationRequest locationRequest;
	/**
	 * Null until the user taps the map or a valid "LatLng" extra is parsed; OK refuses to return a
	 * result while it is null.
	 */
	LatLng SelectedPoint;
	/**
	 * English and Persian address holders, handed to GetCity and read back by the OK handler.
	 */
	GoogleMapItem gmi_en, gmi_fa;
    Locale locale;
    CameraUpdate cu;
    /**
     * Created lazily by setUpMarkersHashMap, so it stays null until the first marker is added.
     */
    HashMap<CustomMarker, Marker> markersHashMap;
    Iterator<Map.Entry<CustomMarker, Marker>> iter;
    /**
     * The one marker currently on the map; replaced on each tap by setMarkerPosition.
     */
    CustomMarker customMarker;

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop so no location updates arrive while the activity is
        // stopped.
        googleApiClient.disconnect();
        super.onStop();
    }

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Asks for high-accuracy fixes every 1000 ms; onLocationChanged disconnects after the
		// first fix, so in practice at most one is handled.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(1000);
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		CameraPosition cameraPosition;
		if (location != null) {
			cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(17).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		if (SelectedPoint != null) {
			cameraPosition = new CameraPosition.Builder().target(SelectedPoint).zoom(17).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			setMarkerPosition(SelectedPoint);
		}
		// Disconnecting stops further updates, so the camera is not pulled back while the user
		// pans.
		googleApiClient.disconnect();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout is inflated with the updated
        // configuration.
        String languageToLoad = "fa_";
        locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.selectposition);
		// initiate must run first: it sets context and tf, which the map click handler and
		// addMarker use.
		initiate();
		initiateMap();
	}

	private void initiateMap() {
		// A null map ends the activity at once, and googleApiClient is then never built.
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Each listener removes itself on the first layout pass; removeOnGlobalLayoutListener
			// exists only from API 16, so older devices use the deprecated name.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(R.id.map).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						findViewById(R.id.map).getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			} else {
				findViewById(R.id.map).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						findViewById(R.id.map).getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setTiltGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.setMyLocationEnabled(true);
			googleMap.setTrafficEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setIndoorEnabled(true);
			googleMap.setBuildingsEnabled(false);
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					ShowWating();
					SelectedPoint = point;
					new GoogleParser().GetCity(context, SelectedPoint, main, gmi_en, gmi_fa);
					setMarkerPosition(point);
				}
			});
			googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
	}

	/**
	 * Adds a 48dp spinning image centred in the main layout; each call adds another view, and main
	 * is assigned here before GetCity receives it.
	 */
	private void ShowWating() {
        final float Scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; at density 2.0, 48 * 2.0 + 0.5 = 96.5, truncated to
        // 96.
        int dp48 = (int) ((48 * Scale) + 0.5f);
		main = (RelativeLayout) findViewById(R.id.main);
		ImageView imgSpinner = new ImageView(context);
		imgSpinner.setId(R.id.imgSpinner);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp48, dp48);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		imgSpinner.setLayoutParams(lp);
		imgSpinner.setBackgroundResource(R.drawable.imgspinner);
		main.addView(imgSpinner);
		// One full turn around the view's centre every 700 ms, repeated with no end and no easing.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		anim.setStartOffset(0);
		imgSpinner.setAnimation(anim);
		imgSpinner.startAnimation(anim);
	}

    /**
     * Every CustomMarker here has the id "marker", so removeMarker always finds and removes the
     * previous one before the new one is added.
     */
    void setMarkerPosition(LatLng point){
        // On the first call customMarker is null, but removeMarker returns early because
        // markersHashMap is still null.
        removeMarker(customMarker);
        customMarker = new CustomMarker("marker", "" , point.latitude, point.longitude, null);
        addMarker(customMarker);
    }

    public void addMarker(CustomMarker customMarker){
        final float Scale = context.getResources().getDisplayMetrics().density;
        // 12dp in pixels; at density 1.5 this gives 18.5, truncated to 18.
        int pixl12 = (int) ((12 * Scale) + 0.5f);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(200, 50, conf);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(pixl12);
        canvas.drawText("محل انتخاب شده", 0, 50, paint);

        MarkerOptions markerOption = new MarkerOptions().position(new LatLng(customMarker.getCustomMarkerLatitude(), customMarker.getCustomMarkerLongitude())).icon(BitmapDescriptorFactory.defaultMarker()).title("محل انتخاب شده");

        // The map returns the Marker handle, which is kept so the marker can later be removed from
        // the map.
        Marker newMark = googleMap.addMarker(markerOption);

        addMarkerToHashMap(customMarker, newMark);
    }

    public void removeMarker(CustomMarker customMarker) {
        // Looks the marker up by id, removes it from the map, then drops its map entry.
        if ((markersHashMap != null) && (findMarker(customMarker) != null)) {
            findMarker(customMarker).remove();
            markersHashMap.remove(customMarker);
        }
    }

    public void setUpMarkersHashMap() {
        if (markersHashMap == null)
            markersHashMap = new HashMap<CustomMarker, Marker>();
    }

    public void addMarkerToHashMap(CustomMarker customMarker, Marker marker) {
        setUpMarkersHashMap();
        markersHashMap.put(customMarker, marker);
    }

    /**
     * Scans every entry and returns the first Marker whose key has the same id, or null; it
     * matches by id, not by key identity, and needs markersHashMap to be non-null.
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

	@SuppressLint("InflateParams")
    private void initiate() {
		context = this;
		tf = TypeFace.Create(context);

		// Colours the action bar and swaps its title for a custom view, whose TextView later
		// receives the title chosen from tType.
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_position, null);

		TextView_MessageTitle = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitle);
		TextView_MessageTitle.setTypeface(tf);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		gmi_en = new GoogleMapItem();
		gmi_fa = new GoogleMapItem();
		OK = (Button) findViewById(R.id.OK);
		Cancel = (Button) findViewById(R.id.Cancel);
		OK.setTypeface(tf);
		Cancel.setTypeface(tf);

		Cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Without a point, shows a full-screen message for two seconds; with one, returns the
		// coordinates and, when it can, the matched city.
		OK.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (SelectedPoint == null) {
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);

					pw_Dialog = new Dialog(context);
					pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pw_Dialog.setContentView(R.layout.popup_error);
					pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
					pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// Fills the whole screen so the transparent background covers the activity.
					pw_Dialog.getWindow().setLayout(size.x, size.y);

					TextView tx = (TextView) pw_Dialog.findViewById(R.id.TextView_Message);
					tx.setTypeface(tf);

					if (tType.equals("0")) {
						tx.setText("ابتدا محل آگهی را از روی نقشه انتخاب نمایید.");
					} else {
						tx.setText("ابتدا محل فروشگاه را از روی نقشه انتخاب نمایید.");
					}

					LinearLayout li = (LinearLayout) pw_Dialog.findViewById(R.id.LinearLayout_Message);
					li.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View arg0) {
							pw_Dialog.dismiss();
						}
					});

					pw_Dialog.show();
					// Closes the dialog after 2000 ms unless a tap on the message closed it first;
					// any exception during dismissal is ignored.
					Handler hndl = new Handler();
					hndl.postDelayed(new Runnable() {
						public void run() {
							try {
								if (pw_Dialog != null)
									if (pw_Dialog.isShowing())
										pw_Dialog.dismiss();
							} catch (Exception ex) {}
						}
					}, 2000);
				} else {
					// Any field containing "unname" is blanked; for example "Unnamed Road"
					// lowercases to "unnamed road" and becomes "". The city comes from the English
					// holder, the route and premise from the Persian one.
					String rc = gmi_en.locality.toLowerCase();
					if (rc.contains("unname"))
						rc = "";

					String st = gmi_fa.route.toLowerCase();
					if (st.contains("unname"))
						st = "";

					String adr = gmi_fa.premise.toLowerCase();
					if (adr.contains("unname"))
						adr = "";

					// An empty city skips the table lookup, and the else branch returns only
					// latitude and longitude.
					if (!rc.equals("")) {
						// Map the map service's city spellings to the names stored in the item table
						if (rc.equals("esfahan"))
							rc = "esfehan";
						else if (rc.equals("hamadan"))
							rc = "hamedan";
						else if (rc.equals("ardabil"))
							rc = "ardebil";
						else if (rc.equals("dezful"))
							rc = "dezfol";
						else if (rc.equals("yasouj"))
							rc = "yasuj";
						else if (rc.equals("nishapur"))
							rc = "neyshabor";
						else if (rc.equals("shushtar"))
							rc = "shoshtar";
						else if (rc.equals("baneh"))
							rc = "bane";
						else if (rc.equals("asalouyeh"))
							rc = "asalooye";
						else if ((rc.equals("gonbad-e kavous")) || (rc.equals("gonbadekavous")) || (rc.equals("kavous")))
							rc = "gonbadkavoos";
						else if ((rc.equals("masjed soleyman")) || (rc.equals("masjedsoleyman")) || (rc.equals("soleyman")))
							rc = "masjedsoleyman";
						else if ((rc.equals("shahr-e kord")) || (rc.equals("shahrekord")) || (rc.equals("kord")))
							rc = "shahrkord";
						else if ((rc.equals("bandar abbas")) || (rc.equals("bandarabbas")) || (rc.equals("abbas")))
							rc = "bandarabbas";
						else if ((rc.equals("qa' emshahr")) || (rc.equals("qa'emshahr")) || (rc.equals("qa emshahr")) || (rc.equals("qaemshahr")))
							rc = "ghaemshahr";

						Intent resultIntent = new Intent();

                        try {
                            // Finds the item named by R.string.CityName, then the value under it
                            // that matches rc; the extra city fields are set only when both
                            // lookups succeed.
                            tbl_Item cityName = new tbl_Item(context).Find(getResources().getString(R.string.CityName));
                            if (cityName != null) {
                                tbl_ItemValue city = new tbl_ItemValue(context).Find(cityName.ID, rc , true);
                                if (city != null){
                                    resultIntent.putExtra("FromPosition", "1");
                                    resultIntent.putExtra("cityID", city.ID);
                                    resultIntent.putExtra("cityName",  city.Display_Name);
                                    resultIntent.putExtra("stateName",  st);
                                    resultIntent.putExtra("addressName",  adr);
                                }
                            }
                        } catch (Exception e) {}

						// Coordinates are added on every path, whether or not a city matched.
						resultIntent.putExtra("latitude", SelectedPoint.latitude);
						resultIntent.putExtra("longitude", SelectedPoint.longitude);
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("latitude", SelectedPoint.latitude);
						resultIntent.putExtra("longitude", SelectedPoint.longitude);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}
			}
		});

		// Expects "LatLng" as "latitude&longitude", for example "35.7&51.4"; an empty string or
		// any split not giving exactly two parts leaves SelectedPoint null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.get("LatLng") != null) {
				String LatLngPos = extras.getString("LatLng");
				if (!LatLngPos.equals("")) {
					String[] spl = LatLngPos.split("&");
					if (spl.length == 2) {
						SelectedPoint = new LatLng(Double.valueOf(spl[0]), Double.valueOf(spl[1]));
						// Starts the same spinner-and-address lookup as a map tap, so OK can
						// return a city for a preset point without a new tap.
						ShowWating();
						new GoogleParser().GetCity(context, SelectedPoint, main, gmi_en, gmi_fa);
					}
				}
			}
		}

		if (extras != null) {
			if (extras.get("tType") != null) {
				tType = extras.getString("tType");
			}
		}

		// tType is read before this point, so the title follows the caller's extra and falls back
		// to "0".
		if (tType.equals("0")) {
			TextView_MessageTitle.setText("انتخاب محل آگهی");
		} else {
			TextView_MessageTitle.setText("انتخاب محل فروشگاه");
		}
	}
}
