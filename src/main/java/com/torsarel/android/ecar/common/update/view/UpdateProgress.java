/*
 * Draws a rounded horizontal bar inside the view's padding. The full track is drawn first, then
 * the filled part on top of it. The filled width comes from the last percent passed to
 * setProgress, after clamping.
 */
package com.torsarel.android.ecar.common.update.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条: a plain horizontal bar, the filled part being the percent set.
 */
public class UpdateProgress extends View {

	private static final int COLOR_TRACK = 0xFFE0E0E0;
	private static final int COLOR_PROGRESS = 0xFF4CAF50;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mProgress;

	public UpdateProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param percent 0-100, values outside are clamped
	 */
	public void setProgress(int percent) {
		// Clamping keeps the fill inside the track: 150 draws as 100 and -5 as 0. The invalidate
		// call schedules a redraw with the new value.
		mProgress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// Using half the height as the corner radius gives both ends a full half-circle.
		float radius = (bottom - top) / 2;

		mPaint.setColor(COLOR_TRACK);
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// At 0 only the track is drawn.
		if (mProgress > 0) {
			mPaint.setColor(COLOR_PROGRESS);
			// The right edge of the fill is left + width × percent / 100. For example, 200 px of
			// width at 40 percent ends 80 px past left.
			mRect.set(left, top, left + (right - left) * mProgress / 100, bottom);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}

}
