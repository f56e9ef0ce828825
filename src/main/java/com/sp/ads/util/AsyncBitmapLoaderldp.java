/*
 * Fetches images by URL off the main thread and keeps decoded bitmaps in a process-wide table of
 * soft references keyed by URL. loadBitmap answers a cache hit at once; on a miss it starts a
 * thread that downloads and decodes the image, stores it, and posts the caller's ImageCallBack to
 * the main looper, so the callback always runs on the UI thread.
 */
package com.sp.ads.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Hashtable;

/**
 * 异步加载网络图片，已加载的图片留在内存缓存中
 */
public class AsyncBitmapLoaderldp {

	/**
	 * Static, so every loader instance shares one table; a bitmap the collector has reclaimed
	 * leaves an entry that reads as a miss.
	 */
	private static Hashtable<String, SoftReference<Bitmap>> imageCache = new Hashtable<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 缓存中已有则直接返回图片；否则返回 null，图片加载完成后在 UI 线程回调
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		SoftReference<Bitmap> reference = imageCache.get(imageURL);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(imageURL).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// A stream that does not decode stores nothing and never calls back, so the
					// caller keeps whatever it showed.
					if (bitmap == null) {
						return;
					}
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
					handler.post(new Runnable() {
						public void run() {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
