/*
 * Drives the programs tab of the home and a program's episode page (ContentActivity) under
 * Robolectric, against the backend that setUp starts before each test. Remote keys go through the
 * window's input stages, and the main looper is advanced until loads and images arrive. The
 * helpers chain: programsTab moves the pager to page 1 and waits for its grid, programIntent
 * clicks a cell there and returns the intent it started, and open builds ContentActivity from that
 * intent and focuses its first cell. Tests then compare "|"-joined header texts with the expected
 * strings and test one pixel of each loaded image.
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Program;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.ProgramDetailsFragment;
import com.bradeza.atv.fragments.ProgramsFragment;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The programs tab and a program's page (ContentActivity with ProgramDetailsFragment), reached from
 * the home the splash opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramsTest {

    /** The colours of the backend's images. */
    private static final int AMBER = 0xFFE67E22, BLUE = 0xFF2C6FBB, RED = 0xFFC0392B, PURPLE = 0xFF8E44AD;

    @Before
    public void setUp() {
        // Every test builds its activities after this call; one test also uses its result as the
        // base of an image URL.
        TestHost.startBackend();
        // A TV is never in touch mode; the grid cells take focus only out of it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    @Test
    public void theProgramsTabShowsTheGridAndTheFocusedProgramInTheHeader() {
        HomePageActivity2 home = TestHost.startHome().windowFocusChanged(true).get();
        ProgramsFragment tab = programsTab(home);
        RecyclerView grid = tab.getProgramsView();
        View header = tab.getView();
        // Four spans, so children 0 to 3 make up the first row.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, grid.getChildAt(3).getVisibility());
        // The grid holds children past the programs and hides them; the empty-list test below
        // relies on the same thing.
        assertEquals(View.INVISIBLE, grid.getChildAt(4).getVisibility());
        // Name, airing days, then each zone label joined to its time by a space (see
        // programHeader); the first program is the one shown before any key is pressed.
        assertEquals("Morning Show|Sunday to Thursday|GMT 05:00|Local 09:00", programHeader(header));
        idleUntilImage(header.findViewById(R.id.program_image), AMBER);

        // Focus starts on the tab bar: down enters the grid's first cell and right moves to the
        // second, and the header follows whichever card has focus.
        home.getTabLayout().requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Evening News|Daily|GMT 14:00|Local 18:00", programHeader(header));
        assertTrue(text(header, R.id.program_des_text).startsWith("The Evening News"));
        idleUntilImage(header.findViewById(R.id.program_image), BLUE);
        // Centre clicks the focused card, and the program's nameId travels as an extra of the
        // started activity.
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("evening-news", shadowOf(home).getNextStartedActivity().getStringExtra("nameId"));
    }

    @Test
    public void aProgramWithoutACoverShowsItsMediaAssetInTheHeader() {
        ProgramsFragment tab = programsTab(TestHost.startHome().get());
        // A program with no cover image, only a mediaAsset main image whose URL keeps {width} and
        // {height} placeholders; the header must still show that image.
        tab.populateProgramInfo(new Gson().fromJson("{title:'No cover',mediaAsset:{url:{mainImage:'"
                + TestHost.startBackend() + "media/image/blue_{width}x{height}.png'}}}", Program.class));
        assertEquals("No cover", text(tab.getView(), R.id.program_name_text));
        idleUntilImage(tab.getView().findViewById(R.id.program_image), BLUE);
    }

    @Test
    public void aProgramCardOpensItsPageWithEpisodesAndAPreviewThatFollowFocus() {
        HomePageActivity2 home = TestHost.startHome().get();
        HomeFragment rows = home.getHomeFragment();
        // Starts at 1 and skips row 0; StartApp labels a row without a header item as live, and
        // getName would fail on it.
        int tvShows = 1;
        while (!"TV shows".equals(((ListRow) rows.getAdapter().get(tvShows)).getHeaderItem().getName())) {
            tvShows++;
        }
        rows.setSelectedPosition(tvShows, false);
        // Selecting the row only schedules its binding, so the looper must run before the row view
        // holder and its grid can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListRowPresenter.ViewHolder) rows.getRowViewHolder(tvShows)).getGridView().getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("morning-show", intent.getStringExtra("nameId"));

        ContentActivity content = open(intent);
        ProgramDetailsFragment page = content.programDetailsFragment;
        RecyclerView grid = grid(content);
        // The first page holds 12 episodes, newest first, so cell 0 is episode 15.
        assertEquals(12, page.getProgramEpisodes().getContentItems().size());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Morning Show: episode 15", text(grid.getChildAt(0), R.id.caption_txt));
        assertEquals("25:00", text(grid.getChildAt(0), R.id.duration_text));
        // Program name, headline, summary and the file name the preview player was given (see
        // episodeHeader).
        assertEquals("Morning Show|Morning Show: episode 15|Episode 15 of the Morning Show.|morning-show-ep15.m3u8", episodeHeader(content));
        idleUntilImage(content.findViewById(R.id.episode_image), RED);

        // Right moves to cell 1, episode 14, and both the header and the preview follow the focus.
        press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Morning Show|Morning Show: episode 14|Episode 14 of the Morning Show.|morning-show-ep14.m3u8", episodeHeader(content));
        idleUntilImage(content.findViewById(R.id.episode_image), PURPLE);
        assertFalse(text(content.findViewById(R.id.content_layout), R.id.episode_time_text).isEmpty());
        // Down from cell 1 moves one row of four to cell 5, which holds episode 15 - 5 = 10.
        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Morning Show|Morning Show: episode 10|Episode 10 of the Morning Show.|morning-show-ep10.m3u8", episodeHeader(content));
    }

    @Test
    public void focusInTheLastRowLoadsTheNextPageUntilThereAreNoMore() {
        ContentActivity content = open(programIntent(TestHost.startHome().get(), 0));
        ProgramDetailsFragment page = content.programDetailsFragment;
        // Down from cell 0 reaches cell 4 in the second of three rows, which is not the last row,
        // so no page is requested.
        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(page.isInProgress());
        // Down again reaches cell 8 in the last row (cells 8 to 11), which starts the request for
        // the next page.
        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(8, page.getLastPosition());
        TestHost.idleUntil(() -> !page.isInProgress());
        // 12 + 3 = 15 episodes in all, and the server reports no more.
        assertEquals(15, page.getProgramEpisodes().getContentItems().size());
        assertFalse(page.getProgramEpisodes().isHasMore());

        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        // The new row begins at 12, which holds episode 15 - 12 = 3; no request starts because
        // hasMore is false.
        assertEquals(12, page.getLastPosition());
        assertEquals("Morning Show: episode 3", text(grid(content).getFocusedChild(), R.id.caption_txt));
        assertFalse(page.isInProgress());
        // Cells 12 to 14 form the last row, so another down has nowhere to go and the position
        // stays at 12.
        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(12, page.getLastPosition());
        press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two moves right from 12 reach cell 14, the oldest episode.
        assertEquals("Morning Show: episode 1", text(grid(content).getFocusedChild(), R.id.caption_txt));
    }

    @Test
    public void theProgramPageIsRebuiltWhenTheSystemRecreatesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("nameId", "evening-news");
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        TestHost.idleUntil(() -> controller.get().programDetailsFragment != null);
        // recreate destroys the activity and builds a new one from the saved state.
        ContentActivity content = controller.recreate().get();
        TestHost.idleUntil(() -> content.programDetailsFragment != null && content.programDetailsFragment.getProgramEpisodes() != null);
        // The new activity's field must point at the fragment the manager restored under its tag,
        // not at a second instance.
        assertEquals(content.programDetailsFragment, content.getSupportFragmentManager().findFragmentByTag("PROGRAM_EPISODE_TAG"));
    }

    @Test
    public void theNextPageIsAskedForOnceAndFillsTheEmptySlotsOnScreen() throws Exception {
        Intent intent = programIntent(TestHost.startHome().get(), 0);
        ContentActivity content = open(intent);
        ProgramDetailsFragment page = content.programDetailsFragment;
        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        // Focus crosses the last row before the next page arrives.
        cell(content, 8).requestFocus();
        cell(content, 9).requestFocus();
        TestHost.idleUntil(() -> !page.isInProgress());
        // Gives a second request, had one been made, time to come back before the count is
        // checked; a duplicate page would push the count past 15.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, page.getProgramEpisodes().getContentItems().size());

        // The grid has scrolled the last row up, the empty slots after the twelfth below it, when a
        // page of one episode arrives.
        ProgramEpisodes one = TestHost.<ProgramEpisodes>call(cb -> RetroClient.getProgramDetails("morning-show", 12, 1, cb)).body();
        ContentActivity again = open(intent);
        press(again, KeyEvent.KEYCODE_DPAD_DOWN);
        // Scrolls by the gap between cell 8 and the top child, so the last row sits at the top
        // with empty slots below it.
        grid(again).scrollBy(0, cell(again, 8).getTop() - grid(again).getChildAt(0).getTop());
        // While the block runs, every backend path answers with the one-episode page, so focus on
        // cell 8 can grow the list only to 13.
        TestHost.withBackend(path -> new Gson().toJson(one), () -> {
            cell(again, 8).requestFocus();
            TestHost.idleUntil(() -> again.programDetailsFragment.getProgramEpisodes().getContentItems().size() == 13);
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The slot after the twelfth, empty until now, must be rebound with the new episode rather
        // than stay hidden.
        assertEquals(View.VISIBLE, cell(again, 12).getVisibility());
        assertEquals("Morning Show: episode 3", text(cell(again, 12), R.id.caption_txt));
    }

    @Test
    public void emptyListsFromTheServerLeaveTheGridsEmpty() throws Exception {
        ContentActivity content = open(programIntent(TestHost.startHome().get(), 1));
        // An empty episode list handed straight to the page.
        content.programDetailsFragment.updateUI(new Gson().fromJson("{contentItems:[]}", ProgramEpisodes.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, grid(content).getChildAt(0).getVisibility());

        ProgramsFragment tab = programsTab(TestHost.startHome().get());
        TestHost.withBackend(path -> "{\"programs\":[]}", () -> {
            tab.initTVPrograms();
            TestHost.idleUntil(() -> tab.getProgramsView().getAdapter().getItemCount() == 1);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, tab.getProgramsView().getChildAt(0).getVisibility());
    }

    @Test
    public void clickingAnEpisodeOpensThePlayerWithTheLoadedEpisodes() {
        ContentActivity content = open(programIntent(TestHost.startHome().get(), 0));
        press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(content, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent player = shadowOf(content).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        Bundle data = player.getBundleExtra("data");
        assertEquals("morning-show", data.getString("nameId"));
        // Cell 1 had focus when centre was pressed, so the player gets index 1 and all 12 loaded
        // episodes, not just that one.
        assertEquals(1, data.getInt("selected_index"));
        assertEquals(12, ((ArrayList<?>) data.getSerializable("array_episodes")).size());
        assertTrue(data.getSerializable("REST_INFO_KEY") != null);
    }

    /** Delivers the network callbacks on a thread of their own, as the system's connectivity thread does. */
    static void fromConnectivityThread(ConnectivityManager cm, boolean available) throws InterruptedException {
        HandlerThread thread = new HandlerThread("ConnectivityThread");
        thread.start();
        // quitSafely lets this posted runnable run before the looper stops, and join waits until
        // it has, so every callback has returned before the main looper is idled for what they
        // posted.
        new Handler(thread.getLooper()).post(() -> {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                if (available) callback.onAvailable(cm.getActiveNetwork()); else callback.onLost(cm.getActiveNetwork());
            }
        });
        thread.quitSafely();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineThePageShowsTheNoConnectionDialogUntilTheNetworkReturns() throws InterruptedException {
        Intent intent = programIntent(TestHost.startHome().get(), 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows its dialog as soon as setup finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Connected Wi-Fi must be set before onAvailable is sent, so whatever the page checks sees
        // a network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        fromConnectivityThread(cm, true);
        assertFalse(dialog.isShowing());
        fromConnectivityThread(cm, false);
        // After onLost the dialog is read through the activity's field, since it may be a new
        // dialog rather than the first one.
        assertTrue(content.noInterConnectionDialog.isShowing());
        fromConnectivityThread(cm, true);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPageLeftBeforeItsSettingsArriveHasThemOnReturnAndOneWhoseSettingsFailShowsTheNoConnectionDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("nameId", "evening-news");
        // Stopped right after resume, before the settings load has finished, so no page exists
        // yet.
        ActivityController<ContentActivity> left = Robolectric.buildActivity(ContentActivity.class, intent).create().start().resume().pause().stop();
        ContentActivity content = left.get();
        assertNull(content.programDetailsFragment);
        // The settings are still applied while the activity is stopped; the episodes arrive only
        // after it is started again.
        TestHost.idleUntil(() -> content.programDetailsFragment != null);
        left.start().resume();
        TestHost.idleUntil(() -> content.programDetailsFragment.getProgramEpisodes() != null);

        // Every path returns a body that is not the expected data, so the settings load fails.
        TestHost.withBackend(path -> "no settings", () -> {
            ContentActivity failed = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
            TestHost.idleUntil(() -> failed.noInterConnectionDialog != null && failed.noInterConnectionDialog.isShowing());
        });
    }

    @Test
    public void contentActivityHoldsBackDpadDownOnlyWhileItCannotMove() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("nameId", "evening-news");
        // Until the settings arrive there is no page to move in.
        assertTrue(held(Robolectric.buildActivity(ContentActivity.class, intent).get()));

        ContentActivity content = open(intent);
        ProgramDetailsFragment page = content.programDetailsFragment;
        // This program has five episodes, all on the first page.
        assertEquals(5, page.getOffset());
        assertFalse(page.getProgramEpisodes().isHasMore());
        assertFalse(held(content));
        page.setInProgress(true);
        assertTrue(held(content));
        page.setInProgress(false);
        // A running item animator also holds the key back until it ends.
        grid(content).setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean isRunning() {
                return true;
            }
        });
        assertTrue(held(content));
        grid(content).setItemAnimator(null);
        // Five episodes: the last row is the fifth alone.
        assertEquals(0, page.isLastRow(3));
        assertEquals(5, page.isLastRow(4));
        press(content, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(4, page.getLastPosition());
        // In the last row with no more pages, down is consumed so focus cannot leave the grid.
        assertTrue(held(content));
        // Only down is held back; up still passes through.
        assertFalse(content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        page.getProgramEpisodes().setHasMore(true);
        // Once more pages are possible, down is let through again so it can trigger the next load.
        assertFalse(held(content));
    }

    /** The programs tab of the running home, with its programs loaded. */
    private static ProgramsFragment programsTab(HomePageActivity2 home) {
        // The programs tab is page 1; its fragment exists only after the pager has moved to it.
        home.getLeanbackViewPager().setCurrentItem(1);
        ProgramsFragment tab = (ProgramsFragment) home.adapter.getRegisteredFragment(1);
        TestHost.idleUntil(() -> tab.getProgramsView().getAdapter() != null);
        // Once the adapter is set the looper runs again, so the cells are bound before callers
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** What a click on the program in the given cell of the programs tab starts. */
    private static Intent programIntent(HomePageActivity2 home, int cell) {
        programsTab(home).getProgramsView().getChildAt(cell).performClick();
        // Clicking a cell starts an activity on the home, and this picks up its intent instead of
        // launching it.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The program's page with its first page of episodes, focus on the first cell. */
    private static ContentActivity open(Intent intent) {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().windowFocusChanged(true).get();
        TestHost.idleUntil(() -> content.programDetailsFragment != null && content.programDetailsFragment.getProgramEpisodes() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // On a TV the first cell takes focus as it is bound; Robolectric holds views not yet
        // attached to be in touch mode, so the test gives it.
        grid(content).getChildAt(0).requestFocus();
        return content;
    }

    private static RecyclerView grid(Activity content) {
        return content.findViewById(R.id.episodes_recyler);
    }

    /** The grid's view for that episode position. */
    private static View cell(Activity content, int position) {
        // Throws if that position has no view holder, for example one scrolled too far to be
        // bound.
        return grid(content).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A key from the remote through the window's input stages, which move focus as on a TV. */
    private static void press(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Sent as a down followed by an up, as a remote sends them, so focus moves and clicks
        // happen in the view tree.
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // One second of looper time lets focus changes, scrolls and posted loads run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean held(ContentActivity content) {
        // True when the activity consumes down, which the tests read as the key being held back.
        return content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    private static String programHeader(View v) {
        // A space sits between each zone label and its time, and "|" separates the four fields.
        return text(v, R.id.program_name_text) + "|" + text(v, R.id.time_txt) + "|" + text(v, R.id.time_zone_txt1) + " "
                + text(v, R.id.time_zone_val_txt1) + "|" + text(v, R.id.time_zone_txt2) + " " + text(v, R.id.time_zone_val_txt2);
    }

    /** Program name, headline, summary and the file the preview player was given. */
    private static String episodeHeader(Activity content) {
        View v = content.findViewById(R.id.content_layout);
        // Reads the URI the preview player was given and keeps only what follows the last slash.
        String url = ((StyledPlayerView) v.findViewById(R.id.playerView)).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        return text(v, R.id.program_name_text) + "|" + text(v, R.id.episode_headline_text) + "|"
                + text(v, R.id.episode_summary_text) + "|" + url.substring(url.lastIndexOf('/') + 1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the backend's image of that colour in the view. */
    private static void idleUntilImage(ImageView view, int colour) {
        // Waits until the drawable is a bitmap whose pixel (5, 5) has that colour, so an earlier
        // image or a placeholder cannot satisfy it.
        TestHost.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) == colour);
    }
}
