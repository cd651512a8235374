/*
 * Read-only record of one scheduled program: title, description and day, a time in each of two
 * time zones, a nameId, a cover image and a further media asset. No constructor or setter is
 * declared, so each field holds only what deserialization or reflection puts there and is null
 * otherwise. Being Serializable lets it travel in a Bundle or Intent extra.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class Program implements Serializable {
    private String title;
    private String description;
    private String day;
    private String timezone1;
    private String timezone2;
    private String timezone1Time;
    private String timezone2Time;
    private String nameId;
    private MediaAsset coverImage;
    private MediaAsset mediaAsset;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDay() {
        return day;
    }

    public String getTimezone1() {
        return timezone1;
    }

    public String getTimezone2() {
        return timezone2;
    }

    public String getTimezone1Time() {
        return timezone1Time;
    }

    public String getTimezone2Time() {
        return timezone2Time;
    }

    public String getNameId() {
        return nameId;
    }

    public MediaAsset getCoverImage() {
        return coverImage;
    }

    public MediaAsset getMediaAsset() {
        return mediaAsset;
    }
}
