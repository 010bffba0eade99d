/*
 * Feeds SuggestPoster's ViewPager: each RemotePkgInfo in mPages becomes one page view, made in
 * instantiateItem and used as its own key object. A RemoteAdsInfo page is an empty FrameLayout
 * that the listener fills and later empties. Any other page is an ImageView whose URL is loaded
 * through ImageLoaderWrapper, with this adapter as the load listener that switches between
 * placeholder and image. Each page's info is stored as its view tag, so clicks and unbinding can
 * read it back.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/** Poster pages load their images; the ad page is a container that the listener binds. */
public class SuggestPosterAdapter extends PagerAdapter implements ImageLoadingListener, View.OnClickListener {
	private final Context mContext;
	/**
	 * Pages in display order; only setPosters changes it.
	 */
	private final ArrayList<RemotePkgInfo> mPages = new ArrayList<RemotePkgInfo>();
	private PosterAdapterListener mListener;
	/**
	 * Placeholder background and icons; null values show no placeholder.
	 */
	private Drawable mLoadingBk;
	private Drawable mLoadingIcon;
	private Drawable mLoadErrorIcon;

	public interface PosterAdapterListener {
		public void onPosterClick(String pkgName);
		public void onBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo, ImageLoadingListener imageLoadingHandler);
		public void onUnBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo);
	}

	public SuggestPosterAdapter(Context context) {
		mContext = context;
	}

	/** The ad, when it is a RemoteAdsInfo, is the first page. */
	public void setPosters(RemotePkgInfo posterAds, ArrayList<RemotePkgInfo> posters) {
		mPages.clear();
		// A plain RemotePkgInfo or null is not added as an ad page.
		if (posterAds instanceof RemoteAdsInfo) {
			mPages.add(posterAds);
		}
		// posters must not be null.
		mPages.addAll(posters);
		notifyDataSetChanged();
	}

	public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon, Drawable loadErrorIcon) {
		mLoadingBk = loadingBk;
		mLoadingIcon = loadingIcon;
		mLoadErrorIcon = loadErrorIcon;
	}

	public void setListener(PosterAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is enough.
		return view == object;
	}

	/** Every page is made again when the data changes. */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page after notifyDataSetChanged,
		// so a new list never keeps old page views.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RemotePkgInfo info = mPages.get(position);
		View page;
		if (info instanceof RemoteAdsInfo) {
			page = new FrameLayout(mContext);
			if (mListener != null) {
				// The adapter is passed as the load handler, but its placeholder and image
				// handling only act on ImageView targets.
				mListener.onBindPosterAds((ViewGroup) page, (RemoteAdsInfo) info, this);
			}
		} else {
			page = new ImageView(mContext);
			page.setOnClickListener(this);
			// Null options select the wrapper's default caching.
			ImageLoaderWrapper.postDisplayTask(info.mPosterUrl, (ImageView) page, this, null);
		}
		// onClick and destroyItem read the tag back.
		page.setTag(info);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		container.removeView(page);
		if (page instanceof ImageView) {
			// Cancelling the load keeps a late image from being set on a page that was removed.
			ImageLoaderWrapper.cancelLoadTask((ImageView) page);
		} else if (mListener != null) {
			// Ad pages are handed back so the host can unbind them; the tag holds the
			// RemoteAdsInfo set in instantiateItem.
			mListener.onUnBindPosterAds((ViewGroup) page, (RemoteAdsInfo) page.getTag());
		}
	}

	@Override
	public void onClick(View view) {
		if (mListener != null) {
			// Only ImageView pages have this click listener, so the tag is always a poster's info.
			mListener.onPosterClick(((RemotePkgInfo) view.getTag()).mPkgName);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		showPlaceholder(view, mLoadingIcon);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		showPlaceholder(view, mLoadErrorIcon);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap leaves the placeholder in place.
		if (view instanceof ImageView && loadedImage != null) {
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ImageView) view).setImageBitmap(loadedImage);
			// Clears the placeholder background once the image fills the page.
			view.setBackgroundDrawable(null);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {}

	/**
	 * CENTER_INSIDE keeps the icon centred and no larger than its own size, over the placeholder
	 * background.
	 */
	private void showPlaceholder(View view, Drawable icon) {
		if (view instanceof ImageView) {
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			((ImageView) view).setImageDrawable(icon);
			view.setBackgroundDrawable(mLoadingBk);
		}
	}
}
