/*
 * Plays one HLS live stream, taken from the menu item's section URL, in an ExoPlayer view that
 * sits as one tab of HomePageActivity2's pager. onCreateView binds the views, analytics and image
 * URL; initializePlayer is public and is not called inside this class, and it builds the player
 * once and starts a timer that hides the host's tab bar. A listener logs play and pause events and
 * rejoins the live edge when playback falls behind the live window. Controller visibility shows or
 * hides the tab bar. The player is released on pause or stop depending on API level, and its
 * position is recorded into fields that are also written to saved state.
 */
package com.bradeza.atv.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.utils.ParselyHelper;

public class LiveStreamFragment extends Fragment {

    /**
     * Bundle keys used by onSaveInstanceState for the window index and position below.
     */
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";

    private View parentView;
    SimpleExoPlayer player;
    private StyledPlayerView playerView;

    /**
     * Filled by updateStartPosition just before release and on save; both keep their last values
     * once the player is gone.
     */
    private int startWindow;
    private long startPosition;

    private MenuItem menuItem;
    private Activity activity;

    FirebaseAnalytics mFirebaseAnalytics;

    RestInfo restInfo;

    /**
     * Pager position of this fragment's tab, compared with the current pager item before the tab
     * bar is hidden.
     */
    int liveIndex;

    String liveImageURL;

    /**
     * With this constructor menuItem, activity and restInfo stay null, and the methods below read
     * all of them.
     */
    public LiveStreamFragment() {
    }

    /**
     * activity must be a HomePageActivity2, because the timer and the visibility listener cast it.
     */
    public LiveStreamFragment(MenuItem menuItem, Activity activity, RestInfo restInfo, int liveIndex) {
        this.menuItem = menuItem;
        this.activity = activity;
        this.restInfo = restInfo;
        this.liveIndex = liveIndex;
    }


