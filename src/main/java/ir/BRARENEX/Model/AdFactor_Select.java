/*
 * Fetches a JSON price list in the background and, on the UI thread, writes the link and VIP
 * prices into two TextViews, both as text and as each view's tag. doInBackground downloads the
 * URL, onPostExecute parses the result and updates the views, and the local execute runs the task
 * on the thread pool where the platform supports it.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.TypeFace;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

class AdFactor_Select extends AsyncTask<Void, Void, String> {

    private final String mUrl;
    private Context mContext;
    private TextView mTxtLinkTitle;
    private TextView mTxtVipTitle;
    Typeface tf;

    public AdFactor_Select(Context context, String Url, TextView txtLinkTitle, TextView txtVipTitle) {
        this.mUrl = Url;
        this.mContext = context;
        this.mTxtLinkTitle = txtLinkTitle;
        this.mTxtVipTitle = txtVipTitle;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";

        try {
            // On any download failure, response stays "". The JSONObject constructor then throws
            // in onPostExecute, that exception is caught, and the views are left untouched.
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
            JSONArray products = jsonobj.getJSONArray("Ad");

            // Every element is processed and each one overwrites the same two views, so with
            // several elements the last element's prices are the ones left showing.
            if (products.length() > 0) {

                for (int i=0; i < products.length(); i++) {

                    JSONObject p = products.getJSONObject(i);

                    tf = TypeFace.Create(mContext);

                    String ILink_Price = "";
                    // A literal "null" string from the server counts as no price. A missing "Link"
                    // key throws, which skips all remaining updates.
                    if (!p.getString("Link").equals("null")) ILink_Price = p.getString("Link");

                    String Prices = "";
                    if (!ILink_Price.equals("")) {
                        // The "#,###" pattern adds thousands separators and rounds away any
                        // fraction, so "150000" becomes "150,000" before the conversion to Persian
                        // digits and the toman suffix.
                        DecimalFormat priceFormat=new DecimalFormat("#,###");
                        double gg = Double.parseDouble(ILink_Price);
                        Prices = ir.BRARENEX.Common.Number.toPersianNumber(priceFormat.format(gg)) + " تومان ";
                    }

                    // The link title is left alone when it already shows the free shop link label,
                    // but its tag is always set, to "" when no price was given.
                    if (!mTxtLinkTitle.getText().toString().equals("لینک فروشگاه (رایگان)")) mTxtLinkTitle.setText("( پرداخت " + Prices + ")");
                    mTxtLinkTitle.setTag(Prices);

                    String IVip_Price = "";
                    if (!p.getString("Vip").equals("null")) IVip_Price = p.getString("Vip");

                    Prices = "";
                    if (!IVip_Price.equals("")) {
                        DecimalFormat priceFormat=new DecimalFormat("#,###");
                        double gg = Double.parseDouble(IVip_Price);
                        Prices = ir.BRARENEX.Common.Number.toPersianNumber(priceFormat.format(gg)) + " تومان ";
                    }

                    // Unlike the link title, the VIP title is always overwritten, so it reads "(
                    // پرداخت )" when no VIP price is present.
                    mTxtVipTitle.setText("( پرداخت " + Prices + ")");
                    mTxtVipTitle.setTag(Prices);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * On API 11 and later the task goes to THREAD_POOL_EXECUTOR, so several such tasks run in
     * parallel instead of queuing on the serial default executor. Older versions fall back to the
     * plain execute.
     */
    public synchronized void execute () {
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else {
            super.execute();
        }
    }
}
