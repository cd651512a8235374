// Stand-in for the JW Player SDK's EventListener: the marker type of all player listeners.
package com.jwplayer.pub.api.events;

public interface EventListener {
}
