/*
 * Holds one card's data in private fields with getters; type is the only field that can be changed
 * later. PlayerActivity builds a playlist entry from an item: the first videoUrl, the headline or
 * else the title, mediaAsset's main image, and duration converted to seconds.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One card of a rail, a program or a video of the video list; Gson fills it by field name.
 */
public class Item implements Serializable {
    private String id;
    private String type;
    private String headline;
    private String title;
    private String summary;
    private MediaAsset mediaAsset;
    private MediaAsset coverImage;
    private MediaAsset mediaAsset1;
    private MediaAsset radioProgramMediaAsset;
    private Date date;
    private Date displayDate;
    private String runTime;
    private String duration;
    /**
     * Stored apart from duration; neither one is derived from the other here.
     */
    private String formatedDuration;
    /**
     * PlayerActivity reads only element 0, so an item that plays there needs at least one entry.
     */
    private ArrayList<VideoUrl> videoUrl;
    private String canonicalURL;
    private String nameId;
    private String programName;
    /**
     * A primitive that reads 0 when the source gives no count.
     */
    private int episodeCount;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * The only setter, so type can be relabelled after the item is filled.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getHeadline() {
        return headline;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public MediaAsset getMediaAsset() {
        return mediaAsset;
    }

    public MediaAsset getCoverImage() {
        return coverImage;
    }

    public MediaAsset getMediaAsset1() {
        return mediaAsset1;
    }

    public MediaAsset getRadioProgramMediaAsset() {
        return radioProgramMediaAsset;
    }

    public Date getDate() {
        return date;
    }

    public Date getDisplayDate() {
        return displayDate;
    }

    public String getRunTime() {
        return runTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getFormatedDuration() {
        return formatedDuration;
    }

    public ArrayList<VideoUrl> getVideoUrl() {
        return videoUrl;
    }

    public String getCanonicalURL() {
        return canonicalURL;
    }

    public String getNameId() {
        return nameId;
    }

    public String getProgramName() {
        return programName;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }
}
