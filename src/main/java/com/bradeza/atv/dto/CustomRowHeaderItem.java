/*
 * Row header for the Leanback browse screen that also carries two text tags, a component type and
 * a rail type, set after construction for code that reads the header later.
 */
package com.bradeza.atv.dto;

import androidx.leanback.widget.HeaderItem;

public class CustomRowHeaderItem extends HeaderItem {
    private String componentType;

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    /**
     * The id is passed to HeaderItem unchanged; the one-argument form below leaves the id to
     * HeaderItem's default.
     */
    public CustomRowHeaderItem(long id, String name) {
        super(id, name);
    }

    public CustomRowHeaderItem(String name) {
        super(name);
    }

    public String getRailType() {
        return railType;
    }

    public void setRailType(String railType) {
        this.railType = railType;
    }

    /**
     * Declared after its accessors but otherwise like componentType; both start as null until a
     * setter is called.
     */
    private String railType;
}
