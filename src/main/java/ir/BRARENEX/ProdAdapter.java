/*
 * Binds Ad items to list rows and loads more pages as the user scrolls. getView fills a recycled
 * row through a Holder. When the bound position comes within 16 to 18 rows of the end, LoadAnother
 * advances the shared AdFilter's page index and starts a LoaderTask that is handed this adapter.
 * Row images download into a parallel list of off-screen LinearLayouts indexed by position. While
 * a row's image is still missing, a Handler re-notifies the adapter about once a second, which
 * copies finished downloads into visible rows. Rows with a negative ad ID show a sideways strip of
 * shop cards instead of the ad extras, and notifyNoMoreItems ends paging.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.DownloadImageTask;
import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.NetworkConnection;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Ad;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.Shop;

import java.util.ArrayList;
import java.util.List;

public class ProdAdapter extends ArrayAdapter<Ad>{
    /**
     * Filter shared with each LoaderTask; its pageIndex, AllowLoadOther, SearchCityName and od
     * fields steer paging and are changed in place by this adapter.
     */
    AdFilter af;
    private final int mPageSize;
    private final ListView mGv;
    private final TextView mFooter;
    /**
     * Starts true and only notifyNoMoreItems clears it; while false neither paging check in
     * getView fires.
     */
    private boolean mHasMoreItems;
    private final Context mContext;
    private final ProgressBar mProgressBar;
    /**
     * Stays null when the constructor without a spinner is used, so each use is null-checked.
     */
    private ImageView mImageSpinner;
    RelativeLayout mMain;
    RotateAnimation anim;

    /**
     * Schedules updateTimerThread from getView while row images are still downloading.
     */
    private Handler customHandler = new Handler();
    private Handler customHandlerDelay = new Handler();

    private PopupWindow pw_Error;

    @SuppressLint("NewApi")
    public ProdAdapter(Context context, AdFilter adFilter, int pageSize,final ListView gv, final TextView footer, ProgressBar progressBar, ImageView imageSpinner,RelativeLayout main) {
        super(context, android.R.layout.two_line_list_item);
        af = adFilter;
        mPageSize = pageSize;
        mFooter = footer;
        mHasMoreItems = true;
        mGv = gv;
        mContext = context;
        mProgressBar = progressBar;
        mProgressBar.setVisibility(View.VISIBLE);
        mFooter.setVisibility(View.INVISIBLE);
        mImageSpinner=imageSpinner;
        mImageSpinner.setVisibility(View.VISIBLE);
        mMain=main;

        // Endless linear spin around the view's centre, one full turn per 700 ms, reused by
        // LoadAnother when a new page starts loading.
        anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        anim.setStartOffset(0);

        mImageSpinner.setAnimation(anim);
        mImageSpinner.startAnimation(anim);
    }

    @SuppressLint("NewApi")
    public ProdAdapter(Context context, AdFilter adFilter, int pageSize,final ListView gv, final TextView footer, ProgressBar progressBar,RelativeLayout main) {
        super(context, android.R.layout.two_line_list_item);
        af = adFilter;
        mPageSize = pageSize;
        mFooter = footer;
        mHasMoreItems = true;
        mGv = gv;
        mContext = context;
        mProgressBar = progressBar;
        // Both constructors show the progress bar and hide the footer until paging ends.
        mProgressBar.setVisibility(View.VISIBLE);
        mFooter.setVisibility(View.INVISIBLE);
        mMain=main;
    }

    public void updateTimeServer(String od){
        // Stored on the shared filter, so the next LoaderTask built in LoadAnother sees the new
        // value.
        af.od=od;
    }

    /**
     * mImageSpinner is only set by the constructor that takes it; an adapter built with the other
     * constructor skips the spinner here and in LoadAnother.
     */
    public void notifyNoMoreItems(){
        // Setting this first stops getView from triggering LoadAnother again for the rest of this
        // adapter's life.
        mHasMoreItems = false;
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mImageSpinner != null) {
            mImageSpinner.clearAnimation();
            mImageSpinner.setVisibility(View.INVISIBLE);
        }
        mFooter.setVisibility(View.VISIBLE);
        // The footer becomes visible with blank text, leaving only spacing below the last row.
        mFooter.setText("      ");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On the last row, the Fav, MyAds and MyAdsShop lists end paging instead of loading a
        // page, since these lists are not paged.
        if ((position == getCount() -1) && mHasMoreItems && af.AllowLoadOther) {
            if(af.SearchCityName.equals("Fav") || af.SearchCityName.equals("MyAds") || af.SearchCityName.equals("MyAdsShop"))
                notifyNoMoreItems();

        }
        // Start loading the next page a few items before the end of the list.
        if (((position == getCount() -18) || (position == getCount() -17) || (position == getCount() -16)) && mHasMoreItems && af.AllowLoadOther) {
            if (af.SearchCityName.equals("Fav") || af.SearchCityName.equals("MyAds") || af.SearchCityName.equals("MyAdsShop"))
                notifyNoMoreItems();
            else
            LoadAnother();
        }

        // Inflation and view lookups happen only for a new row; recycled rows reuse the Holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_horizontal, parent, false);

            final LinearLayout mImage    = (LinearLayout) convertView.findViewById(R.id.grid_image);
            final LinearLayout mStatus    = (LinearLayout) convertView.findViewById(R.id.grid_LinearStatus);
            final LinearLayout mShopLogo    = (LinearLayout) convertView.findViewById(R.id.Linear_ShopLogo);
            final LinearLayout mVipLogo    = (LinearLayout) convertView.findViewById(R.id.Linear_VipLogo);
            final LinearLayout mZPay    = (LinearLayout) convertView.findViewById(R.id.Linear_ZPay);

            final TextView    mSubject   = (TextView) convertView.findViewById(R.id.grid_Subject);
            final TextView    mState     = (TextView) convertView.findViewById(R.id.grid_State);
            final TextView    mDate      = (TextView) convertView.findViewById(R.id.grid_Date);
            final TextView    mPrice     = (TextView) convertView.findViewById(R.id.grid_Price);
            final TextView    t4Raw     = (TextView) convertView.findViewById(R.id.grid_PriceRaw);
            final TextView    mId     = (TextView) convertView.findViewById(R.id.grid_ID);
            final TextView    mCode      = (TextView) convertView.findViewById(R.id.grid_Code);
            final TextView    tStatus      = (TextView) convertView.findViewById(R.id.grid_Status);
            final TextView    tStatusID      = (TextView) convertView.findViewById(R.id.grid_Status_ID);

            final LinearLayout mMainShopExtra    = (LinearLayout) convertView.findViewById(R.id.mainShopExtra);
            final LinearLayout mLinearLayoutShopsExtra    = (LinearLayout) convertView.findViewById(R.id.LinearLayout_ShopsExtra);
            final LinearLayout mLinearLayoutAdsExtra    = (LinearLayout) convertView.findViewById(R.id.LinearLayout_AdsExtra);

            final TextView    txtShopTitle      = (TextView) convertView.findViewById(R.id.txtShopTitle);
            final TextView    txtGoShop      = (TextView) convertView.findViewById(R.id.txtGoShop);
            final LinearLayout LinearGoShop = (LinearLayout) convertView.findViewById(R.id.LinearGoShop);

            Typeface tf = TypeFace.Create(mContext);

            mSubject   .setTypeface(tf);
            mState  .setTypeface(tf);
            mDate   .setTypeface(tf);
            mPrice  .setTypeface(tf);
            t4Raw  .setTypeface(tf);
            tStatus     .setTypeface(tf);

            txtShopTitle     .setTypeface(tf);
            txtGoShop     .setTypeface(tf);

            LinearGoShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extra "C" is the literal text "null" and CityID is empty, not Java null.
                    Intent i = new Intent(mContext, HomeShop.class);
                    i.putExtra("C", "null");
                    i.putExtra("CityID", "");
                    ((Activity) mContext).startActivity(i);
                }

            });

            // Each inflation also appends an image holder, so imgData can grow ahead of the
            // positions already bound.
            final LinearLayout limg = new LinearLayout(mContext);
            limg.setTag("0");
            imgData.add(limg);

            Holder h = new Holder(mStatus,mImage, mSubject, mState, mDate, mPrice,t4Raw, mId, mCode, tStatus,tStatusID, mShopLogo,mVipLogo,mMainShopExtra,mLinearLayoutShopsExtra,mLinearLayoutAdsExtra,mZPay);
            convertView.setTag(h);
        }
        Ad ad    = getItem(position);
        final Holder h = (Holder) convertView.getTag();
        // Pads imgData so the index for position exists. With size 3 and position 5, max is 2, so
        // the loop adds three holders and the size becomes 6.
        if (imgData.size() <= position) {
            int max=position-imgData.size();
            for (int i = 0; i <= max; i++) {
                final LinearLayout limg = new LinearLayout(mContext);
                limg.setTag("0");
                imgData.add(limg);
            }
        }

        // Tag "0" means this position's image was never requested. It shows the placeholder,
        // starts at most one download into the holder, and marks it "1".
        if(imgData.get(position).getTag().toString()=="0") {
            Drawable def=mContext.getResources().getDrawable(R.drawable.noimage);
            h.mImage.setBackgroundDrawable(def);
            // An empty Url gives the holder the placeholder directly, so there is nothing to
            // download or poll.
            if(ad.Url.equals(""))
                imgData.get(position).setBackgroundDrawable(def);
            else
                new DownloadImageTask(imgData.get(position), mContext.getString(R.string.SiteAddress) + ad.Url).execute();
            imgData.get(position).setTag("1");
        }
        else
        {

            // Fades the image in when the downloaded background exists but the row view has none
            // yet. The background is then copied from the holder on every bind.
            if(imgData.get(position).getBackground() != null && h.mImage.getBackground()==null) {
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                h.mImage.startAnimation(animation);
            }
            h.mImage.setBackgroundDrawable(imgData.get(position).getBackground());
        }

        // While the download for this position is unfinished, a redraw is scheduled one second
        // later. Each bind of such a row can post another one until the background arrives.
        if(imgData.get(position).getBackground() == null)
            customHandler.postDelayed(updateTimerThread, 1000);

        if(ad.IsVip) {
            h.mVipLogo.setVisibility(View.VISIBLE);
            // The Ad object is changed in place and rows are rebound many times. The startsWith
            // check keeps the prefix and trailing spaces from being added more than once.
            if(!ad.Subject.startsWith(" س ")) {
                ad.Subject = " س " + ad.Subject + "     ";
            }
        }
        else h.mVipLogo.setVisibility(View.INVISIBLE);

        h.mSubject.setText(ad.Subject);
        h.mState .setText(ad.State_Name);
        h.mDate .setText(ad.CreateDate);
        h.t4Raw .setText(" " + ad.Price);
        // When Price and PriceRaw differ, Price is shown in red and PriceRaw is struck through
        // with the currency word removed. Otherwise the strike-through is cleared by resetting all
        // paint flags to 0, and the old-price text is emptied.
        if(!ad.Price.equals(ad.PriceRaw)) {
            h.t4Raw.setTextColor(mContext.getResources().getColor(R.color.RedBlod));
            h.mPrice.setText(ad.PriceRaw.replace(" تومان",""));
            h.mPrice.setPaintFlags(h.mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else{
            h.t4Raw.setTextColor(mContext.getResources().getColor(R.color.White));
            h.mPrice.setPaintFlags(0);
            h.mPrice.setText("");
        }
        h.mId .setText(String.valueOf(ad.ID));
        h.mCode .setText(ad.code);

        if(ad.hasShop) h.mShopLogo.setVisibility(View.VISIBLE);
        else h.mShopLogo.setVisibility(View.INVISIBLE);
        if(ad.hasZPay) h.mZPay.setVisibility(View.VISIBLE);
        else h.mZPay.setVisibility(View.INVISIBLE);

        // Codes 0 and 4 colour the status bar red, 1 green and 2 gold, each with its own label.
        // Any other non-empty code shows the bar with an empty label and keeps the previous
        // colour.
        if(!ad.Status_ID.equals("")) {
            String strStatus = "";
            if (ad.Status_ID.equals("0")) {
                strStatus = "نیاز به ویرایش مجدد";
                h.mStatus.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
            } else if (ad.Status_ID.equals("1")) {
                strStatus = "منتشر شده";
                h.mStatus.setBackgroundColor(mContext.getResources().getColor(R.color.Green));
            } else if (ad.Status_ID.equals("2")) {
                strStatus = "در انتظار تایید";
                h.mStatus.setBackgroundColor(mContext.getResources().getColor(R.color.Gold));
            }
            else if (ad.Status_ID.equals("4")) {
                strStatus = "در انتظار پرداخت";
                h.mStatus.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
            }
            h.tStatusID.setText(ad.Status_ID);
            h.tStatus.setText(strStatus);
            h.mStatus.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams pw = h.mImage.getLayoutParams();
        // dpToPx sets the image box to 140 dp square on the existing layout params, so it scales
        // with screen density.
        pw.height =dpToPx(140);
        pw.width =dpToPx(140);

        LinearLayout LinearPriceL=(LinearLayout)convertView.findViewById(R.id.grid_LinearPrice);
        ViewGroup.LayoutParams pwl = LinearPriceL.getLayoutParams();
        pwl.height =dpToPx(28);

        h.mSubject  .setMaxLines(2);
        h.mSubject  .setLines(2);
        h.mState  .setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        h.mDate   .setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
        h.mPrice  .setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
        h.t4Raw     .setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
        h.tStatus     .setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the status text up by one pixel.
        llp.setMargins(0, -1, 0, 0);
        h.tStatus.setLayoutParams(llp);

        // A negative ID marks a row that shows shops rather than an ad, and the ad extras are
        // hidden.
        if(ad.ID < 0) {
            List<Shop> shops=ad.Shops;
            if(shops != null) {
                // Tag "1" on the container means shop cards were already added to this row view.
                // Rebinding therefore does not append a second set, and a recycled view keeps the
                // cards it was first given.
                if (h.mMainShopExtra.getTag() == null || !h.mMainShopExtra.getTag().toString().equals("1")) {
                    CreateShops(shops,h.mMainShopExtra);
                    h.mMainShopExtra.setTag("1");
                }
            }

            h.mLinearLayout_ShopsExtra.setVisibility(View.VISIBLE);
            h.mLinearLayout_AdsExtra.setVisibility(View.INVISIBLE);

            HorizontalScrollView ScrollView_mainShopExtra =(HorizontalScrollView) h.mLinearLayout_ShopsExtra.findViewById(R.id.ScrollView_mainShopExtra);

            // Keeps vertical ListView scrolling from taking over sideways swipes on the shop
            // strip.
            ScrollView_mainShopExtra.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        // On finger down the ListView is told not to intercept, so the strip
                        // receives the whole gesture.
                        case MotionEvent.ACTION_DOWN:
                            // Disallow the ListView to intercept touch events.
                            mGv.requestDisallowInterceptTouchEvent(true);
                            break;
                        // On finger up the ListView may intercept touches again.
                        case MotionEvent.ACTION_UP:
                            // Allow the ListView to intercept touch events.
                            mGv.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Handle the HorizontalScrollView touch events.
                    v.onTouchEvent(event);
                    // The event is passed to the scroll view by hand and then reported as
                    // consumed.
                    return true;
                }
            });
        }
        else {
            h.mLinearLayout_ShopsExtra.setVisibility(View.INVISIBLE);
            h.mLinearLayout_AdsExtra.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void LoadAnother(){
        // Without a network, pageIndex and AllowLoadOther stay unchanged and only a toast is
        // shown. A later bind inside the trigger window therefore tries again.
        if (new NetworkConnection(mContext).isNetworkAvailable()) {

            // Incremented before the task is built, so the LoaderTask reads the index of the page
            // it should fetch.
            af.pageIndex++;

            // The spinner only exists for adapters built with the first constructor.
            if (mImageSpinner != null) {
                mImageSpinner.setVisibility(View.VISIBLE);
                mImageSpinner.startAnimation(anim);
            }

            // Cleared before execute so further binds in the trigger window do not start
            // overlapping loads.
            af.AllowLoadOther=false;
            LoaderTask t = new LoaderTask(af, getContext(), ProdAdapter.this, mMain);

            t.execute();

            mFooter.setText("درحال بارگذاری . . .");
        } else {
            DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
        }
    }

    private void CreateShops(List<Shop> shops,LinearLayout mMainShopExtra) {
        Typeface tf= TypeFace.Create(mContext);
        View v;
        // Inflates one card per shop into the container without clearing it first; each card is
        // tagged with its shop ID for the click handler.
        for (int i = 0; i < shops.size(); i++) {

            v = LayoutInflater.from(mContext).inflate(R.layout.itemshop_inline, mMainShopExtra, false);

            TextView TXT = ((TextView) v.findViewById(R.id.TXT));
            final ImageView IMG = (ImageView) v.findViewById(R.id.IMG);
            final ImageView ZPay = (ImageView) v.findViewById(R.id.ZPay);

            v.setTag(shops.get(i).ID);
            TXT.setText(shops.get(i).Subject);

            String pUrl="";
            // A logo URL equal to the text "null" counts as no logo.
            if(shops.get(i).LogoUrl.equals("null"))
                pUrl="";
            else
                pUrl=shops.get(i).LogoUrl;

            if(shops.get(i).hasZPay) {
                ZPay.setImageResource(R.drawable.zshoponb);
                ZPay.setVisibility(View.VISIBLE);
            }
            else {
                ZPay.setImageResource(0);
                ZPay.setVisibility(View.INVISIBLE);
            }

            // Every card first gets the bundled shop logo, cropped through DownloadImageTaskShop.
            // A download then runs only when a logo URL exists.
            IMG.setBackground(new BitmapDrawable(new DownloadImageTaskShop().getCroppedBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shoplogo))));

            if(!pUrl.equals("")) {
                new DownloadImageTaskShop(IMG, mContext.getString(R.string.SiteAddress) + shops.get(i).LogoUrl).execute();
            }

            TXT.setTypeface(tf);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID comes from the card's tag, so one listener body serves every card. An
                    // empty ID does nothing.
                    String id = v.getTag().toString();
                    if (!id.equals("")) {

                        if (new NetworkConnection(mContext).isNetworkAvailable()) {
                            // Opens the shop with request code 1, passing the current
                            // SearchCityName and empty or zero values for the other search fields.
                            Intent i = new Intent(mContext, ShopDisplay.class);
                            i.putExtra("C", id);
                            i.putExtra("SearchCityName", af.SearchCityName);
                            i.putExtra("SearchCategoryID", "0");
                            i.putExtra("State_ID", "");
                            i.putExtra("SearchText", "");
                            ((Activity) mContext).startActivityForResult(i, 1);
                        } else
                            DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
                    }
                }

            });
            mMainShopExtra.addView(v);

        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. It is stored as the inflated
     * row's tag and read back on every bind.
     */
    private class Holder{
        public final TextView mSubject,mState,mDate,mPrice,t4Raw,mId,mCode,tStatus,tStatusID;
        public LinearLayout mImage,mStatus,mShopLogo,mVipLogo,mMainShopExtra,mLinearLayout_ShopsExtra,mLinearLayout_AdsExtra,mZPay;
        private Holder(final LinearLayout mStatus,final LinearLayout mImage, final TextView mSubject, final TextView mState, final TextView mDate,
                       final TextView mPrice,final TextView t4Raw, final TextView mId, final TextView mCode, final TextView tStatus, final TextView tStatusId
                ,final LinearLayout ShopLogo,final LinearLayout VipLogo,final LinearLayout mainShopExtra,final LinearLayout LinearLayout_ShopsExtra,final LinearLayout LinearLayout_AdsExtra
        ,final LinearLayout mZPay) {
            this.mImage = mImage;
            this.mSubject = mSubject;
            this.mState  = mState;
            this.mDate = mDate;
            this.mPrice = mPrice;
            this.t4Raw = t4Raw;
            this.mId = mId;
            this.mCode = mCode;
            this.tStatus = tStatus;
            this.tStatusID = tStatusId;
            this.mStatus = mStatus;
            this.mShopLogo = ShopLogo;
            this.mVipLogo = VipLogo;
            this.mMainShopExtra = mainShopExtra;
            this.mLinearLayout_ShopsExtra = LinearLayout_ShopsExtra;
            this.mLinearLayout_AdsExtra = LinearLayout_AdsExtra;
            this.mZPay = mZPay;
        }
    }

    /**
     * One off-screen LinearLayout per list position that holds the downloaded image as its
     * background. Its tag records whether the download was started: "0" not yet, "1" started.
     */
    private ArrayList<LinearLayout> imgData = new ArrayList<>();
    /**
     * Rebinding all visible rows copies any finished downloads from imgData into their row views.
     * The cast needs mGv's adapter to be a HeaderViewListAdapter wrapping a ProdAdapter, otherwise
     * a ClassCastException is thrown.
     */
    private Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {

            ((ProdAdapter)((HeaderViewListAdapter)mGv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }

    };

    private int dpToPx(int dp) {
        float density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 140 dp at density 2.0 gives 280.5, which truncates to 280,
        // and 28 dp at density 1.5 gives 42.5, which truncates to 42.
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    /**
     * Has the same wrapped-adapter precondition as updateTimerThread. It notifies the adapter mGv
     * actually shows, which is expected to be this one.
     */
    public void UpdateList(){
        ((ProdAdapter)((HeaderViewListAdapter)mGv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

}
