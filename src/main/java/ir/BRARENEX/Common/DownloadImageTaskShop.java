/*
 * Downloads a shop image on a worker thread. For logos it crops the image to a circle with a grey
 * ring and sets it as the view's background; card images are set as the view's image without
 * cropping. The cropping and resize helpers are public, and DisplayPosition uses them to build map
 * markers without running a download.
 */
package ir.BRARENEX.Common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads a shop picture from Url in the background. A logo is cropped round and set as the view's
 * background, replacing the default logo the caller set; with AsImage the picture is set as the
 * view's image as it is (card pictures). A failed download leaves the view unchanged. The no
 * argument constructor is for the crop helpers only.
 */
public class DownloadImageTaskShop extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * Set once by a constructor. The no-argument constructor leaves imgImage null, so executing
	 * that instance downloads nothing.
	 */
	ImageView imgImage;
	String Url;
	/**
	 * Defaults to false, so the two-argument constructor always produces a round logo.
	 */
	boolean AsImage;

	public DownloadImageTaskShop() {
	}

	public DownloadImageTaskShop(ImageView _image, String _Url) {
		imgImage = _image;
		Url = _Url;
	}

	public DownloadImageTaskShop(ImageView _image, String _Url, boolean _AsImage) {
		imgImage = _image;
		Url = _Url;
		AsImage = _AsImage;
	}

	protected Bitmap doInBackground(Void... v) {
		Bitmap mIcon11 = null;
		// Without a view there is nothing to fill, so the download is skipped and null is
		// returned.
		if (imgImage != null)
			try {
				InputStream in = new java.net.URL(Url).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
				if (mIcon11 != null && !AsImage)
					mIcon11 = getCroppedBitmap(mIcon11);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return mIcon11;
	}

	@SuppressLint("NewApi")
	protected void onPostExecute(Bitmap result) {
		// A null result from a failed download or decode leaves the caller's default picture in
		// place.
		if (imgImage == null || result == null)
			return;
		if (AsImage)
			imgImage.setImageBitmap(result);
		else
			imgImage.setBackground(new BitmapDrawable(imgImage.getResources(), result));
	}

	/**
	 * Round crop at the picture's own size (the shorter side), with a thin grey ring.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
		// A 300 x 200 logo gives size 200, so it is cropped to a 200 x 200 circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return getCroppedBitmap(bitmap, true, size, size);
	}

	/**
	 * Returns a new mutable width x height bitmap holding the middle of the picture, scaled to fill
	 * it, inside an oval (a circle when square); the rest is transparent.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap, boolean hasBorder, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		RectF dst = new RectF(0, 0, width, height);
		// The opaque oval comes first, so that SRC_IN below keeps the source's pixels only where
		// the oval was drawn.
		canvas.drawOval(dst, paint);

		// The part of the source with the target's aspect ratio, centred.
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		int sw = bw, sh = bh;
		// Compares aspect ratios by cross-multiplying in long to avoid overflow. For a 300 x 200
		// source and a 100 x 100 target, 30000 > 20000, so sw = 200 * 100 / 100 = 200, and src is
		// (50, 0, 250, 200), the centred square.
		if ((long) bw * height > (long) bh * width)
			sw = (int) ((long) bh * width / height);
		else
			sh = (int) ((long) bw * height / width);
		Rect src = new Rect((bw - sw) / 2, (bh - sh) / 2, (bw - sw) / 2 + sw, (bh - sh) / 2 + sh);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		if (hasBorder) {
			// The ring is 1/40 of the shorter side and at least 1 px: 200 px gives 5. Insetting
			// the oval by half the stroke keeps the whole ring inside the bitmap.
			float stroke = Math.max(1f, Math.min(width, height) / 40f);
			Paint border = new Paint();
			border.setAntiAlias(true);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(stroke);
			border.setColor(Color.LTGRAY);
			canvas.drawOval(new RectF(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2), border);
		}
		return output;
	}

	public static Bitmap Resize(Bitmap bitmap, int width, int height) {
		// Stretches to exactly width x height with filtering, without keeping the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * From Honeycomb onward this uses the thread pool, so several downloads can run in parallel.
	 */
	public synchronized void execute() {
		// On older releases, the plain execute runs the task in the default way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			super.execute();
	}
}
