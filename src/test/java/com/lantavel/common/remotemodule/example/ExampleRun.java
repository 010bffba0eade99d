/*
 * Runs ExampleActivity under Robolectric with a chosen fragment and turns the visible list rows
 * into text lines. start builds the intent and drains the main looper, and idleUntil polls a
 * condition while the looper runs. rows and previewState read the laid-out views, and the fragment
 * tests reuse these helpers by static import. In run, the server is started before the activity so
 * the online fragment's fetches reach it, and it is stopped in finally even when the run fails.
 */
package com.lantavel.common.remotemodule.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.RemoteAdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.ui.R;
import com.lantavel.common.remotemodule.ui.themestyle.OnlineThemeFragment;
import com.lantavel.common.remotemodule.ui.themestyle.SuggestPoster;
import com.lantavel.common.remotemodule.ui.themestyle.ThemeFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** Starts the theme server stand-in and the example with -Dfragment=NAME, and prints the rows shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExampleRun {
	/**
	 * fragment is a simple class name resolved in ThemeFragment's package, so "LocalThemeFragment"
	 * becomes com.lantavel.common.remotemodule.ui.themestyle.LocalThemeFragment; the tests also
	 * pass null for preferred.
	 */
	public static ActivityController<ExampleActivity> start(String fragment, String preferred) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
				.putExtra(ExampleActivity.EXTRA_FRAGMENT, ThemeFragment.class.getPackage().getName() + "." + fragment)
				.putExtra(ExampleActivity.EXTRA_PREFERRED, preferred);
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
		// Runs the tasks that setup posted, so the list has bound and laid out its rows before
		// callers read them by child index.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static HttpServer startServer() throws Exception {
		// The port comes from the remote_theme_server resource URI, so the activity's requests and
		// the server meet on the same port; Uri.getPort gives -1 when the URI names no port.
		return ThemeServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.remote_theme_server)).getPort());
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static boolean idleUntil(BooleanSupplier done) {
		// At most 1000 rounds with a 10 ms sleep, so about ten seconds plus the time spent idling;
		// done is checked before each round, so a condition that already holds returns at once.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the return value still reports whether
				// done holds.
				break;
			}
		}
		return done.getAsBoolean();
	}

	public static String previewState(ExampleActivity activity, ImageView preview) {
		// A non-null tag counts as loaded, since the tests expect the tag to be the image URL. A
		// drawable identical to activity.mError counts as failed, and anything else is still
		// loading; the tag is checked first.
		return preview.getTag() != null ? "loaded" : preview.getDrawable() == activity.mError ? "failed" : "loading";
	}

	/** A line for each theme, poster page and ads row shown. */
	static String rows(ExampleActivity activity, ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The pager is the poster row's first child, and each page's tag is either a
			// RemoteAdsInfo, printed as "(ad)", or a RemotePkgInfo, printed by package name.
			if (row instanceof SuggestPoster) {
				ViewGroup pager = (ViewGroup) ((ViewGroup) row).getChildAt(0);
				for (int p = 0; p < pager.getChildCount(); p++) {
					Object tag = pager.getChildAt(p).getTag();
					out.append("poster page ").append(tag instanceof RemoteAdsInfo ? "(ad)" : ((RemotePkgInfo) tag).mPkgName).append('\n');
				}
			} else if (row.findViewById(R.id.remote_compat_ads_title) != null) {
				out.append("ads row: ").append(((TextView) row.findViewById(R.id.remote_compat_ads_title)).getText()).append('\n');
			} else {
				// A theme row has two slots, and each slot's children by index are 0 preview
				// image, 1 title, 2 used marker and 3 installed marker. A slot that is hidden, or
				// sits under a hidden ancestor, fails isShown and prints nothing, giving e.g.
				// "theme Aurora used=false installed=false preview=loaded".
				for (int id : new int[] {R.id.remote_compat_theme_container1, R.id.remote_compat_theme_container2}) {
					ViewGroup slot = (ViewGroup) row.findViewById(id);
					if (slot.isShown()) {
						out.append(String.format("theme %s used=%b installed=%b preview=%s%n", ((TextView) slot.getChildAt(1)).getText(),
								slot.getChildAt(2).isShown(), slot.getChildAt(3).isShown(), previewState(activity, (ImageView) slot.getChildAt(0))));
					}
				}
			}
		}
		return out.toString();
	}

	@Test
	public void run() throws Exception {
		HttpServer server = startServer();
		try {
			// The local fragment is the default unless -Dfragment is given, and canopy is always
			// passed as the preferred package.
			ExampleActivity activity = start(System.getProperty("fragment", "LocalThemeFragment"), "com.example.theme.canopy").get();
			ListView list = (ListView) activity.findViewById(R.id.remote_theme_list);
			// The online fragment waits for its first page, then selects the last row to trigger
			// the next page. It waits for the second successful fetch and the poster policy, and
			// returns to the top so the printout starts at the first row.
			if (activity.mFragment instanceof OnlineThemeFragment) {
				idleUntil(() -> activity.mCalls.contains("fetchStatus 200"));
				list.setSelection(list.getCount() - 1);
				idleUntil(() -> Collections.frequency(activity.mCalls, "fetchStatus 200") == 2
						&& activity.mCalls.stream().anyMatch(call -> call.startsWith("posterPolicy")));
				list.setSelection(0);
			}
			// Only laid-out rows are children of the list, so only the visible rows are printed.
			// The h2000dp qualifier makes the screen tall enough to hold more of them.
			idleUntil(() -> !rows(activity, list).contains("loading"));
			System.out.print(rows(activity, list));
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
