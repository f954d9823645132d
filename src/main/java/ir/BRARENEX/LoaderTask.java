/*
 * Fetches one page of ads for an AdFilter on a background thread and appends them to a
 * ProdAdapter. doInBackground picks the request URL from the filter's SearchCityName or URL, reads
 * the JSON reply through fetch, turns each "Ads" entry into an Ad, may add one extra Ad carrying a
 * strip of shops, and shows a short "not found" popup when a first page comes back empty.
 * onPostExecute, on the UI thread, adds the ads, tells the adapter when paging has ended, reports
 * a failed load and, for ordinary searches with a short page, asks for the next page. Callers
 * start it through execute(), which sets isLoading until onPostExecute clears it.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Shop;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoaderTask extends AsyncTask<Void, Void, List<Ad>> {
	private final Context mContext;
	private final ProdAdapter mAdapter;
	private final int mpageIndex;
	private final RelativeLayout mMain;
	/**
	 * Set when the page was empty or the load failed; onPostExecute then calls notifyNoMoreItems
	 * and does not chain another page.
	 */
	private boolean mReachedLastPage;
	private boolean mLoadFailed;
	private PopupWindow pw_Error;
	public boolean isLoading;
	/**
	 * The caller's filter object itself is kept, so writes made here to od and AllowLoadOther are
	 * seen by anyone else holding it.
	 */
	AdFilter af;
	/**
	 * Length of the reply's "Ads" array, counted even past an entry without an ID, and used to
	 * decide whether to chain another page.
	 */
	private int ListCount;
	long PriceType_ID;

	public LoaderTask(AdFilter adFilter, Context context, ProdAdapter adapter, RelativeLayout main) {
		ListCount = 0;
		isLoading = false;
		af = adFilter;
		mpageIndex = adFilter.pageIndex;
		mContext = context;
		mAdapter = adapter;
		mReachedLastPage = false;
		mMain = main;
		// The price-type item is looked up once, on the constructing thread; GetPriceTypeID later
		// lists that item's values.
		PriceType_ID = new tbl_Item(context).Find(context.getResources().getString(R.string.PriceTypeName)).ID;
	}
	/**
	 * The value is sent as the od parameter only by the general search branch, and only on a run
	 * of doInBackground that starts after this call.
	 */
	public void updateTimeServer(String od) {
		af.od = od;
	}

	@Override
	protected List<Ad> doInBackground(Void... voids) {
		List<Ad> list = new ArrayList<Ad>();
		List<Shop> listShop = new ArrayList<Shop>();

		String url;
		try {
			if (af.SearchCityName.equals("Fav")) {
				url = mContext.getResources().getString(R.string.FavUrl);
				SharedPreferences settings = mContext.getSharedPreferences("FavInfo", 0);
				String Fav = settings.getString("Fav", "");
				if (Fav != null)
					url += Fav;
			} else if (af.SearchCityName.equals("MyAds")) {
				String UT = Setting.Get(mContext, "UserData", "UT");
				if (UT.equals("1")) {
					url = mContext.getResources().getString(R.string.MyAdsByPhoneUrl);
					url += Setting.Get(mContext, "UserData", "UM");
				} else {
					url = mContext.getResources().getString(R.string.MyAdsUrl);
					String Fav = Setting.Get(mContext, "UserData", "UE");
					if (Fav != null)
						url += Fav.toLowerCase().replace(".com", "$$$").replace(".ir", "$$");
				}
			} else if (af.SearchCityName.equals("MyAdsShop")) {
				String UT = Setting.Get(mContext, "UserData", "UT");
				if (UT.equals("1")) {
					url = mContext.getResources().getString(R.string.MyAdsByPhoneUrl);
					// Same lookup as for MyAds, with "&&hasShop=1" added after the phone number or
					// email.
					url += Setting.Get(mContext, "UserData", "UM") + "&&hasShop=1";
				} else {
					url = mContext.getResources().getString(R.string.MyAdsUrl);
					String Fav = Setting.Get(mContext, "UserData", "UE");
					if (Fav != null)
						url += Fav.toLowerCase().replace(".com", "$$$").replace(".ir", "$$") + "&&hasShop=1";
				}
			} else if (af.URL.equals(mContext.getResources().getString(R.string.ShopAdUrl)) && af.State_ID != null && !af.State_ID.equals("")) {
				// With a State_ID, the shop ads address gets only the page index and that id as C,
				// so page 2 and id 15 give ShopAdUrl followed by "pageIndex=2&C=15".
				StringBuilder sb = new StringBuilder();
				sb.append(af.URL);
				sb.append("pageIndex=" + String.valueOf(af.pageIndex));
				sb.append("&C=" + af.State_ID);
				url = sb.toString();
			} else {
				if (!af.URL.equals(mContext.getResources().getString(R.string.ShopAdByNameUrl))) {
					// Each filter field is appended only when set, and fields that use "0" for
					// unset also skip "0"; pageIndex is appended straight after af.URL with no
					// separator.
					StringBuilder sb = new StringBuilder();
					sb.append(af.URL);
					sb.append("pageIndex=" + String.valueOf(af.pageIndex));
					if (af.SearchCityName != null && !af.SearchCityName.equals(""))
						sb.append("&SearchCityName=" + af.SearchCityName);
					if (af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("0"))
						sb.append("&SearchCategoryID=" + af.SearchCategoryID);
					if (af.SearchText != null && !af.SearchText.equals(""))
						sb.append("&SearchText=" + URLEncoder.encode(af.SearchText, "utf-8"));
					if (af.State_ID != null && !af.State_ID.equals("") && !af.State_ID.equals("0"))
						sb.append("&State_ID=" + af.State_ID);
					if (af.IsZPay != null && !af.IsZPay.equals("") && !af.IsZPay.equals("0"))
						sb.append("&ZPay=1");
					if (af.IsHasShop != null && !af.IsHasShop.equals("") && !af.IsHasShop.equals("0"))
						sb.append("&SearchAdType=1");
					if (af.IsVip != null && !af.IsVip.equals("") && !af.IsVip.equals("0"))
						sb.append("&IsVip=1");
					if (af.HasPicture != null && !af.HasPicture.equals("") && !af.HasPicture.equals("0"))
						sb.append("&HasPicture=1");
					// The PriceType_ID text is not sent as is; GetPriceTypeID turns it into the id
					// of a stored value.
					if (af.PriceType_ID != null && !af.PriceType_ID.equals(""))
						sb.append("&PriceType_ID=" + GetPriceTypeID());
					if (af.PriceMin != null && !af.PriceMin.equals(""))
						sb.append("&PriceMin=" + URLEncoder.encode(af.PriceMin, "utf-8"));
					if (af.PriceMax != null && !af.PriceMax.equals(""))
						sb.append("&PriceMax=" + URLEncoder.encode(af.PriceMax, "utf-8"));
					// The last character is dropped before encoding, so "a,b," is sent as "a,b".
					if (af.CustomField_result != null && !af.CustomField_result.equals(""))
						sb.append("&CustomField_result=" + URLEncoder.encode(//
								af.CustomField_result.length() > 0 ? //
										af.CustomField_result.substring(0, af.CustomField_result.length() - 1) : "", "utf-8"));

					if (af.od != null && !af.od.equals(""))
						sb.append("&od=" + af.od);

					// the two most visited categories are sent as CID
					SharedPreferences settings = mContext.getSharedPreferences("CatInfo", 0);
					Map<String, ?> keys = settings.getAll();
					String CID = "";
					ITEMS Item_Maximum = null, Item_Maximum1 = null;
					List<ITEMS> items = new ArrayList<ITEMS>();
					for (java.util.Map.Entry<String, ?> entry : keys.entrySet()) {
						// Keys are read as "Cat" followed by an id and values as counts; anything
						// that does not parse as a long throws NumberFormatException, which the
						// outer catch treats as a failed load.
						items.add(new ITEMS(Long.parseLong(entry.getKey().replace("Cat", "")), Long.parseLong(entry.getValue().toString())));
					}
					// Both maxima start at ID 0 and count 0, so with the strict comparison a
					// category with count 0 is never chosen, and ties keep the entry met first.
					Item_Maximum = new ITEMS(0, 0);
					for (int i = 0; i < items.size(); i++) {
						if (Item_Maximum.Count < items.get(i).Count) {
							Item_Maximum.Count = items.get(i).Count;
							Item_Maximum.ID = items.get(i).ID;
						}
					}
					// The top category is taken out so the next scan finds the runner-up; with
					// counts Cat3=7, Cat9=4 and Cat2=1 the first scan picks 3 and the second picks
					// 9.
					for (int i = 0; i < items.size(); i++) {
						if (Item_Maximum.ID == items.get(i).ID) {
							items.remove(i);
						}
					}
					Item_Maximum1 = new ITEMS(0, 0);
					for (int i = 0; i < items.size(); i++) {
						if (Item_Maximum1.Count < items.get(i).Count) {
							Item_Maximum1.Count = items.get(i).Count;
							Item_Maximum1.ID = items.get(i).ID;
						}
					}
					// In that example CID becomes "3-9"; with a single counted category it is "3",
					// and with none no CID parameter is added.
					if (Item_Maximum.ID != 0 || Item_Maximum1.ID != 0) {
						if (Item_Maximum.ID != 0)
							CID = String.valueOf(Item_Maximum.ID);
						if (Item_Maximum1.ID != 0)
							CID += "-" + String.valueOf(Item_Maximum1.ID);
						sb.append("&CID=" + CID);
					}
					url = sb.toString();

				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(af.URL);
					sb.append("pageIndex=" + String.valueOf(af.pageIndex));

					url = sb.toString();
				}
			}

			// fetch returns only the first line of the reply; a missing "Ads" array throws and
			// ends in the catch below.
			JSONObject response = new JSONObject(fetch(url));
			JSONArray ads = response.getJSONArray("Ads");

			af.AllowLoadOther = true;

			int AdCount = 0;
			int i = 0;
			JSONObject p;
			for (i = 0; i < ads.length(); i++) {
				p = ads.getJSONObject(i);
				// Reading stops at the first entry without an ID, so later entries are dropped
				// even though ListCount still counts them.
				if (!p.has("ID"))
					break;

				LinearLayout ll = new LinearLayout(mContext);
				
				// A State_Name of the literal "null" becomes empty, PriceRaw falls back to Price
				// when absent, and hasShop, IsVip and hasZPay become booleans by comparing with
				// "true", "1" and "true".
				Ad ad = new Ad(//
						p.getInt("ID"), //
						p.getString("Subject"), //
						p.getString("State_Name").equals("null") ? "" : //
								p.getString("State_Name").replace("\n", ""), //
						p.getString("Price"), //
						(p.opt("PriceRaw") == null) ? p.getString("Price") : p.getString("PriceRaw"), //
						p.getString("CreateDate"), //
						p.getString("Url"), //
						ll, //
						p.getString("Status_ID"), //
						p.getString("hasShop").equals("true"), //
						p.getString("IsVip").equals("1"), //
						p.getString("hasZPay").equals("true")
						);
				
				// Code is optional; when the key is missing getString throws and the ad keeps its
				// default code.
				try {
				ad.code=p.getString("Code");} catch (Exception e5) {}
				list.add(ad);
				AdCount += 1;
			}

			boolean isExistShop = false;
			// The shop strip is offered only to unfiltered searches without text whose page gave
			// at least five ads, and only when the reply lists four or more shops.
			if (!response.isNull("Shops") && !existFilter() && //
					(af.SearchText == null || af.SearchText.equals("")) && AdCount >= 5) {
				JSONArray Shops = response.getJSONArray("Shops");
				if (Shops.length() >= 4) {
					for (int j = 0; j < Shops.length(); j++) {
						p = Shops.getJSONObject(j);
						if (p.length() > 0) {
							isExistShop = true;
							boolean hasZPay = (p.getString("hasZPay").equals("null") ? "" : //
									p.getString("hasZPay")).equals("true");
							Shop sh = new Shop(p.getInt("ID"), p.getString("Subject"), //
									p.getString("Name"), null, p.getString("LogoUrl"), //
									null, null, null, null, false, hasZPay);
							listShop.add(sh);
						}
					}
				}
				if (isExistShop) {
					// The strip rides in the list as an Ad whose ID is the negated page index, so
					// page 3 gives -3, with its Shops list filled.
					Ad ad = new Ad(af.pageIndex * -1, "", "", "", "", "", "", new LinearLayout(mContext), "", false, false, false);
					ad.Shops = listShop;
					list.add(ad);
				}
			}
			ListCount = ads.length();
			// i stays 0 when the array is empty or its first entry has no ID, and only then is the
			// last page marked here.
			if (i == 0) {
				mReachedLastPage = true;

				// mContext must be an Activity for this cast; the popup is skipped inside
				// ShopDisplay and after the first page, and is built through runOnUiThread because
				// this code runs off the UI thread.
				if (!((Activity) mContext).getClass().getSimpleName().equals("ShopDisplay") && //
						af.pageIndex <= 1)
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							try {
								pw_Error = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false), LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT);
								TextView tx = (TextView) pw_Error.getContentView().findViewById(R.id.TextView_Message);
								tx.setTypeface(TypeFace.Create(mContext));
								tx.setText(mContext.getResources().getString(R.string.txtNotFound));
								LinearLayout LinearLayout_Message = (LinearLayout) pw_Error.getContentView()
										.findViewById(R.id.LinearLayout_Message);
								LinearLayout_Message.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										pw_Error.dismiss();
									}
								});
								pw_Error.setTouchable(true);

								pw_Error.setAnimationStyle(R.style.PopupAnimation);
								pw_Error.showAtLocation(mMain, Gravity.CENTER, 0, 0);

								// Made inside the UI runnable, so it posts to the main thread; the
								// popup closes itself after 2000 ms unless a tap on the message
								// closed it first.
								Handler hndl = new Handler();
								hndl.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											if (pw_Error != null && pw_Error.isShowing())
												pw_Error.dismiss();
										} catch (Exception ex) {
										}
									}
								}, 2000);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					});
			}

		} catch (Exception ex) {
			// Any network or parse failure yields whatever ads were collected so far and ends the
			// paging, so that no further page is chained; onPostExecute says the load failed.
			mReachedLastPage = true;
			mLoadFailed = true;
			ex.getMessage();
		}
		return list;
	}

	/**
	 * Returns the ID of the first price-type value whose Display_Name occurs inside
	 * af.PriceType_ID, or the first value's ID when none matches; with no values at all get(0)
	 * throws and doInBackground's catch handles it.
	 */
	private long GetPriceTypeID() {
		long result = 0;
		List<tbl_ItemValue> PriceTypes = new tbl_ItemValue(mContext).Select(PriceType_ID, -1);
		int i = 0;
		for (i = 0; i < PriceTypes.size(); i++) {
			if (af.PriceType_ID.contains(PriceTypes.get(i).Display_Name)) {
				result = PriceTypes.get(i).ID;
				break;
			}

		}
		if (PriceTypes.size() == i)
			result = PriceTypes.get(0).ID;

		return result;
	}

	/*
	 * 
	 * Function : - This function is call in main thread and receive a list of Item added by background Thread
	 * 
	 * Note : - notifyNoMoreItems function called when reach to last page
	 */
	@Override
	protected void onPostExecute(List<Ad> Ads) {
		super.onPostExecute(Ads);

		for (Ad p : Ads) {
			mAdapter.add(p);
		}
		mAdapter.notifyDataSetChanged();
		if (mReachedLastPage)
			mAdapter.notifyNoMoreItems();
		// mLoadFailed is set only in doInBackground's catch, so an empty but successful reply does
		// not show this toast.
		if (mLoadFailed && !((Activity) mContext).isFinishing())
			DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
		// isLoading is cleared before LoadAnother runs, so a check of this flag made during that
		// call already sees this load as finished.
		isLoading = false;

		// A page with fewer than 18 entries that was not the last at once requests one more, for
		// example 12 entries on page 1; favourites and my-ads lists never chain this way.
		if (af.SearchCityName != null && !af.SearchCityName.equals("Fav") && //
				!af.SearchCityName.equals("MyAds") && //
				!af.SearchCityName.equals("MyAdsShop") && //
				ListCount < 18 && //
				!mReachedLastPage) {
			mAdapter.LoadAnother();
		}
	}

	/*
	 * 
	 * Function : - execute function add a task to task queue
	 */
	@SuppressLint("NewApi")
	public synchronized void execute() {
		isLoading = true;
		// From API 11 the default execute runs tasks one after another, so the thread pool is used
		// there to let several loads overlap; older versions use the default.
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			super.execute(new Void[0]);
		}
	}

	private String fetch(String url) throws IOException {
		URL jsonUrl = new URL(url);
		URLConnection dc = jsonUrl.openConnection();
		// Connecting and reading may each wait up to 10 seconds before throwing, which
		// doInBackground treats as a failed load.
		dc.setConnectTimeout(10000);
		dc.setReadTimeout(10000);
		BufferedReader inputStream = new BufferedReader(new InputStreamReader(dc.getInputStream()));

		// the response is read from its first line only
		String jsonResult = inputStream.readLine();
		return jsonResult;
	}

	/**
	 * Reports whether any search filter is set; most fields count empty, "null" and "0" as unset,
	 * PriceType_ID counts only empty and "null", and the price bounds only empty and "0".
	 */
	private boolean existFilter() {
		return (af.SearchCategoryID != null && !af.SearchCategoryID.equals("") && !af.SearchCategoryID.equals("null") && !af.SearchCategoryID.equals("0")) || //
				(af.IsHasShop != null && !af.IsHasShop.equals("") && !af.IsHasShop.equals("null") && !af.IsHasShop.equals("0")) || //
				(af.IsVip != null && !af.IsVip.equals("") && !af.IsVip.equals("null") && !af.IsVip.equals("0")) || //
				(af.HasPicture != null && !af.HasPicture.equals("") && !af.HasPicture.equals("null") && !af.HasPicture.equals("0")) || //
				(af.State_ID != null && !af.State_ID.equals("") && !af.State_ID.equals("null") && !af.State_ID.equals("0")) || //
				(af.PriceType_ID != null && !af.PriceType_ID.equals("") && !af.PriceType_ID.equals("null")) || //
				(af.PriceMin != null && !af.PriceMin.equals("") && !af.PriceMin.equals("0")) || //
				(af.PriceMax != null && !af.PriceMax.equals("") && !af.PriceMax.equals("0")) || //
				(af.CustomField_result != null && !af.CustomField_result.equals("") && !af.CustomField_result.equals("null"));
	}

	/**
	 * Pairs a category id with its visit count while the two most visited categories are picked.
	 */
	class ITEMS {
		long ID;
		long Count;

		public ITEMS(long ID, long Count) {
			this.ID = ID;
			this.Count = Count;
		}
	}
}
