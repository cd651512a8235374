package com.bradeza.atv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.bradeza.atv.dto.AudioClip;
import com.bradeza.atv.services.RadioStreamingService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's audio part, for the tests of the audio screens: Robolectric only records the app's
 * startService calls, so they are handed to RadioStreamingService as the platform would, the
 * audio output plays at the clock's pace, and Firebase's servers keep the events the app logs.
 */
public abstract class AudioHost {

    /**
     * The host's audio output. Robolectric's AudioTrack counts all that is written as played, so
     * ExoPlayer would end a clip as soon as it is ready; this one plays it at the clock's pace, as
     * a device does.
     */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        @RealObject
        AudioTrack track;
        long playingSince = -1;

        @Implementation
        protected void play() {
            super.play();
            if (playingSince < 0) {
                playingSince = SystemClock.uptimeMillis();
            }
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            long played = playingSince < 0 ? 0 : (SystemClock.uptimeMillis() - playingSince) * track.getSampleRate() / 1000;
            return (int) Math.min(super.getPlaybackHeadPosition(), played);
        }
    }

    /** Firebase's servers: the events the app logs, as "name action label", and " / podcast" if any. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        static List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(name + " " + params.getString("action") + " " + params.getString("label")
                    + (params.containsKey("podcast_name") ? " / " + params.getString("podcast_name") : ""));
        }
    }

    ServiceController<RadioStreamingService> service;
    /** The service starts the app made, as "ACTION clip-id" (the clip's id, or the live radio URL). */
    List<String> starts = new ArrayList<>();
    Intent lastStart;

    @Before
    public void clearEvents() {
        Analytics.events.clear();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The platform's part: the app's startService intents reach the service; stopSelf ends it. */
    void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            AudioClip clip = (AudioClip) intent.getSerializableExtra("AUDIO_CLIP_OBJ");
            starts.add(intent.getAction().replaceAll(".*\\.", "") + " " + (clip != null ? clip.getId() : intent.getStringExtra("LIVE_RADIO_URL_KEY")));
            lastStart = intent;
            if (service == null) {
                service = Robolectric.buildService(RadioStreamingService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, starts.size());
            stopIfStopped();
        }
        stopIfStopped();
    }

    void stopIfStopped() {
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    /** Lets ms pass on the main looper's clock, the players' threads keeping up in real time. */
    void play(long ms) {
        for (long t = 0; t < ms; t += 50) {
            deliverServiceStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        deliverServiceStarts();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Plays on until the condition holds. */
    void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            play(50);
        }
    }
}
