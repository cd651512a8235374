// Stand-in for the Parse.ly Android SDK's ParselyMetadata: the content metadata attached to a
// tracked event.
package com.parsely.parselyandroid;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Stores the values as passed; toString renders them, with pubDate as a Date, for ParselyTracker's
 * log lines.
 */
public class ParselyMetadata {
    private final ArrayList<String> authors;
    private final String link;
    private final String section;
    private final ArrayList<String> tags;
    private final String thumbUrl;
    private final String title;
    private final Calendar pubDate;

    public ParselyMetadata(ArrayList<String> authors, String link, String section,
                           ArrayList<String> tags, String thumbUrl, String title, Calendar pubDate) {
        this.authors = authors;
        this.link = link;
        this.section = section;
        this.tags = tags;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.pubDate = pubDate;
    }

    @Override
    public String toString() {
        return "{link=" + link + " title=" + title + " section=" + section + " authors=" + authors
                + " tags=" + tags + " thumbUrl=" + thumbUrl
                + " pubDate=" + (pubDate == null ? null : pubDate.getTime()) + "}";
    }
}
