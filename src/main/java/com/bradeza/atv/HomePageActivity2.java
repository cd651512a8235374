/*
 * Runs the TV home screen: a ViewPager of pages built by HomePageTabAdapter under a row of tab
 * views, a JW Player for the configured live event that plays behind the home rows or in front of
 * them, and a relay that hands the radio service's broadcasts and media keys to whichever page or
 * detail fragment is showing. Page changes all pass through the page-change listener. It releases
 * the player of the live page being left, pauses the background video away from the home page, and
 * starts the new page's own player. Audio is started and stopped with intents to
 * RadioStreamingService built here. The service's state comes back through a local broadcast that
 * is registered only between onResume and onPause, and fragments call the public methods to move
 * the video and to return focus to the rows.
 */
package com.bradeza.atv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bradeza.atv.adapters.HomePageTabAdapter;
import com.bradeza.atv.dto.AudioClip;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.Podcast;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.fragments.AudioClipDetailFragment;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.LiveStreamFragment;
import com.bradeza.atv.fragments.PodcastDetailFragment;
import com.bradeza.atv.fragments.RadioLiveFragment2;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Config;
import com.bradeza.atv.utils.Utils;
import com.bradeza.atv.view.JWPlayerNativeControls;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.view.JWPlayerView;
import com.parsely.parselyandroid.ParselyTracker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The home screen: one tab per menu item of the main page over a pager of the pages
 * HomePageTabAdapter makes, the default live event playing behind the home rows, detail screens
 * in body_fragment_container, and the audio service's state passed on to the pages.
 */
public class HomePageActivity2 extends FragmentActivity {

    ViewPager viewPager;
    LinearLayout tabLayout;
    View playerLayout, homePageBackgroundView, homeContent, bodyFragmentContainer;
    ProgressBar progressBar;
    JWPlayerView playerView;
    /**
     * The one player of playerView, shared by the background mode, the full-screen mode and
     * liveControls.
     */
    JWPlayer mPlayer;
    JWPlayerNativeControls liveControls;
    HomePageTabAdapter adapter;
    FirebaseAnalytics mFirebaseAnalytics;
    RestInfo restInfo;
    Main main;
    /**
     * selectedPage is the pager index whose tab is highlighted; the page listener reads it before
     * overwriting it, so there it still names the page being left.
     */
    int screenWidth, screenHeight, selectedPage = 0;
    /**
     * Set 250 ms after the home opened another screen; the next onResume restores the home's
     * row selection and clears it.
     */
    boolean isCreated = false;
    /**
     * The list sent with every podcast intent from radioIntent; it stays null until setAudioClips
     * is called.
     */
    ArrayList<AudioClip> audioClips;
    AudioClip audioClip;
    Podcast podcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages and detail screens are built with their data, so the system must not restore
        // them without it; the pager keeps no state of its own either (saveEnabled false).
        super.onCreate(null);
        setContentView(R.layout.activity_home_page_2);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        playerLayout = findViewById(R.id.player_layout);
        playerView = findViewById(R.id.jw_player_view);
        homePageBackgroundView = findViewById(R.id.home_background);
        homeContent = findViewById(R.id.home_content);
        bodyFragmentContainer = findViewById(R.id.body_fragment_container);
        progressBar = findViewById(R.id.progress_bar);

