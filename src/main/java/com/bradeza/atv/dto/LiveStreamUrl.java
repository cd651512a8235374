/*
 * Wraps a single stream address string behind one getter.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class LiveStreamUrl implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
