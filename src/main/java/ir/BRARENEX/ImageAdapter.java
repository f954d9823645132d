/*
 * Keeps every bitmap in one list that only grows. The pager asks getCount for the page count and
 * instantiateItem for each page, which is a new ImageView showing the bitmap at that position.
 * Because isViewFromObject compares by identity, the returned ImageView serves both as the page
 * view and as its key, and destroyItem removes that same view.
 */
package ir.BRARENEX;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the ad's pictures, one page per bitmap in the order they were appended.
 * Append only adds; the caller calls notifyDataSetChanged afterwards.
 */
public class ImageAdapter extends PagerAdapter {

	private Context context;
	private List<Bitmap> GalImages = new ArrayList<Bitmap>();

	public ImageAdapter(Context _context) {
		context = _context;
	}

	public void Append(List<Bitmap> images) {
		GalImages.addAll(images);
	}

	@Override
	public int getCount() {
		return GalImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// A failed download was appended as null and shows as an empty page.
		imageView.setImageBitmap(GalImages.get(position));
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is always the ImageView returned by instantiateItem.
		container.removeView((ImageView) object);
	}
}
