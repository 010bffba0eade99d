/*
 * Builds the rows of the theme screen from what the host pushes in: poster packages, an ads row
 * and themes. It shows them in a ListView through CompatListAdapter. Every setter stores its input
 * and calls updateRows, which rebuilds mItems in place and then notifies the adapter. Settings
 * given before the view exists are kept in fields and applied in onCreateViewImpl. Adapter
 * callbacks are forwarded to mListener, and the image fetch counts are reported to it on destroy.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.ui.R;
import com.lantavel.common.remotemodule.ui.utils.ImageFetchStats;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Shows the themes it is given, two to a row, after a poster row and an ads row when those have
 * content. The subclasses reuse its rows and views.
 */
public class LocalThemeFragment extends ThemeFragment implements CompatListAdapter.CompatAdapterListener {
	/**
	 * Themes in display order; they may be set before the view exists.
	 */
	protected final ArrayList<ThemeInfo> mThemes = new ArrayList<ThemeInfo>();
	protected final ArrayList<RemotePkgInfo> mPosters = new ArrayList<RemotePkgInfo>();
	/**
	 * Null means no ads row.
	 */
	protected AdsInfo mAdsInfo = null;
	/**
	 * When non-null, a poster row is kept even if mPosters is empty.
	 */
	protected RemoteAdsInfo mPosterAds = null;
	protected ListView mListView = null;
	protected CompatListAdapter mAdapter = null;
	/**
	 * Passed to the adapter's constructor; it is only cleared and refilled by updateRows, never
	 * reassigned.
	 */
	private final ArrayList<CompatItem> mItems = new ArrayList<CompatItem>();
	/**
	 * Passed to the adapter; its totals are reported to the listener in onDestroyImpl.
	 */
	private final ImageFetchStats mImageFetchStats = new ImageFetchStats();
	private ProgressBar mProgressBar = null;
	private View mNoDataView = null;
	/**
	 * Stays UI_LOADING until a state is shown; it is kept so that showUI can be replayed once the
	 * views exist.
	 */
	private int mUIState = UI_LOADING;
	private String mCurrentPkg = null;
	/**
	 * Theme image width-to-height ratio; at 0.75 the images are taller than they are wide.
	 */
	private float mImgRatio = 0.75f;
	/**
	 * Poster width-to-height ratio; at 2 a poster is half as high as it is wide.
	 */
	private float mPosterRatio = 2.f;
	/**
	 * Null until the host supplies them; the loading and error images get package defaults in
	 * onCreateViewImpl.
	 */
	private Drawable mPosterDiv, mThemeItemBk, mProgressDrawable, mImgLoading, mImgError;

