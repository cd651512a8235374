// Stand-in for the Parse.ly Android SDK's ParselyTracker: the shared tracker queues page view,
// video and engagement events, and flushEventQueue() hands them on as one log line each (tag
// "ParselyTracker"), since the tracker's server can't be had.
package com.parsely.parselyandroid;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParselyTracker {
    private static final String TAG = "ParselyTracker";
    private static ParselyTracker instance;

    private final String siteId;
    private final List<Event> queue = new ArrayList<>();
    private Event video;
    private Event engagement;

    private ParselyTracker(String siteId) {
        this.siteId = siteId;
    }

    /**
     * The context argument is ignored in this stub, unlike the SDK, which uses it to set up event
     * storage and sending.
     */
    public static synchronized ParselyTracker sharedInstance(String siteId, Context context) {
        if (instance == null) {
            instance = new ParselyTracker(siteId);
        }
        return instance;
    }

    public static synchronized ParselyTracker sharedInstance() {
        return instance;
    }

    public synchronized void trackPageview(String url, String urlRef, ParselyMetadata metadata,
                                           Map<String, Object> extraData) {
        queue.add(new Event("pageview", url, urlRef, metadata, extraData));
    }

    public synchronized void trackPlay(String url, String urlRef, ParselyVideoMetadata videoMetadata,
                                       Map<String, Object> extraData) {
        video = new Event("videostart", url, urlRef, videoMetadata, extraData);
        queue.add(video);
    }

    public synchronized void trackPause() {
        if (video != null) {
            queue.add(video.as("videopause"));
        }
    }

    public synchronized void resetVideo() {
        if (video != null) {
            queue.add(video.as("videoreset"));
            video = null;
        }
    }

    /**
     * Only a start event is queued here, and stopEngagement queues a single stop event, whereas
     * the SDK sends periodic heartbeat events while engagement runs.
     */
    public synchronized void startEngagement(String url, String urlRef) {
        engagement = new Event("engagementstart", url, urlRef, null, null);
        queue.add(engagement);
    }

    public synchronized void stopEngagement() {
        if (engagement != null) {
            queue.add(engagement.as("engagementstop"));
            engagement = null;
        }
    }

    public synchronized void flushEventQueue() {
        for (Event event : queue) {
            Log.i(TAG, event.toString());
        }
        queue.clear();
    }

    private final class Event {
        final String action;
        final String url;
        final String urlRef;
        final ParselyMetadata metadata;
        final Map<String, Object> extraData;

        Event(String action, String url, String urlRef, ParselyMetadata metadata,
              Map<String, Object> extraData) {
            this.action = action;
            this.url = url;
            this.urlRef = urlRef;
            this.metadata = metadata;
            this.extraData = extraData;
        }

        Event as(String otherAction) {
            return new Event(otherAction, url, urlRef, metadata, extraData);
        }

        @Override
        public String toString() {
            return action + " url=" + url + " urlRef=" + urlRef + " site=" + siteId
                    + (metadata == null ? "" : " metadata=" + metadata)
                    + (extraData == null ? "" : " extra=" + extraData);
        }
    }
}
