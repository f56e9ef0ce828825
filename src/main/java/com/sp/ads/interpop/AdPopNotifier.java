/*
 * Listener for AdsInterPop that ignores load success and failure and starts a fresh load whenever
 * the shown ad is dismissed.
 */
package com.sp.ads.interpop;

import android.content.Context;

import com.sp.ads.interpop.interface2.IAdPopNotifier;

public class AdPopNotifier implements IAdPopNotifier {
	
	private AdsInterPop adsInterPop;
	private Context context;
	
	public AdPopNotifier(AdsInterPop adsInterPop ,Context context){
		this.adsInterPop = adsInterPop;
		this.context = context;
	}
	
	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onFailedReceiveAd() {
		
	}

	@Override
	public void onDissmisAd() {
		adsInterPop.loadInterstitialAd();
	}

}
