/*
 * Lists a shop's own orders in a paged list, filtered by status, and lets the owner open and
 * update one order. The status radio buttons and swipe-to-refresh both reset the shared
 * orderFilter to page 1 and call Reload. Reload builds a fresh ProdAdapterOrder and
 * LoaderTaskOrder around that same filter. Tapping a row fetches that order's details on a worker
 * thread, then shows them in a popup. From the popup, OK posts the new status and comment with
 * SaveOrder, and a reply of "1" triggers another Reload from page 1. The progress dialog field is
 * shared by both network paths.
 */
package ir.BRARENEX;

import static ir.BRARENEX.Common.Number.toPersianNumber;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Item;
import ir.BRARENEX.Model.OrderFilter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrders extends Activity implements OnRefreshListener 
{
	Context context; 
	Typeface typeface;
	/**
	 * Shared by the row-tap and save paths; each worker thread dismisses whatever dialog this
	 * field holds when it finishes.
	 */
	ProgressDialog dialog=null;
	boolean isSwipeRefereshing=true ;
	int PageIndex=1 ;
	ProdAdapterOrder prodAdapter;
	/**
	 * Created in PrepareStyle and handed by reference to every adapter and loader, so changing
	 * pageIndex or OrderStatus here changes what the next load requests.
	 */
	OrderFilter orderFilter ;
	SwipeRefreshLayout swipeView ;
	ListView grid ;
	FrameLayout footerLayout; 
	RelativeLayout main ; 
	RadioButton chT0,chT1,chT2;
	/**
	 * Holds the most recent loader; the radio-button listeners read its isLoading flag so they do
	 * not start a second load while one is running.
	 */
	LoaderTaskOrder loaderTask;
	/**
	 * Rebuilt on every successful LoadOrder, so it always refers to the popup of the last order
	 * opened.
	 */
	Dialog pw_Dialog ;
	@SuppressLint("InflateParams")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);	
		setContentView(R.layout.shoporders);	
		context=this ;
		typeface=TypeFace.Create(context) ;
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red))); 
		// Forces left-to-right layout for the whole window, whatever the device locale would
		// otherwise pick.
		getWindow().getDecorView().setLayoutDirection (View.LAYOUT_DIRECTION_LTR);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The inflated custom view replaces the default action bar title, which is hidden just
		// above, so the Persian title can use the app typeface.
		View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);
		
		TextView TextView_MessageTitleRight = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(typeface);
		TextView_MessageTitleRight.setText("فروش‌های من");
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);	
		
		
		
		// Must run first because it assigns grid, main, swipeView and orderFilter, all of which
		// the next lines and Reload use.
		PrepareStyle () ; 
		footerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.footer, null);
		// The footer is added before Reload calls setAdapter; on older platform versions a
		// ListView accepts footers only before an adapter is set.
		grid.addFooterView(footerLayout) ;
		Reload () ; 
		grid.setOnItemClickListener(new OnItemClickListener()
		{
	        public void onItemClick(final AdapterView<?> arg0,
	                final View view, int position, long arg3) 
	        {
	            // The footer row has no ad_ID view, so tapping it gives null and does nothing;
	            // order rows carry the order id in this view's tag.
	            final TextView id = (TextView)view.findViewById(R.id.ad_ID);
	            if(id != null)
				{
    	        	if(new NetworkConnection(context).isNetworkAvailable())
					{
						// Shown on the main thread before the worker starts, so the user cannot
						// tap again while the order loads.
						dialog =ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false); 
    		            Thread thread = new Thread(new Runnable () 
    		            {
    		                public void run() 
    		                {
    		                	// LoadOrder posts its popup runnable to the main thread before
    		                	// this dismiss runnable is posted; main-thread runnables run in
    		                	// order, so the popup is built before the progress dialog closes.
    		                	LoadOrder (id.getTag().toString()); 
    		                	runOnUiThread(new Runnable()
    		                	{
    		                		@Override
			                        public void run() 
    		                		{
		                               // Checked because the dialog may already have been closed,
		                               // for example by leaving the screen, before this runnable
		                               // runs.
		                               if(dialog.isShowing())
									   {
   		                                   dialog.dismiss();
	                                   }
			                        }
			                    });
    		                }
    		            });    
    		            thread.start();
					}
					else
					{
						DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
					}
				}
	        }
	    });  
	}
	
	/**
	 * Runs on a worker thread. It posts to the url with the id as a query value, reads one line of
	 * the reply as JSON and builds the popup from the first element of its "Order" array on the
	 * main thread. Network and parse failures show an error toast.
	 */
	private void LoadOrder (String id) 
	{
		// The id is appended exactly as stored in the row's tag, with no encoding.
		String url = getResources().getString(R.string.GetZOrderUrl)+"zOrder_ID="+id ; 
		try 
   	 	{
			HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost (url);  
            HttpResponse response = client.execute(post);  		
            InputStream httpResponseStream= response.getEntity().getContent();
       		BufferedReader httpResponseReader =
                    new BufferedReader(new InputStreamReader(httpResponseStream),8);
       		// Only the first line is read, so the whole JSON reply must arrive on a single line; a
       		// reply split across lines fails to parse and ends in the catch below.
       		final String returnData=httpResponseReader.readLine();			
	        httpResponseStream.close(); 
		    JSONObject myJson = new JSONObject (returnData); 
		    // Throws if "Order" is missing or not an array; that case falls to the outer catch.
		    final JSONArray Orders = myJson.getJSONArray("Order") ; 
			runOnUiThread(new Runnable() 
			{
	            @SuppressLint("InflateParams") 
				@Override
	            public void run() 
				{
	            	try
					{
						// An empty "Order" array throws JSONException here, which the inner catch
						// turns into the same error toast.
						JSONObject orderJson = Orders.getJSONObject(0) ; 
					
						Display display = getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						int scrWidth = size.x;
						
						pw_Dialog = new Dialog(context);
	    		        pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		        pw_Dialog.setContentView(R.layout.popup_zorder);
	    		        pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
	    		        pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    		        // The popup is one pixel narrower than the screen; its height follows its
	    		        // content.
	    		        pw_Dialog.getWindow().setLayout(scrWidth-1, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		        FrameLayout FrameLayout_container = (FrameLayout) pw_Dialog.getWindow().findViewById(R.id.FrameLayout_container);
	    		        // Tapping the outer container closes the popup without saving.
	    		        FrameLayout_container.setOnClickListener(new OnClickListener() {
	    					@Override
	    					public void onClick(View arg0) 
	    					{
			    			    pw_Dialog.dismiss();
	    					}
	    		        });
	    				TextView lbl1 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl1);
	    				TextView lbl2 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl2);
	    				TextView lbl3 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl3);
	    				TextView lbl4 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl4);
	    				TextView lbl5 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl5);
	    				TextView lbl6 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl6);
	    				TextView lbl7 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl7);
	    				TextView lbl8 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl8);
	    				TextView lbl9 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl9);
	    				TextView lbl10 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl10);
	    				TextView lbl11 = (TextView)pw_Dialog.getWindow().findViewById(R.id.lbl11);
	    				TextView lblFactor = (TextView)pw_Dialog.getWindow().findViewById(R.id.lblFactor);
	    				TextView Subject = (TextView)pw_Dialog.getWindow().findViewById(R.id.Subject);
	    				TextView txtNameFamily = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtNameFamily);
	    				TextView txtBuyer = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtBuyer);
	    				TextView txtPostalCode = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtPostalCode);
	    				TextView txtAddress = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtAddress);
						TextView txtNote = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtNote);
						TextView txtPrice = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtPrice);
						TextView txtQuantity = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtQuantity);
						TextView txtDeliveryPrice = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtDeliveryPrice);
						TextView txtTotalPrice = (TextView)pw_Dialog.getWindow().findViewById(R.id.txtTotalPrice);
						final Spinner spinnerOrderStatus = (Spinner)pw_Dialog.getWindow().findViewById(R.id.spinnerOrderStatus);
						final EditText editTextOrderComment = (EditText)pw_Dialog.getWindow().findViewById(R.id.editTextOrderComment);
						Button OK = (Button)pw_Dialog.getWindow().findViewById(R.id.OK);
						Button Cancel = (Button)pw_Dialog.getWindow().findViewById(R.id.Cancel);
						TextView textFactor = (TextView)pw_Dialog.getWindow().findViewById(R.id.textFactor); 
						
						textFactor.setTypeface(typeface);
	    				lblFactor.setTypeface(typeface);
	    				lbl1.setTypeface(typeface);
	    				lbl2.setTypeface(typeface);
	    				lbl3.setTypeface(typeface);
	    				lbl4.setTypeface(typeface);
	    				lbl5.setTypeface(typeface);
	    				lbl6.setTypeface(typeface);
	    				lbl7.setTypeface(typeface);
	    				lbl8.setTypeface(typeface);
	    				lbl9.setTypeface(typeface);
						lbl10.setTypeface(typeface);
						lbl11.setTypeface(typeface);
						Subject.setTypeface(typeface);
						txtNameFamily.setTypeface(typeface);
						txtBuyer.setTypeface(typeface);
						txtPostalCode.setTypeface(typeface);
						txtAddress.setTypeface(typeface);
						txtNote.setTypeface(typeface);
						txtPrice.setTypeface(typeface);
						txtQuantity.setTypeface(typeface);
						txtDeliveryPrice.setTypeface(typeface);
						txtTotalPrice.setTypeface(typeface);
						editTextOrderComment.setTypeface(typeface);
						OK.setTypeface(typeface);
						Cancel.setTypeface(typeface);
						
    
						// JSONObject.getString turns a JSON null into the text "null", so each
						// field is compared with that text and shown as empty instead. For
						// example, ID null gives the title prefix with nothing after it.
						Subject.setText ("جزئیات سفارش شماره " + toPersianNumber( orderJson.getString("ID").equals("null") ? "" : orderJson.getString("ID") ));
						
						// Each item's position equals its status code (0, 1, 2), so the server's
						// OrderStatus can select the item directly, and getSelectedItemPosition
						// can be sent back as the code.
						List<Item> lst = new ArrayList<Item>(); 
						lst.add(new Item(0, "در انتظار ارسال")) ;
						lst.add(new Item(1, "ارسال شده")) ;					
						lst.add(new Item(2, "لغو شده")) ;
						
						SpinAdapter adp = new SpinAdapter(context, android.R.layout.simple_spinner_item, lst);		   
						spinnerOrderStatus.setAdapter(adp);
						spinnerOrderStatus.setSelection (orderJson.getInt("OrderStatus"));
						editTextOrderComment.setText ( orderJson.getString("OrderComment").equals("null") ? "" : orderJson.getString("OrderComment") );						

						String GUID = orderJson.getString("GUID").equals("null") ? "" : orderJson.getString("GUID");
						// Unlike the text fields, this throws JSONException when ID is null or not
						// numeric, so the whole popup is skipped and the error toast shows.
						final long ORDERID = orderJson.getLong("ID");
						
						txtNameFamily.setText ( orderJson.getString("NameFamily").equals("null") ? "" : orderJson.getString("NameFamily") );

						// Phone and email go on two lines; with both null the view shows just a
						// line break.
						txtBuyer.setText ( 
								(orderJson.getString("Phone").equals("null") ? "" : orderJson.getString("Phone")) 
								+
								("\n" + (orderJson.getString("Email").equals("null") ? "" : orderJson.getString("Email"))) 
						);
						txtPostalCode.setText ( orderJson.getString("PostalCode").equals("null") ? "" : orderJson.getString("PostalCode") );
						txtAddress.setText ( orderJson.getString("Address").equals("null") ? "" : orderJson.getString("Address"));
						txtNote.setText ( orderJson.getString("Note").equals("null") ? "" : orderJson.getString("Note") );
						txtPrice.setText ( orderJson.getString("Price").equals("null") ? "" : orderJson.getString("Price"));
						txtQuantity.setText ( orderJson.getString("Quantity").equals("null") ? "" : orderJson.getString("Quantity") );
						txtDeliveryPrice.setText ( orderJson.getString("DeliveryPrice").equals("null") ? "" : orderJson.getString("DeliveryPrice"));
						txtTotalPrice.setText ( orderJson.getString("TotalPrice").equals("null") ? "" : orderJson.getString("TotalPrice"));
						

						OK.setOnClickListener(new OnClickListener ()
		   		        {
							@Override
							public void onClick(View arg0) 
							{
								if(new NetworkConnection(context).isNetworkAvailable())
								{									
									// The popup closes before the progress dialog opens. The
									// spinner position and comment text are read later on the
									// worker thread, through these final references.
									pw_Dialog.dismiss() ; 
									dialog =ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false); 
					                Thread thread = new Thread(new Runnable () 
					                {
					                    public void run() 
					                    {
					                		SaveOrder (ORDERID, spinnerOrderStatus.getSelectedItemPosition(),editTextOrderComment.getText().toString()); 
					                		runOnUiThread(new Runnable()
					                		{
					                			@Override
					                        	public void run() 
												{
					                               if(dialog.isShowing())
												   {
		                                               dialog.dismiss();
					                               }
					                            }
					                        });
					      		        }
					                });    
					        		thread.start();
								}
								else
								{
									DialogBox.ShowToast(context, R.string.msgNoInternet, "Error", R.integer.Delay);
								}
							}
		   		        });
						
						// Cancel closes the popup without saving anything.
						Cancel.setOnClickListener(new OnClickListener ()
		   		        {
							@Override
							public void onClick(View arg0) 
							{
								pw_Dialog.dismiss() ;
							}
		   		        });		
						
						// Final copy so the click listener below can capture the GUID; it is the
						// empty string when the server sent null.
						final String guid = GUID ;
						textFactor.setOnClickListener(new OnClickListener ()
		   		        {
							@Override
							public void onClick(View arg0) 
							{
								Intent i=new Intent(context, ZOrderData.class);
								i.putExtra("GUID", guid);
								// Opens ZOrderData for this order, passing the GUID as an extra;
								// the popup stays open behind it.
								startActivityForResult(i,1); 
							}
		   		        });		
						
						pw_Dialog.show();						
					}
					catch (final JSONException e)
					{
		                DialogBox.ShowToast(context,"فعلا بازیابی سفارش، امکان پذیر نمی باشد." , "Error", R.integer.Delay); 
					}
				}
	        });    		    
   	 	}
   	 	catch (final Exception e) 
   	 	{
   	 		DialogBox.ShowToast(context,"فعلا بازیابی سفارش، امکان پذیر نمی باشد." , "Error", R.integer.Delay); 
   	 	}
	}
	
	/**
	 * Runs on a worker thread. It sends the order id, status code and comment as a multipart POST
	 * and reads one line of reply. The main thread then shows a success or error toast. Only a
	 * first line of exactly "1" counts as success.
	 */
	private void SaveOrder (long orderID, int orderStatus,String orderComment) 
	{
		String url = getResources().getString(R.string.SaveZOrderUrl) ; 
		try 
   	 	{
			HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost (url);
            	
      		MultipartEntity reqEntity = new MultipartEntity();	        						
	        reqEntity.addPart("zOrder_ID", new StringBody(String.valueOf(orderID)));
	        reqEntity.addPart("OrderStatus", new StringBody(String.valueOf(orderStatus)));
	        // The comment is URL-encoded before it goes into the multipart body, so "a b" is sent
	        // as "a+b" and the server side must decode it.
	        reqEntity.addPart("OrderComment", new StringBody(URLEncoder.encode(orderComment)));
            post.setEntity(reqEntity);    
            
            
            HttpResponse response = client.execute(post);  		
            InputStream httpResponseStream= response.getEntity().getContent();
       		BufferedReader httpResponseReader =
                    new BufferedReader(new InputStreamReader(httpResponseStream),8);
       		final String returnData=httpResponseReader.readLine();			
	        httpResponseStream.close();  
	        
			// A null returnData, from an empty body, is treated as a failed save in the UI
			// runnable.
			final String Result = returnData ; 
			runOnUiThread(new Runnable() 
			{
	            @Override
	            public void run() 
				{
					// Written with the constant first so a null Result, from an empty reply, gives
					// false instead of throwing.
					if ("1".equals(Result))
					{
	                    DialogBox.ShowToast(context, "ثبت وضعیت سفارش، انجام شد.", "Success", R.integer.Delay); 
	                    // Success reloads from page 1 so the list reflects the new status under
	                    // the current filter.
	                    orderFilter.pageIndex=1;
						Reload(); 
					}
					else
					{
	                    DialogBox.ShowToast(context, "فعلا ثبت وضعیت سفارش، امکان پذیر نمی باشد.", "Error", R.integer.Delay); 
					}
	            }
	        });
   	 	}
   	 	catch (Exception e) 
   	 	{
   	 		DialogBox.ShowToast(context, "فعلا ثبت وضعیت سفارش، امکان پذیر نمی باشد.", "Error", R.integer.Delay);
   	 	}
	}
	
	/**
	 * Each call discards the old adapter and loader and starts a new load with the current
	 * orderFilter. Callers set pageIndex to 1 beforehand when they want the list to start over.
	 * The footer text, progress bar and spinner image are passed so the adapter can show load
	 * progress. When offline it only shows a toast and leaves the old list in place.
	 */
	public void Reload()
	{
		TextView footer = (TextView)footerLayout.findViewById(R.id.footer);
		ProgressBar progressBar = (ProgressBar)footerLayout.findViewById(R.id.progressBar);
		ImageView ImageSpinner = (ImageView)footerLayout.findViewById(R.id.ImageSpinner);
		
		if(new NetworkConnection(context).isNetworkAvailable())
		{
			 prodAdapter = new ProdAdapterOrder(this, orderFilter,25,grid,footer,progressBar,ImageSpinner,main); 
    		 grid.setAdapter(prodAdapter);
    		 // findViewById(R.id.main) finds the same view already stored in main by PrepareStyle.
    		 loaderTask=new LoaderTaskOrder(orderFilter, this, prodAdapter,(RelativeLayout) findViewById(R.id.main)); 
    		 loaderTask.execute() ; 		
		}
		else
		{
			DialogBox.ShowToast(this, R.string.msgNoInternet, "Error", 4000L);
		}
	}
	
   	/**
   	 * Binds the layout views and sets the swipe colours and trigger distance. It builds
   	 * orderFilter with this shop's id taken from the "ShopInfo" settings, and it wires the three
   	 * status buttons.
   	 */
   	private void PrepareStyle () 
	{
		main=(RelativeLayout) findViewById(R.id.main);
		grid=(ListView) findViewById(R.id.grid);
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(this); 
		final int Red = getResources().getColor(R.color.Red);
		final int Violet = getResources().getColor(R.color.Violet);
		final int Blue = getResources().getColor(R.color.Blue);
	    swipeView.setColorSchemeColors(Red,Violet,Blue ,Red,Violet );
	    swipeView.setDistanceToTriggerSync(20);
	    swipeView.setSize(SwipeRefreshLayout.DEFAULT); 
		chT0= (RadioButton)findViewById(R.id.chT0);
		chT1= (RadioButton)findViewById(R.id.chT1);
		chT2= (RadioButton)findViewById(R.id.chT2);
		chT0.setTypeface(typeface);
		chT1.setTypeface(typeface);
		chT2.setTypeface(typeface);
		
		// Built before any listener or Reload can run, so those code paths always find orderFilter
		// set.
		orderFilter=new OrderFilter (getResources().getString(R.string.PayUrl),1, Setting.Get(context, "ShopInfo", "Shop_ID"),"0",true) ; 

		// Called on both check and uncheck. Only a check sets OrderStatus, but either call resets
		// pageIndex and reloads unless the current loader reports isLoading.
		chT0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked)
				{
					orderFilter.OrderStatus="0";
				}
				orderFilter.pageIndex=1;
				// loaderTask is still null if the first Reload ran while offline, so the null test
				// lets a later button change start the first load.
				if(loaderTask==null || !loaderTask.isLoading)
				{
					Reload () ;
				}
			}
		});		
		chT1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked)
				{
					orderFilter.OrderStatus="1";
				}
				// Same pattern as chT0: OrderStatus becomes "1" only on check, and the page always
				// resets before a possible reload.
				orderFilter.pageIndex=1;
				if(loaderTask==null || !loaderTask.isLoading)
				{
					Reload () ;
				}
			}
		});				
		chT2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked)
				{
					orderFilter.OrderStatus="2";
				}
				// Same pattern with status "2"; because the check depends on isLoading, a tap
				// during a running load changes the filter without reloading.
				orderFilter.pageIndex=1;
				if(loaderTask==null || !loaderTask.isLoading)
				{
					Reload () ;
				}
			}
		});				
	}
	
   	/**
   	 * Created on the main thread, so handleMessage runs there and can touch views and call Reload
   	 * directly. The refresh indicator is hidden one second after the reload starts, not when the
   	 * data arrives.
   	 */
   	Handler handler = new Handler() 
   	{
        @Override
        public void handleMessage(Message msg) 
        {
        	isSwipeRefereshing=true;
			orderFilter.pageIndex=1;
        	Reload () ;
			swipeView.postDelayed(new Runnable()
			{
	            @Override
		        public void run() 
				{
					swipeView.setRefreshing(false);
	            }
	        }, 1000);
        }
    };
    /**
     * After a one-second delay it shows the refresh indicator and signals the handler. From pull
     * to hidden indicator takes about two seconds, whatever the load time.
     */
    @Override
	public void onRefresh() 
	{
	    swipeView.postDelayed(new Runnable()
	    {
            @Override
	        public void run() 
			{
				swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }		
}
