/*
 * Loads one page of shops off the UI thread and feeds it to a list adapter, with several loaders
 * able to run at once on the thread pool. af.SearchCityName selects the source: "Fav" and "MyAds"
 * request a fixed URL plus a stored value, and any other value builds a filtered, paged query.
 * doInBackground parses the Shops array and records in mReachedLastPage and mLoadFailed whether
 * paging should stop. onPostExecute reads those flags to update the adapter and may ask it to load
 * another page at once. The constructor looks up the price-type parent item, which GetPriceTypeID
 * uses to turn the filter's price-type text into an ID.
 */
package ir.BRARENEX;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.TypeFace;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LoaderTaskShop extends AsyncTask<Void, Void, List<Shop>>{
	private final int mpageIndex ;
	private final Context mContext;
	private final ProdAdapterShop mAdapter;
	private boolean mReachedLastPage;
	private boolean mLoadFailed;
	public boolean isLoading = false;
	AdFilter af;
	private final RelativeLayout mMain;
	private PopupWindow pw_Error;
	/**
	 * This is the length of the raw Shops array, not the number of shops added, because a break on
	 * a missing ID does not lower it.
	 */
	private int ListCount = 0;
	/**
	 * This is the ID of the local item named by the PriceTypeName resource, and it is looked up on
	 * the constructing thread.
	 */
	long PriceType_ID;
	
	public LoaderTaskShop(AdFilter adFilter, Context context, ProdAdapterShop adapter, RelativeLayout main) {
		af = adFilter;
		mpageIndex = adFilter.pageIndex;
		mContext = context;
		mAdapter = adapter;
		mReachedLastPage = false;
		mMain = main;
		
		tbl_Item item = new tbl_Item(context);
		item = item.Find(context.getResources().getString(R.string.PriceTypeName));

		PriceType_ID = item.ID;
		
	}
	/**
	 * af is the caller's filter object, so the new value is seen there too; it is sent as od only
	 * on the filtered-query path.
	 */
	public void updateTimeServer(String od){
		af.od = od;
	}
	
	/**
	 * Our method that will load more items
	 */
	@Override
	protected List<Shop> doInBackground(Void... arg0) {
		List<Shop> list = new ArrayList<Shop>();
		try {
			String url = "";
			// SearchCityName must not be null, because onPostExecute also calls equals on it
			// outside any catch.
			if(af.SearchCityName.equals("Fav")){
				url = mContext.getResources().getString(R.string.FavShopUrl);
		    	SharedPreferences settings = mContext.getSharedPreferences("FavInfo", 0);
		    	// The stored string is appended unencoded, so with nothing stored the bare
		    	// favourites URL is requested.
		    	String Fav = settings.getString("FavShop", "");
		    	if (Fav != null){
		    		url = url + Fav ;
		    	}

			}else if(af.SearchCityName.equals("MyAds")){
				
				url = mContext.getResources().getString(R.string.MyAdsUrl);
		    	SharedPreferences settings = mContext.getSharedPreferences("UserInfo", 0);
		    	String Fav = settings.getString("Email", "");
		    	if (Fav != null){
		    		url = url + Fav ;
		    	}

			}else{
				
				StringBuilder sb = new StringBuilder();
				// af.URL must already end in the query separator, because pageIndex is appended
				// directly after it.
				sb.append(af.URL);
				sb.append("pageIndex="+String.valueOf(af.pageIndex));
	
				if(af.SearchCityName != null && af.SearchCityName.equals("") == false)			
					sb.append("&SearchCityName="+af.SearchCityName);
				// An empty string or "0" means no filter for the category, the state and the three
				// flag fields, and set flags are always sent as 1.
				if(af.SearchCategoryID != null && af.SearchCategoryID.equals("") == false && af.SearchCategoryID.equals("0") == false)			
					sb.append("&SearchCategoryID="+af.SearchCategoryID);
				if(af.SearchText != null && af.SearchText.equals("") == false)			
					sb.append("&SearchText="+URLEncoder.encode(af.SearchText, "utf-8"));
				if(af.IsHasShop != null && af.IsHasShop.equals("") == false && af.IsHasShop.equals("0") == false)			
					sb.append("&AdExtend="+"1");
				if(af.IsVip != null && af.IsVip.equals("") == false && af.IsVip.equals("0") == false)			
					sb.append("&IsVip="+"1");
				if(af.IsZPay != null && af.IsZPay.equals("") == false && af.IsZPay.equals("0") == false)			
					sb.append("&ZPay="+"1");
				
				if(af.State_ID != null && af.State_ID.equals("") == false && af.State_ID.equals("0") == false)			
					sb.append("&State_ID="+af.State_ID);
				// The server gets the numeric ID that matches the price-type text, not the text
				// itself.
				if(af.PriceType_ID != null && af.PriceType_ID.equals("") == false)			
					sb.append("&PriceType_ID="+GetPriceTypeID());
				if(af.PriceMin != null && af.PriceMin.equals("") == false)			
					sb.append("&PriceMin="+URLEncoder.encode(af.PriceMin, "utf-8"));
				if(af.PriceMax != null && af.PriceMax.equals("") == false)			
					sb.append("&PriceMax="+URLEncoder.encode(af.PriceMax, "utf-8"));
				if(af.SpecialSale_No != null && af.SpecialSale_No.equals("") == false)			
					sb.append("&SpecialSale_No="+af.SpecialSale_No);
				if(af.LastDay != null && af.LastDay.equals("") == false)			
					sb.append("&LastDay="+af.LastDay);
				
				if(af.sortType != null && af.sortType.equals("") == false)			
					sb.append("&sortType="+af.sortType);
	
				if(af.CustomField_result != null && af.CustomField_result.equals("") == false){
					String temp = "";
					// The last character is dropped before encoding, so "a;b;" is sent as "a;b";
					// the length check always passes, because empty text is excluded above.
					if(af.CustomField_result.length()>0)
						temp = af.CustomField_result.substring(0,  af.CustomField_result.length()-1);
					sb.append("&CustomField_result="+URLEncoder.encode(temp, "utf-8"));
				}
				
				if(af.od != null && af.od.equals("") == false)			
					sb.append("&od="+af.od);
				
				url = sb.toString();
			}

			JSONObject response = new JSONObject(fetch(url));
			JSONArray ads = response.getJSONArray("Shops");
	        int i=0;
            af.AllowLoadOther = true;
			for (i = 0; i < ads.length(); i++) {
	        	JSONObject p = ads.getJSONObject(i);
	        	// A record without an ID stops the loop but keeps the shops before it, and i keeps
	        	// the index where it stopped.
	        	if(p.has("ID")== false ){
	        		break;
	        	}
	        	ImageView img = new ImageView(mContext);

	        	// Text fields that read as "null" become "" (lco becomes "0"); IsVip is true only
	        	// for "1" and hasZPay only for "true", and a missing key throws into the catch
	        	// below.
	        	Shop ad = new Shop(	p.getInt("ID") , 
	        						p.getString("Subject").equals("null")?"":p.getString("Subject"),
	        						p.getString("City_DisplayName").equals("null")?"":p.getString("City_DisplayName"),
	        						p.getString("Comment").equals("null")?"":p.getString("Comment"), 
	        						p.getString("LogoUrl").equals("null")?"":p.getString("LogoUrl"),
									img,  
									p.getString("Status_ID").equals("null")?"":p.getString("Status_ID"),
									p.getString("SpecialSale_No").equals("null")?"":p.getString("SpecialSale_No"),
									p.getString("lco").equals("null")?"0":p.getString("lco"),
									p.getString("IsVip").equals("1"),
									p.getString("hasZPay").equals("true")
								);
				list.add(ad);		
			}
			ListCount = ads.length();
			// i is 0 when the array is empty or its first record has no ID; either case ends
			// paging, and only page 1 or lower shows the popup.
			if(i==0){
				mReachedLastPage = true;
				if(af.pageIndex <=1)
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						  try {
							  // The popup fills the screen, so mMain must be attached to a window
							  // for showAtLocation to work.
							  pw_Error = new PopupWindow(inflater.inflate(R.layout.popup_error, null, false),LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							  
							  TextView tx = (TextView)pw_Error.getContentView().findViewById(R.id.TextView_Message);
							  tx.setTypeface(TypeFace.Create(mContext));
							  tx.setText(mContext.getResources().getString(R.string.txtNotFound));
							  
							  LinearLayout ll = (LinearLayout)pw_Error.getContentView().findViewById(R.id.LinearLayout_Message);
							  ll.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										pw_Error.dismiss();
									}
								});
							  
							  pw_Error.setTouchable(true);
							  pw_Error.setAnimationStyle(R.style.PopupAnimation);
							  pw_Error.showAtLocation(mMain, Gravity.CENTER, 0, 0);
							    // The Handler is created inside the UI-thread runnable, so it
							    // binds to the main looper and closes the popup after 2000 ms
							    // unless a tap on the message closed it first.
							    Handler hndl = new Handler();
							    hndl.postDelayed(new Runnable() { 
							     @Override
							     public void run() {
							   		try {
							     		if ( pw_Error != null && pw_Error.isShowing() )
							     			pw_Error.dismiss();
									} catch (Exception e) {}
							   	 } 
							    }, 2000);
							  
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception je) {
			// A network or parse failure ends the paging; onPostExecute says the load failed.
			mReachedLastPage = true;
			mLoadFailed = true;
		}

		// Whatever was parsed before a break or exception is returned, so after a failure the
		// partial list is still added to the adapter.
		return list;
	}

	/**
	 * This returns the ID of the first price-type value under PriceType_ID whose Display_Name
	 * occurs in af.PriceType_ID, falling back to the first value if none matches; with values [A,
	 * B], text containing B gives B's ID, and text containing neither gives A's ID.
	 */
	private long GetPriceTypeID(){
		long result = 0;
		tbl_ItemValue itemValue = new tbl_ItemValue(mContext);
		List<tbl_ItemValue> PriceTypes = itemValue.Select(PriceType_ID , -1L);
		int i;
		for (i = 0; i < PriceTypes.size(); i++) {
			// contains is a substring test, so the first value in list order whose name appears
			// anywhere in the text is chosen.
			if (af.PriceType_ID.contains(PriceTypes.get(i).Display_Name)){
				result = PriceTypes.get(i).ID;
				break;
			}
		}
		// i equals the size only when the loop found no match; an empty list also lands here, and
		// get(0) then throws into the caller's catch, which marks the load failed.
		if(PriceTypes.size() == i){
			result = PriceTypes.get(0).ID;
		}
		
		return result;
	}
	@Override
	protected void onPostExecute(List<Shop> ads) {
		super.onPostExecute(ads);		
		//Add the items in the mAdapter
		for(Shop p : ads)
			mAdapter.add(p);
		
		mAdapter.notifyDataSetChanged();

		//If no data was returned, tell mAdapter that we have reached the last page
		if(mReachedLastPage)
			mAdapter.notifyNoMoreItems();
		// mContext must be an Activity; the no-internet toast is skipped once it is finishing.
		if(mLoadFailed && !((Activity) mContext).isFinishing())
			DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
			
		//The loading is done
		isLoading = false;
		// On the filtered-query path, a page of fewer than 18 shops that did not end paging
		// requests the next page at once; for example, 12 shops gives LoadAnother, and 18 or more
		// gives nothing more here.
		if(af.SearchCityName.equals("Fav") || af.SearchCityName.equals("MyAds") || ListCount >= 18 || mReachedLastPage)return;
		
		mAdapter.LoadAnother();
	}

	/**
	 * isLoading is set before the task starts; from API 11 the task runs on the shared thread
	 * pool.
	 */
	public synchronized void execute() {
		isLoading = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			super.execute(new Void[0]);
		
	}
	/**
	 * Only the first line of the response is read, so the JSON must come on one line; connect and
	 * read each time out after 10 seconds.
	 */
	private String fetch(String url) throws IOException {
		URL jsonUrl = new URL(url);
		URLConnection dc = jsonUrl.openConnection();
        dc.setConnectTimeout( 10000);
        dc.setReadTimeout(10000);
		BufferedReader inputStream = new BufferedReader(
			new InputStreamReader(dc.getInputStream()));
		String jsonResult = inputStream.readLine();
		return jsonResult;
		}     

}
