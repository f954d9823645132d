/*
 * Opens HeChart for a shop ID written into the ShopInfo settings and checks what it draws from
 * StubServer's answers: sales totals, best-selling item names, a daily sales line and pie charts.
 * open waits until either the screen finishes or txt5 is filled and the loading dialog has closed.
 */
package ir.BRARENEX;

import static ir.BRARENEX.LoginShopTest.text;
import static ir.BRARENEX.LoginShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.Callable;

import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.BRARENEX.Common.Setting;
import stubserver.StubServer;

/** HeChart: the statistics of the shop in ShopInfo, drawn from what the stand-in computes. */
@RunWith(RobolectricTestRunner.class)
public class HeChartTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private HeChart open(String shopId) throws Exception {
		StubServer.start();
		// The shop is read from the ShopInfo setting, so it must be written before the activity is
		// built.
		Setting.Set(app, "ShopInfo", "Shop_ID", shopId);
		final HeChart chart = Robolectric.buildActivity(HeChart.class, new Intent(app, HeChart.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// && binds tighter than ||, so this reads as finished, or txt5 filled with the
				// dialog hidden. A screen that closes for lack of a shop ends the wait at once.
				return chart.isFinishing() || !text(chart, R.id.txt5).isEmpty() && !chart.dialog.isShowing();
			}
		});
		return chart;
	}

	@Test
	public void drawsTheShopsSalesVisitsAndStock() throws Exception {
		HeChart chart = open("303");
		assertEquals("280,000,000", text(chart, R.id.txt5));
		assertEquals("230,000,000", text(chart, R.id.txt6));
		assertEquals("لپ‌تاپ لنوو ThinkPad", text(chart, R.id.txt1));
		assertEquals("لپ‌تاپ لنوو ThinkPad", text(chart, R.id.txt2));
		assertEquals("پلی‌استیشن ۵ با دو دسته", text(chart, R.id.txt3));
		assertEquals("لپ‌تاپ لنوو ThinkPad", text(chart, R.id.txt4));
		// a leading point at 0, then the sales of each day
		java.util.List<lecho.lib.hellocharts.model.PointValue> days = ((LineChartView) chart.findViewById(R.id.chart))
				.getLineChartData().getLines().get(0).getValues();
		// A leading zero point plus three days of sales give four values; index 2 is the second
		// day, 280,000,000.
		assertEquals(4, days.size());
		assertEquals(280000000f, days.get(2).getY(), 0);
		assertEquals(2, ((PieChartView) chart.findViewById(R.id.chart1)).getPieChartData().getValues().size());
		// The first pie slice has value 3; the label must contain the Persian digits for 45.
		assertEquals(3f, ((PieChartView) chart.findViewById(R.id.chart1)).getPieChartData().getValues().get(0).getValue(), 0);
		assertTrue(text(chart, R.id.lbl6).contains("۴۵"));
	}

	@Test
	public void aShopWithoutSalesShowsNoChartsAndNoShopClosesTheScreen() throws Exception {
		HeChart chart = open("304");
		// Shop 304 has no sales, so every text shows four dashes and every chart is collapsed to
		// zero height.
		for (int id : new int[] { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6 })
			assertEquals("----", text(chart, id));
		for (int id : new int[] { R.id.chart, R.id.chartb, R.id.chart1, R.id.chart4 })
			assertEquals(0, chart.findViewById(id).getLayoutParams().height);
		// An empty Shop_ID makes HeChart finish instead of loading.
		assertTrue(open("").isFinishing());
	}
}
