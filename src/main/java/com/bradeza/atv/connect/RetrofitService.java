/*
 * Declares the HTTP GET endpoints that RetroClient calls, each returning a Retrofit Call whose
 * JSON body Gson turns into the named dto type. All paths begin with "/", so they resolve against
 * the host of the base URL and not under its path. Query and path parameters are filled from the
 * method arguments at call time.
 */
package com.bradeza.atv.connect;

import com.bradeza.atv.dto.AudioClips;
import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.Podcasts;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.dto.Programs;
import com.bradeza.atv.dto.Rails;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.dto.Videos;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitService {

    @GET("/rest/v2/ott/sections.json")
    Call<Rails> getRails();


    @GET("/rest/info.json")
    Call<RestInfo> getInfo();

    /**
     * The homeComponents value is fixed in the path and not chosen by callers.
     */
    @GET("/rest/v2/ott/main.json?homeComponents=6")
    Call<Main> getMainPageData();

    @GET("/rest/v2/ott/raildata/LATEST_VIDEOS.json")
    Call<Videos> getLatestVideos(@Query("pageSize") int pageSize, @Query("offset") int offset);

    @GET("/rest/v2/ott/raildata/MOST_POPULAR_VIDEOS.json")
    Call<Videos> getMostPopularVideos(@Query("pageSize") int pageSize, @Query("offset") int offset);

    @GET("/rest/v2/ott/raildata/LATEST_EPISODES.json")
    Call<Videos> getLatestEpisodes();

    /**
     * Same path as getTvProgramsHome; the one response is parsed into Programs here and into
     * Videos there, so each type only picks up the JSON keys it has fields for.
     */
    @GET("/rest/v2/ott/programs.json")
    Call<Programs> getTvPrograms();

    @GET("/rest/v2/ott/programs.json")
    Call<Videos> getTvProgramsHome();

    @GET("/rest/v2/ott/podcast.json")
    Call<Podcasts> getPodcasts();

    @GET("/rest/v2/ott/raildata/PODCAST.json")
    Call<Videos> getPodcastsForRail();

    /**
     * The program tag fills the {nameID} segment; Retrofit URL-encodes it, so a tag with spaces or
     * slashes still yields a single path segment.
     */
    @GET("/rest/v2/ott/episodes/{nameID}.json")
    Call<ProgramEpisodes> getProgramDetail(@Path("nameID") String programTag, @Query("offset") int offset, @Query("pageSize") int pageSize);

    /**
     * Same argument order as getProgramDetail, offset before page size, but under the radio path
     * and parsed into AudioClips.
     */
    @GET("/rest/v2/ott/radio/episodes/{nameID}.json")
    Call<AudioClips> getAudioClips(@Path("nameID") String programTag, @Query("offset") int offset, @Query("pageSize") int pageSize);

    @GET("/rest/v2/ott/video-list.json")
    Call<Videos> getVideosList(@Query("pageSize") int pageSize);

}
