/*
 * Loads the theme list from a server page by page and adds a suggested-poster row, on top of
 * LocalThemeFragment's row building. startWorking shows the preferred and internal themes at once,
 * then fetchPage and fetchPosters each run an HTTP GET on a new thread. Each posts its parsed
 * result to the main thread, where it is merged into mThemes or mPosters and the rows are rebuilt.
 * Scrolling to the end asks for the next page, while mFetching and mLastPage allow only one
 * request at a time and stop after a short page. setOnlineInfos has to be called before
 * startWorking for its values to be used.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Fetches themes page by page from the theme server, the next page when the list is scrolled to
 * its end, and the suggest posters for the poster row.
 */
public class OnlineThemeFragment extends LocalThemeFragment implements AbsListView.OnScrollListener {
	/**
	 * Results are posted here so that fragment state and views are only changed on the main
	 * thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private String mPreferredPkg = null;
	/**
	 * Items per page, and also the size below which a page counts as the last one.
	 */
	private int mPageSize = DEFAULT_PAGE_ITEM_NUM;
	private boolean mShowPoster = true;
	private final ArrayList<RemotePkgInfo> mInternalPosters = new ArrayList<RemotePkgInfo>();
	private final ArrayList<ThemeInfo> mInternalThemes = new ArrayList<ThemeInfo>();
	/**
	 * Base URL read from resources in startWorking; request paths and relative image paths are
	 * appended to it.
	 */
	private String mServer;
	/**
	 * 1-based number of the page to request next; it stays 1 until the first page arrives, and
	 * onScroll relies on that to wait for it.
	 */
	private int mNextPage = 1;
	/**
	 * True from the moment a request starts until its result is handled on the main thread.
	 */
	private boolean mFetching = false;
	private boolean mLastPage = false;

	@Override
	protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateViewImpl(inflater, container, savedInstanceState);
		// Must follow the super call, which creates mAdapter and mListView.
		mAdapter.needShowInstalled(true);
		mListView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void setOnlineInfos(String preferredPkg, int loadPageSize, boolean showPoster,
			ArrayList<RemotePkgInfo> internalPosters, ArrayList<ThemeInfo> internalThemes) {
		mPreferredPkg = preferredPkg;
		// Zero or negative sizes fall back to the default.
		mPageSize = loadPageSize > 0 ? loadPageSize : DEFAULT_PAGE_ITEM_NUM;
		mShowPoster = showPoster;
		// Copied into this fragment's own lists, so later changes to the caller's lists have no
		// effect.
		mInternalPosters.clear();
		if (internalPosters != null) {
			mInternalPosters.addAll(internalPosters);
		}
		mInternalThemes.clear();
		if (internalThemes != null) {
			mInternalThemes.addAll(internalThemes);
		}
	}

	/** Shows the preferred and internal items, then fetches the first page and the posters. */
	@Override
	public void startWorking() {
		// The loading view stays up until the first page result is handled.
		showUI(UI_LOADING);
		mServer = mContext.getString(R.string.remote_theme_server);
		mThemes.clear();
		// The preferred theme goes first; building it needs both a package and a listener.
		ThemeInfo preferred = mPreferredPkg == null || mListener == null ? null : mListener.onCompatFragmentCreateThemeInfo(mPreferredPkg);
		if (preferred != null) {
			mThemes.add(preferred);
		}
		mThemes.addAll(mInternalThemes);
		mPosters.clear();
		// Without posters the poster row is skipped unless a poster ad is set.
		if (mShowPoster) {
			mPosters.addAll(mInternalPosters);
			fetchPosters();
		}
		// Rebuilds the rows so the local items are in place while the page loads.
		updateRows();
		// Paging restarts from the first page on each start.
		mNextPage = 1;
		mLastPage = false;
		fetchPage();
	}

	private void fetchPage() {
		// Set before the thread starts, so onScroll cannot launch a second request meanwhile.
		mFetching = true;
		// Example: page 2 with size 20 requests the base URL followed by themes?page=2&size=20.
		final String url = mServer + "themes?page=" + mNextPage + "&size=" + mPageSize;
		new Thread(() -> {
			long start = System.currentTimeMillis();
			// A one-slot array lets get pass the HTTP code or exception name back out of the
			// thread.
			String[] status = new String[1];
			JSONArray page = get(url, status);
			long cost = System.currentTimeMillis() - start;
			ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
			// A failed request leaves page null, so no themes are parsed.
			for (int i = 0; page != null && i < page.length(); i++) {
				JSONObject item = page.optJSONObject(i);
				ThemeInfo info = new ThemeInfo();
				info.mPkgName = item.optString("pkg");
				info.mName = item.optString("name");
				// Preview paths in the response are relative to the server base.
				info.mPreviewSUrl = mServer + item.optString("preview");
				themes.add(info);
			}
			// Null instead of an empty list tells onPageFetched that the request failed, so the
			// page counter does not advance.
			MAIN.post(() -> onPageFetched(page == null ? null : themes, cost, status[0]));
		}).start();
	}

