// Stand-in for the Parse.ly Android SDK's ParselyVideoMetadata: ParselyMetadata for a video, whose
// link is the video id, plus its duration.
package com.parsely.parselyandroid;

import java.util.ArrayList;
import java.util.Calendar;

public class ParselyVideoMetadata extends ParselyMetadata {
    private final int durationSeconds;

    public ParselyVideoMetadata(ArrayList<String> authors, String videoId, String section,
                                ArrayList<String> tags, String thumbUrl, String title,
                                Calendar pubDate, int durationSeconds) {
        super(authors, videoId, section, tags, thumbUrl, title, pubDate);
        this.durationSeconds = durationSeconds;
    }

    @Override
    public String toString() {
        return super.toString() + "{duration=" + durationSeconds + "}";
    }
}
