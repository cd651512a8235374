/*
 * Holds image address strings for several sizes plus a main image, filled by Gson or Jackson
 * depending on which annotations the mapper honors.
 */
package com.bradeza.atv.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class URL implements Serializable{

    /**
     * Gson accepts the key 1536x866 or imageURL1 here and writes imageURL1.
     */
    @SerializedName(alternate = "1536x866", value = "imageURL1")
    private String imageURL1;
    private String imageURL2;
    private String imageURL3;
    private String imageURL4;
    private String mainImage;

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(final String mainImage) {
        this.mainImage = mainImage;
    }

    public String getImageURL1() {
        return imageURL1;
    }

    public void setImageURL1(String imageURL1) {
        this.imageURL1 = imageURL1;
    }


    /**
     * The Jackson names on these getters apply to that library only; Gson, binding by field, still
     * uses imageURL2, imageURL3 and imageURL4.
     */
    @JsonProperty("1920x1080")
    public String getImageURL2() {
        return imageURL2;
    }

    public void setImageURL2(String imageURL2) {
        this.imageURL2 = imageURL2;
    }


    @JsonProperty("352x218")
    public String getImageURL3() {
        return imageURL3;
    }

    public void setImageURL3(String imageURL3) {
        this.imageURL3 = imageURL3;
    }

    @JsonProperty("640x640")
    public String getImageURL4() {
        return imageURL4;
    }

    public void setImageURL4(String imageURL4) {
        this.imageURL4 = imageURL4;
    }
}
