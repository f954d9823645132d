/*
 * Loads an ad's attachment list in the background and, on the UI thread, starts one image download
 * per attachment into the given ViewPager and adapter, adding one indicator dot for each. When
 * there are no attachments, it either removes the pager or shows a placeholder image, depending on
 * the hosting Activity's class name.
 */
package ir.BRARENEX.Model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.BRARENEX.Common.DownloadImageTask;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.ImageAdapter;
import ir.BRARENEX.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Attachements_Select extends AsyncTask<Void, Void, String> {

    private final String mUrl;
    private Context mContext;
    private long mAd_ID;
    private ViewPager mvp;
    private ImageAdapter mia;
    private Context mct;
    private LinearLayout mLinear_Dot;

    public Attachements_Select(Context context, String Url, long Ad_ID, ViewPager vp, ImageAdapter ia, Context ct, LinearLayout Linear_Dot) {
        this.mUrl = Url;
        this.mContext = context;
        this.mAd_ID = Ad_ID;
        this.mvp = vp;
        this.mct = ct;
        this.mia = ia;
        this.mLinear_Dot = Linear_Dot;

        // Clearing happens in the constructor, on the caller's thread, so the pager and dots are
        // emptied even if the task never runs or the download fails.
        mvp.removeAllViews();
        mLinear_Dot.removeAllViews();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";

        try {
            response = new DownloadString().fetch (mUrl);
        }
        catch (Exception ex) {

        }

        return response;
    }

    @Override
    protected void onPostExecute (String JSON) {

        super.onPostExecute(JSON);

        try {
            JSONObject jsonobj = new JSONObject(JSON);
            JSONArray products = jsonobj.getJSONArray("Attachements");

            if (products.length() > 0) {

                for (int i=0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);

                    // An element with no keys stands for a missing image. ToNoImage runs once per
                    // such element, so each one can add another placeholder.
                    if (p.length() == 0) {
                       ToNoImage();
                    }
                    else {
                        ImageView img = new ImageView(mContext);
                        // Each image URL is the site address string followed by the attachment's
                        // relative "Url" value.
                        new DownloadImageTask(img, mvp, mia, mct,
                                mContext.getString(R.string.SiteAddress) + p.getString("Url")).execute();

                        // Add Dot
                        ImageView iv = new ImageView(mContext);

                        // The dot for index 0 gets drawable b and all the others get bd. If
                        // element 0 was empty, no dot gets b.
                        if (i == 0) iv.setImageResource(R.drawable.b);
                        else iv.setImageResource(R.drawable.bd);

                        // Padding is in pixels, so the 3px gaps are not scaled for screen density.
                        iv.setPadding(3, 0, 3, 0);
                        mLinear_Dot.addView(iv);
                    }
                }
            }
            else {
                ToNoImage();
            }
        }
        catch (Exception ex) {
        }
    }

    private void ToNoImage() {
        // Requires mContext to be an Activity; otherwise the cast throws, and the catch in
        // onPostExecute swallows it. In AdDisplay the pager is removed from its parent, which must
        // be a LinearLayout. Everywhere else, one placeholder bitmap is appended to the adapter
        // and the adapter is notified.
        if (((Activity) mContext).getClass().getSimpleName().equals("AdDisplay")) {
            ((LinearLayout) mvp.getParent()).removeView(mvp);
        }
        else {
            List<Bitmap> im = new ArrayList<>();
            im.add(BitmapFactory.decodeResource (mContext.getResources(), R.drawable.noimagel));
            mia.Append(im);
            mia.notifyDataSetChanged();
        }
    }
}
