/*
 * Shows a shop's sales and visit statistics as two line charts, four pie charts and two summary
 * values. onCreate sets up the action bar, and PrepareStyle binds the views, colours and number
 * formatter. A background thread then reads the stored shop id, and LoadData sends one request and
 * parses the first "Data" object. It hands each array to its Create method on the UI thread. Each
 * Create method records its labels in a list field, and its chart's touch listener reads that list
 * back by index to build the text for ShowToast, which keeps at most one toast alive in
 * cheatSheet.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.TypeFace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeChart extends Activity {

	Context context;
	TextView lbl1, lbl2, lbl3, lbl4, lbl5, lbl6, txt1, txt2, txt3, txt4, txt5, txt6, lbl21, lbl22,
			lbl23, lbl24, lbl25, lbl26;
	/**
	 * Progress dialog shown while LoadData runs. Cancelling it finishes the activity, and the
	 * worker thread dismisses it once LoadData returns, whether loading succeeded or failed.
	 */
	ProgressDialog dialog = null;
	Dialog pw_Dialog;
	Typeface tf;
	/**
	 * The custom toast currently on screen, or null. ShowToast, a touch on the scroll view and the
	 * back key each cancel it, so taps do not stack toasts.
	 */
	Toast cheatSheet;
	DecimalFormat formatter;
	/**
	 * Label lists, one per chart, filled by the matching Create method in data order. The chart
	 * listeners map a touched slice or point index back to its label through them.
	 */
	List<String> strAxisXPrices, strAxisXCounts, strAxisXPurcheseAds, strAxisXPurchesePriceAds, strAxisXCountAds,
			strAxisXQuantityAds;
	/**
	 * Last ACTION_DOWN coordinates, written by onTouchEvent.
	 */
	float x1 = 0, y1 = 1;
	ScrollView scrollView1;
	boolean isComplete = false;
	/**
	 * Colour resource ids for pie slices, filled by PrepareStyle. Slice i uses entry i % 11,
	 * matching the eleven entries added there.
	 */
	List<Integer> Colors;

	/**
	 * Builds the screen synchronously, then loads the statistics off the main thread so the
	 * network call does not block the UI.
	 */
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hechart);
		context = this;
		tf = TypeFace.Create(context);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		// Inflated with a null parent because setCustomView below attaches the view to the action
		// bar, not to a layout.
		View mCustomView = mInflater.inflate(R.layout.actionbar_messagetitle, null);
		TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		TextView_MessageTitleRight.setText("آمارگیر فروشگاه");
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Must run before the thread starts, because the Create methods called from LoadData use
		// the views, formatter and Colors it assigns.
		PrepareStyle();
		dialog = ProgressDialog.show(context, "", "لطفا کمی صبر نمایید....", false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Read on the worker thread. An empty stored id ends the activity without sending
				// any request.
				String Shop_ID = Setting.Get(context, "ShopInfo", "Shop_ID");
				if (Shop_ID.equals(""))
					finish();
				else {
					LoadData(Shop_ID);
					// Dismissal is posted to the UI thread and runs after LoadData returns,
					// including when LoadData caught an exception, so the dialog is closed on both
					// outcomes of loading.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing())
								dialog.dismiss();
						}
					});
				}
			}
		});
		// Set up before the thread starts, so a back press during loading cancels the dialog and
		// finishes the activity.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		thread.start();
	}

	/**
	 * Prepares shared state that the Create methods and listeners use later: the grouping
	 * formatter, the slice palette, and every statistic view set to the app typeface.
	 */
	private void PrepareStyle() {
		// Groups digits in threes and drops fractions by rounding, so 1234.6 formats as "1,235".
		formatter = new DecimalFormat("#,###");
		Colors = new ArrayList<>();
		Colors.add(R.color.Red);
		Colors.add(R.color.Blue);
		Colors.add(R.color.Violet);
		Colors.add(R.color.Green);
		Colors.add(R.color.Gold);
		Colors.add(R.color.Yellow);

		Colors.add(R.color.RedLight);
		Colors.add(R.color.BlueLight);
		Colors.add(R.color.GreenLight);
		Colors.add(R.color.YellowLight);
		Colors.add(R.color.Gray);

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Returning false lets the scroll view still handle the touch. The listener only clears
		// any open toast when the user starts scrolling.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (cheatSheet != null)
					cheatSheet.cancel();
				return false;
			}
		});
		lbl1 = (TextView) findViewById(R.id.lbl1);
		lbl2 = (TextView) findViewById(R.id.lbl2);
		lbl3 = (TextView) findViewById(R.id.lbl3);
		lbl4 = (TextView) findViewById(R.id.lbl4);
		lbl5 = (TextView) findViewById(R.id.lbl5);
		lbl6 = (TextView) findViewById(R.id.lbl6);

		lbl21 = (TextView) findViewById(R.id.lbl21);
		lbl22 = (TextView) findViewById(R.id.lbl22);
		lbl23 = (TextView) findViewById(R.id.lbl23);
		lbl24 = (TextView) findViewById(R.id.lbl24);
		lbl25 = (TextView) findViewById(R.id.lbl25);
		lbl26 = (TextView) findViewById(R.id.lbl26);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);
		txt5 = (TextView) findViewById(R.id.txt5);
		txt6 = (TextView) findViewById(R.id.txt6);
		TextView txt0 = (TextView) findViewById(R.id.txt0);
		TextView lbl20 = (TextView) findViewById(R.id.lbl20);
		
		lbl1.setTypeface(tf);
		lbl2.setTypeface(tf);
		lbl3.setTypeface(tf);
		lbl4.setTypeface(tf);
		lbl5.setTypeface(tf);
		lbl6.setTypeface(tf);
		lbl21.setTypeface(tf);
		lbl22.setTypeface(tf);
		lbl23.setTypeface(tf);
		lbl24.setTypeface(tf);
		lbl25.setTypeface(tf);
		lbl26.setTypeface(tf);
		txt1.setTypeface(tf);
		txt2.setTypeface(tf);
		txt3.setTypeface(tf);
		txt4.setTypeface(tf);
		txt5.setTypeface(tf);
		txt6.setTypeface(tf);
		txt0.setTypeface(tf);
		lbl20.setTypeface(tf);
	}

	/**
	 * Runs on the worker thread. Sends Shop_ID as a query parameter of a POST to the statistics
	 * URL, reads the reply, and pulls the max/min price strings and six arrays out of the first
	 * element of "Data". Any exception from the network, parsing or a missing key is caught and
	 * reported with a toast, and then no chart is built.
	 */
	private void LoadData(String id) {
		org.apache.http.HttpResponse response = null;
		String url = getResources().getString(R.string.GetZStatisticUrl) + "Shop_ID=" + id;
		String Result = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Socket read timeout in milliseconds (60 seconds), set through the Apache HttpClient
			// parameter name.
			httpClient.getParams().setParameter("http.socket.timeout", 60000);
			HttpPost request = new HttpPost(url);
			response = httpClient.execute(request);
			InputStream is = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is), 8);
			// Only the first line of the body is read, so the whole JSON reply is expected on a
			// single line. The 8 above is the reader's buffer size in characters.
			Result = br.readLine();
			is.close();
			JSONObject obj = new JSONObject(Result);
			// getJSONArray, getJSONObject and getString throw JSONException when a key or index is
			// absent, which sends control to the catch below.
			JSONObject part = obj.getJSONArray("Data").getJSONObject(0);
			final String MaxPrice = part.getString("MaxPrice");
			final String MinPrice = part.getString("MinPrice");
			final JSONArray Prices = part.getJSONArray("Price");
			final JSONArray PurcheseAds = part.getJSONArray("PurcheseAds");
			final JSONArray PurchesePriceAds = part.getJSONArray("PurchesePriceAds");
			final JSONArray CountAds = part.getJSONArray("CountAds");
			final JSONArray QuantityAds = part.getJSONArray("QuantityAds");
			final JSONArray Counts = part.getJSONArray("Count");
			
			// Views may only be touched on the main thread, so every chart is built inside this
			// posted runnable. The final locals carry the parsed values into it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CreateTable(MaxPrice, MinPrice);
					CreatePrice(Prices);
					CreatePurcheseAds(PurcheseAds);
					CreatePurchesePriceAds(PurchesePriceAds);
					CreateCountAds(CountAds);
					CreateQuantityAds(QuantityAds);
					CreateCount(Counts);
				}
			});
		} catch (Exception e) {
			// One message covers every failure. After this returns, the caller still dismisses the
			// progress dialog.
			DialogBox.ShowToast(context,
					"فعلا نمایش آمار فروشگاه، امکان پذیر نمی باشد.",
					"Error", R.integer.Delay);
		}
	}

	/**
	 * Shows the max and min price strings exactly as the server sent them, without formatting.
	 */
	private void CreateTable(String MaxPrice, String MinPrice) {
		txt5.setText(MaxPrice);
		txt6.setText(MinPrice);
	}

	/**
	 * Fills chart4 as a pie with one slice per element of QuantityAds; each element carries a
	 * "Label" and a numeric "Value". txt4 shows the first element's label. When the array is
	 * empty, the chart's height is set to 0 to hide it, txt4 shows dashes and lbl5 shows a total
	 * of 0. A JSONException partway through is swallowed before the chart gets its data.
	 */
	private void CreateQuantityAds(JSONArray QuantityAds) {
		try {
			if (QuantityAds.length() == 0) {
				PieChartView chartQuantityAds = (PieChartView) findViewById(R.id.chart4);
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) chartQuantityAds
						.getLayoutParams();
				lp.height = 0;
				chartQuantityAds.setLayoutParams(lp);
				txt4.setText("----");
			} else
				txt4.setText(QuantityAds.getJSONObject(0).getString("Label"));
			// Recreated on each call, so the listener only ever sees labels from the latest data.
			strAxisXQuantityAds = new ArrayList<>();
			List<SliceValue> values = new ArrayList<>();
			float y, SUM = 0;
			for (int i = 0; i < QuantityAds.length(); i++) {
				JSONObject item = QuantityAds.getJSONObject(i);
				strAxisXQuantityAds.add(item.getString("Label"));
				y = (float) item.getDouble("Value");
				// Colours cycle through the eleven palette entries: slice 0 is Red, slice 11 is
				// Red again and slice 12 is Blue.
				SliceValue sliceValue = new SliceValue(y, getResources().getColor(Colors.get(i % 11)));
				values.add(sliceValue);
				SUM = SUM + y;
			}

			// The total is truncated to an int before display: values 2.5 and 3.7 sum to 6.2 and
			// show as 6.
			lbl5.setText("تعداد موجودی (کل: " + Number.toPersianNumber(String.valueOf((int) SUM)) + ")");

			PieChartData data = new PieChartData(values);
			data.setHasLabels(true);
			data.setHasLabelsOnlyForSelected(false);
			data.setHasLabelsOutside(false);
			data.setHasCenterCircle(true);

			PieChartView chartQuantityAds = (PieChartView) findViewById(R.id.chart4);
			chartQuantityAds.setPieChartData(data);
			chartQuantityAds.setOnValueTouchListener(new PieChartOnValueSelectListener() {
				@Override
				public void onValueDeselected() {
				}

				@Override
				@SuppressLint("InflateParams")
				public void onValueSelected(int arcIndex, SliceValue value) {
					float y = (float) value.getValue();
					// arcIndex is the same index used to fill strAxisXQuantityAds, so it selects
					// the matching label. The value goes through formatter, so 1500 shows as
					// "1,500".
					String label = strAxisXQuantityAds.get(arcIndex);
					ShowToast(Number.toPersianNumber(label + ": " + formatter.format(y)));
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Same pattern as CreateQuantityAds, applied to chart3, txt3 and lbl4. It differs only in the
	 * padding and zoom settings applied to the chart before its data.
	 */
	private void CreateCountAds(JSONArray CountAds) {
		try {
			if (CountAds.length() == 0) {
				PieChartView chartCountAds = (PieChartView) findViewById(R.id.chart3);
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) chartCountAds
						.getLayoutParams();
				lp.height = 0;
				chartCountAds.setLayoutParams(lp);
				txt3.setText("----");
			} else
				txt3.setText(CountAds.getJSONObject(0).getString("Label"));
			strAxisXCountAds = new ArrayList<>();
			List<SliceValue> values = new ArrayList<>();
			float y, SUM = 0;
			for (int i = 0; i < CountAds.length(); i++) {
				JSONObject item = CountAds.getJSONObject(i);
				strAxisXCountAds.add(item.getString("Label"));
				y = (float) item.getDouble("Value");
				SliceValue sliceValue = new SliceValue(y, getResources().getColor(Colors.get(i % 11)));
				values.add(sliceValue);
				SUM = SUM + y;
			}

			lbl4.setText("تعداد بازدید از آگهی (کل: " + Number.toPersianNumber(String.valueOf((int) SUM)) + ")");

			PieChartData data = new PieChartData(values);
			data.setHasLabels(true);
			data.setHasLabelsOnlyForSelected(false);
			data.setHasLabelsOutside(false);
			data.setHasCenterCircle(true);

			PieChartView chartCountAds = (PieChartView) findViewById(R.id.chart3);
			chartCountAds.setPaddingRelative(50, 50, 50, 50);
			chartCountAds.setZoomLevel(chartCountAds.getMaximumViewport().centerX(),
					chartCountAds.getMaximumViewport().centerY(), -20);
			// Zoom gestures are turned off after the fixed zoom level is applied, so the user
			// cannot change the scale set just above.
			chartCountAds.setZoomEnabled(false);
			chartCountAds.setPieChartData(data);
			chartCountAds.setOnValueTouchListener(new PieChartOnValueSelectListener() {
				@Override
				public void onValueDeselected() {
				}

				@Override
				@SuppressLint("InflateParams")
				public void onValueSelected(int arcIndex, SliceValue value) {
					float y = (float) value.getValue();
					String label = strAxisXCountAds.get(arcIndex);
					ShowToast(Number.toPersianNumber(label + ": " + formatter.format(y)));
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Same pattern as the other pie charts, applied to chart2, txt2 and lbl3, except that the
	 * total is formatted with digit grouping rather than truncated to an int.
	 */
	private void CreatePurchesePriceAds(JSONArray PurchesePriceAds) {
		try {
			if (PurchesePriceAds.length() == 0) {
				PieChartView chartPurchesePriceAds = (PieChartView) findViewById(R.id.chart2);
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) chartPurchesePriceAds
						.getLayoutParams();
				lp.height = 0;
				chartPurchesePriceAds.setLayoutParams(lp);
				txt2.setText("----");
			} else
				txt2.setText(PurchesePriceAds.getJSONObject(0).getString("Label"));
			strAxisXPurchesePriceAds = new ArrayList<>();
			List<SliceValue> values = new ArrayList<>();
			float y, SUM = 0;
			for (int i = 0; i < PurchesePriceAds.length(); i++) {
				JSONObject item = PurchesePriceAds.getJSONObject(i);
				strAxisXPurchesePriceAds.add(item.getString("Label"));
				y = (float) item.getDouble("Value");
				SliceValue sliceValue = new SliceValue(y, getResources().getColor(Colors.get(i % 11)));
				values.add(sliceValue);
				SUM = SUM + y;
			}

			// formatter rounds the float total: values 1200.4 and 800.3 sum to 2000.7 and show as
			// "2,001".
			lbl3.setText("میزان فروش به تومان (کل: " + Number.toPersianNumber(formatter.format(SUM)) + ")");

			PieChartData data = new PieChartData(values);
			data.setHasLabels(true);
			data.setHasLabelsOnlyForSelected(false);
			data.setHasLabelsOutside(false);
			data.setHasCenterCircle(true);

			PieChartView chartPurchesePriceAds = (PieChartView) findViewById(R.id.chart2);
			chartPurchesePriceAds.setPieChartData(data);
			chartPurchesePriceAds.setOnValueTouchListener(new PieChartOnValueSelectListener() {
				@Override
				public void onValueDeselected() {
				}

				@Override
				@SuppressLint("InflateParams")
				public void onValueSelected(int arcIndex, SliceValue value) {
					float y = (float) value.getValue();
					String label = strAxisXPurchesePriceAds.get(arcIndex);
					ShowToast(Number.toPersianNumber(label + ": " + formatter.format(y)));
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Same pattern, applied to chart1, txt1 and lbl1, with an int-truncated total.
	 */
	private void CreatePurcheseAds(JSONArray PurcheseAds) {
		try {
			if (PurcheseAds.length() == 0) {
				PieChartView chartPurcheseAds = (PieChartView) findViewById(R.id.chart1);
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) chartPurcheseAds
						.getLayoutParams();
				lp.height = 0;
				chartPurcheseAds.setLayoutParams(lp);
				txt1.setText("----");
			} else
				txt1.setText(PurcheseAds.getJSONObject(0).getString("Label"));
			strAxisXPurcheseAds = new ArrayList<>();
			List<SliceValue> values = new ArrayList<>();
			float y, SUM = 0;
			for (int i = 0; i < PurcheseAds.length(); i++) {
				JSONObject item = PurcheseAds.getJSONObject(i);
				strAxisXPurcheseAds.add(item.getString("Label"));
				y = (float) item.getDouble("Value");
				SliceValue sliceValue = new SliceValue(y, getResources().getColor(Colors.get(i % 11)));
				values.add(sliceValue);
				SUM = SUM + y;
			}

			lbl1.setText("تعداد فروش (کل: " + Number.toPersianNumber(String.valueOf((int) SUM)) + ")");

			PieChartData data = new PieChartData(values);
			data.setHasLabels(true);
			data.setHasLabelsOnlyForSelected(false);
			data.setHasLabelsOutside(false);
			data.setHasCenterCircle(true);

			PieChartView chartPurcheseAds = (PieChartView) findViewById(R.id.chart1);
			chartPurcheseAds.setPieChartData(data);
			chartPurcheseAds.setOnValueTouchListener(new PieChartOnValueSelectListener() {
				@Override
				public void onValueDeselected() {
				}

				@Override
				@SuppressLint("InflateParams")
				public void onValueSelected(int arcIndex, SliceValue value) {
					float y = (float) value.getValue();
					String label = strAxisXPurcheseAds.get(arcIndex);
					ShowToast(Number.toPersianNumber(label + ": " + formatter.format(y)));
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Draws the price series as a cubic red line on chart, with the labels as bottom-axis text and
	 * a total in lbl2. A leading dummy point at x = -1, y = 0 comes before the data, whose points
	 * sit at x = 0 to n-1.
	 */
	private void CreatePrice(JSONArray Prices) {
		try {
			// The chart is hidden when there are one or no entries, since the line would then hold
			// only the dummy point and at most one real point.
			if (Prices.length() <= 1) {
				LineChartView chartPrices = (LineChartView) findViewById(R.id.chart);
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) chartPrices
						.getLayoutParams();
				lp.height = 0;
				chartPrices.setLayoutParams(lp);
			}
			strAxisXPrices = new ArrayList<>();
			List<PointValue> values = new ArrayList<>();
			// The dummy point at x = -1, which gets a blank axis label below, anchors the curve at
			// zero. Because it takes point index 0, the listener uses the point's x rather than
			// pointIndex to find its label.
			values.add(new PointValue(-1, 0));
			float SUM = 0;
			for (int i = 0; i < Prices.length(); i++) {
				JSONObject item = Prices.getJSONObject(i);
				int val = item.getInt("Value");
				SUM = SUM + val;
				values.add(new PointValue(i, val));
				strAxisXPrices.add(item.getString("Label"));
			}
			lbl2.setText("مبلغ فروش به تومان (کل: " + Number.toPersianNumber(formatter.format(SUM)) + ")");
			Line line = new Line(values).setColor(getResources().getColor(R.color.Red)).setCubic(true);
			List<Line> lines = new ArrayList<>();
			lines.add(line);
			LineChartData data = new LineChartData();
			data.setLines(lines);
			Axis axisY = new Axis().setHasLines(true);
			List<AxisValue> axisValues = new ArrayList<>();
			// The blank label keeps the axis value list aligned with the point list, one entry for
			// each x from -1 to n-1.
			axisValues.add(new AxisValue(-1, " ".toCharArray()));
			for (int i = 0; i < Prices.length(); i++)
				axisValues.add(new AxisValue(i, Number.toPersianNumber(strAxisXPrices.get(i)).toCharArray()));
			Axis axisX = new Axis(axisValues);
			axisX.setTextColor(getResources().getColor(R.color.GrayDark));
			axisX.setTypeface(tf);
			axisY.setTextColor(getResources().getColor(R.color.GrayDark));
			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
			data.setBaseValue(Float.NEGATIVE_INFINITY);

			LineChartView chartPrices = (LineChartView) findViewById(R.id.chart);
			chartPrices.setLineChartData(data);
			// Order matters here. The data was set while automatic viewport calculation was on, so
			// getMaximumViewport now fits the data. Turning calculation off keeps the bounds
			// adjusted below from being recomputed.
			chartPrices.setViewportCalculationEnabled(false);
			chartPrices.setZoomEnabled(false);
			Viewport viewport = chartPrices.getMaximumViewport();
			// Both viewports get 100 units of headroom above the calculated top and a bottom fixed
			// at 0. If the calculated top is 5000, the visible range becomes 0 to 5100.
			viewport.set(viewport.left, viewport.top + 100, viewport.right, 0);
			chartPrices.setMaximumViewport(viewport);
			viewport = chartPrices.getCurrentViewport();
			viewport.set(viewport.left, viewport.top + 100, viewport.right, 0);
			chartPrices.setCurrentViewport(viewport);
			chartPrices.setOnValueTouchListener(new LineChartOnValueSelectListener() {
				@Override
				public void onValueDeselected() {
				}

				@Override
				@SuppressLint("InflateParams")
				public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
					float y = (float) value.getY();
					int x = (int) value.getX();
					// The dummy point at x = -1 has no label, so touching it shows nothing. For
					// real points, x is the label index: x = 2 picks strAxisXPrices.get(2).
					if (x >= 0) {
						String label = strAxisXPrices.get(x);
						ShowToast(Number.toPersianNumber(label + ": " + formatter.format(y)) + " تومان");
					}
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Draws the visit counts on chartb the same way as CreatePrice, but without the dummy point.
	 * Points sit at x = 0 to n-1, the chart is hidden only when the array is empty, and the
	 * headroom is 10 instead of 100.
	 */
	private void CreateCount(JSONArray Counts) {
		try {
			if (Counts.length() == 0) {
				LineChartView chartCounts = (LineChartView) findViewById(R.id.chartb);
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) chartCounts
						.getLayoutParams();
				lp.height = 0;
				chartCounts.setLayoutParams(lp);
			}
			strAxisXCounts = new ArrayList<>();
			List<PointValue> values = new ArrayList<>();
			float SUM = 0;
			for (int i = 0; i < Counts.length(); i++) {
				JSONObject item = Counts.getJSONObject(i);
				int val = item.getInt("Value");
				SUM = SUM + val;
				values.add(new PointValue(i, val));
				strAxisXCounts.add(item.getString("Label"));
			}
			lbl6.setText("تعداد بازدید از فروشگاه (کل: " + Number.toPersianNumber(String.valueOf((int) SUM)) + ")");
			Line line = new Line(values).setColor(getResources().getColor(R.color.Red)).setCubic(true);
			List<Line> lines = new ArrayList<>();
			lines.add(line);
			LineChartData data = new LineChartData();
			data.setLines(lines);
			Axis axisY = new Axis().setHasLines(true);
			List<AxisValue> axisValues = new ArrayList<>();
			for (int i = 0; i < Counts.length(); i++)
				axisValues.add(new AxisValue(i, Number.toPersianNumber(strAxisXCounts.get(i)).toCharArray()));
			Axis axisX = new Axis(axisValues);
			axisX.setTextColor(getResources().getColor(R.color.GrayDark));
			axisX.setTypeface(tf);
			axisY.setTextColor(getResources().getColor(R.color.GrayDark));
			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
			data.setBaseValue(Float.NEGATIVE_INFINITY);

			LineChartView chartCounts = (LineChartView) findViewById(R.id.chartb);
			chartCounts.setLineChartData(data);
			chartCounts.setViewportCalculationEnabled(false);
			chartCounts.setZoomEnabled(false);
			Viewport viewport = chartCounts.getMaximumViewport();
			// With a calculated top of 40, the visible range becomes 0 to 50.
			viewport.set(viewport.left, viewport.top + 10, viewport.right, 0);
			chartCounts.setMaximumViewport(viewport);
			viewport = chartCounts.getCurrentViewport();
			viewport.set(viewport.left, viewport.top + 10, viewport.right, 0);
			chartCounts.setCurrentViewport(viewport);
			chartCounts.setOnValueTouchListener(new LineChartOnValueSelectListener() {
				@Override
				public void onValueDeselected() {
				}

				@Override
				@SuppressLint("InflateParams")
				public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
					float y = (float) value.getY();
					// There is no dummy point here, so pointIndex equals the label index directly.
					// The value is cast to int, so 7.0 shows as "7".
					String label = strAxisXCounts.get(pointIndex);
					ShowToast(Number.toPersianNumber(label + ": " + (int) y));
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Replaces any open toast with a new long, centred toast whose custom layout shows txt in the
	 * app typeface. Cancelling first means repeated taps replace the message instead of queueing
	 * behind it.
	 */
	@SuppressLint("InflateParams")
	private void ShowToast(String txt) {
		if (cheatSheet != null)
			cheatSheet.cancel();
		ViewGroup VV = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(R.layout.toast, null);
		cheatSheet = Toast.makeText(context, txt, Toast.LENGTH_LONG);
		TextView txtMessage = (TextView) VV.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(TypeFace.Create(context));
		txtMessage.setText(txt);
		cheatSheet.setView(VV);
		cheatSheet.setGravity(Gravity.CENTER, 0, 0);
		cheatSheet.show();
	}

	/**
	 * Closes any open toast before leaving, because a toast is drawn by the system and would
	 * otherwise stay on screen after the activity is gone.
	 */
	@Override
	public void onBackPressed() {
		if (cheatSheet != null)
			cheatSheet.cancel();
		finish();
	}

	/**
	 * Called only for touches that no child view consumed, and records where such a touch started.
	 * Returning false leaves the event unhandled, so normal dispatch continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		int action = touchevent.getAction();
		int x = (int) touchevent.getX();
		int y = (int) touchevent.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x1 = x;
			y1 = y;
			break;
		}
		return false;
	}
}
