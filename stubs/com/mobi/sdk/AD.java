/*
 * Stand-in for the ad network SDK's native ad (the SDK is not rebuilt here); unknown fields are
 * null or 0.
 */
package com.mobi.sdk;

public class AD {

    private final String title;
    private final String desc;
    private final String iconUrl;

    public AD(String title, String desc, String iconUrl) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon_url() {
        return iconUrl;
    }

    public String getCover_url() {
        return null;
    }

    public String getAdSource() {
        return null;
    }

    public String getCategory() {
        return null;
    }

    public int getFavors() {
        return 0;
    }

    public float getRating() {
        return 0;
    }

    public String getTid() {
        return null;
    }

    public String getApp_info_id() {
        return null;
    }
}
