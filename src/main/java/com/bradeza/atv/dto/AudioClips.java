/*
 * Holds one page of audio clips from the radio episodes endpoint, along with whether more pages
 * exist.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioClips implements Serializable {

    /**
     * Gson fills this from the JSON key "contentItems", while the accessors call it audio clips;
     * renaming the field breaks parsing.
     */
    private ArrayList<AudioClip> contentItems;
    /**
     * False when the key is absent, so a missing flag reads as the last page.
     */
    private boolean hasMore;
    private Envelope envelope;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public ArrayList<AudioClip> getAudioClips() {
        return contentItems;
    }

    public void setAudioClips(ArrayList<AudioClip> audioClips) {
        this.contentItems = audioClips;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }
}
