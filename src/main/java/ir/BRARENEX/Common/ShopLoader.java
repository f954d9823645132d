/*
 * Downloads one page of shops as JSON in the background and, on the UI thread, adds one inflated
 * item view per shop to a horizontal strip. The request is built from a private copy of the given
 * AdFilter. Each loader registers a scroll listener on the strip's HorizontalScrollView; near the
 * right end, it starts a new loader for the next pageIndex, and its IsLoadStarted flag keeps that
 * to one start per loader. Only page 1 or below also sizes the shops strip and the main frame's
 * top margin, and may start an AdvertisingLoader.
 */
package ir.BRARENEX.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.R;
import ir.BRARENEX.ShopDisplay;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopLoader extends AsyncTask<Void, Void, String> {

	private final String mUrl;
	private final Context mContext;
	private final LinearLayout mHv;
	private final AdFilter mAf;
	/**
	 * Set the first time this loader's scroll listener fires near the end, so later scroll events
	 * do not start more next-page loaders.
	 */
	boolean IsLoadStarted;

	
	/**
	 * Writes into this loader's filter, so its request carries the new od value if it comes first.
	 */
	public void updateTimeServer(String od) {
		this.mAf.od = od;
	}
	
	public ShopLoader(Context context, String Url, LinearLayout hv, AdFilter af) {
		this.mUrl = Url;
		this.mContext = context;
		this.mHv = hv;
		// A copy: Home's filter moves on to later pages of ads while this page of shops loads.
		this.mAf = new AdFilter();
		af.Copy(this.mAf);
	}

	@Override
	protected String doInBackground(Void... params) {
		String s = "";
		try {

			// mUrl is used as a prefix, so it must already end in "?" or "&"; e.g. prefix "...?"
			// with pageIndex 2, city X and od Y gives "...?pageIndex=2&SearchCityName=X&od=Y".
			String url = mUrl + "pageIndex=" + mAf.pageIndex;

			if (mAf.SearchCityName != null && !mAf.SearchCityName.equals("")) {
				url += "&SearchCityName=" + mAf.SearchCityName;
			}

			if (mAf.od != null && !mAf.od.equals("")) {
				url += "&od=" + mAf.od;
			}

			DownloadString d = new DownloadString();
			s = d.fetch(url);
		} catch (Exception e) {
		}
		return s;
	}

	Typeface tf;

	@Override
	protected void onPostExecute(String JSON) {
		super.onPostExecute(JSON);

		try {
			Typeface tf = TypeFace.Create(mContext);

			// The cast requires mHv to be the direct child of a HorizontalScrollView; otherwise
			// the exception is swallowed below and nothing is shown.
			final HorizontalScrollView ScrollView_mainShop = (HorizontalScrollView) this.mHv.getParent();
			// The listener is registered before the response is parsed, so it is in place even
			// when this page fails to parse.
			ScrollView_mainShop.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@Override
				public void onScrollChanged() {
					if (ScrollView_mainShop != null
							&& (ScrollView_mainShop.getChildAt(0).getRight()-250) <= (ScrollView_mainShop.getWidth() + ScrollView_mainShop.getScrollX())) {
						if(IsLoadStarted) return;
						
						IsLoadStarted = true;

						AdFilter mAf_Temp = new AdFilter();
						mAf.Copy(mAf_Temp);
						// The copy keeps city and od and only advances the page, so this loader's
						// own filter is left unchanged.
						mAf_Temp.pageIndex = mAf_Temp.pageIndex + 1;

						ShopLoader textLoader = new ShopLoader(mContext, mUrl, mHv, mAf_Temp);
						textLoader.execute();
					}
				}

			});

			JSONObject response = new JSONObject(JSON);
			JSONArray products = response.getJSONArray("Shops");

			// Becomes false when the array is empty, or on page 1 or below when any entry is an
			// empty object.
			boolean isShopsExist = true;
			int co = 0;
			
			if (products.length() > 0) {
				
				for (int i = 0; i < products.length(); i++) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View v = inflater.inflate(R.layout.itemshop_inline, mHv, false);

					TextView TXT = (TextView) v.findViewById(R.id.TXT);
					ImageView IMG = (ImageView) v.findViewById(R.id.IMG);
					ImageView ZPay = (ImageView) v.findViewById(R.id.ZPay);

					JSONObject p = products.getJSONObject(i);
					if (p.length() > 0) {
						
						co++;
						
						// org.json returns JSON null as the text "null", so these checks map it to
						// "". An empty ID tag makes the click handler ignore the item.
						v.setTag(p.getString("ID").equals("null") ? ""
								: p.getString("ID"));

						TXT.setText(p.getString("Subject").equals("null") ? ""
								: p.getString("Subject"));

						String pUrl = (p.getString("LogoUrl").equals("null")) ? ""
								: p.getString("LogoUrl");
						String zpay = "";

						zpay = (p.getString("hasZPay").equals("null")) ? ""
								: p.getString("hasZPay");
	
						if (zpay.equals("true")) {
							ZPay.setImageResource(R.drawable.zshoponb);
							ZPay.setVisibility(View.VISIBLE);
						} else {
							ZPay.setImageResource(0);
							ZPay.setVisibility(View.INVISIBLE);
						}

						// A cropped placeholder logo is shown first; when a LogoUrl is present, a
						// download task for SiteAddress plus that path is then started with IMG.
						IMG.setBackground(new BitmapDrawable(
								new DownloadImageTaskShop()
										.getCroppedBitmap(BitmapFactory
												.decodeResource(
														mContext.getResources(),
														R.drawable.shoplogo))));

						if (!pUrl.equals("")) {
							new DownloadImageTaskShop(IMG, mContext
									.getString(R.string.SiteAddress)
									+ p.getString("LogoUrl")).execute();
						}

						TXT.setTypeface(tf);

						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								String id = v.getTag().toString();
								if (id.equals("")) {
									return;
								}

								if (new NetworkConnection(mContext)
										.isNetworkAvailable()) {
									Intent i = new Intent(mContext, ShopDisplay.class);
									i.putExtra("C", id);
									i.putExtra("SearchCityName",
											mAf.SearchCityName);
									i.putExtra("SearchCategoryID", "0");
									i.putExtra("State_ID", "");
									i.putExtra("SearchText", "");

									((Activity) mContext).startActivityForResult(i, 1);
								} else {
									DialogBox.ShowToast(mContext, R.string.msgNoInternet,
											"Error", R.integer.Delay);
								}
							}
						});

						this.mHv.addView(v);
						
					} else {
						
						if (mAf.pageIndex <= 1)
							isShopsExist = false;
					}

				}
			} else {
				isShopsExist = false;
			}

			// Only the first page decides the layout, so later pages never collapse or resize the
			// strip.
			if (mAf.pageIndex <= 1) {
				float Scale = mContext.getResources().getDisplayMetrics().density;
				// Depends on a fixed nesting: four parents above mHv must be the RelativeLayout
				// that holds the search bar, shops strip, ad slot and main frame.
				RelativeLayout rl = (RelativeLayout) this.mHv.getParent().getParent().getParent().getParent();
				LinearLayout LinearSearch = (LinearLayout) rl.findViewById(R.id.LinearSearch);
				LinearLayout LinearLayout_Shops = (LinearLayout) rl
						.findViewById(R.id.LinearLayout_Shops);
				RelativeLayout LinearLayout_AD1 = (RelativeLayout) rl
						.findViewById(R.id.LinearLayout_AD1);
				FrameLayout frameMain = (FrameLayout) rl
						.findViewById(R.id.frameMain);

				// Stores the Boolean result on the strip, where other code can read whether shops
				// exist.
				LinearLayout_Shops.setTag(isShopsExist);

				// Converts dp to pixels rounded to nearest, e.g. density 1.5 gives
				// (int)(100*1.5+0.5) = 150.
				int pixel0 = (int) (0 * Scale + 0.5f);
				int pixel100 = (int) (100 * Scale + 0.5f);
				int pixel34 = (int) (34 * Scale + 0.5f);
				int pixel50 = (int) (50 * Scale + 0.5f);
				int pixel36 = (int) (36 * Scale + 0.5f);

				LinearLayout.LayoutParams lmp;

				if (isShopsExist)
					lmp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, pixel100);
				else {
					lmp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, pixel0);
				}

				LinearLayout_Shops.setLayoutParams(lmp);

				boolean isAd1Exist = false;

				// The ad's height counts only when the ad view already carries a tag and the
				// stored "AD1" value is 0.
				if (LinearLayout_AD1.getTag() != null) {
					SharedPreferences settings = mContext.getSharedPreferences(
							"AdvertisingInfo", 0);
					if (settings.getLong("AD1", 0) == 0) {
						isAd1Exist = true;
					}
				}

				RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams) frameMain
						.getLayoutParams();
				// Top margin stacks the bar heights; e.g. density 2 with search bar, shops and no
				// ad gives 68+72+200 = 340 px, bottom 100 px.
				fmp.setMargins(0,
						pixel34
								+ ((LinearSearch == null) ? 0 : pixel36)
								+ (isShopsExist ? pixel100 : 0)
								+ ((isAd1Exist) ? LinearLayout_AD1.getHeight()
										: 0), 0, pixel50);
				frameMain.setLayoutParams(fmp);

				SharedPreferences settings = mContext.getSharedPreferences(
						"AdvertisingInfo", 0);
				// Starts loading ad slot 1 whenever the stored "AD1" value is 0, whether or not
				// the ad view has a tag.
				if (settings.getLong("AD1", 0) == 0) {
					String ADUrl = mContext.getResources().getString(
							R.string.AdvertiseUrl)
							+ "1";

					AdvertisingLoader textLoader = new AdvertisingLoader(mContext, ADUrl,
							LinearLayout_AD1);
					textLoader.execute();

				}

			}
		} catch (Exception e) {
		}

	}

	/**
	 * From API 11 the default execute is serial, so the thread pool lets several shop loaders and
	 * image tasks run at once.
	 */
	public synchronized void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			super.execute();
	}

}
