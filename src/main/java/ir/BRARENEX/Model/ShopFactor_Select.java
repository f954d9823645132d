/*
 * Downloads a JSON document from a URL on a background thread and, back on the UI thread, writes
 * three price labels into text views found inside the three layouts given to the constructor. The
 * JSON must hold a "Shop" array whose entries carry "Link", "Vip" and "SpecialType" values. Each
 * value is grouped by thousands, passed through Number.toPersianNumber and wrapped in a fixed
 * Persian label. Callers start the task through the no-argument execute(). A failed download, or a
 * reply without a "Shop" array, leaves the views unchanged.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: سلکت دیتا بین سرور و گوشی کاربر
 */

class ShopFactor_Select extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private LinearLayout mLinear_Link, mLinear_Vip;
    private LinearLayout mLinear_SpecialType;
    private final String mUrl;
    Typeface tf;

    public ShopFactor_Select(Context context, String Url, LinearLayout Linear_Link, LinearLayout Linear_Vip,LinearLayout Linear_SpecialType) {
        this.mUrl = Url;
        mContext = context;
        mLinear_Vip = Linear_Vip;
        mLinear_Link = Linear_Link;
        mLinear_SpecialType = Linear_SpecialType;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts empty so that a failed fetch still hands onPostExecute a value; parsing that
        // empty text throws and no label is changed.
        String Json = "";
        try {
                Json = new DownloadString().fetch(mUrl);

        } catch (Exception error) {
        }
        return Json;
    }

    @Override
    protected void onPostExecute(String JSON) {
        super.onPostExecute(JSON);
        try {
            // Runs on the UI thread, which is why the views are only touched here.
            JSONObject jsonResult = new JSONObject(JSON);
            JSONArray products = jsonResult
                    .getJSONArray("Shop");

            if (products.length() > 0) {
                // Every entry writes to the same three views, so with several entries the labels
                // end up showing the last entry's prices.
                for (int i = 0; i < products.length(); ++i) {
                    JSONObject p = products.getJSONObject(i);

                    tf = TypeFace.Create(mContext);

                    TextView txtLinkTitle = (TextView) mLinear_Link.findViewById(R.id.TextView_LinkAlert);
                    // A JSON null comes back from getString as the text "null" and becomes an
                    // empty price. A missing key throws, which ends the whole update.
                    final String ILink_Price = p.getString("Link").equals("null") ? "" : p.getString("Link");
                    String Prices = "";
                    if (ILink_Price.equals("") == false) {
                        // Groups with the default locale and drops decimals, so "1250000" becomes
                        // "1,250,000" before Number.toPersianNumber. Text that is not a number
                        // throws, and the labels still to be set stay as they were.
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        double Price = Double.parseDouble(ILink_Price);
                        Prices = Number.toPersianNumber(decimalFormat.format(Price)) + " " + "تومان ";
                    }
                    txtLinkTitle.setText("( " + "پرداخت " + Prices + ")");

                    TextView txtVipTitle = (TextView) mLinear_Vip.findViewById(R.id.TextView_VipAlert);
                    final String IVip_Price = p.getString("Vip").equals("null") ? "" : p.getString("Vip");
                    Prices = "";
                    if (IVip_Price.equals("") == false) {
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        double Price = Double.parseDouble(IVip_Price);
                        Prices = Number.toPersianNumber(decimalFormat.format(Price)) + " " + "تومان ";
                    }
                    txtVipTitle.setText("( " + "پرداخت " + Prices + ")");

                    TextView txtSpecialTypeTitle = (TextView) mLinear_SpecialType.findViewById(R.id.TextView_SpecialTypeAlert);
                    final String ISpecial_Price = p.getString("SpecialType").equals("null") ? "" : p.getString("SpecialType");
                    Prices = "";
                    if (ISpecial_Price.equals("") == false) {
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        double Price = Double.parseDouble(ISpecial_Price);
                        Prices = Number.toPersianNumber(decimalFormat.format(Price)) + " " + "تومان ";
                    }
                    txtSpecialTypeTitle.setText("( " + "پرداخت " + Prices + ")");
                }
            }
        } catch (Exception ermsg) {
        }
    }

    /**
     * From Honeycomb on, the task runs on the shared thread-pool executor instead of waiting
     * behind other AsyncTasks; older versions use the varargs execute overload.
     */
    public synchronized void execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }
}
