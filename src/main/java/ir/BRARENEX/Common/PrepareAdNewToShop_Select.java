/*
 * Downloads a JSON document from a URL on a background thread. Then, on the UI thread, it builds a
 * bordered panel for each entry of the "Shop" array whose Status_ID is "1" or "3", and inserts
 * that panel into the given container at index 1. Each panel has a shop check box and, when
 * haszPay is true, an online-sale check box. Their listeners keep the two boxes in step and call
 * CreateLink and DisplayZPayFields, which look up views by id in the host Activity. The context
 * must be an AdNew activity, because it is cast to call CheckCats and chGoStep. Start the task
 * with execute(); any download or parse failure is swallowed and only ends with the dialog
 * dismissed.
 */
package ir.BRARENEX.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import ir.BRARENEX.AdNew;
import ir.BRARENEX.CheatSheet;
import ir.BRARENEX.R;

import org.json.JSONArray;
import org.json.JSONObject;

class PrepareAdNewToShop_Select extends AsyncTask<Void, Void, String> {

	/**
	 * Address fetched in doInBackground; the response must be a JSON object holding a "Shop"
	 * array.
	 */
	private final String mUrl;
	private Context mContext;
	TextView mCategory_ID, mCategory_ID_Second;
	LinearLayout mLinear_Content;
	private ProgressDialog mDialog;
	/**
	 * Default states for the shop and online-sale boxes; mHasShopDefault is also forced to true
	 * when the container's tag is "1".
	 */
	private boolean mHasShopDefault, mHasZShopDefault;
	private CheckBox mChIsPaiedLink;

