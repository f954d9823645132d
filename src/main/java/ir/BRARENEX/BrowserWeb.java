/*
 * Shows a payment page in a WebView for either an ad or a shop, chosen from the launch extras, and
 * reports the outcome back to the activity that started it. The page address is built from a
 * string resource plus query parameters, and the custom action bar's text field mirrors each page
 * as it starts loading. When a page start hits one of the exit addresses, the activity sets
 * RESULT_OK with an IsCommitPay extra and finishes. Without extras nothing is loaded, and only the
 * action bar is set up.
 */
package ir.BRARENEX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import ir.BRARENEX.Common.TypeFace;

public class BrowserWeb extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserweb);

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Gold)));
        // Forces left-to-right layout, so the address field reads LTR whatever the device locale
        // is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Hiding the home icon and the title leaves the bar to the custom view, which is attached
        // near the end of onCreate.
        ActionBar mActionBar = getActionBar(); mActionBar.setDisplayShowHomeEnabled(false); mActionBar.setDisplayShowTitleEnabled(false);
        // Inflated with no parent, so it stays detached until setCustomView runs, whether or not
        // extras are present.
        LayoutInflater mInflater=LayoutInflater.from(this); View mCustomView = mInflater.inflate(R.layout.actionbar_browserweb,null);
        Typeface tf= TypeFace.Create(this);
        EditText txtUrl=(EditText) mCustomView.findViewById(R.id.txtUrl); txtUrl.setTypeface(tf);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String Ad_ID = extras.getString("Ad_ID");
            String Shop_ID = extras.getString("Shop_ID");
            String PayItems = extras.getString("PayItems");

            String url = "";
            // A Shop_ID of "0" selects an ad payment. For example, Ad_ID "12" and PayItems "3"
            // give PayAdUrl followed by "C=12&PayItems=3&dev=1". Any other Shop_ID goes into C and
            // is appended to PayShopUrl instead.
            if (Shop_ID.equals("0")) {url=getResources().getString(R.string.PayAdUrl)+"C="+Ad_ID+"&PayItems="+PayItems+"&dev=1";}
            else                     {url=getResources().getString(R.string.PayShopUrl)+"C="+Shop_ID+"&PayItems="+PayItems+"&dev=1";}

            final WebView webView1 = (WebView) findViewById(R.id.webView1);
            // JavaScript, together with a WebChromeClient and automatic window opening, lets the
            // page's scripts run dialogs and popups.
            webView1.getSettings().setJavaScriptEnabled(true);
            webView1.setWebChromeClient(new WebChromeClient());
            webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.getSettings().setDisplayZoomControls(false);
            webView1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Hardware layers are used from KitKat onward and software layers on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {webView1.setLayerType(View.LAYER_TYPE_HARDWARE, null);}
            else                                                     {webView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);}

            webView1.loadUrl(url);
            webView1.setWebViewClient(new WebViewClient(){
                // The payment page reports its outcome by navigating to a sentinel ExitApp0/ExitApp1 URL.
                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    txtUrl.setText(url);
                    if (url.equals("http://ExitApp0") || url.equals("http://exitapp0") || url.equals("http://ExitApp0/") || url.equals("http://exitapp0/")) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("IsCommitPay", "0");
                        // Both outcomes return RESULT_OK, so the caller tells them apart only by
                        // IsCommitPay, which is the String "0" or "1".
                        setResult(RESULT_OK,resultIntent);
                        finish();
                    } else {
                        if (url.equals("http://ExitApp1") || url.equals("http://exitapp1") || url.equals("http://ExitApp1/") || url.equals("http://exitapp1/")) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("IsCommitPay", "1");
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                    // finish() only schedules the close, so the superclass callback still runs for
                    // the exit address.
                    super.onPageStarted(view, url, favicon);
                }
                @Override public void onPageFinished(WebView view, String url) {super.onPageFinished(view, url);}
            });
        }

        mActionBar.setCustomView(mCustomView); mActionBar.setDisplayShowCustomEnabled(true);
        // Keeps the soft keyboard hidden when the screen opens, even though the address field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
