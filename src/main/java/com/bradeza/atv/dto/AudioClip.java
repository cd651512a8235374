/*
 * Carries one podcast clip in private fields with getters only, so nothing here can change it once
 * it is filled. Being Serializable lets it travel in intent extras, as HomePageActivity2 does when
 * it sends a clip to RadioStreamingService and reads one back from the notification intent.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One podcast episode; url is the audio file the radio service plays.
 */
public class AudioClip implements Serializable {
    private String id;
    private String headline;
    private String summary;
    private String programName;
    private String canonicalURL;
    /**
     * Kept as text; nothing here parses it.
     */
    private String runTime;
    private Date date;
    private String url;
    private MediaAsset mediaAsset;

    public String getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

    public String getProgramName() {
        return programName;
    }

    public String getCanonicalURL() {
        return canonicalURL;
    }

    public String getRunTime() {
        return runTime;
    }

    public Date getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public MediaAsset getMediaAsset() {
        return mediaAsset;
    }
}
