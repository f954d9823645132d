/*
 * Fetches one saved ad as JSON on a background thread and fills an ad-editing form with it: text
 * fields, spinners, check boxes, location, attachment thumbnails and a category-specific block of
 * custom fields. doInBackground only downloads the text. All parsing and view work happens in
 * onPostExecute, which then calls LoadAttachements and LoadCustomFields. Those two methods build
 * views at run time and attach listeners that later read and rewrite the same shared state: the
 * holder's views, the attachment ID list mLa and the custom-field container. The progress dialog
 * passed in is dismissed when filling finishes, whether or not parsing succeeded.
 */
package ir.BRARENEX.Model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.BRARENEX.AdNew;
import ir.BRARENEX.Common.AdEditHolder;
import ir.BRARENEX.Common.DownloadPictureTask;
import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.PrepareAdNewToShop;
import ir.BRARENEX.Common.Size;
import ir.BRARENEX.Common.Text;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.R;
import ir.BRARENEX.SpinAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result type String is the raw downloaded body; it is an empty string when the download threw.
 */
public class AdEdit_Select extends AsyncTask<Void, Void, String> {
	private String mUrl;
	private Context mContext;
	/**
	 * Holder of the form's views; onPostExecute and the listeners built here all write into it, so
	 * it must already point at inflated views before execute is called.
	 */
	private AdEditHolder mAeh;
	private ProgressDialog mDialog;
	private NewAd mAd;
	/**
	 * Attachment IDs kept in the same order as the children of mAeh.Attachement; removal by index
	 * relies on that match.
	 */
	private List<String> mLa;
	TextView mFirst_Category_ID;
	TextView mSecond_Category_ID;
	LinearLayout mLinear_Content;
	CheckBox mchIsPaiedLink;
	/**
	 * Typeface shared by the views this class builds; LoadAttachements and LoadCustomFields assign
	 * it, and CreateRowData reads it.
	 */
	Typeface tf;
	/**
	 * When null or empty, the shop-preparation step in onPostExecute is skipped.
	 */
	String mShop_ID;

	/**
	 * Sets only the URL, context and holder; the ad model, ID list, dialog and shop views stay
	 * null.
	 */
	public AdEdit_Select(Context context, String Url, AdEditHolder aeh) {
		mUrl = Url;
		mContext = context;
		mAeh = aeh;
	}

	/**
	 * Adds the ad model, the attachment ID list and the dialog, but leaves the category views,
	 * content layout, paid-link box and shop ID null, so the shop step is skipped.
	 */
	public AdEdit_Select(Context context, String Url, AdEditHolder aeh,
			NewAd ad, List<String> la, ProgressDialog dialog) {
		mUrl = Url;
		mContext = context;
		mAeh = aeh;
		mAd = ad;
		mLa = la;
		mDialog = dialog;
	}

	/**
	 * Full form: the extra views and the shop ID are passed on to PrepareAdNewToShop.Find after
	 * the ad has been filled.
	 */
	public AdEdit_Select(Context context, String Url, AdEditHolder aeh,
			NewAd ad, List<String> la, ProgressDialog dialog,
			TextView First_Category_ID, TextView Second_Category_ID,
			LinearLayout Linear_Content, CheckBox chIsPaiedLink,
			String Shop_ID) {
		mUrl = Url;
		mContext = context;
		mAeh = aeh;
		mAd = ad;
		mLa = la;
		mDialog = dialog;
		mFirst_Category_ID = First_Category_ID;
		mSecond_Category_ID = Second_Category_ID;
		mLinear_Content = Linear_Content;
		mchIsPaiedLink = chIsPaiedLink;
		mShop_ID = Shop_ID;
	}

	@Override
	protected String doInBackground(Void... params) {
		String s = "";
		try {
			// Any failure leaves s as "", which makes new JSONObject throw in onPostExecute; that
			// exception is caught there, so the form stays empty but the dialog is still
			// dismissed.
			s = new DownloadString().fetch(mUrl);
		} catch (Exception e) {

		}
		return s;
	}

