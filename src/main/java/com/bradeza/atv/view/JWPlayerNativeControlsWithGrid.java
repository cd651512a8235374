/*
 * Builds a TV player overlay out of native views and shows it in a full-screen transparent dialog
 * over a JW Player instance. For on-demand playback it adds a one-row horizontal grid of related
 * entries, backed by an Item list or an Episode list. Player TIME events go to the inner
 * JWProgressBar, which moves the SeekBar and its time label; user drags go back through the same
 * listener to the player. Focus decides what is in front: entering the grid fades the controls and
 * raises the row, and focus on the seek bar reverses this. Focusing the last cell pages more
 * entries, and at the end of a video a countdown calls playVideo, which passes playListIndex to
 * PlayerActivity.
 */
package com.bradeza.atv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.util.Log;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.view.JWPlayerView;
import com.bradeza.atv.PlayerActivity;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Episode;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.dto.Videos;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Config;
import com.bradeza.atv.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Custom player UI built from native Android views instead of JW Player's own UI. The controls are shown in a
 * full-screen dialog together with a horizontal row of related videos.
 *
 **/
public class JWPlayerNativeControlsWithGrid extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Bound only in on-demand mode. JWProgressBar writes its progress from TIME events and reads
     * it back when the user drags.
     */
    SeekBar mSeekBar;
    ImageButton mPlayPauseButton;
    TextView mSeekBarText;
    /**
     * Created only when not live. In live mode setmPlayer therefore registers no TIME listener,
     * and the seek bar stays unbound.
     */
    JWProgressBar mVideoProgressBar;
    View controlsLayout,relatedParentView;
    private JWPlayer mPlayer;
    JWPlayerView mPlayerView;
    boolean isLive;
    /**
     * items and episodes are alternative sources for the related row. The adapter,
     * populateNextVideo and the load-more code all check items first, so episodes is used only
     * while items is null.
     */
    ArrayList<Item> items;
    ArrayList<Episode> episodes;
    /**
     * Compared case-insensitively against AppConstants.RailType names to choose which endpoint
     * pages more items into the row.
     */
    String railType;
    private String nameId;
    Item item;
    Episode episode;
    LinearLayout summaryLayout;
    RecyclerViewAdapter adapter;
    BaseRecyclerView baseRecyclerView;
    TextView  titleTxt, summaryTxt, timeTxt, relatedHeadingTxt;
    HorizontalGridView moreVideoView;
    ImageView replayImg,nextVideoImg;
    View nextLayout, relatedHeadingLayout;
    private int viewPositionForNextLayout = 1;
    /**
     * Notified after button actions, focus changes and seek-bar drags. The boolean tells whether
     * the play/pause icon should now show play.
     */
    ArrayList<OnControlsInteraction> mControlChangeListeners = new ArrayList<OnControlsInteraction>();
    /**
     * Inputs for getItemWidth: four cells per row with 18 dp gaps. itemWidth, itemHeight and
     * itemsMargin are pixel values derived there.
     */
    int noOfItemsInRow=4;
    float itemSpacing=18;
    int itemWidth=0,itemHeight,itemsMargin;
    /**
     * 1 while the related row is lowered and the controls are in front, 2 while the row is raised.
     * slideUp and slideDown move the row only from the opposite state, because their translations
     * are relative and a repeated call would move it twice.
     */
    int viewPosition=1;
    View v;
    /**
     * Full-screen dialog that displays the inflated layout. isControlViewVisible follows
     * dialog.isShowing rather than this view's own attachment.
     */
    TestDialog dialog;
    TextView nextVideoCountText, nextHeadlineText, nextSummaryText, nextTimeText, nextVideoDurationText;
    View nextVideoCountDownView;
    int screenWidth,bannerImageWidth,bannerImageHeight;
    ProgressBar loader;

    /**
     * Minimum gap in milliseconds between two load-more requests. systemCurrentMillis records when
     * the last request started, and 0 means none has run yet.
     */
    long threshold = 250;
    long animationDuration = 150;
    CountDownTimerForNextVideo countDownTimer;
    /**
     * Replaced in init by minus one cell height, for example -239 for a 428 px cell. slideUp and
     * slideDown use it as their relative Y step.
     */
    int translationOffset = 20;
    /**
     * Last page returned by a Videos endpoint. Its isHasMore gates further fetches, and all three
     * Item rails share this field.
     */
    Videos videos;
    /**
     * Position of the current entry in the related list and the index passed to
     * PlayerActivity.playVideo. populateNextVideo moves it forward before the next entry plays.
     */
    int playListIndex = 0;
    /**
     * Seconds left on the next-video countdown. showNextVideoLayout resets it to 10, and each
     * onTick lowers it by one.
     */
    int total = 10;
    long systemCurrentMillis = 0;
    /**
     * Set while a load-more request is in flight, so repeated focus on the last cell does not
     * start a second request. Every response and failure path clears it.
     */
    boolean isInProgress = false;
    ProgramEpisodes programEpisodes;
    /**
     * lastFocusedView lets onFocusChange tell whether focus moved within the row or entered it
     * from the controls. lastPlayingView is the cell that currently shows the now-playing overlay,
     * so clearNowPlaying can hide it.
     */
    View lastFocusedView,lastPlayingView;
    Activity activity;

    /**
     * Program id that fetchProgramEpisodes uses when the last episode cell gains focus. While it
     * is null, episode paging does not run.
     */
    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public JWPlayer getmPlayer() {
        return mPlayer;
    }

    /**
     * Registering the progress bar for TIME events keeps the seek bar moving. In live mode
     * mVideoProgressBar is null, so nothing is registered.
     */
    public void setmPlayer(JWPlayer mPlayer) {
        this.mPlayer = mPlayer;
        if (mPlayer != null && mVideoProgressBar != null) {
            mPlayer.addListener(EventType.TIME, mVideoProgressBar);
        }
    }

    public int getPlayListIndex() {
        return playListIndex;
    }

    /**
     * Changing this moves which cell shows the now-playing overlay on the next bind and which
     * entry playVideo starts.
     */
    public void setPlayListIndex(int playListIndex) {
        this.playListIndex = playListIndex;
    }

    public ArrayList<OnControlsInteraction> getmControlChangeListeners() {
        return mControlChangeListeners;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * The fetch callbacks insert new pages into this list in place, so the list passed here must
     * accept insertions.
     */
    public void setEpisodes(ArrayList<Episode> episodes) {
        this.episodes = episodes;
    }

    public void setmControlChangeListeners(ArrayList<OnControlsInteraction> mControlChangeListeners) {
        this.mControlChangeListeners = mControlChangeListeners;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    /**
     * The SeekBar with id "seek_bar". Its progress value is taken to be seconds.
     */
    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public void setmSeekBar(SeekBar mSeekBar) {
        this.mSeekBar = mSeekBar;
    }

    /**
     * The TextView with id "seekbar_textview". It shows the elapsed and total time for on-demand videos, and the
     * offset from the live edge (or "LIVE") for live videos.
     */
    public TextView getmSeekBarText() {
        return mSeekBarText;
    }

    public void setmSeekBarText(TextView mSeekBarText) {
        this.mSeekBarText = mSeekBarText;
    }

    /**
     * Lowers the related row and the next-video layout before closing. viewPosition is therefore
     * already 1 when the dismiss listener runs, so its slide-down and finish branch is skipped on
     * this path.
     */
    public void dismiss(){

        if(dialog!=null){
            if(viewPosition==2){
                slideDown();
            }
            if(viewPositionForNextLayout==2){
                slideDownNextVideoLayout();
            }
            dialog.dismiss();
        }

    }

    /**
     * Hides the activity's spinner, cancels any running animation on the row and lowers it, then
     * shows the dialog. For on-demand playback the controls replace the next-video panel, and the
     * row scrolls to the entry that is playing.
     */
    public void show(){

        if(activity instanceof PlayerActivity){
            ((PlayerActivity)activity).getProgressBar().setVisibility(GONE);
        }

        if(dialog!=null){

            if(relatedParentView!=null) {
                relatedParentView.clearAnimation();
            }
            slideDown();

            dialog.show();

            if(!isLive) {
                showControls();
                moreVideoView.scrollToPosition(playListIndex);
            }
        }

    }

    /**
     * Only the grid changes visibility. The heading and the rest of relatedParentView are not
     * touched.
     */
    public void hideRelated(){
        if(moreVideoView!=null)
            moreVideoView.setVisibility(INVISIBLE);
    }

    /**
     * Reports whether the dialog is showing, or false when no dialog exists.
     */
    public  boolean isControlViewVisible(){

        if(dialog!=null)
            return dialog.isShowing();

        return false;
    }

    public JWPlayerNativeControlsWithGrid(Context context, AttributeSet attrs, int defStyleAttr, boolean isLive) {
        super(context, attrs, defStyleAttr);
        this.isLive = isLive;
        init(context);
    }

    public JWPlayerNativeControlsWithGrid(Context context, boolean isLive) {
        this(context, null, 0, isLive);
    }

    /**
     * The context must be an Activity because it is cast here and later to PlayerActivity. Live
     * and on-demand use different layouts. The live layout is searched only for the loader and the
     * play/pause button, so every other view field stays null in live mode.
     */
    private void init(Context context) {

        activity = (Activity)context;

        if(isLive)
            v = inflate(getContext(), R.layout.native_controls_live, this);
        else
            v = inflate(getContext(), R.layout.native_controls_grid, this);

        // A full-screen dialog with no title and a transparent window keeps the player underneath
        // visible. setCancelable(true) lets the back key dismiss it.
        dialog = new TestDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(v);

        // Runs on every dismissal, including the back key. The countdown is cancelled first so it
        // cannot start the next video once the overlay is gone. If the row is still raised, which
        // happens only when dismiss() was not the caller, it is lowered. If the end panel is
        // showing while the player is idle, the activity finishes instead of returning to a
        // stopped player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if(viewPosition==2) {

                    slideDown();

                    slideUpNextVideoLayout();

                    if(nextLayout.getVisibility()==VISIBLE && mPlayer.getState() == PlayerState.IDLE){
                        activity.finish();
                    }

                }

            }
        });

        // At a screen width of 1920 px the banner works out to 576 by 322 px. The 0.56 factor,
        // close to a 16:9 height-to-width ratio, is used for every thumbnail in this view.
        screenWidth = Utils.getScreenWidth(activity);
        bannerImageWidth=(int)(0.3 * screenWidth);
        bannerImageHeight = (int)(bannerImageWidth * 0.56);

        loader =(ProgressBar) v.findViewById(R.id.loader);
        mPlayPauseButton = (ImageButton) v.findViewById(R.id.play_and_pause_button);
        mPlayPauseButton.setOnClickListener(this);
        mPlayPauseButton.setOnFocusChangeListener(this);

        if(!isLive){

            summaryLayout = (LinearLayout)v.findViewById(R.id.summary_layout);
            titleTxt =(TextView)v.findViewById(R.id.title_text);
            summaryTxt = (TextView)v.findViewById(R.id.summary_text);
            timeTxt = (TextView)v.findViewById(R.id.time_text);
            controlsLayout = v.findViewById(R.id.controls_layout);
            relatedParentView = v.findViewById(R.id.related_parent_view);
            relatedHeadingLayout = v.findViewById(R.id.related_heading_layout);
            nextVideoImg = (ImageView) v.findViewById(R.id.next_video_img);
            replayImg = (ImageView) v.findViewById(R.id.replay_img);
            nextLayout = v.findViewById(R.id.next_layout);
            nextVideoCountDownView = v.findViewById(R.id.next_video_heading_layout);
            nextVideoCountText = (TextView)v.findViewById(R.id.countdown_txt);
            nextHeadlineText = (TextView)v.findViewById(R.id.next_headline_txt);
            nextVideoDurationText = (TextView)v.findViewById(R.id.duration_text);
            nextSummaryText = (TextView)v.findViewById(R.id.caption_txt);
            nextTimeText = (TextView)v.findViewById(R.id.time_txt);
            moreVideoView =  (HorizontalGridView)v.findViewById(R.id.more_video_view);
            relatedHeadingTxt =(TextView) v.findViewById(R.id.related_heading_txt);
            mSeekBar = (SeekBar) v.findViewById(R.id.seek_bar);
            mSeekBarText = (TextView) v.findViewById(R.id.seekbar_textview);

            replayImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // populateNextVideo has already moved playListIndex to the following entry,
                    // wrapping to 0 after the last. Stepping back one (from 0 to the last) makes
                    // playVideo replay the entry that just ended.
                    playListIndex = Math.floorMod(playListIndex - 1, adapter.getItemCount());
                    playVideo(false);
                }
            });

            // Plays the entry that populateNextVideo already selected, without changing
            // playListIndex.
            nextVideoImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(false);
                }
            });

            // Gaining focus restarts the countdown if its label is visible and it is not already
            // running. Losing focus cancels it and hides the label. total is not reset here, so a
            // restart counts on from the remaining value.
            nextVideoImg.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if(hasFocus){
                        if(!countDownTimer.isRunning && nextVideoCountDownView.getVisibility() == VISIBLE){
                            countDownTimer.start();
                            countDownTimer.isRunning = true;
                        }
                    }else{

                        if(countDownTimer.isRunning){
                            countDownTimer.cancel();
                            nextVideoCountDownView.setVisibility(GONE);
                            countDownTimer.isRunning = false;
                        }

                    }
                }
            });

            // Must run before the adapter and view holders are created, because they read
            // itemWidth, itemHeight and itemsMargin.
            getItemWidth();

            // Lays the related row out right to left, so position 0 sits at the right edge.
            relatedParentView.setLayoutDirection(LAYOUT_DIRECTION_RTL);

            // At 1920 px wide the next-video image is 672 by 376 px.
            nextVideoImg.getLayoutParams().width = (int)(screenWidth * 0.35f);
            nextVideoImg.getLayoutParams().height = (int)(nextVideoImg.getLayoutParams().width * 0.56f);

            mSeekBar.setOnFocusChangeListener(this);

            // One instance is both the player's TIME listener and the seek bar's change listener.
            // This lets its ignoreTimeEvents flag stop player updates from fighting a user drag.
            mVideoProgressBar = new JWProgressBar();
            mSeekBar.setOnSeekBarChangeListener(mVideoProgressBar);

            // Starts with the play icon, progress 0 and a zero time label until the first TIME
            // event arrives.
            resetVideoPlaybackUI();
            // The related row is pushed below the screen by one cell height until it slides up
            translationOffset = (int) (itemWidth * 0.56f * -1);

            ((RelativeLayout.LayoutParams)relatedParentView.getLayoutParams()).bottomMargin = translationOffset;

            adapter = new RecyclerViewAdapter(activity);

            // A single row makes the grid a horizontal strip in which adjacent child indices map
            // to adjacent adapter positions.
            moreVideoView.setNumRows(1);
            moreVideoView.setAdapter(adapter);

            moreVideoView.scrollToPosition(playListIndex);
        }

        // Created in both modes: 10 seconds with one-second ticks. onTick counts total down and
        // calls playVideo(true).
        countDownTimer =  new CountDownTimerForNextVideo(10000, 1000);

    }

    /**
     * Moves playListIndex to the following entry, wrapping to 0 after the last, and fills the
     * next-video panel from that entry. With 5 items and playListIndex 4, the test 4 > 4 fails and
     * entry 0 is shown. With playListIndex 2, entry 3 is shown and the index becomes 3. Because
     * the index moves here, replay steps it back, and the next-video click plays it as is.
     */
    public void populateNextVideo(){

        if(items!=null){

            Item item = null;

            if(items.size()-1 > playListIndex) {
                item = items.get(playListIndex + 1);
                playListIndex++;
            } else {
                item = items.get(0);
                playListIndex = 0;
            }

            nextHeadlineText.setText(item.getHeadline());
            nextSummaryText.setText(item.getSummary());

            Date date;
            // Items of type video show their date, and other items their display date.
            // populateSummaryLayout and onBindViewHolder use the same rule.
            if(item.getType().equalsIgnoreCase("video")){
                date = item.getDate();
            }else{
                date = item.getDisplayDate();
            }
            if(date != null){
                Utils.displayRelativeDate(date,nextTimeText);
            }

            String duration = item .getFormatedDuration();

            // A null or empty duration leaves the previous text in the view.
            if(duration!=null && !duration.equalsIgnoreCase("")){
                nextVideoDurationText.setText(duration);
            }

            // The image is requested at grid cell size: itemWidth wide and 0.56 of that tall.
            String url = Utils.getMainImageURL(activity, item.getMediaAsset().getUrl().getMainImage(), itemWidth, (int)(itemWidth * 0.56f));

            // Glide gives up after 4000 ms and shows the loader drawable until the image arrives.
            Glide.with(activity).load(url).timeout(4000).centerCrop().placeholder(R.drawable.loader_big).into(nextVideoImg);

        }else{

            if(episodes!=null){

                Episode episode = null;

                if(episodes.size()-1 > playListIndex) {
                    episode = episodes.get(playListIndex + 1);
                    playListIndex++;
                } else {
                    episode = episodes.get(0);
                    playListIndex = 0;
                }

                nextHeadlineText.setText(episode.getHeadline());
                nextSummaryText.setText(episode.getSummary());

                Date date = episode.getDisplayDate();

                if(date != null){
                    Utils.displayRelativeDate(date,nextTimeText);
                }

                String duration = episode.getFormatedDuration();

                if(duration!=null && !duration.equalsIgnoreCase("")){
                    nextVideoDurationText.setText(duration);
                }

                String url = Utils.getMainImageURL(activity, episode.getMediaAsset().getUrl().getMainImage(), itemWidth, (int)(itemWidth * 0.56f));

                Glide.with(activity).load(url).timeout(4000).centerCrop().placeholder(R.drawable.loader_big).into(nextVideoImg);

            }

        }

    }

    /**
     * Called when a video ends. It reveals the panel and replay button, tells PlayerActivity with
     * true, resets total to 10, and shows a label built from count_down_1, the number and
     * count_down_2. isRunning is set before start so the next image's focus listener does not
     * start the timer a second time.
     */
    public void showNextVideoLayout(){

        if(nextLayout != null) {
            nextLayout.setVisibility(VISIBLE);
            replayImg.setVisibility(VISIBLE);
            Log.e("nextLayout","replayImg visible");
        }

        if(activity instanceof PlayerActivity){
            ((PlayerActivity)activity).OnControlsInteractedWith(true);
        }

        total = 10;
        nextVideoCountDownView.setVisibility(VISIBLE);
        nextVideoCountText.setText(activity.getString(R.string.count_down_1) +" "+ total + " " +activity.getString(R.string.count_down_2));
        countDownTimer.isRunning = true;
        countDownTimer.start();

    }


    public void hideControls() {
        controlsLayout.setVisibility(GONE);
    }

    /**
     * Restores full alpha because crossfade(0) may have faded the controls. Hiding the next-video
     * panel and replay button ends the end-of-video state.
     */
    public void showControls() {
        controlsLayout.setAlpha(1);
        controlsLayout.setVisibility(VISIBLE);
        nextLayout.setVisibility(INVISIBLE);
        replayImg.setVisibility(INVISIBLE);
        Log.e("nextLayout","replayImg set invisible");
    }

    /**
     * Returns the play icon, progress and label to their initial state. In live mode mSeekBar and
     * mSeekBarText are null here.
     */
    public void resetVideoPlaybackUI() {
        mPlayPauseButton.setImageResource(R.drawable.exo_styled_controls_play);
        mSeekBar.setProgress(0);
        mSeekBarText.setText("00:00 / 00:00");
    }

    public void showPlayButton() {
        mPlayPauseButton.setImageResource(R.drawable.exo_styled_controls_play);
    }

    public void showPauseButton() {
        mPlayPauseButton.setImageResource(R.drawable.exo_styled_controls_pause);
    }

    /**
     * Listeners are kept in insertion order and notified in that order. Adding the same one twice
     * makes it fire twice.
     */
    public void addControlsInteractionListener(OnControlsInteraction listener) {
        mControlChangeListeners.add(listener);
    }

    public boolean removeControlsInteractionListener(OnControlsInteraction listener) {
        return mControlChangeListeners.remove(listener);
    }

    public void setJWView(JWPlayerView view) {
        mPlayerView = view;
    }

    /**
     * Removes the TIME listener from mPlayer, but only after a JWPlayerView has been set through
     * setJWView.
     */
    public void unSubscribeFromJWEvents() {
        if (mPlayerView != null) {
            if (mVideoProgressBar != null) {
                mPlayer.removeListener(EventType.TIME, mVideoProgressBar);
            }
        }
    }

    /**
     * Playing and buffering both count as active and are paused. Any other state plays, and live
     * streams seek to 0 first. Listeners always receive false, unlike onClick, which passes true
     * after a pause.
     */
    public void playAndPauseToggle() {
        if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
            mPlayer.pause();
        } else {
            if (isLive) {
                mPlayer.seek(0);
            }
            mPlayer.play();
        }

        // Let the outside world know that the controls have been interacted with
        for (OnControlsInteraction listener : mControlChangeListeners) {
            listener.OnControlsInteractedWith(false);
        }
    }

    /**
     * Leaves the player alone unless it is playing or buffering, but listeners are notified either
     * way.
     */
    public void pause() {

        if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
            mPlayer.pause();
        }

        // Let the outside world know that the controls have been interacted with
        for (OnControlsInteraction listener : mControlChangeListeners) {
            listener.OnControlsInteractedWith(false);
        }
    }

    /**
     * Stops the player only from playing, buffering or paused. Other states are left alone, while
     * listeners are still told of an interaction.
     */
    public void stop() {

        if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING || mPlayer.getState() == PlayerState.PAUSED) {
            mPlayer.stop();
        }

        // Let the outside world know that the controls have been interacted with
        for (OnControlsInteraction listener : mControlChangeListeners) {
            listener.OnControlsInteractedWith(false);
        }
    }

    /**
     * Does nothing to an active player. Otherwise it plays, seeking to 0 first for live streams.
     * Listeners receive false in every case.
     */
    public void play() {

        if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
            // Already playing
        } else {
            if (isLive) {
                Log.e("jwplayerSeeker","seeked");
                mPlayer.seek(0);
            }
            mPlayer.play();
        }

        // Let the outside world know that the controls have been interacted with
        for (OnControlsInteraction listener : mControlChangeListeners) {
            listener.OnControlsInteractedWith(false);
        }
    }

    /**
     * Seeks 10 seconds ahead with no upper bound, then copies the player's reported position into
     * the seek bar, whose progress is in seconds.
     */
    public void forward(){

        mPlayer.seek(mPlayer.getPosition() + 10);
        mSeekBar.setProgress((int)mPlayer.getPosition());

    }

    /**
     * Seeks 10 seconds back, clamped at 0: from 7.5 s it seeks to 0, from 42 s to 32. The seek bar
     * gets the same value truncated to whole seconds.
     */
    public void rewind(){

        double positionToSeek = mPlayer.getPosition() - 10;

        if(positionToSeek<0){
            positionToSeek = 0;
        }

        mPlayer.seek(positionToSeek);
        mSeekBar.setProgress((int)positionToSeek);

    }

    /**
     * Handles buttons by id. With a null mPlayer it skips the player but still notifies listeners.
     * controlsInteracted becomes true only when a playing video was paused. Unlike
     * playAndPauseToggle, a buffering player is treated as not playing and is told to play.
     */
    @Override
    public void onClick(View v) {

        boolean controlsInteracted = false;

        if (mPlayer != null) {

            switch (v.getId()) {

                case R.id.play_and_pause_button:

                    if (mPlayer.getState() == PlayerState.PLAYING) {
                        mPlayer.pause();
                        controlsInteracted = true;
                    } else {
                        if (isLive) {
                            Log.e("jwplayerSeeker","seekeeddd");
                            mPlayer.seek(0);
                        }
                        mPlayer.play();
                    }
                    break;

                case R.id.fast_forward_button:

                    mPlayer.seek(mPlayer.getPosition() + 10);
                    break;

                case R.id.rewind_button:

                    double positionToSeek = mPlayer.getPosition() - 10;

                    if(positionToSeek<0){
                        positionToSeek = 0;
                    }

                    mPlayer.seek(positionToSeek);
                    break;
            }
        }

        // Let the outside world know that the controls have been interacted with
        for (OnControlsInteraction listener : mControlChangeListeners) {
            listener.OnControlsInteractedWith(controlsInteracted);
        }
    }

    /**
     * An interface that consumers of this library can use to be notified when the controls have been interacted with. A useful example is to hide/show any labels below the media controls when
     * a user interacts.
     */
    public interface OnControlsInteraction {
        /**
         * onProlongedInteractionBegan and onProlongedInteractionEnded bracket a seek-bar drag.
         * They fire from onStartTrackingTouch and onStopTrackingTouch.
         */
        void onProlongedInteractionBegan();

        void onProlongedInteractionEnded();

        /**
         * Receives true when the play/pause icon should now show play. onFocusChange also passes
         * true while the next-video panel or the loader is visible, or when the panel is absent.
         */
        void OnControlsInteractedWith(boolean playToggleIconWillNowRepresentPlayButton);
    }

    /**
     * This class mediates between the UI and the player; listening to time events and reflecting these to the UI but also letting users control playback through the UI widgets
     */
    private class JWProgressBar implements VideoPlayerEvents.OnTimeListener, SeekBar.OnSeekBarChangeListener {

        /**
         * True during a touch drag, so TIME events do not move the thumb from under the user's
         * finger.
         */
        private boolean ignoreTimeEvents = false;

        /**
         * Rebuilds the time label on every progress change, whether from the user or from code.
         * With duration 600.5 and progress 125 the label reads 02:05 / 10:00. For live, duration
         * is 0 or negative. With duration -300 and progress 240, pos is the absolute value of 240
         * - 300, which is 60, and the label reads -01:00. With duration 0 and progress above 0 it
         * reads LIVE.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            double duration = mPlayer.getDuration();

            String s;
            int minutes;
            int seconds;

            int progressInt = progress;

            // For on-demand videos of known duration we update the text to show elapsed/total time
            if (duration > 0) {

                minutes = progressInt / 60;
                seconds = progressInt % 60;

                int totalDurationInt = (int) duration;

                int totalDurationMinutes = totalDurationInt / 60;
                int totalDurationSeconds = totalDurationInt % 60;

                s = String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " / " + String.format("%02d", totalDurationMinutes) + ":" + String.format("%02d", totalDurationSeconds);
            }
            // When streaming live we show the offset from the live edge
            else {
                double pos = Math.abs(progress + duration);

                // We are at live-edge
                if (progress > 0 && duration == 0) {

                    s = "LIVE";
                } else {
                    minutes = (int) pos / 60;
                    seconds = (int) pos % 60;

                    s = (duration < 0 ? "-" : "") + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                }
            }

            mSeekBarText.setText(s);

            // On a live stream, user moves become a negative offset from the live edge: duration
            // -300 and progress 240 seek to -60. A computed offset of 0 is sent as -1 instead.
            // On-demand streams seek straight to progress seconds.
            if (fromUser) {
                if (duration < 0) {
                    double pos = duration + progress;
                    if(pos == 0){
                        pos = -1;
                    }
                    mPlayer.seek(pos);
                } else {
                    mPlayer.seek(progress);
                }
            }
        }

        /**
         * Suspends TIME updates for the drag and reports a prolonged interaction.
         * onStopTrackingTouch undoes both.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ignoreTimeEvents = true;

            // Let the outside world know that the controls are being interacted with
            for (OnControlsInteraction listener : mControlChangeListeners) {
                listener.onProlongedInteractionBegan();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ignoreTimeEvents = false;

            // Let the outside world know that the prolonged interaction has ended
            for (OnControlsInteraction listener : mControlChangeListeners) {
                listener.onProlongedInteractionEnded();
            }
        }

        /**
         * Maps a TIME event onto the seek bar, with the absolute duration as max: a live duration
         * of -300 gives max 300. A negative position such as -60 becomes 300 - 60 = 240, placing
         * the thumb 60 s before the right end. A non-negative live position means the live edge
         * and sets LIVE. setProgress then calls onProgressChanged with fromUser false when the
         * value changes, which rewrites the label without seeking.
         */
        @Override
        public void onTime(TimeEvent timeEvent) {

            if (ignoreTimeEvents) {
                return;
            }

            int duration;
            double position;

            position = timeEvent.getPosition();
            duration = (int) Math.abs(timeEvent.getDuration());

            if (!isLive) {
                mSeekBar.setVisibility(View.VISIBLE);
            }

            mSeekBar.setMax (duration);

            // We usually only get negative durations if live (because the endless stream size is unknown) - in this case we still want to provide a sensible positive seekbar max value
            if (timeEvent.getDuration() < 0) {
                if (position < 0) {
                    position = duration - (int) Math.abs(position);
                } else {
                    // Live and the play position indicates we are at live-edge
                    mSeekBarText.setText("LIVE");
                }
            }

            mSeekBar.setProgress((int) position);
        }
    }

    /**
     * Fills title, summary, relative date and the row heading from the current Item, or from the
     * current Episode when item is null. The heading text differs between video items and
     * everything else, and episodes get the non-video heading.
     */
    public void populateSummaryLayout() {

        if(item!=null) {

            summaryTxt.setText(item.getSummary());

            titleTxt.setText(item.getHeadline());

            Date date ;

            if(item.getType().equalsIgnoreCase("video")){

                date = item.getDate();
                relatedHeadingTxt.setText("أحدث الفيديوهات");

            }else{

                date = item.getDisplayDate();
                relatedHeadingTxt.setText("جميع الحلقات");
            }

            if(date!=null) {
                Utils.displayRelativeDate(date, timeTxt);
            }

        }else if(episode!=null){

            summaryTxt.setText(episode.getSummary());
            titleTxt.setText(episode.getHeadline());

            Date date = episode.getDisplayDate();

            if(date != null){
                Utils.displayRelativeDate(date,timeTxt);
            }

            relatedHeadingTxt.setText("جميع الحلقات");

        }

    }

    /**
     * Stores the cell sizes in fields. At 1920 px wide and density 2: totalWidth = 1920 - 64 =
     * 1856, totalSpacing = 36 × 4 = 144, itemWidth = (1856 - 144) / 4 = 428, and itemHeight = 239.
     */
    public void getItemWidth() {

        int totalWidth = (int)(this.screenWidth - Utils.convertDpToPixel(32f));
        float totalSpacing = Utils.convertDpToPixel(this.itemSpacing) * this.noOfItemsInRow;
        this.itemWidth = (int)((totalWidth - totalSpacing) / (float) this.noOfItemsInRow);
        this.itemHeight = (int)((float)itemWidth * 0.56f);
        // itemSpacing is converted from dp to pixels, as in totalSpacing, for each cell's left
        // margin. At a density of 2, the margin is 36.
        this.itemsMargin = (int) Utils.convertDpToPixel(this.itemSpacing);

    }

    /**
     * Binds items, or episodes when items is null, into related_cell views. getItemCount follows
     * the same precedence.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder>  {

        private Context mcontext;

        public RecyclerViewAdapter(Context context) {
            this.mcontext = context;
        }


        /**
         * Recolours a cell for focus: a dark time and a black caption when focused, a light gray
         * time and a white caption otherwise. The time stays at 75% alpha in both states. The
         * index argument does not change the result.
         */
        public void handleFocus(int index,boolean hasFocus,View view){

            if(hasFocus) {

                ((TextView)view.findViewById(R.id.time_txt)).setTextColor(0xFF232323);

                ((TextView)view.findViewById(R.id.time_txt)).setAlpha(0.75f);

                ((TextView)view.findViewById(R.id.caption_txt)).setTextColor(0xFF000000);
            }
            else {

                ((TextView)view.findViewById(R.id.time_txt)).setTextColor(0xFFCECECE);

                ((TextView)view.findViewById(R.id.time_txt)).setAlpha(0.75f);

                ((TextView)view.findViewById(R.id.caption_txt)).setTextColor(0xFFFFFFFF);
            }

        }

        /**
         * Each cell gets itemsMargin as its left margin, which supplies the spacing counted in
         * getItemWidth's total.
         */
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.related_cell, viewGroup, false);
            ((RecyclerView.LayoutParams)v.getLayoutParams()).leftMargin = itemsMargin;

            return new RecyclerViewHolder(v);

        }


        /**
         * Binds one cell: image, headline, date, duration, position tag, click handling,
         * now-playing overlay and focus colours. Every visual state is set in both branches
         * because RecyclerView reuses views.
         */
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {

            String imUrl = "";

            if(items!=null) {

                Item item = items.get(position);

                imUrl = Utils.getMainImageURL(activity, item.getMediaAsset().getUrl().getMainImage(), itemWidth, itemHeight);

                holder.headlineTxt.setText(item.getHeadline());

                Date date;

                if(item.getType().equalsIgnoreCase("video")){

                    date = item.getDate();

                } else {

                    date = item.getDisplayDate();

                }

                if(date != null){

                    Utils.displayRelativeDate(date,holder.timeTxt);
                }

                String duration = item.getFormatedDuration();
                if(duration!=null && !duration.equalsIgnoreCase("")){
                    holder.durationTxt.setText(duration);
                }

            }else if(episodes!=null){

                // Episode cells pass the display date without a null check and set the duration
                // whenever it is non-null. Item cells skip null dates and empty durations.
                imUrl = Utils.getMainImageURL(activity,  episodes.get(position).getMediaAsset().getUrl().getMainImage(), itemWidth, itemHeight);

                Episode episode =  episodes.get(position);

                Utils.displayRelativeDate(episode.getDisplayDate(),holder.timeTxt);

                holder.headlineTxt.setText(episode.getHeadline());

                String duration = episode.getFormatedDuration();

                if(duration != null){
                    holder.durationTxt.setText(duration);
                }

            }

            Glide.with(mcontext).load(imUrl).timeout(4000).centerCrop().placeholder(R.drawable.loader_big).into(holder.img);

            // Click, focus and load-more code read this tag back to find the entry, rather than
            // relying on the grid's child order.
            holder.itemView.setTag(R.string.position,position);

            // Clicking a different entry, or any entry while the next-video panel is up, makes it
            // current and plays it. Clicking the entry already playing does nothing. If the index
            // is past the end of the activity's player playlist, reInitList runs first. Exceptions
            // are printed and swallowed.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{
                        int index = (int) view.getTag(R.string.position);

                        if(index!=playListIndex || nextLayout.getVisibility()==VISIBLE) {

                            if(activity instanceof PlayerActivity) {

                                playListIndex = index;

                                if(playListIndex >= ((PlayerActivity) activity).getmPlayer().getPlaylist().size()) {
                                    ((PlayerActivity) activity).reInitList();
                                }

                                playVideo(false);

                            }

                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Non-playing cells must have their overlay cleared because views are reused. The
            // playing cell shows the overlay only while the next-video panel is hidden.
            if(position == playListIndex){

                if(nextLayout.getVisibility()!=VISIBLE) {

                    holder.overlayImg.setVisibility(View.VISIBLE);
                    holder.nowPlayingText.setVisibility(VISIBLE);
                    lastPlayingView = holder.itemView;

                }

            }else{
                holder.overlayImg.setVisibility(View.GONE);
                holder.nowPlayingText.setVisibility(GONE);
            }

            // Routes cell focus to the outer onFocusChange, which handles the row as a whole.
            holder.itemView.setOnFocusChangeListener(JWPlayerNativeControlsWithGrid.this);

            // Resets the colours on every bind, for the same reuse reason, to the two states that
            // handleFocus uses.
            if(position == moreVideoView.getSelectedPosition() && holder.itemView.hasFocus()){
                holder.timeTxt.setTextColor(0xFF232323);
                holder.timeTxt.setAlpha(0.75f);
                holder.headlineTxt.setTextColor(0xFF000000);
            }else{
                holder.timeTxt.setTextColor(0xFFCECECE);
                holder.timeTxt.setAlpha(0.75f);
                holder.headlineTxt.setTextColor(0xFFFFFFFF);
            }

        }

        /**
         * Same items-then-episodes precedence as onBindViewHolder; returns 0 when neither is set.
         */
        @Override
        public int getItemCount() {
            if(items!=null){
                return items.size();
            }else if(episodes!=null){
                return episodes.size();
            }
            return 0;
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            public ImageView img,overlayImg;
            public TextView timeTxt,durationTxt,headlineTxt,nowPlayingText;
            public View parentView;

            /**
             * Sizes the thumbnail to itemWidth by 0.56 of that, and derives text sizes from
             * screenWidth through Utils.getPixels, converted to sp.
             */
            public RecyclerViewHolder(View v) {

                super(v);

                img = v.findViewById(R.id.img);
                overlayImg = v.findViewById(R.id.overlay_img);
                timeTxt = v.findViewById(R.id.time_txt);
                durationTxt = v.findViewById(R.id.duration_text);
                headlineTxt = v.findViewById(R.id.caption_txt);
                parentView = v.findViewById(R.id.parent_view);
                nowPlayingText = v.findViewById(R.id.now_playing_text);

                img.getLayoutParams().width = itemWidth;
                img.getLayoutParams().height = (int) (img.getLayoutParams().width * 0.56f);

                durationTxt.setTextSize(Utils.pixelsToSp(activity, Utils.getPixels(16,screenWidth)));
                timeTxt.setTextSize(Utils.pixelsToSp(activity, Utils.getPixels(16,screenWidth)));
                headlineTxt.setTextSize(Utils.pixelsToSp(activity, Utils.getPixels(24,screenWidth)));
            }
        }
    }

    /**
     * Raises the row by translationOffset, which is negative and so moves it upward, but only when
     * it is lowered. With an offset of -239 the row moves 239 px up over 150 ms. The argument is
     * not read.
     */
    public void slideUp(boolean isVideoView){

        if(viewPosition==1) {
            viewPosition = 2;
            relatedParentView.animate().translationYBy(translationOffset).setDuration(animationDuration);
            Log.e("jwplayerDialog", "slide up");
        }

    }

    /**
     * Moves the row back by the opposite amount and clears focus from it. The viewPosition guard
     * makes a second call a no-op.
     */
    public void slideDown(){

        if(viewPosition==2) {
            viewPosition = 1;
            relatedParentView.animate().translationYBy(-translationOffset).setDuration(animationDuration);
            relatedParentView.clearFocus();
            Log.e("jwplayerDialog", "slide down");
        }

    }

    public void slideUpNextVideoLayout(){

    }

    public void slideDownNextVideoLayout(){

    }

    /**
     * Animates the controls' alpha over 250 ms. Their visibility does not change, so a fade to 0
     * leaves them VISIBLE until showControls restores alpha 1.
     */
    private void crossfade(float toAlpha) {
        controlsLayout.animate()
                .alpha(toAlpha)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
    }

    /**
     * Same 250 ms alpha animation as crossfade, applied to the next-video panel.
     */
    private void crossfadeNextVideoLayout(float toAlpha) {
        nextLayout.animate()
                .alpha(toAlpha)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
    }


    /**
     * Central focus handler for the grid cells, the seek bar, the play/pause button and the
     * related row as a whole. After the view-specific handling it notifies listeners and records
     * the view as lastFocusedView.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        try {

            // Grid cells are recognised by their parent's id, the seek bar by its own id.
            if( view.getParent() instanceof ViewGroup) {

                if(((ViewGroup)view.getParent()).getId() == R.id.more_video_view) {

                    // The tag on child 0 gives the adapter position of the first attached cell. It
                    // is used to turn playListIndex into a child index.
                    int firstVisisbleFocusIndex = (int)moreVideoView.getChildAt(0).getTag(R.string.position);
                    int viewLocalIndex = (int)view.getTag(R.string.position);

                    // Moving between cells only recolours them. Focus arriving from outside the
                    // row takes the else branch.
                    if(lastFocusedView != null && ((ViewGroup)lastFocusedView.getParent()).getId() == R.id.more_video_view){

                        adapter.handleFocus(viewLocalIndex,hasFocus,view);

                    }else if(hasFocus){

                        // Focus entered the related row from the controls: move it to the playing item
                        crossfade(0);
                        slideUp(true);

                        viewLocalIndex = (int)view.getTag(R.string.position);

                        // If the first attached cell is the playing one, it gets focus. Otherwise,
                        // with first attached position 3 and playListIndex 5, i is 2 and child 2
                        // is focused. A difference outside 0 to 4 scrolls to the cell that
                        // received focus and focuses child 0.
                        if(firstVisisbleFocusIndex == playListIndex) {

                            moreVideoView.scrollToPosition(playListIndex);
                            moreVideoView.getChildAt(0).requestFocus();
                            adapter.handleFocus(viewLocalIndex, true, moreVideoView.getChildAt(0));

                        }else{
                            int i = playListIndex - firstVisisbleFocusIndex;

                            if(i >= 0 && i <= 4) {

                                moreVideoView.scrollToPosition(playListIndex);
                                moreVideoView.getChildAt(i).requestFocus();
                                adapter.handleFocus(viewLocalIndex, false, moreVideoView.getChildAt(0));
                                adapter.handleFocus(viewLocalIndex, true, moreVideoView.getChildAt(i));

                            }else{

                                moreVideoView.scrollToPosition(viewLocalIndex);
                                moreVideoView.getChildAt(0).requestFocus();
                                adapter.handleFocus(viewLocalIndex, true, moreVideoView.getChildAt(0));

                            }

                        }

                    }

                    // When this is the playing entry and the end panel is hidden, the previous
                    // overlay is cleared and this cell is marked. Otherwise this cell's overlay is
                    // hidden.
                    int index = (int) view.getTag(R.string.position);

                    if(index == playListIndex && nextLayout.getVisibility()!=VISIBLE) {

                        Log.e("position", index + " now playing");
                        clearNowPlaying();
                        view.findViewById(R.id.overlay_img).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.now_playing_text).setVisibility(View.VISIBLE);
                        lastPlayingView = view;

                    }else{
                        view.findViewById(R.id.overlay_img).setVisibility(View.GONE);
                        view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
                    }

                    // Focusing the last cell pages in more entries. For items, railType picks the
                    // endpoint; for episodes, nameId is used with pages of 12. size serves as both
                    // the request offset and the insertion point.
                    if(items!=null && hasFocus && railType != null){

                        int size = items.size();

                        int position = (int) view.getTag(R.string.position);

                        if(position == size -1){

                            if(railType.equalsIgnoreCase(AppConstants.RailType.MOST_POPULAR_VIDEOS.name())){

                                fetchMostPopular(size);

                            }else if(railType.equalsIgnoreCase(AppConstants.RailType.LATEST_VIDEOS.name())){

                                fetchLatestVideos(size);
                            }else if(railType.equalsIgnoreCase(AppConstants.RailType.LATEST_EPISODES.name())){

                                fetchLatestEpisodes(size);

                            }
                        }

                    }

                    if(episodes!=null && hasFocus && nameId != null){

                        int size = episodes.size();

                        int position = (int) view.getTag(R.string.position);

                        if(position == size -1){

                            fetchProgramEpisodes(nameId,size,12);

                        }

                    }

                }else if(view.getId() == R.id.seek_bar) {

                    // Focus returning to the seek bar from the grid fades the controls back in and
                    // lowers the row.
                    if (hasFocus) {

                        if(lastFocusedView != null && lastFocusedView.getParent() != null && ((ViewGroup)lastFocusedView.getParent()).getId() == R.id.more_video_view) {
                            crossfade(1);
                            slideDown();
                        }

                    }

                }

            }

            // Listeners receive true whenever the end panel or the loader is showing, or when the
            // panel is absent.
            for (OnControlsInteraction listener : mControlChangeListeners) {
                listener.OnControlsInteractedWith(nextLayout == null || nextLayout.getVisibility() == VISIBLE || loader.getVisibility() == VISIBLE);
            }

            // The view losing focus is reported before the one gaining it, so on a gain this field
            // normally holds the previously focused view.
            lastFocusedView = view;

        }catch (Exception e){
            // Exceptions, such as a cell without a position tag or a grid with no children, are
            // printed and ignored.
            e.printStackTrace();
        }
    }

    /**
     * Runs the same overlay and paging steps as the end of onFocusChange, driven by an explicit
     * flag. It marks the playing cell even while the end panel is visible.
     */
    public void loadMoreCheck(int index,boolean isJustFocusable,View view){

        if(index == playListIndex) {
            clearNowPlaying();
            view.findViewById(R.id.overlay_img).setVisibility(View.VISIBLE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.VISIBLE);
            lastPlayingView = view;

        }else{
            view.findViewById(R.id.overlay_img).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        }

        if(items!=null && isJustFocusable && railType != null){

            int size = items.size();

            int position = (int) view.getTag(R.string.position);

            if(position == size -1){

                if(railType.equalsIgnoreCase(AppConstants.RailType.MOST_POPULAR_VIDEOS.name())){

                    fetchMostPopular(size);

                }else if(railType.equalsIgnoreCase(AppConstants.RailType.LATEST_VIDEOS.name())){

                    fetchLatestVideos(size);
                }else if(railType.equalsIgnoreCase(AppConstants.RailType.LATEST_EPISODES.name())){

                    fetchLatestEpisodes(size);

                }
            }

        }

        if(episodes!=null && isJustFocusable && nameId != null){

            int size = episodes.size();

            int position = (int) view.getTag(R.string.position);

            if(position == size -1){

                fetchProgramEpisodes(nameId,size,12);

            }

        }

    }

    /**
     * Hides the overlay and label on the last marked cell. Once that view has been reused for
     * another position, the call hides that position's overlay instead.
     */
    public void clearNowPlaying(){

        if(lastPlayingView != null) {
            lastPlayingView.findViewById(R.id.overlay_img).setVisibility(View.GONE);
            lastPlayingView.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        }

    }

    /**
     * Runs only when no request is in flight, the last page reported more (or none has been
     * fetched), and at least threshold ms have passed since the last start. The activity's
     * disableTap is raised during the request and lowered on every outcome. On success the page is
     * inserted at size: with size 20 and 10 new items, positions 20 to 29 are filled, and
     * selection stays on position 19.
     */
    public void fetchLatestVideos(final int size){

        if(!isInProgress) {

            if(videos==null || videos.isHasMore()) {

                if (systemCurrentMillis == 0 || System.currentTimeMillis() >= systemCurrentMillis + threshold) {

                    isInProgress = true;

                    ((PlayerActivity)activity).disableTap = true;

                    systemCurrentMillis = System.currentTimeMillis();

                    RetroClient.getLatestVideos(

                            new Callback<Videos>() {
                                @Override
                                public void onResponse(Call<Videos> call, Response<Videos> response) {

                                    if (response.isSuccessful() && response.body() != null &&
                                            response.body().getItems() != null && response.body().getItems().size() > 0) {

                                        videos = response.body();

                                        items.addAll(size,response.body().getItems());

                                        adapter.notifyItemRangeInserted(size,response.body().getItems().size());

                                        moreVideoView.scrollToPosition(size-1);
                                        moreVideoView.setSelectedPosition(size-1);

                                        isInProgress = false;

                                        ((PlayerActivity)activity).disableTap = false;

                                    } else {

                                        isInProgress = false;

                                        ((PlayerActivity)activity).disableTap = false;

                                    }

                                }

                                @Override
                                public void onFailure(Call<Videos> call, Throwable t) {

                                    isInProgress = false;

                                    ((PlayerActivity)activity).disableTap = false;

                                }
                            }, AppConstants.pageSize, size);

                }

            }

        }

    }

    /**
     * Same flow as fetchLatestVideos against the most-popular endpoint. Both write the shared
     * videos field, so the isHasMore of one rail's last page gates the other.
     */
    public void fetchMostPopular(final int size){

        if(!isInProgress) {

            if(videos==null || videos.isHasMore()) {

                if (systemCurrentMillis == 0 || System.currentTimeMillis() >= systemCurrentMillis + threshold) {

                    isInProgress = true;

                    ((PlayerActivity)activity).disableTap = true;

                    systemCurrentMillis = System.currentTimeMillis();

                    RetroClient.getMostPopularVideos(

                            new Callback<Videos>() {
                                @Override
                                public void onResponse(Call<Videos> call, Response<Videos> response) {

                                    if (response.isSuccessful() && response.body() != null &&
                                            response.body().getItems() != null && response.body().getItems().size() > 0) {

                                        videos = response.body();

                                        items.addAll(size,response.body().getItems());

                                        adapter.notifyItemRangeInserted(size,response.body().getItems().size());

                                        moreVideoView.scrollToPosition(size-1);
                                        moreVideoView.setSelectedPosition(size-1);

                                        isInProgress = false;

                                        ((PlayerActivity)activity).disableTap = false;

                                    } else {

                                        isInProgress = false;

                                        ((PlayerActivity)activity).disableTap = false;

                                    }

                                }

                                @Override
                                public void onFailure(Call<Videos> call, Throwable t) {

                                    isInProgress = false;

                                    ((PlayerActivity)activity).disableTap = false;

                                }
                            }, AppConstants.pageSize, size);

                }

            }

        }

    }

    /**
     * Same guards as the other rails, but this endpoint is called without an offset or a page
     * size.
     */
    public void fetchLatestEpisodes(final int size){

        if(!isInProgress) {

            if(videos==null || videos.isHasMore()){

                if(systemCurrentMillis==0 || System.currentTimeMillis() >= systemCurrentMillis+threshold) {

                    isInProgress=true;

                    ((PlayerActivity)activity).disableTap = true;

                    systemCurrentMillis = System.currentTimeMillis();

                    RetroClient.getLatestEpisodes(
                            new Callback<Videos>() {
                                @Override
                                public void onResponse(Call<Videos> call, Response<Videos> response) {

                                    if( response.isSuccessful() && response.body() != null &&
                                            response.body().getItems() != null&& response.body().getItems().size()>0){

                                        videos = response.body();

                                        // The response holds the whole list; only the part after what is already shown is added
                                        ArrayList<Item> arrayList = new ArrayList<>(response.body().getItems().subList(size, response.body().getItems().size()));

                                        // With size 12 and a 20-entry response, entries 12 to 19
                                        // are appended after the current ones.
                                        items.addAll(size,arrayList);

                                        adapter.notifyItemRangeInserted(size,arrayList.size());

                                        moreVideoView.scrollToPosition(size-1);
                                        moreVideoView.setSelectedPosition(size-1);

                                        isInProgress=false;

                                        ((PlayerActivity)activity).disableTap = false;

                                    }else{
                                        isInProgress=false;
                                        ((PlayerActivity)activity).disableTap = false;
                                    }

                                }

                                @Override
                                public void onFailure(Call<Videos> call, Throwable t) {

                                    isInProgress=false;

                                    ((PlayerActivity)activity).disableTap = false;

                                }

                            }
                    );

                }
            }
        }

    }

    /**
     * Pages a program's episodes, with size as the offset and noOfEpisodes as the count.
     * programEpisodes.isHasMore gates the next request. On success the content items are inserted
     * at size and selection stays on the old last cell.
     */
    public void fetchProgramEpisodes(String nameId, final int size, int noOfEpisodes){

        if(!isInProgress) {

            if(programEpisodes==null || programEpisodes.isHasMore()){

                if(systemCurrentMillis==0 || System.currentTimeMillis() >= systemCurrentMillis+threshold) {

                    systemCurrentMillis = System.currentTimeMillis();

                    isInProgress=true;

                    ((PlayerActivity)activity).disableTap = true;

                   RetroClient.getProgramDetails(nameId,size,noOfEpisodes,
                           new Callback<ProgramEpisodes>() {
                               @Override
                               public void onResponse(Call<ProgramEpisodes> call, Response<ProgramEpisodes> response) {

                                   if( response.isSuccessful() && response.body() != null &&
                                           response.body().getContentItems() != null && response.body().getContentItems().size() > 0){

                                       programEpisodes = response.body();

                                       episodes.addAll(size,response.body().getContentItems());

                                       adapter.notifyItemRangeInserted(size,response.body().getContentItems().size());

                                       moreVideoView.scrollToPosition(size-1);
                                       moreVideoView.setSelectedPosition(size-1);

                                       isInProgress=false;

                                       ((PlayerActivity)activity).disableTap = false;

                                   }else{

                                       isInProgress=false;

                                       ((PlayerActivity)activity).disableTap = false;
                                   }

                               }

                               @Override
                               public void onFailure(Call<ProgramEpisodes> call, Throwable t) {

                                   isInProgress=false;

                                   ((PlayerActivity)activity).disableTap = false;

                               }

                           }
                   );


                }

            }
        }

    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * The fetch callbacks insert pages into this list in place, and the adapter reads it directly.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public View getNextLayout() {
        return nextLayout;
    }

    public void setNextLayout(View nextLayout) {
        this.nextLayout = nextLayout;
    }

    public ImageView getNextVideoImg() {
        return nextVideoImg;
    }

    public void setNextVideoImg(ImageView nextVideoImg) {
        this.nextVideoImg = nextVideoImg;
    }

    /**
     * Hands the entry at playListIndex to PlayerActivity. isFromAutoPlay is stored on the
     * activity, and a manual start resets Config's playlistAdThreshold to 0. Afterwards the
     * controls replace the end panel and the row is lowered, whatever type the activity is.
     */
    public void playVideo(boolean isFromAutoPlay) {

        if(activity instanceof PlayerActivity ){
            ((PlayerActivity) activity).isFromAutoPlay = isFromAutoPlay;

            if(!isFromAutoPlay) {
                Config.getInstance().playlistAdThreshold = 0;
            }

            ((PlayerActivity) activity).playVideo(playListIndex);

            moreVideoView.scrollToPosition(playListIndex);
        }

        showControls();
        slideDown();
        slideDownNextVideoLayout();

    }

    public String getRailType() {
        return railType;
    }

    /**
     * While this is null, item paging in onFocusChange and loadMoreCheck does not run.
     */
    public void setRailType(String railType) {
        this.railType = railType;
    }


    public ProgressBar getLoader() {
        return loader;
    }

    public void setLoader(ProgressBar loader) {
        this.loader = loader;
    }

    /**
     * The loader takes the play/pause button's place. Its visibility also feeds the value that
     * onFocusChange passes to listeners.
     */
    public void showLoader(){
        loader.setVisibility(VISIBLE);
        mPlayPauseButton.setVisibility(GONE);
    }

    public void hideLoader(){
        loader.setVisibility(GONE);
        mPlayPauseButton.setVisibility(VISIBLE);
    }

    public CountDownTimerForNextVideo getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimerForNextVideo countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * CountDownTimer offers no running flag, so isRunning is kept by hand. Callers set it around
     * start and cancel.
     */
    public class CountDownTimerForNextVideo extends CountDownTimer{

        public boolean isRunning=false;


        public CountDownTimerForNextVideo(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Counts total down from 10. When it reaches 0 the next entry autoplays, and cancel stops
         * the timer, which also keeps onFinish from playing it again. Other ticks refresh the
         * label.
         */
        @Override
        public void onTick(long millisUntilFinished) {

            total--;

            if(total==0) {

                playVideo(true);

                cancel();

                isRunning = false;

            } else {

                nextVideoCountText.setText(activity.getString(R.string.count_down_1) +" "+ total + " " +activity.getString(R.string.count_down_2));

            }
        }

        /**
         * Autoplays when the 10 seconds run out before a tick has brought total to 0.
         */
        @Override
        public void onFinish() {

            playVideo(true);

            isRunning = false;

        }
    }

}
