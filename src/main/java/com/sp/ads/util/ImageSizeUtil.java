/*
 * Chooses image file names and pixel sizes for the current screen from AdsManager.mWidth, read on
 * every call. Values exist for widths 240, 320, 480 and 720. The name methods fall back to the 720
 * variant for any other width, while the size methods return 0 for an unknown width or an unlisted
 * picname.
 */
package com.sp.ads.util;

import android.util.Log;

import com.sp.ads.AdsManager;

public class ImageSizeUtil {

	public static final class wall {
		public static String getRealImage(String picname) {
			// Prefixes picname with "wall_" and the width, so width 480 and "btn.gif" give
			// "wall_480_btn.gif".
			return AdsManager.mWidth == 240 ? "wall_240_" + picname
					: AdsManager.mWidth == 320 ? "wall_320_" + picname
							: AdsManager.mWidth == 480 ? "wall_480_" + picname
									: "wall_720_" + picname;
		}

		public static int getRealImageWidth(String picname) {
			if (picname.equals("btn.gif")) {
				return AdsManager.mWidth == 240 ? 41 : AdsManager.mWidth == 320 ? 50
						: AdsManager.mWidth == 480 ? 84
								: AdsManager.mWidth == 720 ? 135 : 0;
			}
			if (picname.equals("money.png")) {
				return AdsManager.mWidth == 240 ? 21 : AdsManager.mWidth == 320 ? 28
						: AdsManager.mWidth == 480 ? 45
								: AdsManager.mWidth == 720 ? 73 : 0;
			}
			if (picname.equals("btn_.png") || picname.equals("btn2_.png")) {
				return AdsManager.mWidth == 240 ? 48 : AdsManager.mWidth == 320 ? 60
						: AdsManager.mWidth == 480 ? 100
								: AdsManager.mWidth == 720 ? 162 : 0;
			}
			// banner_bj.gif has a height but no width here, so its width comes back as 0.
			return 0;
		}

		/**
		 * Heights use the same width lookup; e.g. at width 320, money.png is 28 by 26.
		 */
		public static int getRealImageHeight(String picname) {
			if (picname.equals("btn.gif")) {
				return AdsManager.mWidth == 240 ? 18 : AdsManager.mWidth == 320 ? 25
						: AdsManager.mWidth == 480 ? 41
								: AdsManager.mWidth == 720 ? 66 : 0;
			}
			if (picname.equals("money.png")) {
				return AdsManager.mWidth == 240 ? 20 : AdsManager.mWidth == 320 ? 26
						: AdsManager.mWidth == 480 ? 43
								: AdsManager.mWidth == 720 ? 67 : 0;

			}
			if (picname.equals("banner_bj.gif")) {
				return AdsManager.mWidth == 240 ? 31 : AdsManager.mWidth == 320 ? 37
						: AdsManager.mWidth == 480 ? 63
								: AdsManager.mWidth == 720 ? 100 : 0;
			}
			if (picname.equals("btn_.png") || picname.equals("btn2_.png")) {
				return AdsManager.mWidth == 240 ? 24
						: AdsManager.mWidth == 320 ? 29
								: AdsManager.mWidth == 480 ? 48
										: AdsManager.mWidth == 720 ? 76 : 0;
			}
			return 0;
		}

	}

	public static final class interpop {
		public static String getCloseImage() {
			return AdsManager.mWidth == 240 ? "cp_25-20.jpg"
					: AdsManager.mWidth == 320 ? "cp_30-25.jpg"
							: AdsManager.mWidth == 480 ? "cp_50-45.jpg"
									: "cp_65-60.jpg";
		}

		public static String getcheckImage() {
			// Logs the current width at verbose level on every call.
			Log.v("fsafsf", "aaaaaaaaa" + AdsManager.mWidth);
			return AdsManager.mWidth == 240 ? "check_25-20.9.png"
					: AdsManager.mWidth == 320 ? "check_30-25.9.png"
							: AdsManager.mWidth == 480 ? "check_50-45.9.png"
									: "check_65-60.9.png";
		}

	}

}
