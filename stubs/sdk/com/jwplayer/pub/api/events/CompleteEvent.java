// Stand-in for the JW Player SDK's CompleteEvent: the current playlist item played to its end
// (the player's getPlaylistIndex() tells which).
package com.jwplayer.pub.api.events;

public class CompleteEvent {
}
