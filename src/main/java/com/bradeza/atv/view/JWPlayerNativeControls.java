/*
 * Builds a full-screen dialog of TV playback controls around a JW Player instance: a play/pause
 * button, a seek bar with time text, a summary panel, a horizontal rail of related items or
 * episodes and a next-video card with a countdown. init inflates the live or non-live layout into
 * the dialog and wires the views, and setmPlayer should follow it so the inner JWProgressBar is
 * registered for TIME events. Focus changes slide the rail up or down, mark the now-playing cell
 * and page in more entries from RetroClient when the last cell gains focus. playListIndex is the
 * shared cursor that the rail, the next-video card, the countdown and PlayerActivity.playVideo all
 * read and move. Every control action ends by notifying the registered OnControlsInteraction
 * listeners.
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
import com.bradeza.atv.HomePageActivity2;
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
 * we inflate custom layouts to show controls
 * we handle all controls logic here
 * interactions are reported to the registered OnControlsInteraction listeners
 */
public class JWPlayerNativeControls extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener{

    private int viewPositionForNextLayout = 1;
    int bannerImageHeight, bannerImageWidth, screenWidth;
    JWProgressBar mVideoProgressBar;
    JWPlayerView mPlayerView;
    private JWPlayer mPlayer;
    ImageView nextVideoImg, replayImg;
    SeekBar mSeekBar;
    TextView mSeekBarText, nextVideoCountText, nextHeadlineText, nextVideoDurationText, nextSummaryText, nextTimeText;
    ImageButton mPlayPauseButton;
    CountDownTimerForNextVideo countDownTimer;
    ArrayList<OnControlsInteraction> mControlChangeListeners = new ArrayList<>();
    View controlsLayout, nextLayout, nextVideoCountDownView, relatedParentView, relatedHeadingLayout;
    ProgressBar loader;
    TestDialog dialog;
    Activity activity;
    RecyclerView moreVideoView;
    View v, lastPlayingView;
    RecyclerViewAdapter adapter;
    BaseRecyclerView baseRecyclerView;
    /**
     * Rail geometry: getItemWidth fills itemWidth, itemHeight and itemsMargin from the screen
     * width, four cells per row and an 18 dp gap; the adapter and the slide offset both read these
     * values.
     */
    int noOfItemsInRow = 4, itemWidth = 0, itemHeight, itemsMargin;
    float itemSpacing = 18;
    ArrayList<Item> items;
    ArrayList<Episode> episodes;
    Item item;
    Episode episode;
    Videos videos;
    ProgramEpisodes programEpisodes;
    private String nameId;
    boolean isLive;
    String railType;
    LinearLayout summaryLayout;
    TextView summaryTxt, titleTxt, timeTxt;
    /**
     * viewPosition is 1 while the rail rests low and 2 after slideUp; slideUp and slideDown only
     * act from the opposite state, so repeated calls never stack translations. translationOffset
     * is replaced in init by a negative value derived from itemWidth.
     */
    int viewPosition = 1, translationOffset = 20;
    /**
     * threshold is the minimum gap in milliseconds between two fetch starts, checked against
     * systemCurrentMillis, where 0 means no fetch has started yet; animationDuration is the rail
     * slide time in milliseconds.
     */
    long threshold = 250, animationDuration = 150, systemCurrentMillis = 0;
    /**
     * playListIndex is the position of the current or upcoming entry in items or episodes; total
     * counts the remaining countdown steps and is reset to 10 each time the countdown starts.
     */
    int playListIndex = 0, total = 10;
    /**
     * The view that held focus before the current change; onFocusChange uses it to tell a move
     * inside the rail from a move into the rail.
     */
    View lastFocusedView;
    /**
     * Shared by all four fetch methods, so only one page request runs at a time whichever rail
     * type triggers it.
     */
    boolean isInProgress = false;

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public JWPlayer getmPlayer() {
        return mPlayer;
    }

    /**
     * Registers the progress listener only when mVideoProgressBar exists, which init creates for
     * non-live controls only; passing a new player adds the listener to it without removing it
     * from a previous one, and unSubscribeFromJWEvents removes it from the current player.
     */
    public void setmPlayer(JWPlayer mPlayer) {
        this.mPlayer = mPlayer;
        if (mPlayer != null && mVideoProgressBar != null)
            mPlayer.addListener(EventType.TIME, mVideoProgressBar);
    }

    public int getPlayListIndex() {
        return playListIndex;
    }

    public void setPlayListIndex(int playListIndex) {
        this.playListIndex = playListIndex;
    }

