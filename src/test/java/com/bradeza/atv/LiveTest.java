/*
 * Audio tests here go through AudioHost: its shadows, listed in the config, pace the audio output
 * and record Firebase events. Firebase's analytics package is listed as instrumented because
 * Robolectric applies shadows only to instrumented classes. Time is moved with play and playUntil,
 * which also hand the app's service starts to RadioStreamingService. Players are read from private
 * fields by reflection, and Parse.ly traffic is read back from its log lines after a flush.
 * Assertions on starts and Analytics.events compare whole lists, so the order of actions within a
 * test matters.
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Episode;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.dto.Videos;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.LiveStreamFragment;
import com.bradeza.atv.fragments.RadioLiveFragment;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.services.RadioStreamingService.State;
import com.bradeza.atv.utils.Utils;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.parsely.parselyandroid.ParselyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The live pages: the radio tab with the audio service, the live TV tab, the other radio page
 * (RadioLiveFragment), and the single-tile home with LiveStreamActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi", shadows = {AudioHost.PacedAudioTrack.class, AudioHost.Analytics.class},
        instrumentedPackages = "com.google.firebase.analytics")
public class LiveTest extends AudioHost {

    // Set by each test, either directly or through livePage.
    HomePageActivity2 home;

    @Before
    public void setUp() {
        // Every test needs the backend, including those that build LiveStreamActivity or
        // HomePageActivity directly with Robolectric.
        TestHost.startBackend();
    }

    void key(int keyCode) {
        // Sends both the down and the up event so handlers that act on either one see a whole
        // press; play(150) then delivers any service start the key caused.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        play(150);
    }

    /** The Parse.ly events sent since the last call, as "kind url". */
    static List<String> parsely() {
        // Clearing the log first keeps only lines from this flush. Dropping " urlRef" and the text
        // after it leaves "kind url=…", for example "videostart url=…".
        ShadowLog.clear();
        ParselyTracker.sharedInstance().flushEventQueue();
        return ShadowLog.getLogsForTag("ParselyTracker").stream().map(log -> log.msg.replaceAll(" urlRef.*", ""))
                .collect(Collectors.toList());
    }

    LiveStreamFragment livePage() {
        home = TestHost.startHome().get();
        // Tab 3 is the live TV page; moving the pager there creates and registers its fragment.
        home.getLeanbackViewPager().setCurrentItem(3);
        return (LiveStreamFragment) home.adapter.getRegisteredFragment(3);
    }

    static SimpleExoPlayer playerOf(Object screen) {
        // Reads the private "player" field. The live page sets it to null when the player is
        // released, which the tests check.
        return ReflectionHelpers.getField(screen, "player");
    }

    /** LiveStreamActivity started with one thing to play in its "data" bundle. */
    LiveStreamActivity player(String key, Serializable content) {
        // Wraps the one value in the "data" bundle the activity reads, and setup runs create,
        // start and resume.
        Bundle data = new Bundle();
        data.putSerializable(key, content);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamActivity.class).putExtra("data", data);
        return Robolectric.buildActivity(LiveStreamActivity.class, intent).setup().get();
    }

    @Test
    public void theRadioCardOpensTheRadioWhichPlaysStopsAndRestarts() {
        home = TestHost.startHome().get();
        HomeFragment rows = home.getHomeFragment();
        // Selects the radio card and clicks it the same way HomeTest's click helper does.
        rows.setSelectedPosition(0, false, new ListRowPresenter.SelectItemViewHolderTask(1));
        ListRow row = (ListRow) rows.getAdapter().get(0);
        rows.getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(1), null, row);
        // The service's instance is set only while it runs, so this waits for it to exist and to
        // reach Playing.
        playUntil(() -> RadioStreamingService.instance != null && RadioStreamingService.instance.getState() == State.Playing);
        assertEquals(2, home.getLeanbackViewPager().getCurrentItem());
        String stream = home.adapter.getMenuItem(2).getSection().getStreamURL();
        // Exactly one start has been made so far: PLAY with the radio tab's stream address.
        assertEquals("[PLAY " + stream + "]", starts.toString());
        View page = home.adapter.getRegisteredFragment(2).getView();
        TestHost.idleUntil(() -> page.getBackground() instanceof BitmapDrawable);
        AnimationDrawable wave = (AnimationDrawable) ((ImageView) page.findViewById(R.id.anim_image)).getDrawable();
        ImageButton button = page.findViewById(R.id.play_pause_button);
        assertTrue(wave.isRunning());
        assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The button stops the radio: the service is gone, the wave stops and the icon turns to
        // play.
        button.performClick();
        play(150);
        assertNull(RadioStreamingService.instance);
        assertFalse(wave.isRunning());
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        playUntil(() -> wave.isRunning());

        // The pause key ends the service without a STOP start, since the final list records no
        // start for it; play-pause then starts it again with PLAY.
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertNull(RadioStreamingService.instance);
        assertFalse(wave.isRunning());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        playUntil(() -> wave.isRunning());
        assertEquals("[PLAY " + stream + ", STOP " + stream + ", PLAY " + stream + ", PLAY " + stream + "]", starts.toString());
    }

    @Test
    public void theLiveTabPlaysTheStreamHidesTheTabsAndLogsPlayAndPause() {
        LiveStreamFragment live = livePage();
        SimpleExoPlayer player = playerOf(live);
        StyledPlayerView view = live.getView().findViewById(R.id.playerView);
        assertSame(player, view.getPlayer());
        assertEquals(home.adapter.getMenuItem(3).getSection().getStreamURL(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Discards the Parse.ly events sent before playback, so only events from here on are
        // checked.
        parsely();
        // The tabs stay visible at 2850 ms and are hidden by 3200 ms, so they hide at about three
        // seconds.
        play(2850);
        assertEquals(View.VISIBLE, home.getTabLayout().getVisibility());
        play(350);
        assertEquals(View.INVISIBLE, home.getTabLayout().getVisibility());
        playUntil(player::isPlaying);
        // Showing the player controls brings the tabs back.
        view.showController();
        play(50);
        assertEquals(View.VISIBLE, home.getTabLayout().getVisibility());

        player.setPlayWhenReady(false);
        // Play, pause and play reach Firebase as three events, but Parse.ly receives only the
        // first play and the pause, because its flag is off before the second play.
        home.restInfo.setAppParselyAnalytics(false);
        player.setPlayWhenReady(true);
        play(50);
        assertEquals("[live_stream play Live, live_stream pause Live, live_stream play Live]", Analytics.events.toString());
        String url = "url=https://www.bradeza.com/livestream-\u0627\u0644\u0628\u062b-\u0627\u0644\u0645\u0628\u0627\u0634\u0631";
        assertEquals("[videostart " + url + ", videopause " + url + "]", parsely().toString());

        // Leaving the live tab releases its player.
        home.getLeanbackViewPager().setCurrentItem(4);
        assertNull(playerOf(live));
    }

    @Test
    public void theTabsHideOnlyIfNothingHappensForThreeSecondsOnTheLivePage() {
        LiveStreamFragment live = livePage();
        // 1050 ms on the page, then 2550 ms away, is 3600 ms in total, yet the tabs stay shown, so
        // leaving the page stops the count.
        play(1050);
        home.getLeanbackViewPager().setCurrentItem(4);
        play(2550);
        assertEquals(View.VISIBLE, home.getTabLayout().getVisibility());

        home.getLeanbackViewPager().setCurrentItem(3);
        StyledPlayerView view = live.getView().findViewById(R.id.playerView);
        // With the controls shown, 3550 ms pass without the tabs hiding. Hiding the controls hides
        // the tabs within 50 ms.
        view.showController();
        play(3550);
        assertEquals(View.VISIBLE, home.getTabLayout().getVisibility());
        view.hideController();
        play(50);
        assertEquals(View.INVISIBLE, home.getTabLayout().getVisibility());
    }

    @Test
    public void theOtherRadioPagePlaysTheStreamWithItsOwnPlayer() {
        home = TestHost.startHome().get();
        // Builds the other radio page directly for tab 2's menu item and adds it as a fragment.
        RadioLiveFragment radio = new RadioLiveFragment(home.adapter.getMenuItem(2), home, 2);
        Utils.addFragment(home, radio, "radio");
        // The fragment needs its view before loadAudioPlayer can bind a player to it.
        play(50);
        radio.loadAudioPlayer();
        SimpleExoPlayer player = playerOf(radio);
        playUntil(player::isPlaying);
        assertEquals(home.adapter.getMenuItem(2).getSection().getStreamURL(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(((AnimationDrawable) ((ImageView) radio.getView().findViewById(R.id.anim_image)).getDrawable()).isRunning());
        ImageView artwork = radio.getPlayerView().findViewById(R.id.exo_artwork);
        // The artwork loads asynchronously and must end up showing.
        TestHost.idleUntil(() -> artwork.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, artwork.getVisibility());

        // This page also shows the tabs while its controls are up and hides them once they go.
        radio.getPlayerView().showController();
        play(50);
        assertEquals(View.VISIBLE, home.getTabLayout().getVisibility());
        radio.getPlayerView().hideController();
        play(50);
        assertEquals(View.INVISIBLE, home.getTabLayout().getVisibility());
    }

    @Test
    public void aLivePageWithoutAStreamLeavesNoPlayerAndSaysSo() {
        home = TestHost.startHome().get();
        // Clearing the stream address before the tab is created leaves the page with no player,
        // and initializePlayer reports false.
        ReflectionHelpers.setField(home.adapter.getMenuItem(3).getSection(), "streamURL", null);
        home.getLeanbackViewPager().setCurrentItem(3);
        LiveStreamFragment live = (LiveStreamFragment) home.adapter.getRegisteredFragment(3);
        assertNull(playerOf(live));
        assertFalse(live.initializePlayer());
    }

    /** Glide keeps the radio pages' image in its cache and hands the same bitmap to a page opened again. */
    @Test
    public void aRadioPageOpenedAgainGetsItsImageUnrecycled() {
        ActivityController<HomePageActivity2> first = TestHost.startHome();
        home = first.get();
        View page = home.adapter.getRegisteredFragment(2).getView();
        TestHost.idleUntil(() -> page.getBackground() instanceof BitmapDrawable);
        // Opening the page twice from Glide's cache must give a live bitmap each time; each copy
        // is popped before the next one opens.
        for (int i = 0; i < 2; i++) {
            RadioLiveFragment radio = new RadioLiveFragment(home.adapter.getMenuItem(2), home, 2);
            Utils.addFragment(home, radio, "radio");
            TestHost.idleUntil(() -> radio.getPlayerView() != null && radio.getPlayerView().getDefaultArtwork() != null);
            assertFalse(((BitmapDrawable) radio.getPlayerView().getDefaultArtwork()).getBitmap().isRecycled());
            home.getSupportFragmentManager().popBackStackImmediate();
        }

        // Destroys the first activity, then builds a new one from the same intent, whose radio
        // page must still get an unrecycled background bitmap.
        first.pause().stop().destroy();
        home = Robolectric.buildActivity(HomePageActivity2.class, home.getIntent()).setup().get();
        View again = home.adapter.getRegisteredFragment(2).getView();
        TestHost.idleUntil(() -> again.getBackground() instanceof BitmapDrawable);
        assertFalse(((BitmapDrawable) again.getBackground()).getBitmap().isRecycled());
    }

    @Test
    public void theSingleTileHomeOpensTheLiveStream() {
        // Fetches the rest info through the client and hands it to the single-tile home under
        // REST_INFO_KEY.
        RestInfo info = TestHost.call(RetroClient::getRestInfo).body();
        Bundle data = new Bundle();
        data.putSerializable("REST_INFO_KEY", info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("data", data);
        HomePageActivity tile = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        ImageView image = tile.findViewById(R.id.live_image);
        TestHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Watch the news live", text(tile.getWindow().getDecorView(), R.id.live_text_1));
        parsely();
        tile.findViewById(R.id.live_image_layout).performClick();

        // Builds the live player from the intent the tile's click recorded.
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(tile).getNextStartedActivity()).setup().get();
        SimpleExoPlayer player = playerOf(live);
        playUntil(player::isPlaying);
        // Plays the first live stream address, logs one Firebase play labelled with the headline,
        // and hides fast-forward.
        assertEquals(info.getLiveStream().getLiveStreamUrl().get(0).getUrl(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("[live_stream play " + info.getLiveStream().getHeadline() + "]", Analytics.events.toString());
        assertEquals(View.GONE, live.findViewById(R.id.exo_ffwd_with_amount).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("parsely").stream().anyMatch(log -> log.msg.equals("track video play called for thumbnail " + info.getLiveStream().getOtt_live_stream_image())));
        // Exactly two Parse.ly events are sent, in order: the tile's pageview, then the video
        // start.
        List<String> sent = parsely();
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("pageview url=https://www.news-site.example/livestream-"));
        assertTrue(sent.get(1).startsWith("videostart url=https://www.newsportal.example/livestream-"));
    }

    @Test
    public void anEpisodePlaysWithItsSummaryWhileTheControlsShow() {
        // The first episode of the first page of up to 12 from the program's details.
        Episode episode = TestHost.<ProgramEpisodes>call(cb -> RetroClient.getProgramDetails("morning-show", 0, 12, cb)).body().getContentItems().get(0);
        LiveStreamActivity live = player("EPISODE_KEY", episode);
        playUntil(playerOf(live)::isPlaying);
        View screen = live.getWindow().getDecorView();
        assertEquals("Morning Show: episode 15", text(screen, R.id.title_text));
        assertEquals("Episode 15 of the Morning Show.", text(screen, R.id.summary_text));
        assertEquals(Utils.displayRelativeDate(episode.getDisplayDate()), text(screen, R.id.time_text));
        // The summary stays hidden until the controls show.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.summary_layout).getVisibility());
        live.playerView.showController();
        play(50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.summary_layout).getVisibility());
        assertEquals("[episode play Morning Show: episode 15]", Analytics.events.toString());
    }

    @Test
    public void theSummaryShowsTheDateOfAVideoAndTheDisplayDateOfOtherItems() {
        // An episode of the rail has a display date and no date.
        Item episode = TestHost.call(RetroClient::getLatestEpisodes).body().getItems().get(0);
        // This item's time text comes from its display date. Once its type is "Video", the time is
        // taken from the date instead, which the item lacks, so the text is empty.
        assertEquals(Utils.displayRelativeDate(episode.getDisplayDate()), text(player("ITEM_KEY", episode).getWindow().getDecorView(), R.id.time_text));
        episode.setType("Video");
        assertEquals("", text(player("ITEM_KEY", episode).getWindow().getDecorView(), R.id.time_text));
    }

    @Test
    public void anItemWithoutATitleIsNamedByItsHeadlineOneWithoutAnImagePlaysAsAVideoAndOneWithoutAUrlShowsTheError() {
        // The first item of the latest videos, played as an item; the Firebase label comes out as
        // "Evening bulletin".
        Item video = TestHost.<Videos>call(cb -> RetroClient.getLatestVideos(cb, 1, 0)).body().getItems().get(0);
        SimpleExoPlayer player = playerOf(player("ITEM_KEY", video));
        playUntil(player::isPlaying);
        assertEquals("[video play Evening bulletin]", Analytics.events.toString());

        // Without a media asset the item still plays as a video, under the same label.
        ReflectionHelpers.setField(video, "mediaAsset", null);
        SimpleExoPlayer withoutImage = playerOf(player("ITEM_KEY", video));
        playUntil(withoutImage::isPlaying);
        assertEquals("video play Evening bulletin", Analytics.events.get(Analytics.events.size() - 1));

        // With no video address left, the player ends in an error and the generic error text is
        // shown.
        video.getVideoUrl().clear();
        LiveStreamActivity live = player("ITEM_KEY", video);
        playUntil(() -> playerOf(live).getPlayerError() != null);
        assertEquals(live.getString(R.string.error_generic), text(live.getWindow().getDecorView(), R.id.exo_error_message));
    }
}
