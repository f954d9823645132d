/*
 * Starts the shop-ad preparation by building a PrepareAdNewToShop_Select with the caller's views,
 * dialog and flags and calling its execute method.
 */
package ir.BRARENEX.Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrepareAdNewToShop {
	/**
	 * All arguments are passed through unchanged, and the method returns as soon as execute has
	 * been called.
	 */
	public void Find(Context context,String Url,TextView Category_ID, TextView Category_ID_Second, LinearLayout Linear_Content,ProgressDialog dialog,boolean hasShopDefault,boolean hasZShopDefault,CheckBox chIsPaiedLink){
		PrepareAdNewToShop_Select mPrepareAdNewToShop_Select = new PrepareAdNewToShop_Select(context, Url,Category_ID,Category_ID_Second,Linear_Content,dialog,hasShopDefault,hasZShopDefault,chIsPaiedLink);
		mPrepareAdNewToShop_Select.execute();
	}
}
