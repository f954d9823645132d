/*
 * Attaches help popups to views. setup gives a help view a click listener that closes any open
 * popup and shows a string resource in a new popup under the given anchor. Every popup shown goes
 * into one static list, which Clear dismisses and empties; tapping a popup's text, or any call to
 * Clear from elsewhere, closes it.
 */
package ir.BRARENEX;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import ir.BRARENEX.Common.TypeFace;

import java.util.ArrayList;
import java.util.List;

/**
 * Help popups: a click on a help view shows a string resource in a small popup under its anchor
 * view. Only one help popup is open at a time; Clear closes whatever is open.
 */
public class CheatSheet {

	/**
	 * Shared by every screen in the process; show adds to it and only Clear empties it.
	 */
	private static List<PopupWindow> Sheets = new ArrayList<PopupWindow>();

	/**
	 * Without an activity the popup uses the tapped view's context.
	 */
	public static void setup(View view, View anchor, int textResId) {
		setup(view, anchor, textResId, null);
	}

	/**
	 * The activity, when given, builds the popup; help views inside a dialog pass it. Otherwise the
	 * view's own context is used.
	 */
	public static void setup(View view, final View anchor, final int textResId, final Activity activity) {
		// Replaces any click listener the view already had.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing before showing keeps at most one popup open, even when the same help
				// view is tapped twice.
				Clear();
				show(activity != null ? activity : v.getContext(), anchor, textResId);
			}
		});
	}

	public static void Clear() {
		// A popup whose window is already gone may throw on dismiss; that error is ignored so the
		// rest are still closed.
		for (int i = 0; i < Sheets.size(); i++) {
			try {
				Sheets.get(i).dismiss();
			} catch (Exception e) {}
		}
		Sheets.clear();
	}

	private static void show(Context context, View anchor, int textResId) {
		// p is 8dp in pixels, rounded: 16 at density 2; it is used for padding and, halved, for
		// the corner radius.
		float scale = context.getResources().getDisplayMetrics().density;
		int p = (int) (8 * scale + 0.5f);

		TextView text = new TextView(context);
		text.setText(textResId);
		text.setTypeface(TypeFace.Create(context));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		text.setTextColor(context.getResources().getColor(R.color.GrayDark));
		text.setGravity(Gravity.RIGHT);
		text.setPadding(p, p, p, p);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(context.getResources().getColor(R.color.YellowLight));
		bg.setStroke((int) (scale + 0.5f), context.getResources().getColor(R.color.Gold));
		bg.setCornerRadius(p / 2);
		text.setBackground(bg);

		// A row as anchor gives the popup its width; a small help icon as anchor lets the text
		// decide, up to the screen's width.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// For example, on a 1080px-wide screen a 1000px row anchor gives a 1000px popup, while a
		// 48px icon anchor gives wrap-content.
		int width = anchor.getWidth() > screenWidth / 2 ? anchor.getWidth() : LayoutParams.WRAP_CONTENT;
		PopupWindow sheet = new PopupWindow(text, width, LayoutParams.WRAP_CONTENT);
		// Tapping the help text closes it, and any other open popup with it.
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Clear();
			}
		});
		sheet.showAsDropDown(anchor);
		// Added after it is shown, so Clear can dismiss it later.
		Sheets.add(sheet);
	}
}
