/*
 * Maps a named wall layout element and the stored portrait screen width to a Padding. Names are
 * matched case-insensitively. Only widths 240 and 480 have their own values. Every other width,
 * every unknown name and every empty case falls back to 2 on all four sides. It reads
 * AdsManager.mWidth, so before AdsManager.init the width is 0 and the fallback applies.
 */
package com.sp.ads.util;

import com.sp.ads.AdsManager;
import com.sp.ads.vo.Padding;

public class AdsPaddingUtil {
	public final static class wall {
		/**
		 * event must not be null, because toLowerCase is called on it without a check.
		 */
		public static Padding getPadding(String event) {
			Padding padding = null;

			event = event.toLowerCase();
			if (event.equals("top_table_row")) {
				// Example: a 720-wide device hits the empty 720 case, padding stays null, and the
				// caller gets Padding(2, 2, 2, 2) from the fallback below.
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(2, 2, 2, 2);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(10, 10, 5, 5);
					break;

				case 720:

					break;

				default:

					break;
				}
			} else if (event.equals("top_tipview")) { // 我的积分提示文字
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(15, 15, 0, 0);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(60, 60, 0, 0);
					break;

				case 720:

					break;

				default:

					break;
				}
			} else if (event.equals("top_scoretagimage")) { // 我的积分 图片
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(10, 0, 0, 0);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(20, 0, 5, 5);
					break;

				case 720:

					break;

				default:

					break;
				}
			} else if (event.equals("top_scoretip")) {// 我的积分
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(5, 0, 0, 0);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(10, 0, 0, 0);
					break;

				case 720:

					break;

				default:

					break;
				}
			} else if (event.equals("top_scoreshow")) { // 积分
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(5, 0, 0, 0);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(10, 0, 0, 0);
					break;

				case 720:

					break;

				default:

					break;
				}
			} else if(event.equals("foot_table_row")){ //foot 
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(5, 5, 5, 10);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(10, 10, 5, 5);
					break;

				case 720:

					break;

				default:

					break;
				}
				
			} else if(event.equals("foot_text")){ // 想找美女
				switch (AdsManager.mWidth) {
				case 240:
					padding = new Padding(10, 0, 0, 0);
					break;

				case 320:

					break;

				case 480:
					padding = new Padding(20, 0, 0, 0);
					break;

				case 720:

					break;

				default:

					break;
				}
			}

			// This single fallback covers every branch that left padding unset, so the method
			// never returns null.
			if (padding == null) {
				padding = new Padding(2, 2, 2, 2);
			}

			return padding;
		}
	}
}
