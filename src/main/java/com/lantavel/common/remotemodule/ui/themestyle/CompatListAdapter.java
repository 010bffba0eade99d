/*
 * Feeds a ListView with three kinds of row, chosen by each CompatItem's mType: 0 is a swipeable
 * SuggestPoster, 1 is a pair of theme preview cells, and 2 is an ad card. getView inflates the
 * layout for a row or reuses the recycled one, then finds its view holder through the view tag and
 * fills it. Theme previews load through ImageLoaderWrapper with this adapter as the
 * ImageLoadingListener. Those callbacks swap the loading, error and loaded images, and they time
 * network fetches in ImageFetchStats. Clicks, poster and ad binding, and finished loads are passed
 * to the CompatAdapterListener. release() drops that listener and the drawables, so later
 * callbacks do nothing.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;
import com.lantavel.common.remotemodule.ui.R;
import com.lantavel.common.remotemodule.ui.utils.ImageFetchStats;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Acts as the adapter, the click handler for theme covers, the recycler hook that cancels stale
 * work, the image-load listener and the SuggestPoster callback target, so all row events end here.
 */
public class CompatListAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.RecyclerListener, ImageLoadingListener, SuggestPosterAdapter.PosterAdapterListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private CompatAdapterListener mCompatListAdapterListener;

    private ArrayList<CompatItem> mCompatDataList;
    private int mThemeWidth;
    private int mThemeHeight;
    private Drawable mPosterBk;
    private Drawable mThemeBk;
    private Drawable mLoadingBk;
    private Drawable mLoadingIcon;
    private Drawable mLoadErrorIcon;
    private RemotePkgInfo mPosterAds = null;
    private float mPosterRatio;
    private boolean mNeedShowTitle;
    private boolean mNeedShowInstalled;
    private ImageFetchStats mImageFetchStats;

    public CompatListAdapter(Context context, ArrayList<CompatItem> compatDataList, Drawable posterBk, Drawable themeBk,
            Drawable loadingBk, Drawable loadingIcon, Drawable loadErrorIcon,
            boolean needShowTitle, boolean needShowInstalled, ImageFetchStats imageFetchStats) {
        // Holding only the application context keeps the adapter from referencing the caller's
        // Activity; it is also used to inflate every row.
        mContext = context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mCompatDataList = compatDataList;
        mPosterBk = posterBk;
        mThemeBk = themeBk;
        mLoadingBk = loadingBk;
        mLoadingIcon = loadingIcon;
        mLoadErrorIcon = loadErrorIcon;
        mNeedShowTitle = needShowTitle;
        mNeedShowInstalled = needShowInstalled;
        mImageFetchStats = imageFetchStats;
    }

    /**
     * After this, every listener check below fails, so clicks and load results are dropped, and
     * load callbacks set null loading and error images.
     */
    public void release() {
        mCompatListAdapterListener = null;
        mPosterBk = null;
        mThemeBk = null;
        mLoadingBk = null;
        mLoadingIcon = null;
        mLoadErrorIcon = null;
        mImageFetchStats = null;
    }

    /**
     * Rebinding through notifyDataSetChanged sends the new drawables to visible rows via
     * setupItemBk.
     */
    public void setItemBk(Drawable posterBk, Drawable themeBk){
        mPosterBk = posterBk;
        mThemeBk = themeBk;

        notifyDataSetChanged();
    }

    /**
     * There is no rebind here; the new drawables show up in the next load callback or the next
     * poster setup.
     */
    public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon, Drawable loadErrorIcon){
        mLoadingBk = loadingBk;
        mLoadingIcon = loadingIcon;
        mLoadErrorIcon = loadErrorIcon;
    }

    public void setCompatListAdapterListener(CompatAdapterListener compatListAdapterListener){
        this.mCompatListAdapterListener = compatListAdapterListener;
    }

    /**
     * There is no rebind here either. Both values start at 0, so theme rows bound before this call
     * get 0 by 0 layout params in adjustThemeSize.
     */
    public void setThemeSize(int width, int height){
        mThemeWidth = width;
        mThemeHeight = height;
    }

    /**
     * A ratio of 0 or less is ignored in setupPoster, which leaves the poster's own ratio in
     * place.
     */
    public void setPosterRatio(float posterRatio){
        mPosterRatio = posterRatio;
        notifyDataSetChanged();
    }

    public void needShowInstalled(boolean need){
        mNeedShowInstalled = need;
        notifyDataSetChanged();
    }
    public void needShowTitle(boolean need){
        mNeedShowTitle = need;
        notifyDataSetChanged();
    }

    /**
     * Used only on the next poster bind; no refresh is triggered.
     */
    public void setPosterAdsInfo(RemotePkgInfo adsInfo){
        mPosterAds = adsInfo;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return mCompatDataList == null ? 0 : mCompatDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // An index outside a non-null list throws from ArrayList.get; only a null list returns
        // null.
        return mCompatDataList == null ? null : mCompatDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // An out-of-range position gets a row that ListView never recycles. Any real mType must
        // stay within 0..2, since getViewTypeCount returns 3.
        int type = AdapterView.ITEM_VIEW_TYPE_IGNORE;
        if(mCompatDataList != null && position < mCompatDataList.size()){
            type = mCompatDataList.get(position).mType;
        }
        return type;
    }

    @Override
    public int getViewTypeCount(){
        // poster, theme and ads rows
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        // When any check in this chain fails, convertView is returned as it came.
        if(mCompatDataList != null && position >= 0 && position < mCompatDataList.size()){
            CompatItem compatItem = mCompatDataList.get(position);
            if(compatItem != null){
                // Type 1 rows show two themes side by side and need a non-empty mThemeInfos array.
                if(1 == compatItem.mType){
                    ThemeViewHolder viewHolder;
                    if(compatItem.mThemeInfos != null && compatItem.mThemeInfos.length > 0){
                        if(convertView == null) {
                            contentView = mLayoutInflater.inflate(R.layout.remote_compat_theme_list_item, null);
                            viewHolder = initThemeViewHolder(contentView);
                        } else{
                            contentView = convertView;
                            // A recycled view should carry the holder set in initThemeViewHolder.
                            // If the tag is some other type, the cast fails and the row is left
                            // unbound.
                            try {
                                viewHolder = (ThemeViewHolder) contentView.getTag();
                            } catch (Exception e) {
                                e.printStackTrace();
                                viewHolder = null;
                            }
                        }
                        
                        if(viewHolder != null) {
                            // The first ThemeInfo fills the left cell and the second fills the
                            // right cell. A null entry hides its cell in setupThemeView.
                            setupThemeView(viewHolder.mView1, compatItem.mThemeInfos[0]);
                            setupThemeView(viewHolder.mView2, compatItem.mThemeInfos[1]);
                            // The outer container is resized on every bind, so a change from
                            // setThemeSize reaches recycled rows.
                            adjustThemeSize(viewHolder.mItemContainer);
                        }
                    } 
                } else if(0 == compatItem.mType){
                    PosterViewHolder viewHolder;
                    if(compatItem.mPosterList != null){
                        if(convertView == null) {
                            contentView = mLayoutInflater.inflate(R.layout.remote_compat_poster_list_item, null);
                            viewHolder = initPosterViewHolder(contentView);
                        } else{
                            contentView = convertView;
                            try {
                                viewHolder = (PosterViewHolder) contentView.getTag();
                            } catch (Exception e) {
                                e.printStackTrace();
                                viewHolder = null;
                            }
                        }

                        if(viewHolder != null) {
                            setupPoster(viewHolder.mSuggestPoster, compatItem.mPosterList);
                        }
                    }
                } else if(2 == compatItem.mType){
                    AdsViewHolder viewHolder;
                    if(compatItem.mAdsInfo != null){
                        if(convertView == null) {
                            contentView = mLayoutInflater.inflate(R.layout.remote_compat_ads_item, null);
                            viewHolder = initAdsViewHolder(contentView);
                        } else{
                            contentView = convertView;
                            try {
                                viewHolder = (AdsViewHolder) contentView.getTag();
                            } catch (Exception e) {
                                e.printStackTrace();
                                viewHolder = null;
                            }
                        }

                        if(viewHolder != null) {
                            setupAdsInfo(viewHolder, compatItem.mAdsInfo);
                        }
                    }
                }
            }
        }
        return contentView;
    }

    /**
     * Looks up every child view once and stores the holder as the row's tag, so later binds skip
     * findViewById. Any id missing from the layout leaves a null field, which setupThemeView
     * checks.
     */
    private ThemeViewHolder initThemeViewHolder(View contentView){
        ThemeViewHolder holder = new ThemeViewHolder();
        holder.mItemContainer = contentView.findViewById(R.id.remote_compat_theme_container);
        holder.mView1.mContainer = contentView.findViewById(R.id.remote_compat_theme_container1);
        holder.mView1.mIvPreview = (ImageView) contentView.findViewById(R.id.remote_compat_theme_list_img);
        holder.mView1.mTvTitle = (TextView)contentView.findViewById(R.id.remote_compat_theme_list_title);
        holder.mView1.mIvSelected = (ImageView)contentView.findViewById(R.id.remote_compat_theme_list_selected);
        holder.mView1.mIvInstalled = (ImageView)contentView.findViewById(R.id.remote_compat_theme_list_downloaded);
        holder.mView1.mCoverView = contentView.findViewById(R.id.remote_compat_theme_cover);

        holder.mView2.mContainer = contentView.findViewById(R.id.remote_compat_theme_container2);
        holder.mView2.mIvPreview = (ImageView)contentView.findViewById(R.id.remote_compat_theme_list_img2);
        holder.mView2.mTvTitle = (TextView)contentView.findViewById(R.id.remote_theme_list_title2);
        holder.mView2.mIvSelected = (ImageView)contentView.findViewById(R.id.remote_compat_theme_list_selected2);
        holder.mView2.mIvInstalled = (ImageView)contentView.findViewById(R.id.remote_compat_theme_list_downloaded2);
        holder.mView2.mCoverView = contentView.findViewById(R.id.remote_compat_theme_cover2);

        contentView.setTag(holder);
        return holder;
    }

    /**
     * Fills one theme cell from a ThemeInfo. The title and installed marker follow the
     * mNeedShowTitle and mNeedShowInstalled flags, and the selected marker follows mUsed.
     */
    private void setupThemeView(ThemeViewHolder.ThemeView themeView, ThemeInfo themeInfo){
        if(themeInfo != null){
            if(themeView.mIvPreview != null && themeInfo.mPreviewSUrl != null){
                boolean shouldLoad = true;
                themeView.mIvPreview.setVisibility(View.VISIBLE);
                // The preview's tag holds the URL only after a successful load (set in
                // onLoadingComplete and cleared when a load starts or fails). A matching tag means
                // the right bitmap is already shown, so the load is skipped. Example: rebinding a
                // row whose tag is "a.jpg" to the same "a.jpg" posts nothing.
                String url = (String)themeView.mIvPreview.getTag();
                if(url != null && url.equals(themeInfo.mPreviewSUrl)){
                    shouldLoad = false;
                }
                if(shouldLoad) {
                    // The adapter is the listener, so the loading, error and done states for this
                    // ImageView come from the callbacks below.
                    ImageLoaderWrapper.postDisplayTask(themeInfo.mPreviewSUrl, themeView.mIvPreview, this, null);
                }
            }
            if(themeView.mTvTitle != null) {
                if (mNeedShowTitle) {
                    themeView.mTvTitle.setText(themeInfo.mName);
                    themeView.mTvTitle.setVisibility(View.VISIBLE);
                } else {
                    themeView.mTvTitle.setVisibility(View.GONE);
                }
            }
            if(themeView.mIvSelected != null){
                themeView.mIvSelected.setVisibility(themeInfo.mUsed ? View.VISIBLE : View.GONE);
            }
            if(themeView.mIvInstalled != null){
                if(mNeedShowInstalled) {
                    themeView.mIvInstalled.setVisibility(themeInfo.mInstalled ? View.VISIBLE : View.GONE);
                } else{
                    themeView.mIvInstalled.setVisibility(View.GONE);
                }
            }
            if(themeView.mCoverView != null){
                themeView.mCoverView.setVisibility(View.VISIBLE);
                themeView.mCoverView.setTag(themeInfo); // set data
                // onClick reads the ThemeInfo back from this tag, so the clicked cover always
                // reports its current data, even after the view is recycled.
                themeView.mCoverView.setOnClickListener(this);
            }
            if(themeView.mContainer != null){
                setupItemBk(themeView.mContainer, mThemeBk);
                themeView.mContainer.setVisibility(View.VISIBLE);
            }
        } else{
            if(themeView.mContainer != null) {
                // INVISIBLE rather than GONE keeps the empty right cell's space, so a lone theme
                // in the last row keeps the same width as a full row.
                themeView.mContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private PosterViewHolder initPosterViewHolder(View contentView){
        PosterViewHolder holder = new PosterViewHolder();
        holder.mSuggestPoster = (SuggestPoster) contentView.findViewById(R.id.remote_suggest_poster);

        contentView.setTag(holder);
        return holder;
    }

    /**
     * Gives the carousel its list, ad, indicators, loading drawables, background and ratio, then
     * registers this adapter for its click and ad-binding callbacks.
     */
    private void setupPoster(SuggestPoster suggestPoster, ArrayList<RemotePkgInfo> posterList){
        if(suggestPoster != null) {
            Resources res = mContext.getResources();
            suggestPoster.setPosterAds(mPosterAds);
            suggestPoster.setSuggestList(posterList);
            // Both indicator drawables are fetched from resources again on every bind.
            suggestPoster.setIndicatorDrawable(res.getDrawable(R.drawable.remote_suggest_poster_indicator_normal), res.getDrawable(R.drawable.remote_suggest_poster_indicator_selected));
            suggestPoster.setLoadingRes(mLoadingBk, mLoadingIcon, mLoadErrorIcon);
            // Unlike setupItemBk, a null poster background is skipped here, so the poster keeps
            // whatever background it already has.
            if(mPosterBk != null) {
                setupItemBk(suggestPoster, mPosterBk);
            }
            if(mPosterRatio > 0.f) {
                suggestPoster.setImgRatio(mPosterRatio);
            }
            suggestPoster.setPosterAdapterListener(this);
        }
    }

    /**
     * The inflated root is the ad container itself and is cast to ViewGroup. The other children
     * are looked up by id, and the listener fills them in onBindAds.
     */
    private AdsViewHolder initAdsViewHolder(View contentView){
        AdsViewHolder holder = new AdsViewHolder();
        holder.mAdsContainer = (ViewGroup)contentView;
        holder.mPosterContainer = contentView.findViewById(R.id.remote_compat_ads_poster_container);
        holder.mAdsTagContainer = (ViewGroup)contentView.findViewById(R.id.remote_compat_ads_tag_container);
        holder.mIvAdsTag = (ImageView)contentView.findViewById(R.id.remote_compat_ads_tag);
        holder.mIvPoster = contentView.findViewById(R.id.remote_compat_ads_poster);
        holder.mIvIcon = (ImageView)contentView.findViewById(R.id.remote_compat_ads_icon);
        holder.mTvTitle = (TextView)contentView.findViewById(R.id.remote_compat_ads_title);
        holder.mTvDesc = (TextView)contentView.findViewById(R.id.remote_compat_ads_desc);
        holder.mActionView = (TextView)contentView.findViewById(R.id.remote_compat_ads_action);

        contentView.setTag(holder);
        return holder;
    }

    /**
     * The ad card uses the theme background. It is sized before the listener binds content, so the
     * listener sees the final poster layout params.
     */
    private void setupAdsInfo(AdsViewHolder viewHolder, AdsInfo adsInfo){
        setupItemBk(viewHolder.mAdsContainer, mThemeBk);
        adjustAdsPosterSize(viewHolder, adsInfo);
        if(mCompatListAdapterListener != null){
            mCompatListAdapterListener.onBindAds(viewHolder, adsInfo, this);
        }
    }

    /**
     * Uses the existing params type when there is one. FrameLayout params are created only when
     * the view has none.
     */
    private void adjustThemeSize(View itemView){
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if(lp != null){
            lp.width = mThemeWidth;
            lp.height = mThemeHeight;
        } else{
            lp = new FrameLayout.LayoutParams(mThemeWidth, mThemeHeight);
        }
        itemView.setLayoutParams(lp);
    }

    /**
     * Keeps the ad poster's aspect ratio at the view's measured width. Example: a 1200 by 600
     * poster has ratio 2.0, so a measured width of 720 gives a height of 360.
     */
    private void adjustAdsPosterSize(AdsViewHolder viewHolder, AdsInfo adsInfo){
        View view = viewHolder.mPosterContainer;
        float targetRatio = (float) adsInfo.mPosterWidth / (float) adsInfo.mPosterHeight;
        // A FrameAdsContainer is given the ratio directly, so it can size itself before it is
        // measured.
        if(view instanceof FrameAdsContainer){
            ((FrameAdsContainer)view).setRatio(targetRatio);
        }
        int dstW = view.getMeasuredWidth();
        // Before the first layout pass the measured width is 0, and the resize is skipped; only a
        // view that has been measured gets explicit width and height.
        if(view != null && dstW > 0 && adsInfo.mPosterWidth > 0 && adsInfo.mPosterHeight > 0) {
            int dstH = (int) (dstW / targetRatio);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(dstW, dstH);
            } else {
                lp.width = dstW;
                lp.height = dstH;
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * Gives a row a background under a view-tag key. A null drawable clears the background.
     */
    private void setupItemBk(View itemView, Drawable bk){
        if(itemView != null) {
            if (bk == null) {
                itemView.setBackgroundDrawable(bk);
            } else {
                try {
                    // only set the cloned background once per view
                    Drawable cloneBk = (Drawable) itemView.getTag(R.integer.remote_item_bk_tag_key);
                    if (cloneBk == null) {
                        // Each view gets its own copy from LocalResUtils.cloneDrawableWithState,
                        // not the shared drawable instance.
                        cloneBk = LocalResUtils.cloneDrawableWithState(mContext, bk);
                        itemView.setBackgroundDrawable(cloneBk);
                        // The tag stores the source drawable and serves as the marker that the
                        // check above looks for.
                        itemView.setTag(R.integer.remote_item_bk_tag_key, bk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the two cover views get this adapter as their click listener; clicks from any other
        // id are ignored.
        if(id == R.id.remote_compat_theme_cover || id == R.id.remote_compat_theme_cover2){
            if(mCompatListAdapterListener != null && view.getTag() != null) {
                ThemeInfo themeInfo;
                try {
                    // If the tag is not a ThemeInfo, the listener is still called, with null.
                    themeInfo = (ThemeInfo) view.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    themeInfo = null;
                }
                mCompatListAdapterListener.onThemeClick(themeInfo);
            }
        }
    }

    /**
     * Called back by SuggestPoster and passed to the host listener. It does nothing when no
     * listener is set or after release().
     */
    public void onPosterClick(String pkgName) {
        if(mCompatListAdapterListener != null){
            mCompatListAdapterListener.onPosterClick(pkgName);
        }
    }

    /**
     * Passes along the poster's ad container and its image-load handler, so the host fills the ad
     * inside the carousel.
     */
    public void onBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo, ImageLoadingListener imageLoadingHandler){
        if(mCompatListAdapterListener != null){
            mCompatListAdapterListener.onBindPosterAds(adsContainer, adsInfo, imageLoadingHandler);
        }
    }
    public void onUnBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo){
        if(mCompatListAdapterListener != null){
            mCompatListAdapterListener.onUnBindPosterAds(adsContainer, adsInfo);
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            // Pending preview loads are cancelled, so a late bitmap cannot land on a view already
            // reused for another row.
            if (tag instanceof ThemeViewHolder) {
                ThemeViewHolder viewHolder = (ThemeViewHolder) tag;
                if (viewHolder != null) {
                    if(viewHolder.mView1 != null) {
                        ImageLoaderWrapper.cancelLoadTask(viewHolder.mView1.mIvPreview);
                    }
                    if(viewHolder.mView2 != null) {
                        ImageLoaderWrapper.cancelLoadTask(viewHolder.mView2.mIvPreview);
                    }
                }
            } else if(tag instanceof PosterViewHolder){
                PosterViewHolder viewHolder = (PosterViewHolder) tag;
                if (viewHolder != null) {
                    viewHolder.mSuggestPoster.clean();
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if(view instanceof ImageView){
            ImageView imageView = (ImageView)view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundDrawable(mLoadingBk);
            imageView.setImageDrawable(mLoadingIcon);
            // Clearing the URL tag means a rebind during a pending load posts the load again,
            // because setupThemeView sees no match.
            imageView.setTag(null);
        }

        // Only fetches that do not come from the disk cache are timed. Any earlier sample for the
        // same URL is cancelled first, so a repeated load restarts the clock.
        if(mImageFetchStats != null && !ImageLoaderWrapper.isUrlFromDiskCache(imageUri)) {
            mImageFetchStats.cancelSample(imageUri);
            mImageFetchStats.startSample(imageUri, System.currentTimeMillis());
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if(view instanceof ImageView){
            ImageView imageView = (ImageView)view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundDrawable(mLoadingBk);
            imageView.setImageDrawable(mLoadErrorIcon);
            imageView.setTag(null);
        }

        // The sample is closed only when isSampleWaitComplete passes for this URL. Among failures,
        // only network errors are reported to the listener.
        if(mImageFetchStats != null && mImageFetchStats.isSampleWaitComplete(imageUri)) {
            mImageFetchStats.completeSample(imageUri, System.currentTimeMillis(), false);
            if(ImageLoaderWrapper.isNetworkError(failReason) && mCompatListAdapterListener != null){
                mCompatListAdapterListener.onLoadImgDone(imageUri, false);
            }
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if(view instanceof ImageView){
            ImageView imageView = (ImageView)view;
            if(loadedImage != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(loadedImage);
                imageView.setBackgroundDrawable(null);
                // Recording the URL lets setupThemeView skip reloading this image when the row is
                // rebound.
                imageView.setTag(imageUri);
            }
        }

        // Successful loads pass the same isSampleWaitComplete check as failures and always report
        // success to the listener.
        if(mImageFetchStats != null && mImageFetchStats.isSampleWaitComplete(imageUri)) {
            mImageFetchStats.completeSample(imageUri, System.currentTimeMillis(), true);
            if(mCompatListAdapterListener != null){
                mCompatListAdapterListener.onLoadImgDone(imageUri, true);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * One theme row: the outer container sized by adjustThemeSize and two cells created with the
     * holder, so mView1 and mView2 are never null.
     */
    private class ThemeViewHolder {
        View mItemContainer;
        ThemeView mView1 = new ThemeView();
        ThemeView mView2 = new ThemeView();
        private class ThemeView{
            View mContainer;
            ImageView mIvPreview;
            TextView mTvTitle;
            ImageView mIvSelected;
            ImageView mIvInstalled;
            View mCoverView;
        }
    }

    private class PosterViewHolder{
        SuggestPoster mSuggestPoster;
    }

    /**
     * Implemented by the host. The adapter calls every method only when a listener is set and
     * release() has not run.
     */
    public interface CompatAdapterListener{
        public void onThemeClick(ThemeInfo themeInfo);
        public void onPosterClick(String pkgName);
        public void onBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo, ImageLoadingListener imageLoadingHandler);
        /**
         * Gets the holder, the ad data and this adapter as the image-load listener, so ad images
         * can use the same loading, error and timing handling.
         */
        public void onBindAds(AdsViewHolder viewHolder, AdsInfo adsInfo, ImageLoadingListener imageLoadingHandler);
        public void onUnBindPosterAds(ViewGroup adsContainer, RemoteAdsInfo adsInfo);
        public void onLoadImgDone(String url, boolean success);
    }
}
