/*
 * Tracks image fetches by URL from start to finish and counts how many succeeded or failed. Every
 * method synchronises on the instance, so any thread can call them.
 */
package com.lantavel.common.remotemodule.ui.utils;

import java.util.HashMap;

/** Counts the image fetches that were timed from start to end, by outcome. */
public class ImageFetchStats {
	private final HashMap<String, Long> mSamples = new HashMap<String, Long>();
	private int mSuccess;
	private int mFail;

	public synchronized void startSample(String url, long time) {
		// A repeated start for the same URL replaces its start time.
		mSamples.put(url, time);
	}

	public synchronized void cancelSample(String url) {
		mSamples.remove(url);
	}

	/**
	 * True while the URL has a started sample that has not been completed or cancelled.
	 */
	public synchronized boolean isSampleWaitComplete(String url) {
		return mSamples.containsKey(url);
	}

	public synchronized void completeSample(String url, long time, boolean success) {
		// Only URLs with a pending sample are counted, so a completion without a start, or a
		// second completion, is ignored.
		if (mSamples.remove(url) != null) {
			if (success) {
				mSuccess++;
			} else {
				mFail++;
			}
		}
	}

	public synchronized int getSuccessCount() {
		return mSuccess;
	}

	public synchronized int getFailCount() {
		return mFail;
	}
}
