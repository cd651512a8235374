/*
 * Holds the ad settings that arrive inside the main page response, with plain getters and setters
 * for each value.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class AdSettings implements Serializable {

    /**
     * Gson fills this from the JSON key with exactly this spelling, so renaming the field changes
     * which key is read; it is 0 when the key is absent.
     */
    private int adFrequenceyMin;
    private int playlistAdThreshold;
    /**
     * Stays null when the response has no pre-roll URL.
     */
    private String videoPreRollUrl;

    public String getVideoPreRollUrl() {
        return videoPreRollUrl;
    }

    public void setVideoPreRollUrl(String videoPreRollUrl) {
        this.videoPreRollUrl = videoPreRollUrl;
    }

    public int getAdFrequenceyMin() {
        return adFrequenceyMin;
    }

    public void setAdFrequenceyMin(int adFrequenceyMin) {
        this.adFrequenceyMin = adFrequenceyMin;
    }

    public int getPlaylistAdThreshold() {
        return playlistAdThreshold;
    }

    public void setPlaylistAdThreshold(int playlistAdThreshold) {
        this.playlistAdThreshold = playlistAdThreshold;
    }
}
