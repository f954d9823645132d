/*
 * Reads and writes single string values in a named, private SharedPreferences file; Get returns ""
 * for a missing key, and Set saves at once with commit.
 */
package ir.BRARENEX.Common;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {

	public static String Get(Context ct, String Box, String Name) {
		SharedPreferences settings = ct.getSharedPreferences(Box,
				Context.MODE_PRIVATE);
		return settings.getString(Name, "");
	}

	public static void Set(Context ct, String Box, String Name, String Value) {
		SharedPreferences settings = ct.getSharedPreferences(Box,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Name, Value);
		editor.commit();
	}

}
