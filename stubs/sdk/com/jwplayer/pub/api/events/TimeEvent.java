// Stand-in for the JW Player SDK's TimeEvent: the playback position and duration, in seconds.
package com.jwplayer.pub.api.events;

public class TimeEvent {
    private final double position;
    private final double duration;

    public TimeEvent(double position, double duration) {
        this.position = position;
        this.duration = duration;
    }

    public double getPosition() {
        return position;
    }

    public double getDuration() {
        return duration;
    }
}
