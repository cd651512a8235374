package com.bradeza.atv.dto;

import java.io.Serializable;

/**
 * One tab of the main page; type picks the page (home, tv_program, RADIO_STREAM, LIVE_STREAM, PODCASTS).
 */
public class MenuItem implements Serializable {
    private String type;
    private String displayName;
    private Section section;

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Section getSection() {
        return section;
    }
}
