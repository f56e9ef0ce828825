/*
 * Static helpers shared by the ad views: sending report URLs, fetching ad and offer-wall JSON,
 * opening the installer or a browser, and caching downloaded images. Every network read goes
 * through getString, which returns null on any I/O failure, so callers treat null as no answer.
 * The report methods read AdsManager's app id, key and device id at call time, so AdsManager must
 * be set up first, and they send on a throwaway thread without waiting for the result.
 */
package com.sp.ads.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.sp.ads.AdsManager;
import com.sp.ads.Global;
import com.sp.ads.vo.AdImageInfo;
import com.sp.ads.wall.vo.AdApkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class ToolHelper {

	/**
	 * A match on any one build property is enough to count as an emulator.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("sdk")
				|| "goldfish".equals(Build.HARDWARE);
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// A null or empty package name counts as not installed and never reaches the package
		// manager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 上报日志（展示 11、点击 12、积分墙 13、激活 16），在新线程中发送
	 */
	public static void SaveLog2Net(Context context, int x, int y, String adsId, int type) {
		// The prefix is followed directly by appid=, so Global.ADS_RECORD_URL must already end
		// where a parameter can begin; for example type 12 at x 3, y 4 ends the query with
		// &type=12&x=3&y=4.
		sendInBackground(Global.ADS_RECORD_URL + "appid=" + AdsManager.mAppId + "&appkey=" + AdsManager.mAppKey
				+ "&cid=" + AdsManager.mDeviceId + "&ads_id=" + adsId + "&type=" + type + "&x=" + x + "&y=" + y);
	}

	/**
	 * 上报统计（view 或 click），在新线程中发送
	 */
	public static void SaveStats2Net(Context context, int adsId, String statsType) {
		sendInBackground(Global.ADS_STATS_URL + "appid=" + AdsManager.mAppId + "&appkey=" + AdsManager.mAppKey
				+ "&ads_id=" + adsId + "&stats_type=" + statsType);
	}

	/**
	 * Fire and forget: the response and any failure are dropped, and the caller returns before the
	 * request is made.
	 */
	private static void sendInBackground(final String url) {
		new Thread(new Runnable() {
			public void run() {
				getString(url);
			}
		}).start();
	}

	/**
	 * 请求地址，返回 UTF-8 文本；失败返回 null
	 */
	private static String getString(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on both connecting and reading keep a request from hanging; a
			// timeout arrives as an IOException and so as null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			// Trimmed, so surrounding whitespace from the server never reaches callers that
			// compare the text, such as the points values.
			return bos.toString("UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies in 4 KB chunks until end of stream, then closes both streams; callers hand both over
	 * and must not use them afterwards.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		is.close();
		os.close();
	}

	/**
	 * 请求一条广告；网络失败时用 caches 中同一 key 的上次返回。没有广告返回 null
	 */
	public static AdImageInfo ParseAdImageInfo(String url, Properties caches, String key) {
		// A fresh answer overwrites the cached one for this key and a failed request falls back to
		// it, so an ad can still be built while offline; the Properties object is only changed
		// here, not saved.
		String json = getString(url);
		if (json == null) {
			json = caches.getProperty(key);
		} else {
			caches.setProperty(key, json);
		}
		// No answer now and nothing cached under the key.
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			// Every field except clear_showed and packet is required; a missing one throws
			// JSONException and the whole ad counts as none. clear_showed defaults to "0" and
			// packet to an empty string.
			return new AdImageInfo(o.getString("id"), o.getString("thumb"), o.getString("ads_url"),
					o.getString("ads_type"), o.getString("clk_action"), o.getString("planid"),
					o.optString("clear_showed", "0"), o.optString("packet"), o.getString("ads_dynamic_time"));
		} catch (JSONException e) {
			return null;
		}
	}

	public static Drawable getAssetDrawable(Context context, String fileName) {
		try {
			return Drawable.createFromStream(context.getAssets().open(fileName), fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开安装界面安装 apk
	 */
	public static void openFile(File file, Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 用浏览器打开网页；intent 指定的浏览器不存在时交给任一浏览器
	 */
	public static void startBrowser(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Clearing the component lets the system pick any activity that handles the view
			// intent; if none exists, the second start throws to the caller.
			intent.setComponent(null);
			context.startActivity(intent);
		}
	}

	/**
	 * 用户积分；服务器拒绝时为 "fail"，没有返回时为 ""
	 */
	public static String ParseUserjifen(String url) {
		// A null becomes "", so callers can tell no answer ("") from a refusal, which arrives as
		// the server's own text.
		String score = getString(url);
		return score == null ? "" : score;
	}

	/**
	 * 增加积分，返回新的积分总数；服务器拒绝时为 "fail"，没有返回时为 ""
	 */
	public static String ParseAddUserjifen(String url) {
		// Same request and handling as ParseUserjifen; only the URL passed in differs.
		return ParseUserjifen(url);
	}

	/**
	 * 积分墙应用列表填入 list，至少有一个应用时返回 true
	 */
	public static boolean ParseApp(Context context, String url, List<AdApkInfo> list) {
		String json = getString(url);
		if (json == null) {
			return false;
		}
		try {
			// id and clk_action must be integers and score_name is optional; a malformed item ends
			// the loop, but the items already added stay in the list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new AdApkInfo(o.getInt("id"), o.getString("thumb"), o.getInt("clk_action"),
						o.getString("url"), o.getString("pkg"), o.getString("name"), o.getString("descri"),
						o.getString("score"), o.optString("score_name")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Counts whatever the list held before as well, so a non-empty list passed in always
		// yields true.
		return list.size() > 0;
	}

	/**
	 * 把网络图片保存到 cache 目录，返回本地文件的 Uri
	 */
	public static Uri getImageURI(String path, File cache) throws IOException {
		// The file name is the MD5 of the URL, so each URL maps to one file and a later call finds
		// it and skips the download.
		File file = new File(cache, MD5.getMD5(path));
		if (!file.exists()) {
			// Recreates the directory in case it was removed since the last call.
			cache.mkdirs();
			copy(new URL(path).openStream(), new FileOutputStream(file));
		}
		return Uri.fromFile(file);
	}
}
