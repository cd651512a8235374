/*
 * Checks the launch path from the splash to the home: the splash opens the home only once both its
 * video has ended and its data has loaded, in either order. The home is expected to show one tab
 * per menu item and its rows, also after the system recreates it. Failed, empty or offline loads
 * keep the splash open with its no-connection dialog, which closes and lets loading go on once a
 * network callback reports a network. The tab adapter's choice of page for each menu type and the
 * exit dialog that back shows on the home are covered too.
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;

import com.bradeza.atv.adapters.HomePageTabAdapter;
import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.LiveStreamFragment;
import com.bradeza.atv.fragments.PodcastFragment;
import com.bradeza.atv.fragments.ProgramsFragment;
import com.bradeza.atv.fragments.RadioLiveFragment2;
import com.bradeza.atv.fragments.SampleFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() {
        TestHost.startBackend();
    }

    @Test
    public void splashOpensHomeWithOneTabPerMenuItemAndTheRows() {
        HomePageActivity2 home = TestHost.startHome().get();
        LinearLayout tabs = (LinearLayout) home.getTabLayout();
        // Five tabs, one per menu item, from "Home" first to "Podcasts" last.
        assertEquals(5, tabs.getChildCount());
        assertEquals("Home", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Podcasts", ((TextView) tabs.getChildAt(4)).getText().toString());
        HomeFragment homeFragment = home.getHomeFragment();
        assertEquals(6, homeFragment.getAdapter().size());
        assertEquals("Latest videos", ((ListRow) homeFragment.getAdapter().get(1)).getHeaderItem().getName());
        // The home opens on its first tab.
        assertEquals(0, home.getLeanbackViewPager().getCurrentItem());
    }

    @Test
    public void theHomeIsRebuiltWhenTheSystemRecreatesIt() {
        // The recreated home must rebuild the same five tabs and six rows from its saved state.
        HomePageActivity2 home = TestHost.startHome().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((LinearLayout) home.getTabLayout()).getChildCount());
        assertEquals(6, home.getHomeFragment().getAdapter().size());
    }

    @Test
    public void launchWaitsForTheDataWhenTheVideoEndsFirst() {
        // Resumed but not yet idled, so the video can end before any data has arrived.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
        TestHost.endSplashVideo(splash);
        assertFalse(splash.isFinishing());
        // With the video ended and data still loading, the progress bar shows in its place.
        assertEquals(View.VISIBLE, splash.progressBar.getVisibility());
        TestHost.idleUntil(splash::isFinishing);
        assertEquals(HomePageActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWaitsForTheVideoWhenTheDataComesFirst() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup lets the data load while the video keeps playing; the live event chosen is the one
        // at index 0.
        TestHost.idleUntil(() -> splash.liveEvent != null);
        assertEquals(0, splash.liveEvent.getIndex());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestHost.endSplashVideo(splash);
        // Ending the video is all that was missing, so the home starts at once.
        assertTrue(splash.isFinishing());
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // A main page without a live stream opens the home all the same.
        TestHost.withBackend(path -> path.contains("info") ? "{}" : "{\"menuItems\":[{\"type\":\"home\",\"section\":{\"components\":[]}}]}", () -> {
            SplashActivity withoutLive = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestHost.idleUntil(() -> withoutLive.main != null);
            TestHost.endSplashVideo(withoutLive);
            assertTrue(withoutLive.isFinishing());
        });
    }

    @Test
    public void aFailedOrEmptyAnswerShowsTheNoConnectionDialogAndNoHome() throws Exception {
        // The settings fail, the main page fails, the main page is not found.
        String[][] answers = {{"not json", "{}"}, {"{}", "not json"}, {"{}", null}};
        for (String[] answer : answers) {
            // Each pair gives the answer for settings paths first and for every other path second.
            TestHost.withBackend(path -> path.contains("info") ? answer[0] : answer[1], () -> {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                TestHost.idleUntil(() -> splash.noInternetConnectionDialog != null && splash.noInternetConnectionDialog.isShowing());
                // Even with the video over, a failed load keeps the splash open.
                TestHost.endSplashVideo(splash);
                assertFalse(splash.isFinishing());
            });
        }
    }

    @Test
    public void offlineShowsTheDialogAndLoadsWhenTheNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing loads while offline.
        assertNull(splash.restInfo);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Unlike ProgramsTest, these callbacks run on the test's main thread.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        TestHost.idleUntil(() -> splash.main != null);
    }

    @Test
    public void theAdapterPicksEachPageByItsMenuType() {
        HomePageActivity2 home = TestHost.startHome().get();
        Main main = new Gson().fromJson("{menuItems:[{type:'HOME'},{type:'tv_program'},{type:'radio_stream'},"
                + "{type:'LIVE_STREAM'},{type:'podcasts'},{type:'news'},{}]}", Main.class);
        HomePageTabAdapter adapter = new HomePageTabAdapter(home.getSupportFragmentManager(), main, null, home, 1080, 1920);
        Class<?>[] pages = {HomeFragment.class, ProgramsFragment.class, RadioLiveFragment2.class,
                LiveStreamFragment.class, PodcastFragment.class, SampleFragment.class, SampleFragment.class};
        for (int i = 0; i < pages.length; i++) {
            Fragment page = adapter.getItem(i);
            assertEquals(pages[i], page.getClass());
        }
        // Radio and live indexes are the positions of the radio_stream and LIVE_STREAM items.
        assertEquals(2, adapter.getRadioIndex());
        assertEquals(3, adapter.getLiveIndex());
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeLeaving() {
        HomePageActivity2 home = TestHost.startHome().get();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps the home open.
        dialog.findViewById(R.id.close_no_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // Yes, on the dialog opened by a second back, finishes the home.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_yes_btn).performClick();
        assertTrue(home.isFinishing());
    }
}
