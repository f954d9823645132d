/*
 * Turns Google Cloud Messaging callbacks into on-screen status text, server registration calls and
 * status-bar notifications. Each callback first takes the application-wide Controller, cast from
 * the application context and cached in a field, and reports through its displayMessageOnScreen.
 * On registration the GCM id is passed to Controller.register with the device id and the shop user
 * name saved under "ShopInfo". An incoming message is read from its extras and given to
 * generateNotification, which posts a notification whose tap opens Home.
 */
package ir.BRARENEX;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import ir.BRARENEX.Common.AndroidBaseClass;
import ir.BRARENEX.Common.TypeFace;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Each callback fills this lazily; the cast succeeds only when the application object is a
	 * Controller, otherwise it throws ClassCastException.
	 */
	private Controller aController = null;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		if (aController == null)
			aController = (Controller) getApplicationContext();
		aController.displayMessageOnScreen(context, "Your device registred with GCM");

		String shopUserName = "";
		// Mode 0 is private mode; when no user name was stored, the empty string is sent.
		SharedPreferences settings = getSharedPreferences("ShopInfo", 0);
		if (settings != null)
			shopUserName = settings.getString("UserName", "");

		String devId = AndroidBaseClass.GetDeviceID(context);
		aController.register(context, registrationId, devId, shopUserName);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (aController == null)
			aController = (Controller) getApplicationContext();
		aController.displayMessageOnScreen(context, "unReg");
		aController.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if (aController == null)
			aController = (Controller) getApplicationContext();
		// A missing "txtMessage" or "txtSubject" extra yields null, which then reaches both the
		// screen message and the notification.
		String message = intent.getExtras().getString("txtMessage");
		String title = intent.getExtras().getString("txtSubject");
		String isBox = "0";
		try {
			isBox = intent.getExtras().getString("isBox");
		} catch (Exception e) {
		}

		aController.displayMessageOnScreen(context, message);
		generateNotification(context, title, message, isBox);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		if (aController == null)
			aController = (Controller) getApplicationContext();
		String message = "del";
		aController.displayMessageOnScreen(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		if (aController == null)
			aController = (Controller) getApplicationContext();
		aController.displayMessageOnScreen(context, "Er");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		if (aController == null)
			aController = (Controller) getApplicationContext();
		aController.displayMessageOnScreen(context, "Recover");
		// Returning the base class result keeps its retry decision for recoverable errors.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String title, String message, String isBox) {

		int icon = R.drawable.iconotify;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, message, when);

		Intent notificationIntent = new Intent(context, Home.class);

		// Subject and body travel to Home as one extra joined by "%%%", so subject "Sale" and body
		// "Half off" become "Sale%%%Half off".
		String notifyMessage = title + "%%%" + message;
		notificationIntent.putExtra("notifyMessage", notifyMessage);
		// CLEAR_TOP with SINGLE_TOP brings an existing Home to the front and delivers the intent
		// to it instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// set intent so it does not start a new activity

		PendingIntent pendingNotificationIntent;
		// The request code is always 1 and extras do not tell PendingIntents apart, so with
		// FLAG_UPDATE_CURRENT these notifications share one PendingIntent whose extra holds the
		// latest message.
		pendingNotificationIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, message, pendingNotificationIntent);

		// expanded notification layout
		RemoteViews notificationview_big = new RemoteViews(context.getPackageName(), R.layout.notification_layout_big);
		Calendar c = Calendar.getInstance();

		TypeFace.Create(context);

		notificationview_big.setTextViewText(R.id.txtTitle, title);
		notificationview_big.setTextViewText(R.id.txtMessage, message);
		// Hour and minute are not zero padded, so five past nine in the morning shows as "9:5".
		notificationview_big.setTextViewText(R.id.txtTime, String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(c.get(Calendar.MINUTE)));

		notification.bigContentView = notificationview_big;

		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.notify(ir.BRARENEX.Common.Number.GetRandom(), notification);
	}
}
