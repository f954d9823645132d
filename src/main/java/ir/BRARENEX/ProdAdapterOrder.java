/*
 * Shows a paged list of orders and asks for the next page when the last row is drawn. The shared
 * OrderFilter carries the paging state: pageIndex is the page to fetch, and AllowLoadOther stops a
 * second load from starting while one is running. Each request goes to a LoaderTaskOrder, which
 * gets the filter and this adapter. notifyNoMoreItems ends paging for good. Rows whose order image
 * has no background yet schedule a list refresh one second later, so they redraw until the image
 * appears.
 */
package ir.BRARENEX;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Order;
import ir.BRARENEX.Model.OrderFilter;

public class ProdAdapterOrder extends ArrayAdapter<Order> {

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * delayed refreshes run on that thread. The adapter must therefore be built on a thread that
	 * has a Looper, such as the UI thread.
	 */
	private Handler customHandler = new Handler();
	OrderFilter af;
	private final TextView mFooter;
	/**
	 * Starts true and is cleared only in notifyNoMoreItems. Nothing in this class sets it back, so
	 * once it is cleared this adapter never asks for another page.
	 */
	private boolean mHasMoreItems;
	private final ListView mGv;
	private final Context mContext;
	private final ProgressBar mProgressBar;
	private ImageView mImageSpinner;
	RotateAnimation anim;
	RelativeLayout mMain;

	public ProdAdapterOrder(Context context, OrderFilter orderFilter,
			int pageSize, ListView view, TextView footer,
			ProgressBar progressBar, ImageView imgSpinner,
			RelativeLayout RelMain) {
		// getView inflates item_order itself, so the layout passed to the superclass here does not
		// shape the rows.
		super(context, android.R.layout.two_line_list_item);

		this.af = orderFilter;
		this.mFooter = footer;
		this.mHasMoreItems = true;
		this.mGv = view;
		this.mContext = context;

		this.mProgressBar = progressBar;
		this.mProgressBar.setVisibility(View.VISIBLE);
		this.mFooter.setVisibility(View.INVISIBLE);

		this.mImageSpinner = imgSpinner;
		this.mImageSpinner.setVisibility(View.VISIBLE);

		this.mMain = RelMain;

		// Turns the spinner once around its centre every 700 ms at constant speed, repeating
		// without end until notifyNoMoreItems clears the animation.
		anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		anim.setStartOffset(0);
		this.mImageSpinner.setAnimation(anim);
		this.mImageSpinner.startAnimation(anim);

	}

	/**
	 * This constructor leaves mImageSpinner unset, so an adapter built with it shows no spinner.
	 */
	public ProdAdapterOrder(Context context, OrderFilter orderFilter,
			int pageSize, ListView view, TextView footer,
			ProgressBar progressBar, RelativeLayout RelMain) {
		super(context, android.R.layout.two_line_list_item);

		this.af = orderFilter;
		this.mFooter = footer;
		this.mHasMoreItems = true;
		this.mGv = view;
		this.mContext = context;

		this.mProgressBar = progressBar;
		this.mProgressBar.setVisibility(View.VISIBLE);
		this.mFooter.setVisibility(View.INVISIBLE);

		this.mMain = RelMain;

	}

