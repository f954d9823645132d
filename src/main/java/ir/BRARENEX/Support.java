/*
 * Opens one of four server pages in a WebView under a red action bar whose custom title matches
 * the page, while a spinning image covers the wait. The extra pt picks both the title and the URL
 * suffix. The WebViewClient swaps the spinner for the WebView once a page finishes and hands http
 * and https links to another app.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ir.BRARENEX.Common.TypeFace;

/**
 * Support, contact us, cooperation and version pages (extra pt = "1", "2", "3", "4", from MenuPage):
 * the server's page SupportUrl + pt in a WebView, as Rules shows its pages.
 */
public class Support extends Activity {

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		Typeface tf = TypeFace.Create(this);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		// Forces left-to-right layout on the whole window, whatever the locale.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		// Inflated with no parent, which is why InflateParams is suppressed, and then set as the
		// action bar's custom view.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);
		ImageButton LogoButton = (ImageButton) mCustomView.findViewById(R.id.LogoButton);
		LogoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		TextView TextView_MessageTitleRight = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		TextView_MessageTitleRight.setTypeface(tf);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// The title is the menu entry's own label; a missing pt shows the support page.
		String pt = getIntent().getStringExtra("pt");
		// Defaulting here keeps both the title choice and the URL suffix defined. Any other
		// unknown value still loads SupportUrl plus that value, but gets the support title.
		if (pt == null) pt = "1";
		if (pt.equals("2"))
			TextView_MessageTitleRight.setText("تماس با ما");
		else if (pt.equals("3"))
			TextView_MessageTitleRight.setText("همکاری با ما");
		else if (pt.equals("4"))
			TextView_MessageTitleRight.setText(getString(R.string.app_version));
		else
			TextView_MessageTitleRight.setText("پشتیبانی");

		final ImageView ImageSpinner = (ImageView) findViewById(R.id.ImageSpinner);
		// Spins about its own centre, 0 to 360 degrees every 700 ms at constant speed, with no end
		// until onPageFinished clears it.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		ImageSpinner.startAnimation(anim);

		final WebView webView1 = (WebView) findViewById(R.id.webView1);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.setWebChromeClient(new WebChromeClient());
		// The extra is appended as given: for pt "2" the request goes to SupportUrl followed by 2.
		webView1.loadUrl(getResources().getString(R.string.SupportUrl) + pt);
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, including pages reached through links the WebView
				// keeps, and repeats the same visibility changes each time.
				webView1.setVisibility(View.VISIBLE);
				ImageSpinner.setVisibility(View.INVISIBLE);
				ImageSpinner.clearAnimation();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// web links are opened in an external app
				if (url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});
	}
}
