// Stand-in for the JW Player SDK's PlaylistItem: one playlist entry (media URL, title, image and
// duration in seconds; a duration of 0 or less is a live stream).
package com.jwplayer.pub.api.media.playlists;

/**
 * Holds only file, title, image and duration; the SDK's PlaylistItem carries more, such as a
 * description, a media id and sources.
 */
public class PlaylistItem {
    private final String file;
    private final String title;
    private final String image;
    private final int duration;

    private PlaylistItem(Builder builder) {
        this.file = builder.file;
        this.title = builder.title;
        this.image = builder.image;
        this.duration = builder.duration;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private String file;
        private String title;
        private String image;
        private int duration;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public Builder duration(int seconds) {
            this.duration = seconds;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
