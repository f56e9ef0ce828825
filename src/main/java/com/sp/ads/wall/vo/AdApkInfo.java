/*
 * Serializable value object describing one app offered on the wall. It holds the app's id, click
 * action, URL, package name, display name, description, thumbnail URL, and score text with its
 * label. It carries no logic beyond getters, setters and a toString for logging, so it can travel
 * in a Bundle or Intent as a Serializable.
 */
package com.sp.ads.wall.vo;

import java.io.Serializable;

public class AdApkInfo implements Serializable{

    /**
     * Fixed at 1, and changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int appId;
    private int appClkAction;
    private String appUrl;
    private String appPkg;
    private String appName;
    private String appDescri;
    /**
     * Kept as text, and the adapter shows it with a leading "+".
     */
    private String appScore;
    private String appScoreName;
    

    public AdApkInfo() {}

    
    
    
    public String getAppScoreName() {
        return appScoreName;
    }




    public void setAppScoreName(String appScoreName) {
        this.appScoreName = appScoreName;
    }




    /**
     * @return the appThumbUrl
     */
    public String getAppThumbUrl() {
        return appThumbUrl;
    }

    /**
     * The argument order differs from the field order, with appThumbUrl second. Several
     * neighbouring parameters are Strings, so swapping two of them still compiles.
     */
    public AdApkInfo(int appId, String appThumbUrl, int appClkAction, String appUrl, String appPkg, String appName, String appDescri, String appScore, String appScoreName) {
		super();
		this.appId = appId;
		this.appThumbUrl = appThumbUrl;
		this.appClkAction = appClkAction;
		this.appUrl = appUrl;
		this.appPkg = appPkg;
		this.appName = appName;
		this.appDescri = appDescri;
		this.appScore = appScore;
		this.appScoreName = appScoreName;
	}

	public void setAppThumbUrl(String appThumbUrl) {
        this.appThumbUrl = appThumbUrl;
    }

    /**
     * @return the appScore
     */
    public String getAppScore() {
        return appScore;
    }

    /**
     * @param appScore the appScore to set
     */
    public void setAppScore(String appScore) {
        this.appScore = appScore;
    }

    /**
     * Declared after the accessors but set by the full constructor, and the adapter uses it as
     * each row's thumbnail source.
     */
    private String appThumbUrl;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppClkAction() {
        return appClkAction;
    }

    public void setAppClkAction(int appClkAction) {
        this.appClkAction = appClkAction;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescri() {
        return appDescri;
    }

    public void setAppDescri(String appDescri) {
        this.appDescri = appDescri;
    }

	
	@Override
	public String toString() {
		return "AdApkInfo [appId=" + appId + ", appThumbUrl=" + appThumbUrl
				+ ", appClkAction=" 	+ appClkAction + ", appUrl=" + appUrl
				+ ", appPkg=" + appPkg + ", appName=" + appName
				+ ", appDescri=" + appDescri + ", appScore=" + appScore
				+ ", appScoreName=" + appScoreName + ", isInstalled="+ "]";
	}
    
}
