/*
 * Builds and runs a full-screen offer-wall screen: a header bar with a back button, tip text and
 * the user's score, a list of ad apps, and a footer with two buttons that open
 * AdsWallJifenActivity. onCreate builds the view tree in code, then starts two background threads
 * that call the HTTP API, one for the score and one for the ad list, and post their results back
 * through mHandler so that views and shared fields change only on the UI thread. Tapping an item
 * either opens a URL in the browser or queues an APK through DownloadManager; it also reports a
 * click statistic and asks the server to add the item's score. The download path stores its id in
 * default SharedPreferences and registers two receivers, which later query the status, open the
 * finished file or remove the download.
 */
package com.sp.ads.wall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ads.AdsManager;
import com.sp.ads.AppApplication;
import com.sp.ads.Global;
import com.sp.ads.util.AdsPaddingUtil;
import com.sp.ads.util.ImageSizeUtil;
import com.sp.ads.util.MD5;
import com.sp.ads.util.NetworkUtils;
import com.sp.ads.util.ToolHelper;
import com.sp.ads.vo.Padding;
import com.sp.ads.wall.vo.AdApkInfo;
import com.sp.ads.wall.vo.AdApkInfoAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the list's item-click listener in onCreate, so onItemClick receives taps
 * from the ad ListView.
 */
public class AdsWallActivity extends Activity implements OnItemClickListener {
	private Handler mHandler = new Handler();
	private Thread urlThread = null;
	/**
	 * Backing list handed to AdApkInfoAdapter; it is filled only on the UI thread, after the list
	 * request succeeds, and read by position in onItemClick.
	 */
	public List<AdApkInfo> infos;
	private AdApkInfoAdapter adapter;
	private boolean isrunning = true;
	private ProgressDialog pd;
	
	/**
	 * Score text shown in myScoreShow; each server reply replaces it, and an empty reply becomes a
	 * fixed fallback value.
	 */
	private String userjifen ="2";
	private TextView myScoreShow=null;
	/**
	 * SharedPreferences key that holds the id of the most recent queued download; each new
	 * download overwrites it, so the receivers track only the latest one.
	 */
	private static final String DL_ID = "downloadId";
	/**
	 * Scratch list that the ad-list thread fills through ToolHelper.ParseApp before its items are
	 * copied into infos on the UI thread.
	 */
	public List<AdApkInfo> infostemp; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called at the end of onCreate; Android rejects
		// window features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout sl = new LinearLayout(this);
			LayoutParams slp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			sl.setLayoutParams(slp);
			sl.setOrientation(LinearLayout.VERTICAL);
			LinearLayout layout = new LinearLayout(this);
			layout.setVerticalGravity(Gravity.CENTER);
			layout.setHorizontalGravity(Gravity.LEFT);
			layout.setId(1);

			// Image names pass through ImageSizeUtil.wall.getRealImage, which picks the asset
			// variant; the matching width and height calls size each view to that same variant.
			layout.setBackgroundDrawable(ToolHelper.getAssetDrawable(this, ImageSizeUtil.wall.getRealImage("banner_bj.gif")));

			
			layout.setOrientation(LinearLayout.HORIZONTAL);

