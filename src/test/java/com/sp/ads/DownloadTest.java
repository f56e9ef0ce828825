/*
 * Drives a download started from the banner to each of its possible ends under Robolectric. setUp
 * taps the ad and then its download button. Each test then sets the request's status and
 * broadcasts completion, taps the notification, or installs the ad's package. The id the SDK saved
 * under "downloadId" links each test to its DownloadManager request.
 */
package com.sp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** An APK ad tapped on the banner: the download's end, its notification, the install watch. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Activity activity;
	private DownloadManager downloads;
	/**
	 * The id the SDK saved under "downloadId", or 0 when that key is missing.
	 */
	private long id;

	@Before
	public void downloadAnApkAd() {
		activity = Host.start();
		AdsBannerView view = Host.bannerWithSavedAd(activity, "cpa", "2", "http://img.adnet.example/static/app1.apk");
		// Tapping child 0 opens the overlay, and only after that does Host.downloadButton find a
		// Button child, so these clicks must stay in this order.
		view.getChildAt(0).performClick();
		Host.downloadButton(view).performClick();
		downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		id = PreferenceManager.getDefaultSharedPreferences(activity).getLong("downloadId", 0);
	}

	@Test
	public void aFinishedDownloadOpensTheInstaller() {
		// Read before finishDownload, while the request is surely present, so the installer's data
		// can be compared with where the APK was to be saved.
		String destination = shadowOf(shadowOf(downloads).getRequest(id)).getDestination().getPath();

		Host.finishDownload(activity, DownloadManager.STATUS_SUCCESSFUL);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(destination, install.getData().getPath());
	}

	@Test
	public void aFailedDownloadIsRemovedAndForgotten() {
		Host.finishDownload(activity, DownloadManager.STATUS_FAILED);

		assertNull(shadowOf(downloads).getRequest(id));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("downloadId"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aTapOnTheNotificationOffersToCancel() {
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		// The broadcast reaches its receivers only when the main looper runs, so without idle() no
		// dialog would exist yet.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppApplication.Cancel_check, shadowOf(dialog).getTitle());
		// The negative button is the one expected to cancel the download, so after the looper runs
		// the click the request must be gone.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(downloads).getRequest(id));
	}

	@Test
	public void theWatchedPackageOnceInstalledIsReportedOnce() throws Exception {
		Host.install(activity, "com.example.game");

		// a banner from a host layout, with no ad yet: its watcher reads the watched packages back from
		// their file and reports the install for the ad that was tapped
		AppApplication.packets.clear();
		new File(AppApplication.mSdcardDataDir, "adimageinfo.out").delete();
		LayoutInflater.from(activity).createView("com.sp.ads.AdsBannerView", null, Robolectric.buildAttributeSet().build());
		Host.await("the install reported", () -> Host.reported("save_install_log", "type", "16", "21"));

		// the next banner's watcher finds nothing more to report
		Host.bannerWithSavedAd(activity, "cpa", "2", "http://img.adnet.example/static/app1.apk");
		// No condition can show that a second report never comes, so the second banner's watcher
		// gets a fixed two seconds before the count.
		Thread.sleep(2000);
		// The count ignores ads_id, so a second type=16 report for any ad fails the test.
		assertEquals(1, Host.reports("save_install_log", "type", "16"));
	}
}
