/*
 * Tests the online fragment against ThemeServer, which is started before each test and stopped
 * after it. The short h320dp screen lays out only the first page's rows, so the next page is
 * fetched only after a scroll to the end. startOnline waits until the first themes fetch and the
 * poster policy are both recorded. shownThemes reads adapter items rather than views, so it also
 * covers rows that are not laid out.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import static com.lantavel.common.remotemodule.example.ExampleRun.idleUntil;
import static com.lantavel.common.remotemodule.example.ExampleRun.start;
import static com.lantavel.common.remotemodule.example.ExampleRun.startServer;
import static com.lantavel.common.remotemodule.ui.themestyle.LocalThemeFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.example.ExampleActivity;
import com.lantavel.common.remotemodule.ui.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A screen shorter than the first page, so that the next page waits for a scroll. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h320dp")
public class OnlineThemeFragmentTest {
	/**
	 * Every catalogue theme shares this prefix, so shownThemes strips it by length.
	 */
	private static final String PKG = "com.example.theme.";
	private HttpServer mServer;

	@Before
	public void startThemeServer() throws Exception {
		mServer = startServer();
	}

	@After
	public void stopThemeServer() {
		// mServer is null when a test has already stopped the server itself.
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	private static ExampleActivity startOnline(String preferred) {
		ExampleActivity activity = start("OnlineThemeFragment", preferred).get();
		// The result of idleUntil is ignored, so a timeout shows up as a failed assertion in the
		// caller.
		idleUntil(() -> activity.mCalls.contains("fetchStatus 200") && activity.mCalls.stream().anyMatch(c -> c.startsWith("posterPolicy")));
		return activity;
	}

	private static List<String> shownThemes(ListView list) {
		ArrayList<String> pkgs = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Null entries in a row's theme array are skipped, so a half-filled row adds only one
			// name.
			for (ThemeInfo info : ((CompatItem) list.getAdapter().getItem(i)).mThemeInfos) {
				if (info != null) {
					pkgs.add(info.mPkgName.substring(PKG.length()));
				}
			}
		}
		return pkgs;
	}

	@Test
	public void nextPageOnScrollToEndWithPreferredFirstAndOnce() throws InterruptedException {
		ExampleActivity activity = startOnline(PKG + "canopy");
		ListView list = (ListView) activity.findViewById(R.id.remote_theme_list);
		// The preferred canopy leads the first page.
		assertEquals(Arrays.asList("canopy", "aurora", "breeze", "dune"), shownThemes(list));
		list.setSelection(list.getCount() - 1);
		// Selecting the last row reaches the end of the list, which requests the second page, and
		// canopy does not appear again in it.
		assertTrue(idleUntil(() -> Collections.frequency(activity.mCalls, "fetchStatus 200") == 2));
		assertEquals(Arrays.asList("canopy", "aurora", "breeze", "dune", "ember", "fjord"), shownThemes(list));
		// The scroll moves away and then returns to the end; 50 rounds of idle and a 10 ms sleep
		// give about half a second. The fetch count must stay at 2, so reaching the end again
		// requests nothing more.
		list.setSelection(0);
		list.setSelection(list.getCount() - 1);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(2, Collections.frequency(activity.mCalls, "fetchStatus 200"));
	}

	@Test
	public void postersFilteredByHostInstalledMarkedAndClickReachesListener() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = PKG + "aurora";
		// Installed in the shadow PackageManager before start, so the fragment sees aurora as
		// installed when it binds rows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		ExampleActivity activity = startOnline(null);
		ListView list = (ListView) activity.findViewById(R.id.remote_theme_list);
		ArrayList<String> posters = new ArrayList<String>();
		for (RemotePkgInfo poster : ((CompatItem) list.getAdapter().getItem(0)).mPosterList) {
			posters.add(poster.mPkgName);
		}
		// Only house and dune remain among the posters, in this order.
		assertEquals(Arrays.asList(PKG + "house", PKG + "dune"), posters);
		// Row 1's first slot holds aurora and shows the installed marker, while its second slot
		// does not.
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.remote_compat_theme_list_downloaded).getVisibility());
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.remote_compat_theme_list_downloaded2).getVisibility());
		// The first child of the suggest poster is the pager, and its first child is the first
		// page, whose tag is a RemotePkgInfo.
		View page = ((ViewGroup) ((ViewGroup) row(activity, 0).findViewById(R.id.remote_suggest_poster)).getChildAt(0)).getChildAt(0);
		page.performClick();
		assertTrue(activity.mCalls.contains("posterClick " + ((RemotePkgInfo) page.getTag()).mPkgName));
	}

	@Test
	public void serverDownReportsStatusAndShowsNoData() {
		// The server is stopped before the activity starts, so the fetch is refused. mServer is
		// nulled so that the @After method skips a second stop.
		mServer.stop(0);
		mServer = null;
		ExampleActivity activity = start("OnlineThemeFragment", null).get();
		assertTrue(idleUntil(() -> activity.mCalls.contains("fetchNoData")));
		assertTrue(activity.mCalls.contains("fetchStatus ConnectException"));
		// After the ConnectException is reported, the no-data view is shown and the list is
		// hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_theme_no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.remote_theme_list).getVisibility());
	}
}
