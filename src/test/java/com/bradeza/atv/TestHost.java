package com.bradeza.atv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.stubs.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host's part of runs and tests: the backend replacement, started once per JVM and shared by
 * every test (Retrofit delivers its callbacks on the main looper as on a device), the splash
 * video's end, and following the app from SplashActivity to HomePageActivity2.
 */
public final class TestHost {

    private TestHost() {
    }

    public static synchronized String startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        String base = System.getProperty("atv.api.base");
        if (base == null) {
            try {
                base = BackendServer.start(0).baseUrl();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("atv.api.base", base);
        }
        return base;
    }

    /**
     * Runs the action with the app on a backend that answers each path with the given body (404
     * for null; a body that isn't JSON fails the call), then puts the backend replacement back.
     */
    public static void withBackend(Function<String, String> answer, Runnable action) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = answer.apply(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = startBackend();
        Field retrofit = RetroClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        try {
            retrofit.set(null, null);
            System.setProperty("atv.api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            action.run();
        } finally {
            retrofit.set(null, null);
            System.setProperty("atv.api.base", base);
            server.stop(0);
        }
    }

    /** Runs the main looper until the condition holds (the network answers in real time). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Makes one RetroClient call and waits for its answer. */
    public static <T> Response<T> call(Consumer<Callback<T>> request) {
        AtomicReference<Response<T>> response = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> r) {
                response.set(r);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                failure.set(t);
            }
        });
        idleUntil(() -> response.get() != null || failure.get() != null);
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return response.get();
    }

    /** The host's part at the splash: its video ends (Robolectric's VideoView plays nothing). */
    public static void endSplashVideo(SplashActivity splash) {
        shadowOf((VideoView) splash.findViewById(R.id.vid_view)).getOnCompletionListener().onCompletion(null);
    }

    /** Starts the app at SplashActivity and follows it to HomePageActivity2, with the home rows. */
    public static ActivityController<HomePageActivity2> startHome() {
        startBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        endSplashVideo(splash);
        idleUntil(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        ActivityController<HomePageActivity2> controller = Robolectric.buildActivity(HomePageActivity2.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
