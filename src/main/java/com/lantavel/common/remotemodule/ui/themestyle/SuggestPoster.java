/*
 * A poster carousel: a ViewPager fed by SuggestPosterAdapter fills the view, with a row of dot
 * ImageViews at the bottom centre, one per page. setPosterAds must come before setSuggestList,
 * which hands both to the adapter and rebuilds the dots. Page changes refresh the dots so the
 * current page shows the selected drawable. Height follows width through FrameAdsContainer's
 * ratio, which is 2 by default.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;

import java.util.ArrayList;

/**
 * A pager of posters, the poster ad first, over a row of indicator dots. Sized as a
 * FrameAdsContainer, with the image ratio as its ratio.
 */
public class SuggestPoster extends FrameAdsContainer implements ViewPager.OnPageChangeListener {
	private final ViewPager mPager;
	private final LinearLayout mIndicators;
	private final SuggestPosterAdapter mAdapter;
	/**
	 * Held only until the next setSuggestList passes it to the adapter.
	 */
	private RemotePkgInfo mPosterAds;
	/**
	 * A null dot drawable leaves that dot blank.
	 */
	private Drawable mIndicatorNormal;
	private Drawable mIndicatorSelected;

	public SuggestPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mAdapter = new SuggestPosterAdapter(context);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// The pager is added first, so the indicators are drawn over it.
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicators = new LinearLayout(context);
		addView(mIndicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// Default ratio of 2, half as high as wide, until setImgRatio changes it.
		setRatio(2.f);
	}

	public void setPosterAds(RemotePkgInfo posterAds) {
		// Takes effect on the next setSuggestList, not immediately.
		mPosterAds = posterAds;
	}

	public void setSuggestList(ArrayList<RemotePkgInfo> posterList) {
		// The adapter adds every item of posterList, so the list must not be null.
		mAdapter.setPosters(mPosterAds, posterList);
		// One dot per adapter page, the ad page included.
		mIndicators.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mIndicators.addView(new ImageView(getContext()));
		}
		updateIndicators();
	}

	public void setIndicatorDrawable(Drawable normal, Drawable selected) {
		mIndicatorNormal = normal;
		mIndicatorSelected = selected;
		updateIndicators();
	}

	public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon, Drawable loadErrorIcon) {
		mAdapter.setLoadingRes(loadingBk, loadingIcon, loadErrorIcon);
	}

	public void setImgRatio(float ratio) {
		setRatio(ratio);
	}

	public void setPosterAdapterListener(SuggestPosterAdapter.PosterAdapterListener listener) {
		mAdapter.setListener(listener);
	}

	/** Cancels the poster image loads. */
	public void clean() {
		// Only direct pager children that are ImageViews are cancelled; ad pages are FrameLayouts
		// and are left alone.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			if (mPager.getChildAt(i) instanceof ImageView) {
				ImageLoaderWrapper.cancelLoadTask((ImageView) mPager.getChildAt(i));
			}
		}
	}

	private void updateIndicators() {
		for (int i = 0; i < mIndicators.getChildCount(); i++) {
			// Each dot gets its own clone, so the dots never share a drawable's state or
			// mutations.
			Drawable d = i == mPager.getCurrentItem() ? mIndicatorSelected : mIndicatorNormal;
			((ImageView) mIndicators.getChildAt(i)).setImageDrawable(d == null ? null : LocalResUtils.cloneDrawableWithState(getContext(), d));
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Refreshing every dot moves the selected drawable to the new page.
		updateIndicators();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}
}