	private void onPageFetched(ArrayList<ThemeInfo> themes, long cost, String status) {
		// Cleared first, so a later scroll can request again after a failed later page.
		mFetching = false;
		if (mListener == null) {
			return;
		}
		// Timing and status are reported for every result, whether it succeeded or failed.
		mListener.onCompatFragmentThemeListFetchTimeStat(cost);
		mListener.onCompatFragmentThemeListFetchStatusStat(status);
		if (themes != null) {
			mNextPage++;
			// A page shorter than mPageSize ends paging: with size 20, 20 items keep it going and
			// 13 stop it.
			mLastPage = themes.size() < mPageSize;
			PackageManager pm = mContext.getPackageManager();
			for (ThemeInfo info : themes) {
				// Skips the preferred package, which is already first in the list.
				if (!info.mPkgName.equals(mPreferredPkg)) {
					try {
						// The package manager lookup marks the theme installed;
						// NameNotFoundException means it is not.
						info.mInstalled = pm.getPackageInfo(info.mPkgName, 0) != null;
					} catch (PackageManager.NameNotFoundException e) {
						info.mInstalled = false;
					}
					mThemes.add(info);
				}
			}
			updateRows();
		}
		// The host is told when no themes exist at all after a result, for example a failed first
		// page with no local items.
		if (mThemes.isEmpty()) {
			mListener.onCompatFragmentThemeFetchNoData();
		}
		// Calls the base startWorking, not this override, to choose UI_NORMAL or UI_NO_DATA
		// without fetching again.
		super.startWorking();
	}

	private void fetchPosters() {
		new Thread(() -> {
			JSONArray list = null;
			// Up to SUGGEST_RETRY_COUNT + 1 attempts, stopping at the first parsed body.
			for (int i = 0; list == null && i <= SUGGEST_RETRY_COUNT; i++) {
				list = get(mServer + "posters", new String[1]);
			}
			ArrayList<RemotePkgInfo> posters = new ArrayList<RemotePkgInfo>();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				RemotePkgInfo info = new RemotePkgInfo();
				info.mPkgName = item.optString("pkg");
				// Poster paths are relative to the server base.
				info.mPosterUrl = mServer + item.optString("poster");
				posters.add(info);
			}
			// The list is handed over even when empty; the internal posters are added on the main
			// thread.
			MAIN.post(() -> onPostersFetched(posters));
		}).start();
	}

	/** The internal posters come first; the host filters the whole list. */
	private void onPostersFetched(ArrayList<RemotePkgInfo> posters) {
		// The result is dropped when no listener is set.
		if (mListener == null) {
			return;
		}
		// The internal posters come before the fetched ones.
		posters.addAll(0, mInternalPosters);
		// The host may remove posters in place, as ExampleActivity does for installed packages.
		mListener.onCompatFragmentApplySuggestPosterPolicy(posters);
		// Replaces the unfiltered internal posters that startWorking showed with the filtered
		// list.
		mPosters.clear();
		mPosters.addAll(posters);
		updateRows();
	}

	/** Runs off the main thread: the body as JSON, or null with the failure in status[0]. */
	private static JSONArray get(String url, String[] status) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s connect and read timeouts bound each attempt.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			// The status holds the HTTP code even when it is not 200.
			status[0] = String.valueOf(code);
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// With the \\A delimiter, next() returns the whole stream as one token.
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			JSONArray body = new JSONArray(scanner.next());
			scanner.close();
			return body;
		} catch (Exception e) {
			// Any failure, including bad JSON or an empty body, is reported as the exception's
			// simple class name.
			status[0] = e.getClass().getSimpleName();
			return null;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fetches only when idle, not finished, past the first page, and the last row is visible:
		// first 10 plus visible 6 reaches a total of 16.
		if (!mFetching && !mLastPage && mNextPage > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			fetchPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