	@Override
	protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remote_theme_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.remote_theme_list);
		mProgressBar = (ProgressBar) view.findViewById(R.id.remote_theme_progress);
		mNoDataView = view.findViewById(R.id.remote_theme_no_data);
		// Defaults apply only when the host has not already set its own drawables.
		if (mImgLoading == null) {
			mImgLoading = getResources().getDrawable(R.drawable.remote_img_loading);
		}
		if (mImgError == null) {
			mImgError = getResources().getDrawable(R.drawable.remote_img_error);
		}
		mAdapter = new CompatListAdapter(mContext, mItems, null, null, null, null, null, true, false, mImageFetchStats);
		mAdapter.setCompatListAdapterListener(this);
		mListView.setAdapter(mAdapter);
		// The adapter is also the recycler listener, so it is told about rows that scroll out of
		// use.
		mListView.setRecyclerListener(mAdapter);
		// Replays settings stored before the view existed; both setters only touch the adapter
		// once it is non-null, which it now is.
		setUIDrawables(mPosterDiv, mThemeItemBk, mProgressDrawable, mImgLoading, mImgError);
		setUISize(mImgRatio, mPosterRatio);
		// Applies the state reached earlier, for example UI_NORMAL if startWorking ran before the
		// view was made.
		showUI(mUIState);
		return view;
	}

	@Override
	protected void onDestroyImpl() {
		// Reports the image fetch totals before the adapter is released.
		if (mListener != null) {
			mListener.onCompatFragmentThemeImgFetchStat(mImageFetchStats.getSuccessCount(), mImageFetchStats.getFailCount());
		}
		if (mAdapter != null) {
			mAdapter.release();
		}
	}

	@Override
	public void setUIDrawables(Drawable posterDiv, Drawable themeItemBk, Drawable progressBarIndeter, Drawable itemImgLoading, Drawable itemImgError) {
		mPosterDiv = posterDiv;
		mThemeItemBk = themeItemBk;
		mProgressDrawable = progressBarIndeter;
		mImgLoading = itemImgLoading;
		mImgError = itemImgError;
		// Before the view exists only the fields are set, and onCreateViewImpl calls this again to
		// apply them.
		if (mAdapter != null) {
			mAdapter.setLoadingRes(null, itemImgLoading, itemImgError);
			mAdapter.setItemBk(posterDiv, themeItemBk);
			// A null drawable leaves the progress bar's own drawable in place; mProgressBar is set
			// whenever mAdapter is, since both come from onCreateViewImpl.
			if (progressBarIndeter != null) {
				mProgressBar.setIndeterminateDrawable(progressBarIndeter);
			}
		}
	}

	/** Theme rows span the screen, as high as half its width at the image ratio. */
	@Override
	public void setUISize(float imgAspectRatio, float posterAspectRatio) {
		mImgRatio = imgAspectRatio;
		mPosterRatio = posterAspectRatio;
		if (mAdapter != null) {
			// Example: on a 1080 px wide screen, width is 540, so ratio 0.75 gives theme rows 720
			// px high.
			int width = getResources().getDisplayMetrics().widthPixels / 2;
			mAdapter.setThemeSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width / imgAspectRatio));
			mAdapter.setPosterRatio(posterAspectRatio);
		}
	}

	@Override
	public void setLocalThemes(ArrayList<String> holdOnPkgs, ArrayList<ThemeInfo> themes) {
		// Replaces the theme list rather than adding to it.
		mThemes.clear();
		// Held packages come first, each turned into a ThemeInfo by the host. Packages for which
		// the host returns null are dropped, and without a listener all of them are skipped.
		if (holdOnPkgs != null && mListener != null) {
			for (String pkg : holdOnPkgs) {
				ThemeInfo info = mListener.onCompatFragmentCreateThemeInfo(pkg);
				if (info != null) {
					mThemes.add(info);
				}
			}
		}
		if (themes != null) {
			mThemes.addAll(themes);
		}
		updateRows();
	}

	@Override
	public void setCurrentTheme(String pkg) {
		// Null leaves every theme's mUsed as it was; see updateRows.
		mCurrentPkg = pkg;
		updateRows();
	}

	/** Shows the list, or the no-data view when there are no themes. */
	@Override
	public void startWorking() {
		showUI(mThemes.isEmpty() ? UI_NO_DATA : UI_NORMAL);
	}

	protected void showUI(int state) {
		mUIState = state;
		// Before the view exists only the state is stored, and onCreateViewImpl applies it later.
		if (mListView != null) {
			// Exactly one of the list, progress bar and no-data view is visible, for UI_NORMAL,
			// UI_LOADING and UI_NO_DATA.
			mListView.setVisibility(state == UI_NORMAL ? View.VISIBLE : View.GONE);
			mProgressBar.setVisibility(state == UI_LOADING ? View.VISIBLE : View.GONE);
			mNoDataView.setVisibility(state == UI_NO_DATA ? View.VISIBLE : View.GONE);
		}
	}

	/** Makes the rows again from the posters, ads and themes. */
	protected void updateRows() {
		mItems.clear();
		// The poster row (type 0, the default) comes first and gets a copy of mPosters, so later
		// changes to mPosters do not alter it.
		if (!mPosters.isEmpty() || mPosterAds != null) {
			CompatItem item = new CompatItem();
			item.mPosterList = new ArrayList<RemotePkgInfo>(mPosters);
			mItems.add(item);
		}
		// The ads row follows the poster row and comes before any theme row.
		if (mAdsInfo != null) {
			CompatItem item = new CompatItem();
			item.mType = 2;
			item.mAdsInfo = mAdsInfo;
			mItems.add(item);
		}
		// Themes fill type 1 rows two at a time. With five themes, i = 0, 2 and 4 start rows,
		// giving [t0,t1], [t2,t3] and [t4,null].
		for (int i = 0; i < mThemes.size(); i++) {
			ThemeInfo info = mThemes.get(i);
			// mUsed is rewritten only when a current package is set, and then only the theme with
			// the equal package name is marked.
			if (mCurrentPkg != null) {
				info.mUsed = mCurrentPkg.equals(info.mPkgName);
			}
			if (i % 2 == 0) {
				mItems.add(new CompatItem());
				mItems.get(mItems.size() - 1).mType = 1;
			}
			// i % 2 picks the left or right slot of the row most recently added.
			mItems.get(mItems.size() - 1).mThemeInfos[i % 2] = info;
		}
		if (mAdapter != null) {
			// The poster ad goes to the adapter separately, because CompatItem has no field for
			// it.
			mAdapter.setPosterAdsInfo(mPosterAds);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onThemeClick(ThemeInfo themeInfo) {
		// Each adapter callback is dropped when no listener is set.
		if (mListener != null) {
			mListener.onCompatFragmentThemeClick(themeInfo);
		}
	}

	@Override
	public void onPosterClick(String pkgName) {
		if (mListener != null) {
			mListener.onCompatFragmentSuggestPosterClick(pkgName);
		}
	}

	@Override
	public void onBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo, ImageLoadingListener imageLoadingHandler) {
		if (mListener != null) {
			mListener.onCompatFragmentBindPosterAds(adsContainer, adsInfo, imageLoadingHandler);
		}
	}

	@Override
	public void onBindAds(AdsViewHolder viewHolder, AdsInfo adsInfo, ImageLoadingListener imageLoadingHandler) {
		if (mListener != null) {
			mListener.onCompatFragmentBindAds(viewHolder, adsInfo, imageLoadingHandler);
		}
	}

	@Override
	public void onUnBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo) {
		if (mListener != null) {
			mListener.onCompatFragmentUnBindPosterAds(adsContainer, adsInfo);
		}
	}

	@Override
	public void onLoadImgDone(String url, boolean success) {
		if (mListener != null) {
			mListener.onCompatFragmentLoadImgDone(url, success);
		}
	}
}
