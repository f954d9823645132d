/*
 * Loads the address passed in the zUrl extra in a WebView and watches each page start for an order
 * confirmation path. When a path starts with ad/factor/ followed by a non-empty segment, it
 * broadcasts the ZOrder and ZPay actions, opens ZOrderData with that segment as GUID, and closes
 * itself. The action bar reuses the browser action bar layout, and its address field shows every
 * page as it starts.
 */
package ir.BRARENEX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import java.util.List;

public class BrowserZWeb extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserzweb);

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Gold)));
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ActionBar mActionBar = getActionBar(); mActionBar.setDisplayShowHomeEnabled(false); mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater=LayoutInflater.from(this); View mCustomView = mInflater.inflate(R.layout.actionbar_browserweb,null);
        Typeface tf=TypeFace.Create(this);
        // Declared final because the anonymous WebViewClient below reads it on every page start.
        final EditText txtUrl=(EditText) mCustomView.findViewById(R.id.txtUrl); txtUrl.setTypeface(tf);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // The callback's own url parameter shadows this value, so the checks below look at the
            // page being started, not at the first address.
            final String url = extras.getString("zUrl");

            final WebView webView1 = (WebView) findViewById(R.id.webView1);
            webView1.getSettings().setJavaScriptEnabled(true);
            webView1.setWebChromeClient(new WebChromeClient());
            webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.getSettings().setDisplayZoomControls(false);
            webView1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Hardware layers are used from KitKat onward and software layers on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {webView1.setLayerType(View.LAYER_TYPE_HARDWARE, null);}
            else                                                     {webView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);}

            webView1.loadUrl(url);
            webView1.setWebViewClient(new WebViewClient(){
                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    txtUrl.setText(url);
                    // A path of the form /ad/factor/{guid} means the order was placed.
                    Uri u=Uri.parse(url); List<String> s=u.getPathSegments();
                    // The size check protects get(2). Segments after the third are ignored, so
                    // /ad/factor/abc/more also matches.
                    if (s.size() >= 3) {
                        String Controller=s.get(0); String Action=s.get(1); String GUID=s.get(2);
                        // Controller and action are compared case-insensitively, while the GUID is
                        // passed on exactly as it appears in the path.
                        if (Controller.toLowerCase().equals("ad") && Action.toLowerCase().equals("factor") && !GUID.equals("")) {

                            // These are plain broadcasts by action string with no extras, sent
                            // before the next screen opens so that registered receivers can react.
                            Intent bio = new Intent(); bio.setAction("com.package.ZOrder"); sendBroadcast(bio);
                            Intent bip = new Intent(); bip.setAction("com.package.ZPay");   sendBroadcast(bip);

                            Intent i = new Intent(BrowserZWeb.this, ZOrderData.class);
                            i.putExtra("GUID",GUID);
                            // Request code 1 is used, and this activity finishes right away, so
                            // ZOrderData takes its place on top of the caller.
                            startActivityForResult(i, 1);
                            finish();
                        }
                    }
                    // The superclass callback runs even after a match, because finish() only
                    // schedules the close.
                    super.onPageStarted(view, url, favicon);
                }
                @Override public void onPageFinished(WebView view, String url) {super.onPageFinished(view, url);}
            });
        }

        mActionBar.setCustomView(mCustomView); mActionBar.setDisplayShowCustomEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
