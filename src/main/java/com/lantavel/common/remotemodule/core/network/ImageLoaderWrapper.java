/*
 * Wraps the singleton Universal Image Loader so callers never have to initialise it first. The
 * first display call initialises it with the default configuration from the view's application
 * context. Until then, cancel calls do nothing and the cache check reports false. Display calls
 * without their own options fall back to shared options that cache in memory and on disk.
 */
package com.lantavel.common.remotemodule.core.network;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

/** Image loads through Universal Image Loader, set up on first use. */
public class ImageLoaderWrapper {
	/**
	 * Shared by every display call that passes null options.
	 */
	private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static void postDisplayTask(String url, ImageView imageView, ImageLoadingListener listener, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader must be initialised before any display, so the first call does it lazily.
		if (!loader.isInited()) {
			// The application context keeps the shared singleton from holding on to the view's
			// activity.
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		loader.displayImage(url, imageView, options == null ? DEFAULT_OPTIONS : options, listener);
	}

	public static void cancelLoadTask(ImageView imageView) {
		// Before init no task can be running, so there is nothing to cancel; a null view is
		// ignored.
		if (imageView != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
		}
	}

	public static boolean isUrlFromDiskCache(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// False before init, because the disk cache only exists after it.
		return loader.isInited() && DiskCacheUtils.findInCache(url, loader.getDiskCache()) != null;
	}

	public static boolean isNetworkError(FailReason failReason) {
		// Only IO_ERROR counts, so other fail types such as DECODING_ERROR are not treated as
		// network errors.
		return failReason != null && failReason.getType() == FailReason.FailType.IO_ERROR;
	}
}