	/**
	 * Hides the progress bar and the spinner, if there is one, and replaces the footer's loading
	 * text with blanks.
	 */
	public void notifyNoMoreItems() {
		this.mHasMoreItems = false;
		this.mProgressBar.setVisibility(View.INVISIBLE);

		if (this.mImageSpinner != null) {
			this.mImageSpinner.clearAnimation();
			this.mImageSpinner.setVisibility(View.INVISIBLE);
		}

		this.mFooter.setVisibility(View.VISIBLE);

		this.mFooter.setText("      ");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A load starts only when the final row is drawn, more items are still expected and no
		// load is running. AllowLoadOther is cleared before the task runs, so rows drawn while it
		// works do not start a duplicate load.
		if ((position == getCount() - 1) && mHasMoreItems
				&& af.AllowLoadOther) {
			if (new NetworkConnection(mContext).isNetworkAvailable()) {
				// pageIndex is advanced only when a load is actually started.
				af.pageIndex++;
				if (mImageSpinner != null) {
					mImageSpinner.setVisibility(View.VISIBLE);
					mImageSpinner.startAnimation(anim);
				}
				af.AllowLoadOther = false;

				// The loader gets the filter with pageIndex already advanced, plus this adapter,
				// which it can use to add rows or call notifyNoMoreItems.
				LoaderTaskOrder t = new LoaderTaskOrder(af,
						getContext(), this, mMain);
				t.execute();
				mFooter.setText("درحال بارگذاری . . .");
			} else {
				DialogBox.ShowToast(mContext, R.string.msgNoInternet,
						"Error", R.integer.Delay);
			}
		}

		// Child lookups and typeface setup happen only when a row is inflated. A recycled
		// convertView reuses the Holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_order, parent, false);

			LinearLayout ad_image = (LinearLayout) convertView
					.findViewById(R.id.ad_image);

			TextView ad_Subject = (TextView) convertView
					.findViewById(R.id.ad_Subject);

			TextView ad_ID = (TextView) convertView.findViewById(R.id.ad_ID);

			TextView ad_quantity = (TextView) convertView
					.findViewById(R.id.ad_quantity);

			TextView ad_Price = (TextView) convertView
					.findViewById(R.id.ad_Price);

			TextView ad_date = (TextView) convertView.findViewById(R.id.ad_date);

			Typeface tf = TypeFace.Create(this.mContext);
			ad_Subject.setTypeface(tf);


            ad_ID.setTypeface(tf);
            ad_quantity.setTypeface(tf);
            ad_Price.setTypeface(tf);
            ad_date.setTypeface(tf);
			convertView.setTag(new Holder(ad_image, ad_Subject,
					ad_ID, ad_quantity, ad_Price,ad_date));
		}

		final Order p = getItem(position);

		Holder h = (Holder) convertView.getTag();

		// The row copies the background of the order's own img view. Each time getView finds it
		// null, it posts another refresh, so the row redraws about once a second until a drawable
		// is set.
		Drawable dr = p.img.getBackground();

		// image not loaded yet: refresh the list again shortly
		if (dr == null) {
			customHandler.postDelayed(updateTimerThread, 1000);

		}
		h.ad_image.setBackgroundDrawable(dr);

		h.ad_Subject.setText(p.Subject);

		// The tag keeps the ID as plain String.valueOf text, while the shown text goes through
		// toPersianNumber.
		h.ad_ID.setTag(String.valueOf(p.ID));
		h.ad_ID.setText("کد کالا: " + ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(p.ID)));


		h.ad_Price.setText("پرداختی: "
				+ ir.BRARENEX.Common.Number.toPersianNumber(p.TotalPrice));

		h.ad_quantity.setText("تعداد: "
				+ ir.BRARENEX.Common.Number.toPersianNumber(String.valueOf(p.quantity)));


        h.ad_date.setText("تاریخ پرداخت: "+ir.BRARENEX.Common.Number.toPersianNumber(p.SaleDate));

		return convertView;
	}

	/**
	 * Needs mGv's adapter to be a HeaderViewListAdapter that wraps a ProdAdapterOrder, which is
	 * how ListView wraps an adapter once header or footer views are added. Any other adapter makes
	 * these casts throw ClassCastException.
	 */
	public void UpdateList() {
		((ProdAdapterOrder) ((HeaderViewListAdapter) mGv.getAdapter())
				.getWrappedAdapter()).notifyDataSetChanged();
	}

	private Runnable updateTimerThread = new Runnable() {

		@Override
		public void run() {

			UpdateList();

		}

	};

	/**
	 * Holds the six child views of one inflated row so that getView can refill a recycled row
	 * without calling findViewById.
	 */
	private class Holder {
		public final TextView ad_Subject;
		public final LinearLayout ad_image;
		public final TextView ad_ID;
		public final TextView ad_quantity;
		public final TextView ad_Price;
		public final TextView ad_date;

		private Holder(LinearLayout ad_image, TextView ad_Subject,
				TextView ad_ID, TextView ad_quantity, TextView ad_Price,TextView ad_date) {
			this.ad_image = ad_image;
			this.ad_Subject = ad_Subject;
			this.ad_ID = ad_ID;
			this.ad_quantity = ad_quantity;
			this.ad_Price = ad_Price;
			this.ad_date=ad_date;
		}
	}

}
