/*
 * Loads one page of a shop's orders from a server off the UI thread and hands them to a list
 * adapter. The caller calls the no-argument execute(), which sets isLoading. doInBackground builds
 * the query URL, parses the JSON and wraps each record in an Order with an image holder.
 * onPostExecute then adds the orders to the adapter and clears isLoading. An empty page ends the
 * list, and on page 1 it also shows a not-found toast.
 */
package ir.BRARENEX;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadImageTask;
import ir.BRARENEX.Model.Order;
import ir.BRARENEX.Model.OrderFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoaderTaskOrder extends AsyncTask<Void, Void, List<Order>>{
	private final int mpageIndex ;
	private final Context mContext;
	private final ProdAdapterOrder mAdapter;
	private boolean mReachedLastPage;
	public boolean isLoading = false;
	OrderFilter af;
	private final RelativeLayout mMain;
	private PopupWindow pw_Error;

	
	public LoaderTaskOrder(OrderFilter orderFilter, Context context, ProdAdapterOrder adapter, RelativeLayout main) {
		af = orderFilter;
		mpageIndex = orderFilter.pageIndex;
		mContext = context;
		mAdapter = adapter;
		mReachedLastPage = false;
		mMain = main;
	}

	/**
	 * Our method that will load more items
	 */
	@Override
	protected List<Order> doInBackground(Void... arg0) {
		List<Order> list = new ArrayList<Order>();
		try {
			StringBuilder sb = new StringBuilder();
			// af.URL is used as the prefix as it stands, so it must already end in the query
			// separator; page 2, shop 5, status 1 gives the unencoded suffix
			// pageIndex=2&Shop_ID=5&OrderStatus=1.
			sb.append(af.URL);
			sb.append("pageIndex="+String.valueOf(af.pageIndex));
        	sb.append("&Shop_ID="+af.Shop_ID);
        	sb.append("&OrderStatus="+af.OrderStatus);
			String url = sb.toString();

				JSONObject response = new JSONObject(fetch(url));
				JSONArray ads = response.getJSONArray("Orders");
	            // This is set only once the response has parsed and holds an Orders array; a fetch
	            // or parse failure leaves it unchanged.
	            af.AllowLoadOther = true;
				for (int i = 0; i < ads.length(); i++) {
		        	JSONObject p = ads.getJSONObject(i);
		        	// A record without an ID ends the page early, and only the orders before it
		        	// are kept.
		        	if(p.has("ID")== false ){
		        		return list;
		        	}
		        	LinearLayout ll = new LinearLayout(mContext);
		        	// getString returns a JSON null as the text "null", so that value or an empty
		        	// Url means the placeholder is used; otherwise the image loads asynchronously
		        	// into ll.
		        	if(p.getString("Url").equals("") == false && p.getString("Url").equals("null") == false){
		        		new DownloadImageTask(ll,mContext.getString(R.string.SiteAddress)+p.getString("Url")).execute();
		            }else{
		            	ll.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.noimage)) ;
		            }
		        	
		        	Order ad = new Order(p.getLong("ID") , p.getString("Subject"), 
		        			Integer.parseInt(p.getString("quantity").equals("null")?"":p.getString("quantity")), 
		        			(p.getString("TotalPrice").equals("null")?"":p.getString("TotalPrice")), 
		        			(p.getString("SaleDate").equals("null")?"":p.getString("SaleDate")),
		        			ll);
					list.add(ad);		
				}
		} catch (Exception je) {
			// Any network, timeout or JSON error is swallowed, so onPostExecute receives only the
			// orders parsed before it; if there are none, it treats the page as the last one.
			je.getMessage();
		}

		return list;
	}

	@Override
	protected void onPostExecute(List<Order> ads) {
		super.onPostExecute(ads);		
		//Add the items in the mAdapter
		for(Order p : ads)
			mAdapter.add(p);
		
		mAdapter.notifyDataSetChanged();
		
		//If no data was returned, tell mAdapter that we have reached the last page
		if(ads.size() == 0) {
			mAdapter.notifyNoMoreItems();
			if(af.pageIndex == 1)
				((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					DialogBox.ShowToast(mContext, R.string.txtNotFound, "Error", R.integer.Delay);
				}
			});
			
		}
		
		//The loading is done
		isLoading = false;

	}

	/**
	 * From API 11 the task runs on the shared thread pool, so several loaders can run at once.
	 */
	public synchronized void execute() {
		isLoading = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			super.execute(new Void[0]);
		
	}
	/**
	 * Only the first line of the response is read, so the JSON must arrive on one line; connect
	 * and read each time out after 10 seconds.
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
