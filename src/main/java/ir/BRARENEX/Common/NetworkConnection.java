/*
 * Answers whether the device currently has a connected network, using the system connectivity
 * service.
 */
package ir.BRARENEX.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network; callers check it before every server call.
 */
public class NetworkConnection {
	private Context mContext;

	public NetworkConnection(Context context) {
		this.mContext = context;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, and that counts as
		// offline.
		return info != null && info.isConnected();
	}
}
