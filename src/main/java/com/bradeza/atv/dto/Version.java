/*
 * Describes one version entry with key, release date, release note and status, all kept as
 * strings; the date is never parsed here.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class Version implements Serializable {
    private String key;
    /**
     * Under Gson the snake-case field names set the keys release_date and release_note, while the
     * accessors use camel case.
     */
    private String release_date;
    private String release_note;
    private String status;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getReleaseDate() {
        return release_date;
    }

    public void setReleaseDate(String release_date) {
        this.release_date = release_date;
    }

    public String getReleaseNote() {
        return release_note;
    }

    public void setReleaseNote(String release_note) {
        this.release_note = release_note;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
