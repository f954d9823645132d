/*
 * Shows a paged list of shops and requests the next page while the user is still 16 to 18 rows
 * from the end. Paging is turned off for the "Fav" and "MyAds" modes. The shared AdFilter carries
 * paging state into LoaderTaskShop: pageIndex, AllowLoadOther, and od, which updateTimeServer
 * sets. Shop logos are kept apart from the recycled row views, in a list of hidden ImageViews
 * indexed by position. Each position starts one download at most, and a one-second refresh is
 * posted while a logo is still missing, copying it into the visible row once it arrives. A row
 * status code selects a label and a colour for the status strip.
 */
package ir.BRARENEX;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Shop;

import java.util.ArrayList;

public class ProdAdapterShop extends ArrayAdapter<Shop> {

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the delayed UpdateList
	 * calls run on that thread.
	 */
	private Handler customHandler = new Handler();
	/**
	 * Holds one hidden ImageView per adapter position, whose background keeps that position's logo
	 * once it is loaded. Its tag marks whether the logo has been requested. The list only grows
	 * and is never cleared here.
	 */
	private ArrayList<ImageView> imgData = new ArrayList<ImageView>();
	AdFilter af;
	private final int mPageSize;
	private final TextView mFooter;
	private boolean mHasMoreItems;
	private final ListView mGv;
	private final Context mContext;
	private final ProgressBar mProgressBar;
	private ImageView mImageSpinner;
	RelativeLayout mMain;
	Animation animation;

	private PopupWindow pw_Error;

	public ProdAdapterShop(Context context, AdFilter adFilter, int pageSize,
			ListView view, TextView footer, ProgressBar progressBar,
			ImageView imgSpinner, RelativeLayout RelMain) {
		super(context, android.R.layout.two_line_list_item);


		this.af = adFilter;
		this.mPageSize = pageSize;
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
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        anim.setStartOffset(0);
        this.mImageSpinner.setAnimation(anim);
        this.mImageSpinner.startAnimation(anim);

		animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		

	}

	public ProdAdapterShop(Context context, AdFilter adFilter, int pageSize,
			ListView view, TextView footer, ProgressBar progressBar,
			RelativeLayout RelMain) {
		super(context, android.R.layout.two_line_list_item);

		this.af = adFilter;
		this.mPageSize = pageSize;
		this.mFooter = footer;
		this.mHasMoreItems = true;
		this.mGv = view;
		this.mContext = context;

		this.mProgressBar = progressBar;
		this.mProgressBar.setVisibility(View.VISIBLE);
		this.mFooter.setVisibility(View.INVISIBLE);

		this.mMain = RelMain;
		animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		
	}

	/**
	 * Stores od in the shared filter, so loads started afterwards with af carry the new value.
	 */
	public void updateTimeServer(String od) {
		this.af.od = od;
	}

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

		// In the "Fav" and "MyAds" modes, reaching the last row only ends paging and never loads.
		if ((position == getCount() - 1) && mHasMoreItems
				&& af.AllowLoadOther) {

			if (af.SearchCityName.equals("Fav")
					|| af.SearchCityName.equals("MyAds"))
				notifyNoMoreItems();

			
		}
		

		// start loading the next page a little before the end is reached
		if ((position == getCount() - 18 || position == getCount() - 17 || position == getCount() - 16)
				&& mHasMoreItems && af.AllowLoadOther) {
			// For example, with 40 items, drawing position 22, 23 or 24 lands here. The first
			// LoadAnother clears AllowLoadOther, so the other two positions start nothing. With
			// fewer than 16 items none of these positions exists, so no page is requested from
			// here.
			if (af.SearchCityName.equals("Fav")
					|| af.SearchCityName.equals("MyAds"))
				notifyNoMoreItems();
			else
				LoadAnother();
		}
		
