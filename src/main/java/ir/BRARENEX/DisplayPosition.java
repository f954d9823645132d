package ir.BRARENEX;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows a shop's position on a map (extras LatLng "lat&lng", Logo, Subject, C, from Shop_Select).
 * For now it only opens.
 */
public class DisplayPosition extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
