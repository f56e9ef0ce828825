/*
 * Shows a full-screen interstitial ad in a dialog and handles the click, the download and the
 * install reporting that follow. loadInterstitialAd works on a background thread: it sends a
 * signed query, loads the image from a cache or the network, and calls the notifier; after the
 * first successful load, mEventHandler2 shows the dialog on the UI thread. A tap on the image
 * opens a browser or queues an APK download with DownloadManager, and two broadcast receivers then
 * follow that download. For "cpa" ads the package name goes into a saved list, which a thread
 * started from the constructor polls every ten minutes to report installs. The static adImageInfo
 * and imgBmp are shared by all instances, and shared preferences keep the plan and shown-ad
 * history that the next request sends.
 */
package com.sp.ads.interpop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ads.AdsManager;
import com.sp.ads.AppApplication;
import com.sp.ads.Global;
import com.sp.ads.interpop.interface2.IAdPopNotifier;
import com.sp.ads.util.ConfigCache;
import com.sp.ads.util.FileUtils;
import com.sp.ads.util.ImageSizeUtil;
import com.sp.ads.util.MD5;
import com.sp.ads.util.NetworkUtils;
import com.sp.ads.util.ToolHelper;
import com.sp.ads.vo.AdImageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/** 插屏广告
 * 
 * 
 * 例子：
 *  AdsInterPop adsPop = new AdsInterPop(this);
 *  adsPop.loadInterstitialAd();
 *
 */
public class AdsInterPop extends Dialog implements View.OnClickListener {
   

    private RelativeLayout mLayout;
   
    /** 广告回调接口 */
    private IAdPopNotifier notifier;
   
    /**
     * Host activity; isFinishing() on it ends the polling loop in checkApk and stops
     * showInterstitialAd from showing the dialog.
     */
    private Activity mContext;
   
    /**
     * Set up by showButton to hide the button and mask after 4000 ms; cloesDownButton cancels it,
     * so a manual hide also drops the pending auto-hide.
     */
    private Timer mTimer;
    /**
     * Created in init with no Looper argument, so it runs on the constructing thread; this lets
     * the timer thread call cloesDownButton on that thread.
     */
    private Handler mEventHandler;
    /**
     * Gets one message from the loading thread after the first successful load; it runs
     * isInterstitialAdReady, which binds the bitmap to the view, and then shows the dialog, both
     * on the UI thread.
     */
    private Handler mEventHandler2;
    /**  button  */
    private Button mButton; 
    /**
     * Overlay over the ad, created lazily in showButton together with mButton; show and hide act
     * only once both exist.
     */
    private TextView mImageMask;

    
    /** 网络请求数据 */
    private static AdImageInfo adImageInfo = null;
    /** 广告图片 */
    public static Bitmap imgBmp = null;
    /**
     * Ad image view with id 2, so onClick sends taps on it to downloadPacket.
     */
    private ImageView imgAds;
    /**
     * Target path of the last queued download; queryDownloadStatus opens this file when the
     * download succeeds.
     */
    private File file;
    /**
     * Private preferences that hold the "dlg_showed" list of shown ad ids and the "planid" list
     * sent with the next request.
     */
    public SharedPreferences sp;
    /**
     * Default shared preferences, set in downloadfunction, that keep the current DownloadManager
     * id under DL_ID.
     */
    private SharedPreferences prefs;
    DownloadManager downloadManager;
    /**
     * Counts null ad responses; zero allows one retry, and a successful parse resets it.
     */
    private int request_count = 0;
    /**
     * Makes the auto-show after loading happen only once per instance.
     */
    private boolean firstflag = true;
   
    
    // 服务器返回数据缓存
    private static Properties caches = new Properties();
    // 图片缓存
    private static Properties imageCaches = new Properties();
    /**
     * Snapshot of "dlg_showed" taken when a load starts; onStop appends the current ad id to it.
     */
    private static String showedString ;
    private  final static String DL_ID = "downloadId";
    /**
     * Root layout that holds the ad image and close button, and later the lazily added mask and
     * download button.
     */
    RelativeLayout mRelativeLayout ;
    
