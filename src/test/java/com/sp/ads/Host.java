/*
 * Shared helpers that set up the SDK in a Robolectric Activity, place ads, downloads and installs
 * on shadow services, and check what a tap led to. A single AdServer is created on first use and
 * kept for the JVM, and every test's HTTP reaches it through the proxy properties. start() must
 * run before reported() or reports(), because both read that server's received requests. await()
 * is how tests wait for work done off the main thread.
 */
package com.sp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;

import adnet.AdServer;

import com.sp.ads.util.DownLoadImage;
import com.sp.ads.vo.AdImageInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A host app as the tests run it: the stand-in ad server, an Activity, AdsManager.init. */
public class Host {
	public static final String DEVICE_ID = "860000000000001";
	/**
	 * This field is static, so it lives for the whole JVM. reported() and reports() use it
	 * directly and throw NullPointerException until server() has run.
	 */
	private static AdServer server;

	public static AdServer server() {
		if (server == null) {
			try {
				server = new AdServer(new File("src/test/resources/adnet-test.properties"), new File("stubs/adnet/static"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs on every call, not only on creation. This points the proxy properties back here
		// even after another AdServer, such as HostExample's, has set them to its own port.
		return server.proxyThisJvm();
	}

	/** an Activity on which AdsManager.init has run with the stand-in's app, as in a new host process */
	public static Activity start() {
		// Keeps requests and packets left by earlier tests from counting in this one.
		server().received.clear();
		AppApplication.packets.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// The app id and key must match an app.1001=k1001 entry in the data file. Otherwise
		// AdServer answers get_ads with {} and the wall and score actions with fail.
		AdsManager.init(activity, "1001", "k1001", "test");
		return activity;
	}

	/** whether the stand-in received that action for the ad with key=value */
	public static boolean reported(String action, String key, String value, String adsId) {
		// The key and ads_id must both match within one request, and a missing parameter counts as
		// no match. Example: reported("save_install_log", "type", "16", "21") holds once any
		// save_install_log request carried type=16 and ads_id=21.
		for (Map<String, String> params : server.received(action)) {
			if (value.equals(params.get(key)) && adsId.equals(params.get("ads_id"))) {
				return true;
			}
		}
		return false;
	}

	/** how many requests for that action the stand-in received with key=value */
	public static int reports(String action, String key, String value) {
		int count = 0;
		// Unlike reported(), this does not check ads_id, so requests for every ad count.
		for (Map<String, String> params : server.received(action)) {
			if (value.equals(params.get(key))) {
				count++;
			}
		}
		return count;
	}

	/** a banner that shows the test's own ad (id 21) saved as the last one, and asks for the next after a minute */
	public static AdsBannerView bannerWithSavedAd(Activity activity, String adsType, String clkAction, String url) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownLoadImage.fileSave(activity, new AdImageInfo("21", "http://img.adnet.example/static/banner1.png", url,
				adsType, clkAction, "201", "0", "com.example.game", "60"));
		AdsBannerView view = new AdsBannerView(activity);
		activity.setContentView(view);
		return view;
	}

	/** the download button of the overlay that a tap on the banner opens */
	public static Button downloadButton(AdsBannerView view) {
		// Returns the first Button child, or null when there is none yet, for example before the
		// banner was tapped.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof Button) {
				return (Button) view.getChildAt(i);
			}
		}
		return null;
	}

	/** installs a package on the device */
	public static void install(Activity activity, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** the dialog shown last offers the network settings, and its first button opens them */
	public static void assertOffersNetworkSettings(Activity activity) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppApplication.SETTING_NETWORK_TITLE, shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers a button's listener through a Handler message, so idle() must run
		// before the started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** on a device without the stock browser, the tap opens the url in the browser that there is */
	public static void assertOpensAnyBrowser(Activity activity, Runnable tap, String url) throws Exception {
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		// With checkActivities on, startActivity throws ActivityNotFoundException for an intent
		// that nothing resolves. An intent aimed at a browser that is not present therefore fails
		// the tap, and only the http VIEW filter registered above can take it.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap.run();
		shadowOf(activity.getApplication()).checkActivities(false);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(url, opened.getDataString());
		// A null component shows that the intent was left for the system to resolve, not sent to a
		// named browser.
		assertNull(opened.getComponent());
	}

	/** DownloadManager ends the download last asked for with that status; the host's own settings stay */
	public static void finishDownload(Context context, int status) {
		// Writes a host value before the SDK handles the broadcast. The assertion at the end shows
		// that the SDK's clean-up did not wipe the whole default preferences file.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("host", "kept").commit();
		DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = PreferenceManager.getDefaultSharedPreferences(context).getLong("downloadId", 0);
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
		// The broadcast carries no EXTRA_DOWNLOAD_ID extra. idle() then delivers it to the
		// receivers.
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("kept", PreferenceManager.getDefaultSharedPreferences(context).getString("host", ""));
	}

	/** runs the main looper until the condition holds, for at most 20 s */
	public static void await(String what, BooleanSupplier condition) {
		// Each pass checks the condition before idle(), then sleeps 50 ms so background threads
		// can progress. fail() throws AssertionError once 20000 ms have passed.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One more pass after the condition holds, so main-thread work queued along with the
		// result runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
