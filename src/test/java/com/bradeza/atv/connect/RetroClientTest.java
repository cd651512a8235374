/*
 * Calls each RetroClient endpoint against the shared backend and checks how the answers parse.
 * TestHost.call makes the request and runs the main looper until Retrofit's callback arrives. Some
 * tests point the atv.api.base property at another server and clear RetroClient.retrofit so that
 * the next call builds its client on that base. tearDown undoes both, so a later test builds its
 * client on the shared backend again.
 */
package com.bradeza.atv.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradeza.atv.BuildConfig;
import com.bradeza.atv.TestHost;
import com.bradeza.atv.dto.AudioClips;
import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.dto.Videos;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetroClientTest {

    /**
     * Base URL of the shared backend. Media URLs in its answers start with it, because it writes
     * its own base into the data.
     */
    String base;

    @Before
    public void setUp() {
        base = TestHost.startBackend();
    }

    /**
     * Restores the base a test may have cleared or redirected, and drops the cached client that
     * was built on it.
     */
    @After
    public void tearDown() {
        System.setProperty("atv.api.base", base);
        RetroClient.retrofit = null;
    }

    @Test
    public void settingsAndMainPageParse() {
        RestInfo info = TestHost.<RestInfo>call(RetroClient::getRestInfo).body();
        assertTrue(info.isAppParselyAnalytics());
        assertTrue(info.getLiveStream().getLiveStreamUrl().get(0).getUrl().startsWith(base));
        // Date.getYear counts years from 1900, hence the subtraction.
        assertEquals(2026 - 1900, info.getLastRecievedDate().getYear());

        Main main = TestHost.<Main>call(RetroClient::getMainPage).body();
        assertEquals(5, main.getMenuItems().size());
        assertEquals("home", main.getMenuItems().get(0).getType());
        assertEquals("LIVE_STREAM", main.getMenuItems().get(0).getSection().getComponents().get(0).getComponentType());
        assertEquals("radio", main.getMenuItems().get(0).getSection().getComponents().get(0).getEvents().get(1).getTitle());
        assertEquals(10, main.getMenuItems().get(0).getSection().getComponents().get(1).getItems().size());
    }

    @Test
    public void railPagesUntilTheEnd() {
        // The latest-videos rail holds 14 videos. Offset 0 with page size 10 has more (0 + 10 <
        // 14), while offset 10 gives the last 4 and no more (10 + 10 >= 14).
        Videos first = TestHost.<Videos>call(cb -> RetroClient.getLatestVideos(cb, 10, 0)).body();
        assertEquals("v1001", first.getItems().get(0).getId());
        assertTrue(first.isHasMore());
        Videos second = TestHost.<Videos>call(cb -> RetroClient.getLatestVideos(cb, 10, 10)).body();
        assertEquals(4, second.getItems().size());
        assertEquals("v1011", second.getItems().get(0).getId());
        assertFalse(second.isHasMore());
    }

    @Test
    public void programEpisodesPageByNameId() {
        // 15 episodes: a page of 12 with more (0 + 12 < 15), then 3 with none (12 + 12 >= 15).
        ProgramEpisodes first = TestHost.<ProgramEpisodes>call(cb -> RetroClient.getProgramDetails("morning-show", 0, 12, cb)).body();
        assertEquals(12, first.getContentItems().size());
        assertTrue(first.isHasMore());
        ProgramEpisodes second = TestHost.<ProgramEpisodes>call(cb -> RetroClient.getProgramDetails("morning-show", 12, 12, cb)).body();
        assertEquals(3, second.getContentItems().size());
        assertFalse(second.isHasMore());
        assertTrue(second.getContentItems().get(0).getVideoUrl().get(0).getUrl().startsWith(base));

        // An unknown nameId gets a 404. Retrofit still calls onResponse for it, with a null body,
        // so call() returns the response instead of failing.
        Response<ProgramEpisodes> unknown = TestHost.call(cb -> RetroClient.getProgramDetails("no-such-program", 0, 12, cb));
        assertEquals(404, unknown.code());
        assertNull(unknown.body());
    }

    @Test
    public void podcastClipsAndVideoList() {
        AudioClips clips = TestHost.<AudioClips>call(cb -> RetroClient.getAudioClips("tech-talk", 0, 12, cb)).body();
        assertEquals(12, clips.getAudioClips().size());
        assertTrue(clips.isHasMore());
        assertTrue(clips.getAudioClips().get(0).getUrl().startsWith(base));

        // The count 5 is passed to the video-list call, and the backend returns at most that many.
        Videos videos = TestHost.<Videos>call(cb -> RetroClient.getVideosList(5, cb)).body();
        assertEquals(5, videos.getContentItems().size());
    }

    @Test
    public void withoutTheSettingTheApiBaseIsUsed() throws Exception {
        // With no client and no property, the private getInstance falls back to
        // BuildConfig.API_BASE. The expected URL removes "rest/" and appends "rest/info.json", so
        // it holds whether or not API_BASE already ends in "rest/". Only the request is built;
        // nothing is sent.
        RetroClient.retrofit = null;
        System.clearProperty("atv.api.base");
        Method getInstance = RetroClient.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        RetrofitService service = (RetrofitService) getInstance.invoke(null);
        assertEquals(BuildConfig.API_BASE.replace("rest/", "") + "rest/info.json", service.getInfo().request().url().toString());
    }

    @Test
    public void anAnswerWithoutCachingIsAskedForAgain() throws Exception {
        // Counts requests. Only the first answer to a path without "main" lacks a Cache-Control
        // header, so info is expected to be asked for twice and the main page once.
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (requests.incrementAndGet() > 1 || exchange.getRequestURI().getPath().contains("main")) {
                exchange.getResponseHeaders().set("Cache-Control", "max-age=60");
            }
            // 2 is the byte length of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // Clears the cached client so this server's base is used; tearDown puts the shared one
            // back.
            RetroClient.retrofit = null;
            System.setProperty("atv.api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            TestHost.call(RetroClient::getRestInfo);
            assertEquals(2, requests.get());
            requests.set(0);
            TestHost.call(RetroClient::getMainPage);
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
