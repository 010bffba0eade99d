/*
 * Turns on the ads row for the local theme list.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import com.lantavel.common.remotemodule.core.data.AdsInfo;

/** The local themes with one ads row before them. */
public class LocalThemeSingleAdsFragment extends LocalThemeFragment {
	@Override
	public void setAdsInfo(AdsInfo adsInfo) {
		// A non-null value adds a type 2 row; passing null removes it on the rebuild.
		mAdsInfo = adsInfo;
		updateRows();
	}
}
