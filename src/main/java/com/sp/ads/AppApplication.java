/*
 * Keeps SDK-wide static state: the network kind, the cache file paths, the user-facing dialog and
 * wall strings, and the watched package names. AdsManager.init calls init, which must run before
 * ConfigCache or DownLoadImage build paths from mSdcardDataDir; otherwise those paths start with
 * null.
 */
package com.sp.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppApplication {

	/**
	 * Set to "none", "wifi" or "mobi", and left unchanged when the active network is of any other
	 * type.
	 */
	public static String mNetWorkState;
	public static String mSdcardDataDir;
	public static String firstLoadFile;
	public static String checkPacketsFile;
	public static String diplayImageFileName;

	public static final CharSequence SETTING_NETWORK_TITLE = "设置网络";
	public static final CharSequence SETTING_NETWORK_MESSAGE = "当前网络不可用，系统需要访问网络，现在设置吗？";
	public static final CharSequence BTN_OK = "前往设置";
	public static final CharSequence BTN_CANCEL = "取消";
	public static final CharSequence SETTING_NETWORK_WARNING_TITLE = "友情提示";
	public static final CharSequence SETTING_NETWORK_WARNING_MESSAGE = "您当前网络是手机网络,将会产生流量费用，确定继续吗？";
	public static final CharSequence BTN_WARNING = "确定";
	public static final CharSequence BTN_check = "确认下载";
	public static final CharSequence Cancel_check = "取消下载";
	public static final CharSequence Cancel_Message = "正在下载，是否取消下载";
	public static final CharSequence Down_still = "继续下载";
	public static final CharSequence Down_del = "取消下载";

	public static final CharSequence FAIL_LOAD_ADS = "加载广告失败";

	// 积分墙
	public static final CharSequence WALL_TIP = "安装应用得积分";
	public static final CharSequence WALL_MYSCORE_TIP = "我的积分";
	public static final CharSequence WALL_FOOT_TEXT = "想找美女么，帅哥么？下载更多游戏";

	public static int cacheFileTimeout = 15;
	/**
	 * DownLoadImage clears this after its first successful lookup, so the saved first-load info is
	 * consulted at most once per process.
	 */
	public static boolean isFirst = true;

	public static List<String> packets = new ArrayList<String>();
	// 监控的包名 -> 点击时的广告 id，安装后按此上报
	public static Properties packetAdIds = new Properties();
	/**
	 * Captured once at class load, so repeated init calls in one process give the same
	 * checkPacketsFile name, while a new process gets a new one.
	 */
	public static String timea = System.currentTimeMillis() + "";

	public static void init(ConnectivityManager cm, Context context) {
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo == null) {
			mNetWorkState = "none";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			// wifi
			mNetWorkState = "wifi";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// mobi
			mNetWorkState = "mobi";
		}

		// All these files live under the app's internal cache directory, whatever the field name
		// suggests.
		mSdcardDataDir = context.getCacheDir().toString();
		firstLoadFile = mSdcardDataDir + "/firstLoad.tmp";
		checkPacketsFile = mSdcardDataDir + "/cpf" + timea + ".tmp";// cpf(checkpacketfile)
		diplayImageFileName = mSdcardDataDir + "/ads_dis_bg.png";
	}
}
