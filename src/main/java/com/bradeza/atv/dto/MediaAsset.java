/*
 * Pairs this package's URL type, whose main image PlayerActivity uses as entry artwork, with a
 * plain image string.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class MediaAsset implements Serializable {
    private URL url;
    private String imageUrl;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
