/*
 * Robolectric tests of the interstitial dialog: it asks for type 3 ads, shows the image, reports
 * views and clicks, remembers the closed ad, downloads apk ads, watches their installs and tells a
 * listener when no ad comes. showAd writes the ids to skip into the ads_temp preferences under
 * planid before opening, which decides which served ad comes up, then waits until ShadowDialog
 * reports an AdsInterPop that is showing. Views inside the dialog are found by fixed ids: 1 for
 * the close control and 2 for the image.
 */
package com.sp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.sp.ads.interpop.AdsInterPop;
import com.sp.ads.interpop.interface2.IAdPopNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsInterPopTest {

	/** the host opens the interstitial; the stand-in's first ad of type 3 not in "planid" comes up */
	private static AdsInterPop showAd(Activity activity, String showed) {
		// An empty string skips nothing, so the first type 3 ad comes up; "301" skips that ad and
		// brings up the next.
		activity.getSharedPreferences("ads_temp", 0).edit().putString("planid", showed).commit();
		AdsManager.showAdsInterPop(activity);
		Host.await("the interstitial shown", () -> ShadowDialog.getLatestDialog() instanceof AdsInterPop
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AdsInterPop) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theInterstitialShowsTheServedAdAndReportsTheView() {
		Activity activity = Host.start();

		AdsInterPop pop = showAd(activity, "");

		// The interstitial requests ads_type 3.
		assertEquals("3", Host.server().received("get_ads").get(0).get("ads_type"));
		ImageView image = pop.findViewById(2);
		// 300 is the pixel width of the served image.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Ad 31's view is reported as a statistic and as a type 11 log.
		Host.await("the view reported", () -> Host.reported("stats", "stats_type", "view", "31")
				&& Host.reported("save_install_log", "type", "11", "31"));
	}

	@Test
	public void closeDismissesRemembersTheAdAndLoadsTheNext() {
		Activity activity = Host.start();
		AdsInterPop pop = showAd(activity, "");
		int asked = Host.server().received("get_ads").size();

		pop.findViewById(1).performClick();
		// Idling the main looper runs whatever the click posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(pop.isShowing());
		// The closed ad's id is stored under dlg_showed.
		assertEquals("31", activity.getSharedPreferences("ads_temp", 0).getString("dlg_showed", ""));
		// Closing sends another get_ads, so the count rises above its value before the click.
		Host.await("the next ad asked for", () -> Host.server().received("get_ads").size() > asked);
	}

	@Test
	public void aTapOnTheImageOpensTheBrowserOrOffersTheNetworkSettings() throws Exception {
		Activity activity = Host.start();
		AdsInterPop pop = showAd(activity, "");

		pop.findViewById(2).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.adnet.example/app3.html", browser.getDataString());
		// Ad 31 is cpm, so its click sends a statistic but no type 12 log.
		Host.await("the click reported", () -> Host.reported("stats", "stats_type", "click", "31"));
		assertFalse("a cpm click logs no cpc click", Host.reported("save_install_log", "type", "12", "31"));
		Host.assertOpensAnyBrowser(activity, () -> pop.findViewById(2).performClick(), "http://www.adnet.example/app3.html");

		// Without a network the same tap offers the settings instead of a browser.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pop.findViewById(2).performClick();
		Host.assertOffersNetworkSettings(activity);
	}

	@Test
	public void anApkAdIsDownloadedAndItsInstallReportedOnceByTheWatcher() throws Exception {
		Activity activity = Host.start();
		// Skipping 301 brings up ad 32, an apk ad.
		AdsInterPop pop = showAd(activity, "301");

		pop.findViewById(2).performClick();

		// Exactly one download request is queued.
		assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		// The queued download ends as failed and the package is then installed directly through
		// Host.install.
		Host.finishDownload(activity, DownloadManager.STATUS_FAILED);
		Host.install(activity, "com.example.game");
		// the next interstitial's watcher reads the watched packages back from their file
		AppApplication.packets.clear();
		new AdsInterPop(activity);
		// The watcher reports the install as type 16 for ad 32.
		Host.await("the install reported", () -> Host.reported("save_install_log", "type", "16", "32"));

		// the next interstitial's watcher finds nothing more to report
		new AdsInterPop(activity);
		// After two more seconds the count must still be 1: a package already reported is not
		// reported again.
		Thread.sleep(2000);
		assertEquals(1, Host.reports("save_install_log", "type", "16"));
	}

	@Test
	public void noAdTwiceInARowTellsTheListenerAndALaterAdStillShows() {
		Activity activity = Host.start();
		// A key the server refuses, so every request comes back without an ad.
		AdsManager.mAppKey = "unknown";
		// A one-element array lets the anonymous listener set a flag that the test reads.
		final boolean[] failed = new boolean[1];
		AdsInterPop pop = new AdsInterPop(activity);
		pop.setInterstitialAdListener(new IAdPopNotifier() {
			public void onReceiveAd() {
			}

			public void onFailedReceiveAd() {
				failed[0] = true;
			}

			public void onDissmisAd() {
			}
		});

		pop.loadInterstitialAd();

		Host.await("onFailedReceiveAd", () -> failed[0]);
		// Two requests before the listener hears: the dialog asks once more before giving up.
		assertEquals(2, Host.server().received("get_ads").size());
		assertTrue(!pop.isShowing());

		// With a valid key, a later load on the same dialog still shows an ad, so a failure leaves
		// it reusable.
		AdsManager.mAppKey = "k1001";
		pop.loadInterstitialAd();
		Host.await("the ad shown", () -> pop.isShowing());
	}
}