			Padding prow = AdsPaddingUtil.wall.getPadding("top_table_row");
			layout.setPadding(prow.getLeft(), prow.getTop(), prow
					.getRight(), prow.getBottom());
			// Bar height is the banner image height minus the row's vertical padding, so the
			// padded bar stays as tall as the image; the list height below reuses this value.
			layout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, ImageSizeUtil.wall.getRealImageHeight("banner_bj.gif")-prow.getTop()-prow.getBottom()));
			
			ImageView imgbackImageView = new ImageView(this);
			imgbackImageView.setClickable(true);
			imgbackImageView.setId(4);
			imgbackImageView.setScaleType(ScaleType.FIT_XY);
			int imgbackImage_width = ImageSizeUtil.wall.getRealImageWidth("btn.gif");
			int imgbackImage_height = ImageSizeUtil.wall.getRealImageHeight("btn.gif");
			imgbackImageView.setLayoutParams(new TableRow.LayoutParams(imgbackImage_width, imgbackImage_height));
			String img1 = ImageSizeUtil.wall.getRealImage("btn.gif");
			
			imgbackImageView.setImageDrawable(ToolHelper.getAssetDrawable(this, img1));
			// The back button only finishes this activity; background threads already started
			// still post their results to mHandler.
			imgbackImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					AdsWallActivity.this.finish();
				}
			});

			layout.addView(imgbackImageView);
			
			Intent intent = getIntent();
			// The API and signature values come from the launching intent's extras; the click
			// handler reads them again from getIntent.
			final String appKey = intent.getStringExtra("appkey");
			final String appId = intent.getStringExtra("appId");			

			
			
			TextView tipView = new TextView(this);
			tipView.setText(AppApplication.WALL_TIP);
			tipView.setTextColor(Color.WHITE);
			Padding pTipView = AdsPaddingUtil.wall.getPadding("top_tipview");
			tipView.setPadding(pTipView.getLeft(), pTipView.getTop(), pTipView
					.getRight(), pTipView.getBottom());
			tipView.setGravity(Gravity.CENTER);
			layout.addView(tipView);

			ImageView scoreTagImageView = new ImageView(this);
			scoreTagImageView.setId(50);
			scoreTagImageView.setScaleType(ScaleType.FIT_XY);
			int scoreTagImg_width = ImageSizeUtil.wall.getRealImageWidth("money.png");
			int scoreTagImg_height = ImageSizeUtil.wall.getRealImageHeight("money.png");
			scoreTagImageView.setLayoutParams(new TableRow.LayoutParams(scoreTagImg_width, scoreTagImg_height));
			scoreTagImageView.setImageDrawable(ToolHelper.getAssetDrawable(this, ImageSizeUtil.wall.getRealImage("money.png")));

			Padding pScoreTagImage = AdsPaddingUtil.wall.getPadding("top_scoretagimage");
			scoreTagImageView.setPadding(pScoreTagImage.getLeft(), pScoreTagImage.getTop(),
					pScoreTagImage.getRight(), pScoreTagImage.getBottom());

			layout.addView(scoreTagImageView);
	
	
			myScoreShow = new TextView(this);
			
			
			
			// Fetch the user's current score in the background
			new Thread(new Runnable(){
				public void run() {
					// ads interface
					String cuString = System.currentTimeMillis()+"";
					// The device id from TelephonyManager is sent as cid and is part of the signed
					// string, so the score is tied to this device.
					String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					String urlString = "http://appi.adwall.example/api/integral.php?action=user_score&appid="
							+ appId;
					urlString = urlString + "&appkey=" + appKey + "&cid=" + imei;
					urlString = urlString + "&time=" + cuString;
					String validate =MD5.getMD5(appId
							+ "|" + appKey + "|" + imei + "|" + cuString);
					
					final String userjifentemp = ToolHelper.ParseUserjifen(urlString + "&validate=" + validate);
					
					mHandler.post(new Runnable() {
						public void run() {
							// An empty reply falls back to a fixed score; the literal "fail"
							// closes the whole wall rather than showing a value.
							if (userjifentemp.equals("")){
								userjifen ="5";
							}else{
								userjifen = userjifentemp;
							}
							if (userjifen.equals("fail")){
								AdsWallActivity.this.finish();
							}else{
								myScoreShow.setText(userjifen);
							}
						}
					});
				}
			}).start();
			
			Padding pMyScoreShow   = AdsPaddingUtil.wall.getPadding("top_scoreshow");
			myScoreShow.setPadding(pMyScoreShow.getLeft(), pMyScoreShow.getTop(), pMyScoreShow.getRight(), pMyScoreShow.getBottom());
			myScoreShow.setTextColor(Color.rgb(0xe0, 0xc2, 0x1a));
			layout.addView(myScoreShow);
			sl.addView(layout);
	
			// Read the status bar height through reflection
			int sbar = 0;
			// Reads the private status_bar_height dimension by reflection; any failure leaves sbar
			// at 0, which makes the list taller by the status bar's height.
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				sbar = getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
	
				e1.printStackTrace();
			}
			LinearLayout mainlayout = new LinearLayout(this); 
			infos = new ArrayList<AdApkInfo>();
			adapter =new AdApkInfoAdapter(this,infos);

			ListView mListView = new ListView(this);
			mListView.setId(2);
			mListView.setAdapter(adapter);
			// List height is screen height minus status bar minus two header-bar heights; for
			// example mHeight 800, sbar 38 and a 60px banner with 5px top and bottom padding give
			// 800 - 38 - 2*50 = 662.
			LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT,AdsManager.mHeight - sbar - ((ImageSizeUtil.wall.getRealImageHeight("banner_bj.gif")-prow.getTop()-prow.getBottom())*2));
			mainlayout.addView(mListView,lp4);
			sl.addView(mainlayout);
			LinearLayout footlayout = new LinearLayout(this);
			footlayout.setVerticalGravity(Gravity.CENTER);
			footlayout.setHorizontalGravity(Gravity.RIGHT);
			LayoutParams lpf = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			footlayout.setLayoutParams(lpf);
			footlayout.setBackgroundDrawable(ToolHelper.getAssetDrawable(this, ImageSizeUtil.wall.getRealImage("foot_bj.gif")));
			footlayout.setOrientation(LinearLayout.HORIZONTAL);

			// The footer uses its own padding but still takes its height from the banner image, so
			// it matches the header.
			Padding prowf = AdsPaddingUtil.wall.getPadding("foot_table_row");
			footlayout.setPadding(prowf.getLeft(), prowf.getTop(), prowf
					.getRight(), prowf.getBottom());
			footlayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, ImageSizeUtil.wall.getRealImageHeight("banner_bj.gif")-prowf.getTop()-prowf.getBottom()));
			
			// ---footbutton1---------------------------------------------------------------
			
			ImageView footImageBtn = new ImageView(this);
			footImageBtn.setScaleType(ScaleType.FIT_XY);
			footImageBtn.setImageDrawable(ToolHelper.getAssetDrawable(this,ImageSizeUtil.wall.getRealImage("btn_.png")));
			int footImageBtn_width = ImageSizeUtil.wall.getRealImageWidth("btn_.png");
			int footImageBtn_height = ImageSizeUtil.wall.getRealImageHeight("btn_.png");
			footImageBtn.setLayoutParams(new LinearLayout.LayoutParams(footImageBtn_width, footImageBtn_height));
			// Both footer buttons start AdsWallJifenActivity; the only difference is the fromflag
			// extra, "2" here and "1" for the second button.
			footImageBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("fromflag", "2");
					intent.putExtras(bundle);
					intent.setClass(AdsWallActivity.this, AdsWallJifenActivity.class);
					AdsWallActivity.this.startActivity(intent);
				}
			});
			footlayout.addView(footImageBtn);
			
	        TextView tv1 = new TextView(this);
	        tv1.setText(" ");
		    footlayout.addView(tv1);		
			// ---footbutton2---------------------------------------------------------------  
			ImageView footImageBtnfaq = new ImageView(this);
			footImageBtnfaq.setScaleType(ScaleType.FIT_XY);
			footImageBtnfaq.setImageDrawable(ToolHelper.getAssetDrawable(this,ImageSizeUtil.wall.getRealImage("btn2_.png")));
			int footImageBtn_widthfaq = ImageSizeUtil.wall.getRealImageWidth("btn2_.png");
			int footImageBtn_heightfaq = ImageSizeUtil.wall.getRealImageHeight("btn2_.png");
			footImageBtnfaq.setLayoutParams(new LinearLayout.LayoutParams(footImageBtn_widthfaq, footImageBtn_heightfaq));
			footImageBtnfaq.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("fromflag", "1");
					intent.putExtras(bundle);
					intent.setClass(AdsWallActivity.this, AdsWallJifenActivity.class);
					AdsWallActivity.this.startActivity(intent);
				}
			});
			footlayout.addView(footImageBtnfaq); 
			TextView footText = new TextView(this);
			footText.setText(AppApplication.WALL_FOOT_TEXT);
			Padding footTextPadding = AdsPaddingUtil.wall.getPadding("foot_text");
			footText.setPadding(footTextPadding.getLeft(), footTextPadding.getTop(), footTextPadding.getRight(), footTextPadding.getBottom());
			footText.setTextColor(Color.WHITE);
			footlayout.addView(footText);
			
			 
			sl.addView(footlayout);
			 
			setContentView(sl);
			// The progress dialog is shown only while the activity is still alive, which avoids
			// showing a dialog on a finishing window; the list thread dismisses it.
			pd = new ProgressDialog(AdsWallActivity.this);
			pd.setMessage("请求中,请稍候...");

			if (!this.isFinishing()){
				pd.show();
			}
			mListView.setOnItemClickListener (this); 
			//<<-------------Load the advertising data---------------------------------->>
			urlThread = new Thread(new Runnable() {
				// Builds the signed ads_list request; the device brand and Global.OS are both sent
				// and hashed.
				public void run() {
					// ads interface
					String cuString = System.currentTimeMillis()+"";
					String urlString = "http://www.adwall.example/api/integral.php?action=ads_list&appid="+ appId;
					urlString = urlString + "&appkey=" + appKey + "&os=" + Global.OS;
					urlString = urlString + "&brand=" + AdsManager.mBrand;
					urlString = urlString + "&time=" + cuString;
					
					// Always 0 here, and the same value goes into both the query string and the
					// signature, so the two stay in step.
					int isemulator=0;
			
					
					urlString = urlString + "&isemulator=" + isemulator;
					
					// The hash order differs from the score requests:
					// isemulator|appId|appKey|os|brand|time.
					String validate =MD5.getMD5(isemulator + "|"+appId+ "|" + appKey + "|" + Global.OS +  "|"+ AdsManager.mBrand + "|"  + cuString);
					
					urlString = urlString + "&validate=" + validate;
					
					Log.v("fsadf", "aaaaaaaaaaaaaaa"+isFinishing());
					// Skips the network call if the user has already left; the same check is
					// repeated on the UI thread because the activity can finish while the request
					// runs.
					if (!isFinishing()){
						
						infostemp = new ArrayList<AdApkInfo>();
						// ParseApp fills infostemp and reports success; infos itself is not
						// touched off the UI thread.
						final boolean isSuccess =ToolHelper.ParseApp(AdsWallActivity.this, urlString,infostemp);
						

						mHandler.post(new Runnable() {
							public void run() {
								if (isSuccess){
									if (!isFinishing()){
																				
												while(infostemp.size()==0)
												{
													try {
													this.wait();
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												}
												
												// Items are appended, not replaced, then the adapter
												// is told so the ListView redraws with the new rows.
												for (int i = 0; i < infostemp.size(); i++) {
													infos.add(infostemp.get(i));
												}
												Log.v("fsdfs", "bbbbbbbbbbbbbu"+infos.size());
												adapter.notifyDataSetChanged();
												// The wall-show event is logged only after a
												// successful, non-empty load.
												ToolHelper.SaveLog2Net(AdsWallActivity.this, 0, 0, "0", Global.TYPE_WALL_SHOW);
										}
								}else{
									// A failed list request closes the wall instead of leaving an
									// empty list.
									AdsWallActivity.this.finish();
								}
								// Dismissal runs on both success and failure; it is wrapped in a
								// try because the window may already be gone.
								try{
									pd.dismiss();
									pd.cancel();
								}catch (Exception e){
									e.printStackTrace();
								}
								
							}
						});
					}
				}
			});
			urlThread.start();
	}

	// Ad item click: open or download the app, then add the score
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		
		
		// With no usable network, only the settings prompt is shown; the return skips both the
		// click action and the score request.
		if (!NetworkUtils.isValidNetwork(this)){
			showSettingNetwork(this);
			return;
		}else{
			// The click action runs before the score request, so the browser or download starts
			// even if the score call later fails.
			clickitem(infos.get(position));
		}
		Intent intent = getIntent();
		final String appKey = intent.getStringExtra("appkey");
		final String appId = intent.getStringExtra("appId");

		// Adds the tapped item's getAppScore value for this device through a signed increase_score
		// call and shows the new total.
		new Thread(new Runnable(){
			public void run() {
				String cuString = System.currentTimeMillis()+"";
				String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();

				  
				String urlString = "http://appi.adwall.example/api/integral.php?action=increase_score&appid="
						+ appId;
				urlString = urlString + "&appkey=" + appKey + "&cid=" + imei;
				// The same score value is sent and hashed; for score S the signed string is
				// appId|appKey|deviceId|S|time.
				urlString = urlString + "&score=" + infos.get(position).getAppScore();
				urlString = urlString + "&time=" + cuString;
				 
				 String validate =MD5.getMD5(appId
						+ "|" + appKey + "|" + imei + "|" + infos.get(position).getAppScore() + "|" + cuString);

				final String userjifentemp = ToolHelper.ParseAddUserjifen(urlString + "&validate=" + validate);
				
				mHandler.post(new Runnable() {
					public void run() {
						if (userjifentemp.equals("")){
							userjifen ="5";
						}else{
							userjifen = userjifentemp;
						}
						
						// Unlike the first score fetch, a "fail" reply here leaves the old score
						// on screen and keeps the wall open.
						if (!userjifen.equals("fail")){
							myScoreShow.setText(userjifen);
						}
						
					}
				});
			}
		}).start();
		
	}
	
	
	
	/**
	 * The positive button opens the system wireless settings; the negative one only closes the
	 * dialog.
	 */
	private void showSettingNetwork(Context mContext) {
		final Context c = mContext;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(AppApplication.SETTING_NETWORK_TITLE);
		builder.setMessage(AppApplication.SETTING_NETWORK_MESSAGE);
		builder.setPositiveButton(AppApplication.BTN_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						c.startActivity(intent);
					}
				});
		builder.setNegativeButton(AppApplication.BTN_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void clickitem(AdApkInfo adApkInfo){
			// Action 1 opens the app URL in the browser through ToolHelper.startBrowser; any other
			// value treats the URL as a file to download.
			if (adApkInfo.getAppClkAction()==1){
				Intent it = new Intent("android.intent.action.VIEW", Uri
						.parse(adApkInfo.getAppUrl()));
				it.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				ToolHelper.startBrowser(this, it);
				
			}
			else
			{
				downloadfunction(adApkInfo.getAppUrl());
			}
			
			//Statistics data
			if (!AdsManager.cIsEmulator){
			  // Click statistics are sent only when AdsManager.cIsEmulator is false.
			  ToolHelper.SaveStats2Net(AdsWallActivity.this, adApkInfo.getAppId(), Global.ADS_CLICK);
			}		
	}
	
	
	
	
	 /**
	  * Sets up prefs and downloadManager, which the receivers and queryDownloadStatus use later,
	  * so a download must be queued before those run; any exception is only printed.
	  */
	 private void downloadfunction(String url) {
			try
			{
				 Toast.makeText(this, "开始下载...", Toast.LENGTH_LONG).show();
					
			     prefs = PreferenceManager.getDefaultSharedPreferences(this);
			     downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			        
			// Normalises the URL: trims it, drops one trailing "%20" and encodes inner spaces, so
			// " a b.apk%20" becomes "a%20b.apk".
			String s = url.trim();
	        if (s.endsWith("%20")) {
	        	s = s.substring(0, s.length() - 3);
	        }
	        if (s.contains(" ")) {
	        	s = s.replaceAll(" ", "%20");
	        }
			// Downloads may use Wi-Fi or mobile data but not roaming; the MIME type is guessed
			// from the URL's extension.
			Uri resource = Uri.parse(s);
			 DownloadManager.Request request = new DownloadManager.Request(resource);

			 
			 
			 request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			 request.setAllowedOverRoaming(false);
			
			 
			 MimeTypeMap mimeTypeMap =  MimeTypeMap.getSingleton();
			 String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
			                .getFileExtensionFromUrl(s));
			 
			 request.setMimeType(mimeString);
			 request.setShowRunningNotification(true);
			 request.setVisibleInDownloadsUi(true);
	    		String timea = System.currentTimeMillis()+"";
	    		// The file name is "sp" plus the current millisecond time plus ".apk"; file points
	    		// at the same path so the completed download can be opened later.
	    		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sp"+ timea+".apk");
	    		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sp"+ timea+".apk"); 
			 request.setTitle("应用下载");
			 
			 // The completion notification option is set only on Honeycomb and later.
			 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			 }
			 
			 
			 	// Only URLs ending in "apk" are queued; for anything else the start toast still
			 	// appears, but nothing downloads and no receiver is registered.
			 	if (s.endsWith("apk")){
			 			 long id = downloadManager.enqueue(request);
			 			 // The id is committed before the receivers are registered, so a
			 			 // completion broadcast can always find it in prefs.
			 			 prefs.edit().putLong(DL_ID, id).commit();
						 // receiver handles completion and receiver2 handles notification clicks;
						 // both are registered on every queued APK.
						 this.registerReceiver(receiver, new IntentFilter(
			                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						 this.registerReceiver(receiver2, filter);
			 		}
			 
			 
			 
			}
			catch (Exception e)
			{
				e.printStackTrace();
					
			}
		
	}
	
	 
	 
		 /**
		  * Assigned in downloadfunction and used by the receivers and queryDownloadStatus; these
		  * are null until the first APK is queued.
		  */
		 DownloadManager downloadManager;
	     private SharedPreferences prefs;
	
	    private File file ;
	     


	    /**
	     * On any download-complete broadcast, checks the status of the stored download id rather
	     * than the id carried in the intent.
	     */
	    private BroadcastReceiver receiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {

	            queryDownloadStatus();
	        }
	    };

	    /**
	     * receiver2 asks whether to keep or cancel the download when its notification is tapped;
	     * the cancel button removes the stored id through DownloadManager.
	     */
	    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
	    BroadcastReceiver receiver2 = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {

	            AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder
	                    .setIcon(android.R.drawable.ic_dialog_alert);
	                    

	            builder
	            
	            .setTitle(AppApplication.Cancel_check)
	            .setMessage(AppApplication.Cancel_Message)
	                    .setPositiveButton(AppApplication.Down_still,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton) {

	                                    dialog.dismiss();
	                                }
	                            })
	                    .setNegativeButton(AppApplication.Down_del,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton) {
	                                    // Removes the download whose id is stored under DL_ID,
	                                    // falling back to 0 if none is stored.
	                                    downloadManager.remove(prefs.getLong(DL_ID, 0));
	                                 
	                                       dialog.dismiss();
	                                }
	                            });
	            AlertDialog dialog = builder.create();
	            dialog.show();
	        }
	    };

	    /**
	     * Looks up the stored download id and acts on its status; if no row matches, nothing
	     * happens and the cursor is just closed.
	     */
	    private void queryDownloadStatus() {
	        DownloadManager.Query query = new DownloadManager.Query();
	        // DL_ID holds only the last queued download, so earlier downloads are not looked up
	        // here.
	        query.setFilterById(prefs.getLong(DL_ID, 0));
	        Cursor c = downloadManager.query(query);
	        if (c.moveToFirst()) {
	            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	            switch (status) {
	                // Paused and pending fall through to running, so all three only log and leave
	                // the receivers registered.
	                case DownloadManager.STATUS_PAUSED:
	                    Log.v("down", "STATUS_PAUSED");
	                case DownloadManager.STATUS_PENDING:
	                    Log.v("down", "STATUS_PENDING");
	                case DownloadManager.STATUS_RUNNING:
	                    //正在下载，不做任何事情
	                    Log.v("down", "STATUS_RUNNING");
	                    break;
	                case DownloadManager.STATUS_SUCCESSFUL:
	                    //完成
	                    Log.v("down", "下载完成");
	                    
	                    // On success both receivers are unregistered before the stored file is
	                    // handed to ToolHelper.openFile.
	                    this.unregisterReceiver(receiver);
	                    this.unregisterReceiver(receiver2);
	                    
	                    //open app
	                    ToolHelper.openFile( file, this);
	                    
	                    break;
	                case DownloadManager.STATUS_FAILED:
	                    //清除已下载的内容
	                    Log.v("down", "STATUS_FAILED");
	                    // On failure the download record and the stored id are removed, and then
	                    // both receivers are unregistered.
	                    downloadManager.remove(prefs.getLong(DL_ID, 0));
	                    prefs.edit().remove(DL_ID).commit();
	                    this.unregisterReceiver(receiver);
	                    this.unregisterReceiver(receiver2);

	                    break;
	            }
	        }
	        // The cursor is closed whether or not a row was found.
	        c.close();
	    }
	
}
