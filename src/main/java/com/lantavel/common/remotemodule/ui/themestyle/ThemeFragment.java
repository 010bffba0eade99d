/*
 * Abstract base for the theme-list fragments: a static factory picks one of four concrete
 * subclasses by class name and puts it in a container through the support fragment manager. The
 * base fixes the create-view and destroy lifecycle as final methods that delegate to Impl hooks.
 * The setters for online data, local themes, UI styles and ads are empty defaults that subclasses
 * override. A host-supplied listener receives the config callback, clicks, fetch statistics and
 * ad-binding requests. The listener should be set before the view is created so that
 * onCompatFragmentConfig fires.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.utils.Utils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public abstract class ThemeFragment extends Fragment {
	protected static final int DEFAULT_PAGE_ITEM_NUM = 10;
	protected static final int SUGGEST_RETRY_COUNT = 3;
	protected static final int UI_NORMAL = 0;
	protected static final int UI_LOADING = 1;
	protected static final int UI_NO_DATA = 2;
	
	/**
	 * Stays false until onCreate copies it from Utils.isDebugBuild.
	 */
	protected boolean mIsDebug = false;
	/**
	 * Holds the application context rather than the activity. It is valid only between onCreate
	 * and onDestroy, which nulls it.
	 */
	protected Context mContext = null;
	protected ThemeFragmentListener mListener = null;

	public static interface ThemeFragmentListener {
		public void onCompatFragmentConfig();
		public ThemeInfo onCompatFragmentCreateThemeInfo(String pkg);
		public void onCompatFragmentApplySuggestPosterPolicy(ArrayList<RemotePkgInfo> suggestPosters);
		public void onCompatFragmentSuggestPosterClick(String pkg);
		public void onCompatFragmentThemeClick(ThemeInfo themeInfo);
		public void onCompatFragmentThemeFetchNoData();
		public void onCompatFragmentThemeListFetchTimeStat(long costtime);
		public void onCompatFragmentThemeListFetchStatusStat(String status);
		public void onCompatFragmentThemeImgFetchStat(int success, int fail);
		
		public void onCompatFragmentBindAds(AdsViewHolder holder, AdsInfo adsInfo, ImageLoadingListener listener);
		public void onCompatFragmentBindPosterAds(ViewGroup view, RemoteAdsInfo adsInfo, ImageLoadingListener listener);
		public void onCompatFragmentUnBindPosterAds(ViewGroup view, RemoteAdsInfo adsInfo);
		
		public void onCompatFragmentLoadImgDone(String uri, boolean success);
	}

	/**
	 * Matches against fully qualified names from getName, so a simple class name yields null, as
	 * does a null activity. A non-FragmentActivity host throws instead. replace swaps out whatever
	 * fragment the container held. commit is asynchronous, so the returned fragment has not run
	 * onCreate yet, and calling setListener on it right away still catches the config callback.
	 */
	public static ThemeFragment makeAndAddFragment(Activity activity, int containerId, String fragClsName) {
		if (null == activity) {
			return null;
		}
		ThemeFragment frag = null;
		if (OnlineThemeFragment.class.getName().equals(fragClsName)) {
			frag = new OnlineThemeFragment();
		} else if (LocalThemeFragment.class.getName().equals(fragClsName)) {
			frag = new LocalThemeFragment();
		}else if(LocalThemeDoubleAdsFragment.class.getName().equals(fragClsName)){
			frag = new LocalThemeDoubleAdsFragment();
		}else if(LocalThemeSingleAdsFragment.class.getName().equals(fragClsName)){
			frag = new LocalThemeSingleAdsFragment();
		}
		else {
			return null;
		}
		if (activity instanceof FragmentActivity) {
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			FragmentTransaction fTransaction = fm.beginTransaction();
			fTransaction.replace(containerId, frag);
			fTransaction.commit();
		} else {
			throw new RuntimeException();
		}
		return frag;
      
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity().getApplicationContext();
		mIsDebug = Utils.isDebugBuild();
	}
	
	/**
	 * Final so every subclass builds its view in onCreateViewImpl. The config callback then runs
	 * after the view exists, and only if a listener was set.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = onCreateViewImpl(inflater, container, savedInstanceState);
		if (mListener != null) {
			mListener.onCompatFragmentConfig();
		}
		return view;
	}
	
	abstract protected View onCreateViewImpl(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	
	/**
	 * Final so cleanup order is fixed: onDestroyImpl runs before the references are cleared, so
	 * subclasses can still use mContext and mListener there.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		onDestroyImpl();
		
		//free reference
		mContext = null;
		mListener = null;
	}

	protected void onDestroyImpl() {}
	
	public void setListener(ThemeFragmentListener l) {
		this.mListener = l;
	}
	
	/**
	 * Defaults showPoster to true.
	 */
	public final void setOnlineInfos(String preferredPkg, int loadPageSize) {
		setOnlineInfos(preferredPkg, loadPageSize, true);
	}
	
	public final void setOnlineInfos(String preferredPkg, int loadPageSize, boolean showPoster){
		// Passes null for both internal lists.
		setOnlineInfos(preferredPkg, loadPageSize, showPoster, null, null);
	}
	
	public void setOnlineInfos(String preferredPkg, int loadPageSize, boolean showPoster, 
			ArrayList<RemotePkgInfo> internalPosters, ArrayList<ThemeInfo> internalThemes) {}


	public void setUIStyles(boolean poster, boolean theme, boolean controlbar) {}
	public void setUIDrawables(Drawable posterDiv, Drawable themeItemBk, Drawable progressBarIndeter, Drawable itemImgLoading, Drawable  itemImgError) {}
	public void setUISize(float imgAspectRatio, float posterAspectRatio) {}
	
	/**
	 * Wraps the single package in a one-element list. The list is cleared after the call, so a
	 * subclass that keeps the reference will find it empty.
	 */
	public final void setLocalThemes(String holdOnPkg, ArrayList<ThemeInfo> themes) {
		ArrayList<String> packages = new ArrayList<String>(1);
		packages.add(holdOnPkg);
		setLocalThemes(packages, themes);
		packages.clear();
	}

	public void setLocalThemes(ArrayList<String> holdOnPkgs, ArrayList<ThemeInfo> themes){};
	
	public void startWorking() {}
	
	public void setCurrentTheme(String pkg) {}
	
	public void setAdsInfo(AdsInfo adsInfo){}
	
	public void setPosterAdsInfo(RemoteAdsInfo remoteAdsInfo){ }
	
	/**
	 * Uses mContext, so it works only while the fragment is between onCreate and onDestroy.
	 */
	protected void showTip(String tip) {
		Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
	}

	protected void showTip(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
