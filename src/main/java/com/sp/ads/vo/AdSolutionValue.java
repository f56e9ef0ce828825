/*
 * Width and height pair stored as given, with no check for zero or negative sizes.
 */
package com.sp.ads.vo;

/**
 * 横幅广告请求的宽和高
 */
public class AdSolutionValue {

	private int width;
	private int height;

	public AdSolutionValue(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
