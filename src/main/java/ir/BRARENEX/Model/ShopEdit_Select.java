/*
 * Fetches one shop's record as JSON on a background thread and, back on the UI thread, copies it
 * into the edit form held by a ShopEditHolder and into the NewShop being edited. doInBackground
 * returns the downloaded text, or an empty string on any failure. onPostExecute parses the "Shop"
 * array and sets text fields, spinners, checkboxes, images and layout sizes from each entry, then
 * dismisses the progress dialog. The custom execute runs the task on the thread pool on newer
 * systems, and GetIndexFromTheme turns the three theme colors into a spinner position.
 */
package ir.BRARENEX.Model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.DownloadImageTaskShop;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.ShopEditHolder;
import ir.BRARENEX.Common.Size;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Common.ucColor;
import ir.BRARENEX.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-use, as is any AsyncTask; Shop.Find creates a new instance for each request.
 */
class ShopEdit_Select extends AsyncTask<Void, Void, String> {
    private final String mUrl;
    private Context mContext;
    private ShopEditHolder mAh;
    private ProgressDialog mDialog;
    Typeface tf;
    /**
     * onPostExecute writes parsed IDs and values into this object. Each field is set only when the
     * JSON carries a value for it; otherwise it is left as it was.
     */
    private NewShop mSh;
    private List<String> mla;

