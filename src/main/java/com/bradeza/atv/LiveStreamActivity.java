/*
 * Plays one HLS stream picked from the launching intent's "data" bundle: a live event, a video
 * item or a program episode, each reduced to a URL, title, image URL and a live flag in onCreate.
 * The player is built in onStart or onResume and released in onStop or onPause, split by API
 * level, and the playback position is kept across releases so on-demand content comes back paused
 * where it stopped. A nested listener reports play, pause and completion to Firebase Analytics and
 * Parse.ly, and jumps back to the live edge when a stream falls behind its window. For non-live
 * content a summary panel follows the controller's visibility, and key events go to the player
 * view first.
 */
package com.bradeza.atv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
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
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parsely.parselyandroid.ParselyTracker;
import com.bradeza.atv.dto.Episode;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.ParselyHelper;
import com.bradeza.atv.utils.Utils;

import java.util.Date;

public class LiveStreamActivity extends Activity implements PlayerControlView.VisibilityListener, StyledPlayerControlView.VisibilityListener {

    protected SimpleExoPlayer player;

    private FirebaseAnalytics mFirebaseAnalytics;

    // Saved instance state keys.
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    /**
     * Window index and millisecond position to resume from; onCreate sets them to C.INDEX_UNSET
     * and C.TIME_UNSET unless a saved state supplies them, and updateStartPosition refreshes them
     * from the player.
     */
    private int startWindow;
    private long startPosition;
    StyledPlayerView playerView;
    /**
     * Filled in onCreate from the first of event, item or episode that is present; liveURL is the
     * stream handed to createUrlMediaSource.
     */
    String liveURL = "";
    String liveImageURL = "";
    String title = "";
    /**
     * Stays true unless an item or episode was supplied, and decides whether seeks, summary
     * display and completion events apply.
     */
    boolean isLive = true;

