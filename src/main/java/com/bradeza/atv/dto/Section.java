/*
 * A page section with its components, images and stream address, all exposed through getters only.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    private ArrayList<Component> components;
    private ArrayList<MediaAsset> images;
    /**
     * Null when the page has no stream; LiveTest nulls it by reflection and then expects the live
     * page to hold no player.
     */
    private String streamURL;

    public ArrayList<Component> getComponents() {
        return components;
    }

    public ArrayList<MediaAsset> getImages() {
        return images;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