	public PrepareAdNewToShop_Select(Context context, String Url,
			TextView Category_ID, TextView Category_ID_Second,
			LinearLayout Linear_Content, ProgressDialog dialog,
			boolean hasShopDefault, boolean hasZShopDefault,
			CheckBox chIsPaiedLink) {
		mUrl = Url;
		mContext = context;
		mCategory_ID = Category_ID;
		mCategory_ID_Second = Category_ID_Second;
		mLinear_Content = Linear_Content;
		mDialog = dialog;
		mHasShopDefault = hasShopDefault;
		mHasZShopDefault = hasZShopDefault;
		mChIsPaiedLink = chIsPaiedLink;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// A failed download returns "", so new JSONObject("") in onPostExecute throws, the catch
		// ends the loop, and the dialog is still dismissed.
		DownloadString DString = new DownloadString();
		try {
			return DString.fetch(mUrl);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onPostExecute(String JSON) {
		super.onPostExecute(JSON);

		try {

			JSONObject response = new JSONObject(JSON);
			JSONArray products = response.getJSONArray("Shop");

			if (products.length() > 0) {

				for (int i = 0; i < products.length(); i++) {

					JSONObject p = products.getJSONObject(i);

					// getString turns a JSON null into the text "null", so that text is treated as
					// empty here, as for haszPay and both category ids below.
					String Status_ID = p.getString("Status_ID").equals("null") ? ""
							: p.getString("Status_ID");
					if (Status_ID.equals("1") || Status_ID.equals("3")) {

						// Has Pay
						boolean haszPay = Boolean
								.parseBoolean(p.getString("haszPay").equals(
										"null") ? "false" : p
										.getString("haszPay"));

						// Category Default
						String Default_Category_ID = p
								.getString("Default_Category_ID").equals("null") ? ""
								: p.getString("Default_Category_ID");
						// Category Second
						String Second_Category_ID = p
								.getString("Second_Category_ID").equals("null") ? ""
								: p.getString("Second_Category_ID");

						// The category TextViews are overwritten by each matching entry, so with
						// several matches the last one wins.
						mCategory_ID.setText(Default_Category_ID);
						mCategory_ID_Second.setText(Second_Category_ID);

						// Paied Link
						if (p.getString("IsPaiedLink").equals("1"))
							mChIsPaiedLink.setChecked(true);
						else
							mChIsPaiedLink.setChecked(false);

						float scale = mContext.getResources()
								.getDisplayMetrics().density;

						// Converts dp to pixels, rounding to nearest: at density 1.5, 10 * 1.5 +
						// 0.5 = 15.5, which truncates to 15.
						final int s10 = (int) (10 * scale + 0.5f), s5 = (int) (5 * scale + 0.5f), s2 = (int) (2 * scale + 0.5f), s1 = (int) (1 * scale + 0.5f);

						// Shop and online-sale check boxes
						final CheckBox c = new CheckBox(mContext);
						final CheckBox cm = new CheckBox(mContext);

						// Linear Border
						LinearLayout lx = new LinearLayout(mContext);

						lx.setBackground(mContext.getResources().getDrawable(
								R.drawable.adborder));
						LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(s5, s2, s5, s1);
						lx.setLayoutParams(lp);
						lx.setPadding(s5, s5, s5, s10);

						lx.setOrientation(LinearLayout.VERTICAL);

						// Shop row
						LinearLayout ll = new LinearLayout(mContext);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						LayoutParams ll_p = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						ll.setTag("ll_ShoperLogined");

						// Shop help
						final ImageView hlp = new ImageView(mContext);
						int s24 = (int) (24 * scale + 0.5f);
						LayoutParams hllp = new LayoutParams(s24, s24);
						hllp.gravity = Gravity.CENTER;
						hlp.setLayoutParams(hllp);
						hlp.setBackgroundResource(R.drawable.selector_blue);
						hlp.setImageResource(R.drawable.lamp);
						hlp.setScaleType(ScaleType.FIT_XY);
						CheatSheet.setup(hlp, hlp, R.string.hlp_AddToShop);
						ll.addView(hlp);

						// Shop image
						final ImageView iv = new ImageView(mContext);

						c.setButtonDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.apptheme_btn_check_holo_light));
						c.setGravity(Gravity.RIGHT);
						c.setTag("ch_ShoperLogined");

						// This listener is attached before setChecked at the default-state step
						// below, so a default of true fires it: it calls CreateLink, checks cm
						// (which has no listener yet) and calls CheckCats and chGoStep(false). A
						// default of false changes nothing, so the listener does not fire.
						c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Checking the shop box also checks online sale, and unchecking it
								// clears online sale; cm's own listener only re-checks c, so the
								// two listeners cannot loop.
								if (isChecked) {
									iv.setImageResource(R.drawable.goshop);
									CreateLink();
									if (!cm.isChecked())
										cm.setChecked(true);

									((AdNew) mContext).CheckCats();

								} else {
									iv.setImageResource(R.drawable.goshop_gray);
									CreateLink();
									if (cm.isChecked())
										cm.setChecked(false);
								}

								((AdNew) mContext).chGoStep(false);

							}
						});

						// A container tag of "1" counts as a shop default even when the caller
						// passed false.
						if (!mHasShopDefault
								&& mLinear_Content.getTag() != null
								&& mLinear_Content.getTag().toString()
										.equals("1"))
							mHasShopDefault = true;

						if (mHasShopDefault)
							c.setChecked(true);
						else
							c.setChecked(false);

						// The image is set without going through the listener, so it is reset here
						// and set again from the defaults below to match the box.
						iv.setImageResource(R.drawable.goshop_gray);

						int s45 = (int) (45 * scale + 0.5f);
						int s6 = (int) (6 * scale + 0.5f);

						LayoutParams lpc = new LayoutParams(s45, s45);
						lpc.gravity = Gravity.CENTER;
						iv.setLayoutParams(lpc);
						iv.setPadding(s6, 0, 0, 0);
						iv.setTag("iv_ShoperLogined");

						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the image toggles the box, which runs the listener
								// above.
								c.setChecked(!c.isChecked());
							}
						});
						if (mHasShopDefault)
							iv.setImageResource(R.drawable.goshop);
						else
							iv.setImageResource(R.drawable.goshop_gray);

						// Default Value
						Object tag = mLinear_Content.getTag();
						// A non-null container tag has the last word: "1" checks the box, and any
						// other value unchecks it; unchecking fires the listener only if the box
						// was checked.
						if (tag != null) {
							if (tag.toString().equals("1")) {
								c.setChecked(true);
								iv.setImageResource(R.drawable.goshop);
							} else {
								c.setChecked(false);
								iv.setImageResource(R.drawable.goshop_gray);
							}
						}

						LinearLayout lt = new LinearLayout(mContext);
						lt.setOrientation(LinearLayout.HORIZONTAL);
						lt.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						lt.setGravity(Gravity.CENTER);

						lt.addView(iv);
						ll.addView(lt);

						// Shop text
						LinearLayout ls = new LinearLayout(mContext);
						ls.setOrientation(LinearLayout.HORIZONTAL);
						ls.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						ls.setGravity(Gravity.RIGHT);

						// Get TypeFace
						tf = TypeFace.Create(mContext);

						// Shop caption
						final TextView t = new TextView(mContext);
						t.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						t.setTextColor(mContext.getResources().getColor(
								R.color.Violet));
						t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						t.setTypeface(tf);
						t.setText("گزینه ثبت در فروشگاه من");
						t.setGravity(Gravity.RIGHT);

						ls.addView(c);
						ls.addView(t);
						ll.addView(ls);

						lx.addView(ll);

						// IF HasZPay

						LayoutParams lp1;
						if (haszPay) {
							LinearLayout lm = new LinearLayout(mContext);
							lm.setOrientation(LinearLayout.HORIZONTAL);

							lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lm.setLayoutParams(lp1);
							lm.setTag("ll_ShoperzPay");

							// Help ZPay
							final ImageView hlpz = new ImageView(mContext);
							LayoutParams hllp1 = new LayoutParams(s24, s24);
							hllp1.gravity = Gravity.CENTER;
							hlpz.setLayoutParams(hllp1);
							hlpz.setBackgroundResource(R.drawable.selector_blue);
							hlpz.setImageResource(R.drawable.lamp);
							hlpz.setScaleType(ScaleType.FIT_XY);
							CheatSheet.setup(hlpz, hlpz, R.string.hlp_zPay);
							lm.addView(hlpz);

							// Image ZPayed
							final ImageView ivm = new ImageView(mContext);

							// The fixed id lets other code find this box by id in the activity.
							cm.setId(R.id.Checkbox_ZPay);
							cm.setButtonDrawable(mContext.getResources()
									.getDrawable(
											R.drawable.apptheme_btn_check_holo_light));
							cm.setGravity(Gravity.RIGHT);
							cm.setTag("ch_ShoperzPay");

							cm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										ivm.setImageResource(R.drawable.zshopon);
										DisplayZPayFields(true);
										if (!c.isChecked())
											c.setChecked(true);
									} else {
										ivm.setImageResource(R.drawable.zshopoff);
										DisplayZPayFields(false);
									}
								}
							});
							// If c's default already checked cm, setting false here fires cm's
							// listener and hides the online-pay fields, but leaves c checked.
							if (mHasZShopDefault) {
								cm.setChecked(true);
								ivm.setImageResource(R.drawable.zshopon);
								DisplayZPayFields(true);
							} else {
								cm.setChecked(false);
								ivm.setImageResource(R.drawable.zshopoff);
								DisplayZPayFields(false);
							}
							LayoutParams lpc1 = new LayoutParams(s45, s45);
							lpc1.gravity = Gravity.CENTER;
							ivm.setLayoutParams(lpc1);
							ivm.setPadding(s6, 0, 0, 0);
							ivm.setTag("iv_ShoperzPay");
							ivm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									cm.setChecked(!cm.isChecked());
								}
							});

							LinearLayout lt1 = new LinearLayout(mContext);
							lt1.setOrientation(LinearLayout.HORIZONTAL);
							lt1.setLayoutParams(new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							lt1.setGravity(Gravity.CENTER);

							lt1.addView(ivm);
							lm.addView(lt1);

							// Text ZPay Online
							LinearLayout ls1 = new LinearLayout(mContext);
							ls1.setOrientation(LinearLayout.HORIZONTAL);
							ls1.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							ls1.setGravity(Gravity.RIGHT);

							// Online sale caption
							TextView t1 = new TextView(mContext);
							t1.setLayoutParams(new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							t1.setTextColor(mContext.getResources().getColor(
									R.color.Violet));
							t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
							t1.setTypeface(tf);
							t1.setText("فروش آنلاین");
							t1.setGravity(Gravity.RIGHT);

							ls1.addView(cm);
							ls1.addView(t1);
							lm.addView(ls1);

							lx.addView(lm);
						}

						// Index 1 requires the container to already hold at least one child;
						// otherwise addView throws and the catch ends processing.
						mLinear_Content.addView(lx, 1);

						((AdNew) mContext).chGoStep(true);

					}
				}
			}
		} catch (Exception ex) {
		}

		// Runs whether or not parsing succeeded, so the dialog never stays up after the task
		// finishes.
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	/**
	 * Requires EditText_Link and TextView_LinkAlert to exist in the activity. It removes the link
	 * field from its parent and marks the link as free in green.
	 */
	public void LinkMessage_OK() {
		EditText EditText_Link = (EditText) ((Activity) mContext)
				.findViewById(R.id.EditText_Link);
		((LinearLayout) EditText_Link.getParent()).removeView(EditText_Link);
		TextView TextView_LinkAlert = (TextView) ((Activity) mContext)
				.findViewById(R.id.TextView_LinkAlert);
		TextView_LinkAlert.setTextColor(mContext.getResources().getColor(
				R.color.Green));
		TextView_LinkAlert.setText("لینک فروشگاه (رایگان)");
	}

	/**
	 * Shows or collapses Linear_OnlinePay. Setting the height to 0 as well as making it INVISIBLE
	 * keeps it from taking space. While online pay is shown, the price type is forced to its first
	 * entry and locked.
	 */
	public void DisplayZPayFields(boolean ch) {
		LinearLayout Linear_OnlinePay = (LinearLayout) ((Activity) mContext)
				.findViewById(R.id.Linear_OnlinePay);
		LayoutParams lp = (LayoutParams) Linear_OnlinePay.getLayoutParams();
		Spinner Spinner_PriceType = (Spinner) ((Activity) mContext)
				.findViewById(R.id.Spinner_PriceType);
		if (ch) {
			lp.height = LayoutParams.WRAP_CONTENT;
			Linear_OnlinePay.setVisibility(View.VISIBLE);
			Spinner_PriceType.setSelection(0);
			Spinner_PriceType.setEnabled(false);
		} else {
			lp.height = 0;
			Linear_OnlinePay.setVisibility(View.INVISIBLE);
			Spinner_PriceType.setEnabled(true);
		}
		Linear_OnlinePay.setLayoutParams(lp);
	}

	Typeface tf;

	/**
	 * Creates the link field only once: it gets a fixed id and goes at index 2 of Linear_Link, so
	 * later calls find it instead of adding another. Its enabled state then follows CheckBox_Link,
	 * and the alert shows the payment text built from the alert's tag.
	 */
	public void CreateLink() {
		EditText EditText_Link = (EditText) ((Activity) mContext)
				.findViewById(R.id.EditText_Link);
		if (EditText_Link == null) {

			float scale = mContext.getResources().getDisplayMetrics().density;
			EditText_Link = new EditText(mContext);
			EditText_Link.setId(R.id.EditText_Link);
			EditText_Link
					.setBackground(mContext.getResources().getDrawable(
							R.drawable.apptheme_edit_text_holo_light));
			LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The top margin is truncated, not rounded: at density 1.5 it is 9 px.
			param.setMargins(0, (int) (6 * scale), 0, 0);
			EditText_Link.setLayoutParams(param);
			EditText_Link.setInputType(16);
			EditText_Link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Link input is limited to 30 characters.
			EditText_Link.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					30) });
			EditText_Link.setHint(mContext.getResources().getString(
					R.string.txtNewLinkHint));
			LinearLayout Linear_Link = (LinearLayout) ((Activity) mContext)
					.findViewById(R.id.Linear_Link);
			Linear_Link.addView(EditText_Link, 2);
		}
		CheckBox CheckBox_Link = (CheckBox) ((Activity) mContext)
				.findViewById(R.id.CheckBox_Link);
		if (CheckBox_Link.isChecked())
			EditText_Link.setEnabled(true);
		else
			EditText_Link.setEnabled(false);

		TextView TextView_LinkAlert = (TextView) ((Activity) mContext)
				.findViewById(R.id.TextView_LinkAlert);
		TextView_LinkAlert.setTextColor(mContext.getResources().getColor(
				R.color.Violet));
		// A null tag gives "( پرداخت )" with nothing between the word and the bracket.
		TextView_LinkAlert.setText("( پرداخت "
				+ (TextView_LinkAlert.getTag() == null ? ""
						: TextView_LinkAlert.getTag().toString()) + ")");
	}

	private int dpToPx(int dp) {
		Resources r = mContext.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Scales by densityDpi relative to 160 and rounds: at 240 dpi, 10 dp gives 15 px.
		int px = Math.round(dp * (metrics.densityDpi / 160f));
		return px;
	}

	/**
	 * On Honeycomb and later, the task runs on the thread pool executor so it can run in parallel
	 * with other tasks; older versions use the plain execute path.
	 */
	@SuppressLint("NewApi")
	public synchronized void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			super.execute();
	}

}
