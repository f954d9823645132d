/*
 * Creates a new Typeface from the asset fonts/IRANSans.ttf on every call.
 */
package ir.BRARENEX.Common;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFace {
	public static Typeface Create(Context ct) {
		return Typeface.createFromAsset(ct.getAssets(), "fonts/IRANSans.ttf");
	}
}
