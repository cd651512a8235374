// Stand-in for the JW Player SDK's VideoPlayerEvents: the listener interfaces for EventType.TIME
// and EventType.COMPLETE.
package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.CompleteEvent;
import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.TimeEvent;

public interface VideoPlayerEvents {

    interface OnTimeListener extends EventListener {
        void onTime(TimeEvent timeEvent);
    }

    interface OnCompleteListener extends EventListener {
        void onComplete(CompleteEvent completeEvent);
    }
}
