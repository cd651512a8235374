/*
 * Robolectric tests of the podcasts tab, a podcast's clip list, a clip's screen and
 * RadioStreamingService, all driven from the home page that setUp starts. Helpers reach each
 * screen as a user would: podcastsTab pages the pager, clipsOf clicks a podcast, playClip clicks a
 * clip and waits for the service to leave Preparing, and shown finds a fragment by tag after
 * running pending transactions. The service's state reaches the tests two ways:
 * RadioStreamingService.instance, which is null once the service ends, and every local broadcast,
 * which setUp's receiver keeps in broadcasts. play, playUntil, text, starts, lastStart and
 * Analytics are inherited from AudioHost; starts lists each service request as text such as "PLAY
 * tech-talk-13".
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.fragments.AudioClipDetailFragment;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.PodcastDetailFragment;
import com.bradeza.atv.fragments.PodcastFragment;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.services.RadioStreamingService.State;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Utils;
import com.parsely.parselyandroid.ParselyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioHost's PacedAudioTrack and Analytics shadows apply to every test here; Firebase Analytics
 * is listed as instrumented because Robolectric can shadow only classes it instruments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi", shadows = {AudioHost.PacedAudioTrack.class, AudioHost.Analytics.class},
        instrumentedPackages = "com.google.firebase.analytics")
public class PodcastTest extends AudioHost {

    // Kept so tests can send the home a new intent or run it through pause, stop and destroy.
    ActivityController<HomePageActivity2> controller;
    HomePageActivity2 home;
    // Filled in arrival order by the receiver registered in setUp; states condenses it.
    List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        controller = TestHost.startHome();
        home = controller.get();
        // Registered before any test step, so broadcasts holds every intent the service sent on
        // BROADCAST_KEY from the home's start on.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(AppConstants.BROADCAST_KEY));
    }

    PodcastFragment podcastsTab() {
        // The podcasts tab is page 4 of the pager; its fragment comes from the adapter's
        // registered fragments and is returned only once its grid has cards.
        home.getLeanbackViewPager().setCurrentItem(4);
        PodcastFragment tab = (PodcastFragment) home.adapter.getRegisteredFragment(4);
        TestHost.idleUntil(() -> tab.getPodcastsView().getChildCount() > 0);
        return tab;
    }

    Fragment shown(String tag) {
        // Idling first runs pending fragment transactions, so a screen opened by a click is found;
        // null means no fragment with that tag is attached.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    PodcastDetailFragment clipsOf(int podcast) {
        // podcast indexes the grid's laid-out children; the clip list is found by tag and returned
        // once its first clips have loaded.
        podcastsTab().getPodcastsView().getChildAt(podcast).performClick();
        PodcastDetailFragment clips = (PodcastDetailFragment) shown(AppConstants.PODCAST_DETAIL_TAG);
        TestHost.idleUntil(() -> clips.getAudioClipsView().getChildCount() > 0);
        return clips;
    }

    View row(PodcastDetailFragment clips, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a far row
        // must be scrolled to first, as the paging test does.
        return clips.getAudioClipsView().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Plays on until the service has left Preparing. */
    void settle() {
        // Runs at most 40 rounds of 50 ms (2 s) after the first idle, ending early once the
        // service is gone or has left Preparing.
        play(0);
        for (int i = 0; i < 40 && RadioStreamingService.instance != null && RadioStreamingService.instance.getState() == State.Preparing; i++) {
            play(50);
        }
    }

    AudioClipDetailFragment playClip(PodcastDetailFragment clips, int position) {
        row(clips, position).performClick();
        // 600 ms covers the longest wait before the clip screen opens, 500 ms when another clip
        // was playing, before settle waits for playback; null comes back if the screen never
        // opened.
        play(600);
        settle();
        return (AudioClipDetailFragment) shown(AppConstants.AUDIO_CLIP_DETAIL_TAG);
    }

    static void waitForImage(View screen, int id) {
        ImageView image = screen.findViewById(id);
        // Polls until the image view holds a BitmapDrawable, the loaded picture.
        TestHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    boolean waveRuns(View screen) {
        // The wave image holds an AnimationDrawable; the cast fails otherwise.
        return ((AnimationDrawable) ((ImageView) screen.findViewById(R.id.wave_animation_img)).getDrawable()).isRunning();
    }

    void press(int keyCode) {
        // Only the key's release is sent, so these tests rely on the media keys acting on
        // ACTION_UP; play(0) then runs what the key posted.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        play(0);
    }

    double position() {
        // Read from the live instance, so call it only while the service runs.
        return RadioStreamingService.instance.getProgress();
    }

    @Test
    public void thePodcastsTabShowsTheGridAndTheFocusedPodcast() {
        PodcastFragment tab = podcastsTab();
        RecyclerView grid = tab.getPodcastsView();
        // Five columns; the fifth cell of the first row is invisible while the fourth shows, and
        // each card is square.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, grid.getChildAt(3).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(4).getVisibility());
        assertEquals(grid.getChildAt(0).getWidth(), grid.getChildAt(0).getHeight());
        waitForImage(grid.getChildAt(0), R.id.program_image_grid);
        View header = tab.getView();
        assertEquals("Tech Talk", text(header, R.id.podcast_name_text));
        assertEquals("Tech Talk: conversations and stories, a new episode every week.", text(header, R.id.podcast_des_text));
        // The header shows the focused podcast, the first until focus moves; its two text views
        // join into "Total episodes 14".
        assertEquals("Total episodes 14", text(header, R.id.time_txt) + " " + text(header, R.id.episode_count_txt));
        waitForImage(header, R.id.podcast_image);

        // Focusing the second card moves the header to that podcast and its count, 4.
        grid.getChildAt(1).requestFocus();
        assertEquals("History Hour", text(header, R.id.podcast_name_text));
        assertEquals("4", text(header, R.id.episode_count_txt));
    }

    @Test
    public void aPodcastCardOpensItsClipsTwelveAPage() {
        HomeFragment rows = home.getHomeFragment();
        // Opens the same clips from the home page's row 5, the podcast rail, with its first card
        // selected, rather than through the tab.
        rows.setSelectedPosition(5, false, new ListRowPresenter.SelectItemViewHolderTask(0));
        ListRow rail = (ListRow) rows.getAdapter().get(5);
        rows.getOnItemViewClickedListener().onItemClicked(null, rail.getAdapter().get(0), null, rail);
        PodcastDetailFragment clips = (PodcastDetailFragment) shown(AppConstants.PODCAST_DETAIL_TAG);
        TestHost.idleUntil(() -> clips.getAudioClipsView().getChildCount() > 0);
        View screen = clips.getView();
        assertEquals("Tech Talk", text(screen, R.id.podcast_name_txt));
        assertEquals("14 episodes", text(screen, R.id.clip_count_txt));
        assertFalse(text(screen, R.id.podcast_summary_text).isEmpty());
        waitForImage(screen, R.id.podcast_img);
        RecyclerView list = clips.getAudioClipsView();
        // The list loads 12 of the 14 clips, newest first: position 0 is #14.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Tech Talk #14", text(row(clips, 0), R.id.summary_txt));
        assertEquals("05:32", text(row(clips, 0), R.id.duration_text));
        assertFalse(text(row(clips, 0), R.id.time_text).isEmpty());

        List<String> inserted = new ArrayList<>();
        // Records each insertion as start+count, to show the rest arrives in one block.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        // Focusing row 11, the last loaded, asks for the next page; the two remaining clips arrive
        // as one insertion at 12, and #1 ends up at 13.
        row(clips, 11).requestFocus();
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("[12+2]", inserted.toString());
        list.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tech Talk #1", text(row(clips, 13), R.id.summary_txt));
    }

    @Test
    public void aClickPlaysTheClipMarksItAndOpensItsScreen() {
        PodcastDetailFragment clips = clipsOf(0);
        AudioClipDetailFragment clip = playClip(clips, 1);
        // Row 1 is the second newest clip, #13, so one PLAY for tech-talk-13 is the only request.
        assertEquals("[PLAY tech-talk-13]", starts.toString());
        assertEquals("tech-talk-13", RadioStreamingService.instance.getAudioClip().getId());
        assertEquals(State.Playing, RadioStreamingService.instance.getState());
        // The playing marker shows on row 1 only.
        assertEquals(View.VISIBLE, row(clips, 1).findViewById(R.id.animation_img).getVisibility());
        assertEquals(View.GONE, row(clips, 0).findViewById(R.id.animation_img).getVisibility());
        assertNotNull(clip);
        assertEquals("Tech Talk #13", text(clip.getView(), R.id.clip_title_txt));
    }

    @Test
    public void theListStopsWhatPlaysBeforeItStartsAClip() {
        PodcastDetailFragment clips = clipsOf(0);
        // Nothing plays: PLAY at once, the clip's screen 250 ms later.
        row(clips, 0).performClick();
        play(0);
        assertEquals("[PLAY tech-talk-14]", starts.toString());
        assertNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
        play(300);
        assertNotNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
        home.onBackPressed();
        // settle lets the first clip reach Playing, so the next click on it finds it playing.
        settle();

        // The same clip: it plays on, and its screen opens at once.
        row(clips, 0).performClick();
        play(0);
        assertEquals(1, starts.size());
        assertNotNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
        home.onBackPressed();

        // Another clip: STOP, PLAY 250 ms later, its screen 250 ms after that.
        row(clips, 1).performClick();
        play(0);
        assertEquals("STOP tech-talk-13", starts.get(1));
        // The STOP ends the service at once: no instance exists during the 250 ms before the new
        // PLAY.
        assertNull(RadioStreamingService.instance);
        play(250);
        assertEquals("[PLAY tech-talk-14, STOP tech-talk-13, PLAY tech-talk-13]", starts.toString());
        assertNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
        play(250);
        assertNotNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
        home.onBackPressed();

        // Live radio: it stops first.
        home.getSupportFragmentManager().popBackStackImmediate();
        RadioStreamingService.instance.processStopRequest(true);
        play(0);
        home.getLeanbackViewPager().setCurrentItem(home.getRadioIndex());
        play(300);
        assertTrue(RadioStreamingService.instance.isLiveRadio);
        clips = clipsOf(1);
        starts.clear();
        row(clips, 0).performClick();
        play(600);
        assertEquals("[STOP , PLAY history-hour-04]", starts.toString());
        assertNotNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
    }

    @Test
    public void leavingTheListBeforeTheClipsScreenOpensLeavesThePlayAndOpensNothing() {
        PodcastDetailFragment clips = clipsOf(0);
        row(clips, 0).performClick();
        play(0);
        // Back at 0 ms, before the 250 ms mark: the PLAY already went out and the clip keeps
        // playing, but no clip screen opens.
        home.onBackPressed();
        play(300);
        assertNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));

        // Another clip than the one playing: its screen would open 500 ms after the click.
        clips = clipsOf(0);
        row(clips, 1).performClick();
        // After 300 ms the STOP and the new PLAY are out (250 ms) and the screen is still 200 ms
        // off; leaving now cancels only the screen.
        play(300);
        home.onBackPressed();
        play(300);
        assertNull(shown(AppConstants.AUDIO_CLIP_DETAIL_TAG));
        assertEquals("[PLAY tech-talk-14, STOP tech-talk-13, PLAY tech-talk-13]", starts.toString());
    }

    @Test
    public void thePodcastsAnswerCrashesNothingWhenItIsEmptyOrComesAfterTheHomeIsGone() throws Exception {
        PodcastFragment tab = podcastsTab();
        TestHost.withBackend(path -> "{\"programs\":[]}", () -> {
            tab.initPodcasts();
            TestHost.call(RetroClient::getPodcasts);
            // With an empty programs answer the tab keeps the six items it already showed.
            assertEquals(6, tab.getPodcastsView().getAdapter().getItemCount());
        });

        tab.initPodcasts();
        // The answer is delivered after the home is destroyed and the tab detached; the test
        // passes only if that delivery throws nothing.
        controller.pause().stop().destroy();
        TestHost.call(RetroClient::getPodcasts);
        assertNull(tab.getContext());
    }

    @Test
    public void theClipScreenFollowsThePlaybackAndPlaysAndPauses() {
        View screen = playClip(clipsOf(0), 0).getView();
        assertEquals("Tech Talk #14", text(screen, R.id.clip_title_txt));
        assertEquals("Episode 14 of Tech Talk.", text(screen, R.id.clip_summary_txt));
        assertEquals("Tech Talk", text(screen, R.id.podcast_name_txt));
        assertFalse(text(screen, R.id.duration_text).isEmpty());
        waitForImage(screen, R.id.clip_poster_img);

        // The media keys, through the activity.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        // Pause ends the service, so instance is null; play starts the same clip again.
        assertNull(RadioStreamingService.instance);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        settle();
        assertEquals("tech-talk-14", RadioStreamingService.instance.getAudioClip().getId());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(RadioStreamingService.instance);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        settle();
        assertEquals(State.Playing, RadioStreamingService.instance.getState());

        // After 1 s of play the wave animates and the bar and its text have moved on.
        play(1000);
        assertTrue(waveRuns(screen));
        SeekBar bar = screen.findViewById(R.id.seek_bar);
        assertTrue(bar.getProgress() > 0);
        assertTrue(text(screen, R.id.seekbar_textview).startsWith("00:02 / 00:0"));

        // Pause stops the service; play starts the clip again at the bar's position.
        ImageButton button = screen.findViewById(R.id.play_pause_button);
        button.performClick();
        play(0);
        assertNull(RadioStreamingService.instance);
        assertFalse(waveRuns(screen));
        // The button now shows the play drawable.
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        int at = bar.getProgress();
        button.performClick();
        settle();
        // The new start carries the seek point as 2500 × progress / 100 in integer arithmetic,
        // e.g. progress 33 gives 825, and the service starts from at least there.
        assertEquals(2500 * at / 100, lastStart.getFloatExtra(AppConstants.RADIO_PROGRAM_SEEKER, -1), 0);
        assertTrue(position() >= 2500 * at / 100);
        assertTrue(waveRuns(screen));
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(RadioStreamingService.instance);
    }

    @Test
    public void theSeekPositionsFollowTheBarAndTheClipsLength() {
        SeekBar bar = playClip(clipsOf(0), 0).getView().findViewById(R.id.seek_bar);
        // The bar's own right key both moves the bar and seeks the service to exactly 2500 ×
        // progress / 100.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(bar.getProgress() > 0);
        assertEquals(2500 * bar.getProgress() / 100, position(), 0);
        // Rewind here sets both the service position and the bar to 0.
        press(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(0, position(), 0);
        assertEquals(0, bar.getProgress());
        settle();
        double at = position();
        // Fast forward adds exactly 3000 to the position.
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(at + 3000, position(), 0);
    }

    @Test
    public void theServicePlaysAClipInTheForegroundUntilStopped() {
        View screen = playClip(clipsOf(0), 0).getView();
        RadioStreamingService playing = RadioStreamingService.instance;
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        // The service runs in the foreground on the SNA_RADIO_CHANNEL channel with one
        // notification, after asking for full audio focus.
        assertEquals("SNA_RADIO_CHANNEL", shadowOf(playing).getLastForegroundNotification().getChannelId());
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(home.getSystemService(AudioManager.class)).getLastAudioFocusRequest().durationHint);
        // The media session is read from the service's field by reflection.
        MediaSessionCompat session = ReflectionHelpers.getField(playing, "mMediaSession");
        assertTrue(session.isActive());
        // Robolectric's MediaController reports only what a test gives it: the session's own record.
        Object sessionImpl = ReflectionHelpers.getField(session, "mImpl");
        TestHost.idleUntil(() -> ReflectionHelpers.getField(sessionImpl, "mMetadata") != null);
        MediaMetadataCompat metadata = ReflectionHelpers.getField(sessionImpl, "mMetadata");
        assertEquals("Tech Talk #14", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Tech Talk", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));

        // Pausing cancels the service's countdown timer, leaves the foreground, clears the
        // notification, ends the service and broadcasts Stopped last.
        screen.findViewById(R.id.play_pause_button).performClick();
        play(100);
        assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(playing, "countDownTimer"), "mCancelled"));
        assertTrue(shadowOf(playing).isForegroundStopped());
        assertEquals(0, shadowOf(notifications).size());
        assertNull(RadioStreamingService.instance);
        assertEquals(State.Stopped, broadcasts.get(broadcasts.size() - 1).getSerializableExtra(AppConstants.RADIO_STATUS_KEY));
    }

    /** The states each broadcast reports, a run of the same state shown once. */
    List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent broadcast : broadcasts) {
            Object state = broadcast.getSerializableExtra(AppConstants.RADIO_STATUS_KEY);
            // A status with the progress extra is labelled apart, e.g. Playing, Playing+progress,
            // Playing+progress gives "Playing", "Playing+progress"; broadcasts without a status
            // are skipped.
            String seen = state + (broadcast.hasExtra(AppConstants.RADIO_PROGRESS_VALUE) ? "+progress" : "");
            if (state != null && (states.isEmpty() || !states.get(states.size() - 1).equals(seen))) {
                states.add(seen);
            }
        }
        return states;
    }

    @Test
    public void theServiceReportsItsStatesAndStopsWhenItLosesTheAudioFocus() {
        playClip(clipsOf(0), 0);
        play(6000);
        // 6 s carry the clip from Preparing through its progress reports to Ended.
        assertEquals("[Preparing, Playing, Playing+progress, Ended]", states().toString());

        broadcasts.clear();
        // Two pops close the clip screen and the clip list; stopping the clip's service broadcasts
        // Stopped before the radio starts.
        home.getSupportFragmentManager().popBackStackImmediate();
        home.getSupportFragmentManager().popBackStackImmediate();
        RadioStreamingService.instance.processStopRequest(true);
        play(0);
        home.getLeanbackViewPager().setCurrentItem(home.getRadioIndex());
        settle();
        assertTrue(RadioStreamingService.instance.isLiveRadio);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(home.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss that allows ducking leaves the stream playing; a full loss stops the
        // service.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        play(100);
        assertEquals(State.Playing, RadioStreamingService.instance.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        play(100);
        assertNull(RadioStreamingService.instance);
        assertEquals("[Stopped, Preparing, Playing, Stopped]", states().toString());
    }

    @Test
    public void playAfterPausePlaysOnFromWhereItPaused() {
        playClip(clipsOf(0), 0);
        // Pause and play reach the service as start intents carrying its actions.
        home.startService(new Intent(RadioStreamingService.ACTION_PAUSE, null, home, RadioStreamingService.class));
        play(500);
        double at = position();
        assertEquals(State.Paused, RadioStreamingService.instance.getState());
        home.startService(new Intent(RadioStreamingService.ACTION_PLAY, null, home, RadioStreamingService.class));
        // Play resumes from the paused position: it must run past at + 300, and the service holds
        // its Wi-Fi lock.
        playUntil(() -> position() > at + 300);
        assertEquals(State.Playing, RadioStreamingService.instance.getState());
        assertTrue(((WifiManager.WifiLock) ReflectionHelpers.getField(RadioStreamingService.instance, "mWifiLock")).isHeld());
    }

    @Test
    public void playAfterTheClipEndedPlaysItAgainAndStopThenEndsTheService() {
        playClip(clipsOf(0), 0);
        play(6000);
        assertEquals(State.Ended, RadioStreamingService.instance.getState());
        // After Ended, the play key starts the clip again, and stop ends the service and removes
        // its notification.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        settle();
        assertEquals(State.Playing, RadioStreamingService.instance.getState());
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(RadioStreamingService.instance);
        assertEquals(0, shadowOf(home.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void theNotificationLeadsBackToWhatPlays() {
        playClip(clipsOf(1), 2);
        // The notification's content intent, taken while History Hour #2 plays, is delivered as a
        // new intent after the user has left for page 0, and reopens that clip's screen.
        Intent back = shadowOf(shadowOf(RadioStreamingService.instance).getLastForegroundNotification().contentIntent).getSavedIntent();
        home.getSupportFragmentManager().popBackStackImmediate();
        home.getSupportFragmentManager().popBackStackImmediate();
        home.getLeanbackViewPager().setCurrentItem(0);
        controller.newIntent(back);
        View screen = shown(AppConstants.AUDIO_CLIP_DETAIL_TAG).getView();
        assertEquals("History Hour #2", text(screen, R.id.clip_title_txt));
        assertEquals("History Hour", text(screen, R.id.podcast_name_txt));

        home.getSupportFragmentManager().popBackStackImmediate();
        // For live radio the notification's intent instead returns the pager to the radio page.
        RadioStreamingService.instance.processStopRequest(true);
        play(0);
        home.getLeanbackViewPager().setCurrentItem(home.getRadioIndex());
        play(300);
        back = shadowOf(shadowOf(RadioStreamingService.instance).getLastForegroundNotification().contentIntent).getSavedIntent();
        home.getLeanbackViewPager().setCurrentItem(0);
        controller.newIntent(back);
        assertEquals(home.getRadioIndex(), home.getLeanbackViewPager().getCurrentItem());
    }

    @Test
    public void eachPlayAndPauseIsLoggedAndAPlayIsAPageViewWhenTheSettingsAllowIt() {
        PodcastDetailFragment clips = clipsOf(0);
        // Flushing first empties the tracker's queue; the play and the pause each log one
        // analytics event.
        ParselyTracker.sharedInstance().flushEventQueue();
        playClip(clips, 0).getView().findViewById(R.id.play_pause_button).performClick();
        assertEquals("[podcast play Tech Talk #14 / Tech Talk, podcast pause Tech Talk #14 / Tech Talk]", Analytics.events.toString());
        home.onBackPressed();
        // With Parsely turned off in the settings, playing clip 1 adds no page view: after the log
        // is cleared, the flush shows one page view only, the first clip's, queued by the earlier
        // play.
        home.restInfo.setAppParselyAnalytics(false);
        playClip(clips, 1);
        ShadowLog.clear();
        ParselyTracker.sharedInstance().flushEventQueue();
        assertEquals(1, ShadowLog.getLogsForTag("ParselyTracker").stream().filter(log -> log.msg.contains("pageview")).count());
        assertTrue(ShadowLog.getLogsForTag("ParselyTracker").get(0).msg.contains("pageview url=https://www.newsportal.example/podcasts/tech-talk/tech-talk-14"));
    }

    @Test
    public void theRunTimeDropsZeroHoursAndWhatFollowsTheSeconds() {
        // The run time drops a 00 hour and the fraction after the seconds: "00:05:32.250" gives
        // "05:32", a non-zero hour stays, and an empty string stays empty.
        assertEquals("05:32", Utils.getVideoRunTime("00:05:32.250"));
        assertEquals("01:05:32", Utils.getVideoRunTime("01:05:32.250"));
        assertEquals("", Utils.getVideoRunTime(""));
    }
}
