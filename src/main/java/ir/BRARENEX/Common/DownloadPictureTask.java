/*
 * Downloads one bitmap from a URL in the background and sets it on the given ImageView on the UI
 * thread.
 */
package ir.BRARENEX.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

public class DownloadPictureTask extends AsyncTask<Void, Void, Bitmap> {
	ImageView imgImage;
	Context ct;
	String Url;

	public DownloadPictureTask(Context _ct, ImageView _image, String _Url) {
		imgImage = _image;
		ct = _ct;
		Url = _Url;
	}

	protected Bitmap doInBackground(Void... v) {
		Bitmap mIcon11 = null;
		try {
			InputStream in = new java.net.URL(Url).openStream();
			mIcon11 = BitmapFactory.decodeStream(in);
		} catch (Exception e) {		}
		return mIcon11;
	}

	@SuppressLint("NewApi")
	protected void onPostExecute(Bitmap result) {
		if (imgImage != null) {
			imgImage.setImageBitmap(result);
		}
	}
}
