/*
 * Holds the SDK's process-wide state in static fields and offers the entry points that show an
 * interstitial pop or open the wall activity. init must run first. It stores the context, app keys
 * and portrait screen size. It then has AppApplication record the network type and cache paths
 * that the utilities read. showAdsWall starts its activity from the stored context, so it depends
 * on init having received an Activity that is still usable.
 */
package com.sp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sp.ads.interpop.AdPopNotifier;
import com.sp.ads.interpop.AdsInterPop;
import com.sp.ads.util.ToolHelper;
import com.sp.ads.vo.AdSolution;
import com.sp.ads.wall.AdsWallActivity;

public class AdsManager {

	private static Context mContext;
	public static String mkt;
	public static String mAppKey;
	public static String mAppId;
	public static String mBrand;
	public static int mHeight;
	public static int mWidth;
	public static float mDensity;

	public static String mDeviceId;
	public static boolean cIsEmulator = false;

	/**
	 * cSolution, cWidth and cHeight are only set and read through the accessors below; nothing in
	 * this class derives them.
	 */
	public static AdSolution cSolution;
	public static int cWidth;
	public static int cHeight;

	/**
	 * The context must be an Activity, because it is cast to read display metrics; any other
	 * Context type throws ClassCastException here.
	 */
	public static void init(Context aContext, String aAppId, String aAppKey, String aAppfrom) {
		mContext = aContext;
		mAppKey = aAppKey;
		mAppId = aAppId;
		mkt = aAppfrom;
		mBrand = Build.MODEL;

		Activity activity = (Activity) aContext;

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int aWidth = metric.widthPixels; // 屏幕宽度（像素）
		int aHeight = metric.heightPixels; // 屏幕高度（像素）
		mDensity = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		// Sizes are stored in portrait order, so width-keyed lookups such as AdsPaddingUtil see
		// the short side in either orientation: an 800x480 landscape reading gives mWidth 480 and
		// mHeight 800.
		if (aWidth > aHeight) {
			mWidth = aHeight;
			mHeight = aWidth;
		} else {
			mWidth = aWidth;
			mHeight = aHeight;
		}

		if (ToolHelper.isEmulator()) {
			cIsEmulator = true;
		}
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mDeviceId = tm.getDeviceId();
		
		AppApplication.init((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE), mContext);

	}

	public static void showAdsInterPop(Activity context) {
		AdsInterPop pop = new AdsInterPop(context);
		// The notifier reloads the pop each time it is dismissed, so one call keeps the
		// interstitial coming back.
		pop.setInterstitialAdListener(new AdPopNotifier(pop, context));
		pop.loadInterstitialAd();
	}

	public static void showAdsWall() {
		Intent intent = new Intent(mContext, AdsWallActivity.class);
		intent.putExtra("appkey", mAppKey);
		intent.putExtra("appId", mAppId);
		mContext.startActivity(intent);
	}

	public static void setCSolution(AdSolution solution) {
		cSolution = solution;
	}

	public static AdSolution getCSolution() {
		return cSolution;
	}

	public static int getcWidth() {
		return cWidth;
	}

	public static void setcWidth(int cWidth) {
		AdsManager.cWidth = cWidth;
	}

	public static int getcHeight() {
		return cHeight;
	}

	public static void setcHeight(int cHeight) {
		AdsManager.cHeight = cHeight;
	}

}
