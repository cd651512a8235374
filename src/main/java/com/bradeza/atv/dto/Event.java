/*
 * Holds one event entry, such as a live item, with its media asset and player id, exposed as bean
 * properties that Gson fills from JSON. Field initializers give defaults that stay when the JSON
 * omits those keys, because Gson builds the object through the implicit no-argument constructor.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class Event implements Serializable {

    private String contentId;
    private String title;
    private String url;
    private String urlFriendlySuffix;
    private String summary;
    private MediaAsset mediaAsset;

    /**
     * Starts false; Gson reads the JSON key "isDefaultLive", while the accessors drop the "is"
     * prefix from the setter name.
     */
    private boolean isDefaultLive = false;
    /**
     * Starts at 1, not 0, so an event whose JSON has no index reads as index 1.
     */
    private int index = 1;
    /**
     * Separate from url; both come from their own keys and neither is derived from the other.
     */
    private String webUrl;
    private String jwPlayerMediaId;

    public String getJwPlayerMediaId() {
        return jwPlayerMediaId;
    }

    public void setJwPlayerMediaId(String jwPlayerMediaId) {
        this.jwPlayerMediaId = jwPlayerMediaId;
    }

    public boolean isDefaultLive() {
        return isDefaultLive;
    }

    public void setDefaultLive(boolean defaultLive) {
        isDefaultLive = defaultLive;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public MediaAsset getMediaAsset() {
        return mediaAsset;
    }

    public void setMediaAsset(MediaAsset mediaAsset) {
        this.mediaAsset = mediaAsset;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrlFriendlySuffix() {
        return urlFriendlySuffix;
    }

    public void setUrlFriendlySuffix(String urlFriendlySuffix) {
        this.urlFriendlySuffix = urlFriendlySuffix;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
