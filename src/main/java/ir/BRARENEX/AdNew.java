package ir.BRARENEX;

import android.app.Activity;
import android.os.Bundle;

/**
 * The new-ad and edit-ad form (extra C = "null" for a new ad, else the ad's ID). For now it only
 * opens its layout; the form itself comes later.
 */
public class AdNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adnew);
	}

	/**
	 * Called by AdEdit_Select and PrepareAdNewToShop_Select after they change the form's shop
	 * part. The form's steps do not exist yet, so there is nothing to update.
	 */
	public void chGoStep(boolean b) {
	}

	/**
	 * Called by PrepareAdNewToShop_Select when the add-to-shop box is ticked. The form's category
	 * pickers do not exist yet, so there is nothing to check.
	 */
	public void CheckCats() {
	}
}