    private void initFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.activity_play_video_2, null);

        parentView = root.findViewById(R.id.parent_view);
        playerView = root.findViewById(R.id.playerView);
        initFirebase();
        // Uses the first section image; a null section or an empty image list is caught and
        // logged, leaving liveImageURL null for play tracking.
        try {
            liveImageURL = menuItem.getSection().getImages().get(0).getImageUrl();
        } catch (Exception e) {
            Log.e("error", "error parsing image url");
        }

        return root;

    }


    /**
     * Returns true when a player already exists or was built, and false when any setup step threw.
     */
    public boolean initializePlayer() {

        try {
            new DefaultLoadControl.Builder();
            new DefaultTimeBar(activity).hideScrubber(false);


            // The player is built only when none exists, so repeated calls do nothing until
            // releasePlayer clears it. A failed setup releases what it built and returns false.
            if (player == null) {
                player = new SimpleExoPlayer.Builder(activity, new DefaultRenderersFactory(activity)).build();
                // Setting play-when-ready before prepare makes playback start as soon as enough is
                // buffered.
                player.setPlayWhenReady(true);
                player.setMediaSource(createUrlMediaSource(menuItem.getSection().getStreamURL()));
                // Passing true lets the player manage audio focus itself.
                player.setAudioAttributes(AudioAttributes.DEFAULT, true);
                player.addListener(new PlayerEventListener());
                player.prepare();
                // The controller does not pop up by itself; only user interaction shows it, which
                // then drives the tab bar.
                playerView.setControllerAutoShow(false);
                playerView.setControllerVisibilityListener(visibilityListener);
                playerView.setPlayer(player);
                // Starts the three-second hide timer; releasePlayer cancels it.
                countDownTimer.start();
                playerView.findViewById(R.id.exo_bottom_bar).setVisibility(View.INVISIBLE);


            }
        } catch (Exception e) {
            releasePlayer();
            return false;
        }

        return true;
    }

    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.e("playerState", "timeline changed " + reason);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Each switch into playing logs a play event, so resuming after a pause logs another
            // one.
            if (isPlaying) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "play");
                bundle.putString("label", menuItem.getDisplayName());
                mFirebaseAnalytics.logEvent("live_stream", bundle);
                ParselyHelper.trackVideoPlay(activity, restInfo, "https://www.bradeza.com/livestream-البث-المباشر", "UdwAPpvV", 0,
                        "البث المباشر سكاي نيوز عربية", liveImageURL, " LIVE-STREAM", "Sky News Arabia");
            } else {
                if (player != null) {
                    // Not playing while play-when-ready is still true means buffering or an ended
                    // stream, so a pause is logged only when play-when-ready is false.
                    if (!player.getPlayWhenReady()) {
                        //playerStopped
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "pause");
                        bundle.putString("label", menuItem.getDisplayName());
                        mFirebaseAnalytics.logEvent("live_stream", bundle);
                        ParselyHelper.trackVideoPause(activity, restInfo);
                    }
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            Log.e("playerState", "----------state : " + state);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e("playerState", "---------error : " + error.getMessage());
            // Seeking to the default position moves a live stream to its live edge, and prepare
            // restarts it after the error; other errors are only logged.
            if (isBehindLiveWindow(error)) {
                if (player != null) {
                    player.seekToDefaultPosition();
                    player.prepare();
                }
            }
        }
    }


    // Hides the tab bar a few seconds after playback starts, if the live tab is still shown
    CountDownTimer countDownTimer = new CountDownTimer(3000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {


            // The bar is hidden only if this tab is still the current pager item, so leaving the
            // tab within three seconds keeps the bar visible.
            if (((HomePageActivity2) activity).getLeanbackViewPager().getCurrentItem() == liveIndex) {
                ((HomePageActivity2) activity).getTabLayout().setVisibility(View.INVISIBLE);

            }

        }
    };
    StyledPlayerControlView.VisibilityListener visibilityListener = new StyledPlayerControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            if (player != null) {
                // Any controller show or hide cancels the pending timer, so from then on the bar
                // follows the controller.
                countDownTimer.cancel();
                if (visibility == View.VISIBLE) {
                    ((HomePageActivity2) activity).getTabLayout().setVisibility(View.VISIBLE);
                } else {
                    ((HomePageActivity2) activity).getTabLayout().setVisibility(View.INVISIBLE);
                }

                Log.e("onVisibilityChange", "visibility " + visibility);
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 there is no multi-window, so the player is released on pause; from API 24
        // it is released in onStop, because a paused fragment can still be visible.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Only source errors qualify; the source exception's cause chain is walked until a
     * BehindLiveWindowException is found or the chain ends.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    /**
     * Keys go to the player view only while a player exists; returning false tells the caller the
     * key was not consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        if (player != null)
            return playerView.dispatchKeyEvent(keyEvent);


        return false;
    }

    public void releasePlayer() {
        // The timer is cancelled first so it cannot hide the tab bar after playback is torn down.
        countDownTimer.cancel();
        if (player != null) {
            // The position has to be read before release; clearing the field afterwards lets
            // initializePlayer build a new player.
            updateStartPosition();
            player.release();
            player = null;

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes the values from a live player; once the player is released, the values
        // captured at release are saved instead.
        updateStartPosition();
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
    }


    private void updateStartPosition() {
        if (player != null) {
            startWindow = player.getCurrentWindowIndex();
            // Clamps a negative content position to zero; for example, -20 is stored as 0.
            startPosition = Math.max(0, player.getContentPosition());

        }
    }

    public MediaSource createUrlMediaSource(String videoUrl) {

        // The user agent is derived from the app name and is sent by the HTTP data source that
        // fetches playlists and segments.
        String userAgent = Util.getUserAgent(activity, getString(R.string.app_name));

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, userAgent);


        Uri uri = Uri.parse(videoUrl);

        MediaItem mediaItem = MediaItem.fromUri(uri);
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);


    }

    /**
     * Returns false until onCreateView has bound playerView.
     */
    public boolean isPlayerFocuseable() {
        if (playerView != null) {
            return playerView.isFocusable();
        }
        return false;
    }


}
