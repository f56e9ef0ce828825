/*
 * Robolectric tests of the banner's life: rotating through served ads, showing the last ad at once
 * from a saved copy, caching images, ending its install watcher, sizing its requests and being
 * built from a layout. The server from Host.server() records each get_ads request's parameters,
 * which the tests read back. Which ad is on screen is told apart by the pixel width of any bitmap
 * the banner holds. After every test the banner's drawing cache is destroyed and AdsManager's
 * static size settings are reset, which would otherwise carry into the next test.
 */
package com.sp.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import adnet.AdServer;

import com.sp.ads.util.ConfigCache;
import com.sp.ads.vo.AdSolution;
import com.sp.ads.vo.AdSolutionValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsBannerTest {
	private AdsBannerView view;

	@After
	public void stopBanner() {
		((AdsBanner) view.getChildAt(0)).destroyDrawingCache();
		// These AdsManager settings are static; resetting them keeps asksForTheHostsBannerSize
		// from changing the request size in other tests.
		AdsManager.setCSolution(null);
		AdsManager.setcWidth(0);
		AdsManager.setcHeight(0);
	}

	/** whether the banner holds an image of that width */
	static boolean shows(AdsBannerView view, int width) {
		AdsBanner banner = (AdsBanner) view.getChildAt(0);
		for (int i = 0; i < banner.getChildCount(); i++) {
			// Every child of the banner is taken to be an ImageView; any other child would throw
			// ClassCastException.
			Drawable drawable = ((ImageView) banner.getChildAt(i)).getDrawable();
			// Empty image views and drawables without a bitmap are skipped, so an unloaded slot
			// never matches.
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
					&& ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheServedAdsInTurnAndReportsEachView() {
		Activity activity = Host.start();
		AdServer server = Host.server();
		view = new AdsBannerView(activity);
		activity.setContentView(view);

		// 480 and 320 are the widths of the two served images, so these waits tell the ads apart.
		Host.await("the first ad (banner1, 480 wide)", () -> shows(view, 480));
		Host.await("the next ad (banner2, 320 wide)", () -> shows(view, 320));
		Host.await("four requests", () -> server.received("get_ads").size() >= 4);

		List<Map<String, String>> asks = server.received("get_ads");
		// The banner asks for ads_type 1.
		assertEquals("1", asks.get(0).get("ads_type"));
		// showed lists the plan ids already shown, comma-separated, growing from empty to 101 and
		// then to 101,102; an answer with clear_showed=1 restarts the list, so the fourth request
		// carries only the one ad shown since.
		assertEquals("", asks.get(0).get("showed"));
		assertEquals("101", asks.get(1).get("showed"));
		assertEquals("101,102", asks.get(2).get("showed"));
		// the third answer came with clear_showed=1
		assertEquals("101", asks.get(3).get("showed"));
		// Both ads send a view statistic, but only ad 11 also writes a type 11 log, the type used
		// for a view.
		Host.await("the views reported", () -> Host.reported("stats", "stats_type", "view", "11")
				&& Host.reported("stats", "stats_type", "view", "12")
				&& Host.reported("save_install_log", "type", "11", "11"));
		// Ad 12 is cpa and writes no view log.
		assertTrue("a cpa ad logs no cpm view", !Host.reported("save_install_log", "type", "11", "12"));
	}

	@Test
	public void aNewBannerShowsTheLastAdAtOnce() {
		// External storage must be mounted for the banner to save its last ad under
		// AppApplication.mSdcardDataDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Host.start();
		view = new AdsBannerView(activity);
		// adimageinfo.out is the saved ad that a new banner reads back.
		Host.await("the first ad saved", () -> new File(AppApplication.mSdcardDataDir, "adimageinfo.out").exists());
		assertTrue(shows(view, 480));
		// The first banner is stopped by hand, since the After method only reaches the last banner
		// assigned to view.
		stopBanner();

		view = new AdsBannerView(activity);

		// Checked without waiting: the saved ad must be on screen straight from the constructor.
		assertTrue(shows(view, 480));
	}

	@Test
	public void theAdImageIsCachedAsServedAndAClearedCacheFolderIsNoCrash() throws Exception {
		Activity activity = Host.start();
		String thumb = "http://img.adnet.example/static/banner1.png";
		// ConfigCache must store the image bytes unchanged; they are compared against the image
		// file on disk.
		ConfigCache.setCacheFile(thumb);
		try (InputStream cached = ConfigCache.getCacheFile(thumb)) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/adnet/static/banner1.png")), cached.readAllBytes());
		}

		// the system clears the host's cache folder
		for (File file : activity.getCacheDir().listFiles()) {
			file.delete();
		}
		activity.getCacheDir().delete();
		view = new AdsBannerView(activity);
		activity.setContentView(view);
		// Either width passes, since which ad comes first does not matter here.
		Host.await("an ad", () -> shows(view, 480) || shows(view, 320));
	}

	@Test
	public void aRemovedBannerEndsItsInstallWatcher() throws Exception {
		Activity activity = Host.start();
		view = new AdsBannerView(activity);
		activity.setContentView(view);

		((ViewGroup) view.getParent()).removeView(view);

		// The watcher thread is found by AdsBanner$1.run in its stack; it is interrupted and must
		// have ended within 5 seconds.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(thread.getValue()).contains("com.sp.ads.AdsBanner$1.run")) {
				thread.getKey().interrupt();
				thread.getKey().join(5000);
				assertFalse(thread.getKey().isAlive());
			}
		}
	}

	@Test
	public void asksForTheHostsBannerSize() {
		Activity activity = Host.start();
		AdServer server = Host.server();
		// A solution set before the banner is made decides the size of its first request.
		AdsManager.setCSolution(new AdSolution(new AdSolutionValue(300, 50)));
		view = new AdsBannerView(activity);
		Host.await("a request for 300x50", () -> asked(server, "300", "50"));
		// Width and height set later must reach a later request, here 468 by 60.
		AdsManager.setcWidth(468);
		AdsManager.setcHeight(60);
		Host.await("a request for 468x60", () -> asked(server, "468", "60"));
	}

	/**
	 * True when any recorded get_ads request carried exactly that width and height, compared as
	 * strings.
	 */
	private static boolean asked(AdServer server, String width, String height) {
		for (Map<String, String> params : server.received("get_ads")) {
			if (width.equals(params.get("width")) && height.equals(params.get("height"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aHostLayoutBuildsTheBanner() throws Exception {
		Activity activity = Host.start();

		// LayoutInflater builds the view by class name with an attribute set, as a host layout
		// does, so the constructor taking a Context and an AttributeSet must load ads too.
		view = (AdsBannerView) LayoutInflater.from(activity).createView("com.sp.ads.AdsBannerView", null,
				Robolectric.buildAttributeSet().build());

		Host.await("an ad in the layout's banner", () -> shows(view, 480));
	}
}
