/*
 * Describes one row in read-only fields: its component and rail type as strings, a title, the
 * events or items it shows, and three display flags.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the home section: a LIVE_STREAM row of events or a RAIL of items.
 */
public class Component implements Serializable {
    /**
     * A plain string that nothing here checks against the row kinds.
     */
    private String componentType;
    private String railType;
    private String title;
    private ArrayList<Event> events;
    private ArrayList<Item> items;
    private boolean showTitle;
    private boolean showTimeStamp;
    /**
     * Boolean flags read false when no value is set.
     */
    private boolean showDuration;

    public String getComponentType() {
        return componentType;
    }

    public String getRailType() {
        return railType;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowTimeStamp() {
        return showTimeStamp;
    }

    public boolean isShowDuration() {
        return showDuration;
    }
}
