/*
 * Holds the views of one ads row so the host can fill them; ExampleActivity sets its texts and
 * poster image.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of an ads row; the host binds them in onCompatFragmentBindAds. */
public class AdsViewHolder {
	public ViewGroup mAdsContainer;
	public View mPosterContainer;
	public ViewGroup mAdsTagContainer;
	public ImageView mIvAdsTag;
	/**
	 * Typed as a plain View; the example host casts it to ImageView before setting a drawable.
	 */
	public View mIvPoster;
	public ImageView mIvIcon;
	public TextView mTvTitle;
	public TextView mTvDesc;
	public TextView mActionView;
}
