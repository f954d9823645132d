/*
 * Shows one order's summary from the launching intent's extras: ID, shop, ad, date, unit price,
 * quantity, delivery cost and a computed total. The shop logo and the ad picture are fetched by
 * background tasks. When the network is up, the pay button opens BrowserZWeb on ZOrderPayUrl plus
 * the order ID, for a result. A receiver registered at runtime for the "com.package.ZOrder" action
 * finishes the activity.
 */
package ir.BRARENEX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.DownloadPictureTask;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.TypeFace;

import java.text.DecimalFormat;

/**
 * Places an online order for one ad of a shop (started by ZPay with the order's extras): shows the
 * order and opens its payment page in BrowserZWeb; closes on the "com.package.ZOrder" broadcast
 * that BrowserZWeb sends once the order is paid.
 */
public class ZOrder extends Activity {
	Context context;
	Typeface tf;
	/**
	 * Read from the extras in PrepareStyle and used later by the pay button to build the payment
	 * URL.
	 */
	long ZOrder_ID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zorder);
		context=this;
		tf = TypeFace.Create(context);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);
		TextView TextView_MessageTitleRight = (TextView)mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("پرداخت سفارش");

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		// PrepareStyle needs both the extras and the inflated zorder layout, so it runs after
		// setContentView.
		PrepareStyle();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ZOrder");
		// The receiver ignores the intent's content, so any broadcast with this action finishes
		// the screen.
		BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	private void PrepareStyle(){
		Bundle extras = getIntent().getExtras();
		ZOrder_ID=extras.getLong("ZOrder_ID");
		// Price and DeliveryPrice arrive as plain digit strings. Text with separators, or empty
		// text, makes parseLong throw NumberFormatException, and onCreate fails.
		long Price=Long.parseLong(extras.getString("Price"));
		long DeliveryPrice=Long.parseLong(extras.getString("DeliveryPrice"));
		int quantity=extras.getInt("quantity");
		// Groups thousands using the default locale's grouping separator; with a comma separator,
		// 150000 becomes 150,000.
		DecimalFormat formatter = new DecimalFormat("#,###");

		// ids and texts are parallel arrays: texts[i] goes into the view ids[i], so both arrays
		// must keep the same order and length.
		int[] ids={R.id.Text_OrderID,R.id.Text_Shop,R.id.Text_Ad,R.id.Text_Date,R.id.Text_UnitPrice,R.id.Text_quantity,R.id.Text_DeliveryPrice,R.id.Text_TotalPrice};
		// The total is Price*quantity+DeliveryPrice, computed in long. For example, 150000 per
		// unit, 2 units and 30000 delivery give 330000, shown as 330,000. The order ID is
		// converted to Persian digits; quantity is shown as is.
		String[] texts={"سفارش شماره: "+ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(ZOrder_ID)),
				extras.getString("Shop_Subject"),
				extras.getString("Ad_Subject"),
				"تاریخ: "+extras.getString("Date"),
				"قیمت واحد: "+formatter.format(Price)+" تومان",
				"تعداد: "+quantity,
				"هزینه ارسال: "+formatter.format(DeliveryPrice)+" تومان",
				"مبلغ کل: "+formatter.format(Price*quantity+DeliveryPrice)+" تومان"};
		for(int i=0;i<ids.length;i++){
			TextView t=(TextView)findViewById(ids[i]);
			t.setTypeface(tf);
			t.setText(texts[i]);
		}

		ImageView Image_Logo=(ImageView)findViewById(R.id.Image_Logo);
		// logoUrl must be present, even if empty, because equals is called on it. When it is
		// empty, the bundled shop logo is cropped through getCroppedBitmap; otherwise the task
		// loads SiteAddress plus logoUrl into the view.
		if(extras.getString("logoUrl").equals(""))
			Image_Logo.setBackground(new BitmapDrawable(new DownloadImageTaskShop().getCroppedBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.shoplogo))));
		else new DownloadImageTaskShop(Image_Logo, getResources().getString(R.string.SiteAddress)+extras.getString("logoUrl")).execute();
		ImageView Image_Ad=(ImageView)findViewById(R.id.Image_Ad);
		// The same choice applies to the ad picture: when imageUrl is empty, the noimage drawable
		// becomes the background.
		if(extras.getString("imageUrl").equals(""))
			Image_Ad.setBackgroundResource(R.drawable.noimage);
		else new DownloadPictureTask(context, Image_Ad, getResources().getString(R.string.SiteAddress)+extras.getString("imageUrl")).execute();

		Button Button_Pay=(Button)findViewById(R.id.Button_Pay);
		Button_Pay.setTypeface(tf);
		Button_Pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When offline, only an error toast appears and nothing starts. When online, an
				// order ID of 57 gives ZOrderPayUrl followed by 57.
				if(new NetworkConnection(context).isNetworkAvailable()){
					Intent i = new Intent(context, BrowserZWeb.class);
					i.putExtra("zUrl", getResources().getString(R.string.ZOrderPayUrl)+ZOrder_ID);
					startActivityForResult(i, 1);
				}
				else DialogBox.ShowToast(context,"اتصال به اینترنت برقرار نیست.","Error",R.integer.Delay);
			}
		});
	}
}