	@Override
	protected void onPostExecute(String JSON) {
		super.onPostExecute(JSON);

		try {
			// Expects an object with an array under "Ad"; each element is applied to the same
			// single form, so with several elements the last one's values remain.
			JSONObject response = new JSONObject(JSON);
			JSONArray products = response.getJSONArray("Ad");

			if (products.length() > 0) {
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = products.getJSONObject(i);

					// The form's outer layout is found as the grandparent of the Category view;
					// its tag records the shop state for other code to read.
					LinearLayout llMain = (LinearLayout) ((LinearLayout) mAeh.Category
							.getParent()).getParent();

					// hasShop and hasZPay become "1"/"0" flags; the tag becomes "0" without a
					// shop, "1" for a shop without ZPay and "2" for both.
					String hShop = product.getString("hasShop").equals("true") ? "1"
							: "0";
					String zShop = product.getString("hasZPay").equals("true") ? "1"
							: "0";
					if (!hShop.equals("1"))
						llMain.setTag("0");
					else if (hShop.equals("1") && !zShop.equals("1"))
						llMain.setTag("1");
					else if (hShop.equals("1") && zShop.equals("1"))
						llMain.setTag("2");

					// set hasshop and haszpay
					LinearLayout ll1 = (LinearLayout) llMain
							.findViewWithTag("ll_ShoperLogined");
					// The logged-in-shopper row may be absent from the layout, in which case it is
					// left alone.
					if (ll1 != null) {
						CheckBox ch = (CheckBox) ll1
								.findViewWithTag("ch_ShoperLogined");
						ImageView iv = (ImageView) ll1
								.findViewWithTag("iv_ShoperLogined");
						if (hShop == "1") {
							ch.setChecked(true);
							iv.setImageResource(R.drawable.goshop);
						} else {

							ch.setChecked(false);
							iv.setImageResource(R.drawable.goshop_gray);
						}
					}

					// Throughout, the server sends the text "null" for missing values; most text
					// fields map it to "", while buttons map it to the prompt text and the default
					// background.
					String tSubject = product.getString("Subject").equals(
							"null") ? "" : product.getString("Subject");
					mAeh.Subject.setText(tSubject);
					mAeh.Price.setText(product.getString("Price").equals("null") ? ""
							: product.getString("Price"));
					mAeh.Phone.setText(product.getString("Phone").equals("null") ? ""
							: product.getString("Phone"));
					mAeh.Email.setText(product.getString("Email").equals("null") ? ""
							: product.getString("Email"));
					mAeh.Description.setText(product.getString("Description")
							.equals("null") ? "" : product
							.getString("Description"));
					mAeh.IsNotReleaseEmail.setChecked(product.getString(
							"IsNotReleaseEmail").equals("1"));
					mAeh.Discount.setText(product.getString("Discount").equals(
							"null") ? "" : product.getString("Discount"));
					// The expiry index text, with "null" turned into "", passes through
					// Text.ValidInt to get the spinner position.
					mAeh.DiscountExpDate.setSelection(Text
							.ValidInt(product.getString("DiscountExpireIndex")
									.equals("null") ? "" : product
									.getString("DiscountExpireIndex")));

					String quantity = product.getString("quantity").equals(
							"null") ? "" : product.getString("quantity");
					// A quantity of "-1" is shown by checking chquantity instead of filling the
					// quantity box.
					if (quantity.equals("-1"))
						mAeh.chquantity.setChecked(true);
					else
						mAeh.quantity.setText(quantity);

					mAeh.DeliveryPrice.setText(product.getString(
							"DeliveryPrice").equals("null") ? "" : product
							.getString("DeliveryPrice"));
					String LinkUrl = product.getString("Link").equals("null") ? ""
							: product.getString("Link");
					mAeh.Link.setText(LinkUrl);
					// With a shop, the link box tag records whether a link existed ("1" none, "2"
					// present); without a shop, the link field is enabled only when a link exists.
					if (hShop == "1") {
						if (LinkUrl.equals("")) {
							mAeh.CheckBox_Link.setTag("1");
							mAeh.CheckBox_Link.setChecked(false);
						} else {
							mAeh.CheckBox_Link.setTag("2");
							mAeh.CheckBox_Link.setChecked(true);
						}
					} else {
						if (LinkUrl.equals("")) {
							mAeh.CheckBox_Link.setChecked(false);
							mAeh.Link.setEnabled(false);
						} else {
							mAeh.CheckBox_Link.setChecked(true);
							mAeh.Link.setEnabled(true);
						}
					}

					// IDs that come as "null" become 0 before parsing; a non-numeric ID throws
					// NumberFormatException, which the outer catch turns into a stop for the rest
					// of the fill.
					String CityID = product.getString("City_ID").equals("null") ? "0"
							: product.getString("City_ID");
					mAd.City_ID = Long.parseLong(CityID);
					mAeh.City.setText(product.getString("City").equals("null") ? "انتخاب کنید"
							: product.getString("City"));
					if (product.getString("City").equals("null"))
						mAeh.City
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
					else
						mAeh.City
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);

					String StateID = product.getString("State_ID").equals(
							"null") ? "0" : product.getString("State_ID");
					mAd.State_ID = Long.parseLong(StateID);
					mAeh.Category.setText(product.getString("Category").equals(
							"null") ? "انتخاب کنید" : product
							.getString("Category"));
					if (product.getString("Category").equals("null"))
						mAeh.Category
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
					else
						mAeh.Category
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
					String CatID = product.getString("Category_ID").equals(
							"null") ? "0" : product.getString("Category_ID");
					mAd.CategoryID = Long.parseLong(CatID);
					// A State_ID of 0 means the state was entered as free text, so the name goes
					// into StateName and the State button keeps its default look.
					if (StateID.equals("0")) {
						mAd.StateName = product.getString("State").equals(
								"null") ? "" : product.getString("State");
						mAeh.StateName.setText(mAd.StateName);
						mAeh.State
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
					} else {
						mAeh.State.setText(product.getString("State").equals(
								"null") ? "انتخاب کنید" : product
								.getString("State"));
						mAeh.State
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);

					}

					// Each of the four known price-type labels maps to its spinner position 0–3;
					// any other text keeps position 0.
					String pt = product.getString("PriceType");
					int index = 0;
					if (pt.equals("مقطوع(به تومان)"))
						index = 0;
					else if (pt.equals("توافقی"))
						index = 1;
					else if (pt.equals("جهت معاوضه"))
						index = 2;
					else if (pt.equals("مجانی"))
						index = 3;

					// Passing true animates the change.
					mAeh.PriceType.setSelection(index, true);

					mAd.Status = product.getString("Status");

					// Empty, "null" or "0" selects the first entry. Otherwise every adapter item
					// whose Value equals the parsed status is selected in turn, so the last match
					// wins.
					if (mAd.Status == null || mAd.Status.equals("")
							|| mAd.Status.equals("null")
							|| mAd.Status.equals("0")) {
						mAeh.Status.setSelection(0);
					} else {
						SpinnerAdapter spa = mAeh.Status.getAdapter();
						for (int k = 0; k < spa.getCount(); k++) {
							if (Long.parseLong(mAd.Status) == ((Item) spa
									.getItem(k)).Value) {
								mAeh.Status.setSelection(k);
							}
						}
					}

					// Custom fields depend on the category, so they are rebuilt from CatID
					// together with the saved values in CF.
					JSONArray CFArray = product.getJSONArray("CF");
					LoadCustomFields(Long.parseLong(CatID), CFArray,
							mAeh.CustomField);
					// Thumbnails are built only when the ad has attachments.
					JSONArray ATArray = product.getJSONArray("AT");
					if (ATArray.length() > 0)
						LoadAttachements(ATArray, mAeh.Attachement);

					// VIP is checked for "1"; once IsVipPaied is "1" the box is disabled so it
					// cannot be changed.
					String IsVip = product.getString("IsVip").equals("null") ? ""
							: product.getString("IsVip");
					String IsVipPaied = product.getString("IsVipPaied").equals(
							"null") ? "" : product.getString("IsVipPaied");
					if (IsVip.equals("1")) {
						mAeh.Vip.setChecked(true);
					} else {
						mAeh.Vip.setChecked(false);
					}

					if (IsVipPaied.equals("1")) {
						mAeh.Vip.setEnabled(false);
					} else {
						mAeh.Vip.setEnabled(true);
					}
					// Special is only ever checked here, never cleared, when there is a link or
					// VIP.
					if (!LinkUrl.equals("") || IsVip.equals("1"))
						mAeh.Special.setChecked(true);

					// LatLng is stored as "lat&lng". For example, "35.6892&51.3890" splits into
					// two parts and is shown as "35.69 , 51.39" with the clear button visible. Any
					// other number of parts is treated like an empty value.
					String LatLng = product.getString("LatLng");
					if (LatLng.equals("null") || LatLng.equals("")) {
						mAeh.Position.setText("انتخاب کنید");
						mAeh.Position
								.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
						mAeh.Clear_Position.setVisibility(Button.INVISIBLE);

					} else {
						String[] spl = LatLng.split("&");
						if (spl.length == 2) {
							mAeh.Position.setText("موقعیت: "
									+ String.format("%.2f",
											Double.valueOf(spl[0]))
									+ " , "
									+ String.format("%.2f",
											Double.valueOf(spl[1])));
							mAd.LatLng = LatLng;
							mAeh.Position
									.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
							mAeh.Clear_Position.setVisibility(Button.VISIBLE);
						} else {
							mAeh.Position.setText("انتخاب کنید");
							mAeh.Position
									.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
							mAeh.Clear_Position.setVisibility(Button.INVISIBLE);
						}
					}

					// Shop preparation and the step change on the hosting AdNew activity run in
					// their own try, so a failure there does not stop the dialog from being
					// dismissed.
					try {

						// The shop lookup URL is the resource prefix followed by "C=" and the shop
						// ID, and the two shop flags from this ad are passed along.
						if (mShop_ID != null && !mShop_ID.equals("")) {
							new PrepareAdNewToShop()
									.Find(mContext,
											mContext.getResources()
													.getString(
															R.string.GetShopByPermForNewAdUrl)
													+ "C=" + mShop_ID,
											mFirst_Category_ID,
											mSecond_Category_ID,
											mLinear_Content, mDialog,
											hShop.equals("1"),
											zShop.equals("1"),
											mchIsPaiedLink);
						}
						((AdNew) mContext).chGoStep(false);
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
			e.getMessage();
		}
		// Runs after success or failure, so the caller's dialog never stays open because of bad
		// JSON.
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

	}

