/*
 * Four insets fixed at construction. View.setPadding takes left, top, right, bottom, while this
 * constructor takes right before top, so values must be reordered when passed between the two.
 */
package com.sp.ads.vo;

/**
 * 视图的内边距，构造参数顺序：左、右、上、下
 */
public class Padding {

	private int left;
	private int right;
	private int top;
	private int bottom;

	public Padding(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
