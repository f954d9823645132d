package ir.BRARENEX;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * Handles incoming links: one path segment opens a shop, "ad/..." opens an ad, anything else falls
 * back to a web search for the whole URI.
 */
public class Linker extends Activity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.linker);
		this.context = this;

		Uri data = getIntent().getData();
		String ID;
		// Without link data there is nothing to route, so the activity closes immediately.
		if (data == null) {
			this.finish();
			return;
		}
		try {
			List<String> params = data.getPathSegments();
			if (params.size() > 0) {
				if (params.size() == 1) {
					Intent i = new Intent(context, ShopDisplay.class);
					i.putExtra("NAME", params.get(0));
					i.putExtra("SearchCityName", "tehran");
					startActivityForResult(i, 1);
				} else if (params.get(0).toLowerCase().equals("ad")) {
					// A non-empty "C" query parameter takes priority over the path; when query
					// parameters exist but "C" is absent or empty, the path form is used.
					if (data.getQueryParameterNames().size() > 0 && data.getQueryParameter("C") != null && !data.getQueryParameter("C").equals(""))
						ID = data.getQueryParameter("C");
					else
						ID = params.get(2);// path form: ad/<city>/<id>/<title>
					Intent i = new Intent(context, AdDisplay.class);
					i.putExtra("C", ID);
					startActivityForResult(i, 1);
				} else
					throw new Exception("");
			} else
				throw new Exception("");
		} catch (Exception e2) {
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, data.toString());
			startActivity(intent);
		}
		// Runs after every branch, including the web-search fallback.
		this.finish();
	}
}
