/*
 * Wraps the Parse.ly tracker's shared instance for page views, engagement timing, and video play,
 * pause and reset. Each method first checks isParselyEnabled with the RestInfo passed in, so
 * nothing is sent when that config is null or its flag is off. It then skips the tracker call when
 * sharedInstance returns null. Page views and plays use the fixed referrer held in urlRef.
 */
package com.bradeza.atv.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.parsely.parselyandroid.ParselyTracker;
import com.parsely.parselyandroid.ParselyVideoMetadata;
import com.bradeza.atv.dto.RestInfo;

import java.util.ArrayList;

public class ParselyHelper {
    static String urlRef = "https://Android-TV";

    /**
     * Returns true only for a non-null info whose flag is set. A false flag is logged, and any
     * exception while reading it is logged and treated as disabled.
     */
    public static boolean isParselyEnabled(RestInfo info) {
        try {
            if (info != null && info.isAppParselyAnalytics()) {
                return true;
            }
            Log.e("parsely", "parsely flag is false");
        } catch (Exception e) {
            Log.e("parsely", "parsely flag check failed");
        }
        return false;
    }


    /**
     * Exceptions from the tracker are caught and printed, so a failed page view does not reach the
     * caller.
     */
    public static void trackPageView(String title, RestInfo restInfo, Context context) {
        try {
            if (isParselyEnabled(restInfo)) {
                if (ParselyTracker.sharedInstance() != null) {
                    ParselyTracker.sharedInstance().trackPageview(title, urlRef, null, null);

                    Log.d("parsely-pageview", "page view called : " + title);

                } else {
                    Log.d("parsely-pageview", "page view not  called : " + title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("parsely", "tracker failed");

        }
    }

    public static void startEngagement(String url, RestInfo restInfo, Context context) {
        try {
            if (isParselyEnabled(restInfo)) {
                if (ParselyTracker.sharedInstance() != null) {
                    ParselyTracker.sharedInstance().startEngagement(url, "https://www.bradeza.com");
                }
                // This log line runs whenever tracking is enabled, even if no tracker instance
                // exists. Any exception in this method is swallowed without logging.
                Log.d("parsely-engagement", "start engagement called : " + url);
            }
        } catch (Exception e) {
        }
    }

    public static void stopEngagement(Context context, RestInfo restInfo) {
        try {
            if (isParselyEnabled(restInfo)) {
                if (ParselyTracker.sharedInstance() != null) {
                    ParselyTracker.sharedInstance().stopEngagement();
                }
                Log.d("parsely-engagement", "stop engagement called");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the page-view and engagement methods, this one has no try block, so an exception from
     * building the metadata or from trackPlay reaches the caller.
     */
    public static void trackVideoPlay(Context context, RestInfo restInfo, String videoURL, String videoId,
                                      int durationInSeconds, String title, String thumbnailURL, String sectionName, String author) {
        if (isParselyEnabled(restInfo)) {
            ArrayList<String> authors = null;
            // authors stays null unless author has text, in which case it becomes a one-element
            // list.
            if (author != null && !TextUtils.isEmpty(author)) {
                authors = new ArrayList<>();
                authors.add(author);
            }

            ParselyVideoMetadata videoMetadata = new ParselyVideoMetadata(authors, videoId, sectionName,
                    null, thumbnailURL, title, null, durationInSeconds);
            if (ParselyTracker.sharedInstance() != null) {
                ParselyTracker.sharedInstance().trackPlay(videoURL, urlRef, videoMetadata, null);
            }
            Log.d("parsely", "track video play called for " + videoURL);
            Log.d("parsely", "track video play called for author " + author);
            Log.d("parsely", "track video play called for video id " + videoId);
            Log.d("parsely", "track video play called for thumbnail " + thumbnailURL);
            Log.d("parsely", "track video play called for title " + title);
            Log.d("parsely", "track video play called for section " + sectionName);
        }
    }

    /**
     * Pause and reset log only when a tracker instance exists, unlike the play and engagement
     * methods, which log regardless.
     */
    public static void trackVideoPause(Context context, RestInfo restInfo) {
        if (isParselyEnabled(restInfo)) {
            if (ParselyTracker.sharedInstance() != null) {
                ParselyTracker.sharedInstance().trackPause();
                Log.d("parsely", "track video pause");
            }
        }
    }

    public static void resetVideo(Context context, RestInfo restInfo) {
        if (isParselyEnabled(restInfo)) {
            if (ParselyTracker.sharedInstance() != null) {
                ParselyTracker.sharedInstance().resetVideo();
                Log.d("parsely", "track video reset");
            }
        }
    }
}
