/*
 * Wraps an AdsBanner in a RelativeLayout and passes itself to the banner as the layout that holds
 * the banner's tap overlay. Any touch on this container closes that overlay.
 */
package com.sp.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AdsBannerView extends RelativeLayout{
	private AdsBanner banner;
	
	
	public AdsBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		// The cast requires the inflating Context to be an Activity. This constructor pins the
		// banner to the bottom; the Activity constructor does not.
		banner = new AdsBanner((Activity) context, attrs, this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		banner.setLayoutParams(params);
		this.addView(banner);
	}
	public AdsBannerView(Activity context) {
		super(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		banner = new AdsBanner(context, this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		banner.setLayoutParams(params);
		this.addView(banner);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		banner.cloesDownButton();
		return super.onTouchEvent(event);
	}
}
