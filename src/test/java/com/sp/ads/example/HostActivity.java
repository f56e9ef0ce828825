/*
 * A host screen for HostExample: it calls AdsManager.init first, then stacks the interstitial
 * button, the wall button and an AdsBannerView vertically.
 */
package com.sp.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sp.ads.AdsBannerView;
import com.sp.ads.AdsManager;

/** A host app's screen: sets up the SDK, shows a banner, opens the interstitial and the app wall. */
public class HostActivity extends Activity {
	/**
	 * These fields are package-private, so HostExample, in the same package, can reach the banner
	 * and press the buttons.
	 */
	AdsBannerView banner;
	Button interstitial;
	Button wall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the banner below is built, so the SDK is initialised when the banner is
		// created.
		AdsManager.init(this, "1001", "k1001", "example");

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		interstitial = new Button(this);
		interstitial.setText("插屏广告");
		interstitial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdsManager.showAdsInterPop(HostActivity.this);
			}
		});
		wall = new Button(this);
		wall.setText("积分墙");
		wall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdsManager.showAdsWall();
			}
		});
		banner = new AdsBannerView(this);
		page.addView(interstitial);
		page.addView(wall);
		page.addView(banner);
		setContentView(page);
	}
}
