/*
 * Holds app-wide constant values: string keys and labels, numeric limits, font file paths under a
 * sky-fonts folder, and a few enums and nested constant groups. Every field in an interface is
 * implicitly public, static and final, so callers read them directly as AppConstants.NAME without
 * implementing the interface. The nested enums and the nested interface are likewise implicitly
 * static.
 */
package com.bradeza.atv.utils;

import java.util.ArrayList;

public interface AppConstants {
    String WEB_SITE_BASE_URL = "https://www.bradeza.com/";
    String IS_FROM_LIVE_RADIO = "IS_FROM_LIVE_RADIO";
    String RAIL_TYPE = "";
    String RADIO_PROGRESS_STATUS = "radio.service.progress";
    String RADIO_PROGRESS_VALUE = "radio.service.value";
    String RADIO_MEDIA_CONTROLS_KEY = "radio.controls.key";
    String RADIO_MEDIA_CONTROLS_PLAY_KEY = "radio.controls.play.key";
    String RADIO_MEDIA_CONTROLS_PAUSE_KEY = "radio.controls.pause.key";
    String RADIO_ERROR_KEY = "radio.error.key";
    String RADIO_READY_KEY = "radio.ready.key";
    String RADIO_STATUS_KEY = "radio.status.key";
    String EVENT_KEY = "EVENT_KEY";
    String ITEM_KEY = "ITEM_KEY";
    String IS_FROM_AUDIO_ClIP = "IS_FROM_AUDIO_ClIP";
    String AUDIO_CLIP = "audio_clip";
    String RADIO_PROGRAM_OBJ = "radio_program_obj";
    String RADIO_PROGRAM_URL = "radio_program_url";
    String RADIO_PROGRAM_INFO_OBJ = "radio_program_info_obj";
    String RADIO_PROGRAM_DETAILS = "radio_program_details";
    String RADIO_PROGRAM_ID = "radio_program_id";
    String RADIO_PROGRAM_INDEX = "radio_program_index";
    String RADIO_PROGRAM_SEEKER = "radio_program";
    String PODCAST_OBJ = "PODCAST_OBJ";
    String AUDIO_CLIPS = "AUDIO_CLIPS";
    String AUDIO_CLIP_INDEX = "AUDIO_CLIP_INDEX";
    String LIVE_EVENT_OBJECT_KEY = "LIVE_EVENT_OBJECT_KEY";
    String LIVE_STREAM_KEY = "live_stream";
    String BROADCAST_IS_FROM_VERTICAL = "stream.broadcast";
    String BROADCAST_KEY = "radio.service.broadcast";
    String MAIN_OBJECT_KEY = "MAIN_OBJECT_KEY";
    String EPISODE_KEY = "EPISODE_KEY";
    String RADIO_PROGRAM_PREVIOUS = "Previous";
    String RADIO_PROGRAM_NEXT = "Next";
    String LIVE_RADIO_URL_KEY = "LIVE_RADIO_URL_KEY";
    String LIVE_URL_KEY = "LIVE_URL_KEY";
    String LIVE_RADIO_KEY = "LIVE_RADIO_KEY";
    String OTT_LIVE_IMAGE_KEY = "OTT_LIVE_IMAGE_KEY";
    String OTT_LIVE_TEXT_KEY = "OTT_LIVE_TEXT_KEY";
    /**
     * The double-brace form creates an anonymous ArrayList subclass whose instance initializer
     * adds the four entries in order, so index 0 is HOME and index 3 is PODCASTS.
     */
    ArrayList<String> itemTypeArr = new ArrayList<String>() {{
        add("HOME");
        add("TV_PROGRAM");
        add("RADIO_STREAM");
        add("PODCASTS");
    }};
    String WATCH_NEXT_IDS = "watch_next_ids";
    String RADIO_PAUSE = "Pause";
    String RADIO_STOP = "Stop";
    String RADIO_PLAY = "Play";
    String PODCAST_KEY = "PODCAST_KEY";
    /**
     * pageSize, railElementLimit and loadMore are compile-time constants, so javac inlines their
     * values into every class that reads them, and changing one requires recompiling those
     * callers.
     */
    int pageSize = 10;
    int railElementLimit = 100;
    boolean loadMore = true;
    String nameId = "nameId";
    String channelsFile = "channelsFile";
    String programsFile = "programsFile";
    String watchNowFile = "watchNowFile";
    String removedByUserPrograms = "removedByUserPrograms";
    String removedFromWatchNext = "removedFromWatchNext";
    String REST_INFO_JSON_NAME = "info.json";
    String REST_INFO_KEY = "REST_INFO_KEY";
    String PARSELY_KEY = "PARSELY_KEY";
    String PARSLEY_URL = "bradeza.com";
    String PROGRAM_EPISODE_TAG = "PROGRAM_EPISODE_TAG";
    String PODCAST_DETAIL_TAG = "PODCAST_DETAIL_TAG";
    String AUDIO_CLIP_DETAIL_TAG = "AUDIO_CLIP_DETAIL_TAG";
    String FONT_HELVETICA_BOLD = "sky-fonts/HelveticaNeueW23forSKY-Bd.ttf";
    String FONT_HELVETICA_REGULAR = "sky-fonts/HelveticaNeueW23forSKY-Reg.ttf";
    String FONT_HELVETICA_LIGHT = "sky-fonts/HelveticaNeueW23forSKY-Lig.ttf";
    String LIVESTREAM_JWPLAYER_MEDIA_ID = "UdwAPpvV";
    String RADIO_EVENT_KEY = "radio_stream";
    String LIVE_EVENT_KEY = "live_event";
    String VIDEO_EVENT_KEY = "video";
    String PODCAST_ANALYTICS_KEY = "podcast";
    String EPISODE_EVENT_KEY = "episode";

    enum ComponentType {
        LIVE_STREAM, RAIL
    }

    /**
     * ordinal() follows declaration order, so LATEST_VIDEOS is 0 and PODCAST is 4; adding entries
     * anywhere but the end shifts the later ordinals.
     */
    enum RailType {
        LATEST_VIDEOS, LATEST_EPISODES, MOST_POPULAR_VIDEOS, TV_SHOWS, PODCAST
    }

    /**
     * These are plain int codes rather than an enum: the values run from 1 to 6 and each is used
     * once, so callers can compare or switch on them as ints.
     */
    interface ProgramElementType {
        int FIRST_ROW = 1;
        int FIRST_ROW_EDGE = 4;
        int LAST_ROW = 5;
        int REGURLAR_ELEMENT = 3;
        int EDGE_ELEMENT_FIRST = 6;
        int EDGE_ELEMENT_LAST = 2;
    }

    /**
     * These four constants are enum values, separate from the strings held in itemTypeArr.
     */
    enum ItemType {
        VIDEO, PROGRAM, PROGRAM_EPISODE, PODCAST_SHOW
    }
}