		// Only the subject, comment and status texts get the typeface. Each inflation also adds a
		// placeholder to imgData. Lookups are by position, so this only lengthens the list ahead
		// of need.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.itemshop_horizontal, parent, false);
			ImageView m1 = (ImageView) convertView
					.findViewById(R.id.grid_image);
			ImageView m3 = (ImageView) convertView
					.findViewById(R.id.grid_SpecialSale);
			LinearLayout m2 = (LinearLayout) convertView
					.findViewById(R.id.grid_LinearStatus);
			TextView t0 = (TextView) convertView.findViewById(R.id.grid_ID);
			TextView t1 = (TextView) convertView.findViewById(R.id.grid_Subject);
			TextView t2 = (TextView) convertView
					.findViewById(R.id.grid_Comment);
			TextView t7 = (TextView) convertView
					.findViewById(R.id.grid_Status);
			TextView t8 = (TextView) convertView
					.findViewById(R.id.grid_Status_ID);

            TextView LikeText = (TextView) convertView
                    .findViewById(R.id.LikeText);

            ImageView imgVip = (ImageView) convertView
                    .findViewById(R.id.imgVip);

            ImageView imgHasZPay = (ImageView) convertView
                    .findViewById(R.id.imgHasZPay);

			Typeface tf = TypeFace.Create(mContext);
			t1.setTypeface(tf);
			t2.setTypeface(tf);
			t7.setTypeface(tf);
            ImageView limg = new ImageView(mContext);
            limg.setTag("0");
            imgData.add(limg);
			convertView.setTag(new Holder(m2, m1, t0, t1, t2, t7,t8,m3,LikeText,imgVip,imgHasZPay));
		}

		final Shop p = getItem(position);

		Holder h = (Holder) convertView.getTag();

        // Fills imgData up to and including index position. For example, with size 3 and position
        // 5, max is 2 and the loop adds 3 entries, so the size becomes 6 and index 5 exists.
        if(imgData.size()<=position)
        {
            int max=position-imgData.size();
            for (int i=0;i<=max;i++) {
                ImageView limg = new ImageView(mContext);
                limg.setTag("0");
                imgData.add(limg);
            }
        }

        // tag "0": logo not requested yet, "1": requested
        if(imgData.get(position).getTag().toString()=="0")
        {

            // The cropped default logo is shown on the row at once, so a recycled view does not
            // keep the previous shop's logo while a download runs.
            Drawable def=new BitmapDrawable(new DownloadImageTaskShop().getCroppedBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.shoplogo)));
            h.img.setBackgroundDrawable(def);
            // A LogoUrl of the literal text "null", or an empty one, stores the default logo in
            // the cache view. Otherwise the download target is the SiteAddress string followed by
            // LogoUrl.
            if(p.LogoUrl.equals("null") || p.LogoUrl.equals("")) {
                imgData.get(position).setBackground(def);
            }else{
                new DownloadImageTaskShop(imgData.get(position), mContext.getString(R.string.SiteAddress) + p.LogoUrl).execute();

            }
            // Marking the position as requested straight after starting the work means later
            // redraws of it never start another download.
            imgData.get(position).setTag("1");
        }
        else {
            // Fades in only when a cached logo exists and the row image is still blank, which is
            // the first redraw after the download finishes.
            if (imgData.get(position).getBackground()!=null && h.img.getBackground()==null)
            h.img.startAnimation(animation);
            h.img.setBackgroundDrawable(imgData.get(position).getBackground());
        }
        // While this position's logo is missing, a refresh is posted a second later. Each such
        // redraw posts again, which keeps polling until the background is set.
        if(imgData.get(position).getBackground()==null){
            customHandler.postDelayed(updateTimerThread, 1000);
        }

		h.t0.setText(String.valueOf(p.ID));

		h.t1.setText(p.Subject);

		h.t2.setText(p.Comment);

        h.tLike.setText(ir.BRARENEX.Common.Number.toCounter(p.LikeText));



        // Each badge is either set or cleared with resource 0, so a recycled row never shows the
        // previous shop's badge.
        if(p.hasZPay){
            h.hasZPay.setBackground(mContext.getResources().getDrawable(R.drawable.zshoponb));
        } else {
            h.hasZPay.setBackgroundResource(0);
        }
        if(p.IsVip){
            h.tVip.setBackground(mContext.getResources().getDrawable(R.drawable.egovip));
        } else {
            h.tVip.setBackgroundResource(0);
        }
		// SpecialSale values "1" and "2" choose one of two badges. Any other value removes the
		// badge.
		if(p.SpecialSale.equals("1")){
			h.SpecialSale.setBackground(mContext.getResources().getDrawable(R.drawable.haraj));
		}else if(p.SpecialSale.equals("2")){
			h.SpecialSale.setBackground(mContext.getResources().getDrawable(R.drawable.foroshvijeh));
		}else{
			h.SpecialSale.setBackgroundResource(0);
        }





		// Status codes "0", "1", "2" and "4" each set a label and a colour. Any other non-empty
		// code shows an empty label and keeps the strip's earlier colour. An empty Status_ID skips
		// the block, so the strip keeps whatever visibility and text the layout or a previous row
		// left on it.
		if (!p.Status_ID.equals("")) {
			String strStatus = "";
			if (p.Status_ID.equals("0")) {
				strStatus = "نیاز به ویرایش مجدد";
				h.mStatus.setBackgroundColor(mContext.getResources().getColor(
						R.color.Red));
			} else if (p.Status_ID.equals("1")) {
				strStatus = "منتشر شده";
				h.mStatus.setBackgroundColor(mContext.getResources().getColor(
						R.color.Green));
			} else if (p.Status_ID.equals("2")) {
				strStatus = "در انتظار تایید";
				h.mStatus.setBackgroundColor(mContext.getResources().getColor(
						R.color.Gold));
			} else if (p.Status_ID.equals("4")) {
				strStatus = "در انتظار پرداخت";
				h.mStatus.setBackgroundColor(mContext.getResources().getColor(
						R.color.Red));
			}
			h.tStatusID.setText(p.Status_ID);

			h.tStatus.setText(strStatus);
			h.mStatus.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Requests the next page only when the network is up. pageIndex is advanced only in that case.
	 */
	public void LoadAnother() {

		if (new NetworkConnection(mContext).isNetworkAvailable()) {
			af.pageIndex++;
			// Cleared before the task runs, so prefetch positions drawn meanwhile do not start a
			// second request.
			af.AllowLoadOther = false;
			LoaderTaskShop t = new LoaderTaskShop(af, getContext(), this,
					mMain);

			t.execute();
			mFooter.setText("درحال بارگذاری . . .");
		} else {
			DialogBox.ShowToast(mContext, R.string.msgNoInternet,
					"Error", R.integer.Delay);
		}

		
	}

	/**
	 * Scales by the horizontal dpi divided by DENSITY_DEFAULT (160). For example, 10 dp at an xdpi
	 * of 320 gives 10 × 2.0 = 20 px, with the result rounded.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Needs the list's adapter to be a HeaderViewListAdapter wrapping a ProdAdapterShop, or the
	 * casts throw ClassCastException. notifyDataSetChanged makes the list call getView again for
	 * the visible rows.
	 */
	public void UpdateList() {
		((ProdAdapterShop) ((HeaderViewListAdapter) mGv.getAdapter())
				.getWrappedAdapter()).notifyDataSetChanged();
	}

	private Runnable updateTimerThread = new Runnable() {

		@Override
		public void run() {

			UpdateList();

		}

	};

	/**
	 * Holds an inflated row's views so that getView can refill a recycled row. t0 shows the shop
	 * ID, tStatusID shows the raw status code, and mStatus is the strip that gets coloured by
	 * status.
	 */
	private class Holder {
		public final TextView t0;
        public ImageView img;
        public final TextView t1;
		public final TextView t2;
		public final TextView tStatus;
		public final TextView tStatusID;
		public ImageView SpecialSale;
		public LinearLayout mStatus;
        public final TextView tLike;
        public ImageView tVip;
        public ImageView hasZPay;
		private Holder(LinearLayout mStatus,ImageView img, TextView t0, TextView t1, TextView t2,
				TextView tStatus, TextView tStatusID,ImageView SpecialSale,TextView tLike,ImageView tVip,ImageView mHasZPay) {
			this.img = img;
			this.t0 = t0;
			this.t1 = t1;
			this.t2 = t2;
			this.tStatus = tStatus;
			this.tStatusID = tStatusID;
			this.mStatus = mStatus;
			this.SpecialSale = SpecialSale;
            this.tLike = tLike;
            this.tVip = tVip;
            this.hasZPay = mHasZPay;
		}
	}
}
