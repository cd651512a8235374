/*
 * Robolectric tests of the home screen's rows of cards and of what each card opens. Each test
 * starts HomePageActivity2 through TestHost.startHome and keeps its controller, activity and
 * HomeFragment. The helpers select or click a card by row and position and then idle the main
 * looper, so work the rows post (paging, image loads, navigation) has run before the asserts.
 * Opened screens are checked through the intents Robolectric records, the fragment manager and the
 * Parse.ly log lines.
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.PodcastDetailFragment;
import com.bradeza.atv.presenters.CustomPresenterSelecter;
import com.bradeza.atv.presenters.LiveEventBaseCardPresenter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jwplayer.pub.api.PlayerState;
import com.parsely.parselyandroid.ParselyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The qualifiers give a 960×540dp screen at xhdpi, twice mdpi density, so the window is 1920×1080
 * pixels; thePresentersNothingUsesWorkForACaller relies on that 1920 width.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class HomeTest {

    /**
     * Reassigned in setUp, so each test gets a fresh activity; the controller is kept so a test
     * can pause and resume the activity.
     */
    ActivityController<HomePageActivity2> controller;
    HomePageActivity2 home;
    HomeFragment rows;

    @Before
    public void setUp() {
        controller = TestHost.startHome();
        home = controller.get();
        rows = home.getHomeFragment();
    }

    /**
     * getChildAt indexes the grid's laid-out child views, not adapter positions, so a row must be
     * on screen before its cards can be read; the tests select rows 4 and 5 first for that reason.
     */
    View card(int row, int card) {
        return ((ListRowPresenter.ViewHolder) rows.getRowViewHolder(row)).getGridView().getChildAt(card);
    }

    /**
     * The row's card adapter. Tests read items from it and, in one case, append to it directly.
     */
    ArrayObjectAdapter rail(int row) {
        return (ArrayObjectAdapter) ((ListRow) rows.getAdapter().get(row)).getAdapter();
    }

    void select(int row, int card) {
        // Selects without smooth scrolling. The task then selects the card inside the row, and the
        // idle runs whatever the selection posts, such as a page load.
        rows.setSelectedPosition(row, false, new ListRowPresenter.SelectItemViewHolderTask(card));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int row, int card) {
        select(row, card);
        // Calls the click listener directly with the rail's item and row, passing null view
        // holders, so only the item and row arguments reach the listener.
        rows.getOnItemViewClickedListener().onItemClicked(null, rail(row).get(card), null, (ListRow) rows.getAdapter().get(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next recorded activity start, fails unless it targets PlayerActivity, and returns
     * the bundle it carries under "data".
     */
    Bundle startedPlayer() {
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return started.getBundleExtra("data");
    }

    @Test
    public void rowsShowTheirCards() {
        // Only the first live card shows the animated image; the second card has it gone.
        assertEquals(View.VISIBLE, card(0, 0).findViewById(R.id.anim_image).getVisibility());
        assertEquals(View.GONE, card(0, 1).findViewById(R.id.anim_image).getVisibility());
        View video = card(1, 0);
        assertEquals("Evening bulletin", ((TextView) video.findViewById(R.id.caption_txt)).getText().toString());
        assertEquals("01:15", ((TextView) video.findViewById(R.id.duration_text)).getText().toString());
        assertFalse(((TextView) video.findViewById(R.id.time_txt)).getText().toString().isEmpty());
        ImageView image = video.findViewById(R.id.img);
        ImageView radio = card(0, 1).findViewById(R.id.img);
        // Images load asynchronously, so this waits until both the video card and the radio card
        // hold decoded bitmaps.
        TestHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable && radio.getDrawable() instanceof BitmapDrawable);
        // Rows 4 and 5 are selected first so that their cards are laid out and card() can find
        // them.
        select(4, 0);
        assertEquals("Morning Show", ((TextView) card(4, 0).findViewById(R.id.program_name_txt)).getText().toString());
        select(5, 0);
        assertEquals("Tech Talk", ((TextView) card(5, 0).findViewById(R.id.podcast_name_txt)).getText().toString());
        assertEquals("Podcasts", ((TextView) ((ViewGroup) rows.getRowViewHolder(5).view.getParent()).findViewById(R.id.radio_programs_heading)).getText().toString());
    }

    @Test
    public void theLastCardOfEachRailLoadsMore() {
        // Expected rail sizes after one extra page, indexed by row. Index 0 is never read because
        // the live row is not paged; row 1, for example, goes from 10 cards to 14.
        int[] full = {0, 14, 12, 6, 4, 4};
        for (int row = 1; row <= 5; row++) {
            final int r = row;
            select(row, rail(row).size() - 1);
            // Selecting the last card triggers the load; this idles until the rail reaches its
            // full size.
            TestHost.idleUntil(() -> rail(r).size() == full[r]);
        }
        // The first card of row 1's second page sits at index 10 and has id v1011.
        assertEquals("v1011", ((Item) rail(1).get(10)).getId());
        assertEquals("morning-show-ep14", ((Item) rail(3).get(4)).getId());
    }

    @Test
    public void pagingOnlyFromTheLastCardOfARailUnderOneHundred() throws Exception {
        // Card 8 of row 1's ten is not the last card, so no page may load for it.
        select(1, 8);
        ArrayList<Item> filler = new ArrayList<>();
        for (int i = rail(2).size(); i < 100; i++) {
            filler.add((Item) rail(2).get(0));
        }
        // Pads row 2 to exactly 100 cards with copies of its first item.
        rail(2).addAll(rail(2).size(), filler);
        // Selects the last of the 100 cards. The real-time sleep gives any request time to answer
        // before the looper idles, so the size checks catch a load that should not happen.
        select(2, 99);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rail(1).size());
        assertEquals(100, rail(2).size());
    }

    @Test
    public void clicksOpenWhatTheCardHolds() {
        // The radio card opens no screen: it switches the pager to the radio tab and moves focus
        // to the tabs. The pager is set back to page 0 before the next clicks.
        click(0, 1);
        assertEquals(home.getRadioIndex(), home.getLeanbackViewPager().getCurrentItem());
        assertTrue(home.getTabLayout().hasFocus());
        home.getLeanbackViewPager().setCurrentItem(0);

        // A live event card opens the player with the events list in its bundle.
        click(0, 2);
        Bundle event = startedPlayer();
        assertEquals("Press conference", ((ArrayList<Event>) event.getSerializable("array_events")).get(0).getTitle());

        // Clicking video card 2 sends that index with all 10 items of the rail, and the row's name
        // is stored under the empty key.
        click(1, 2);
        Bundle video = startedPlayer();
        assertEquals(2, video.getInt("selected_index"));
        assertEquals(10, ((ArrayList<?>) video.getSerializable("array_items")).size());
        // The bundle keys this entry under an empty string.
        assertEquals("LATEST_VIDEOS", video.getString(""));

        // A program card opens ContentActivity and passes the program's nameId.
        click(4, 1);
        Intent program = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("evening-news", program.getStringExtra("nameId"));

        // A podcast card starts no activity; instead it adds a PodcastDetailFragment under its
        // tag.
        click(5, 0);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("PODCAST_DETAIL_TAG"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PODCAST_DETAIL_TAG") instanceof PodcastDetailFragment);

        // Clearing the log first leaves only the lines written by this flush. Video ids count from
        // v1001, as index 10 is v1011, so the clicked card 2 is v1003.
        ShadowLog.clear();
        ParselyTracker.sharedInstance().flushEventQueue();
        assertTrue(ShadowLog.getLogsForTag("ParselyTracker").stream()
                .anyMatch(log -> log.msg.contains("pageview url=https://www.newsportal.example/video/v1003")));
    }

    @Test
    public void comingBackRestoresTheSelectedCard() {
        // Selects row 2, card 3 through a click and lets the 300 ms settle before focus is moved
        // away to the tabs.
        click(2, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.isCreated);
        home.getTabLayout().requestFocus();
        // Pausing and resuming clears isCreated. After that, focus and the selection must come
        // back to row 2, card 3, even though the tabs held focus before the pause.
        controller.pause().resume();
        assertFalse(home.isCreated);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getView().hasFocus());
        assertEquals(2, rows.getSelectedPosition());
        assertEquals(3, ((ListRowPresenter.ViewHolder) rows.getRowViewHolder(2)).getGridView().getSelectedPosition());
    }

    @Test
    public void thePresentersNothingUsesWorkForACaller() {
        // Binds a Movie through the standalone presenters: the card's content text is the studio
        // and the details body is the description.
        Movie movie = new Movie();
        movie.setTitle("Title");
        movie.setStudio("Studio");
        movie.setDescription("Description");
        movie.setCardImageUrl(TestHost.startBackend() + "media/image/red.png");
        FrameLayout parent = new FrameLayout(home);
        CardPresenter cards = new CardPresenter();
        Presenter.ViewHolder card = cards.onCreateViewHolder(parent);
        cards.onBindViewHolder(card, movie);
        assertEquals("Studio", ((ImageCardView) card.view).getContentText());
        DetailsDescriptionPresenter details = new DetailsDescriptionPresenter();
        AbstractDetailsDescriptionPresenter.ViewHolder description = details.onCreateViewHolder(parent);
        details.onBindViewHolder(description, movie);
        assertEquals("Description", description.getBody().getText().toString());

        LiveEventBaseCardPresenter eventCard = new LiveEventBaseCardPresenter(home);
        // The event card's image is sized from the screen width: 1920 × 0.28 = 537.6, truncated to
        // 537.
        eventCard.updateUI();
        assertEquals((int) (1920 * 0.28f), eventCard.findViewById(R.id.img).getLayoutParams().width);

        CustomPresenterSelecter selecter = new CustomPresenterSelecter();
        assertTrue(selecter.getPresenter(rows.getAdapter().get(0)) instanceof ListRowPresenter);
        // The selecter returns one shared ListRowPresenter for both the live row and a rail row.
        assertSame(selecter.getPresenter(rows.getAdapter().get(0)), selecter.getPresenter(rows.getAdapter().get(1)));
    }

    @Test
    public void aRailWithNoItemsIsLeftOutAndALiveRowWithNoEventsHasNoCards() {
        Gson gson = new Gson();
        // Round-trips the menu through a Gson JSON tree to drop the items of component 1 and the
        // events of component 0, then loads it back and rebuilds the rows.
        JsonObject menu = gson.toJsonTree(rows.getMenuItem()).getAsJsonObject();
        menu.getAsJsonObject("section").getAsJsonArray("components").get(1).getAsJsonObject().remove("items");
        menu.getAsJsonObject("section").getAsJsonArray("components").get(0).getAsJsonObject().remove("events");
        rows.setMenuItem(gson.fromJson(menu, MenuItem.class));
        rows.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Six rows drop to five because the rail without items is left out. The live row stays
        // with no cards, and the next component, "Most popular", moves up to row 1.
        assertEquals(5, rows.getAdapter().size());
        assertEquals(0, rail(0).size());
        assertEquals("Most popular", ((ListRow) rows.getAdapter().get(1)).getHeaderItem().getName());
    }

    @Test
    public void anItemWithoutATypeOpensNothing() {
        ((Item) rail(1).get(0)).setType(null);
        // With its type cleared, the item opens nothing: no activity is started and no fragment is
        // pushed.
        click(1, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theLiveVideoPlaysBehindTheLiveRowAndFullScreen() {
        // After 300 ms the live video plays behind the live row, with the home background hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(PlayerState.PLAYING, home.mPlayer.getState());
        assertEquals(View.VISIBLE, home.getPlayerLayout().getVisibility());
        assertEquals(View.GONE, home.getHomePageBackgroundView().getVisibility());

        // Moving to a rail row pauses the video and shows the background; returning to row 0 plays
        // it again.
        select(1, 0);
        assertEquals(PlayerState.PAUSED, home.mPlayer.getState());
        assertEquals(View.VISIBLE, home.getHomePageBackgroundView().getVisibility());
        assertEquals(View.GONE, home.getPlayerLayout().getVisibility());

        select(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(PlayerState.PLAYING, home.mPlayer.getState());

        // Clicking the live card brings the player layout to the top child position and shows a
        // dialog.
        click(0, 0);
        ViewGroup screen = (ViewGroup) home.getPlayerLayout().getParent();
        assertEquals(home.getPlayerLayout(), screen.getChildAt(screen.getChildCount() - 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the dialog puts the body container back on top, with the home content stacked
        // above the player layout again.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.bodyFragmentContainer, screen.getChildAt(screen.getChildCount() - 1));
        assertTrue(screen.indexOfChild(home.homeContent) > screen.indexOfChild(home.getPlayerLayout()));
    }
}
