// Stand-in for the JW Player SDK's EventType: the events the stand-in player sends.
package com.jwplayer.pub.api.events;

public enum EventType {
    TIME, COMPLETE
}
