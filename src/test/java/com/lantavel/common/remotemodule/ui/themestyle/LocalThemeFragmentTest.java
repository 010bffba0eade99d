/*
 * Tests the local fragments as ExampleActivity hosts them, starting each through ExampleRun.start
 * and reading rows of remote_theme_list by child index. ExampleActivity records callbacks as
 * strings in mCalls, and the tests assert on both those strings and their order. The expected
 * theme names come from the example's data. The list sits at the top after start, so child index
 * and row position line up.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import static com.lantavel.common.remotemodule.example.ExampleRun.idleUntil;
import static com.lantavel.common.remotemodule.example.ExampleRun.previewState;
import static com.lantavel.common.remotemodule.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.example.ExampleActivity;
import com.lantavel.common.remotemodule.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The local fragments, with and without ads, as the example hosts them. */
@RunWith(RobolectricTestRunner.class)
public class LocalThemeFragmentTest {
	/**
	 * This is a child index among laid-out rows, not an adapter position, so it returns null for
	 * rows that are not on screen.
	 */
	static View row(ExampleActivity activity, int index) {
		return ((ListView) activity.findViewById(R.id.remote_theme_list)).getChildAt(index);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The first row holds "held" and Aurora, and the second holds Breeze and Missing. The used
	 * marker shows only on Breeze, and a positive height proves the row was measured.
	 */
	@Test
	public void themesTwoToARowHoldOnFirstWithUsedMarker() {
		ExampleActivity activity = start("LocalThemeFragment", null).get();
		View first = row(activity, 0), second = row(activity, 1);
		assertEquals("held", text(first, R.id.remote_compat_theme_list_title));
		assertEquals("Aurora", text(first, R.id.remote_theme_list_title2));
		assertEquals("Breeze", text(second, R.id.remote_compat_theme_list_title));
		assertEquals("Missing", text(second, R.id.remote_theme_list_title2));
		assertEquals(View.VISIBLE, second.findViewById(R.id.remote_compat_theme_list_selected).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.remote_compat_theme_list_selected2).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.remote_compat_theme_list_downloaded).getVisibility());
		assertTrue(first.getHeight() > 0);
	}

	@Test
	public void coverClickReachesListenerWithItsTheme() {
		ExampleActivity activity = start("LocalThemeFragment", null).get();
		// cover2 is the second slot of row 0, which holds Aurora, so the listener must receive
		// Aurora's package.
		row(activity, 0).findViewById(R.id.remote_compat_theme_cover2).performClick();
		assertTrue(activity.mCalls.contains("themeClick com.example.theme.aurora"));
	}

	@Test
	public void previewLoadsAndMissingOneFailsAndIsCounted() {
		// ImageLoader is a singleton shared by every test in the JVM, so cached previews would
		// skip the loading path. The clear is skipped when the loader has not been initialised
		// yet.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
		}
		ActivityController<ExampleActivity> controller = start("LocalThemeFragment", null);
		ExampleActivity activity = controller.get();
		ImageView loaded = (ImageView) row(activity, 1).findViewById(R.id.remote_compat_theme_list_img);
		ImageView missing = (ImageView) row(activity, 1).findViewById(R.id.remote_compat_theme_list_img2);
		// Waits until both slots leave "loading"; the tag of the loaded preview is then its URL.
		assertTrue(idleUntil(() -> !previewState(activity, loaded).equals("loading") && !previewState(activity, missing).equals("loading")));
		assertEquals(ExampleActivity.PREVIEWS + "b.png", loaded.getTag());
		assertEquals("failed", previewState(activity, missing));
		assertTrue(activity.mCalls.contains("loadImgDone " + ExampleActivity.PREVIEWS + "b.png true"));
		assertTrue(activity.mCalls.contains("loadImgDone " + ExampleActivity.PREVIEWS + "missing.png false"));
		// Destroying the activity makes the host record the image stats, which must be the last
		// recorded call.
		controller.destroy();
		assertEquals("imgFetchStat 3 1", activity.mCalls.get(activity.mCalls.size() - 1));
	}

	@Test
	public void makeAndAddFragmentBranches() {
		// A null host and an unknown class name both return null, while a plain Activity host
		// makes the call throw instead.
		assertNull(ThemeFragment.makeAndAddFragment(null, 1, LocalThemeFragment.class.getName()));
		ExampleActivity activity = start("LocalThemeFragment", null).get();
		assertNull(ThemeFragment.makeAndAddFragment(activity, 1, "com.example.NoSuchFragment"));
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		assertThrows(RuntimeException.class, () -> ThemeFragment.makeAndAddFragment(plain, 1, LocalThemeFragment.class.getName()));
	}

	@Test
	public void adsRowBoundByHostAtTheAdRatio() {
		ExampleActivity activity = start("LocalThemeSingleAdsFragment", null).get();
		View ads = row(activity, 0), poster = ads.findViewById(R.id.remote_compat_ads_poster_container);
		// The host binds an ad sized 1000x500, and the poster container keeps that 2:1 ratio. With
		// integer division, a width of 720 gives a height of 360.
		assertTrue(activity.mCalls.contains("bindAds 1000x500"));
		assertEquals("Example ad", text(ads, R.id.remote_compat_ads_title));
		assertTrue(poster.getWidth() > 0);
		assertEquals(poster.getWidth() / 2, poster.getHeight());
		// The ads row takes position 0, so the first theme row follows at index 1.
		assertEquals("held", text(row(activity, 1), R.id.remote_compat_theme_list_title));
	}

	@Test
	public void posterAdPageBoundThenUnboundWhenReplaced() {
		// With both ads, the poster row comes first and the ads row second, and the poster ad page
		// is bound exactly once.
		ExampleActivity activity = start("LocalThemeDoubleAdsFragment", null).get();
		assertTrue(row(activity, 0) instanceof SuggestPoster);
		assertEquals("Example ad", text(row(activity, 1), R.id.remote_compat_ads_title));
		assertEquals(1, Collections.frequency(activity.mCalls, "bindPosterAds"));
		activity.mFragment.setPosterAdsInfo(new RemoteAdsInfo());
		// The replacement is applied through the looper, so it must be idled before the calls are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		int unbind = activity.mCalls.indexOf("unbindPosterAds");
		assertTrue(unbind > 0);
		// The old ad page is unbound, and the new one is bound immediately after, with no other
		// call in between.
		assertEquals(unbind + 1, activity.mCalls.lastIndexOf("bindPosterAds"));
	}
}