    /**
     * Saves the activity and its preferences, builds the views in init, then starts the
     * install-polling thread right away.
     */
    public AdsInterPop(Activity context) {
        super(context);
         mContext = context;
         sp = mContext.getSharedPreferences(Global.SP_NAME, Context.MODE_PRIVATE);  
         init();
         checkApk(context);
    }
    
    /**
     * Runs until the activity finishes. Each pass reads the saved package list, falls back to the
     * in-memory AppApplication.packets when the file is missing, empty or unreadable, and reports
     * an activation with the package's mapped ad id for each installed package on a real device.
     */
    private void checkApk(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mContext.isFinishing()) {
                    List<String> packets = null;
                    try {
                        // The file is read twice: once to test for null and once to keep the
                        // value.
                        if(FileUtils.readObjectFile(AppApplication.checkPacketsFile)!=null){
                        packets = (List<String>) FileUtils.readObjectFile(AppApplication.checkPacketsFile);
                    }
                        if(packets == null || packets.size()==0){
                            packets = new ArrayList<String>(AppApplication.packets);
                        }
                    } catch (Exception e) {
                        // A read failure gives an empty list, which the next block replaces with a
                        // copy of AppApplication.packets.
                        packets = new ArrayList<String>();
                    }
                    try{
                        if(packets.size()==0){
                            packets = new ArrayList<String>(AppApplication.packets);
                        }
                    }catch(NullPointerException e){
                        packets = new ArrayList<String>(AppApplication.packets);
                    }
                        // The loop walks a separate list (a file copy or a new ArrayList), so
                        // removing entries from AppApplication.packets does not shift the index
                        // here.
                        for (int i = 0; i < packets.size(); i++) {
                           
                            if (ToolHelper.checkApkExist(context, packets.get(i)) == true && AdsManager.cIsEmulator == false) {
                               ToolHelper.SaveLog2Net(
                                       context,
                                       0,
                                       0,
                                       AppApplication.packetAdIds.getProperty(packets.get(i)),
                                       Global.TYPE_IMG_ACTIVE);
                                // Dropping the package and rewriting the file makes each install
                                // reported once instead of on every pass.
                                AppApplication.packets.remove(packets.get(i));
                                FileUtils.writeObjectFile(new File(AppApplication.checkPacketsFile), AppApplication.packets);
                            }
                        }
                        try {
                            // 300000 * 2L = 600000 ms, so ten minutes between scans; an interrupt
                            // is only logged and the loop goes on.
                            Thread.sleep(300000 * 2L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }
            }
        }).start();
    }
    
    /**
     * Builds the dialog content: the ad image is centered and the close icon is pinned top-right.
     * The ad is added first so the close icon draws over it.
     */
    private void init() {
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        mRelativeLayout = new RelativeLayout(mContext);
       
        ImageView imgClose = new ImageView(mContext);
        imgClose.setVisibility(View.VISIBLE);
        // Ids 1 and 2 are the values onClick switches on, so they must stay in step with it.
        imgClose.setId(1);
        imgClose.setClickable(true);
        String imgFile = ImageSizeUtil.interpop.getCloseImage();
        Log.i("debug", imgFile);
        imgClose.setBackgroundDrawable(ToolHelper.getAssetDrawable(mContext, imgFile));
        imgClose.setOnClickListener(this);
       
       
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
       
       
        imgAds = new ImageView(mContext);
        // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio.
        imgAds.setScaleType(ImageView.ScaleType.FIT_XY);
        imgAds.setOnClickListener(this);
        imgAds.setId(2);
       
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
       
        mRelativeLayout.addView(imgAds,adParams);
        mRelativeLayout.addView(imgClose, closeParams);
       
        // Default notifier; setInterstitialAdListener can replace it before loading.
        setInterstitialAdListener(new AdPopNotifier(this, mContext));
      
        setContentView(mRelativeLayout);
       
        mEventHandler = new Handler()
        {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
              
                cloesDownButton();
             
            }
        };
       
        mEventHandler2 = new Handler()
        {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
              
                // isInterstitialAdReady also sets the image bitmap, so it has to run here on the
                // UI thread and not on the loading thread.
                if(isInterstitialAdReady()==true)
                {
                   showInterstitialAd(mContext);
                }
             
            }
        };
    }
    
    /**
     * 判断广告是否已经下载完毕，准备就绪
     * 
     * @return true广告数据已经就绪 false广告数据还没有下载就绪
     */
    public boolean isInterstitialAdReady() {
        // True only when both the static bitmap and the ad info are non-null; these may come from
        // a load made by an earlier instance. As a side effect it puts the bitmap into imgAds.
        boolean flag = false;
        if (imgBmp != null && adImageInfo != null) {
            imgAds.setImageBitmap(imgBmp);
            flag = true;
        }
        return flag;
    }

    /**
     * 请求插屏广告
     */
    public void loadInterstitialAd() {
       // All work runs on a new thread because it does network and file I/O. The query carries
       // ads_type, isemulator only on emulators, appid, appkey, os, brand, version, showed, width,
       // height, time, and validate, which is an MD5 signature.
       new Thread(new Runnable()
      {
           @Override
           public void run()
           {
               showedString = sp.getString("dlg_showed", "");
               // Comma-separated plan ids from earlier successes, sent as the "showed" parameter.
               String planid = sp.getString("planid", "");
               int width = AdsManager.mWidth;
               int height = AdsManager.mHeight;
               StringBuilder sBuilder = new StringBuilder();
               sBuilder.append("http://api.example/api/common.php");
               sBuilder.append("?action=");
               sBuilder.append("get_ads");
               sBuilder.append("&");
               sBuilder.append("ads_type");
               sBuilder.append("=");
               sBuilder.append(Global.ADS_TYPE_DLG);
            
               // The isemulator parameter appears only on emulators; the signature below puts "1"
               // or an empty string in the same slot, so the field count stays fixed.
               if (AdsManager.cIsEmulator == true) {
                   sBuilder.append("&");
                   sBuilder.append("isemulator");
                   sBuilder.append("=");
                   sBuilder.append("1");
                 }
               sBuilder.append("&");
               sBuilder.append("appid");
               sBuilder.append("=");
               sBuilder.append(AdsManager.mAppId);
               
               sBuilder.append("&");
               sBuilder.append("appkey");
               sBuilder.append("=");
               sBuilder.append(AdsManager.mAppKey);
               
               sBuilder.append("&");
               sBuilder.append("os");
               sBuilder.append("=");
               sBuilder.append(Global.OS);
               
               sBuilder.append("&");
               sBuilder.append("brand");
               sBuilder.append("=");
               sBuilder.append(AdsManager.mBrand);
               
               sBuilder.append("&");
               sBuilder.append("version");
               sBuilder.append("=");
               sBuilder.append(Build.VERSION.RELEASE);
               
               sBuilder.append("&");
               sBuilder.append("showed");
               sBuilder.append("=");
               sBuilder.append(planid);
               
               sBuilder.append("&");
               sBuilder.append("width");
               sBuilder.append("=");
               sBuilder.append(width);
               
               sBuilder.append("&");
               sBuilder.append("height");
               sBuilder.append("=");
               sBuilder.append(height);
             
               // The same timestamp goes into both the URL and the signature, so it is taken once.
               String time = String.valueOf(System.currentTimeMillis());
             
               // Signature input joins the request values with "|" in a fixed order and ends with
               // the time. With no emulator flag, planid "3,7", width 480 and height 800, the tail
               // reads "||...|3,7|480|800|" followed by the time. Any change to the URL parameters
               // must be matched here.
               StringBuilder string = new StringBuilder();
               string.append(Global.ADS_TYPE_DLG);
               string.append("|");
              
               string.append(AdsManager.cIsEmulator == true?"1":"");
               string.append("|");
               
               string.append(AdsManager.mAppId);
               string.append("|");
               
               string.append(AdsManager.mAppKey);
               string.append("|");
               
               string.append(Global.OS);
               string.append("|");
               
               string.append(AdsManager.mBrand);
               string.append("|");
               
               string.append(Build.VERSION.RELEASE);
               string.append("|");
               
               string.append(planid);
               string.append("|");
               
               string.append(width);
               string.append("|");
               
               string.append(height);
               string.append("|");
               
               string.append(time);
               
               // The MD5 of the joined string is sent as "validate".
               String mdString = MD5.getMD5(string.toString());
               sBuilder.append("&");
               sBuilder.append("time");
               sBuilder.append("=");
               sBuilder.append(time);

               sBuilder.append("&");
               sBuilder.append("validate");
               sBuilder.append("=");
               sBuilder.append(mdString);
               // 取得服务器返回结果
               adImageInfo = ToolHelper.ParseAdImageInfo(sBuilder.toString(), caches, planid
                       + "|" + width + "|" + height);
               //first load, store the ad info in a file
               File tmpFile = new File(AppApplication.firstLoadFile);
               // Creates the first-load file if needed; the parsed result is then written to it
               // even when it is null.
               if (!tmpFile.exists() || !tmpFile.isFile()) {
                  try {
                            tmpFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
               }
               FileUtils.writeObjectFile(tmpFile, adImageInfo);

               // View reporting is skipped on emulators. Only "cpm" ads log a show event, but
               // every ad sends an ADS_VIEW stat. getId() must hold a numeric string for parseInt.
               if (adImageInfo != null  && AdsManager.cIsEmulator ==false )
              
               {         
                   if(adImageInfo.getAds_type().equals("cpm"))
                       ToolHelper.SaveLog2Net(mContext, 0,
                               0, adImageInfo
                               .getId(),
                               Global.TYPE_IMG_SHOW);
                   ToolHelper.SaveStats2Net(mContext,
                           Integer.parseInt(adImageInfo.getId()),
                           Global.ADS_VIEW);
               }
               
               // A null result clears both the shown list and the plan list. The first failure
               // starts another full load on a new thread; later failures call onFailedReceiveAd.
               if(adImageInfo== null){
                   SharedPreferences.Editor editor = sp.edit();
                   editor.putString("dlg_showed", "");
                   editor.commit();
                   //第一次失败时重新请求，之后调用失败回调接口
                   if(request_count==0){
                       loadInterstitialAd();
                   }
                   else{
                       notifier.onFailedReceiveAd();
                   }
                   request_count++;
                   editor.putString("planid", "");
                   editor.commit();
                  
               }
               else
               {            
                   request_count = 0;
                   // The full request URL, timestamp included, is the key for the in-memory image
                   // cache and for ConfigCache.
                   String url = sBuilder.toString();
                   InputStream is = null;
                   if (imageCaches.contains(url)) {
                       imgBmp = (Bitmap) imageCaches.get(url);
                   } else {

                       boolean flag = false; 

                            try{
                               flag = new File(AppApplication.firstLoadFile).exists();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                             /**
                              *  监听类判断点击启动和不启动的状态，
                              *  启动则读文件取第一次load，不启动则通过请求url从缓存取图片
                              */
                            if(AppApplication.isFirst &&flag){
                                Object object = null;
                                if(FileUtils.readObjectFile(AppApplication.firstLoadFile)!=null)
                                   object = FileUtils.readObjectFile(AppApplication.firstLoadFile);
                                AdImageInfo info = null;
                                if(object!=null){
                                     info = (AdImageInfo) object;
                                     is = ConfigCache.getCacheFile(info.getThumb());
                                }
                                
                              }   
                            else{     
                                is = ConfigCache.getCacheFile(url);
                            }
                           //读写缓存中的图片
                       if (null == is) {
                           // On a cache miss the thumb is fetched straight from its URL; errors
                           // are only logged, which leaves the stream null.
                           try {
                              is = new URL(adImageInfo.getThumb()).openStream();
                           } catch (MalformedURLException e) {
                               e.printStackTrace();
                           } catch (IOException e) {
                               e.printStackTrace();
                           }
                           ConfigCache.setCacheFile(url);
                       }
                       // With no image stream the load counts as failed for the listener, but the
                       // plan list below is still updated from the ad info.
                       if (null == is) {
                           SharedPreferences.Editor editor = sp.edit();
                           editor.putString("dlg_showed", "");
                           editor.commit();
                           notifier.onFailedReceiveAd();
                       } else {
                           // decodeStream returns null for data it cannot decode; in that case
                           // isInterstitialAdReady stays false even though onReceiveAd is called.
                           imgBmp = BitmapFactory.decodeStream(is);
                          try{
                           is.close();
                           // The bitmap is cached only if close() succeeds; the listener is told
                           // either way.
                           imageCaches.put(url, imgBmp);
                          }catch(Exception e){
                              e.printStackTrace();
                          }
                           notifier.onReceiveAd();
                       }
                   }

                   // Adds the new plan to the list: a stored "3" plus plan "7" gives "3,7". If
                   // clear_showed is "1", the second put wins before commit and the list becomes
                   // just "7".
                   SharedPreferences.Editor editor = sp.edit();
                   if (planid.equals("")) {
                       editor.putString("planid", adImageInfo.getPlanid());
                   } else {
                       editor.putString("planid", planid + ","
                               + adImageInfo.getPlanid());
                   }
                   if (adImageInfo.getClear_showed().equals("1")) {
                       editor.putString("planid", adImageInfo.getPlanid());
                   }
                   editor.commit();
                    
               }
               // 首次加载后，广告就绪则显示
              
               if(firstflag && adImageInfo != null){
                   // Showing has to happen on the UI thread, so the loading thread only posts to
                   // mEventHandler2; after the first success, later loads refresh the static data
                   // without showing.
                   Message msg = new Message();
                   mEventHandler2.sendMessage(msg);
                   firstflag = false ;
               }
           }
      }).start();
    }
    /**
     * 设置广告回调接口
     * 
     * @param notifier
     */
    public void setInterstitialAdListener(IAdPopNotifier notifier) {
        // Replaces the notifier set in init; every load result, and onStop, calls into it.
        this.notifier = notifier;
    }

    /**
     * 显示插屏广告
     */
    public void showInterstitialAd(Context context) {
       
        // Skips show() when the activity is finishing, so the dialog window is not attached to an
        // activity that is going away.
        if(!mContext.isFinishing()){
            show();
        }
       
    }
    
    /**
     * Runs when the dialog stops. It tells the notifier, then appends the current ad id to the
     * shown list: "12" with id 15 becomes "12,15".
     */
    @Override
    protected void onStop() {
        SharedPreferences.Editor editor = sp.edit();
        notifier.onDissmisAd();
       
        if (adImageInfo != null) {
            if (showedString.equals("")) {
                editor.putString("dlg_showed", adImageInfo.getId());
            } else {
                editor.putString("dlg_showed",
                        showedString + "," + adImageInfo.getId());
            }
            editor.commit();
        }
        super.onStop();
    }
    @Override
    public void onClick(View v)
    {
        // Ids set in init: 1 is the close icon, 2 is the ad image.
        switch (v.getId()) {
        
        case 1:
            this.dismiss();
            this.cancel();
            break;
        case 2:
            // With no usable network, a tap on the ad opens a dialog that leads to wireless
            // settings, not to the ad.
            if (NetworkUtils.isValidNetwork(mContext) == false) {
                showSettingNetwork(mContext);
            } else {
                downloadPacket();
            }
            break;
        default:
            break;
        }
    }
    /**
     * add download button according to the setting 
     * @param activity
     * @param relativelayout
     */
    private void showButton(final Activity activity, final RelativeLayout relativelayout) {
        
        // The timer posts to mEventHandler after 4000 ms so the hide runs on the UI thread;
        // cancel() inside run ends the timer thread. The first call creates the mask and button,
        // and later calls toggle them.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            public void run() {
                Message message = new Message();
                mEventHandler.sendMessage(message);
                mTimer.cancel();
            }
        }, 4000);
        
        if (!(isEmpty(mButton, mImageMask))) { //初始化过这个button 和textview
            if (mButton.getVisibility() == View.GONE && mImageMask.getVisibility() == View.GONE ) {
                showDownButton();
            } else {
                cloesDownButton();
            }
        } else {
            mImageMask = getImageMask(activity);
            
            // The mask takes the ad image's current size, which is 0 before layout.
            mImageMask.setWidth(imgAds.getWidth());
            mImageMask.setHeight(imgAds.getHeight());
            mImageMask.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgParams.setMargins(0,0, mImageMask.getWidth(), mImageMask.getHeight());
            mImageMask.setLayoutParams(imgParams);
            mRelativeLayout.addView(mImageMask);

            mButton = getDownButton(activity);
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    cloesDownButton();
                    downloadPacket();
                }
            });
            
           
            // The button is a fifth of the ad height: a 400-pixel image gives an 80-pixel button.
            mButton.setHeight(imgAds.getHeight()/5);
           
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
           
            // Centered both ways in the root layout, over the mask.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);  
            params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            mButton.setLayoutParams(params);
            mRelativeLayout.addView(mButton);
        }

    }
    /**
     * Does nothing until showButton has created both views.
     */
    public void showDownButton() {
        if (!(isEmpty(mButton, mImageMask))) {
            mButton.setVisibility(View.VISIBLE);
            mImageMask.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hides the button and mask and cancels any pending auto-hide. It is called on touch, from the
     * timer message, and before a download starts.
     */
    public void cloesDownButton() {
        if (!(isEmpty(mButton, mImageMask))) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mButton.setVisibility(View.GONE);
            mImageMask.setVisibility(View.GONE);
        }
    }
    
    /**
     * True when either view is null, that is, before showButton first creates them.
     */
    private static boolean isEmpty(Button button, TextView imageview) {
        
        return button == null||imageview ==null;
    }
    
/**
 * Button whose background is the asset named by ImageSizeUtil.interpop.getcheckImage(), loaded
 * with ToolHelper.getAssetDrawable.
 */
private Button getDownButton(Activity activity) {
        
        Button button = new Button(activity);
        
        String imgFile = ImageSizeUtil.interpop.getcheckImage();
        
        button.setBackgroundDrawable(ToolHelper.getAssetDrawable(mContext, imgFile));
        
        return button;
    }
/**
 * Plain TextView with a fixed background color, used as the overlay behind the download button.
 */
private TextView getImageMask(Activity activity) {
    
    TextView imageMask = new TextView(activity);
    
    imageMask.setBackgroundColor(0xE0808080);
    
    return imageMask;
}
    /**
     * The parameter hides the field of the same name. OK opens the system wireless settings and
     * Cancel just closes the alert.
     */
    private void showSettingNetwork(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(AppApplication.SETTING_NETWORK_TITLE);
        builder.setMessage(AppApplication.SETTING_NETWORK_MESSAGE);
        builder.setPositiveButton(AppApplication.BTN_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mContext.startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        builder.setNegativeButton(AppApplication.BTN_CANCEL,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog =builder.create();
        dialog.show();
    }

    /**
     * Warning alert built on the field activity; its positive button goes on with downloadPacket
     * anyway.
     */
    private void showNetworkTip(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(AppApplication.SETTING_NETWORK_WARNING_TITLE);
        builder.setMessage(AppApplication.SETTING_NETWORK_WARNING_MESSAGE);
        builder.setPositiveButton(AppApplication.BTN_WARNING,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadPacket();
                    }
                });
        builder.setNegativeButton(AppApplication.BTN_CANCEL,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog =builder.create();
        dialog.show();
    }
    /**
     * Untitled, partly transparent alert with one button that starts downloadPacket; a touch
     * outside closes it, and a timer dismisses it after 4000 ms.
     */
    private void showwifidownTip(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(AppApplication.BTN_check,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadPacket();
                    }
                });
        
        final AlertDialog dialog =builder.create();
        Window win = dialog.getWindow();    //可以改变对话框的属性
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = 0.6f;                    //设置透明度，为0.0f到1.0f，0.0为全透明，1.0为全不透明 
        win.setAttributes(lp);            //将属性设置给窗体
        dialog.setCanceledOnTouchOutside(true);  // 点击对话框外面取消对话框
        dialog.setInverseBackgroundForced(false);
        dialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 4000);
    }
    /**
     * 
     * open the ad link in the browser or download the apk, then report the click
     */
    
    private void downloadPacket(){
                // Needs a loaded adImageInfo. A clk_action of "1" opens ads_url in the stock
                // browser component; any other value downloads it through DownloadManager.
                if (adImageInfo.getClk_action().equals("1")) {
                    Intent browserIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse(adImageInfo.getAds_url()));
                    browserIntent.setClassName("com.android.browser", 
                            "com.android.browser.BrowserActivity");
                    ToolHelper.startBrowser(mContext, browserIntent);
                } else {
                        downloadfunction(adImageInfo.getAds_url());
                }
                // For "cpa" ads the package is queued for checkApk with its ad id and the list is
                // saved, so the install can be reported later.
                if (adImageInfo.getAds_type().equals("cpa")) { //下载监控
                    AppApplication.packets.add(adImageInfo.getPacket());
                    AppApplication.packetAdIds.setProperty(adImageInfo.getPacket(), adImageInfo.getId());
                    File tmpFile = new File(
                            AppApplication.checkPacketsFile);
                    if (!tmpFile.exists() || !tmpFile.isFile()) {
                        try {
                            tmpFile.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    FileUtils.writeObjectFile(tmpFile,
                            AppApplication.packets);
                }
                // The click is reported at the center of the image in parent coordinates: left 40
                // and right 440 give cx 240.
                int cx= (imgAds.getRight()+imgAds.getLeft())/2;
                int cy= (imgAds.getBottom()+imgAds.getTop())/2;
                // No click reports on emulators; "cpc" ads also log the click position, and every
                // ad sends an ADS_CLICK stat.
                if (AdsManager.cIsEmulator == false) {
                    if (adImageInfo.getAds_type().equals("cpc"))
                        ToolHelper.SaveLog2Net(
                                mContext,
                                cx,
                                cy,
                                adImageInfo.getId(),
                                Global.TYPE_IMG_CLICK);
                    
                    ToolHelper.SaveStats2Net(mContext,
                           Integer.parseInt(adImageInfo.getId()),
                           Global.ADS_CLICK);
                }
    }
    /**
     * 通过DownloadManager下载apk
     */
   private void downloadfunction(String adsUrl)
   {
       // Tidies the URL before queueing: after trim, a trailing "%20" is removed and the remaining
       // spaces are encoded, so "a b.apk%20" becomes "a%20b.apk". Any exception is only logged
       // after the toast.
       try {
           Toast.makeText(mContext, "开始下载...", Toast.LENGTH_LONG).show();
           this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext); 
           downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
           
           String url = adsUrl.trim();
           Log.v("", "http://api.example/111"+url);
           if(url.endsWith("%20")){
               url = url.substring(0, url.length()-3);
           }
           if(url.contains(" ")){
               url = url.replaceAll(" ", "%20");
           }
           Log.v("", "http://api.example/222"+url);
          
           Uri uri = Uri.parse(url);
           DownloadManager.Request request = new DownloadManager.Request(uri);
           // Wi-Fi or mobile data is allowed, but not roaming.
           request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
           request.setAllowedOverRoaming(false);
           
           MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
           // MIME type comes from the URL's extension; for an unknown extension it is null.
           String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
           request.setMimeType(mimeString);
           
           request.setShowRunningNotification(true);
           request.setVisibleInDownloadsUi(true);
           String time = String.valueOf(System.currentTimeMillis());
           // The file name uses one timestamp, so the DownloadManager target and the `file` opened
           // on success are the same "sp<millis>.apk" in public Downloads.
           request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sp" + time + ".apk");

            file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "sp" + time + ".apk");
           
           request.setTitle("应用下载");
           
           // 版本判断  
           final int version = Build.VERSION.SDK_INT;  
           // 3.0以前,if语句块不会执行  
           if (version >= Build.VERSION_CODES.HONEYCOMB) {  
               request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
           }  
           // Only the latest download id is kept under DL_ID, so queryDownloadStatus and the
           // delete action always refer to the most recent download.
           long id = downloadManager.enqueue(request);
           prefs.edit().putLong(DL_ID, id).commit();
           // Both receivers are registered for each download and are unregistered only when a
           // status check finds success or failure.
           mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
           mContext.registerReceiver(receiver2, filter);
            
      } catch (Exception e) {
         e.printStackTrace();
      }    
   }

    /**
     * Fires when the user taps the download notification; receiver2 is bound to it.
     */
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);  
    /**
     * Asks whether to keep or cancel the download; cancel removes the stored id, which defaults to
     * 0 when none is saved.
     */
    BroadcastReceiver receiver2 = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
          AlertDialog.Builder builder = 
          new AlertDialog.Builder(mContext);
          builder.setIcon(android.R.drawable.ic_dialog_alert);
          builder.setTitle(AppApplication.Cancel_check);
          builder.setMessage(AppApplication.Cancel_Message);
          builder.setPositiveButton(AppApplication.Down_still,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  dialog.dismiss();
              }
          });  
           builder.setNegativeButton(AppApplication.Down_del,new DialogInterface.OnClickListener() {  
               public void onClick(DialogInterface dialog, int whichButton) { 
                   downloadManager.remove(prefs.getLong(DL_ID, 0));
                   dialog.dismiss();
               }  
           });
        final AlertDialog dialogs =builder.create();  
        dialogs.show(); 
        
        }
    }; 
    
  // 广播接收器  
  private BroadcastReceiver receiver = new BroadcastReceiver() {
      // Each completion broadcast rechecks the status of the stored download id.
      @Override  
      public void onReceive(Context context, Intent intent) {
          // 判断是否下载完成的广播
         queryDownloadStatus();  
      }  
  }; 
  
  // 检查下载状态  
    private void queryDownloadStatus() {  
        
        // Looks up the stored id. Paused and pending have no break, so they fall into the running
        // case and all three only log. Success unregisters both receivers and opens the file;
        // failure removes the download, clears the id and unregisters.
        DownloadManager.Query query = new DownloadManager.Query();  
         // 通过下载的id查找  
        query.setFilterById(prefs.getLong(DL_ID, 0));  
        Cursor c = downloadManager.query(query);  
        // An id DownloadManager does not know gives an empty cursor, and nothing happens.
        if (c.moveToFirst()) {  
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));  
            switch (status) {  
            case DownloadManager.STATUS_PAUSED:  
                Log.v("down", "STATUS_PAUSED");
            case DownloadManager.STATUS_PENDING:  
                Log.v("down", "STATUS_PENDING");

                
            case DownloadManager.STATUS_RUNNING:  
                //正在下载，不做任何事情  
                Log.v("down", "STATUS_RUNNING");
                break;  
            case DownloadManager.STATUS_SUCCESSFUL:
                // 完成  
                 Log.v("down", "下载完成"); 
                 mContext.unregisterReceiver(receiver);
                 mContext.unregisterReceiver(receiver2);
                 ToolHelper.openFile(file,
                         mContext);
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
        // The cursor is closed on every path, including an empty result.
        c.close();
    }  
    /**
     * Escaped regex that replaces every "+" with "%20": "a+b" becomes "a%20b".
     */
    public String encodeGB(String string)
    {
          return string.replaceAll("\\+","%20");
    } 
    /**
     * Any touch that reaches the dialog hides the button and mask before the default handling
     * runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cloesDownButton();
        return super.onTouchEvent(event);
    }
  
}
