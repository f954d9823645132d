/*
 * A fragment-capable screen that only inflates the aamap layout and adds no behavior of its own.
 */
package ir.BRARENEX;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AAMap extends FragmentActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aamap);
    }

}
