// Stand-in for the JW Player SDK's JWPlayer: the player a JWPlayerView gives. Positions and
// durations are in seconds; a live item reports duration -1 and positions at or below 0, 0 being
// the live edge.
package com.jwplayer.pub.api;

import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.List;

public interface JWPlayer {

    void setup(List<PlaylistItem> playlist);

    List<PlaylistItem> getPlaylist();

    void playlistItem(int index);

    int getPlaylistIndex();

    PlayerState getState();

    double getDuration();

    double getPosition();

    void play();

    void pause();

    void seek(double position);

    void stop();

    boolean addListener(EventType type, EventListener listener);

    boolean removeListener(EventType type, EventListener listener);
}
