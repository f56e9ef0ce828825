/*
 * Constants shared across the SDK: ad type codes, server endpoints, action names and statistic
 * type codes. Most API endpoints end in '&' so query parameters can be appended directly, while
 * REQUIRED_IMG_URL ends in '/' so asset names can follow it.
 */
package com.sp.ads;

public class Global {
	public static final String SP_NAME = "ads_temp";
	public static final int ADS_TYPE_BANNER = 1;
	public static final int ADS_TYPE_DLG = 3;
	
	public static final int ADS_TYPE_FULLSCREEN = 4;
	/**
	 * Base host from which most endpoints below are built; the wall list, stats and admin entries
	 * name their host directly.
	 */
	public static final String ADS_IP = "http://api.adnet.example";

	// 广告主体接口
	public static final String ADS_IMG_URL = ADS_IP + "/api/common.php?action=get_ads&";
	public static final String ADS_APP_WALL_URL = "http://www.adnet.example/api/integral.php?action=ads_list&";
	public static final String ADS_APP_USERJIFEN_URL = ADS_IP + "/api/integral.php?action=user_score&";
	public static final String ADS_APP_ADDUSERJIFEN_URL = ADS_IP + "/api/integral.php?action=increase_score&";
	public static final String ADS_RECORD_URL = ADS_IP + "/api/integral.php?action=save_install_log&";

	public static final String ADS_CLICK = "click";
	public static final String ADS_VIEW = "view";

	// 统计接口
	public static final String ADS_STATS_URL = "http://www.adnet.example/api/stats.php?action=stats&";

	// 素材站接口
	public static final String REQUIRED_IMG_URL = ADS_IP + "/static/sdk/";

	// 后台站接口
	public static final String Admin_ADS_IP = "http://www.adnet.example";

	public static final String ERROR_NETWORK_INVALID = "网络不可用";

	public static final int OS = 1;

	/**
	 * Reporting type codes, paired per surface: show and click are 11 and 12 for images and 13 and
	 * 14 for the wall.
	 */
	public static final int TYPE_IMG_CLICK = 12;
	public static final int TYPE_IMG_SHOW = 11;
	public static final int TYPE_WALL_CLCIK = 14;
	public static final int TYPE_WALL_SHOW = 13;
	public static final int TYPE_IMG_ACTIVE = 16;
	public static final int TYPE_APK_INSTALLED = 15;

}
