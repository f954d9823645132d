/*
 * Converts dp values to whole pixels for the current screen density.
 */
package ir.BRARENEX.Common;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for layout parameters set in code.
 */
public class Size {
	public static int dp(Context ct, int dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
		return Math.round(dp * ct.getResources().getDisplayMetrics().density);
	}
}
