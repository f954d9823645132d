/*
 * normalizedMin and normalizedMax are the only selection state. The setters and touches write
 * them, toScreen maps them to x positions for drawing, and screenToNormalized maps touch positions
 * back. Every write keeps 0 <= normalizedMin <= normalizedMax <= 1. ACTION_DOWN picks a thumb, and
 * trackTouch moves it on every move and on release. The listener is called only when a value
 * actually changed, and the setters never call it.
 */
package ir.BRARENEX;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that pick a range between an absolute minimum and maximum. Values
 * are kept as fractions 0..1 of the range and handed out as Doubles. The listener hears each change
 * made by dragging a thumb.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final double absoluteMin, absoluteMax;
	private double normalizedMin = 0d, normalizedMax = 1d;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * thumbRadius and lineHeight are in pixels, converted from 12 dp and 4 dp through the screen
	 * density.
	 */
	private final float thumbRadius, lineHeight;
	/** 1 while the minimum thumb is dragged, 2 for the maximum thumb, 0 otherwise. */
	private int pressedThumb = 0;

	/**
	 * absoluteMin may equal absoluteMax; toNormalized then returns 0 for every value.
	 */
	public RangeSeekBar(T _absoluteMinValue, T _absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = _absoluteMinValue.doubleValue();
		absoluteMax = _absoluteMaxValue.doubleValue();
		float scale = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * scale;
		lineHeight = 4 * scale;
		setFocusable(true);
	}

	private T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	private T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	/** A value outside the range is held at its end; the minimum never passes the maximum. */
	public void setSelectedMinValue(T value) {
		// Over a range of 0..100 with the maximum at 0.5, setting the minimum to 80 yields 0.8,
		// which is held at 0.5.
		normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> _listener) {
		listener = _listener;
	}

	private double toNormalized(double value) {
		if (absoluteMax == absoluteMin) return 0d;
		// Over a range of 10..110, the value 35 gives 0.25, and 150 is held at 1.
		return Math.max(0d, Math.min(1d, (value - absoluteMin) / (absoluteMax - absoluteMin)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// The inverse of toNormalized: 0.25 over 10..110 gives 10 + 0.25 * 100 = 35.0.
		return (T) Double.valueOf(absoluteMin + normalized * (absoluteMax - absoluteMin));
	}

	/** The thumbs' centres run from thumbRadius to width - thumbRadius (padding inside that). */
	private float toScreen(double normalized) {
		// At width 400, no padding and a 24 px radius, left is 24 and right is 376, so 0.5 maps to
		// 200.
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		return (float) (left + normalized * (right - left));
	}

	private double screenToNormalized(float x) {
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		// Before layout, or when the view is too narrow for the thumbs, every touch maps to 0
		// instead of dividing by zero or a negative width.
		if (right <= left) return 0d;
		return Math.max(0d, Math.min(1d, (x - left) / (right - left)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width limit the bar is 16 thumb radii wide, and any other mode takes the given
		// size. Height is 3 radii plus padding: EXACTLY replaces it and AT_MOST caps it.
		int width = (int) (thumbRadius * 16);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bar is centred vertically in the area inside the padding.
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float minX = toScreen(normalizedMin);
		float maxX = toScreen(normalizedMax);

		// The whole line, then the selected part over it.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.GrayLight));
		// The background line runs between the centres of the two end positions, not the full view
		// width.
		canvas.drawRect(toScreen(0d), centerY - lineHeight / 2, toScreen(1d), centerY + lineHeight / 2, paint);
		paint.setColor(getResources().getColor(R.color.Blue));
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		drawThumb(canvas, minX, centerY, pressedThumb == 1);
		drawThumb(canvas, maxX, centerY, pressedThumb == 2);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(pressed ? R.color.BlueLight : R.color.White));
		canvas.drawCircle(x, y, thumbRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineHeight / 2);
		paint.setColor(getResources().getColor(R.color.Blue));
		// The ring is drawn at radius minus lineHeight/4 with stroke width lineHeight/2, so its
		// outer edge lands exactly on the filled circle's edge.
		canvas.drawCircle(x, y, thumbRadius - lineHeight / 4, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; when both sit on one spot, the side of the touch decides,
			// so thumbs at the same place can still be pulled apart.
			float dMin = Math.abs(x - toScreen(normalizedMin));
			float dMax = Math.abs(x - toScreen(normalizedMax));
			// When both thumbs sit at x = 200, a touch at 190 takes the minimum thumb and a touch
			// at 210 takes the maximum, so they can be pulled apart in either direction.
			if (dMin < dMax || (dMin == dMax && x < toScreen(normalizedMin)))
				pressedThumb = 1;
			else
				pressedThumb = 2;
			// Stops parent containers from claiming the drag as a scroll until the touch ends.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			trackTouch(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != 0) trackTouch(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only ACTION_UP applies the last position; a cancelled touch leaves the thumb where
			// the last move put it.
			if (pressedThumb != 0 && event.getAction() == MotionEvent.ACTION_UP) trackTouch(x);
			pressedThumb = 0;
			invalidate();
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void trackTouch(float x) {
		double n = screenToNormalized(x);
		double oldMin = normalizedMin, oldMax = normalizedMax;
		// The dragged thumb stops at the other thumb: dragging the minimum past the maximum leaves
		// the two equal.
		if (pressedThumb == 1) normalizedMin = Math.min(n, normalizedMax);
		else normalizedMax = Math.max(n, normalizedMin);
		invalidate();
		// Dragging further past the end or the other thumb produces no new calls, because the
		// values stay the same.
		if (listener != null && (oldMin != normalizedMin || oldMax != normalizedMax))
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
	}
}