    public ShopEdit_Select(Context context, String Url, ShopEditHolder ah, NewShop sh,List<String> la,ProgressDialog dialog) {
        mUrl = Url;
        mContext = context;
        mAh = ah;
        mSh = sh;
        mla = la;
        mDialog = dialog;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Any exception from the fetch, including network errors, yields an empty string.
        // onPostExecute then fails to parse it and only dismisses the dialog.
        String s = "";
        try {
            DownloadString dl = new DownloadString();
            s = dl.fetch(mUrl);
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    @Override
    protected void onPostExecute(final String JSON) {
        super.onPostExecute(JSON);
        // Runs on the UI thread. Every step sits inside one try, so a missing key (getString
        // throws JSONException), a non-numeric ID or a view of the wrong type stops the remaining
        // fields from being filled, while the dialog dismissal after the try still runs.
        try {
            Typeface tf = TypeFace.Create(mContext);
            final JSONObject response = new JSONObject(JSON);
            JSONArray products = response.getJSONArray("Shop");
            if (products.length() > 0) {
                // Each array element writes to the same views, so with several entries the last
                // one wins. An empty array leaves the form untouched.
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);

                    // Name
                    mAh.Name.setText(p.getString("Name").equals("null") ? "" : p.getString("Name"));

                    //ExpireDate_No
                    mAh.ExpireDate_No.setEnabled(false);
                    // The expiry spinner is shown disabled, with the disabled spinner background,
                    // so the loaded value cannot be changed here.
                    mAh.ExpireDate_No.setBackground(mContext.getResources().getDrawable(R.drawable.apptheme_spinner_disabled_holo_light));
                    // The server value is 1-based and the spinner 0-based, so "3" selects position
                    // 2. A "null" or non-numeric value throws NumberFormatException and aborts the
                    // rest.
                    mAh.ExpireDate_No.setSelection(Integer.parseInt(p.getString("ExpireDate_No")) - 1);

                    //Subject
                    mAh.Subject.setText(p.getString("Subject").equals("null") ? "" : p.getString("Subject"));

                    String CategoryID = p.getString("CategoryID");
                    // Throughout, the literal text "null" marks an absent value, because getString
                    // turns JSON null into that text. Here an empty ID also counts as absent; the
                    // button then shows placeholder text with the default-style background, and
                    // mSh.CategoryID is not touched.
                    if (!CategoryID.equals("null") && !CategoryID.equals("")) {
                        mAh.CategoryID.setText(p.getString("Category_DisplayName"));
                        mSh.CategoryID = Long.parseLong(CategoryID);
                        mAh.CategoryID.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                    } else {
                        mAh.CategoryID.setText("انتخاب اول");
                        mAh.CategoryID.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                    }

                    String CategoryID_Second = p.getString("CategoryID_Second");
                    // Unlike the first category, "0" also counts as having no second category.
                    if (!CategoryID_Second.equals("null") && !CategoryID_Second.equals("") && !CategoryID_Second.equals("0")) {
                        mAh.CategoryID_Second.setText(p.getString("Category_Second_DisplayName"));
                        mSh.CategoryID_Second = Long.parseLong(CategoryID_Second);
                        mAh.CategoryID_Second.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                    } else {
                        mAh.CategoryID_Second.setText("انتخاب دوم");
                        mAh.CategoryID_Second.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                    }

                    // Found through the Activity that owns Image_Logo, so that view's context must
                    // be an Activity; otherwise the cast throws and filling stops.
                    Button Button_Image = ((Button) ((Activity) mAh.Image_Logo.getContext()).findViewById(R.id.Button_Image));

                    if (!p.getString("LogoUrl").equals("null") && !p.getString("LogoUrl").equals("")) {
                        // The server sends a relative path, which is appended to the SiteAddress
                        // string resource to form the full URL. The image is loaded by its own
                        // task, started here.
                        DownloadImageTaskShop dl = new DownloadImageTaskShop(mAh.Image_Logo, mContext.getString(R.string.SiteAddress) + p.getString("LogoUrl"));
                        dl.execute();
                        Button_Image.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                    } else {
                        mAh.Image_Logo.setBackground(mContext.getResources().getDrawable(R.drawable.shoplogo));
                        Button_Image.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                    }

                    // JSON null colors are replaced by the first theme's three colors, so a shop
                    // with no theme selects position 0.
                    mAh.Theme.setSelection(GetIndexFromTheme(p.getString("BorderColor").equals("null") ? "rgb(201,48,44)" : p.getString("BorderColor"), p.getString("BannerColor").equals("null") ? "rgb(240,119,108)" : p.getString("BannerColor"),
                            p.getString("ForeColor").equals("null") ? "rgb(0,0,0)" : p.getString("ForeColor")));

                    mAh.Comment.setText(p.getString("Comment").equals("null") ? "" : p.getString("Comment"));

                    // An absent or empty count becomes 0, and that also hides the expiry spinner
                    // below. INVISIBLE keeps the spinner's space in the layout.
                    int Special = !p.getString("SpecialSale_No").equals("null") && !p.getString("SpecialSale_No").equals("") ? Integer.parseInt(p.getString("SpecialSale_No")) : 0;
                    mAh.SpecialSale_No.setSelection(Special);

                    mAh.SpecialSaleExpireDate_No.setVisibility(Special > 0 ? View.VISIBLE : View.INVISIBLE);
                    // Converted from 1-based to 0-based like ExpireDate_No, with absent values
                    // selecting position 0.
                    mAh.SpecialSaleExpireDate_No.setSelection(!p.getString("SpecialSaleExpireDate_No").equals("null") && !p.getString("SpecialSaleExpireDate_No").equals("") ? Integer.parseInt(p.getString("SpecialSaleExpireDate_No")) - 1 : 0);

                    String canChangeSpecialSaleExpireDate_No = p.getString("canChangeSpecialSaleExpireDate_No").equals("null")?"":p.getString("canChangeSpecialSaleExpireDate_No");
                    // This must follow the selections above. When the flag is "1", both spinners
                    // are reset to position 0, overriding the values just loaded.
                    if (canChangeSpecialSaleExpireDate_No.equals("1")) {
                        mAh.SpecialSaleExpireDate_No.setEnabled(true);
                        mAh.SpecialSaleExpireDate_No.setSelection(0);
                        mAh.SpecialSale_No.setSelection(0);
                    } else {
                        mAh.SpecialSaleExpireDate_No.setEnabled(false);
                    }

                    // Whether zUser_ID is empty decides which identity section is shown: the
                    // national-code fields or the collapsed auth block.
                    mSh.zpid = p.getString("zUser_ID").equals("null") ? "" : p.getString("zUser_ID");

                    if (mSh.zpid.equals("")) {
                        mAh.CodeMelli.setText(p.getString("MelliCode").equals("null") ? "" : p.getString("MelliCode"));

                        Button Image_MelliCard = ((Button) ((Activity) mAh.Image_Logo.getContext()).findViewById(R.id.Button_Image_MelliCard));

                        if (!p.getString("MelliCardUrl").equals("null") && !p.getString("MelliCardUrl").equals("")) {
                            DownloadImageTaskShop dl = new DownloadImageTaskShop(mAh.Image_MelliCard, mContext.getString(R.string.SiteAddress) + p.getString("MelliCardUrl"), true);
                            dl.execute();
                            Image_MelliCard.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                        } else {
                            // Resource 0 clears any image left in the view.
                            mAh.Image_MelliCard.setImageResource(0);
                            Image_MelliCard.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                        }

                        // These lookups and resizes have their own try, so an exception here, such
                        // as a view that is not found, is ignored and filling continues with the
                        // Javaz image.
                        try {
                            LinearLayout Linear_MelliCode = (LinearLayout) ((Activity) mContext).findViewById(R.id.Linear_MelliCode);
                            ViewGroup.LayoutParams lp = Linear_MelliCode.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            Linear_MelliCode.setLayoutParams(lp);
                            Linear_MelliCode.setVisibility(View.VISIBLE);

                            LinearLayout Linear_CardMelli = (LinearLayout) ((Activity) mContext).findViewById(R.id.Linear_CardMelli);
                            lp = Linear_CardMelli.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            Linear_CardMelli.setLayoutParams(lp);
                            Linear_CardMelli.setVisibility(View.VISIBLE);

                            ImageView img_MelliCard = (ImageView) ((Activity) mContext).findViewById(R.id.Image_MelliCard);
                            lp = img_MelliCard.getLayoutParams();
                            // The card preview gets a fixed height of 96 passed through Size.dp;
                            // the other two rows wrap their content.
                            lp.height = Size.dp(mContext, 96);
                            img_MelliCard.setLayoutParams(lp);
                            img_MelliCard.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    } else {
                        RelativeLayout Relative_Auth = (RelativeLayout) ((Activity) mContext).findViewById(R.id.Relative_Auth);
                        ViewGroup.LayoutParams lp = Relative_Auth.getLayoutParams();
                        // With a zUser_ID, the auth block is collapsed by giving it zero height,
                        // while its visibility is still set to VISIBLE.
                        lp.height = 0;
                        Relative_Auth.setLayoutParams(lp);
                        Relative_Auth.setVisibility(View.VISIBLE);
                    }

                    Button Image_Javaz = ((Button) ((Activity) mAh.Image_Logo.getContext()).findViewById(R.id.Button_Image_Javaz));

                    if (!p.getString("JavazUrl").equals("null") && !p.getString("JavazUrl").equals("")) {
                        DownloadImageTaskShop dl = new DownloadImageTaskShop(mAh.Image_Javaz, mContext.getString(R.string.SiteAddress) + p.getString("JavazUrl"), true);
                        dl.execute();
                        Image_Javaz.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                        // The clear button is shown only when an image is being loaded.
                        mAh.Clear_Javaz.setVisibility(View.VISIBLE);
                    } else {
                        // Both the background and the image are cleared, so nothing from a
                        // previous fill stays visible.
                        mAh.Image_Javaz.setBackgroundResource(0);
                        mAh.Image_Javaz.setImageResource(android.R.color.transparent);
                        Image_Javaz.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                        mAh.Clear_Javaz.setVisibility(View.INVISIBLE);
                    }

                    mAh.Mobile.setText(p.getString("Mobile").equals("null") ? "" : p.getString("Mobile"));

                    String phone = p.getString("Phone").equals("null") ? "" : p.getString("Phone");

                    // Values of up to 8 characters are taken as a bare number with no area code.
                    if (phone.length() <= 8) {
                        mAh.Phone.setText(phone);
                        mAh.TelCode.setText("");
                    } else {
                        try {
                            // Longer values are split into a three-character code and the next
                            // eight characters: "02112345678" gives TelCode "021" and Phone
                            // "12345678". A 9- or 10-character value makes substring(3, 11) throw,
                            // and the catch falls back to the whole value with an empty code.
                            // Characters beyond the eleventh are dropped.
                            mAh.Phone.setText(phone.substring(3, 11));
                            mAh.TelCode.setText(phone.substring(0, 3));
                        } catch (Exception e) {
                            mAh.Phone.setText(phone);
                            mAh.TelCode.setText("");
                        }
                    }

                    String LinkUrl = p.getString("Link").equals("null")?"":p.getString("Link");

                    mAh.Link.setText(LinkUrl);
                    // The checkbox state and the field's enabled state follow whether a link is
                    // present.
                    if (LinkUrl.equals("")) {
                        mAh.CheckBox_Link.setChecked(false);
                        mAh.Link.setEnabled(false);
                    } else {
                        mAh.CheckBox_Link.setChecked(true);
                        mAh.Link.setEnabled(true);
                    }

                    String IsVip = p.getString("IsVip").equals("null")?"":p.getString("IsVip");
                    String IsVipPaied = p.getString("IsVipPaied").equals("null")?"":p.getString("IsVipPaied");
                    if (IsVip.equals("1")) {
                        mAh.Vip.setChecked(true);
                    }else {
                        mAh.Vip.setChecked(false);
                    }
                    // Once IsVipPaied is "1", the VIP checkbox is disabled, so its loaded state
                    // cannot be changed from the form.
                    if(IsVipPaied.equals("1")) {
                        mAh.Vip.setEnabled(false);
                    } else {
                        mAh.Vip.setEnabled(true);
                    }

                    String latlng = p.getString("LatLng");
                    if (!latlng.equals("null") && !latlng.equals("")) {
                        // Stored as "lat&lng": "35.6892&51.3890" shows 35.69 , 51.39, and
                        // mSh.LatLng keeps the raw text. A value with any other number of parts
                        // falls back to the map-pick placeholder, and a part that is not a number
                        // throws and stops filling.
                        String latlng_spl[] = latlng.split("&");
                        if (latlng_spl.length == 2) {
                            mAh.Position.setText("موقعیت: " + String.format("%.2f", Double.valueOf(latlng_spl[0])) + " , " + String.format("%.2f", Double.valueOf(latlng_spl[1])));
                            mSh.LatLng = latlng;
                            mAh.Position.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                            mAh.Clear_Position.setVisibility(View.VISIBLE);
                        } else {
                            mAh.Position.setText("انتخاب محل از نقشه");
                            mAh.Position.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                            mAh.Clear_Position.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mAh.Position.setText("انتخاب محل از نقشه");
                        mAh.Position.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                        mAh.Clear_Position.setVisibility(View.INVISIBLE);
                    }

                    String City_ID = p.getString("City_ID");
                    String cityName = p.getString("City_DisplayName");
                    // An empty or absent City_ID shows placeholder text and leaves mSh.City_ID as
                    // it was.
                    if(!City_ID.equals("null") && !City_ID.equals("")) {
                        mAh.City_ID.setText(cityName);
                        mSh.City_ID = Long.parseLong(City_ID);
                        mAh.City_ID.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                    } else {
                        mAh.City_ID.setText("انتخاب محله");
                        mAh.City_ID.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                    }

                    String State_ID = p.getString("State_ID");
                    String stateName = p.getString("State_DisplayName");
                    // With no State_ID, the free-text state name is kept on mSh and shown instead.
                    // With an ID, mSh.StateName is left untouched.
                    if(!State_ID.equals("null") && !State_ID.equals("")) {
                        mAh.State_ID.setText(stateName);
                        mSh.State_ID = Long.parseLong(State_ID);
                        mAh.State_ID.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
                    } else {
                        mAh.State_ID.setText("انتخاب محله");
                        mSh.StateName = stateName.equals("null")?"":stateName;
                        mAh.StateName.setText(mSh.StateName);
                        mAh.State_ID.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
                    }

                    String Address = p.getString("Address");
                    if(!Address.equals("null") && !Address.equals("")) {
                        // Branch addresses are joined with "&&", so "A&&B" rebuilds two label and
                        // field pairs numbered 1 and 2, after earlier rows are removed. An absent
                        // address leaves any existing rows in place.
                        String Address_sp[] = Address.split("&&");
                        mAh.Address.removeAllViews();
                        for (int j=0;j<Address_sp.length;j++) {

                            TextView tv = new TextView(mContext);
                            tv.setText("آدرس شعبه" + Number.toPersianNumber(String.valueOf(j+1)));
                            // Gravity value 5 is Gravity.RIGHT.
                            tv.setGravity(5);
                            tv.setTypeface(tf);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                            tv.setTextColor(mContext.getResources().getColor(R.color.Violet));

                            EditText te = new EditText(mContext);
                            te.setHint(mContext.getResources().getString(R.string.txtShopStateHint));
                            te.setGravity(5);
                            te.setTypeface(tf);
                            te.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                            te.setTextColor(mContext.getResources().getColor(R.color.GrayDark));
                            te.setText(Address_sp[j]);

                            mAh.Address.addView(tv);
                            mAh.Address.addView(te);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Runs whether or not parsing succeeded, because it comes after the try block.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    @SuppressLint("NewApi")
    public synchronized void execute() {
        // From Honeycomb on, plain execute runs AsyncTasks one at a time. THREAD_POOL_EXECUTOR
        // lets this task run alongside other tasks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            super.execute();
        }
    }

    /**
     * Converts the color with ucColor.ToHexString and compares it against twelve hex values,
     * giving positions 0 to 11. Absent, empty or unmatched colors give 0.
     */
    private int GetIndexFromColor(String color) {
        int index = 0;
        if (!color.equals("null") && !color.equals("")) {
            String hex = ucColor.ToHexString(color);

            if (hex.equals("#555555")) {
                index = 0;
            } else if (hex.equals("#c4e17f")) {
                index = 1;
            } else if (hex.equals("#fecf71")) {
                index = 2;
            } else if (hex.equals("#f0776c")) {
                index = 3;
            } else if (hex.equals("#c9302c")) {
                index = 4;
            } else if (hex.equals("#db9dbe")) {
                index = 5;
            } else if (hex.equals("#c49cde")) {
                index = 6;
            } else if (hex.equals("#6f5499")) {
                index = 7;
            } else if (hex.equals("#669ae1")) {
                index = 8;
            } else if (hex.equals("#02c0f9")) {
                index = 9;
            } else if (hex.equals("#ffffff")) {
                index = 10;
            }else if (hex.equals("#000000")) {
                index = 11;
            }
        }

        return index;
    }

    /**
     * All three colors must be present, or the result is 0. Values not already in rgb(...) form
     * pass through ucColor.ToRGBString, then spaces are removed so "rgb(0, 0, 0)" matches
     * "rgb(0,0,0)". The triple is checked against the fixed themes in order; the first match gives
     * the index, and no match gives 0.
     */
    private int GetIndexFromTheme(String BorderColor, String BannerColor, String ForeColor) {
        int index = 0;
        if (!BorderColor.equals("null") && !BorderColor.equals("") && !BannerColor.equals("null") && !BannerColor.equals("") && !ForeColor.equals("null") && !ForeColor.equals("")) {
            String nBorderColor = !BorderColor.contains("rgb")?ucColor.ToRGBString(BorderColor):BorderColor;
            String nBannerColor = !BannerColor.contains("rgb")?ucColor.ToRGBString(BannerColor):BannerColor;
            String nForeColor = !ForeColor.contains("rgb")?ucColor.ToRGBString(ForeColor):ForeColor;

            nBorderColor = nBorderColor.replace(" ", "");
            nBannerColor = nBannerColor.replace(" ", "");
            nForeColor = nForeColor.replace(" ", "");

            if (nBorderColor.equals("rgb(201,48,44)") && nBannerColor.equals("rgb(240,119,108)") && nForeColor.equals("rgb(0,0,0)")) {
                index = 0;
            } else if (nBorderColor.equals("rgb(111,84,153)") && nBannerColor.equals("rgb(2,192,249)") && nForeColor.equals("rgb(85,85,85)")) {
                index = 1;
            } else if (nBorderColor.equals("rgb(85,85,85)") && nBannerColor.equals("rgb(196,225,127)") && nForeColor.equals("rgb(85,85,85)")) {
                index = 2;
            } else if (nBorderColor.equals("rgb(85,85,85)") && nBannerColor.equals("rgb(0,0,0)") && nForeColor.equals("rgb(255,255,255)")) {
                index = 3;
            } else if (nBorderColor.equals("rgb(85,85,85)") && nBannerColor.equals("rgb(256,207,113)") && nForeColor.equals("rgb(85,85,85)")) {
                index = 4;
            } else if (nBorderColor.equals("rgb(85,85,85)") && nBannerColor.equals("rgb(204,204,204)") && nForeColor.equals("rgb(85,85,85)")) {
                index = 5;
            } else if (nBorderColor.equals("rgb(111,84,153)") && nBannerColor.equals("rgb(2,192,249)") && nForeColor.equals("rgb(85,85,85)")) {
                index = 6;
            }
        }

        return index;
    }
}
