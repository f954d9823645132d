/*
 * Starts two reverse-geocoding requests for one point, one in the default language and one with
 * the Persian language parameter, each handed to its own GPTask with the item it should fill.
 */
package ir.BRARENEX.GoogleMap;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;

import ir.BRARENEX.R;

public class GoogleParser {
    public String GetCity (Context context, LatLng point, RelativeLayout main, GoogleMapItem gmi_en, GoogleMapItem gmi_fa) {
        String CityName = "";
        try {
            // For a point at 35.7, 51.4 this yields the configured base URL followed by
            // "latlng=35.7,51.4&sensor=true".
            String strUrl = context.getResources().getString(R.string.GoogleAPIUrl) +
                    "latlng=" + String.valueOf(point.latitude) + "," + String.valueOf(point.longitude) + "&sensor=true";
            new GPTask (strUrl, main, gmi_en).execute();

            // Appending after the first task is built does not change that task's URL, because
            // Java strings are immutable.
            strUrl += "&language=fa";

            new GPTask (strUrl, main, gmi_fa).execute();
        }
        catch (Exception ex) {
        }

        // Any exception while building or starting the tasks is swallowed, and the method still
        // returns.
        return CityName;
    }
}
