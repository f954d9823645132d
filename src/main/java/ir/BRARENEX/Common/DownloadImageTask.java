/*
 * Downloads a bitmap from a URL on a background thread and shows it in the view given to the
 * constructor. An ImageView target also gets the bitmap appended to the pager's ImageAdapter, and
 * a LinearLayout target gets it as its background. execute picks the parallel executor where the
 * platform has one.
 */
package ir.BRARENEX.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.BRARENEX.ImageAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
	ImageView imgImage;
	LinearLayout bmImage;
	Drawable drImage;
	ViewPager vp;
	ImageAdapter ia;
	Context ct;
	String Url;

	/**
	 * Only this constructor sets vp, ia and ct, and onPostExecute uses ia only when imgImage is
	 * set.
	 */
	public DownloadImageTask(ImageView _image, ViewPager _vp, ImageAdapter _ia, Context _ct, String _Url) {
		imgImage = _image;
		vp = _vp;
		ia = _ia;
		ct = _ct;
		Url = _Url;
	}

	public DownloadImageTask(LinearLayout _image, String _Url) {
		bmImage = _image;
		Url = _Url;
	}
	
	/**
	 * With only a Drawable target, doInBackground downloads nothing and returns null.
	 */
	public DownloadImageTask(Drawable _image, String _Url) {
		drImage = _image;
		Url = _Url;
	}

	protected Bitmap doInBackground(Void... v) {
		Bitmap bitmap = null;
		// A view that already has a background skips the download, and the result then stays null.
		if(imgImage!=null)
			if(imgImage.getBackground() == null)
				try {
					InputStream in = new java.net.URL(Url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					// Log.e throws on a null message, so the message is converted to a string
					// first.
					Log.e("Error", String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
		if(bmImage!=null)
			if(bmImage.getBackground() == null)
				try {
					InputStream in = new java.net.URL(Url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.e("Error", String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
		return bitmap;
	}

	@SuppressLint("NewApi")
	protected void onPostExecute(Bitmap result) {
		// This runs on the UI thread, and result is null whenever the download was skipped or
		// failed.
		drImage = new BitmapDrawable(result);
		if(bmImage!=null)
			bmImage.setBackgroundDrawable(drImage);
		if(imgImage!=null){
			imgImage.setImageBitmap(result);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imgImage.setLayoutParams(layoutParams);
			List<Bitmap> GalImages =  new ArrayList<Bitmap>();
			GalImages.add(result);
			ia.Append(GalImages);
			ia.notifyDataSetChanged();	
		}
	}

	/**
	 * From Honeycomb on, tasks run in parallel on the shared thread pool; on older versions they
	 * use the default executor.
	 */
	public synchronized void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			super.execute();
	}
}
