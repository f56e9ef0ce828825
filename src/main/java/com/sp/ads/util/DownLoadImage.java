/*
 * Background task that loads an ad thumbnail as a Bitmap. On the UI thread it shows the image in
 * an ImageSwitcher, saves it as the display PNG and serializes the ad info. It looks first in a
 * process-wide in-memory map keyed by URL, then in the ConfigCache disk copy, then on the network,
 * and a network fetch also refreshes the disk copy. On the first run in a process, if a first-load
 * info file exists, the disk lookup uses the thumbnail URL stored there instead of the requested
 * one.
 */
package com.sp.ads.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageSwitcher;

import com.sp.ads.AppApplication;
import com.sp.ads.vo.AdImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Properties;

/**
 * 下载广告图片并显示到ImageSwitcher，带本地缓存
 * 
 */
public class DownLoadImage extends AsyncTask<AdImageInfo, Void, Object[]> {

	Context mContext;
	ImageSwitcher imageView;

	public DownLoadImage(Context context, ImageSwitcher imageView) {
		this.imageView = imageView;
		mContext = context;
	}
	/**
	 * Shared by all instances, and nothing here removes entries, so decoded bitmaps stay
	 * referenced for the life of the process; Properties serves only as a map holding Bitmap
	 * values.
	 */
	private static Properties caches = new Properties();

	@Override
	protected Object[] doInBackground(AdImageInfo... params) {
		// Only the first argument is used.
		AdImageInfo info = params[0];
		String imageUrl = info.getThumb();

		Bitmap tmpBitmap = null;
		InputStream is;
		try {

			if (caches.containsKey(imageUrl)) {
				tmpBitmap = (Bitmap) caches.get(imageUrl);
			} else {
				boolean firstLoadFileE = false;
				is = null;
				// 检查第一次加载的文件是否存在
				try {
					firstLoadFileE = (new File(AppApplication.firstLoadFile)).exists();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the first task in a process can take this branch, since the flag is cleared
				// below once a lookup completes without an exception.
				if (AppApplication.isFirst && firstLoadFileE) {
					// 为序列化的类文件
					AdImageInfo adInfo = null;
					// 获取序列化的类文件
					if (FileUtils.readObjectFile(AppApplication.firstLoadFile) != null) {
						// The file is deserialized twice: once to test for null, then again to
						// use.
						adInfo = (AdImageInfo) FileUtils.readObjectFile(AppApplication.firstLoadFile);
					}
					// 如果存在序列化的文件
					if (adInfo != null) {
						String imageUrl_cache = adInfo.getThumb();
						// 获取缓存文件流
						is = ConfigCache.getCacheFile(imageUrl_cache);
					}

				} else {
					is = ConfigCache.getCacheFile(imageUrl);
				}

				// On a miss the image is decoded straight from the URL stream, while setCacheFile
				// downloads it a second time to store on disk.
				if (is == null) {
					is = new URL(imageUrl).openStream();
					ConfigCache.setCacheFile(imageUrl);
				}
				tmpBitmap = BitmapFactory.decodeStream(is);
				is.close();
				// Properties rejects null values, so a failed decode throws here and is caught
				// below; the task then returns a null bitmap and isFirst stays set.
				caches.put(imageUrl, tmpBitmap);
			}
			AppApplication.isFirst = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The info travels with the bitmap because onPostExecute needs both; the bitmap is null
		// whenever a step failed.
		return new Object[] { info, tmpBitmap };
	}

	@Override
	protected void onPostExecute(Object[] result) {
		Bitmap bitmap = (Bitmap) result[1];
		imageView.setImageDrawable(bitmap2Drawable(bitmap));
		saveBitmapToPng(bitmap,AppApplication.diplayImageFileName);
		AdImageInfo imageInfo = (AdImageInfo)result[0];
		// The path is recorded even when the bitmap was null and no PNG was written.
		imageInfo.setImagePath(AppApplication.diplayImageFileName);
		fileSave(mContext,imageInfo);
	}

	public Drawable bitmap2Drawable(Bitmap bitmap) {

		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
		return bd;

	}
	
	/**
	 * Does nothing for a null bitmap or an empty name; PNG is lossless, so the quality value 90
	 * does not change the output.
	 */
	private static void saveBitmapToPng(Bitmap bitmap,String fileName){
		if(bitmap != null && !TextUtils.isEmpty(fileName)){
			File bitmapFile = new File(fileName);
			FileOutputStream bitmapWtriter = null;
			try {
				bitmapWtriter = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, bitmapWtriter);
				bitmapWtriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	//保存第一次加载的广告Info
	@SuppressLint("WorldReadableFiles")
	public static void fileSave(Context context ,AdImageInfo info) {
		try {
			// 把对象写入流中
			FileOutputStream fos = context.openFileOutput("adimageinfo.out",Context.MODE_WORLD_READABLE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(info);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A second copy goes under mSdcardDataDir only when external storage is mounted, even
		// though that directory is the internal cache.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			File sdFile = new File(AppApplication.mSdcardDataDir,"adimageinfo.out");
			try {
				// 把对象写入流中
				FileOutputStream fos = new FileOutputStream(sdFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(info);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	

}
