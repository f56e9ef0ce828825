/*
 * Robolectric tests of what a tap on the banner does: with no network it offers the network
 * settings; with an ad it shows a download button whose click opens the ad page in a browser or,
 * for an apk ad, queues a DownloadManager request and records the package to watch. Each test
 * starts from Host.start(), and most build the banner around a saved ad through
 * Host.bannerWithSavedAd, so they need not wait for an answer. Reports are sent from background
 * threads, so they are checked by polling Host.reported.
 */
package com.sp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.sp.ads.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsBannerClickTest {

	@Test
	public void withoutNetworkATapOffersTheNetworkSettings() {
		Activity activity = Host.start();
		// A banner around a saved cpc ad that points at a web page.
		AdsBannerView view = Host.bannerWithSavedAd(activity, "cpc", "1", "http://www.adnet.example/app.html");
		// With no active network, NetworkUtils.isValidNetwork returns false before the tap.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The banner sits at child 0 of the view.
		view.getChildAt(0).performClick();

		Host.assertOffersNetworkSettings(activity);
	}

	@Test
	public void theDownloadButtonOpensTheBrowserAndTheClickIsReported() throws Exception {
		Activity activity = Host.start();
		AdsBannerView view = Host.bannerWithSavedAd(activity, "cpc", "1", "http://www.adnet.example/app.html");

		view.getChildAt(0).performClick();
		Button button = Host.downloadButton(view);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();

		// The button hides itself once used.
		assertEquals(View.GONE, button.getVisibility());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.adnet.example/app.html", browser.getDataString());
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		// Ad 21 must be reported both as a click statistic and as a type 12 log entry, the type
		// SaveLog2Net uses for clicks.
		Host.await("the click reported", () -> Host.reported("stats", "stats_type", "click", "21")
				&& Host.reported("save_install_log", "type", "12", "21"));

		Host.assertOpensAnyBrowser(activity, () -> {
			view.getChildAt(0).performClick();
			button.performClick();
		}, "http://www.adnet.example/app.html");
	}

	@Test
	public void withoutAnAdATapOpensNothingAndTheBannerAsksAgainAfterAPause() throws Exception {
		Activity activity = Host.start();
		// A key the server refuses, so no ad arrives and the banner stays empty.
		AdsManager.mAppKey = "unknown";
		AdsBannerView view = new AdsBannerView(activity);
		activity.setContentView(view);

		view.getChildAt(0).performClick();
		Host.downloadButton(view).performClick();

		// With no ad, neither the banner nor the button starts any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After the first get_ads, two more seconds must pass with no second request, so the
		// banner's retry waits longer than that.
		Host.await("the first request", () -> Host.server().received("get_ads").size() == 1);
		Thread.sleep(2000);
		assertEquals(1, Host.server().received("get_ads").size());
		((AdsBanner) view.getChildAt(0)).destroyDrawingCache();
	}

	@Test
	public void theDownloadButtonClosesOnATouchOrAfterFourSeconds() {
		Activity activity = Host.start();
		AdsBannerView view = Host.bannerWithSavedAd(activity, "cpc", "1", "http://www.adnet.example/app.html");
		view.getChildAt(0).performClick();
		Button button = Host.downloadButton(view);

		// A touch anywhere on the view, here ACTION_DOWN at 1,1, hides the button at once.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, button.getVisibility());

		view.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, button.getVisibility());
		// Timed from when the button reappears; 3900 ms rather than 4000 leaves some clock slack
		// around a four-second timer.
		long shown = System.currentTimeMillis();
		Host.await("the button closed by its timer", () -> button.getVisibility() == View.GONE);
		assertTrue(System.currentTimeMillis() - shown >= 3900);
	}

	@Test
	public void anApkAdIsDownloadedAndItsPackageWatched() {
		Activity activity = Host.start();
		// A saved cpa ad whose target URL is an apk file.
		AdsBannerView view = Host.bannerWithSavedAd(activity, "cpa", "2", "http://img.adnet.example/static/app1.apk");

		view.getChildAt(0).performClick();
		Host.downloadButton(view).performClick();

		// The banner keeps the download id in default shared preferences under downloadId; 0 is
		// read if it was never stored.
		long id = PreferenceManager.getDefaultSharedPreferences(activity).getLong("downloadId", 0);
		DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		assertEquals("http://img.adnet.example/static/app1.apk", shadowOf(request).getUri().toString());
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The apk is saved to the public Downloads directory.
		assertEquals(downloads.getPath(), new File(shadowOf(request).getDestination().getPath()).getParent());
		// The package is watched both in memory and in the file at
		// AppApplication.checkPacketsFile, so a later watcher can read it back.
		assertTrue(AppApplication.packets.contains("com.example.game"));
		assertTrue(((List<?>) FileUtils.readObjectFile(AppApplication.checkPacketsFile)).contains("com.example.game"));
		Host.await("the click reported", () -> Host.reported("stats", "stats_type", "click", "21"));
		// A cpa click sends only the click statistic, with no type 12 log.
		assertFalse("a cpa click logs no cpc click", Host.reported("save_install_log", "type", "12", "21"));
	}
}
