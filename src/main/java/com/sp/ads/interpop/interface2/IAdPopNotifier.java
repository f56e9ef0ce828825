/*
 * Callbacks an interstitial pop reports on receiving, failing to receive, and dismissing an ad.
 */
package com.sp.ads.interpop.interface2;

public interface IAdPopNotifier {
	public void onReceiveAd();

	public void onFailedReceiveAd();

	public void onDissmisAd();
}
