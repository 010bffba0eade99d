/*
 * A test host for the theme fragments. It adds the fragment named by the intent extra into a
 * generated container and registers itself as listener. When asked for config, it feeds every
 * setter with sample themes, an ads row, a poster ad and an internal poster, then calls
 * startWorking. Every callback is printed and appended to mCalls, so a test can check their order
 * and arguments.
 */
package com.lantavel.common.remotemodule.example;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.ui.themestyle.AdsViewHolder;
import com.lantavel.common.remotemodule.ui.themestyle.ThemeFragment;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The host's part: embeds the fragment named in the intent, feeds it and prints each callback. */
public class ExampleActivity extends FragmentActivity implements ThemeFragment.ThemeFragmentListener {
	public static final String EXTRA_FRAGMENT = "fragment";
	public static final String EXTRA_PREFERRED = "preferred";
	/**
	 * An absolute file URL prefix resolved against the working directory; each preview name is
	 * appended to it.
	 */
	public static final String PREVIEWS = "file://" + new File("stubs/themes").getAbsolutePath() + "/";
	/**
	 * Callback log in arrival order, for tests to assert on.
	 */
	public final ArrayList<String> mCalls = new ArrayList<String>();
	public final Drawable mLoading = new ColorDrawable(Color.LTGRAY);
	public final Drawable mError = new ColorDrawable(Color.RED);
	public ThemeFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// A generated id gives the fragment a container to be added to.
		container.setId(View.generateViewId());
		setContentView(container);
		mFragment = ThemeFragment.makeAndAddFragment(this, container.getId(), getIntent().getStringExtra(EXTRA_FRAGMENT));
		mFragment.setListener(this);
	}

	private void log(String call) {
		System.out.println("callback: " + call);
		mCalls.add(call);
	}

	static ThemeInfo theme(String pkg, String name, String preview) {
		ThemeInfo info = new ThemeInfo();
		info.mPkgName = pkg;
		info.mName = name;
		info.mPreviewSUrl = PREVIEWS + preview;
		return info;
	}

	/** Each fragment takes the setters it supports; the others do nothing. */
	public void onCompatFragmentConfig() {
		log("config");
		// A null progress drawable keeps the bar's own drawable.
		mFragment.setUIDrawables(new ColorDrawable(0xffeeeeee), new ColorDrawable(Color.WHITE), null, mLoading, mError);
		mFragment.setLocalThemes("com.example.theme.held", new ArrayList<ThemeInfo>(Arrays.asList(
				theme("com.example.theme.aurora", "Aurora", "a.png"), theme("com.example.theme.breeze", "Breeze", "b.png"),
				theme("com.example.theme.missing", "Missing", "missing.png"))));
		// Marks Breeze as used; updateRows clears mUsed on the other themes.
		mFragment.setCurrentTheme("com.example.theme.breeze");
		AdsInfo ads = new AdsInfo();
		// A 1000x500 poster size, which onCompatFragmentBindAds logs as 1000x500.
		ads.mPosterWidth = 1000;
		ads.mPosterHeight = 500;
		mFragment.setAdsInfo(ads);
		// Fragments that keep this ad get a poster row even without posters.
		mFragment.setPosterAdsInfo(new RemoteAdsInfo());
		RemotePkgInfo poster = new RemotePkgInfo();
		poster.mPkgName = "com.example.theme.house";
		poster.mPosterUrl = PREVIEWS + "p3.png";
		// Page size 4, posters shown, one internal poster and no internal themes; the preferred
		// package is null when the extra is absent.
		mFragment.setOnlineInfos(getIntent().getStringExtra(EXTRA_PREFERRED), 4, true,
				new ArrayList<RemotePkgInfo>(Arrays.asList(poster)), null);
		mFragment.startWorking();
	}

	public ThemeInfo onCompatFragmentCreateThemeInfo(String pkg) {
		log("createThemeInfo " + pkg);
		// The name is the last package segment, so com.example.theme.held becomes held, and the
		// preview is d.png.
		return theme(pkg, pkg.substring(pkg.lastIndexOf('.') + 1), "d.png");
	}

	/** Drops the posters of installed packages. */
	public void onCompatFragmentApplySuggestPosterPolicy(ArrayList<RemotePkgInfo> suggestPosters) {
		// Walks backwards so that removing index i does not shift the entries still to be visited.
		for (int i = suggestPosters.size() - 1; i >= 0; i--) {
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so any package it finds is removed.
				getPackageManager().getPackageInfo(suggestPosters.get(i).mPkgName, 0);
				suggestPosters.remove(i);
			} catch (PackageManager.NameNotFoundException e) {
				// not installed: keep it
			}
		}
		// Logs how many posters remain after filtering.
		log("posterPolicy " + suggestPosters.size());
	}

	public void onCompatFragmentSuggestPosterClick(String pkg) {
		log("posterClick " + pkg);
	}

	public void onCompatFragmentThemeClick(ThemeInfo themeInfo) {
		log("themeClick " + themeInfo.mPkgName);
	}

	public void onCompatFragmentThemeFetchNoData() {
		log("fetchNoData");
	}

	public void onCompatFragmentThemeListFetchTimeStat(long costtime) {
		log("fetchTime " + costtime);
	}

	public void onCompatFragmentThemeListFetchStatusStat(String status) {
		log("fetchStatus " + status);
	}

	public void onCompatFragmentThemeImgFetchStat(int success, int fail) {
		log("imgFetchStat " + success + " " + fail);
	}

	public void onCompatFragmentBindAds(AdsViewHolder holder, AdsInfo adsInfo, ImageLoadingListener listener) {
		holder.mTvTitle.setText("Example ad");
		holder.mTvDesc.setText("Bound by the host");
		holder.mActionView.setText("Open");
		((ImageView) holder.mIvPoster).setImageDrawable(new ColorDrawable(Color.DKGRAY));
		log("bindAds " + adsInfo.mPosterWidth + "x" + adsInfo.mPosterHeight);
	}

	public void onCompatFragmentBindPosterAds(ViewGroup view, RemoteAdsInfo adsInfo, ImageLoadingListener listener) {
		TextView ad = new TextView(this);
		ad.setText("Poster ad");
		// Fills the empty ad page that the adapter created; the unbind callback empties it again.
		view.addView(ad);
		log("bindPosterAds");
	}

	public void onCompatFragmentUnBindPosterAds(ViewGroup view, RemoteAdsInfo adsInfo) {
		// Clears what the bind callback added, so the page can be dropped or reused empty.
		view.removeAllViews();
		log("unbindPosterAds");
	}

	public void onCompatFragmentLoadImgDone(String uri, boolean success) {
		log("loadImgDone " + uri + " " + success);
	}
}
