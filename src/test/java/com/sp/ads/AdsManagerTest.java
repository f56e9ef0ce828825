/*
 * Robolectric tests of AdsManager.init: what it records about the screen, device, network and
 * cache paths, and how it flags an emulator and a missing network. The first test relies on
 * Host.start() to run init; the second calls it directly after faking the build fingerprint and
 * removing the network.
 */
package com.sp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

	/**
	 * An 800 by 480 landscape screen; init must store the short side as mWidth and the long side
	 * as mHeight, whatever the orientation.
	 */
	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void initReadsScreenInPortraitOrderDeviceNetworkAndPaths() {
		Activity activity = Host.start();

		assertEquals(480, AdsManager.mWidth);
		assertEquals(800, AdsManager.mHeight);
		assertEquals(Host.DEVICE_ID, AdsManager.mDeviceId);
		assertEquals("1001", AdsManager.mAppId);
		assertFalse(AdsManager.cIsEmulator);
		assertTrue(AppApplication.mNetWorkState.equals("wifi") || AppApplication.mNetWorkState.equals("mobi"));
		String cache = activity.getCacheDir().toString();
		assertEquals(cache + "/firstLoad.tmp", AppApplication.firstLoadFile);
		assertTrue(AppApplication.checkPacketsFile.startsWith(cache + "/cpf"));
	}

	@Test
	public void initMarksAnEmulatorAndNoNetwork() {
		ShadowBuild.setFingerprint("generic/sdk/generic:4.2/JB/1:eng/test-keys");
		// Built directly rather than through Host.start, so the fingerprint and network are set
		// before init runs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		AdsManager.init(activity, "1001", "k1001", "test");

		assertTrue(AdsManager.cIsEmulator);
		assertEquals("none", AppApplication.mNetWorkState);
		// cIsEmulator is static, so it is reset to keep later tests from seeing an emulator.
		AdsManager.cIsEmulator = false;
	}
}
