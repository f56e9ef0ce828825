/*
 * Mirrors remote files into the cache directory under names derived from their URLs. getCacheFile
 * returns a stream on the local copy only when its length matches what FileUtils reports for the
 * remote resource. setCacheFile downloads the resource and overwrites the copy. Both build the
 * file name through getCacheDecodeString, so they agree on it. The paths rely on
 * AppApplication.init having set mSdcardDataDir.
 */
package com.sp.ads.util;

import com.sp.ads.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ConfigCache {
	private static final String TAG = ConfigCache.class.getName();
	public static final int CONFIG_CACHE_WIFI_TIMEOUT = 300 * 1000; //5分钟
	public static final int CONFIG_CACHE_MOBILE_TIMEOUT = 60 * 60 * 1000; //一小时

	public static InputStream getCacheFile(String httpUrl) {
		String fileName = AppApplication.mSdcardDataDir + '/' + ConfigCache.getCacheDecodeString(httpUrl);
		File cacheFile = new File(fileName);
		// File.length gives 0 for a missing file, so the exists check below, not the length, is
		// what rejects that case.
		long localLength = cacheFile.length();
		InputStream is = null;
		try {
			URL url_tmp = new URL(httpUrl);
			// Every call opens a connection to the remote file, so even a cache hit needs the
			// network; any I/O error leaves is null, which callers treat as a miss.
			long serviceLength = FileUtils.getFileLength(httpUrl, url_tmp.openStream());
			if (!cacheFile.exists() || !cacheFile.isFile() || localLength != serviceLength) {
				is = null;
			} else {
				is = new FileInputStream(cacheFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public static File getCacheFileNoStream(String httpUrl) {
		String fileName = AppApplication.mSdcardDataDir + '/' + ConfigCache.getCacheDecodeString(httpUrl);
		File cacheFile = new File(fileName);
		return cacheFile;
	}

	public static void setCacheFile(String httpUrl) {
		try {
			URL url_tmp = new URL(httpUrl);
			byte[] b = FileUtils.readByteFile(url_tmp.openStream());
			File file = new File(AppApplication.mSdcardDataDir + '/' + ConfigCache.getCacheDecodeString(httpUrl));
			if (!file.exists()) {
				file.createNewFile();
			}
			FileUtils.writeByteFile(file, b);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getCacheDecodeString(String httpUrl) {
		String str = null;
		if (httpUrl != null) {
			str = httpUrl.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+").replaceAll("[ ]+", "");
		}
		return str;
	}

}
