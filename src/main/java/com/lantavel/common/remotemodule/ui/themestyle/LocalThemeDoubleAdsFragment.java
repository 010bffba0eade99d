/*
 * Adds poster-ad support to the single-ads fragment.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;

/** Also a poster row whose first page is an ad. */
public class LocalThemeDoubleAdsFragment extends LocalThemeSingleAdsFragment {
	@Override
	public void setPosterAdsInfo(RemoteAdsInfo remoteAdsInfo) {
		// A non-null ad makes updateRows keep a poster row even when there are no posters.
		mPosterAds = remoteAdsInfo;
		updateRows();
	}
}
