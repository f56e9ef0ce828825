/*
 * Holds one ad as parsed from a JSON object by ToolHelper.ParseAdImageInfo, with every server
 * field kept as a string, plus a local image path filled in afterwards. It is Serializable, and
 * the fixed serialVersionUID keeps stored copies readable by this class.
 */
package com.sp.ads.vo;

import java.io.Serializable;

/**
 * 一条广告（get_ads 的返回），序列化保存在本地以便下次启动先显示
 */
public class AdImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String thumb;
	private String ads_url;
	private String ads_type;
	private String clk_action;
	private String planid;
	private String clear_showed;
	private String packet;
	private String ads_dynamic_time;
	/**
	 * Not set by the constructor; stays null until setImagePath is called, and is serialized along
	 * with the server fields.
	 */
	private String imagePath;

	public AdImageInfo(String id, String thumb, String ads_url, String ads_type, String clk_action,
			String planid, String clear_showed, String packet, String ads_dynamic_time) {
		this.id = id;
		this.thumb = thumb;
		this.ads_url = ads_url;
		this.ads_type = ads_type;
		this.clk_action = clk_action;
		this.planid = planid;
		this.clear_showed = clear_showed;
		this.packet = packet;
		this.ads_dynamic_time = ads_dynamic_time;
	}

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAds_url() {
		return ads_url;
	}

	public String getAds_type() {
		return ads_type;
	}

	public String getClk_action() {
		return clk_action;
	}

	public String getPlanid() {
		return planid;
	}

	public String getClear_showed() {
		return clear_showed;
	}

	public String getPacket() {
		return packet;
	}

	public String getAds_dynamic_time() {
		return ads_dynamic_time;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
