/*
 * Holds one AdSolutionValue, returned exactly as given, null included.
 */
package com.sp.ads.vo;

/**
 * 横幅广告的尺寸方案，由宿主通过 AdsManager.setCSolution 设置
 */
public class AdSolution {

	private AdSolutionValue asv;

	public AdSolution(AdSolutionValue asv) {
		this.asv = asv;
	}

	public AdSolutionValue getAsv() {
		return asv;
	}
}
