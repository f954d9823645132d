package ir.BRARENEX;

import android.app.Activity;
import android.os.Bundle;

/**
 * The new-shop and edit-shop form (extra C = a shop's ID to edit it; "null" or no C for a new
 * shop). For now it only opens.
 */
public class ShopNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopnew);
	}
}
