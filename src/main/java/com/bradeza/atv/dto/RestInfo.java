/*
 * Gathers app-wide settings from one response: version entries, live and radio stream data,
 * feature flags, default article image and text, and the application version, each exposed through
 * a plain getter and setter. Values are stored as received with no validation, so a missing object
 * or string reads back null.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class RestInfo implements Serializable {
    private List<Version> versions;
    private Envelope envelope;
    /**
     * Snake-case field names keep the JSON keys live_stream and radio_stream under Gson, which
     * binds by field; the accessors expose them in camel case, so renaming these fields would
     * change the keys that are read.
     */
    private LiveStream live_stream;
    private RadioStream radio_stream;
    /**
     * Date kept as given; nothing in this class updates it when other fields change.
     */
    private Date lastRecievedDate;
    /**
     * Primitive flags read false when the payload omits them, except enableWatchNow below.
     */
    private boolean textConversionEnabled;
    /**
     * Kept as a raw string; choosing a provider from it is left to callers.
     */
    private String notificationServiceProvider;
    private ApplicationVersion applicationVersion;
    private String defaultArticleImgUrl;
    private String defaultArticleText;
    private boolean showDigestOnStart;
    /**
     * Initialized to true, so a mapper that builds the object through the default constructor and
     * finds no key leaves watch-now on; a payload value of false overrides it.
     */
    private boolean enableWatchNow = true;
    private boolean appParselyAnalytics = false;

    public Date getLastRecievedDate() {
        return lastRecievedDate;
    }

    public void setLastRecievedDate(Date lastRecievedDate) {
        this.lastRecievedDate = lastRecievedDate;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    public List<Version> getVersions() {
        return versions;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

    public LiveStream getLiveStream() {
        return live_stream;
    }

    public void setLiveStream(LiveStream live_stream) {
        this.live_stream = live_stream;
    }

    public RadioStream getRadioStream() {
        return radio_stream;
    }

    public void setRadioStream(RadioStream radio_stream) {
        this.radio_stream = radio_stream;
    }

    public boolean isTextConversionEnabled() {
        return textConversionEnabled;
    }

    public void setTextConversionEnabled(boolean textConversionEnabled) {
        this.textConversionEnabled = textConversionEnabled;
    }

    public String getNotificationServiceProvider() {
        return notificationServiceProvider;
    }

    public void setNotificationServiceProvider(String notificationServiceProvider) {
        this.notificationServiceProvider = notificationServiceProvider;
    }

    public ApplicationVersion getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(ApplicationVersion applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getDefaultArticleImgUrl() {
        return defaultArticleImgUrl;
    }

    public void setDefaultArticleImgUrl(String defaultArticleImgUrl) {
        this.defaultArticleImgUrl = defaultArticleImgUrl;
    }
    
    public String getDefaultArticleText() {
		return defaultArticleText;
	}

	public void setDefaultArticleText(String defaultArticleText) {
		this.defaultArticleText = defaultArticleText;
	}

    public boolean isShowDigestOnStart() {
        return showDigestOnStart;
    }

    public void setShowDigestOnStart(boolean showDigestOnStart) {
        this.showDigestOnStart = showDigestOnStart;
    }

    public boolean isEnableWatchNow() {
        return enableWatchNow;
    }

    public void setEnableWatchNow(boolean enableWatchNow) {
        this.enableWatchNow = enableWatchNow;
    }

    public boolean isAppParselyAnalytics() {
        return appParselyAnalytics;
    }

    public void setAppParselyAnalytics(boolean appParselyAnalytics) {
        this.appParselyAnalytics = appParselyAnalytics;
    }
}
