package ir.BRARENEX;

import android.app.Activity;
import android.os.Bundle;

/**
 * Contact, support, version and cooperation pages (extra pt = "1" to "4", from MenuPage). For
 * now it only opens.
 */
public class Support extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
