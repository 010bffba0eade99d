/*
 * One list row, where mType selects which of the row's fields holds its content.
 */
package com.lantavel.common.remotemodule.core.data;

import java.util.ArrayList;

/** One list row: mType 0 is a poster row, 1 a theme row, 2 an ads row. */
public class CompatItem {
	public int mType;
	/**
	 * Left and right theme slots; the right slot stays null in the last row when the theme count
	 * is odd.
	 */
	public ThemeInfo[] mThemeInfos = new ThemeInfo[2];
	public ArrayList<RemotePkgInfo> mPosterList;
	public AdsInfo mAdsInfo;
}
