/*
 * Robolectric tests that reach PlayerActivity the way the app does: a home row card, or a
 * program's episode, is clicked, the intent that click starts is captured and built into the
 * player, and the controls are then driven through the Dialog the player shows. start sets the
 * shared player and controls fields, so it must run before every other helper, and a second start
 * replaces both. Time moves only through idle, which advances the paused main looper's clock, so
 * each wait in a test is an exact number of milliseconds of player and UI time.
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.recyclerview.widget.RecyclerView;

import com.bradeza.atv.dto.Item;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.utils.Utils;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The full-screen player as the home page (and a program's episode grid) starts it: what plays,
 * the controls, the related rail and its paging, the end-of-entry panel, live events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class PlayerActivityTest {

    /**
     * Positions of the home page's rows in its adapter, as clickHomeCard passes them to
     * getAdapter().get(row).
     */
    private static final int LIVE = 0, LATEST_VIDEOS = 1, MOST_POPULAR = 2, LATEST_EPISODES = 3, TV_SHOWS = 4;

    /**
     * Set by start; controls is the last dialog Robolectric saw shown once the activity was set
     * up, so view, text and rail all search that dialog rather than the activity.
     */
    PlayerActivity player;
    Dialog controls;

    /** Clicks a card of a home row, as the user does, and starts the player it asks for. */
    void startFromHome(int row, int card) {
        HomePageActivity2 home = TestHost.startHome().get();
        clickHomeCard(home.getHomeFragment(), row, card);
        // The test never launches the player itself: getNextStartedActivity takes the intent the
        // click handed to startActivity, so the player gets exactly the extras the home page
        // built.
        start(shadowOf(home).getNextStartedActivity());
    }

    static void clickHomeCard(HomeFragment fragment, int row, int card) {
        // Selecting the row without animation and idling for zero milliseconds runs the
        // selection's pending tasks before the click; the listener is then called directly with
        // the card's item and its ListRow, the two view holders passed as null.
        fragment.setSelectedPosition(row, false);
        idle(0);
        ListRow listRow = (ListRow) fragment.getAdapter().get(row);
        fragment.getOnItemViewClickedListener().onItemClicked(null, listRow.getAdapter().get(card), null, listRow);
    }

    /** Opens a program from the home page's TV shows row and clicks one of its episodes. */
    void startFromProgram(int card) {
        HomePageActivity2 home = TestHost.startHome().get();
        clickHomeCard(home.getHomeFragment(), TV_SHOWS, 0);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for the episodes to load, then idles once more so the list lays out its children;
        // getChildAt(card) counts laid-out children, so it matches the episode's position only
        // while the list sits at its start.
        TestHost.idleUntil(() -> content.programDetailsFragment != null && content.programDetailsFragment.getProgramEpisodes() != null);
        idle(0);
        ((RecyclerView) content.findViewById(R.id.episodes_recyler)).getChildAt(card).performClick();
        start(shadowOf(content).getNextStartedActivity());
    }

    void start(Intent intent) {
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The controls dialog is captured once here; a dialog shown later in the test is not seen
        // unless start runs again.
        controls = ShadowDialog.getLatestDialog();
    }

    static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs every task that falls due, e.g.
        // idle(300) runs all posts with delays up to 300 ms; idle(0) runs only what is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    JWPlayer jw() {
        return player.getmPlayer();
    }

    View view(int id) {
        return controls.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    HorizontalGridView rail() {
        return (HorizontalGridView) view(R.id.more_video_view);
    }

    /** The rail's card at position, laid out. */
    View card(int position) {
        for (int i = 0; i < rail().getChildCount(); i++) {
            // Each card carries its adapter position under the R.string.position tag; only
            // attached children are searched, so a card scrolled out of the rail ends in the
            // AssertionError below.
            if ((int) rail().getChildAt(i).getTag(R.string.position) == position) {
                return rail().getChildAt(i);
            }
        }
        throw new AssertionError("no card " + position);
    }

    /** A D-pad move: focus goes where the focused view's focus search leads, as on a device. */
    void move(int direction) {
        // focusSearch picks the neighbour Android's focus finder chooses in that direction, and
        // requestFocus with the same direction lets the target apply its own focus handling.
        controls.getCurrentFocus().focusSearch(direction).requestFocus(direction);
    }

    /** Moves right along the rail, card by card, to the card at position. */
    void toCard(int position) {
        // Expects focus on a rail card left of position; each step waits 100 ms so the rail can
        // scroll and lay out the next card before its tag is read.
        while ((int) controls.getCurrentFocus().getTag(R.string.position) < position) {
            move(View.FOCUS_RIGHT);
            idle(100);
        }
    }

    /** A key pressed on the controls' dialog, or on the player while they are hidden. */
    void press(boolean onControls, int keyCode) {
        // Both halves of the key are sent, down then up, and 50 ms pass so anything the key posts
        // has run before the test reads the state.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (onControls) {
                controls.dispatchKeyEvent(event);
            } else {
                player.dispatchKeyEvent(event);
            }
        }
        idle(50);
    }

    /** Lets the playing entry run out. */
    void runOut() {
        // Seeking to 0.1 s before the end and running 400 ms lets the entry finish; the assertion
        // makes a test fail here, not later, if it did not complete.
        jw().seek(jw().getDuration() - 0.1);
        idle(400);
        assertEquals(PlayerState.COMPLETE, jw().getState());
    }

    boolean nowPlaying(int position) {
        return card(position).findViewById(R.id.now_playing_text).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsThePickedCardWithItsSummaryAndASpinnerUntilItPlays() {
        startFromHome(LATEST_VIDEOS, 2);
        Item item = (Item) player.getIntent().getBundleExtra("data").getSerializable("ITEM_KEY");
        assertEquals("Weather outlook", text(R.id.title_text));
        assertEquals(item.getSummary(), text(R.id.summary_text));
        assertEquals(Utils.displayRelativeDate(item.getDate()), text(R.id.time_text));
        assertEquals(View.VISIBLE, view(R.id.loader).getVisibility());

        // Within 300 ms the player has moved to the picked card's index, 2, started it and hidden
        // the spinner.
        idle(300);
        assertEquals(2, jw().getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, jw().getState());
        assertEquals(View.GONE, view(R.id.loader).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play_and_pause_button).getVisibility());
    }

    @Test
    public void theControlsDriveThePlayerAndHideWhilePlaying() {
        startFromHome(LATEST_VIDEOS, 0);
        idle(2000);
        SeekBar seekBar = (SeekBar) view(R.id.seek_bar);
        // A 01:15 entry gives a seek bar of 75 steps, so progress counts whole seconds; after 2 s
        // the bar shows 1.
        assertEquals(75, seekBar.getMax());
        assertEquals(1, seekBar.getProgress());
        assertEquals("00:01 / 01:15", text(R.id.seekbar_textview));

        press(true, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, (int) jw().getPosition());
        assertEquals("00:05 / 01:15", text(R.id.seekbar_textview));
        // Fast forward and rewind move by 10 s here: 5 → 15 → 5.
        press(true, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(15, (int) jw().getPosition());
        press(true, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(5, (int) jw().getPosition());
        view(R.id.play_and_pause_button).performClick();
        assertEquals(PlayerState.PAUSED, jw().getState());
        // While paused the controls stay up past 6 s; once playing again, 5.5 s hide them.
        idle(6000);
        assertTrue(controls.isShowing());
        view(R.id.play_and_pause_button).performClick();

        idle(5500);
        assertEquals(PlayerState.PLAYING, jw().getState());
        assertFalse(controls.isShowing());
        // With the controls hidden, the centre key reaches the player and brings them back; back
        // on the dialog hides them, and back on the player then finishes it.
        press(false, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(controls.isShowing());
        press(true, KeyEvent.KEYCODE_BACK);
        assertFalse(controls.isShowing());
        press(false, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theRailShowsTheListMarksThePlayingCardAndPlaysAPick() {
        startFromHome(LATEST_VIDEOS, 1);
        idle(300);
        // The rail holds the same ten entries as the home row, with the playing card marked.
        assertEquals(10, rail().getAdapter().getItemCount());
        assertEquals("Evening bulletin", ((TextView) card(0).findViewById(R.id.caption_txt)).getText().toString());
        assertTrue(nowPlaying(1));
        assertFalse(nowPlaying(0));

        // Moving down from the controls lands on the playing card, not the rail's first; one right
        // then reaches card 2, and playing it moves the marker and returns focus to the seek bar.
        move(View.FOCUS_DOWN);
        assertEquals(card(1), controls.getCurrentFocus());
        move(View.FOCUS_RIGHT);
        controls.getCurrentFocus().performClick();
        idle(300);
        int picked = jw().getPlaylistIndex();
        assertEquals(2, picked);
        assertEquals("Weather outlook", text(R.id.title_text));
        assertTrue(nowPlaying(picked));
        assertFalse(nowPlaying(1));
        assertEquals(view(R.id.seek_bar), controls.getCurrentFocus());
    }

    @Test
    public void focusingTheLastCardPagesTheRailUntilTheEndAndIgnoresTapsMeanwhile() throws Exception {
        startFromHome(LATEST_VIDEOS, 9);
        idle(300);
        // Focusing the last card starts loading the next page, and disableTap holds until it
        // arrives: a click on card 8 meanwhile leaves index 9 playing.
        move(View.FOCUS_DOWN);
        assertTrue(player.disableTap);
        card(8).performClick();
        assertEquals(9, jw().getPlaylistIndex());

        TestHost.idleUntil(() -> !player.disableTap);
        idle(300);
        // The page adds four entries: 10 → 14.
        assertEquals(14, rail().getAdapter().getItemCount());
        // Past the controls' least gap between two requests, so that only the end holds one back.
        Thread.sleep(300);
        move(View.FOCUS_DOWN);
        // Reaching card 13, now the last, asks for no page because the list has ended, so taps
        // stay enabled.
        toCard(13);
        assertFalse(player.disableTap);

        runOut();
        // The end panel offers index 10, the first entry of the appended page, and playing it
        // shows the player's playlist grew to 14 as well.
        assertEquals("Health brief", text(R.id.next_headline_txt));
        move(View.FOCUS_UP);
        controls.getCurrentFocus().performClick();
        idle(300);
        assertEquals(14, jw().getPlaylist().size());
        assertEquals(10, jw().getPlaylistIndex());
    }

    @Test
    public void pagingAsksByRailType() {
        // Each rail type asks for its own next page: most popular grows 10 → 12, latest episodes 4
        // → 6, a program's episodes 12 → 15; each start replaces player and controls.
        startFromHome(MOST_POPULAR, 9);
        assertEquals("Coastal clean-up", pageAfterLast(10, 12));
        startFromHome(LATEST_EPISODES, 3);
        assertEquals("Morning Show: episode 14", pageAfterLast(4, 6));
        startFromProgram(0);
        assertEquals("Morning Show: episode 3", pageAfterLast(12, 15));
    }

    /** Focuses the last card and returns the first headline the page appended. */
    String pageAfterLast(int size, int sizeAfter) {
        idle(300);
        assertEquals(size, rail().getAdapter().getItemCount());
        move(View.FOCUS_DOWN);
        // Walks to the last card, waits until the page has arrived, lets the new cards lay out,
        // then steps onto the first of them to read its caption.
        toCard(size - 1);
        TestHost.idleUntil(() -> rail().getAdapter().getItemCount() == sizeAfter);
        idle(300);
        toCard(size);
        return ((TextView) card(size).findViewById(R.id.caption_txt)).getText().toString();
    }

    @Test
    public void theEndOfAnEntryCountsDownToTheNextOrReplaysIt() {
        startFromHome(LATEST_VIDEOS, 0);
        idle(300);
        runOut();
        assertEquals(View.VISIBLE, view(R.id.next_layout).getVisibility());
        assertEquals("Morning headlines", text(R.id.next_headline_txt));
        // Running out of index 0 opens the panel for index 1 with a countdown from 9; 8 s later it
        // reads 1 and nothing has changed, and 1.5 s more (9.5 s in all) start index 1.
        assertTrue(text(R.id.countdown_txt).contains(" 9 "));
        idle(8000);
        assertTrue(text(R.id.countdown_txt).contains(" 1 "));
        assertEquals(0, jw().getPlaylistIndex());
        idle(1500);
        assertEquals(1, jw().getPlaylistIndex());
        assertEquals("Morning headlines", text(R.id.title_text));

        idle(300);
        runOut();
        // Up reaches the panel; right then moves from next to replay.
        move(View.FOCUS_UP);
        move(View.FOCUS_RIGHT);
        assertEquals(view(R.id.replay_img), controls.getCurrentFocus());
        controls.getCurrentFocus().performClick();
        idle(12000);
        // Replay restarts the same entry from the beginning: after 12 s it is at 11 s, still index
        // 1.
        assertEquals(1, jw().getPlaylistIndex());
        assertEquals(11, (int) jw().getPosition());

        runOut();
        move(View.FOCUS_UP);
        // Up alone focuses the panel's next button, so its click plays index 2 at once.
        controls.getCurrentFocus().performClick();
        idle(300);
        assertEquals(2, jw().getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, jw().getState());
    }

    @Test
    public void afterTheLastEntryTheNextIsTheFirstAndReplayPlaysTheLast() {
        startFromHome(LATEST_EPISODES, 3);
        idle(300);
        runOut();
        // Card 3 is the last of the row's four entries, so the panel offers index 0, while replay
        // keeps index 3.
        assertEquals("Morning Show: episode 15", text(R.id.next_headline_txt));
        move(View.FOCUS_UP);
        move(View.FOCUS_RIGHT);
        controls.getCurrentFocus().performClick();
        idle(300);
        assertEquals(3, jw().getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, jw().getState());

        runOut();
        // Left alone, the countdown ends within 10 s and plays index 0, the first entry.
        idle(10000);
        assertEquals(0, jw().getPlaylistIndex());
        assertEquals("Morning Show: episode 15", text(R.id.title_text));
    }

    @Test
    public void aLiveEventOpensWithTheLiveControls() {
        startFromHome(LIVE, 2);
        // A live event's controls carry no seek bar and no rail, so findViewById gives null; the
        // stream reports a duration of -1 and still pauses.
        assertNull(view(R.id.seek_bar));
        assertNull(view(R.id.more_video_view));
        idle(300);
        assertEquals(PlayerState.PLAYING, jw().getState());
        assertEquals(-1, (int) jw().getDuration());
        assertEquals(View.GONE, view(R.id.loader).getVisibility());
        view(R.id.play_and_pause_button).performClick();
        assertEquals(PlayerState.PAUSED, jw().getState());
    }
}
