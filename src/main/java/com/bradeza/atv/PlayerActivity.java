package com.bradeza.atv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.bradeza.atv.dto.Episode;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Utils;
import com.bradeza.atv.view.JWPlayerNativeControlsWithGrid;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.view.JWPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player for a live event, or for a rail of videos or a program's episodes with its
 * related rail, over JW Player with the JWPlayerNativeControlsWithGrid controls.
 */
public class PlayerActivity extends Activity implements JWPlayerNativeControlsWithGrid.OnControlsInteraction {

    /**
     * Set by the controls: isFromAutoPlay when the countdown starts the next entry, disableTap
     * while a page of the related rail loads.
     */
    public boolean isFromAutoPlay = false;
    public boolean disableTap = false;
    JWPlayerView playerView;
    JWPlayer mPlayer;
    ProgressBar progressBar;
    JWPlayerNativeControlsWithGrid controls;
    ArrayList<Event> events;
    ArrayList<Item> items;
    ArrayList<Episode> episodes;
    boolean isLive;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable hideControls = () -> controls.dismiss();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.jw_player_view);
        progressBar = findViewById(R.id.progress_bar);
        mPlayer = playerView.getPlayer();

        Bundle data = getIntent().getBundleExtra("data");
        int selectedIndex = data.getInt("selected_index", 0);
        events = (ArrayList<Event>) data.getSerializable("array_events");
        items = (ArrayList<Item>) data.getSerializable("array_items");
        episodes = (ArrayList<Episode>) data.getSerializable("array_episodes");
        isLive = events != null;

        controls = new JWPlayerNativeControlsWithGrid(this, isLive);
        controls.setmPlayer(mPlayer);
        controls.setJWView(playerView);
        controls.setItems(items);
        controls.setEpisodes(episodes);
        controls.setNameId(data.getString(AppConstants.nameId));
        controls.setRailType(data.getString(AppConstants.RAIL_TYPE));
        controls.setPlayListIndex(selectedIndex);
        controls.addControlsInteractionListener(this);

        // The first time event of an entry ends its spinner (the controls' loader while they show).
        mPlayer.addListener(EventType.TIME, (VideoPlayerEvents.OnTimeListener) timeEvent -> {
            if (controls.getLoader().getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
                controls.hideLoader();
                OnControlsInteractedWith(false);
            }
        });
        // At the end of an entry the controls show the next one and count down to it.
        mPlayer.addListener(EventType.COMPLETE, (VideoPlayerEvents.OnCompleteListener) completeEvent -> {
            controls.show();
            controls.populateNextVideo();
            controls.showNextVideoLayout();
        });

        reInitList();
        playVideo(selectedIndex);
        controls.show();
    }

    /**
     * Rebuilds the player's playlist from the list the controls hold, which grows as the related
     * rail pages.
     */
    public void reInitList() {
        List<PlaylistItem> playlist = new ArrayList<>();
        if (events != null) {
            for (Event event : events) {
                playlist.add(new PlaylistItem.Builder().file(event.getUrl()).title(event.getTitle()).build());
            }
        } else if (items != null) {
            for (Item item : items) {
                playlist.add(new PlaylistItem.Builder().file(item.getVideoUrl().get(0).getUrl())
                        .title(item.getHeadline() != null ? item.getHeadline() : item.getTitle())
                        .image(item.getMediaAsset().getUrl().getMainImage())
                        .duration(Utils.getSeconds(item.getDuration())).build());
            }
        } else if (episodes != null) {
            for (Episode episode : episodes) {
                playlist.add(new PlaylistItem.Builder().file(episode.getVideoUrl().get(0).getUrl())
                        .title(episode.getHeadline()).image(episode.getMediaAsset().getUrl().getMainImage())
                        .duration(Utils.getSeconds(episode.getRunTime())).build());
            }
        }
        mPlayer.setup(playlist);
    }

    /**
     * Plays entry index and shows its summary; the spinner shows until it plays. A tap is ignored
     * while a page of the related rail loads, and the controls keep the entry that plays.
     */
    public void playVideo(int index) {
        if (disableTap && !isFromAutoPlay) {
            controls.setPlayListIndex(mPlayer.getPlaylistIndex());
            return;
        }
        if (index >= mPlayer.getPlaylist().size()) {
            reInitList();
        }
        if (items != null) {
            controls.setItem(items.get(index));
        } else if (episodes != null) {
            controls.setEpisode(episodes.get(index));
        }
        if (!isLive) {
            controls.populateSummaryLayout();
        }
        progressBar.setVisibility(View.VISIBLE);
        controls.showLoader();
        mPlayer.playlistItem(index);
    }

    public JWPlayer getmPlayer() {
        return mPlayer;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * The play toggle follows the player; while it plays, the controls hide after five seconds
     * without interaction.
     */
    @Override
    public void OnControlsInteractedWith(boolean playToggleIconWillNowRepresentPlayButton) {
        handler.removeCallbacks(hideControls);
        if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
            controls.showPauseButton();
            if (!playToggleIconWillNowRepresentPlayButton) {
                handler.postDelayed(hideControls, 5000);
            }
        } else {
            controls.showPlayButton();
        }
    }

    @Override
    public void onProlongedInteractionBegan() {
        handler.removeCallbacks(hideControls);
    }

    @Override
    public void onProlongedInteractionEnded() {
        OnControlsInteractedWith(false);
    }

    /**
     * Media keys, also those the controls' dialog passes on, act on the player; any other key
     * while the controls are hidden shows them, and BACK leaves the player.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Utils.isMediaSessionKey(event.getKeyCode())) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    controls.playAndPauseToggle();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    controls.play();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    controls.pause();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && !isLive) {
                    controls.forward();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND && !isLive) {
                    controls.rewind();
                }
            }
            return true;
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && !controls.isControlViewVisible()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                controls.show();
                OnControlsInteractedWith(false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideControls);
        controls.unSubscribeFromJWEvents();
        controls.dismiss();
        mPlayer.stop();
    }
}