        // RestInfo comes only from the optional "data" bundle; without it restInfo stays null and
        // is passed on as null to the adapter and to any clip screen.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            restInfo = (RestInfo) data.getSerializable(AppConstants.REST_INFO_KEY);
        }
        // The pages come from the menu in Config's main, not from the launching intent.
        main = Config.getInstance().main;
        screenWidth = Utils.getScreenWidth(this);
        screenHeight = Utils.getScreenHeight(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A failure to set up the tracker is caught and ignored so the screen still builds;
        // onDestroy checks sharedInstance for null before flushing.
        try {
            ParselyTracker.sharedInstance(AppConstants.PARSLEY_URL, this);
        } catch (Exception e) {
        }

        mPlayer = playerView.getPlayer();
        // With no live event the player is given no playlist at all.
        Event liveEvent = Config.getInstance().liveEvent;
        if (liveEvent != null) {
            mPlayer.setup(Collections.singletonList(new PlaylistItem.Builder()
                    .file(liveEvent.getUrl()).title(liveEvent.getTitle()).build()));
        }
        // The spinner shows from the start of the live video until its first time event.
        mPlayer.addListener(EventType.TIME, (VideoPlayerEvents.OnTimeListener) timeEvent -> progressBar.setVisibility(View.GONE));

        adapter = new HomePageTabAdapter(getSupportFragmentManager(), main, restInfo, this, screenHeight, screenWidth);
        // Every page is built at once, so the adapter knows the radio, live and home indices from
        // the start.
        viewPager.setOffscreenPageLimit(Math.max(1, adapter.getCount()));
        viewPager.setAdapter(adapter);
        // One TextView per page in adapter order, so child i of tabLayout is page i; highlightTab
        // relies on that match.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to an effectively final local because the click lambda below captures it.
            final int page = i;
            TextView tab = new TextView(this);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(22);
            tab.setPadding(32, 12, 32, 12);
            // Selecting a page here fires onPageSelected, which does the highlighting and player
            // switching.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            tabLayout.addView(tab);
        }
        // The strip itself takes focus; left and right move between the pages.
        tabLayout.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled. With 3 pages, RIGHT on page 1 moves to page 2, while
            // RIGHT on page 2 returns false and the key is left for normal focus movement out of
            // the strip.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && viewPager.getCurrentItem() < adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            }
            return false;
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Looked up before selectedPage is overwritten, so a live stream page that is
                // being left frees its player.
                Fragment previous = adapter.getRegisteredFragment(selectedPage);
                if (previous instanceof LiveStreamFragment) {
                    ((LiveStreamFragment) previous).releasePlayer();
                }
                selectedPage = position;
                highlightTab();
                // Pages can hide the strip through getTabLayout; selecting any page shows it
                // again.
                tabLayout.setVisibility(View.VISIBLE);
                Fragment fragment = adapter.getRegisteredFragment(position);
                // The background video runs only behind the home page, so every other page pauses
                // it, including a live stream page that then starts its own player.
                if (position != adapter.getHomeIndex()) {
                    pausePlayer();
                }
                // Pages that are neither live stream nor radio get no call when selected.
                if (fragment instanceof LiveStreamFragment) {
                    ((LiveStreamFragment) fragment).initializePlayer();
                } else if (fragment instanceof RadioLiveFragment2) {
                    ((RadioLiveFragment2) fragment).loadAudioPlayer();
                }
            }
        });
        // ViewPager does not call onPageSelected for the first page, so page 0 is highlighted
        // here.
        highlightTab();
        // The launching intent is handled like a later one, so opening the app from the
        // notification still reaches the right page.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this newest intent and not the launching
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * The way back from the audio notification: the radio page for live radio, or the clip's
     * screen for a podcast clip.
     */
    void handleIntent(Intent intent) {
        // The live radio flag is checked first; an intent that carries both flags only opens the
        // radio page.
        if (intent.getBooleanExtra(AppConstants.IS_FROM_LIVE_RADIO, false)) {
            viewPager.setCurrentItem(getRadioIndex());
        } else if (intent.getBooleanExtra(AppConstants.IS_FROM_AUDIO_ClIP, false)) {
            AudioClip clip = (AudioClip) intent.getSerializableExtra("AUDIO_CLIP_OBJ");
            Podcast clipPodcast = (Podcast) intent.getSerializableExtra(AppConstants.PODCAST_OBJ);
            // The clip screen opens only when both objects are present; the index defaults to 0.
            // It is added under AUDIO_CLIP_DETAIL_TAG, which the receiver and dispatchKeyEvent
            // look up.
            if (clip != null && clipPodcast != null) {
                Utils.addFragment(this, new AudioClipDetailFragment(this, clipPodcast, clip,
                        intent.getIntExtra(AppConstants.AUDIO_CLIP_INDEX, 0), restInfo, screenHeight, screenWidth, 0),
                        AppConstants.AUDIO_CLIP_DETAIL_TAG);
            }
        }
    }

    /**
     * The tab at selectedPage becomes black on white and every other tab white on transparent;
     * each child is cast to TextView, as onCreate adds them.
     */
    void highlightTab() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setTextColor(i == selectedPage ? Color.BLACK : Color.WHITE);
            tab.setBackgroundColor(i == selectedPage ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    /**
     * Null when no fragment is registered at the home index yet or when it is not a HomeFragment.
     */
    HomeFragment getHomeFragment() {
        Fragment fragment = adapter.getRegisteredFragment(adapter.getHomeIndex());
        return fragment instanceof HomeFragment ? (HomeFragment) fragment : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, so the fragments get no service updates while
        // the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(radioReceiver, new IntentFilter(AppConstants.BROADCAST_KEY));
        if (isCreated) {
            isCreated = false;
            // The flag is cleared even when the home page is not current, and then the selection
            // is not restored later.
            if (viewPager.getCurrentItem() == adapter.getHomeIndex() && getHomeFragment() != null) {
                getHomeFragment().updateLastSelection();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(radioReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The live video is stopped, then pending tracker events are flushed.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (ParselyTracker.sharedInstance() != null) {
            ParselyTracker.sharedInstance().flushEventQueue();
        }
    }

    /**
     * Passes the service's state to the radio page and the podcast screens, and its progress to
     * the clip screen.
     */
    BroadcastReceiver radioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looked up once for both branches; it is null when no clip screen is open.
            AudioClipDetailFragment clipFragment = (AudioClipDetailFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.AUDIO_CLIP_DETAIL_TAG);
            // For a state update, the radio page is updated only once its view exists, the podcast
            // screen whenever it is found, and the clip screen only with a view.
            if (intent.hasExtra(AppConstants.RADIO_STATUS_KEY)) {
                RadioStreamingService.State state = (RadioStreamingService.State) intent.getSerializableExtra(AppConstants.RADIO_STATUS_KEY);
                Fragment radio = adapter.getRegisteredFragment(getRadioIndex());
                if (radio instanceof RadioLiveFragment2 && radio.getView() != null) {
                    ((RadioLiveFragment2) radio).updateUI(state);
                }
                PodcastDetailFragment podcastFragment = (PodcastDetailFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.PODCAST_DETAIL_TAG);
                if (podcastFragment != null) {
                    podcastFragment.updateUI(state);
                }
                if (clipFragment != null && clipFragment.getView() != null) {
                    clipFragment.updateUI(state);
                }
            }
            // The progress value itself is not read here; the clip screen is only told to refresh
            // its seek bar.
            if (intent.hasExtra(AppConstants.RADIO_PROGRESS_VALUE) && clipFragment != null && clipFragment.getView() != null) {
                clipFragment.updateSeekbar();
            }
        }
    };

    /**
     * Media keys go to the clip screen when it is open, else to the radio or live page that is
     * shown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Utils.isMediaSessionKey(event.getKeyCode())) {
            AudioClipDetailFragment clipFragment = (AudioClipDetailFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.AUDIO_CLIP_DETAIL_TAG);
            Fragment page = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            // When the clip screen is visible but does not take the key, the page is not asked and
            // the key goes to the default dispatch.
            if (clipFragment != null && clipFragment.isVisible()) {
                if (clipFragment.isMediaEventConsumed(event)) {
                    return true;
                }
            } else if (page instanceof RadioLiveFragment2) {
                if (((RadioLiveFragment2) page).dispatchKeyEvent(event)) {
                    return true;
                }
            } else if (page instanceof LiveStreamFragment) {
                if (((LiveStreamFragment) page).dispatchKeyEvent(event)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * BACK closes an open detail screen; on the home screen it asks whether to leave.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Utils.showCustomConfirmationDialog(this);
        }
    }

    /**
     * Always swaps the background image for the player layer. With play true and the player
     * neither playing nor buffering, the spinner shows and the player either resumes where it was
     * (returningToLiveRow) or loads item 0 of its playlist. With play false it only shows the
     * layer.
     */
    public void playVideoInBackground(boolean play, boolean returningToLiveRow) {
        playerLayout.setVisibility(View.VISIBLE);
        homePageBackgroundView.setVisibility(View.GONE);
        if (play && mPlayer.getState() != PlayerState.PLAYING && mPlayer.getState() != PlayerState.BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
            if (returningToLiveRow) {
                mPlayer.play();
            } else {
                mPlayer.playlistItem(0);
            }
        }
    }

    /**
     * Only a playing or buffering player is paused; page switches and every audio start call this.
     */
    public void pausePlayer() {
        if (mPlayer.getState() == PlayerState.PLAYING || mPlayer.getState() == PlayerState.BUFFERING) {
            mPlayer.pause();
        }
    }

    /**
     * Each bringToFront puts its view on top, so the final order from top down is detail screens,
     * spinner, home rows, with the player layer beneath them.
     */
    public void switchToNormalRowZorder() {
        homeContent.bringToFront();
        progressBar.bringToFront();
        bodyFragmentContainer.bringToFront();
    }

    /**
     * Puts the live video in front of the rows with the live controls; their dismissal calls
     * OnControlsInteractedWith.
     */
    public void playVideoInFullScreen() {
        playerLayout.setVisibility(View.VISIBLE);
        homePageBackgroundView.setVisibility(View.GONE);
        playerLayout.bringToFront();
        // The controls are built on first use and reused by later calls.
        if (liveControls == null) {
            liveControls = new JWPlayerNativeControls(this, true);
            liveControls.setmPlayer(mPlayer);
            liveControls.setJWView(playerView);
        }
        if (mPlayer.getState() != PlayerState.PLAYING && mPlayer.getState() != PlayerState.BUFFERING) {
            mPlayer.play();
        }
        liveControls.show();
    }

    /**
     * Called when the live controls are dismissed: the rows come back in front with their
     * selection.
     */
    public void OnControlsInteractedWith(boolean dismissed) {
        // The dismissed flag is not read; every call restores the row order and, when the home
        // fragment exists, its selection.
        switchToNormalRowZorder();
        if (getHomeFragment() != null) {
            getHomeFragment().updateLastSelection();
        }
    }

    /**
     * Sends ACTION_PLAY or ACTION_STOP marked as live radio, not podcast, with the stream URL,
     * which is sent even when stopping. Turning the radio on pauses the video so the two do not
     * play together.
     */
    public void switchOnOrOffLiveRadio(boolean on, String url) {
        Intent intent = new Intent(on ? RadioStreamingService.ACTION_PLAY : RadioStreamingService.ACTION_STOP);
        intent.setClass(this, RadioStreamingService.class);
        intent.putExtra(AppConstants.LIVE_RADIO_KEY, true);
        intent.putExtra(AppConstants.PODCAST_KEY, false);
        intent.putExtra(AppConstants.LIVE_RADIO_URL_KEY, url);
        startService(intent);
        if (on) {
            pausePlayer();
        }
    }

    /**
     * Starts the clip at its beginning; the overload below adds a start position.
     */
    public void switchOnOrOffRadio(boolean on, Podcast podcast, AudioClip audioClip, int position) {
        startService(radioIntent(on, podcast, audioClip, position));
    }

    /**
     * progress is the position in ms the service seeks to when it starts the clip.
     */
    public void switchOnOrOffRadio(boolean on, Podcast podcast, AudioClip audioClip, int position, float progress) {
        Intent intent = radioIntent(on, podcast, audioClip, position);
        // The position travels as a float extra beside the fields that radioIntent sets.
        intent.putExtra(AppConstants.RADIO_PROGRAM_SEEKER, progress);
        startService(intent);
    }

    /**
     * A podcast intent carries the whole audioClips list with the index and the clip, whatever
     * setAudioClips last stored, possibly null. When on is true it also pauses the video before
     * the intent is even sent.
     */
    Intent radioIntent(boolean on, Podcast podcast, AudioClip audioClip, int position) {
        Intent intent = new Intent(on ? RadioStreamingService.ACTION_PLAY : RadioStreamingService.ACTION_STOP);
        intent.setClass(this, RadioStreamingService.class);
        intent.putExtra(AppConstants.PODCAST_KEY, true);
        intent.putExtra(AppConstants.AUDIO_CLIPS, audioClips);
        intent.putExtra(AppConstants.AUDIO_CLIP_INDEX, position);
        intent.putExtra("AUDIO_CLIP_OBJ", audioClip);
        intent.putExtra(AppConstants.PODCAST_OBJ, podcast);
        if (on) {
            pausePlayer();
        }
        return intent;
    }

    public void setCreated(boolean created) {
        isCreated = created;
    }

    public void setAudioClips(ArrayList<AudioClip> audioClips) {
        this.audioClips = audioClips;
    }

    public void setAudioClip(AudioClip audioClip) {
        this.audioClip = audioClip;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    public ViewPager getLeanbackViewPager() {
        return viewPager;
    }

    public View getTabLayout() {
        return tabLayout;
    }

    /**
     * Delegates to the adapter, so it works only after onCreate has built it.
     */
    public int getRadioIndex() {
        return adapter.getRadioIndex();
    }

    public View getPlayerLayout() {
        return playerLayout;
    }

    public View getHomePageBackgroundView() {
        return homePageBackgroundView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }
}
