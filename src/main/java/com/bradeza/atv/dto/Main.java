/*
 * Holds the main page response: the menu items, the shared envelope and the ad settings, each
 * filled by Gson from the main page JSON.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Main implements Serializable {

    /**
     * Null, not empty, when the response has no menu items.
     */
    private ArrayList<MenuItem> menuItems;
    private Envelope envelope;
    /**
     * Nested object parsed into AdSettings; null when the response has no adSettings key.
     */
    private AdSettings adSettings;

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(ArrayList<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }
}
