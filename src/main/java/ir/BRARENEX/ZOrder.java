package ir.BRARENEX;

import android.app.Activity;
import android.os.Bundle;

/**
 * Places an online order for one ad of a shop (started by ZPay with the order's extras). For now
 * it only opens.
 */
public class ZOrder extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
