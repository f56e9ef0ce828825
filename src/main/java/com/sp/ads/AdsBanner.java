/*
 * Shows banner ads in a fading image switcher and handles taps on them. A constructor runs init,
 * which shows the last saved ad image and starts a background loop that requests a new ad, saves
 * the reply and hands any ad found to DownLoadImage. checkApk starts a second loop that, every 30
 * seconds, reports watched packages that have become installed. A tap shows a mask and a button
 * over the banner that close after 4 seconds; the button opens the ad URL or queues an APK
 * download, and the download's completion receiver opens the file. Both loops run until
 * destroyDrawingCache clears isShow.
 */
package com.sp.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ads.util.DownLoadImage;
import com.sp.ads.util.FileUtils;
import com.sp.ads.util.ImageSizeUtil;
import com.sp.ads.util.MD5;
import com.sp.ads.util.NetworkUtils;
import com.sp.ads.util.ToolHelper;
import com.sp.ads.vo.AdImageInfo;
import com.sp.ads.vo.AdSolutionValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AdsBanner extends ImageSwitcher {
	/**
	 * Static, so it is shared by all instances. The loader thread writes it and clickitem reads
	 * it, so a click acts on the most recently fetched ad.
	 */
	private static AdImageInfo adImageInfo;
	/**
	 * Passed to ToolHelper.ParseAdImageInfo together with a key built from the showed plan ids,
	 * width and height; shared by all instances.
	 */
	private static Properties caches = new Properties();
	private Activity mContext;
	private RelativeLayout mLayout;
	private Handler mHandler = new Handler();
	/**
	 * Volatile because both background loops poll it on their own threads, while
	 * destroyDrawingCache clears it on another thread.
	 */
	private volatile boolean isShow = true;
	private boolean isfirstshow = true;
	/**
	 * Set only on a pass that got an ad, so that pass sleeps for the ad's display time instead of
	 * 3 seconds.
	 */
	private boolean isAdd = false;

	public AdsBanner(Activity context, RelativeLayout layout) {
		super(context);
		mContext = context;
		mLayout = layout;
		// init also starts the ad loader thread, so both background threads begin in the
		// constructor.
		init(context);
		checkApk(context);

	}

	/**
	 * Loads the watched package list from checkPacketsFile. If the file yields null, an empty list
	 * or a NullPointerException, it uses a copy of AppApplication.packets instead. Each package
	 * that is now installed gets an active log with its stored ad id, is removed from
	 * AppApplication.packets, and the file is rewritten.
	 */
	private void checkApk(final Activity context) {
		new Thread(new Runnable() {

			public void run() {
				while(isShow) {
					List<String> packets = null;
					try {
						if(FileUtils.readObjectFile(AppApplication.checkPacketsFile)!=null) {
							packets = (List<String>)FileUtils.readObjectFile(AppApplication.checkPacketsFile);
						}			
						if(packets==null || packets.size()==0) {
							// A copy, so removals from AppApplication.packets below do not change
							// the list being iterated.
							packets = new ArrayList<String>(AppApplication.packets);
						}
					}catch(NullPointerException exception) {
						packets = new ArrayList<String>(AppApplication.packets);
					}
					for(int i=0; i<packets.size(); i++) {
						if(ToolHelper.checkApkExist(context, packets.get(i))) {
							ToolHelper.SaveLog2Net(context, 0, 0, AppApplication.packetAdIds.getProperty(packets.get(i)), Global.TYPE_IMG_ACTIVE);
							// Example: with [a, b] watched and b installed, b is logged and
							// removed, and the file is rewritten as [a]. The next pass therefore
							// does not report b again.
							AppApplication.packets.remove(packets.get(i));
							FileUtils.writeObjectFile(new File(AppApplication.checkPacketsFile), AppApplication.packets);
						}
					}
					
					try {
						Thread.sleep(30*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		
	}

	private SharedPreferences sp;

	public AdsBanner(Activity context, AttributeSet as, RelativeLayout layout) {
		super(context, as);
		mContext = context;
		mLayout = layout;
		init(context);
		checkApk(context);

	}

	/**
	 * Order matters: the factory must be set before showImage, because ImageSwitcher needs it to
	 * create the views that setImageDrawable fills. The saved ad is shown before LoadImage, so the
	 * banner is not blank while a new ad is fetched.
	 */
	private void init(final Context context) {
		sp = context.getSharedPreferences(Global.SP_NAME, Context.MODE_PRIVATE);
		Animation in = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out);
		setOnClickListener(new OnBannerClickListener());
		setInAnimation(in);
		setOutAnimation(out);
		setFactory(new ViewFactory() {

			public View makeView() {
				ImageView img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				return img;
			}
		});
		adImageInfo = readAdImageInfo();
		if (null != adImageInfo) {

			showImage(adImageInfo.getImagePath(), this);
		}

		LoadImage(context);

		// Created on the thread that builds the view, so the timer in showButton can close the
		// overlay on that thread through this handler.
		mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				super.handleMessage(msg);
				cloesDownButton();
			}
		};
	}

	/**
	 * Decodes the file at full size and gives it to the switcher, which fades from the current
	 * image to the new one.
	 */
	private void showImage(String fileName, ImageSwitcher m_Switcher) {
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		BitmapDrawable bit = new BitmapDrawable(mContext.getResources(), bitmap);
		m_Switcher.setImageDrawable(bit);// 设置图像
	}

	/**
	 * Deserializes the last saved AdImageInfo from adimageinfo.out in
	 * AppApplication.mSdcardDataDir. Returns null when the file is absent or when any read or
	 * class error occurs, after printing the trace.
	 */
	public static AdImageInfo readAdImageInfo() {
		AdImageInfo adImageInfo = null;
		File sdFile = new File(AppApplication.mSdcardDataDir, "adimageinfo.out");
		if (!sdFile.exists()) {
			return adImageInfo;
		}
		try {
			FileInputStream fis = new FileInputStream(sdFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			adImageInfo = (AdImageInfo) ois.readObject();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return adImageInfo;
	}

	/**
	 * Runs the ad request loop on its own thread. Each pass builds a signed request, saves the
	 * reply to firstLoadFile, hands a found ad to DownLoadImage, reports a view, updates the
	 * showed plan list and then sleeps.
	 */
	private void LoadImage(final Context context) {
		new Thread(new Runnable() {
			String planidstr = "";

			public void run() {
				/*
				 * 第一次展示时因需要请求广告地址故与显示时间不同，将睡下次广告显示时间（图片显示时间），第一次时默认睡3秒，
				 */
				if (isfirstshow) {
					try {
						isfirstshow = false;
						// The first wait keeps the cached image on screen. Example: an
						// Ads_dynamic_time of "10" waits 10 * 1000 = 10000 ms before the first
						// request; with no saved ad it waits 3000 ms.
						if (adImageInfo !=null && adImageInfo.getAds_dynamic_time() != null) {
							long t = Integer.parseInt(adImageInfo
									.getAds_dynamic_time()) * 1000;
							Thread.sleep(t);
						} else {
							Thread.sleep(3000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				while (isShow) {

					/*
					 * 请求广告：validate = md5("1|isemulator|appid|appkey|os|brand|version|showed|width|height|time")
					 */
					planidstr = sp.getString("planid", "");
					// Size precedence: AdsManager.mWidth and mHeight, replaced by cSolution's
					// values when cSolution is present, replaced again by cWidth and cHeight when
					// both are nonzero.
					int width = AdsManager.mWidth;
					int height = AdsManager.mHeight;
					if (AdsManager.cSolution != null) {
						AdSolutionValue asv = AdsManager.cSolution.getAsv();
						width = asv.getWidth();
						height = asv.getHeight();
					}				
					if (AdsManager.cHeight != 0 && AdsManager.cWidth != 0) {
						width = AdsManager.cWidth;
						height = AdsManager.cHeight;
					}
					StringBuilder sBuilder = new StringBuilder(
							"http://api.adnetwork.example/api/common.php?action=get_ads&");
					sBuilder.append("ads_type=" + Global.ADS_TYPE_BANNER);
					
					if (AdsManager.cIsEmulator) {
						sBuilder.append("&isemulator=1");
					}
					sBuilder.append("&appid=" + AdsManager.mAppId);
					sBuilder.append("&appkey=" + AdsManager.mAppKey);
					sBuilder.append("&os=" + Global.OS);
					sBuilder.append("&brand=" + AdsManager.mBrand);
					sBuilder.append("&version=" + Build.VERSION.RELEASE);
					sBuilder.append("&showed=" + planidstr);
					sBuilder.append("&width=" + width);
					sBuilder.append("&height=" + height);
					String time = System.currentTimeMillis() + "";
					// validate hashes the same fields in the same order, joined by "|". The
					// emulator field is empty rather than "1" off an emulator, and the time comes
					// last; the time sent must match the time hashed.
					String mdString = Global.ADS_TYPE_BANNER + "|" + (AdsManager.cIsEmulator ? "1" : "") + "|" + AdsManager.mAppId + "|" + 
				            AdsManager.mAppKey + "|" + Global.OS + "|" + AdsManager.mBrand + "|" + 
							Build.VERSION.RELEASE + "|" + planidstr + "|" + width + "|" + height + "|" + time;								
					mdString = MD5.getMD5(mdString);
					sBuilder.append("&time=" + time);
					sBuilder.append("&validate=" + mdString);

					// The cache key ties the reply to the showed list and the requested size.
					adImageInfo = ToolHelper.ParseAdImageInfo(
							sBuilder.toString(), caches, planidstr + "|" + width
							+ "|" + height);
					File tmpFile = new File(AppApplication.firstLoadFile);
					if (!tmpFile.exists() || !tmpFile.isFile()) {
						try {
							tmpFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Written even when the reply is null, so firstLoadFile always holds the
					// latest reply.
					FileUtils.writeObjectFile(tmpFile, adImageInfo);
					if(adImageInfo!=null) {
						isAdd = true;
						// Posted through mHandler so DownLoadImage is created and started on the
						// thread that built the view, not on this loop thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								new DownLoadImage(context,AdsBanner.this).execute(adImageInfo);
							}
						});
						// Stats go out only on non-emulator devices; cpm ads also log a show.
						if(!AdsManager.cIsEmulator) {
							ToolHelper.SaveStats2Net(context, Integer.parseInt(adImageInfo.getId()), Global.ADS_VIEW);
							if(adImageInfo.getAds_type().equals("cpm")) {
								ToolHelper.SaveLog2Net(context, 0, 0, adImageInfo.getId(), Global.TYPE_IMG_SHOW);
							}
						}					
					}
					/*
					 * 存储planid，将返回的planid继续存于showed之后
					 */
					SharedPreferences.Editor editor = sp.edit();
					// Example: with showed "5,7" and a new plan 9, the value becomes "5,7,9"; a
					// clear_showed of "1" makes it just "9"; no ad resets it to empty.
					if(adImageInfo!=null){
						if (planidstr.equals(""))
							editor.putString("planid", adImageInfo.getPlanid());
						else
							editor.putString("planid", planidstr + ","
									+ adImageInfo.getPlanid());
						if (adImageInfo.getClear_showed().equals("1")) {
							editor.putString("planid", adImageInfo.getPlanid());
						}
					}else{
						editor.putString("planid", "");
					}

					editor.commit();
					// Example: an ad with Ads_dynamic_time "15" sleeps 15000 ms before the next
					// request; without an ad the loop retries after 3 seconds.
					if (isAdd) {						
						try {
							Thread.sleep(Integer.parseInt(adImageInfo
									.getAds_dynamic_time()) * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isAdd = false;

					} else {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Serves as the stop signal: clearing isShow ends both background loops after their current
	 * sleep.
	 */
	@Override
	public void destroyDrawingCache() {
		isShow = false;

		super.destroyDrawingCache();
	}

	/**
	 * Shown when a tap finds no valid network; OK opens the wireless settings screen. The builder
	 * uses the activity field, not the parameter.
	 */
	private void showSettingNetwork(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(AppApplication.SETTING_NETWORK_TITLE);
		builder.setMessage(AppApplication.SETTING_NETWORK_MESSAGE);
		builder.setPositiveButton(AppApplication.BTN_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});

		builder.setNegativeButton(AppApplication.BTN_CANCEL,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * With a valid network, a tap toggles the download button overlay; without one, it offers the
	 * network settings dialog.
	 */
	private class OnBannerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (NetworkUtils.isValidNetwork(mContext)) {
				showButton(mContext, mLayout);
			} else {

				showSettingNetwork(mContext);
			}

		}
	}

	/**
	 * Asks for confirmation before acting on the ad; the warning button runs clickitem.
	 */
	private void showNetworkTip(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(AppApplication.SETTING_NETWORK_WARNING_TITLE);
		builder.setMessage(AppApplication.SETTING_NETWORK_WARNING_MESSAGE);
		builder.setPositiveButton(AppApplication.BTN_WARNING,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickitem();
					}
				});

		builder.setNegativeButton(AppApplication.BTN_CANCEL,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialogtemp = builder.create();
		dialogtemp.show();
	}

	/**
	 * Does nothing when no ad has been loaded. For a cpa ad, the package is added to the watched
	 * list with its ad id, so checkApk can later log the install. A clk_action of "1" opens
	 * ads_url in the browser; any other value downloads it.
	 */
	private void clickitem() {
		if (adImageInfo == null) {
			return;
		}
		if (adImageInfo.getAds_type().equals("cpa")) {
			AppApplication.packets.add(adImageInfo.getPacket());
			AppApplication.packetAdIds.setProperty(adImageInfo.getPacket(), adImageInfo.getId());
			File tmpFile = new File(AppApplication.checkPacketsFile);
			if (!tmpFile.exists() || !tmpFile.isFile()) {
				try {
					tmpFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// checkApk reads this file back as the list of packages to watch
			FileUtils.writeObjectFile(tmpFile, AppApplication.packets);
		}
		if (adImageInfo.getClk_action().equals("1")) {
			Intent it = new Intent("android.intent.action.VIEW", Uri
					.parse(adImageInfo.getAds_url()));
			it.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			ToolHelper.startBrowser(mContext, it);
		} else {
			downloadfunction(adImageInfo.getAds_url());
		}
		// The banner's centre goes with the click log. Example: left 0 and right 480 give cx 240.
		int cx = (getRight() + getLeft())/2;
		int cy = (getBottom() + getTop())/2;
		
		if(!AdsManager.cIsEmulator) {
			ToolHelper.SaveStats2Net(mContext, Integer.parseInt(adImageInfo.getId()), Global.ADS_CLICK);
			if(adImageInfo.getAds_type().equals("cpc")) {
				ToolHelper.SaveLog2Net(mContext, cx, cy, adImageInfo.getId(), Global.TYPE_IMG_CLICK);
			}	
		}
	}

	/**
	 * Preference key for the id of the latest queued download; the receivers read it to query or
	 * remove that download.
	 */
	private static final String DL_ID = "downloadId";
	private SharedPreferences prefs;
	DownloadManager downloadManager;

	/**
	 * Cleans the URL by trimming it, dropping a trailing %20 and encoding inner spaces. Example:
	 * "a b.apk%20" becomes "a%20b.apk". Only URLs ending in apk are queued, and only then are the
	 * completion and notification-click receivers registered. Any exception is printed and
	 * swallowed.
	 */
	private void downloadfunction(String s) {
		try {
			Toast.makeText(mContext, "开始下载...", Toast.LENGTH_LONG).show();
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			downloadManager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			s = s.trim();
			Log.v("", "http://api.adnetwork.example/111" + s);
			if (s.endsWith("%20"))
				s = s.substring(0, s.length() - 3);
			if (s.contains(" "))
				s = s.replaceAll(" ", "%20");
			Log.v("", "http://api.adnetwork.example/222" + s);
			// 创建请求
			Uri resource = Uri.parse(s);
			DownloadManager.Request request = new DownloadManager.Request(
					resource);
			// 设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(s));
			request.setMimeType(mimeString);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			String timea = System.currentTimeMillis() + "";
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "sp" + timea + ".apk");
			// Holds the same path as the request destination, sp plus the current millis plus
			// .apk. Each call overwrites it, so completion opens only the newest download.
			file = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					"sp" + timea + ".apk");
			request.setTitle("应用下载");
			// 版本大于3.0
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			if (s.endsWith("apk")) {// 这里我只对apk文件进行下载，如果需要下载其他的，把这个if去掉就好了
				// 加入下载队列，获得下载id
				long id = downloadManager.enqueue(request);
				// 在本地保存downloadId，后面用于取消下载
				prefs.edit().putLong(DL_ID, id).commit();

				// 绑定系统下载完成更新UI广播，也可以在service里面进行绑定
				mContext.registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));

				// 绑定系统通知栏点击广播
				mContext.registerReceiver(receiver2, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every completed download and checks the status of the stored id.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			queryDownloadStatus();
		}
	};
	private File file;
	IntentFilter filter = new IntentFilter(
			DownloadManager.ACTION_NOTIFICATION_CLICKED);
	/**
	 * On a notification click, asks whether to keep the stored download or remove it.
	 */
	BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(AppApplication.Cancel_check);
			builder.setMessage(AppApplication.Cancel_Message);
			builder.setPositiveButton(AppApplication.Down_still,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(AppApplication.Down_del,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadManager.remove(prefs.getLong(DL_ID, 0));
							dialog.dismiss();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	/**
	 * Looks up the stored download id; if no row is found, nothing happens. On success it
	 * unregisters both receivers and opens file. On failure it removes the download, clears the id
	 * and unregisters both receivers.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused and pending fall through to the running case, so they log each later label
			// and otherwise do nothing.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				Log.v("down", "下载完成");
				// 下载完成安装APK
				mContext.unregisterReceiver(receiver);
				mContext.unregisterReceiver(receiver2);
				ToolHelper.openFile(file, mContext);
				break;
			case DownloadManager.STATUS_FAILED:
				// 清除已下载的内容
				Log.v("down", "STATUS_FAILED");
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().remove(DL_ID).commit();
				mContext.unregisterReceiver(receiver);
				mContext.unregisterReceiver(receiver2);
				break;
			}
		}
		c.close();
	}

	private TextView mImageMask;
	private Button mButton;

	/**
	 * Every call schedules a new 4-second timer that closes the overlay through mEventHandler. It
	 * then toggles an existing mask and button, or on first use builds both and adds them to the
	 * bottom of the parent layout.
	 */
	private void showButton(Activity mContext, RelativeLayout layout) {

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				mEventHandler.sendMessage(msg);
				mTimer.cancel();
			}
		}, 4 * 1000);
		if (!isEmpty(mButton, mImageMask)) {
			if (mButton.getVisibility() == View.GONE
					&& mImageMask.getVisibility() == View.GONE) {
				showDownButton();
			} else {
				cloesDownButton();
			}
		} else {
			mImageMask = getImageMask(mContext);
			mImageMask.setWidth(getWidth());
			mImageMask.setHeight(getHeight());
			mImageMask.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imgParams.setMargins(0, 0, mImageMask.getWidth(),
					mImageMask.getHeight());
			imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mImageMask.setLayoutParams(imgParams);
			layout.addView(mImageMask);
			mButton = getDownButton(mContext);
			mButton.setVisibility(View.VISIBLE);
			// Hides the overlay before acting on the ad.
			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cloesDownButton();
					clickitem();
				}
			});
			// Example: a 480 by 80 banner gives a button 120 wide and 80 high, with left and top
			// margins of 360 and 16.
			int buttonX = getWidth() * 3 / 4;
			int buttonY = getHeight() / 5;
			mButton.setHeight(getHeight());
			mButton.setWidth(getWidth() / 4);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(buttonX, buttonY, mButton.getWidth() / 2,
					mButton.getHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mButton.setLayoutParams(params);
			layout.addView(mButton);
		}
	}

	/**
	 * 显示下载按钮层
	 */
	public void showDownButton() {
		if (!isEmpty(mButton, mImageMask)) {
			mButton.setVisibility(View.VISIBLE);
			mImageMask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭下载按钮层
	 */
	public void cloesDownButton() {
		// Cancels the pending auto-close timer so it does not fire after a manual close.
		if (!isEmpty(mButton, mImageMask)) {
			if (null != mTimer) {
				mTimer.cancel();
			}
			mButton.setVisibility(View.GONE);
			mImageMask.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true until showButton has created both views.
	 */
	private static boolean isEmpty(Button b, TextView t) {
		if (null == b || null == t) {
			return true;
		}
		return false;
	}

	private Handler mEventHandler;
	private Timer mTimer;

	private Button getDownButton(Activity mContext) {
		Button button = new Button(mContext);
		// The button background is an asset drawable whose file name comes from
		// ImageSizeUtil.interpop.
		String imgFile = ImageSizeUtil.interpop.getcheckImage();
		Drawable d = ToolHelper.getAssetDrawable(this.mContext, imgFile);
		button.setBackgroundDrawable(d);
		return button;
	}

	private TextView getImageMask(Activity mContext) {
		TextView view = new TextView(mContext);
		view.setBackgroundColor(0xe0808080);
		return view;
	}
}
