/*
 * Holds one video or program episode as Gson parses it from the episode and video responses, with
 * a getter and setter for each property. It is Serializable, so an instance can be put whole into
 * an Intent or Bundle, provided the nested MediaAsset and VideoUrl types are Serializable too.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Episode implements Serializable {

    private String id;
    /**
     * Parsed with Gson's default Date handling, since RetroClient registers no date format; a
     * value in a format Gson can't read fails the whole response.
     */
    private Date revision;
    private String type;
    private String programName;
    /**
     * A primitive, so a missing key leaves 0 rather than null.
     */
    private int programId;
    private String headline;
    private String summary;
    /**
     * Kept as raw text next to formatedDuration and runTime; each comes from its own JSON key and
     * none is derived from another here.
     */
    private String duration;
    private MediaAsset mediaAsset;
    /**
     * A list of stream entries, null when the JSON has no such key.
     */
    private ArrayList<VideoUrl> videoUrl;
    /**
     * False when the key is absent.
     */
    private boolean allowSharing;
    private String category;
    private String urlFriendlySuffix;
    /**
     * Text taken as-is from the response; nothing here builds it from other fields.
     */
    private String processedFileName;
    private String programUrl;
    /**
     * Parsed like revision, so the same date format rule applies.
     */
    private Date displayDate;
    /**
     * A ready-made date string separate from displayDate; the two are not kept in step by this
     * class.
     */
    private String textDate;
    /**
     * Gson matches this spelling to the JSON key, so renaming the field stops it being filled.
     */
    private String formatedDuration;
    private String canonicalURL;
    /**
     * Only stored here; it is filled from the JSON and read by whatever player code uses it.
     */
    private String jwPlayerMediaId;
    private String nameId;
    /**
     * Another duration form from the response, independent of duration and formatedDuration.
     */
    private String runTime;


    public String getJwPlayerMediaId() {
        return jwPlayerMediaId;
    }

    public void setJwPlayerMediaId(String jwPlayerMediaId) {
        this.jwPlayerMediaId = jwPlayerMediaId;
    }

    public String getCanonicalURL() {
        return canonicalURL;
    }

    public void setCanonicalURL(String canonicalURL) {
        this.canonicalURL = canonicalURL;
    }

    public String getTextDate() {
        return textDate;
    }

    public void setTextDate(String textDate) {
        this.textDate = textDate;
    }

    public String getFormatedDuration() {
        return formatedDuration;
    }

    public void setFormatedDuration(String formatedDuration) {
        this.formatedDuration = formatedDuration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getRevision() {
        return revision;
    }

    public void setRevision(Date revision) {
        this.revision = revision;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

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

    public MediaAsset getMediaAsset() {
        return mediaAsset;
    }

    public void setMediaAsset(MediaAsset mediaAsset) {
        this.mediaAsset = mediaAsset;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList<VideoUrl> getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isAllowSharing() {
        return allowSharing;
    }

    public void setAllowSharing(boolean allowSharing) {
        this.allowSharing = allowSharing;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrlFriendlySuffix() {
        return urlFriendlySuffix;
    }

    public void setUrlFriendlySuffix(String urlFriendlySuffix) {
        this.urlFriendlySuffix = urlFriendlySuffix;
    }

    public String getProcessedFileName() {
        return processedFileName;
    }

    public void setProcessedFileName(String processedFileName) {
        this.processedFileName = processedFileName;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public Date getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(Date displayDate) {
        this.displayDate = displayDate;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }
}
