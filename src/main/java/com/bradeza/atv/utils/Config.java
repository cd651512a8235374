/*
 * A lazily created, process-wide singleton that holds the current Main and live Event objects plus
 * ad-timing counters. destroy clears the static reference, so the next getInstance call builds a
 * fresh instance with default field values.
 */
package com.bradeza.atv.utils;

import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Main;

public class Config {
    public Main main;
    public Event liveEvent;
    public int playlistAdThreshold=0;
    public long durationFoClip;
    public long lastTimeAdShown=0;

    public long getLastTimeAdShown() {
        return lastTimeAdShown;
    }

    public void setLastTimeAdShown(long lastTimeAdShown) {
        this.lastTimeAdShown = lastTimeAdShown;
    }

    static Config config;
    private Config() {
    }
    public static Config getInstance() {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    public static void destroy() {
        config = null;

    }
}
