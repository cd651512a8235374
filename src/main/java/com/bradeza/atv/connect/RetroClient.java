/*
 * Static entry point for the app's REST calls: each public method first makes sure a shared
 * Retrofit service exists, then starts an asynchronous call whose result or failure goes to the
 * caller's callback. The service is built once, on the first call to any method, with logging,
 * 60-second timeouts and a caching interceptor, and every later call reuses it. Methods take the
 * interface's paging arguments and pass them on in the order the service declares, which is not
 * the same order in every method.
 */
package com.bradeza.atv.connect;

import com.bradeza.atv.BuildConfig;
import com.bradeza.atv.dto.AudioClips;
import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.Podcasts;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.dto.Programs;
import com.bradeza.atv.dto.Rails;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.dto.Videos;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {

    /**
     * Created lazily by getInstance and kept for the life of the process; the public methods read
     * it directly, so each must call getInstance before touching it.
     */
    static RetrofitService retrofit;

    public static void getRails(Callback<Rails> callback) {
        getInstance();
        retrofit.getRails().enqueue(callback);
    }

    public static void getRestInfo(Callback<RestInfo> callback) {
        getInstance();
        retrofit.getInfo().enqueue(callback);
    }

    /**
     * Builds the service only when the field is still null; otherwise it returns the existing one
     * unchanged, so the client setup below runs just once per process.
     */
    private static RetrofitService getInstance() {
        if (retrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and full request and response bodies for every call.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
            // Each of the read and connect timeouts is 60 seconds, so a stalled connection reaches
            // the callback's failure path after at most a minute per phase.
            okClientBuilder.readTimeout(60, TimeUnit.SECONDS);
            okClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            okClientBuilder.addInterceptor(interceptor);


            // Added after the logging interceptor, so the logger only sees the original request
            // and the final response; a retried request made inside the cache interceptor is not
            // logged on its own.
            okClientBuilder.addInterceptor(provideCacheInterceptor());

            // Service paths start with "/", so they replace the "/rest/" part of this base URL
            // rather than being appended to it. The system property "atv.api.base" points runs and
            // tests at another backend.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("atv.api.base", BuildConfig.API_BASE))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClientBuilder.build())
                    .build()
                    .create(RetrofitService.class);
        }
        return retrofit;
    }

    public static void getMainPage(Callback<Main> callback) {
        getInstance();
        retrofit.getMainPageData().enqueue(callback);
    }

    /**
     * Page size comes before offset here, matching the service's query order, for example pageSize
     * 20 and offset 40 requests the third page of 20.
     */
    public static void getLatestVideos(Callback<Videos> callback, int pageSize, int offset) {
        getInstance();
        retrofit.getLatestVideos(pageSize, offset).enqueue(callback);
    }

    public static void getMostPopularVideos(Callback<Videos> callback, int pageSize, int offset) {
        getInstance();
        retrofit.getMostPopularVideos(pageSize, offset).enqueue(callback);
    }

    public static void getLatestEpisodes(Callback<Videos> callback) {
        getInstance();
        retrofit.getLatestEpisodes().enqueue(callback);
    }

    public static void getTvPrograms(Callback<Programs> callback) {
        getInstance();
        retrofit.getTvPrograms().enqueue(callback);
    }

    public static void getTvProgramsHome(Callback<Videos> callback) {
        getInstance();
        retrofit.getTvProgramsHome().enqueue(callback);
    }

    public static void getPodcasts(Callback<Podcasts> callback) {
        getInstance();
        retrofit.getPodcasts().enqueue(callback);
    }

    public static void getPodCastRails(Callback<Videos> callback) {
        getInstance();
        retrofit.getPodcastsForRail().enqueue(callback);
    }

    /**
     * Offset comes before page size here, unlike getLatestVideos; programTag is placed in the URL
     * path.
     */
    public static void getProgramDetails(String programTag, int offset, int pageSize, Callback<ProgramEpisodes> callback) {
        getInstance();
        retrofit.getProgramDetail(programTag, offset, pageSize).enqueue(callback);
    }

    public static void getAudioClips(String programTag, int offset, int pageSize, Callback<AudioClips> callback) {
        getInstance();
        retrofit.getAudioClips(programTag, offset, pageSize).enqueue(callback);
    }

    /**
     * Only a page size is sent; the list endpoint takes no offset, so this always asks for the
     * first page.
     */
    public static void getVideosList(int pageLength, Callback<Videos> callback) {
        getInstance();
        retrofit.getVideosList(pageLength).enqueue(callback);
    }

    // Re-requests with a two-minute max-age when the server response forbids or lacks caching.
    private static Interceptor provideCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // The first attempt goes out with the request exactly as the caller built it.
                Response response = chain.proceed(request);

                String cacheControl = response.header("Cache-Control");

                // Matching is by substring, so any header that contains one of these directives
                // anywhere triggers the retry, and a response with no Cache-Control header at all
                // does too.
                if (cacheControl == null
                        || cacheControl.contains("no-store")
                        || cacheControl.contains("no-cache")
                        || cacheControl.contains("must-revalidate")
                        || cacheControl.contains("max-stale=0")) {

                    CacheControl cc = new CacheControl.Builder()
                            .maxAge(2, TimeUnit.MINUTES)
                            .build();

                    // The new request carries a Cache-Control header with max-age of 120 seconds;
                    // everything else about the request is copied.
                    request = request.newBuilder()
                            .cacheControl(cc)
                            .build();

                    // The first response is closed before the second call, so its connection and
                    // body are released; its body is never read by the caller.
                    response.close();
                    return chain.proceed(request);
                } else {
                    return response;
                }
            }
        };
    }
}
