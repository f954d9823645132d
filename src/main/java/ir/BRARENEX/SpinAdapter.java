/*
 * Adapts a list of Item objects to a spinner. Both the closed view and each drop-down row reuse
 * the base ArrayAdapter's TextView, replace its text with the Item's Text, and set the one
 * Typeface built at construction.
 */
package ir.BRARENEX;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.Item;

import java.util.List;

/**
 * Spinner adapter over Items: each row shows the Item's Text in the app font, and the selected
 * item is the Item itself, so callers read its Value and Text back.
 */
public class SpinAdapter extends ArrayAdapter<Item> {

	/**
	 * The same list object handed to the base class, so the positions the base adapter passes in
	 * index it directly.
	 */
	private List<Item> values;
	private Typeface tf;

	public SpinAdapter(Context context, int textViewResourceId, List<Item> _values) {
		super(context, textViewResourceId, _values);
		values = _values;
		tf = TypeFace.Create(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base view is cast to TextView, so textViewResourceId must name a layout whose root
		// is a TextView. The base fills it from the item's toString, which the next line
		// overwrites.
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setText(values.get(position).Text);
		label.setTypeface(tf);
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setText(values.get(position).Text);
		label.setTypeface(tf);
		return label;
	}
}
