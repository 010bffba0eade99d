/*
 * A FrameLayout that fixes its height from its width and a width-to-height ratio.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Measures its height as width / ratio while the ratio is positive and finite. */
public class FrameAdsContainer extends FrameLayout {
	private float mRatio;

	public FrameAdsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float ratio) {
		mRatio = ratio;
		// Re-measures so that a new ratio takes effect right away.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero, negative, NaN (which fails > 0) or infinite ratios keep the height spec the parent
		// gave.
		if (mRatio > 0 && !Float.isInfinite(mRatio)) {
			// Example: a width of 1080 with ratio 2 gives a height of 540, made EXACTLY so that
			// children match it.
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / mRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
