/*
 * Adapts a list of GridList entries for a grid, where each cell shows a text, a numeric value and
 * a square image. Item ids and the enabled state come from each entry's Value and Disabled fields.
 */
package ir.BRARENEX.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter { 
 	private Context context;
 	private final ArrayList<GridList> gridList;
 	private Typeface tf;
 	private int ImageSize;
 	private int ImageMargin;
 	public GridAdapter(Context _context, ArrayList<GridList> _GridList,int _ImageSize,int _ImageMargin) {
		context = _context;
		gridList = _GridList;
		ImageSize = _ImageSize;
		ImageMargin = _ImageMargin;
		tf = TypeFace.Create(context);
 	}
 	
 	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A newly inflated cell gets the typeface and the image size and margins; a recycled cell
		// keeps those settings, so the else branch only updates text, value and image.
		if (convertView == null) {
			gridView = inflater.inflate(R.layout.grid_item, null);
			TextView textView = (TextView) gridView.findViewById(R.id.Text);
			textView.setTypeface(tf);
			textView.setText(gridList.get(position).Text);
			TextView valueView = (TextView) gridView.findViewById(R.id.Value);
			valueView.setText(String.valueOf(gridList.get(position).Value));
			ImageView imageView = (ImageView) gridView.findViewById(R.id.Image);
			// ImageSize and ImageMargin are used as pixels, and the image is square.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ImageSize, ImageSize);
			lp.gravity = android.view.Gravity.CENTER;
			lp.setMargins(ImageMargin, ImageMargin, ImageMargin, ImageMargin);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(gridList.get(position).imageResource);
		} else {
			gridView = convertView;
			((TextView) gridView.findViewById(R.id.Text)).setText(gridList.get(position).Text);
			((TextView) gridView.findViewById(R.id.Value)).setText(String.valueOf(gridList.get(position).Value));
			((ImageView) gridView.findViewById(R.id.Image)).setImageResource(gridList.get(position).imageResource);
		}
		return gridView;
 	}
 	
 	/**
 	 * A disabled entry shows but reports as not enabled, so the grid does not treat it as
 	 * clickable.
 	 */
 	public boolean isEnabled(int position) {
 		return !gridList.get(position).Disabled;
    }
 	
	public int getCount() {
		return gridList.size();
	}
	
	public GridList getItem(int position) {
		return gridList.get(position);
	}
	
	/**
	 * The id is the entry's Value, not its position, so two entries with equal Value share an id.
	 */
	public long getItemId(int position) {
		return getItem(position).Value;
	}
	
	public static class GridList {
		public int Value;
		public String Text;
		public int imageResource;
		public boolean Disabled;
		/**
		 * This constructor leaves Disabled false, so the entry is enabled.
		 */
		public GridList(int _Value,String _Text,int _imageResource) {
			Value = _Value;
			Text = _Text;
			imageResource = _imageResource;
		}
		
		public GridList(int _Value,String _Text,int _imageResource,boolean _Disabled) {
			Value = _Value;
			Text = _Text;
			imageResource = _imageResource;
			Disabled = _Disabled;
		}
	}
}
