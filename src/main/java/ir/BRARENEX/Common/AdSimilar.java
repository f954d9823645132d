/*
 * Downloads a list of related ads in the background and builds a small card for each one, with its
 * picture, subject and price, inside a horizontal row. Find starts an AdSimilar_Select task. That
 * task fetches the text on a worker thread and builds the views in onPostExecute on the UI thread.
 * The row's parent is shown or hidden by how many cards were built, so an empty or failed answer
 * hides the whole section. Tapping a card checks the network and opens the ad with the search
 * filters reset.
 */
package ir.BRARENEX.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.AdDisplay;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a row with the ads of an ad list answer ({"Ads":[...]}, the list format of LoaderTask),
 * one picture, subject and price per ad; tapping one opens it in AdDisplay. The parent section is
 * shown only when at least one ad came back.
 */
public class AdSimilar {

	/**
	 * Each call starts its own task and appends to hv without clearing it, so calling Find twice
	 * on the same row adds the cards twice.
	 */
	public void Find(Context context, String Url, LinearLayout hv, LinearLayout phv, AdFilter af) {
		new AdSimilar_Select(context, Url, hv, phv, af).execute();
	}

	/**
	 * A static class, so the task keeps no reference to an AdSimilar instance, only the views and
	 * context it was given.
	 */
	private static class AdSimilar_Select extends AsyncTask<Void, Void, String> {
		private final Context mContext;
		private final String mUrl;
		private final LinearLayout mHv, mPhv;
		private final AdFilter mAf;

		AdSimilar_Select(Context context, String Url, LinearLayout hv, LinearLayout phv, AdFilter af) {
			mContext = context;
			mUrl = Url;
			mHv = hv;
			mPhv = phv;
			mAf = af;
		}

		@Override
		protected String doInBackground(Void... params) {
			// On any failure the empty string is returned. Parsing it throws in onPostExecute, co
			// stays 0, and the section is hidden.
			String s = "";
			try {
				s = new DownloadString().fetch(mUrl);
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String JSON) {
			super.onPostExecute(JSON);
			int co = 0;
			try {
				Typeface tf = TypeFace.Create(mContext);
				float Scale = mContext.getResources().getDisplayMetrics().density;
				// Converts dp to pixels with rounding. At density 1.5, 4 * 1.5 + 0.5 = 6.5 gives 6
				// px, and 120 * 1.5 + 0.5 = 180.5 gives a 180 px card width and picture size.
				int pixel4 = (int) (4 * Scale + 0.5f);
				int pixel120 = (int) (120 * Scale + 0.5f);

				JSONArray products = new JSONObject(JSON).getJSONArray("Ads");
				for (int i = 0; i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					// As in LoaderTask, an item without ID ends the list.
					if (!p.has("ID"))
						break;

					final String id = p.getString("ID");
					// A JSON null read with getString comes back as the text "null". It is turned
					// into an empty string so that "null" is never shown.
					String Subject = p.getString("Subject").equals("null") ? "" : p.getString("Subject");
					String Price = p.getString("Price").equals("null") ? "" : p.getString("Price");
					String Url = p.getString("Url").equals("null") ? "" : p.getString("Url");

					LinearLayout v = new LinearLayout(mContext);
					v.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pixel120, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(pixel4, pixel4, pixel4, pixel4);
					v.setLayoutParams(lp);
					v.setBackgroundResource(R.drawable.adborder);

					// DownloadImageTask skips a view that already has a background, so the
					// default picture is set only when there is nothing to download.
					LinearLayout img = new LinearLayout(mContext);
					img.setLayoutParams(new LinearLayout.LayoutParams(pixel120, pixel120));
					if (Url.equals(""))
						img.setBackgroundResource(R.drawable.noimage);
					else
						new DownloadImageTask(img, mContext.getString(R.string.SiteAddress) + Url).execute();
					v.addView(img);

					TextView txtSubject = new TextView(mContext);
					txtSubject.setTypeface(tf);
					txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					txtSubject.setLines(2);
					txtSubject.setEllipsize(TextUtils.TruncateAt.END);
					txtSubject.setGravity(Gravity.RIGHT);
					txtSubject.setPadding(pixel4, pixel4, pixel4, 0);
					txtSubject.setText(Subject);
					v.addView(txtSubject);

					TextView txtPrice = new TextView(mContext);
					txtPrice.setTypeface(tf);
					txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
					txtPrice.setSingleLine(true);
					txtPrice.setGravity(Gravity.RIGHT);
					txtPrice.setTextColor(mContext.getResources().getColor(R.color.RedBlod));
					txtPrice.setPadding(pixel4, 0, pixel4, pixel4);
					txtPrice.setText(Price);
					v.addView(txtPrice);

					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The network is checked at tap time, not when the card was built,
							// because the connection may have dropped since then.
							if (new NetworkConnection(mContext).isNetworkAvailable()) {
								Intent i = new Intent(mContext, AdDisplay.class);
								i.putExtra("C", id);
								// Only the city of the current filter is carried over. Category
								// "0" and the empty strings clear the other search fields for the
								// opened ad.
								i.putExtra("SearchCityName", mAf.SearchCityName);
								i.putExtra("SearchCategoryID", "0");
								i.putExtra("State_ID", "");
								i.putExtra("PriceType_ID", "");
								i.putExtra("PriceMin", "");
								i.putExtra("PriceMax", "");
								i.putExtra("SearchText", "");
								((Activity) mContext).startActivityForResult(i, 1);
							} else {
								// The context is cast to Activity for startActivityForResult, so
								// Find must be given an activity context, not the application
								// context.
								DialogBox.ShowToast(mContext, R.string.msgNoInternet, "Error", R.integer.Delay);
							}
						}
					});

					mHv.addView(v);
					// co counts only cards that were actually added. If an exception stops the
					// loop partway through, the cards already added stay, and a count above zero
					// still shows the section.
					co++;
				}
			} catch (Exception e) {
			}
			mPhv.setVisibility(co > 0 ? View.VISIBLE : View.GONE);
		}

		/**
		 * From Honeycomb on, runs on the thread pool, so the download does not queue behind other
		 * tasks on the serial executor.
		 */
		public synchronized void execute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				super.execute();
		}
	}
}
