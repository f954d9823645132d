/*
 * Tests of push handling. deliver feeds intents straight into GCMIntentService, as the push
 * service would. The first test follows registration: Home starts the service, the returned ID is
 * kept, the server refuses it until a device ID exists, and then Controller.unregister clears the
 * server mark. The second test delivers a message and checks, in turn, the big notification's
 * texts, the tap intent opening Home's dialog, and a later broadcast taking a wake lock.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import com.google.android.gcm.GCMRegistrar;
import stubserver.StubServer;

/** Push messages: Home's GCM registration with the app's server, and a message's notification, broadcast and dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Hands an intent to the app's GCMIntentService, as the push service does. */
	private static void deliver(Intent intent) {
		// create() and then handleIntent() run the service's intent handling synchronously on the
		// test thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void homeRegistersTheDeviceWithTheServer() throws Exception {
		StubServer.start();
		// No device id: the server refuses, and the device stays unregistered there.
		Robolectric.buildActivity(Home.class).setup();
		// Starting Home leaves a registration intent on the application's started-service queue,
		// and that intent is fed back in.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		deliver(registration);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		// The registration ID is kept locally even though the server refused it.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));

		// Home's next start sends the kept id again, now with the device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-test-device");
		Robolectric.buildActivity(Home.class).setup();
		// Sending to the server is asynchronous, so the looper is pumped for up to 10 s until the
		// mark is set.
		for (long end = System.currentTimeMillis() + 10000; !GCMRegistrar.isRegisteredOnServer(app)
				&& System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		// The app's unregister (GCMIntentService.onUnregistered's): the server has the id and drops it,
		// so the mark is cleared.
		((Controller) app).unregister(app, regId);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushMessageIsNotifiedAndItsTapOpensHomesDialog() throws Exception {
		StubServer.start();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("txtSubject", "تخفیف").putExtra("txtMessage", "نیم‌بها تا جمعه");
		deliver(push);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted for one message.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.layout.notification_layout_big, notification.bigContentView.getLayoutId());
		FrameLayout parent = new FrameLayout(app);
		// apply() inflates the RemoteViews into real views so their texts can be read.
		android.view.View big = notification.bigContentView.apply(app, parent);
		assertEquals("تخفیف", ((TextView) big.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("نیم‌بها تا جمعه", ((TextView) big.findViewById(R.id.txtMessage)).getText().toString());

		// The tap opens Home with the message dialog.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Home.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(Home.class, tap).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("تخفیف", ((TextView) dialog.findViewById(R.id.Subject)).getText().toString());
		assertEquals("نیم‌بها تا جمعه", ((TextView) dialog.findViewById(R.id.Message)).getText().toString());

		// With Home on screen, the message's broadcast reaches its receiver, which wakes the screen.
		assertNull(ShadowPowerManager.getLatestWakeLock());
		deliver(push);
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(wake);
		// The lock exists but is no longer held once the broadcast has been handled.
		assertFalse(wake.isHeld());
	}
}
