/*
 * Shows a screen with a back-button banner above a WebView, and the page loaded in the WebView
 * depends on the launching intent's "fromflag" extra. onCreate builds the whole view tree in code.
 * An outer vertical layout holds a horizontal banner, then a layout that wraps the WebView. The
 * banner's background, padding and height come from the wall image and padding tables. The back
 * button finishes the activity, and the inner client keeps followed links inside the same WebView.
 */
package com.sp.ads.wall;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.sp.ads.util.AdsPaddingUtil;
import com.sp.ads.util.ImageSizeUtil;
import com.sp.ads.util.ToolHelper;
import com.sp.ads.vo.Padding;

public class AdsWallJifenActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       // Must run before setContentView at the end of onCreate, because Android rejects window
       // feature requests once content has been set.
       requestWindowFeature(Window.FEATURE_NO_TITLE);  
       LinearLayout sl = new LinearLayout(this);
       sl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
       sl.setOrientation(LinearLayout.VERTICAL);
       
       LinearLayout layout = new LinearLayout(this);
       
       layout.setVerticalGravity(Gravity.CENTER);
       layout.setHorizontalGravity(Gravity.LEFT);
       
       layout.setId(1);
       layout.setBackgroundDrawable(ToolHelper.getAssetDrawable(AdsWallJifenActivity.this, ImageSizeUtil.wall.getRealImage("banner_bj.gif")));
       layout.setOrientation(LinearLayout.HORIZONTAL);
       // left, top, right, and bottom
       Padding prow = AdsPaddingUtil.wall.getPadding("top_table_row");
       layout.setPadding(prow.getLeft(), prow.getTop(), prow.getRight(), prow.getBottom());
       // The height is the banner image's height less the vertical padding. For example, a 60 px
       // image with 5 px top and bottom padding gives 50.
       layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ImageSizeUtil.wall.getRealImageHeight("banner_bj.gif")-prow.getTop()-prow.getBottom()));
        
        
        ImageView imgbackImageView = new ImageView(this);
        imgbackImageView.setClickable(true);
        imgbackImageView.setId(4);
        
        imgbackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        
        int imgbackImage_width=ImageSizeUtil.wall.getRealImageWidth("btn.gif");
        int imgbackImage_height=ImageSizeUtil.wall.getRealImageHeight("btn.gif");
        
        Log.i("debug", String.valueOf(imgbackImage_height));
        
        // TableRow.LayoutParams is a subclass of LinearLayout.LayoutParams, so the horizontal
        // banner layout accepts it. The size is the button image's own width and height.
        imgbackImageView.setLayoutParams(new TableRow.LayoutParams(imgbackImage_width,imgbackImage_height));
        String img1 =ImageSizeUtil.wall.getRealImage("btn.gif");
        
        imgbackImageView.setImageDrawable(ToolHelper.getAssetDrawable(this, img1));
        imgbackImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
            
        });
        
        layout.addView(imgbackImageView);
        sl.addView(layout);
        
        LinearLayout mainlayout = new LinearLayout(this);
        WebView webview = new WebView(this);  
        
        webview.requestFocusFromTouch();  
        
        webview.getSettings().setJavaScriptEnabled(true);  
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);      
        webview.getSettings().setBuiltInZoomControls(true);
        
        // Requires the launching intent to carry extras with a "fromflag" string, where "1" and
        // "2" each select one fixed page.
        String fromflag  = this.getIntent().getExtras().getString("fromflag");
        
        String loadurl = "";
        
        if(fromflag.equals("1")){
            loadurl = "http://www.baidu.com";
        }
        else if(fromflag.equals("2")){
            loadurl = "http://bai.sohu.com/feedback/fb.do?type=36";
        }
        
        webview.loadUrl(loadurl);  
        // Without a client set, WebView hands followed links to the system instead of loading them
        // itself.
        webview.setWebViewClient(new HelloWebViewClient ()); 
        
        mainlayout.addView(webview);
        
        sl.addView(mainlayout);
        
        setContentView(sl);
    }
    
    /**
     * Any URL that does not contain "tel:" is reloaded in this same WebView. Because every call
     * returns true, "tel:" links are consumed and never opened.
     */
    private class HelloWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	if(url.indexOf("tel:")<0){
                view.loadUrl(url);
        	}
            return true;  
        }  
    }  
}
