/*
 * Holds the title, description, studio and card image address of one movie as plain mutable fields
 * with getters and setters and no other logic; each field is null until it is set.
 */
package com.bradeza.atv;

public class Movie {
    private String title;
    private String description;
    private String studio;
    private String cardImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }
}
