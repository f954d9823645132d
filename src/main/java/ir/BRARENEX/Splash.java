/*
 * Shows a full-screen, title-less splash layout and finishes itself after SPLASH_DISPLAY_LENGTH
 * milliseconds, through a Handler on the main thread.
 */
package ir.BRARENEX;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * The splash screen Home starts over itself at a cold start. Home keeps loading underneath; the
 * splash closes itself after a short delay and uncovers it.
 */
public class Splash extends Activity {

	/** How long the splash stays up, in milliseconds. */
	private static final int SPLASH_DISPLAY_LENGTH = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The Runnable holds Splash.this, so the activity stays referenced until the delay
				// has passed.
				Splash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}
}
