// Stand-in for the JW Player SDK's player behind JWPlayerView: holds a playlist, an index and a
// state, and while PLAYING moves the position with the main Looper's clock, sending TIME events and,
// at the end of a VOD item, a COMPLETE event. It decodes nothing.
package com.jwplayer.pub.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.CompleteEvent;
import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents.OnCompleteListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents.OnTimeListener;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

class StandInPlayer implements JWPlayer {
    /**
     * Buffering always ends after exactly this delay here, whatever the media; a real player
     * buffers until enough data has arrived.
     */
    private static final long BUFFERING_MILLIS = 250;
    private static final long TICK_MILLIS = 200;
    private static final double LIVE_DURATION = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnTimeListener> timeListeners = new ArrayList<>();
    private final List<OnCompleteListener> completeListeners = new ArrayList<>();
    private final Runnable startPlaying = this::startPlaying;
    private final Runnable tick = this::tick;

    private List<PlaylistItem> playlist = new ArrayList<>();
    private int index;
    private PlayerState state = PlayerState.IDLE;
    private double position;
    private long lastTickMillis;

    @Override
    public void setup(List<PlaylistItem> items) {
        stop();
        playlist = new ArrayList<>(items);
        index = 0;
    }

    @Override
    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    @Override
    public void playlistItem(int newIndex) {
        if (newIndex < 0 || newIndex >= playlist.size()) {
            return;
        }
        stop();
        index = newIndex;
        play();
    }

    @Override
    public int getPlaylistIndex() {
        return index;
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public double getDuration() {
        if (playlist.isEmpty()) {
            return 0;
        }
        int seconds = playlist.get(index).getDuration();
        return seconds > 0 ? seconds : LIVE_DURATION;
    }

    @Override
    public double getPosition() {
        return position;
    }

    @Override
    public void play() {
        if (playlist.isEmpty() || state == PlayerState.PLAYING || state == PlayerState.BUFFERING) {
            return;
        }
        if (state == PlayerState.COMPLETE && position >= getDuration()) {
            position = 0;
        }
        state = PlayerState.BUFFERING;
        handler.postDelayed(startPlaying, BUFFERING_MILLIS);
    }

    @Override
    public void pause() {
        if (state == PlayerState.PLAYING) {
            advanceClock();
        }
        if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING) {
            stopClock();
            state = PlayerState.PAUSED;
        }
    }

    @Override
    public void seek(double target) {
        double duration = getDuration();
        if (duration > 0) {
            position = Math.max(0, Math.min(target, duration));
        } else {
            position = Math.max(duration, Math.min(target, 0));
        }
        lastTickMillis = SystemClock.uptimeMillis();
        sendTime();
    }

    @Override
    public void stop() {
        stopClock();
        state = PlayerState.IDLE;
        position = 0;
    }

    /**
     * Only TIME and COMPLETE listeners are kept and anything else gives false, while the SDK
     * delivers many more event types.
     */
    @Override
    public boolean addListener(EventType type, EventListener listener) {
        if (type == EventType.TIME && listener instanceof OnTimeListener) {
            return add(timeListeners, (OnTimeListener) listener);
        }
        if (type == EventType.COMPLETE && listener instanceof OnCompleteListener) {
            return add(completeListeners, (OnCompleteListener) listener);
        }
        return false;
    }

    @Override
    public boolean removeListener(EventType type, EventListener listener) {
        if (type == EventType.TIME) {
            return timeListeners.remove(listener);
        }
        if (type == EventType.COMPLETE) {
            return completeListeners.remove(listener);
        }
        return false;
    }

    private static <T> boolean add(List<T> listeners, T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return true;
    }

    private void startPlaying() {
        state = PlayerState.PLAYING;
        lastTickMillis = SystemClock.uptimeMillis();
        sendTime();
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private void tick() {
        advanceClock();
        double duration = getDuration();
        sendTime();
        if (duration > 0 && position >= duration) {
            stopClock();
            state = PlayerState.COMPLETE;
            CompleteEvent event = new CompleteEvent();
            for (OnCompleteListener listener : new ArrayList<>(completeListeners)) {
                listener.onComplete(event);
            }
        } else {
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    private void advanceClock() {
        long now = SystemClock.uptimeMillis();
        double duration = getDuration();
        if (duration > 0) {
            position = Math.min(duration, position + (now - lastTickMillis) / 1000.0);
        }
        lastTickMillis = now;
    }

    private void stopClock() {
        handler.removeCallbacks(startPlaying);
        handler.removeCallbacks(tick);
    }

    private void sendTime() {
        TimeEvent event = new TimeEvent(position, getDuration());
        for (OnTimeListener listener : new ArrayList<>(timeListeners)) {
            listener.onTime(event);
        }
    }
}