    LinearLayout summaryLayout;
    TextView titleTxt;
    TextView summaryTxt, timeTxt;
    /**
     * Only one of these three drives playback, with event taking precedence over item and item
     * over episode; restInfo is passed through to every ParselyHelper call.
     */
    Event event;
    Item item;
    Episode episode;
    RestInfo restInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_2);
        try{
            // Keeps the display awake during playback; onDestroy clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch(Exception e){

        }
        initFirebase();
        playerView = findViewById(R.id.playerView);
        summaryLayout = findViewById(R.id.summary_layout);
        titleTxt = findViewById(R.id.title_text);
        summaryTxt = findViewById(R.id.summary_text);
        timeTxt = findViewById(R.id.time_text);
        if(getIntent()!=null && getIntent().hasExtra("data")) {
            Bundle args = getIntent().getBundleExtra("data");
            if(args!=null){
                try {
                    // The extras are read by fixed keys and cast; if a cast or getter throws, the
                    // catch below leaves whatever fields were already assigned and the rest keep
                    // their defaults.
                    restInfo = (RestInfo) args.get("REST_INFO_KEY");
                    event = (Event) args.get("EVENT_KEY");
                    item = (Item) args.get("ITEM_KEY");
                    episode = (Episode) args.get("EPISODE_KEY");
                    playerView.setShowNextButton(false);
                    playerView.setShowPreviousButton(false);
                    if (event != null) {
                        this.liveURL = event.getUrl();
                        this.title = event.getTitle();
                        this.liveImageURL = event.getMediaAsset().getUrl().getImageURL1();
                        // Live events hide fast-forward and rewind because the stream has no fixed
                        // range to skip through.
                        playerView.setControllerVisibilityListener(this);
                        playerView.setShowFastForwardButton(false);
                        playerView.setShowRewindButton(false);
                        isLive = true;
                    } else {
                        if (item != null) {
                            isLive = false;
                            this.title = item.getTitle();
                            // An item with a null or empty title falls back to its headline for
                            // the analytics label.
                            if(title==null || title.equalsIgnoreCase("")){
                                title = item.getHeadline();
                            }
                            // Only the first entry of the video URL list is played.
                            this.liveURL = item.getVideoUrl().get(0).getUrl();
                            this.liveImageURL = item.getMediaAsset().getUrl().getImageURL1();
                        } else {
                            if (episode != null) {
                                isLive = false;
                                this.title = episode.getHeadline();
                                this.liveURL = episode.getVideoUrl().get(0).getUrl();
                                this.liveImageURL = episode.getMediaAsset().getUrl().getImageURL1();
                            }
                        }
                    }
                }catch(Exception e){

                }
            }
        }
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        // Registered again here so the summary panel is driven by controller visibility for item
        // and episode playback too, not just events.
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        // A recreated activity resumes at the saved position; a fresh launch clears it so onStart
        // and onResume do not seek, since C.TIME_UNSET is negative and fails the startPosition > 0
        // check.
        if (savedInstanceState != null) {
            startWindow = savedInstanceState.getInt(KEY_WINDOW);
            startPosition = savedInstanceState.getLong(KEY_POSITION);

        } else {
            clearStartPosition();

        }
        try{
            // Sets up the shared Parse.ly tracker so the no-argument sharedInstance() call in
            // onDestroy can find it.
            ParselyTracker.sharedInstance("newsportal.example", this);
        }catch(Exception e){

        }

        // Caps the summary text at 63% of the screen width; a 1920-pixel-wide screen gives 1209
        // pixels.
        summaryTxt.getLayoutParams().width = (int) (Utils.getScreenWidth(this)*0.63);
    }

    /**
     * Fills the panel from the item if present, else the episode, using the headline rather than
     * the title field. A "video" type item shows its date, any other type its display date; a null
     * date leaves the time text untouched.
     */
    public void populateSummaryLayout(){
        if(!isLive){
            if(item!=null){
                summaryTxt.setText(item.getSummary());
                titleTxt.setText(item.getHeadline());
                Date date = null;
                if(item.getType().equalsIgnoreCase("video")){
                    date = item.getDate();
                }else{
                    date = item.getDisplayDate();
                }
                if(date!=null){
                    Utils.displayRelativeDate(date,timeTxt);
                }
            }else if(episode!=null){
                summaryTxt.setText(episode.getSummary());
                titleTxt.setText(episode.getHeadline());
                Date date = episode.getDisplayDate();
                if(date!=null){
                    Utils.displayRelativeDate(date,timeTxt);
                }
            }
        }
    }

    /**
     * Ignores the error's kind and always shows the generic error string, paired with code 0.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);

            return Pair.create(0, errorString);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the live player's position first so the saved values are current, not the ones
        // from the last release.
        updateStartPosition();
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the activity can be visible in multi-window mode without being resumed, so
        // the player is created here and released in onStop; older levels use onResume and onPause
        // instead.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
            if(!isLive){
                // Resuming on-demand content seeks to the kept position and overrides the
                // play-when-ready set in initializePlayer, so playback waits for the user. For
                // example, stopping at 90000 ms and returning seeks to 90000 and stays paused;
                // live streams skip this and start at the live edge.
                if(startPosition>0){
                    if(player!=null){
                        player.seekTo(startPosition);
                        player.setPlayWhenReady(false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also covers API 24 and above, where onStop may have released the player
        // without onStart running again before this call.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
            if(!isLive){
                if(startPosition>0){
                    if(player!=null){
                        player.seekTo(startPosition);
                        player.setPlayWhenReady(false);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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

    @Override
    public void onDestroy() {
        // Ends Parse.ly video tracking for this content and flushes queued events before the
        // activity goes away.
        ParselyHelper.resetVideo(this,restInfo);
        if(ParselyTracker.sharedInstance()!=null){
            ParselyTracker.sharedInstance().flushEventQueue();
        }

        super.onDestroy();
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }

    }

    /**
     * Sets both fields to ExoPlayer's unset markers, which the positive-position checks treat as
     * "no position to resume".
     */
    protected void clearStartPosition() {
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Builds a player only when none exists, so the repeated calls from onStart and onResume do
     * not create a second one; exceptions are swallowed and the method returns true on every path.
     */
    protected boolean initializePlayer() {
        try {
            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();

            DefaultTimeBar bar = new DefaultTimeBar(this);
            bar.hideScrubber(false);


            if (player == null) {

                player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).build();
                // Starts playing as soon as the media is ready; onStart and onResume may turn this
                // off again right after for resumed on-demand content.
                player.setPlayWhenReady(true);
                player.setMediaSource(createUrlMediaSource(liveURL));

                // Passing true lets the player handle audio focus, pausing when another app takes
                // it.
                player.setAudioAttributes(AudioAttributes.DEFAULT, true);
                player.addListener(new PlayerEventListener());
                player.prepare();
                // The controller appears only on user input, which in turn drives the summary
                // panel through onVisibilityChange.
                playerView.setControllerAutoShow(false);
                playerView.setPlayer(player);
                if(isLive){
                    // Live playback hides the bottom bar with the time bar, since a seek position
                    // has no meaning for it.
                    playerView.findViewById(R.id.exo_bottom_bar).setVisibility(View.INVISIBLE);
                }else{
                    populateSummaryLayout();
                }


            }
        } catch (Exception e) {

        }

        return true;
    }





    /**
     * Always builds an HLS source, whatever the URL's format, with a user agent built from the app
     * name.
     */
    public MediaSource createUrlMediaSource(String url) {
        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        Uri uri = Uri.parse(url);

        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if(!isLive){
            // The summary panel follows the controller's visibility, and only for non-live content.
            if(visibility==View.VISIBLE){
                summaryLayout.setVisibility(View.VISIBLE);
            }else{
                summaryLayout.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Maps player callbacks onto analytics events: the event name comes from the content type,
     * "live_stream" or "live_event" for events, "episode" for episodes and program-episode items,
     * "video" for other items.
     */
    class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(
                Timeline timeline, @Player.TimelineChangeReason int reason) {


        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

            // Parse.ly play tracking for items and episodes is sent only when a canonical URL is
            // present, with the name id as category, or "Episode" or "Video" when that is empty.
            if (isPlaying) {
                Bundle params = new Bundle();
                params.putString("action", "play");
                params.putString("label", title);
                if(isLive){
                    if(event.isDefaultLive()){
                        mFirebaseAnalytics.logEvent("live_stream", params);
                        ParselyHelper.trackVideoPlay(LiveStreamActivity.this,restInfo, "https://www.newsportal.example/livestream-البث-المباشر","UdwAPpvV",0,"البث المباشر Example Media Channel",liveImageURL,"LIVE-STREAM", "Example Media Channel");
                    }else{
                        mFirebaseAnalytics.logEvent("live_event", params);
                        if(event.getUrlFriendlySuffix()!=null && !event.getUrlFriendlySuffix().equalsIgnoreCase("")){
                            ParselyHelper.trackVideoPlay(LiveStreamActivity.this,restInfo, "https://www.newsportal.example/"+event.getWebUrl()+"-"+event.getUrlFriendlySuffix(),"UdwAPpvV",0,"البث المباشر Example Media Channel",liveImageURL,"LIVE-EVENT", "Example Media Channel");
                        }
                    }

                }else{
                    if(episode!=null){
                        params.putString("program_name", episode.getProgramName());
                        mFirebaseAnalytics.logEvent("episode", params);
                        if(episode.getCanonicalURL()!=null && !episode.getCanonicalURL().equalsIgnoreCase("")){
                            String category = episode.getNameId();
                            if(episode.getNameId()==null || episode.getNameId().equalsIgnoreCase("")){
                                category = "Episode";
                            }
                            ParselyHelper.trackVideoPlay(LiveStreamActivity.this,restInfo, episode.getCanonicalURL(), episode.getId(), Utils.getSeconds(episode.getRunTime()),episode.getHeadline(),liveImageURL,category, "Example Media Channel");
                        }

                    }else if(item!=null){
                        if(item.getType().equalsIgnoreCase(AppConstants.ItemType.PROGRAM_EPISODE.name())){
                            params.putString("program_name", item.getProgramName());
                            mFirebaseAnalytics.logEvent("episode", params);
                            if(item.getCanonicalURL()!=null && !item.getCanonicalURL().equalsIgnoreCase("")){
                                String category = item.getNameId();
                                if(item.getNameId()==null || item.getNameId().equalsIgnoreCase("")){
                                    category = "Episode";
                                }
                                ParselyHelper.trackVideoPlay(LiveStreamActivity.this,restInfo, item.getCanonicalURL(), item.getId(), Utils.getSeconds(item.getDuration()),item.getHeadline(),liveImageURL,category, "Example Media Channel");
                            }
                        }else{
                            mFirebaseAnalytics.logEvent("video", params);
                            if(item.getCanonicalURL()!=null && !item.getCanonicalURL().equalsIgnoreCase("")) {
                                String category = item.getNameId();
                                if(item.getNameId()==null || item.getNameId().equalsIgnoreCase("")){
                                    category = "Video";
                                }
                                ParselyHelper.trackVideoPlay(LiveStreamActivity.this,restInfo, item.getCanonicalURL(), item.getId(), Utils.getSeconds(item.getDuration()),item.getHeadline(),liveImageURL,category, "Example Media Channel");
                            }
                        }
                    }
                }

            } else {
                // isPlaying also turns false while buffering, but play-when-ready stays true then,
                // so only a real pause or stop is reported.
                if (player != null) {
                    if (!player.getPlayWhenReady()) {
                        player.getPlaybackState();
                        // Skips the Firebase pause event while the activity is finishing, but the
                        // Parse.ly pause below is still sent.
                        if (!isFinishing()) {
                            Bundle params = new Bundle();
                            params.putString("action", "pause");
                            params.putString("label", title);
                            if(isLive){
                                if(event.isDefaultLive()){
                                    mFirebaseAnalytics.logEvent("live_stream", params);
                                }else{
                                    mFirebaseAnalytics.logEvent("live_event", params);
                                }

                            }else{
                                if(episode!=null){
                                    params.putString("program_name", episode.getProgramName());
                                    mFirebaseAnalytics.logEvent("episode", params);
                                }else if(item!=null){
                                    if(item.getType().equalsIgnoreCase(AppConstants.ItemType.PROGRAM_EPISODE.name())){
                                        params.putString("program_name", item.getProgramName());
                                        mFirebaseAnalytics.logEvent("episode", params);
                                    }else{
                                        mFirebaseAnalytics.logEvent("video", params);
                                    }
                                }
                            }

                        }
                        ParselyHelper.trackVideoPause(LiveStreamActivity.this,restInfo);
                    }
                }
            }

        }

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // Completion is reported for on-demand content only; an item is logged as "video"
            // here, whatever its type.
            if (playbackState == Player.STATE_ENDED && !isLive) {


                Bundle params = new Bundle();
                params.putString("action", "completed");
                params.putString("label", title);
                if(episode!=null){
                    mFirebaseAnalytics.logEvent("episode", params);
                }else if(item!=null){
                    mFirebaseAnalytics.logEvent("video", params);
                }

            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // When the position falls outside the live window, jumping to the default position and
            // preparing again rejoins the live edge instead of leaving the player in its error
            // state.
            if (isBehindLiveWindow(e) && player != null) {

                player.seekToDefaultPosition();
                player.prepare();
            }
        }

    }

    private void updateStartPosition() {
        if (player != null) {
            startWindow = player.getCurrentWindowIndex();
            // Clamped at zero so a negative content position is never stored.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    protected void releasePlayer() {


        if (player != null) {

            // The position is saved before stop and release, while the player can still report it;
            // nulling the field lets initializePlayer build a new one next time.
            updateStartPosition();
            player.stop();

            player.release();
            player = null;

        }
    }


    private void initFirebase(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
    /**
     * Walks the whole cause chain of a source error, since the BehindLiveWindowException may be
     * wrapped by other exceptions.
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


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value = false;
        // Back is passed to the player view and then closes the activity, and is always consumed
        // so it is not handled twice.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            playerView.dispatchKeyEvent(event);
            finish();
            return true;
        }
        // Down goes only to the player view, and its result is returned without falling through to
        // the activity's own handling.
        if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
            return playerView.dispatchKeyEvent(event);
        }
        // Other keys go to the player view first and reach the activity only if the view does not
        // consume them.
        if(playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)){
            value = true;
        }
        return value;
    }

}
