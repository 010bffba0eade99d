/*
 * Carries the poster width and height of an ads row, as the host sets them.
 */
package com.lantavel.common.remotemodule.core.data;

/** An ads row; the host binds all but the poster size. */
public class AdsInfo {
	public int mPosterWidth;
	public int mPosterHeight;
}
