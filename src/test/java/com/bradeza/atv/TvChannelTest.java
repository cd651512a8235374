/*
 * Drives the app's home-screen channel under Robolectric and checks what it writes through the
 * content resolver. TvProvider is registered under TvContract.AUTHORITY, so every TvContract URI
 * the app touches lands in it. Each test starts the channel work one way: a system broadcast, the
 * splash screen, the refresh job, or a direct Utils call. It then reads the channel, preview and
 * watch-next tables back through rows() and the helpers built on it. Work that reaches the network
 * finishes asynchronously, so the tests wait in TestHost.idleUntil, which runs the main looper
 * until a row count holds.
 */
package com.bradeza.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;

import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.Videos;
import com.bradeza.atv.services.JobSchedulerService;
import com.bradeza.atv.stubs.TvProvider;
import com.bradeza.atv.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The home-screen channel, with the host's TV provider stand-in and the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class TvChannelTest {

    /**
     * Prefix of the app links the channel writes. The channel's own link is LINK + "splash" and a
     * program's link is LINK + "video/" plus its id, as the first test checks.
     */
    private static final String LINK = "https://www.newschannel.example/";
    private Context context;
    private TvProvider provider;

    /**
     * Runs before each test. Starting the shared backend first means the app's video list request
     * has somewhere to go, and the content provider is set up again for this test.
     */
    @Before
    public void setUp() {
        TestHost.startBackend();
        context = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
    }

    /**
     * Copies each row the resolver returns for uri into a ContentValues, in cursor order;
     * try-with-resources closes the cursor even when a copy throws.
     */
    private List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Titles in the same order as rows(); a row with no title column contributes null.
     */
    private List<String> titles(Uri uri) {
        List<String> titles = new ArrayList<>();
        for (ContentValues row : rows(uri)) {
            titles.add(row.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        }
        return titles;
    }

    /** Sends a broadcast as the system would and waits until the channel has its programs. */
    private void broadcastAndWait(Intent intent) {
        // setPackage makes the broadcast explicit, so it reaches this app's receivers. Two
        // watch-next rows is the count each filled channel in these tests reaches, and it is used
        // as the sign that the work finished; idleUntil gives up with an AssertionError after 20
        // seconds.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        TestHost.idleUntil(() -> rows(TvContract.WatchNextPrograms.CONTENT_URI).size() == 2);
    }

    /**
     * Job id 1 is the refresh job; getPendingJob gives null when nothing is scheduled, and the
     * callers' getIntervalMillis would then throw.
     */
    private JobInfo job() {
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
    }

    /**
     * Returns the _id, as text, of the first row in table whose title equals title. Comparing as
     * title.equals(...) tolerates rows with no title, and no match fails the test with the title
     * as message.
     */
    private String programId(Uri table, String title) {
        for (ContentValues row : rows(table)) {
            if (title.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE))) {
                return row.getAsString("_id");
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void firstRunSchedulesTheJobAndFillsTheChannel() {
        broadcastAndWait(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS));
        // 15 * 60 * 1000 = 900000 ms, a fifteen-minute periodic refresh run by
        // JobSchedulerService.
        assertEquals(15 * 60 * 1000, job().getIntervalMillis());
        assertEquals(JobSchedulerService.class.getName(), job().getService().getClassName());

        // One preview channel with the app's title and its splash link, plus a logo stored for
        // that channel's id.
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        assertEquals(1, channels.size());
        ContentValues channel = channels.get(0);
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE));
        assertEquals(context.getString(R.string.channel_title), channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME));
        assertEquals(LINK + "splash", channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI));
        assertTrue(provider.logo(channel.getAsLong("_id")).length() > 0);

        // Five previews from the video list. The first belongs to the channel above, and its 75000
        // ms equals 1 min 15 s, matching the duration format checked in the last test.
        List<ContentValues> previews = rows(TvContract.PreviewPrograms.CONTENT_URI);
        assertEquals(5, previews.size());
        ContentValues first = previews.get(0);
        assertEquals(channel.getAsLong("_id"), first.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
        assertEquals("Evening bulletin", first.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        assertEquals(75000, (int) first.getAsInteger(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS));
        assertEquals(LINK + "video/v1001", first.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI));
        assertTrue(first.getAsString(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI).contains("red_537x300"));
        assertTrue(first.getAsString(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI).endsWith("v1001.m3u8"));
        assertFalse(first.getAsString(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION).isEmpty());
        // Watch-next holds two programs, in this order.
        assertEquals(List.of("Evening bulletin", "Morning headlines"), titles(TvContract.WatchNextPrograms.CONTENT_URI));
    }

    @Test
    public void theAppStartDoesTheSameCheckOnce() {
        // create() alone is enough to start the check. The second start, once the main looper is
        // idled, must leave one channel, so a channel that already exists is not made again.
        Robolectric.buildActivity(SplashActivity.class).create();
        TestHost.idleUntil(() -> rows(TvContract.PreviewPrograms.CONTENT_URI).size() == 5);
        assertEquals(15 * 60 * 1000, job().getIntervalMillis());
        Robolectric.buildActivity(SplashActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(TvContract.Channels.CONTENT_URI).size());
    }

    @Test
    public void bootSchedulesTheJobAndCreatesTheChannel() {
        broadcastAndWait(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(15 * 60 * 1000, job().getIntervalMillis());
        assertEquals(1, rows(TvContract.Channels.CONTENT_URI).size());
        assertEquals(5, rows(TvContract.PreviewPrograms.CONTENT_URI).size());
    }

    @Test
    public void theRefreshJobRebuildsTheProgramsFromTheVideoList() {
        // Stores channel id 7 where the app keeps its channel id, so the job works on that
        // channel; "Yesterday" is a leftover preview the rebuild must drop.
        Utils.saveLongToPrefs(context, "channelsFile", "channel_id", 7);
        ContentValues stale = new ContentValues();
        stale.put(TvContract.PreviewPrograms.COLUMN_TITLE, "Yesterday");
        context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, stale);

        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // Job id 1 matches the id job() looks up; the other arguments are left empty.
        JobParameters params = new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);
        // True from onStartJob means the job goes on in the background. The test then waits until
        // jobFinished is called; no reschedule request means the job reported success.
        assertTrue(service.onStartJob(params));
        TestHost.idleUntil(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        List<String> titles = titles(TvContract.PreviewPrograms.CONTENT_URI);
        assertEquals(5, titles.size());
        assertFalse(titles.contains("Yesterday"));
        // The last of the five rebuilt previews carries the stored channel id 7.
        assertEquals(7, (long) rows(TvContract.PreviewPrograms.CONTENT_URI).get(4).getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
        assertEquals(2, rows(TvContract.WatchNextPrograms.CONTENT_URI).size());
    }

    @Test
    public void programsTheUserRemovedStayOutOfTheNextRebuild() {
        // The user removes the "Evening bulletin" preview and the second watch-next program. The
        // added-to-watch-next broadcast is only logged.
        broadcastAndWait(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS));
        List<String> watchNext = titles(TvContract.WatchNextPrograms.CONTENT_URI);
        long previewId = Long.parseLong(programId(TvContract.PreviewPrograms.CONTENT_URI, "Evening bulletin"));
        long watchNextId = Long.parseLong(programId(TvContract.WatchNextPrograms.CONTENT_URI, watchNext.get(1)));
        context.sendBroadcast(new Intent(TvContract.ACTION_PREVIEW_PROGRAM_BROWSABLE_DISABLED)
                .setPackage(context.getPackageName()).putExtra(TvContract.EXTRA_PREVIEW_PROGRAM_ID, previewId));
        context.sendBroadcast(new Intent(TvContract.ACTION_WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED)
                .setPackage(context.getPackageName()).putExtra(TvContract.EXTRA_WATCH_NEXT_PROGRAM_ID, watchNextId));
        context.sendBroadcast(new Intent(TvContract.ACTION_PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT)
                .setPackage(context.getPackageName()).putExtra(TvContract.EXTRA_PREVIEW_PROGRAM_ID, previewId)
                .putExtra(TvContract.EXTRA_WATCH_NEXT_PROGRAM_ID, watchNextId));
        shadowOf(Looper.getMainLooper()).idle();
        // The id is matched with a space on each side, so an id such as 1 cannot match inside 12.
        assertTrue(ShadowLog.getLogsForTag("ChannelCallbackReceiver").stream()
                .anyMatch(log -> log.msg.contains("added to watch next") && log.msg.contains(" " + previewId + " ")));

        // The rebuild must leave out both removed programs. Four previews remain, and watch-next
        // keeps its first program while the removed one is replaced.
        Utils.addPrograms(context);
        TestHost.idleUntil(() -> rows(TvContract.PreviewPrograms.CONTENT_URI).size() == 4);
        assertFalse(titles(TvContract.PreviewPrograms.CONTENT_URI).contains("Evening bulletin"));
        List<String> watchNextNow = titles(TvContract.WatchNextPrograms.CONTENT_URI);
        assertEquals(2, watchNextNow.size());
        assertEquals(watchNext.get(0), watchNextNow.get(0));
        assertFalse(watchNextNow.contains(watchNext.get(1)));
    }

    @Test
    public void aProgramsLinkPlaysItsVideoAndTheChannelsLinkOpensTheSplash() {
        // Both the second watch-next program's link and the channel's app link must resolve to
        // SplashActivity.
        broadcastAndWait(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS));
        ContentValues program = rows(TvContract.WatchNextPrograms.CONTENT_URI).get(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(program.getAsString(TvContract.WatchNextPrograms.COLUMN_INTENT_URI)));
        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "splash"));
        for (Intent intent : new Intent[] {link, appLink}) {
            assertEquals(SplashActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }

        // With a program link the splash finishes at once and starts the player with that one
        // video. Here that is v1002, the second watch-next program after "Evening bulletin"
        // (v1001), and the player's first playlist file is its HLS playlist.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).create().get();
        assertTrue(splash.isFinishing());
        Intent play = shadowOf(splash).getNextStartedActivity();
        Item item = ((ArrayList<Item>) play.getBundleExtra("data").getSerializable("array_items")).get(0);
        assertEquals("v1002", item.getId());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertTrue(player.getmPlayer().getPlaylist().get(0).getFile().endsWith("v1002.m3u8"));

        // With the channel's app link the splash neither finishes nor starts anything; it stays
        // for its video, as on a normal launch.
        SplashActivity opened = Robolectric.buildActivity(SplashActivity.class, appLink).create().get();
        assertFalse(opened.isFinishing());
        assertNull(shadowOf(opened).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrFailedVideoListLeavesTheChannelAsItIs() {
        // The channel is filled first. Then no list, a list never given items, and an empty list
        // are each passed straight to addPrograms, and the counts must stay 5 and 2. The checks
        // run without idling, right after each call.
        broadcastAndWait(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS));
        Videos empty = new Videos();
        empty.setContentItems(new ArrayList<>());
        for (Videos videos : new Videos[] {null, new Videos(), empty}) {
            Utils.addPrograms(context, videos);
            assertEquals(5, rows(TvContract.PreviewPrograms.CONTENT_URI).size());
            assertEquals(2, rows(TvContract.WatchNextPrograms.CONTENT_URI).size());
        }
    }

    @Test
    public void theDurationIsReadAsHoursMinutesSeconds() {
        // 1 h 2 min 3 s = 3600000 + 120000 + 3000 = 3723000 ms. A fourth field of 000 leaves
        // "00:01:15:000" at 75000 ms (1 min 15 s).
        assertEquals(3723000, Utils.convertDurationToMillis("01:02:03"));
        assertEquals(75000, Utils.convertDurationToMillis("00:01:15:000"));
    }
}
