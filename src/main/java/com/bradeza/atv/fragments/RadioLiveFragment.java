/*
 * Plays one radio stream with ExoPlayer inside a StyledPlayerView, using the stream URL and
 * artwork from the fragment's MenuItem, and shows a looping animation while audio plays. The
 * player exists only while the host HomePageActivity2's pager shows the radio page. It is built in
 * onStart or onResume, depending on API level, and released in the matching onStop or onPause.
 * PlayerEventListener drives the animation, the controller and Firebase "radio_stream" events from
 * player callbacks. The window and position are written to the saved-state bundle and read back in
 * onCreateView, and the artwork bitmap copy is recycled in onDestroy.
 */
package com.bradeza.atv.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.utils.Utils;

public class RadioLiveFragment  extends Fragment {

    /**
     * Toggles mute by comparing the volume to exactly 1: at 1 it goes to 0, and any other value,
     * including 0, is set back to 1. The button icon changes to match.
     */
    View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                if (player.getVolume() == 1) {
                    player.setVolume(0);
                    muteBtn.setBackgroundResource(R.drawable.volume_off_black_24dp);

                } else {
                    muteBtn.setBackgroundResource(R.drawable.volume_up_black_24dp);
                    player.setVolume(1);
                }
            }
        }
    };
    /**
     * Despite its name, this has the same body as the mute listener: it toggles volume and the
     * mute icon, not playback.
     */
    View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                if (player.getVolume() == 1) {
                    player.setVolume(0);
                    muteBtn.setBackgroundResource(R.drawable.volume_off_black_24dp);

                } else {
                    muteBtn.setBackgroundResource(R.drawable.volume_up_black_24dp);
                    player.setVolume(1);
                }
            }
        }
    };
    StyledPlayerControlView.VisibilityListener visibilityListener = new StyledPlayerControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            if (player != null) {
                // Keep the tab bar in step with the player controls
                if (visibility == View.VISIBLE) {
                    ((HomePageActivity2) activity).getTabLayout().setVisibility(View.VISIBLE);
                } else {
                    ((HomePageActivity2) activity).getTabLayout().setVisibility(View.INVISIBLE);
                }
                Log.e("onVisibilityChange", "visibility " + visibility);
            }
        }
    };
    /**
     * Animated radio graphic from the layout; it is started when playback begins and stopped on
     * pause or release.
     */
    ImageView animImage;
    AnimationDrawable radioAnim;

    PlaybackState.Builder mStateBuilder;
    MediaSession mediaSession;
    private View parentView;
    private StyledPlayerView playerView;
    /**
     * Null whenever no player is live; every guard in the fragment and the rebuild check in
     * initializePlayer rely on this.
     */
    protected SimpleExoPlayer player;
    Button muteBtn;
    Button playPauseBtn;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Bundle keys under which onSaveInstanceState stores the window index and position.
     */
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    public RadioLiveFragment() {
    }

    private MenuItem menuItem;
    Activity activity;
    int position;
    /**
     * The activity passed here is the Context for the player, Firebase and notifications, and it
     * is cast to HomePageActivity2 in the visibility listener.
     */
    public RadioLiveFragment(MenuItem menuItem, Activity activity, int position) {
        this.menuItem = menuItem;
        this.activity = activity;
        this.position = position;
    }
    /**
     * onStart and onResume turn the controller off; this turns it back on, as the playing callback
     * also does.
     */
    public void enableControls() {
        if (playerView != null)
            playerView.setUseController(true);
    }

    private void initFirebase() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }
    public void setPlayerView(StyledPlayerView playerView) {
        this.playerView = playerView;
    }
    public StyledPlayerView getPlayerView() {
        return playerView;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null root, so the layout's root gets no layout params from the
        // container.
        View view = inflater.inflate(R.layout.radio_live, null);
        parentView = view.findViewById(R.id.parent_view);
        playerView = view.findViewById(R.id.playerView);
        initFirebase();
        playerView.setShowFastForwardButton(false);
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowRewindButton(false);
        // Once shown, the controller hides after 2000 ms without input.
        playerView.setControllerShowTimeoutMs(2000);

        animImage = view.findViewById(R.id.anim_image);
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animImage.getLayoutParams();
            // The animation is sized from screen height: on a 1080 px screen the top margin is
            // 270, the height is 356 (356.4 truncated) and the width is 975 (2.74 × 356 = 975.44).
            params.topMargin = (int) (0.25f * Utils.getScreenHeight(activity));
            animImage.getLayoutParams().height = (int) (0.33f * Utils.getScreenHeight(activity));
            animImage.getLayoutParams().width = (int) (2.74f * animImage.getLayoutParams().height);
            // Any exception in this block, such as a layout image that is not an
            // AnimationDrawable, is swallowed and skips every later step, including the
            // start-position restore.
            radioAnim = (AnimationDrawable) animImage.getDrawable();
            // Artwork loads only when there is a first image with a non-empty URL. An empty image
            // list makes get(0) throw, and the catch below absorbs it.
            if (menuItem.getSection() != null && menuItem.getSection().getImages() != null && menuItem.getSection().getImages().get(0) != null && menuItem.getSection().getImages().get(0).getUrl() != null && !menuItem.getSection().getImages().get(0).getUrl().getImageURL1().equalsIgnoreCase("")) {


                String url = menuItem.getSection().getImages().get(0).getUrl().getImageURL1() + "?watermark=false";
                // Glide.with(this) ties the load to this fragment's lifecycle, so the request
                // stops with the fragment.
                Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is Glide's, so a copy is kept in a field for onDestroy to recycle.
                        drawable = new BitmapDrawable(getResources(), resource.copy(resource.getConfig(), false));
                        playerView.setDefaultArtwork(drawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            // Restores the window and position saved by onSaveInstanceState; on a fresh start both
            // become the unset sentinels.
            if (savedInstanceState != null) {
                startWindow = savedInstanceState.getInt(KEY_WINDOW);
                startPosition = savedInstanceState.getLong(KEY_POSITION);

            } else {
                clearStartPosition();
            }
        } catch (Exception ex) {
        }

        return view;
    }
    /**
     * C.INDEX_UNSET and C.TIME_UNSET mark that there is no saved playback point.
     */
    protected void clearStartPosition() {
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Builds a media-style notification with restart and play/pause actions whose clicks go out as
     * media-button intents. The icon shows pause only for STATE_READY and play for every other
     * state. The fixed id 0 makes each call replace the last, and mediaSession must be non-null.
     */
    private void showNotification(int state) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        int drawableInt;
        String actionName;
        if (state == Player.STATE_READY) {
            drawableInt = R.drawable.exo_controls_pause;
            actionName = "pause";
        } else {
            drawableInt = R.drawable.exo_controls_play;
            actionName = "play";
        }
        NotificationCompat.Action playPauseAction = new NotificationCompat.Action(drawableInt,
                actionName, MediaButtonReceiver.buildMediaButtonPendingIntent(activity,
                PlaybackStateCompat.ACTION_PLAY_PAUSE));

        NotificationCompat.Action restartAction = new NotificationCompat.Action(
                R.drawable.exo_controls_previous, "restart",
                MediaButtonReceiver.buildMediaButtonPendingIntent(activity, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        Intent intent = new Intent(activity, HomePageActivity2.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        builder.setContentTitle("title")
                .setContentText("content")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_mr_button_connecting_17_dark)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(restartAction)
                .addAction(playPauseAction)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(MediaSessionCompat.Token.
                                fromToken(mediaSession.
                                        getSessionToken()))
                        .setShowActionsInCompactView(0, 1)
                );

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0,builder.build());
    }

    /**
     * Lets the host start playback outside the lifecycle callbacks; it does nothing if a player
     * already exists.
     */
    public void loadAudioPlayer() {
        initializePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A player is built only when the pager is on the radio page, so an off-screen radio page
        // stays silent. On API 24 and later this create matches the release in onStop; below that,
        // onResume and onPause form the pair.
        if (getActivity() != null && ((HomePageActivity2) getActivity()).getLeanbackViewPager() != null && ((HomePageActivity2) getActivity()).getLeanbackViewPager().getCurrentItem() == ((HomePageActivity2) getActivity()).getRadioIndex())
            if (Util.SDK_INT > 23) {
                initializePlayer();
                if (playerView != null) {
                    playerView.onResume();
                    playerView.setUseController(false);
                    playerView.hideController();

                }
                ((HomePageActivity2) getActivity()).getTabLayout().requestFocus();
            }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && ((HomePageActivity2) getActivity()).getLeanbackViewPager() != null && ((HomePageActivity2) getActivity()).getLeanbackViewPager().getCurrentItem() == ((HomePageActivity2) getActivity()).getRadioIndex())
            if ((Util.SDK_INT <= 23 || player == null)) {
                initializePlayer();
                if (playerView != null) {
                    playerView.onResume();
                    playerView.setUseController(false);
                    playerView.hideController();

                }
                ((HomePageActivity2) getActivity()).getTabLayout().requestFocus();
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The release here pairs with the onResume creation path for API 23 and below.
        if (Util.SDK_INT <= 23) {
            if (playerView != null)
                playerView.onPause();
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null)
                playerView.onPause();
            releasePlayer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are refreshed from a live player first. With no player they keep the values
        // stored by the last releasePlayer.
        updateStartPosition();
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
    }

    private int startWindow;
    private long startPosition;

    private void updateStartPosition() {
        if (player != null) {
            startWindow = player.getCurrentWindowIndex();
            // Clamps to 0 so a negative content position is never saved.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Builds the player only once, while player is null. It always returns true, and an exception
     * is only printed.
     */
    protected boolean initializePlayer() {
        try {
            DefaultLoadControl.Builder loadControl = new DefaultLoadControl.Builder();
            new DefaultTimeBar(activity).hideScrubber(false);
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
                player = new SimpleExoPlayer.Builder(activity, renderersFactory)
                        .build();
                // With playWhenReady set, the stream starts as soon as enough is buffered after
                // prepare.
                player.setPlayWhenReady(true);
                player.setVolume(1);
                // Requires menuItem and its section to be non-null; the stream URL becomes a
                // progressive source.
                player.setMediaSource(createUrlMediaSource(menuItem.getSection().getStreamURL()));
                player.addListener(new PlayerEventListener());
                player.prepare();
                playerView.setControllerAutoShow(false);
                playerView.setControllerVisibilityListener(visibilityListener);
                playerView.findViewById(R.id.exo_bottom_bar).setVisibility(View.GONE);
                playerView.setPlayer(player);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true only for source errors whose cause chain holds a BehindLiveWindowException. For
     * example, a source error wrapping an IOException caused by that exception returns true after
     * two steps of the loop.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the position before release and nulls the field so that the next initializePlayer
     * builds a new player.
     */
    public void releasePlayer() {
        if (player != null) {
            updateStartPosition();
            player.release();
            player = null;
        }
        if (radioAnim != null) {
            radioAnim.stop();
            animImage.clearAnimation();
        }
    }

    /**
     * Key events go to the player view only while a player exists; returning false lets the caller
     * handle the key.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player != null)
            return playerView.dispatchKeyEvent(event);
        else
            return false;
    }


    /**
     * The user agent is built from the app name. The source is progressive (not adaptive), read
     * through a DefaultDataSourceFactory.
     */
    public MediaSource createUrlMediaSource(String urlString) {
        String userAgent = Util.getUserAgent(activity, getString(R.string.app_name));
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(activity, userAgent);
        Uri uri = Uri.parse(urlString);

        MediaItem mediaItem = MediaItem.fromUri(uri);
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);

        return factory.createMediaSource(mediaItem);
    }

    class PlayerEventListener implements Player.EventListener {

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Each change to playing logs a play event with the item's display name, shows and
            // starts the animation, and re-enables the controller. This needs onCreateView to have
            // set mFirebaseAnalytics.
            if (isPlaying) {
                Log.e("playerStateRadio", "-------------state playing " );
                Bundle bundle = new Bundle();
                bundle.putString("action", "play");
                bundle.putString("label", menuItem.getDisplayName());
                mFirebaseAnalytics.logEvent("radio_stream", bundle);
                animImage.setVisibility(View.VISIBLE);
                radioAnim.start();
                playerView.setUseController(true);

            } else if (player != null && !player.getPlayWhenReady()) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "pause");
                bundle.putString("label", menuItem.getDisplayName());
                mFirebaseAnalytics.logEvent("radio_stream", bundle);
                radioAnim.stop();
                // Playback paused
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            Log.e("playerStateRadio", "----------state : " + state);


        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e("playerStateRadio", "---------error : " + error.getMessage());
            // After falling behind the live window, the player seeks to the default (live)
            // position and prepares again so the stream resumes.
            if (isBehindLiveWindow(error)) {
                if (player != null) {
                    player.seekToDefaultPosition();
                    player.prepare();
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.e("playerStateRadio", "timeline changed " + reason);
        }
    }

    /**
     * Maps session commands onto the player: play and pause set playWhenReady, and
     * skip-to-previous seeks to 0.
     */
    private class MySessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public void onSkipToPrevious() {
            player.seekTo(0);
        }

    }

    @Override
    public void onDestroy() {
        // The artwork is cleared before the copy is recycled so that the view never draws a
        // recycled bitmap.
        super.onDestroy();
        try {
            if (playerView != null) {
                playerView.setDefaultArtwork(null);
                if (drawable != null && !drawable.getBitmap().isRecycled()) {
                    drawable.getBitmap().recycle();
                    drawable = null;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Copy of the Glide bitmap owned by this fragment. It is set in onResourceReady and recycled
     * in onDestroy.
     */
    BitmapDrawable drawable;

}