    public ArrayList<OnControlsInteraction> getmControlChangeListeners() {
        return mControlChangeListeners;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(ArrayList<Episode> episodes) {
        this.episodes = episodes;
    }

    /**
     * Replaces the whole listener list, so listeners added earlier through
     * addControlsInteractionListener are dropped unless they are in the new list.
     */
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

    public JWPlayerNativeControls(Context context, boolean isLive) {

        this(context, null, 0, isLive);
    }

    /**
     * isLive must be stored before init runs, because init chooses the layout and decides which
     * views get bound from it.
     */
    public JWPlayerNativeControls(Context context, AttributeSet attrs, int defStyleAttr, boolean isLive) {
        super(context, attrs, defStyleAttr);
        this.isLive = isLive;
        init(context);
    }

    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public void setmSeekBar(SeekBar mSeekBar) {
        this.mSeekBar = mSeekBar;
    }

    public TextView getmSeekBarText() {
        return mSeekBarText;
    }

    public void setmSeekBarText(TextView mSeekBarText) {
        this.mSeekBarText = mSeekBarText;
    }


    /**
     * Private inner class that wraps jwplayer event callbacks
     */
    private class JWProgressBar implements VideoPlayerEvents.OnTimeListener, SeekBar.OnSeekBarChangeListener {

        /**
         * Set while the user drags the seek bar so incoming TIME events don't move the thumb under
         * the finger; cleared when the drag stops.
         */
        private boolean ignoreTimeEvents = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            String timeString = null;

            double duration = 0;

            if (mPlayer != null)
                duration = mPlayer.getDuration();

            if (duration > 0) {
                int position = progress;
                int minutes = position / 60;
                int seconds = position % 60;

                int totalDuration = (int) duration;
                int totalMinutes = totalDuration / 60;
                int totalSeconds = totalDuration % 60;

                timeString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " / " + String
                        .format("%02d", totalMinutes) + ":" + String.format("%02d", totalSeconds);
            } else {
                //Live streaming
                double remaining = Math.abs(progress + duration);

                // A positive progress with a duration of exactly 0 is shown as "LIVE" rather than
                // as a time.
                if (progress > 0 && duration == 0) {
                    timeString = "LIVE";
                } else {
                    int position = (int) remaining;
                    int minutes = position / 60;
                    int seconds = position % 60;

                    timeString = (duration < 0 ? "-" : "") + String.format("%02d", minutes) + ":" + String
                            .format("%02d", seconds);
                }

            }

            mSeekBarText.setText(timeString);
            if (fromUser) {

                // A negative duration means the bar maps onto a live window, so the seek target is
                // the offset from the live end: duration -1800 with progress 1500 seeks to -300. A
                // thumb dragged fully right would give 0, which is sent as -1 instead.
                if (duration < 0) {
                    double position = duration + progress;

                    if (position == 0)
                        position = -1;

                    if (mPlayer != null)
                        mPlayer.seek(position);
                } else {
                    if (mPlayer != null)
                        mPlayer.seek(progress);
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Each listener hears onProlongedInteractionBegan here and onProlongedInteractionEnded
            // in onStopTrackingTouch, bracketing one drag.
            ignoreTimeEvents = true;
            for (OnControlsInteraction oci : mControlChangeListeners) {
                oci.onProlongedInteractionBegan();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            ignoreTimeEvents = false;
            for (OnControlsInteraction oci : mControlChangeListeners) {
                oci.onProlongedInteractionEnded();
            }
        }

        @Override
        public void onTime(TimeEvent timeEvent) {

            if (!ignoreTimeEvents) {
                double currentPos = timeEvent.getPosition();
                double duration = timeEvent.getDuration();

                // Live controls keep the bar's visibility as the layout sets it; only non-live
                // controls force it visible here.
                if (!isLive)
                    mSeekBar.setVisibility(View.VISIBLE);
                int totalDuration = (int) Math.abs(duration);
                mSeekBar.setMax(totalDuration);

                // a negative duration means a live stream with a seekable window
                if (duration < 0) {
                    // Inverse of the mapping in onProgressChanged: with duration -1800 and
                    // position -300 the progress becomes 1800 - 300 = 1500. A non-negative
                    // position in a live window is shown as "LIVE".
                    if (currentPos < 0) {
                        currentPos = totalDuration - (int) Math.abs(currentPos);
                    } else {
                        mSeekBarText.setText("LIVE");
                    }
                }
                mSeekBar.setProgress((int) currentPos);
            }
        }

    }

    /**
     * Returns the rail to its resting position before closing so the next show starts from the low
     * state; the dismiss listener then runs its own cleanup.
     */
    public void dismiss() {
        if (dialog != null) {
            if (viewPosition == 2)
                slideDown();
            if (viewPositionForNextLayout == 2)
                slideDownNextVideoLayout();
            dialog.dismiss();
        }
    }

    /**
     * Hides the activity's progress bar first when hosted by PlayerActivity, then resets any
     * running rail animation and slides the rail down before showing the dialog.
     */
    public void show() {
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).getProgressBar().setVisibility(View.GONE);
        }

        if (dialog != null) {
            if (relatedParentView != null)
                relatedParentView.clearAnimation();
            slideDown();

            dialog.show();
            // Only non-live controls have the controls layout and rail bound, so the reset to the
            // controls view and the scroll to the current entry are limited to them.
            if (!isLive) {
                showControls();
                moreVideoView.scrollToPosition(playListIndex);
            }
        }
    }

    public void hideRelated() {
        if (moreVideoView != null)
            moreVideoView.setVisibility(View.INVISIBLE);
    }

    public boolean isControlViewVisible() {
        if (dialog != null)
            return dialog.isShowing();
        return false;
    }

    /**
     * The context must be an Activity: it is cast here and later used for the dialog, Glide and
     * the playVideo hand-off.
     */
    private void init(final Context context) {

        activity = (Activity) context;

        // View.inflate with this as the root adds the layout to this RelativeLayout and returns
        // this, so v is the controls view itself and becomes the dialog's content.
        if (isLive)
            v = inflate(getContext(), R.layout.native_controls_live, this);
        else
            v = inflate(getContext(), R.layout.native_controls, this);

        // A full-screen dialog with a transparent background lets the video show through around
        // the controls.
        dialog = new TestDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(v);

        // On any dismissal, including back presses since the dialog is cancelable, the countdown
        // is stopped and the host is told of the interaction with true. The host activity is cast
        // to HomePageActivity2 here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // If the rail was raised it is lowered; if the next-video card is showing while
                // the player is IDLE, closing the controls finishes the activity.
                if (viewPosition == 2) {
                    slideDown();
                    slideUpNextVideoLayout();
                    if (nextLayout.getVisibility() == VISIBLE && mPlayer != null && mPlayer.getState() == PlayerState.IDLE)
                        activity.finish();
                }

                ((HomePageActivity2) activity).OnControlsInteractedWith(true);

            }
        });

        screenWidth = Utils.getScreenWidth(activity);

        // Banner size is 30% of the screen width at a 0.56 height ratio: a 1920 px screen gives
        // 576 by 322.
        bannerImageWidth = (int) (screenWidth * 0.3);
        bannerImageHeight = (int) (bannerImageWidth * 0.56);

        loader = (ProgressBar) v.findViewById(R.id.loader);
        mPlayPauseButton = (ImageButton) v.findViewById(R.id.play_and_pause_button);
        mPlayPauseButton.setOnClickListener(this);
        mPlayPauseButton.setOnFocusChangeListener(this);

        // Everything in this block is bound only for non-live controls; in live mode these fields
        // stay null, so the rail, summary, seek and next-video methods are meant for non-live use.
        if (!isLive) {

            summaryLayout = (LinearLayout) v.findViewById(R.id.summary_layout);
            titleTxt = (TextView) v.findViewById(R.id.title_text);
            summaryTxt = (TextView) v.findViewById(R.id.summary_text);
            timeTxt = (TextView) v.findViewById(R.id.time_text);


            controlsLayout = v.findViewById(R.id.controls_layout);
            relatedParentView = v.findViewById(R.id.related_parent_view);
            relatedHeadingLayout = v.findViewById(R.id.related_heading_layout);

            nextVideoImg = (ImageView) v.findViewById(R.id.next_video_img);
            replayImg = (ImageView) v.findViewById(R.id.replay_img);
            nextLayout = v.findViewById(R.id.next_layout);
            nextVideoCountDownView = v.findViewById(R.id.next_video_heading_layout);
            nextVideoCountText = (TextView) v.findViewById(R.id.countdown_txt);
            nextHeadlineText = (TextView) v.findViewById(R.id.next_headline_txt);
            nextVideoDurationText = (TextView) v.findViewById(R.id.duration_text);
            nextSummaryText = (TextView) v.findViewById(R.id.caption_txt);
            nextTimeText = (TextView) v.findViewById(R.id.time_txt);

            moreVideoView = (RecyclerView) v.findViewById(R.id.more_video_view);

            mSeekBar = (SeekBar) v.findViewById(R.id.seek_bar);
            mSeekBarText = (TextView) v.findViewById(R.id.seekbar_textview);


            nextLayout.setVisibility(GONE);


            // populateNextVideo has already advanced playListIndex to the upcoming entry, wrapping
            // to 0 after the last, so stepping back one (from 0 to the last) replays the entry that
            // just ended.
            replayImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    playListIndex = Math.floorMod(playListIndex - 1, adapter.getItemCount());
                    playVideo(false);

                }
            });

            nextVideoImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    playVideo(false);
                }
            });


            // Focus on the next-video card starts the countdown when its heading is visible and
            // the timer is idle; losing focus cancels it and hides the heading, so auto-play only
            // proceeds while the card stays focused.
            nextVideoImg.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {


                    if (hasFocus) {
                        if (!countDownTimer.isRunning && nextVideoCountDownView.getVisibility() == VISIBLE) {
                            // Resets the step count so a restarted countdown runs the full ten
                            // steps again.
                            total = 10;
                            countDownTimer.start();
                            countDownTimer.isRunning = true;
                        }
                    } else {
                        if (countDownTimer.isRunning) {
                            countDownTimer.cancel();
                            nextVideoCountDownView.setVisibility(GONE);
                            countDownTimer.isRunning = false;
                        }
                    }

                }
            });

            // Must run before the adapter is created and before translationOffset is derived,
            // since both read itemWidth.
            getItemWidth();

            // Lays out the related panel right to left.
            relatedParentView.setLayoutDirection(LAYOUT_DIRECTION_RTL);

            // The card is 35% of the screen width at a 0.56 height ratio: 1920 px gives 672 by
            // 376.
            nextVideoImg.getLayoutParams().width = (int) (screenWidth * 0.35f);
            nextVideoImg.getLayoutParams().height = (int) (nextVideoImg.getLayoutParams().width * 0.56f);


            mSeekBar.setOnFocusChangeListener(this);
            mVideoProgressBar = new JWProgressBar();
            mSeekBar.setOnSeekBarChangeListener(mVideoProgressBar);
            // Puts the button, bar and text into their zero state after the progress listener is
            // attached.
            resetVideoPlaybackUI();

            // Negative offset of about one cell height: with itemWidth 428 it is -239, so slideUp
            // moves the panel up by 239 px. The same value as bottom margin pushes the panel down
            // by that amount while resting.
            translationOffset = (int) (-1f * (itemWidth * .56f));

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) relatedParentView.getLayoutParams();
            layoutParams.bottomMargin = translationOffset;

            adapter = new RecyclerViewAdapter(activity);
            moreVideoView.setAdapter(adapter);
        }

        // Created for both modes, after the listeners above that reference it; ten seconds with a
        // one-second tick interval.
        countDownTimer = new CountDownTimerForNextVideo(10000, 1000);
    }

    /**
     * Advances playListIndex to the next entry, wrapping to 0 after the last, and fills the
     * next-video card from it. With 5 entries and index 4 the card shows entry 0 and the index
     * becomes 0. Items take precedence over episodes, and the chosen list is expected to hold at
     * least one entry.
     */
    public void populateNextVideo() {
        if (items != null) {

            Item item = null;
            if (items.size() - 1 > playListIndex) {
                item = items.get(playListIndex + 1);
                playListIndex++;
            } else {
                item = items.get(0);
                playListIndex = 0;
            }

            // The thumbnail is requested at rail cell width with a 0.56 height ratio; Glide shows
            // the loader drawable until it arrives and gives up after 4000 ms.
            String imgUrl = Utils.getMainImageURL(activity, item.getMediaAsset().getUrl().getMainImage(), itemWidth, (int) (.56f * itemWidth));

            nextHeadlineText.setText(item.getHeadline());
            nextSummaryText.setText(item.getSummary());

            Date date = null;
            // Entries of type "video" use their date; every other type uses the display date.
            if (item.getType().equalsIgnoreCase("video")) {
                date = item.getDate();
            } else {
                date = item.getDisplayDate();
            }

            if (date != null)
                Utils.displayRelativeDate(date, nextTimeText);

            String duration = item.getFormatedDuration();

            // An empty or null duration leaves the previous text on the card.
            if (duration != null && !duration.equalsIgnoreCase(""))
                nextVideoDurationText.setText(duration);

            Glide.with(activity).load(imgUrl).timeout(4000).centerCrop().placeholder(R.drawable.loader_big).into(nextVideoImg);


        } else if (episodes != null) {

            Episode episode = null;
            if (episodes.size() - 1 > playListIndex) {
                episode = episodes.get(playListIndex + 1);
                playListIndex++;
            } else {
                episode = episodes.get(0);
                playListIndex = 0;
            }
            String imgUrl = Utils.getMainImageURL(activity, episode.getMediaAsset().getUrl().getMainImage(), itemWidth, (int) (.56f * itemWidth));
            nextHeadlineText.setText(episode.getHeadline());
            nextSummaryText.setText(episode.getSummary());
            if (episode.getDisplayDate() != null)
                Utils.displayRelativeDate(episode.getDisplayDate(), nextTimeText);

            String duration = episode.getFormatedDuration();
            if (duration != null && !duration.equalsIgnoreCase(""))
                nextVideoDurationText.setText(duration);

            Glide.with(activity).load(imgUrl).timeout(4000).centerCrop().placeholder(R.drawable.loader_big).into(nextVideoImg);

        }

    }

    public void hideControls() {
        controlsLayout.setVisibility(GONE);
    }

    /**
     * Restores full opacity as well, since crossfade(0) may have faded the layout out, and hides
     * the next-video card and replay button.
     */
    public void showControls() {
        controlsLayout.setAlpha(1);
        controlsLayout.setVisibility(VISIBLE);
        nextLayout.setVisibility(INVISIBLE);
        replayImg.setVisibility(INVISIBLE);
        Log.e("nextLayout", "replayImg set invisible");
    }

    public void setJWView(JWPlayerView jwPlayerView) {

        mPlayerView = jwPlayerView;

    }

    /**
     * Requires the non-live seek bar and text; sets the play icon, progress 0 and "00:00 / 00:00".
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

    public void addControlsInteractionListener(OnControlsInteraction onControlsInteraction) {
        mControlChangeListeners.add(onControlsInteraction);
    }

    public boolean removeControlsInteractionListener(OnControlsInteraction onControlsInteraction) {
        return mControlChangeListeners.remove(onControlsInteraction);
    }

    public void unSubscribeFromJWEvents() {

        if (mPlayerView != null && mVideoProgressBar != null && mPlayer != null) {
            mPlayer.removeListener(EventType.TIME, mVideoProgressBar);

        }
    }

    /**
     * Pauses when playing or buffering, otherwise starts playback; live streams are first sought
     * to 0. Listeners are told false whichever branch ran, even without a player.
     */
    public void playAndPauseToggle() {

        if (mPlayer != null) {
            if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
                mPlayer.pause();
            } else {

                if (mPlayer.getState() != PlayerState.PLAYING && mPlayer.getState() != PlayerState.BUFFERING) {
                    if (isLive) {
                        mPlayer.seek(0);
                    }
                    mPlayer.play();
                }
            }
        }

        for (OnControlsInteraction oci : mControlChangeListeners) {
            oci.OnControlsInteractedWith(false);
        }
    }

    /**
     * Only pauses from PLAYING or BUFFERING; other states are left alone but listeners are still
     * notified.
     */
    public void pause() {

        if (mPlayer != null) {
            if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
                mPlayer.pause();
            }
        }

        for (OnControlsInteraction oci : mControlChangeListeners) {
            oci.OnControlsInteractedWith(false);
        }
    }

    /**
     * Stops only from PLAYING, BUFFERING or PAUSED.
     */
    public void stop() {

        if (mPlayer != null) {
            if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING || mPlayer.getState() == PlayerState.PAUSED) {
                mPlayer.stop();
            }
        }

        for (OnControlsInteraction oci : mControlChangeListeners) {
            oci.OnControlsInteractedWith(false);
        }
    }

    public void play() {

        if (mPlayer != null) {
            if (mPlayer.getState() != PlayerState.PLAYING && mPlayer.getState() != PlayerState.BUFFERING) {
                if (isLive) {
                    Log.e("jwplayerSeeker", "seeked");
                    mPlayer.seek(0);
                }
                mPlayer.play();
            }
        }

        for (OnControlsInteraction oci : mControlChangeListeners) {
            oci.OnControlsInteractedWith(false);
        }
    }

    /**
     * Expects mPlayer to be set. Jumps 10 seconds ahead and moves the thumb to the position the
     * player reports straight after the seek call.
     */
    public void forward() {

        mPlayer.seek(mPlayer.getPosition() + 10);
        mSeekBar.setProgress((int) mPlayer.getPosition());
    }

    /**
     * Jumps 10 seconds back, clamped at the start: position 7 gives -3, which becomes 0.
     */
    public void rewind() {

        double pos = mPlayer.getPosition() - 10;
        if (pos < 0) {
            pos = 0;
        }
        mPlayer.seek(pos);
        mSeekBar.setProgress((int) pos);
    }


    @Override
    public void onClick(View v) {

        boolean playToggleIconWillNowRepresentPlayButton = false;

        int id = v.getId();
        if (id == R.id.rewind_button) {
            if (mPlayer != null) {
                double rewindPos = mPlayer.getPosition() - 10;
                if (rewindPos < 0) {
                    rewindPos = 0;
                }
                mPlayer.seek(rewindPos);
            }
        } else if (id == R.id.fast_forward_button) {
            if (mPlayer != null)
                mPlayer.seek(mPlayer.getPosition() + 10);
        } else if (id == R.id.play_and_pause_button) {

            if (mPlayer != null && mPlayer.getState() == PlayerState.PLAYING) {
                mPlayer.pause();
                playToggleIconWillNowRepresentPlayButton = true;
            } else if (mPlayer != null && mPlayer.getState() != PlayerState.PLAYING) {
                if (isLive) {
                    Log.e("jwplayerSeeker", "seekeeddd");
                    mPlayer.seek(0);
                }
                mPlayer.play();
            }
        }


        for (OnControlsInteraction oci : mControlChangeListeners) {
            oci.OnControlsInteractedWith(playToggleIconWillNowRepresentPlayButton);
        }
    }

    public void populateSummaryLayout() {

        if (item != null) {
            summaryTxt.setText(item.getSummary());
            titleTxt.setText(item.getHeadline());

            Date date = null;
            if (item.getType().equalsIgnoreCase("video"))
                date = item.getDate();
            else
                date = item.getDisplayDate();

            if (date != null)
                Utils.displayRelativeDate(date, timeTxt);

        } else if (episode != null) {
            summaryTxt.setText(episode.getSummary());
            titleTxt.setText(episode.getHeadline());

            if (episode.getDisplayDate() != null)
                Utils.displayRelativeDate(episode.getDisplayDate(), timeTxt);


        }
    }

    /**
     * Splits the screen width, less 32 dp of padding and one 18 dp gap per cell, over four cells.
     * If each dp converts to 2 px on a 1920 px screen: 1920 - 64 - 144 = 1712, divided by 4 gives
     * itemWidth 428, itemHeight 239 and itemsMargin 36.
     */
    public void getItemWidth() {

        itemWidth = (int) (screenWidth - Utils.convertDpToPixel(32));
        itemWidth = (int) (itemWidth - (Utils.convertDpToPixel(itemSpacing) * noOfItemsInRow));
        itemWidth = itemWidth / noOfItemsInRow;
        itemHeight = (int) (itemWidth * .56f);
        itemsMargin = (int) (Utils.convertDpToPixel(itemSpacing));
    }

    /**
     * Feeds the related rail from items, or from episodes when items is null, reading the outer
     * fields directly so entries added by the fetch methods appear after notifyItemRangeInserted.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

        private Context mcontext;

        public RecyclerViewAdapter(Context mcontext) {


            this.mcontext = mcontext;
        }

        /**
         * Recolours a rail cell for focus: dark time and caption text on focus, light text
         * otherwise, with the time text at 75% opacity in both states.
         */
        public void handleFocus(int pos, boolean focus, View view) {

            if (focus) {
                ((TextView) view.findViewById(R.id.time_txt)).setTextColor(0xFF232323);
                ((TextView) view.findViewById(R.id.time_txt)).setAlpha(.75f);
                ((TextView) view.findViewById(R.id.caption_txt)).setTextColor(0xFF000000);
            } else {
                ((TextView) view.findViewById(R.id.time_txt)).setTextColor(0xFFCECECE);
                ((TextView) view.findViewById(R.id.time_txt)).setAlpha(.75f);
                ((TextView) view.findViewById(R.id.caption_txt)).setTextColor(0xFFFFFFFF);
            }

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.related_cell, parent, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The left margin gives each cell the same gap used in the width calculation.
            layoutParams.leftMargin = itemsMargin;

            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            String itemImage = "";

            if (items != null) {
                Item item = items.get(position);
                itemImage = Utils.getMainImageURL(activity, item.getMediaAsset().getUrl().getMainImage(), itemWidth, itemHeight);

                holder.headlineTxt.setText(item.getHeadline());


                Date date = null;
                if (item.getType().equalsIgnoreCase("video"))
                    date = item.getDate();
                else
                    date = item.getDisplayDate();

                if (date != null)
                    Utils.displayRelativeDate(date, holder.timeTxt);
                else
                    holder.timeTxt.setText("");

                String duration = item.getFormatedDuration();
                if (duration != null && !duration.equalsIgnoreCase(""))
                    holder.durationTxt.setText(duration);
                else
                    holder.durationTxt.setText("");

            } else if (episodes != null) {
                itemImage = Utils.getMainImageURL(activity, episodes.get(position).getMediaAsset().getUrl().getMainImage(), itemWidth, itemHeight);

                Episode episode = episodes.get(position);
                // The episode path passes the display date without a null check and shows any
                // non-null duration, even an empty one.
                Utils.displayRelativeDate(episode.getDisplayDate(), holder.timeTxt);

                holder.headlineTxt.setText(episode.getHeadline());

                String duration = episode.getFormatedDuration();
                if (duration != null)
                    holder.durationTxt.setText(duration);
                else
                    holder.durationTxt.setText("");

            }


            Glide.with(mcontext).load(itemImage).timeout(4000).centerCrop().placeholder(R.drawable.loader_big).into(holder.img);


            // The adapter position is stored as a tag so the click handler and onFocusChange can
            // read it from the view.
            holder.itemView.setTag(R.string.position, position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int position = (int) view.getTag(R.string.position);

                        // A click on the entry already playing is ignored unless the next-video
                        // card is up, when it replays that entry.
                        if ((position == playListIndex) && nextLayout.getVisibility() != View.VISIBLE)
                            return;

                        if (activity instanceof PlayerActivity) {
                            playListIndex = position;

                            // When the rail has grown past the player's playlist through paging,
                            // PlayerActivity rebuilds its list before playback starts.
                            if (playListIndex >= ((PlayerActivity) activity).getmPlayer().getPlaylist().size()) {
                                ((PlayerActivity) activity).reInitList();
                            }

                            playVideo(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Focus changes on each cell go to the outer onFocusChange, which drives sliding, the
            // now-playing mark and paging.
            holder.itemView.setOnFocusChangeListener(JWPlayerNativeControls.this);

        }

        /**
         * Mirrors the data choice in onBindViewHolder: items first, then episodes, otherwise
         * empty.
         */
        @Override
        public int getItemCount() {
            if (items != null)
                return items.size();
            else if (episodes != null) {
                return episodes.size();
            }
            return 0;
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {
            public ImageView img, overlayImg;
            public TextView headlineTxt, timeTxt, durationTxt;

            public RecyclerViewHolder(View itemView) {
                super(itemView);


                img = (ImageView) itemView.findViewById(R.id.img);
                overlayImg = (ImageView) itemView.findViewById(R.id.overlay_img);

                timeTxt = (TextView) itemView.findViewById(R.id.time_txt);
                durationTxt = (TextView) itemView.findViewById(R.id.duration_text);
                headlineTxt = (TextView) itemView.findViewById(R.id.caption_txt);
                // Image width follows itemWidth with a 0.56 height ratio, the same size requested
                // from Utils.getMainImageURL in onBindViewHolder.
                img.getLayoutParams().width = itemWidth;


                img.getLayoutParams().height = (int) (img.getLayoutParams().width * 0.56f);


                // Text sizes scale with the screen width through Utils: 16 for time and duration,
                // 24 for the headline.
                durationTxt.setTextSize(Utils.pixelsToSp(activity, Utils.getPixels(16, screenWidth)));
                timeTxt.setTextSize(Utils.pixelsToSp(activity, Utils.getPixels(16, screenWidth)));
                headlineTxt.setTextSize(Utils.pixelsToSp(activity, Utils.getPixels(24, screenWidth)));


            }
        }

    }

    /**
     * Fades the controls layout to the given alpha over 250 ms; 0 hides the controls while the
     * rail has focus, 1 brings them back.
     */
    private void crossfade(final float alpha) {
        controlsLayout.animate()
                .alpha(alpha)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
    }


    /**
     * Moves the panel by translationOffset, which is negative, so it rises into view; viewPosition
     * 2 then marks it raised.
     */
    public void slideUp(boolean shouldCrossfade) {
        if (viewPosition == 1) {
            viewPosition = 2;

            relatedParentView
                    .animate()
                    .translationYBy(translationOffset)
                    .setDuration(animationDuration);
            Log.e("jwplayerDialog", "slide up");
        }
    }

    /**
     * Reverses slideUp and clears focus inside the panel so no hidden cell keeps it.
     */
    public void slideDown() {
        if (viewPosition == 2) {

            viewPosition = 1;

            relatedParentView
                    .animate()
                    .translationYBy(-translationOffset)
                    .setDuration(animationDuration);
            relatedParentView.clearFocus();

            Log.e("jwplayerDialog", "slide down");
        }
    }

    public void slideUpNextVideoLayout() {
    }

    public void slideDownNextVideoLayout() {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        /*
            This method handles the animation and visibility of controls upon view focus changes.
            If we are tapping on video row then we want controls to be invisible
            If we are tapping on seek bar then we want controls to be visible
        */
        try {

            // Rail cells are recognised by their parent being the more_video_view RecyclerView;
            // the first visible child's tag gives the adapter position of the leftmost shown cell.
            if (v.getParent() instanceof ViewGroup) {
                if (((ViewGroup) v.getParent()).getId() == R.id.more_video_view) {

                    int firstPos = (int) moreVideoView.getChildAt(0).getTag(R.string.position);
                    int position = (int) v.getTag(R.string.position);


                    // Focus moving between two rail cells only recolours the cell.
                    if (lastFocusedView != null && ((ViewGroup) lastFocusedView.getParent()).getId() == R.id.more_video_view) {

                        adapter.handleFocus(position, hasFocus, v);

                    } else if (hasFocus) {

                        // Focus entering the rail from outside fades out the controls, raises the
                        // panel and redirects focus to the now-playing cell when it is within the
                        // five cells counted from the first visible one. For firstPos 3 and
                        // playListIndex 5, pos is 2 and child 2 gets focus; otherwise the row
                        // scrolls to the focused cell and focuses the first child.
                        crossfade(0);
                        slideUp(true);
                        position = (int) v.getTag(R.string.position);
                        if (firstPos == playListIndex) {
                            moreVideoView.scrollToPosition(playListIndex);
                            moreVideoView.getChildAt(0).requestFocus();
                            adapter.handleFocus(position, true, moreVideoView.getChildAt(0));
                        } else {

                            int pos = playListIndex - firstPos;
                            if (pos >= 0 && pos <= 4) {

                                moreVideoView.scrollToPosition(playListIndex);
                                moreVideoView.getChildAt(pos).requestFocus();
                                adapter.handleFocus(position, false, moreVideoView.getChildAt(0));
                                adapter.handleFocus(position, true, moreVideoView.getChildAt(pos));
                            } else {

                                moreVideoView.scrollToPosition(position);
                                moreVideoView.getChildAt(0).requestFocus();
                                adapter.handleFocus(position, true, moreVideoView.getChildAt(0));
                            }

                        }
                    }

                    // Marks the focused cell as now playing when it matches playListIndex and the
                    // next-video card is hidden; clearNowPlaying first removes the mark from the
                    // previously marked cell so only one shows it.
                    position = (int) v.getTag(R.string.position);

                    if (position == playListIndex && nextLayout.getVisibility() != View.VISIBLE) {
                        clearNowPlaying();
                        v.findViewById(R.id.overlay_img).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.now_playing_text).setVisibility(View.VISIBLE);
                        lastPlayingView = v;
                    } else {

                        v.findViewById(R.id.overlay_img).setVisibility(View.GONE);
                        v.findViewById(R.id.now_playing_text).setVisibility(GONE);

                    }


                    // Paging: focus on the last cell of items fetches the next page for the
                    // current rail type, using the current size as the offset, so new entries are
                    // appended.
                    if (items != null && hasFocus && railType != null) {

                        int total = items.size();

                        if ((int) v.getTag(R.string.position) == total - 1) {


                            if (railType.equalsIgnoreCase(AppConstants.RailType.MOST_POPULAR_VIDEOS.name())) {
                                fetchMostPopular(total);

                            } else if (railType.equalsIgnoreCase(AppConstants.RailType.LATEST_VIDEOS.name())) {

                                fetchLatestVideos(total);

                            } else if (railType.equalsIgnoreCase(AppConstants.RailType.LATEST_EPISODES.name())) {

                                fetchLatestEpisodes(total);

                            }
                        }
                    }

                    // Episode rails page by program id in steps of 12, again starting at the
                    // current list size.
                    if (episodes != null && hasFocus) {
                        if (nameId != null) {
                            int total = episodes.size();
                            if ((int) v.getTag(R.string.position) == total - 1) {

                                fetchProgramEpisodes(nameId, total, 12);
                            }
                        }
                    }


                } else if (v.getId() == R.id.seek_bar && hasFocus) {


                    // Focus returning from the rail to the seek bar restores the controls and
                    // lowers the panel.
                    if (lastFocusedView != null && lastFocusedView.getParent() != null && ((ViewGroup) lastFocusedView.getParent()).getId() == R.id.more_video_view) {
                        crossfade(1);
                        slideDown();

                    }


                }
            }

            // Listeners hear true while the loader is visible, false otherwise; lastFocusedView is
            // updated last so the next change compares against this view.
            for (OnControlsInteraction oci : mControlChangeListeners) {
                oci.OnControlsInteractedWith(loader.getVisibility()==VISIBLE);
            }

            lastFocusedView = v;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void clearNowPlaying() {

        if (lastPlayingView != null) {
            lastPlayingView.findViewById(R.id.overlay_img).setVisibility(View.GONE);
            lastPlayingView.findViewById(R.id.now_playing_text).setVisibility(GONE);
        }
    }


    /**
     * Hands playListIndex to PlayerActivity and returns the dialog to the controls view. A manual
     * start resets the playlist ad threshold to 0; the countdown passes true, which only marks the
     * start as auto-play.
     */
    public void playVideo(boolean shouldAutoPlay) {

        if (activity instanceof PlayerActivity) {

            ((PlayerActivity)activity).isFromAutoPlay = shouldAutoPlay;

            if(!shouldAutoPlay)
                Config.getInstance().playlistAdThreshold = 0;

            ((PlayerActivity) activity).playVideo(playListIndex);
            moreVideoView.scrollToPosition(playListIndex);
        }

        showControls();
        slideDown();
        slideDownNextVideoLayout();

    }




    /**
     * Pages in latest videos at the given offset. Three guards stop a call: a fetch already
     * running, a previous response saying no more pages, or a start within 250 ms of the last one,
     * so with a start at 1000 a call at 1200 returns because 1200 < 1250. disableTap on
     * PlayerActivity stays true until the callback clears it.
     */
    public void fetchLatestVideos(final int offset) {

        if (isInProgress)
            return;

        if (videos == null || videos.isHasMore()) {


            if (systemCurrentMillis != 0 && System.currentTimeMillis() < systemCurrentMillis + threshold) {
                return;
            }

            isInProgress = true;
            ((PlayerActivity) activity).disableTap = true;
            systemCurrentMillis = System.currentTimeMillis();


            RetroClient.getLatestVideos(new Callback<Videos>() {
                @Override
                public void onResponse(Call<Videos> call, Response<Videos> response) {

                    if (response.isSuccessful() && response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                        videos = response.body();
                        // Inserting at offset, the list size when called, appends the page; the
                        // rail is notified of exactly that range and scrolled to its first new
                        // cell.
                        items.addAll(offset, response.body().getItems());
                        adapter.notifyItemRangeInserted(offset, response.body().getItems().size());
                        moreVideoView.scrollToPosition(offset);
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;



                    } else {
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;

                    }
                }

                @Override
                public void onFailure(Call<Videos> call, Throwable t) {
                    isInProgress =false;
                    ((PlayerActivity) activity).disableTap = false;

                }
            }, AppConstants.pageSize, offset);
        }
    }


    /**
     * Same flow as fetchLatestVideos, using the most popular endpoint; both share the videos
     * field, so its has-more flag comes from whichever rail fetched last.
     */
    public void fetchMostPopular(final int offset) {

        if (isInProgress)
            return;

        if (videos == null || videos.isHasMore()) {
            if (systemCurrentMillis != 0 && System.currentTimeMillis() < systemCurrentMillis + threshold) {
                return;
            }

            isInProgress = true;
            ((PlayerActivity) activity).disableTap = true;
            systemCurrentMillis = System.currentTimeMillis();


            RetroClient.getMostPopularVideos(new Callback<Videos>() {
                @Override
                public void onResponse(Call<Videos> call, Response<Videos> response) {

                    if (response.isSuccessful() && response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                        videos = response.body();
                        items.addAll(offset, response.body().getItems());
                        adapter.notifyItemRangeInserted(offset, response.body().getItems().size());
                        moreVideoView.scrollToPosition(offset);
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;
                    }else{
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;
                    }
                }

                @Override
                public void onFailure(Call<Videos> call, Throwable t) {
                    isInProgress = false;
                    ((PlayerActivity) activity).disableTap = false;
                }
            }, AppConstants.pageSize, offset);
        }
    }


    /**
     * Same guards as the other rail fetches, but the request takes no page size or offset; the
     * offset only decides which part of the response is kept.
     */
    public void fetchLatestEpisodes(final int offset) {

        if (isInProgress)
            return;

        if (videos == null || videos.isHasMore()) {
            if (systemCurrentMillis != 0 && System.currentTimeMillis() < systemCurrentMillis + threshold) {
                return;
            }

            isInProgress = true;
            ((PlayerActivity) activity).disableTap = true;
            systemCurrentMillis = System.currentTimeMillis();

            RetroClient.getLatestEpisodes(new Callback<Videos>() {
                @Override
                public void onResponse(Call<Videos> call, Response<Videos> response) {

                    if (response.isSuccessful() && response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {

                        videos = response.body();


                        // Keeps response entries from offset to the end, so with 20 returned and
                        // offset 12 only entries 12 to 19 are appended; the response needs at
                        // least offset entries.
                        ArrayList<Item> data = new ArrayList<>(response.body().getItems().subList(offset, response.body().getItems().size()));

                        items.addAll(offset, data);
                        adapter.notifyItemRangeInserted(offset, data.size());
                        moreVideoView.scrollToPosition(offset);

                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;
                    } else {
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;
                    }
                }

                @Override
                public void onFailure(Call<Videos> call, Throwable t) {
                    isInProgress = false;
                    ((PlayerActivity) activity).disableTap = false;
                }
            });
        }
    }


    /**
     * Pages in program episodes with an explicit offset and limit; programEpisodes carries the
     * has-more flag, separate from the videos field used by the other rails.
     */
    public void fetchProgramEpisodes(String programId, final int offset, final int limit) {

        if (isInProgress)
            return;

        if (programEpisodes == null || programEpisodes.isHasMore()) {
            if (systemCurrentMillis != 0 && System.currentTimeMillis() < systemCurrentMillis + threshold) {
                return;
            }
            isInProgress = true;
            ((PlayerActivity) activity).disableTap = true;
            Log.e("programEpisodes", "disable Tap " + ((PlayerActivity) activity).disableTap);
            systemCurrentMillis = System.currentTimeMillis();

            RetroClient.getProgramDetails(programId, offset, limit, new Callback<ProgramEpisodes>() {

                @Override
                public void onResponse(Call<ProgramEpisodes> call, Response<ProgramEpisodes> response) {

                    if (response.isSuccessful() && response.body() != null && response.body().getContentItems() != null && response.body().getContentItems().size() > 0) {
                        programEpisodes = response.body();
                        // Appends at the given offset, the episode count at the time of the call,
                        // and updates the rail for that range.
                        episodes.addAll(offset, response.body().getContentItems());
                        adapter.notifyItemRangeInserted(offset, response.body().getContentItems().size());
                        moreVideoView.scrollToPosition(offset);
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;

                        Log.e("programEpisodes", "enable Tap in success ->1 " +((PlayerActivity)activity).disableTap);
                    }else{
                        isInProgress =false;
                        ((PlayerActivity) activity).disableTap = false;

                        Log.e("programEpisodes", "enable Tap in success ->2 " +((PlayerActivity)activity).disableTap);
                    }
                }

                @Override
                public void onFailure(Call<ProgramEpisodes> call, Throwable t) {
                    isInProgress =false;
                    ((PlayerActivity) activity).disableTap = false;

                    Log.e("programEpisodes", "enable Tap in failure " +((PlayerActivity)activity).disableTap);
                }

            });

        }
    }

    public ArrayList<Item> getItems() {
        return items;
    }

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

    public String getRailType() {
        return railType;
    }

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
     * The loader and the play/pause button take turns in the same place: showing one hides the
     * other.
     */
    public void showLoader() {
        this.loader.setVisibility(VISIBLE);
        this.mPlayPauseButton.setVisibility(GONE);
    }

    public void hideLoader() {
        this.loader.setVisibility(GONE);
        this.mPlayPauseButton.setVisibility(VISIBLE);
    }


    /**
     * Callbacks from the controls: OnControlsInteractedWith after clicks, playback commands and
     * focus changes, and a begin/end pair around a seek bar drag.
     */
    public interface OnControlsInteraction {

        void OnControlsInteractedWith(boolean playToggleIconWillNowRepresentPlayButton);

        void onProlongedInteractionBegan();

        void onProlongedInteractionEnded();
    }

    public CountDownTimerForNextVideo getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimerForNextVideo countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * Counts down to auto-playing the upcoming entry. isRunning is kept by the callers around
     * start and cancel, because CountDownTimer has no running query of its own.
     */
    public class CountDownTimerForNextVideo extends CountDownTimer {

        public boolean isRunning = false;

        public CountDownTimerForNextVideo(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick lowers total and updates the countdown text; when total reaches 0 the upcoming
         * entry plays as auto-play and the timer is cancelled, which also prevents onFinish from
         * playing it a second time.
         */
        @Override
        public void onTick(long millisUntilFinished) {

            total--;

            if (total == 0) {

                playVideo(true);
                cancel();
                isRunning = false;
            } else {
                nextVideoCountText.setText(activity.getString(R.string.count_down_1) + " " + total + " " + activity.getString(R.string.count_down_2));
            }
        }

        @Override
        public void onFinish() {

            playVideo(true);
            isRunning = false;
        }
    }

}
