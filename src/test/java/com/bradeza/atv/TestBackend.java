package com.bradeza.atv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradeza.atv.stubs.BackendServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The backend replacement, started once per JVM and shared by every test; Retrofit delivers its
 * callbacks on the main looper as on a device.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static synchronized String start() {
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
}