	/**
	 * From Honeycomb on, plain AsyncTask.execute runs tasks one at a time, so the thread pool is
	 * used to let this load run in parallel with the picture downloads it starts.
	 */
	public synchronized void execute() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			super.execute();
	}

	/**
	 * For each attachment it builds a vertical container whose children are, in order, the remove
	 * button, the thumbnail and the default check box. Both click handlers and the removal code
	 * depend on those child indexes 0 and 2. A JSONException in one element skips only that
	 * element.
	 */
	private void LoadAttachements(JSONArray ar, TableRow tr) {
		for (int j = 0; j < ar.length(); j++) {
			try {

				JSONObject at = ar.getJSONObject(j);
				ImageView iv = new ImageView(mContext);
				LinearLayout ll = new LinearLayout(mContext);
				ImageView b = new ImageView(mContext);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setBackgroundResource(R.drawable.adborder);
				b.setBackgroundResource(R.drawable.remove);

				TableRow.LayoutParams lparam = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				lparam.setMargins(5, 10, 5, 5);
				ll.setLayoutParams(lparam);

				// A random UUID tags the remove button so its click handler can find its own
				// container among the siblings.
				b.setTag(UUID.randomUUID().toString());
				// The thumbnail loads in a separate task from the site address plus the relative
				// Url.
				new DownloadPictureTask(mContext, iv,
						mContext.getResources().getString(R.string.SiteAddress)
								+ at.getString("Url")).execute();
				// Sizes are in dp converted to pixels with rounding: at density 2.0 the image is
				// 110*2+0.5 = 220 px and the button 25*2+0.5 = 50 px.
				float scale = mContext.getResources().getDisplayMetrics().density;
				int iconSize = (int) (110 * scale + 0.5f);
				iv.setLayoutParams(new TableRow.LayoutParams(iconSize, iconSize));

				int buttonSize = (int) (25 * scale + 0.5f);
				TableRow.LayoutParams bparam = new TableRow.LayoutParams(
						buttonSize, buttonSize);
				bparam.setMargins(5, 5, 5, 5);
				b.setLayoutParams(bparam);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView img = (ImageView) v;
						int index = 0;
						String uuid = String.valueOf(img.getTag());
						// Searches the containers for the one whose first child carries this
						// button's UUID; when none matches, index ends equal to the child count
						// and nothing is removed.
						for (index = 0; index < mAeh.Attachement
								.getChildCount(); index++) {
							LinearLayout ll = (LinearLayout) mAeh.Attachement
									.getChildAt(index);
							if (String
									.valueOf(((ImageView) ll.getChildAt(0))
											.getTag()) == uuid) {
								break;
							}
						}
						if (index < mAeh.Attachement.getChildCount()) {

							try {
								// When the removed image is the default one, the default passes to
								// the first other image: child 0 if it is not the one being
								// removed, otherwise child 1.
								if (mAeh.Attachement.getChildCount() > 0) {
									CheckBox ch = (CheckBox) ((LinearLayout) mAeh.Attachement
											.getChildAt(index)).getChildAt(2);
									if (ch.isChecked()) {
										CheckBox ch1 = (CheckBox) ((LinearLayout) mAeh.Attachement
												.getChildAt(0)).getChildAt(2);
										if (ch1.isChecked()) {
											LinearLayout lv = (LinearLayout) mAeh.Attachement
													.getChildAt(1);
											if (lv != null)
												((CheckBox) lv.getChildAt(2))
														.setChecked(true);
										} else {
											ch1.setChecked(true);
										}

									}
								}
							} catch (Exception e) {
							}

							// The view and its ID are removed at the same index, which keeps mLa
							// matched with the children.
							mAeh.Attachement.removeViewAt(index);
							mLa.remove(index);
						}
						Activity Act = (Activity) mAeh.Attachement
								.getContext();
						Button Button_Image = (Button) Act
								.findViewById(R.id.Button_Image);
						LinearLayout Linear_Image = (LinearLayout) Act
								.findViewById(R.id.Linear_Image);
						// More than five remaining images turn the image area border red and the
						// add button grey; otherwise both return to normal.
						if (mAeh.Attachement.getChildCount() > 5) {
							Linear_Image
									.setBackgroundResource(R.drawable.adborder_red);
							Button_Image
									.setBackgroundResource(R.drawable.apptheme_btn_default_normal_def_light);
						} else {
							Linear_Image
									.setBackgroundResource(R.drawable.adborder);
							Button_Image
									.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);

						}
					}
				});

				tf = TypeFace.Create(mContext);
				CheckBox ch = new CheckBox(mContext);
				ch.setText("اصلی");
				ch.setTypeface(tf);
				ch.setButtonDrawable(mContext.getResources().getDrawable(
						R.drawable.apptheme_btn_check_holo_light));
				ch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

				// The check box carries the attachment ID, and "Def" equal to "1" marks the
				// default image.
				ch.setTag(at.getString("ID"));
				if (at.getString("Def").equals("1"))
					ch.setChecked(true);

				ch.setGravity(Gravity.CENTER_HORIZONTAL);
				// Makes the boxes act like radio buttons: every box in the row is cleared, then
				// the clicked one is checked again.
				ch.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						// The box's parent is its container and the container's parent is the
						// attachment row, so this reaches all siblings.
						TableRow tr = (TableRow) view.getParent().getParent();
						int count = tr.getChildCount();
						for (int i = 0; i < count; i++) {
							((CheckBox) ((LinearLayout) tr.getChildAt(i))
									.getChildAt(2)).setChecked(false);
							((CheckBox) view).setChecked(true);
						}
					}
				});

				ll.addView(b);
				ll.addView(iv);
				ll.addView(ch);

				// The ID is added in the same step as the container so the two lists keep matching
				// indexes.
				mLa.add(at.getString("ID"));
				mAeh.Attachement.addView(ll);
				Activity Act = (Activity) mAeh.Attachement.getContext();
				Button Button_Image = (Button) Act
						.findViewById(R.id.Button_Image);
				Button_Image
						.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
			} catch (JSONException e) {
			}

		}
	}

	/**
	 * Finds the first saved entry whose Name equals the field's name and selects the adapter
	 * position whose Value equals its V_ID. A non-zero match also checks chShowCusom, which
	 * expands the custom area. The search stops at the first name match even if no position
	 * matches.
	 */
	private void SetDefaultValue(JSONArray jsa, tbl_ItemValue_Field item,
			Spinner sp, CheckBox chShowCusom) {
		for (int j = 0; j < jsa.length(); j++) {
			try {
				JSONObject CF = jsa.getJSONObject(j);
				if (CF.getString("Name").equals(item.Name)) {
					Long V_ID = Long.parseLong(CF.getString("V_ID"));
					SpinnerAdapter spa = sp.getAdapter();
					for (int i = 0; i < spa.getCount(); i++) {
						if (V_ID == ((Item) spa.getItem(i)).Value) {
							sp.setSelection(i, true);
							if (V_ID != 0 && chShowCusom != null)
								if (!chShowCusom.isChecked())
									chShowCusom.setChecked(true);
							break;
						}
					}
					break;
				}

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Copies the saved Value for the field's name into the text box; a non-empty value checks
	 * chShowCusom so the filled field is not hidden by the collapsed height.
	 */
	private void SetDefaultValueToTextField(JSONArray jsa,
			tbl_ItemValue_Field item, EditText et, CheckBox chShowCusom) {
		for (int j = 0; j < jsa.length(); j++) {
			try {
				JSONObject CF = jsa.getJSONObject(j);
				if (CF.getString("Name").equals(item.Name)) {
					et.setText(CF.getString("Value"));
					if (!CF.getString("Value").equals(""))
						if (chShowCusom != null)
							if (!chShowCusom.isChecked())
								chShowCusom.setChecked(true);
					break;
				}

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Gathers the custom fields of the category and all its ancestors, then builds one spinner row
	 * per list field and one EditText per other field type, filling each from the saved values in
	 * ar. Rows sit inside Linear_Custom, which is first limited to 42 dp and grows when its check
	 * box is checked.
	 */
	public void LoadCustomFields(final long CategoryID, JSONArray ar,
			LinearLayout linearLayout) {
		final LinearLayout Linear_Custom = linearLayout;

		// Clears views from any earlier category so rows are not duplicated.
		Linear_Custom.removeAllViews();

		Long cID = CategoryID;
		long cLID = 0;
		List<Object> O = new ArrayList<Object>();
		List<tbl_ItemValue_Field> Data = new ArrayList<tbl_ItemValue_Field>();
		// Walks up the category tree until Parent_ID is null or 0. For category 12 with parent 5
		// whose parent is 0, O holds [fields(12), fields(5)], and the reversed loop yields
		// fields(5) followed by fields(12), so ancestor fields come first.
		while (cID != null && !cID.toString().equals("0")) {
			cLID = Long.parseLong(cID.toString());
			List<tbl_ItemValue_Field> D = new tbl_ItemValue_Field(mContext)
					.Select(cLID, true);
			if (D != null && D.size() > 0)
				O.add(D);
			tbl_ItemValue Entity = new tbl_ItemValue(mContext).Find(cLID);
			cID = Entity.Parent_ID;
		}
		for (int i = O.size() - 1; i >= 0; i--) {
			Data.addAll((List<tbl_ItemValue_Field>) O.get(i));
		}

		if (Data != null && Data.size() > 0) {
			// 0 is View.VISIBLE; the else branch uses 4, View.INVISIBLE, so the space stays
			// reserved.
			Linear_Custom.setVisibility(0);
			tf = TypeFace.Create(mContext);

			RelativeLayout rlc = new RelativeLayout(mContext);
			rlc.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			rlc.setGravity(Gravity.RIGHT);

			// This box is the first child of Linear_Custom, inside a RelativeLayout; the cascade
			// loops below skip it because it is not a LinearLayout row.
			final CheckBox chShowCusom = new CheckBox(mContext);
			chShowCusom.setId(R.id.Checkbox_Custom);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				chShowCusom.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.apptheme_btn_check_holo_light, 0);

				chShowCusom.setButtonDrawable(null);
				chShowCusom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			} else {
				chShowCusom
						.setButtonDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.apptheme_btn_check_holo_light));
				chShowCusom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}

			chShowCusom.setTypeface(tf);
			chShowCusom
					.setText("فیلدهای تخصصی بیشتری در این دسته\u200cبندی نیاز دارم.");
			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chShowCusom.setLayoutParams(lpp);
			chShowCusom
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checked shows every row by wrapping content; unchecked clips the
							// block back to 42 dp, about the height of this box.
							android.view.ViewGroup.LayoutParams lp = Linear_Custom
									.getLayoutParams();

							if (isChecked)
								lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							else
								lp.height = Size.dp(mContext, 42); // this is
																	// in pixels

							Linear_Custom.setLayoutParams(lp);
						}
					});
			// Starts collapsed, so only the box shows until it or a saved value checks it.
			ViewGroup.LayoutParams lpt = Linear_Custom.getLayoutParams();
			lpt.height = Size.dp(mContext, 42); // this is in pixels
			Linear_Custom.setLayoutParams(lpt);

			rlc.addView(chShowCusom);
			Linear_Custom.addView(rlc);

			// Field type IDs are looked up by name from local tables, so each field's FieldType_ID
			// can be matched against list, int, double, text and price.
			long FieldType_ID = new tbl_Item(mContext)
					.Find(mContext.getResources().getString(
							R.string.FieldType_Name)).ID;
			long FieldType_List_ID = new tbl_ItemValue(mContext).Find(
					FieldType_ID, mContext.getResources().getString(
							R.string.FieldType_List_Name)).ID;
			long FieldType_int_ID = new tbl_ItemValue(mContext).Find(
					FieldType_ID, mContext.getResources().getString(
							R.string.FieldType_int_Name)).ID;
			long FieldType_double_ID = new tbl_ItemValue(mContext).Find(
					FieldType_ID, mContext.getResources().getString(
							R.string.FieldType_double_Name)).ID;
			long FieldType_Text_ID = new tbl_ItemValue(mContext).Find(
					FieldType_ID, mContext.getResources().getString(
							R.string.FieldType_Text_Name)).ID;
			long FieldType_Price_ID = new tbl_ItemValue(mContext).Find(
					FieldType_ID, mContext.getResources().getString(
							R.string.FieldType_Price_Name)).ID;

			tf = TypeFace.Create(mContext);


			// Rows are added in Data order, ancestors' fields first; dependent list fields must
			// come after their parent rows for the cascade to find them.
			for (final tbl_ItemValue_Field item : Data) {
				// A list field whose type matches none of the branches below gets no view.
				if (item.FieldType_ID == FieldType_List_ID) {
					LinearLayout ll = new LinearLayout(mContext);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					ll.setLayoutParams(lp);
					ll.setGravity(Gravity.RIGHT);

					LinearLayout llt = new LinearLayout(mContext);
					llt.setOrientation(LinearLayout.HORIZONTAL);
					llt.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
					llt.setPadding(0, 0, Size.dp(mContext, 25), 0);
					llt.setGravity(Gravity.RIGHT);

					TextView tv = new TextView(mContext);
					tv.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					tv.setPadding(0, 8, 0, 0);
					tv.setTypeface(tf);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					tv.setTextColor(Color.parseColor("#FF6F5499"));
					tv.setGravity(Gravity.RIGHT);

					tv.setText(item.Display_Name);
					llt.addView(tv);

					// Child fields that depend on this field; their IDs are stored on each spinner
					// item so a selection knows which rows to refill.
					List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(
							mContext).SelectByParent(item.ID);

					boolean hasChild = (rels.size() > 0) ? true : false;

					List<Long> ParentIDs = new ArrayList<Long>();
					for (int i = 0; i < rels.size(); i++) {
						ParentIDs.add(rels.get(i).ID);
					}
					Spinner sp = new Spinner(mContext);
					sp.setPadding(0, 0, 0, 7);
					final boolean z = hasChild;

					sp.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
					tv.setGravity(Gravity.LEFT);

					sp.setBackground(mContext
							.getResources()
							.getDrawable(
									R.drawable.apptheme_spinner_background_holo_light));
					// Top-level list fields are filled with their values at once, after a
					// placeholder with value 0.
					if (item != null && item.Parent_ID == 0) {

						List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(
								mContext).Select(item.ID, true);
						List<Item> FieldListValueItem = new ArrayList<Item>();
						FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0,
								hasChild, ParentIDs, item.ID, null));
						for (int i = 0; i < FieldListValue.size(); i++) {
							tbl_ListFieldValue f = FieldListValue.get(i);
							FieldListValueItem.add(new Item(f.ID,
									f.Display_Name, f.Parent_ID, hasChild,
									ParentIDs, item.ID, null));
						}

						SpinAdapter FieldListValueAdapter = new SpinAdapter(
								mContext, android.R.layout.simple_spinner_item,
								FieldListValueItem);
						sp.setAdapter(FieldListValueAdapter);
						sp.setTag(item.ID);
						// When a value with dependent fields is chosen, every row is tried as a
						// spinner; non-spinner rows throw and are skipped by the catch. A row
						// whose tag is a child of this field gets the child values filtered by the
						// chosen value, then its saved value.
						sp.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> adapterView,
									View view, int position, long id) {

								Item x = (Item) adapterView.getSelectedItem();
								if (x.gethasChild()) {
									for (int i = 0; i < Linear_Custom
											.getChildCount(); i++) {
										try {
											Spinner sub = (Spinner) ((LinearLayout) Linear_Custom
													.getChildAt(i))
													.getChildAt(0);
											long Parent_ID = Long.parseLong(sub
													.getTag().toString());
											List<Long> PIDs = (List<Long>) x
													.getTag1();
											List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(
													mContext)
													.SelectByParent(Parent_ID);
											List<Long> ParentIDs = new ArrayList<Long>();
											for (int j = 0; j < rels.size(); j++) {
												ParentIDs.add(rels.get(j).ID);
											}
											// Value 0 is the placeholder, so picking it leaves
											// dependent spinners as they are.
											if (Parent_ID != 0
													&& x.getValue() != 0
													&& PIDs.contains(Parent_ID)) {

												List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(
														mContext).Select(
														Parent_ID, x.getValue(),
														true);
												List<Item> FieldListValueItem = new ArrayList<Item>();
												FieldListValueItem
														.add(new Item(
																0,
																"انتخاب نمایید",
																0, z,
																ParentIDs,
																Parent_ID,
																null));
												for (int j = 0; j < FieldListValue
														.size(); j++) {
													tbl_ListFieldValue f = FieldListValue
															.get(j);
													FieldListValueItem
															.add(new Item(
																	f.ID,
																	f.Display_Name,
																	f.Parent_ID,
																	z,
																	ParentIDs,
																	Parent_ID,
																	null));
												}
												SpinAdapter FieldListValueAdapter = new SpinAdapter(
														mContext,
														android.R.layout.simple_spinner_item,
														FieldListValueItem);
												sub.setAdapter(FieldListValueAdapter);
												// The saved value is reapplied after refilling,
												// without chShowCusom, so editing a cascade does not
												// change the expand state.
												tbl_ItemValue_Field nextItem = new tbl_ItemValue_Field(
														mContext)
														.Find(Parent_ID);
												SetDefaultValue(ar, nextItem,
														sub, null);
											}
										} catch (Exception e) {

										}
									}

								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapter) {

							}
						});
						// Restoring the saved selection here can start the cascade that fills
						// dependent spinners once their rows exist.
						SetDefaultValue(ar, item, sp, chShowCusom);
						ll.addView(sp);
						ll.addView(llt);
						Linear_Custom.addView(ll);
						continue;
					}
					// Dependent list fields start with only the placeholder; their real values
					// come from the parent spinner's cascade.
					if (item.Parent_ID != 0) {
						List<Item> FieldListValueItem = new ArrayList<Item>();
						FieldListValueItem.add(new Item(0, "انتخاب نمایید", 0,
								hasChild));
						SpinAdapter FieldListValueAdapter = new SpinAdapter(
								mContext, android.R.layout.simple_spinner_item,
								FieldListValueItem);

						FieldListValueAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp.setAdapter(FieldListValueAdapter);
						sp.setTag(item.ID);
						// Same cascade as the top-level listener, except new items carry the
						// chosen value as their last ID field rather than the child field's ID.
						sp.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> adapterView,
									View view, int position, long id) {
								Item x = (Item) adapterView.getSelectedItem();
								if (x.gethasChild()) {
									for (int i = 0; i < Linear_Custom
											.getChildCount(); i++) {
										try {

											Spinner sub = (Spinner) ((LinearLayout) Linear_Custom
													.getChildAt(i))
													.getChildAt(0);
											long Parent_ID = Long.parseLong(sub
													.getTag().toString());
											List<Long> PIDs = (List<Long>) x
													.getTag1();
											List<tbl_ItemValue_Field> rels = new tbl_ItemValue_Field(
													mContext)
													.SelectByParent(Parent_ID);
											List<Long> ParentIDs = new ArrayList<Long>();
											for (int j = 0; j < rels.size(); j++) {
												ParentIDs.add(rels.get(j).ID);
											}
											if (Parent_ID != 0
													&& x.getValue() != 0
													&& PIDs.contains(Parent_ID)) {
												List<tbl_ListFieldValue> FieldListValue = new tbl_ListFieldValue(
														mContext).Select(
														Parent_ID, x.getValue(),
														true);
												List<Item> FieldListValueItem = new ArrayList<Item>();
												FieldListValueItem
														.add(new Item(
																0,
																"انتخاب نمایید",
																0, z,
																ParentIDs, x
																		.getValue(),
																null));
												for (int j = 0; j < FieldListValue
														.size(); j++) {
													tbl_ListFieldValue f = FieldListValue
															.get(j);
													FieldListValueItem
															.add(new Item(
																	f.ID,
																	f.Display_Name,
																	f.Parent_ID,
																	z,
																	ParentIDs, x
																			.getValue(),
																	null));
												}
												SpinAdapter FieldListValueAdapter = new SpinAdapter(
														mContext,
														android.R.layout.simple_spinner_item,
														FieldListValueItem);
												sub.setAdapter(FieldListValueAdapter);
												tbl_ItemValue_Field nextItem = new tbl_ItemValue_Field(
														mContext)
														.Find(Parent_ID);
												SetDefaultValue(ar, nextItem,
														sub, null);

											}
										} catch (Exception e) {

										}
									}

								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapter) {

							}
						});
						SetDefaultValue(ar, item, sp, chShowCusom);
						ll.addView(sp);
						ll.addView(llt);
						Linear_Custom.addView(ll);
					}

				} else {
					// Non-list fields become one EditText; its tag is the field name so the typed
					// value can later be matched to the field.
					EditText et = new EditText(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, Size.dp(mContext, 20), 0);
					et.setLayoutParams(lp);

					et.setBackground(mContext
							.getResources()
							.getDrawable(R.drawable.apptheme_edit_text_holo_light));
					et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					et.setTypeface(tf);
					if (item.FieldType_ID == FieldType_int_ID)
						et.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED);
					else if (item.FieldType_ID == FieldType_double_ID)
						et.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL
								| InputType.TYPE_NUMBER_FLAG_SIGNED);
					else if (item.FieldType_ID == FieldType_Text_ID)
						et.setInputType(InputType.TYPE_CLASS_TEXT);
					else if (item.FieldType_ID == FieldType_Price_ID) {
						// Price input is reformatted with grouping as it is typed.
						et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						et.addTextChangedListener(new TextWatcher() {
							boolean isEdiging;

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								// Replacing the text calls afterTextChanged again; this flag stops
								// that nested call from reformatting a second time.
								if (isEdiging)
									return;
								if (s == null || s.equals(""))
									return;
								isEdiging = true;
								// Every non-digit, the grouping commas included, is removed before
								// reformatting. For example, "1,2345" becomes "12345" and is shown
								// as "12,345", while text with no digits clears the box.
								String str = s.toString().replaceAll("[^\\d]",
										"");
								if (!str.equals("")) {
									double s1 = Double
											.parseDouble(Number
													.toEnglishNumber(str));
									NumberFormat nf2 = NumberFormat
											.getInstance(Locale.ENGLISH);
									((DecimalFormat) nf2)
											.applyPattern("###,###.###");
									s.replace(0, s.length(), nf2.format(s1));

								} else {
									s.replace(0, s.length(), "");
								}
								isEdiging = false;
							}
						});					}
					et.setTag(item.Name);
					et.setHint(item.Display_Name);
					SetDefaultValueToTextField(ar, item, et, chShowCusom);
					Linear_Custom.addView(et);
				}
			}
		} else {
			// With no fields for the category, the block is hidden but keeps its space.
			Linear_Custom.setVisibility(4);
		}
	}

	/**
	 * Builds a right-aligned row of a grey "Name:" label and its value, using the shared typeface
	 * tf, which must already be set.
	 */
	private TableRow CreateRowData(TableLayout Table, String Name, String Value) {
		TableRow tr = new TableRow(mContext);
		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		tableRowParams.setMargins(5, 5, 5, 5);
		tr.setLayoutParams(tableRowParams);
		tr.setGravity(Gravity.RIGHT);

		TextView Title = new TextView(mContext);
		TableRow.LayoutParams titleParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		Title.setLayoutParams(titleParams);
		Title.setGravity(Gravity.RIGHT);
		Title.setTextColor(Color.parseColor("#FF999999"));
		Title.setTypeface(tf);
		Title.setText(Name + ":");
		TextView Text = new TextView(mContext);
		TableRow.LayoutParams textParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT, 1);
		textParams.setMargins(0, 0, 20, 0);
		Text.setLayoutParams(textParams);
		Text.setGravity(Gravity.RIGHT);
		Text.setTextColor(Color.parseColor("#FF6F5499"));
		Text.setTypeface(tf);
		Text.setText(Value);
		// The value is added first and the title last, so the title sits at the right end of the
		// row.
		tr.addView(Text);
		tr.addView(Title);
		return tr;

	}
}
