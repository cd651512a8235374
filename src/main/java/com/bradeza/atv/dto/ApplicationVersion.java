/*
 * Holds app version and update details as plain bean properties, filled by Gson from a JSON
 * response or set directly.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class ApplicationVersion implements Serializable {
    private String latestVersion;
    /**
     * An array of feature entries; it stays null, not empty, when the JSON lacks the key.
     */
    private FeatureDetails[] features;
    private String appDownloadUrl;
    /**
     * Kept as text; nothing here compares versions, so any ordering logic has to parse these
     * strings itself.
     */
    private String minimumSupportedVersion;
    private String tabletDownloadUrl;
    /**
     * A boxed Boolean, so it can be null when the key is missing; unboxing it straight into a
     * boolean would then throw.
     */
    private Boolean showUpdateAlert;
    private String minimumSupportedOSVersion;

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public FeatureDetails[] getFeatures() {
        return features;
    }

    public void setFeatures(FeatureDetails[] features) {
        this.features = features;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getMinimumSupportedVersion() {
        return minimumSupportedVersion;
    }

    public void setMinimumSupportedVersion(String minimumSupportedVersion) {
        this.minimumSupportedVersion = minimumSupportedVersion;
    }

    public String getTabletDownloadUrl() {
        return tabletDownloadUrl;
    }

    public void setTabletDownloadUrl(String tabletDownloadUrl) {
        this.tabletDownloadUrl = tabletDownloadUrl;
    }

    public Boolean getShowUpdateAlert() {
        return showUpdateAlert;
    }

    public void setShowUpdateAlert(Boolean showUpdateAlert) {
        this.showUpdateAlert = showUpdateAlert;
    }

    public String getMinimumSupportedOSVersion() {
        return minimumSupportedOSVersion;
    }

    public void setMinimumSupportedOSVersion(String minimumSupportedOSVersion) {
        this.minimumSupportedOSVersion = minimumSupportedOSVersion;
    }
}
