/*
 * Holds the live stream's text, images and stream URL lists. Fields use the JSON's snake_case
 * names so Gson can fill them, while the accessors present camelCase names, so renaming a field
 * changes which key is parsed. Initial values remain whenever the JSON lacks a key.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.List;

public class LiveStream implements Serializable {
    /**
     * Both headline and summary start with the same fixed text, leading space included, and keep
     * it unless the response has these keys.
     */
    private String headline = " this is a headline";
    private String summary = " this is a headline";
    /**
     * Read through getLiveStreamImage; the two ott_ fields below have accessors that keep the
     * underscores.
     */
    private String live_stream_image;
    private String ott_live_stream_image;
    private String ott_promotion_text;


    public String getOtt_live_stream_image() {
        return ott_live_stream_image;
    }

    public void setOtt_live_stream_image(String ott_live_stream_image) {
        this.ott_live_stream_image = ott_live_stream_image;
    }

    public String getOtt_promotion_text() {
        return ott_promotion_text;
    }

    public void setOtt_promotion_text(String ott_promotion_text) {
        this.ott_promotion_text = ott_promotion_text;
    }

    /**
     * Two lists of stream URLs, one for the normal and one for the vertical stream; each is null
     * when its key is missing.
     */
    private List<LiveStreamUrl> live_stream_url;
    private List<LiveStreamUrl> vertical_live_stream_url;
    /**
     * Starts true, so a response with no enabled key leaves the stream on.
     */
    private boolean enabled = true;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLiveStreamImage() {
        return live_stream_image;
    }

    public void setLiveStreamImage(String live_stream_image) {
        this.live_stream_image = live_stream_image;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<LiveStreamUrl> getLiveStreamUrl() {
        return live_stream_url;
    }

    public void setLiveStreamUrl(List<LiveStreamUrl> live_stream_url) {
        this.live_stream_url = live_stream_url;
    }

    public List<LiveStreamUrl> getVerticalLiveStreamUrl() {
        return vertical_live_stream_url;
    }

    public void setVerticalLiveStreamUrl(List<LiveStreamUrl> vertical_live_stream_url) {
        this.vertical_live_stream_url = vertical_live_stream_url;
    }

}
