/*
 * Fetches the description of one banner on a worker thread, downloads its picture, and then on the
 * UI thread replaces the contents of the banner container with the picture and a close button.
 * Once the banner is laid out, its height is added to the top margin of the main list so the list
 * starts below it. Closing the banner collapses the container to zero height and recomputes the
 * margin without it. If any step fails in the background, the result is null and the screen is
 * left as it was.
 */
package ir.BRARENEX.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.BRARENEX.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * Loads the banner of one advertising place ({"Advertising":[{"ID":..,"Url":..,"Link":..}]}) into
 * Home's LinearLayout_AD1. A shown banner tags the view with its ID, which Home reads as "banner
 * present" while the pref AdvertisingInfo/AD1 is 0. Tapping the banner opens its Link; its close
 * button stores the banner's ID in AD1, which hides it until the next cold start.
 */
public class AdvertisingLoader extends AsyncTask<Void, Void, Bitmap> {

	private final Context mContext;
	private final String mUrl;
	private final RelativeLayout mAD1;
	/**
	 * Set on the worker thread in doInBackground and read on the UI thread afterwards. AsyncTask
	 * makes the background writes visible to onPostExecute.
	 */
	private long mID;
	private String mLink = "";

	public AdvertisingLoader(Context context, String Url, RelativeLayout AD1) {
		this.mContext = context;
		this.mUrl = Url;
		this.mAD1 = AD1;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap b = null;
		try {
			// Only the first entry of the array is used. An empty array leaves b null, so nothing
			// is shown.
			JSONArray ads = new JSONObject(new DownloadString().fetch(mUrl)).getJSONArray("Advertising");
			if (ads.length() > 0) {
				JSONObject p = ads.getJSONObject(0);
				mID = p.getLong("ID");
				mLink = p.getString("Link").equals("null") ? "" : p.getString("Link");
				// The banner's Url is relative and is appended to the SiteAddress string.
				InputStream in = new java.net.URL(mContext.getString(R.string.SiteAddress) + p.getString("Url")).openStream();
				b = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// No bitmap means no change at all: the container keeps its current views, size and tag.
		if (result == null)
			return;
		try {
			float Scale = mContext.getResources().getDisplayMetrics().density;
			int pixel24 = (int) (24 * Scale + 0.5f);

			// Clears any earlier banner, so a second load replaces the first instead of stacking
			// on it.
			mAD1.removeAllViews();

			ImageView banner = new ImageView(mContext);
			banner.setImageBitmap(result);
			banner.setAdjustViewBounds(true);
			banner.setScaleType(ImageView.ScaleType.FIT_XY);
			banner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mLink.equals(""))
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
				}
			});
			mAD1.addView(banner);

			ImageView close = new ImageView(mContext);
			close.setImageResource(R.drawable.closesearch);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixel24, pixel24);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// Pins the 24 dp close button to the banner's top-left corner, on top of the picture
			// added before it.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			close.setLayoutParams(lp);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences settings = mContext.getSharedPreferences("AdvertisingInfo", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong("AD1", mID);
					editor.commit();
					// Collapses the container to zero height instead of removing it. The tag set
					// below stays in place.
					mAD1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
					SetListMargin(0);
				}
			});
			mAD1.addView(close);

			// Tags the container with the ID of the banner now shown.
			mAD1.setTag(mID);
			mAD1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// The banner height is known only after layout.
			mAD1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// Removed on its first call, so the margin is computed once, from the first
					// real height.
					mAD1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					SetListMargin(mAD1.getHeight());
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The same top margin Home gives its list: bar, search row, shop row and banner.
	 */
	private void SetListMargin(int bannerHeight) {
		float Scale = mContext.getResources().getDisplayMetrics().density;
		// Worked example at density 2: 34, 36, 100 and 50 dp become 68, 72, 200 and 100 px. With
		// the search row, shops and a 150 px banner, the top margin is 68 + 72 + 200 + 150 = 490
		// px and the bottom margin is 100 px.
		int pixel34 = (int) (34 * Scale + 0.5f);
		int pixel36 = (int) (36 * Scale + 0.5f);
		int pixel100 = (int) (100 * Scale + 0.5f);
		int pixel50 = (int) (50 * Scale + 0.5f);
		// The context must be the activity that holds these ids. The margins are written to
		// frameMain's RelativeLayout parameters.
		Activity act = (Activity) mContext;
		LinearLayout LinearSearch = (LinearLayout) act.findViewById(R.id.LinearSearch);
		LinearLayout LinearLayout_Shops = (LinearLayout) act.findViewById(R.id.LinearLayout_Shops);
		FrameLayout frameMain = (FrameLayout) act.findViewById(R.id.frameMain);
		// An untagged shops row counts as having no shops, so its 100 dp is left out.
		boolean isShopsExist = LinearLayout_Shops.getTag() != null && (Boolean) LinearLayout_Shops.getTag();
		RelativeLayout.LayoutParams fmp = (RelativeLayout.LayoutParams) frameMain.getLayoutParams();
		// A missing LinearSearch view leaves out its 36 dp, so layouts without a search row get a
		// smaller margin.
		fmp.setMargins(0, pixel34 + (LinearSearch != null ? pixel36 : 0) + (isShopsExist ? pixel100 : 0) + bannerHeight, 0, pixel50);
		frameMain.setLayoutParams(fmp);
	}

	/**
	 * From Honeycomb on, runs on the thread pool so it does not wait for other tasks.
	 */
	public synchronized void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			super.execute();
	}

}
