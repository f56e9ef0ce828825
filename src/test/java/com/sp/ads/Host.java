package com.sp.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import adnet.AdServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** A host app as the tests run it: the stand-in ad server, an Activity, AdsManager.init. */
public class Host {
	public static final String DEVICE_ID = "860000000000001";
	private static AdServer server;

	public static AdServer server() {
		if (server == null) {
			try {
				server = new AdServer(new File("src/test/resources/adnet-test.properties"), new File("stubs/adnet/static"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server.proxyThisJvm();
	}

	/** an Activity on which AdsManager.init has run with the stand-in's app */
	public static Activity start() {
		server().received.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		AdsManager.init(activity, "1001", "k1001", "test");
		return activity;
	}

	/** runs the main looper until the condition holds, for at most 20 s */
	public static void await(String what, BooleanSupplier condition) {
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
