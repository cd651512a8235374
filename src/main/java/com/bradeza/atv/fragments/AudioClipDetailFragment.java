/*
 * Shows one podcast audio clip on a screen driven by remote keys: a poster, the clip's title,
 * summary and date, a play/pause button, a wave animation and a 0–100 seek bar. Playback runs in
 * the shared RadioStreamingService.instance. Play and pause go through
 * HomePageActivity2.switchOnOrOffRadio, while seeks call the service directly. The host must run
 * onCreateView before it calls updateUI, refreshUI, updateSeekbar or isMediaEventConsumed, because
 * those methods use the views bound there. Every control path compares the service's current clip
 * id with this fragment's clip id, so that it only acts on the clip shown here.
 */
package com.bradeza.atv.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.AudioClip;
import com.bradeza.atv.dto.Podcast;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.utils.Config;
import com.bradeza.atv.utils.Utils;

import java.util.ArrayList;

public class AudioClipDetailFragment extends Fragment {
    /**
     * Holds a percentage of Config.durationFoClip, not a time, so each read or write scales by
     * durationFoClip / 100.
     */
    SeekBar seekBar;
    int screenHeight;
    int screenWidth;
    RestInfo restInfo;
    TextView clipDurationTxt, clipTitleTxt, clipSummaryTxt, podcastNameTxt, seekbarText;
    ImageView posterImage, animImage;
    ImageButton playPauseBtn;
    View audioInfoLayout;
    AnimationDrawable radioAnim;
    AudioClip audioClip;
    ArrayList<AudioClip> audioClips = new ArrayList<>();
    /**
     * Used to load images with Glide, and cast to HomePageActivity2 to start or stop playback and
     * to log analytics.
     */
    Context context;
    Podcast podcast;
    /**
     * Never read here; it is only passed on to every switchOnOrOffRadio call.
     */
    int position;
    /**
     * Used only as the size asked of the image server; the poster's on-screen size is set
     * separately in onCreateView.
     */
    int bannerImageWidth;
    int bannerImageHeight;
    int itemWidth;


    public AudioClipDetailFragment() {

    }

    /**
     * Supplies all the state that onCreateView reads: podcast, audioClip, context and screenWidth
     * are dereferenced or used there.
     */
    public AudioClipDetailFragment(Context context, Podcast podcast, AudioClip audioClip, int position, RestInfo restInfo,
                                   int screenHeight, int screenWidth, int itemWidth) {
        this.context = context;
        this.podcast = podcast;
        this.restInfo = restInfo;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.audioClip = audioClip;
        this.itemWidth = itemWidth;
        this.position = position;

        // The requested banner is 40% of the screen wide at a 0.56 height ratio. For example, a
        // screenWidth of 1920 gives 768, and 768 * 0.56 = 430.08, which truncates to 430.
        this.bannerImageWidth = (int) (this.screenWidth * 0.4);
        this.bannerImageHeight = (int) (this.bannerImageWidth * 0.56);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        String posterUrl = null;
        // Inflates with a null parent, so layout params come from the root layout's defaults; the
        // sizes below overwrite width and height directly.
        View view = inflater.inflate(R.layout.audio_clip_detail, null);
        seekBar = view.findViewById(R.id.seek_bar);
        clipTitleTxt = view.findViewById(R.id.clip_title_txt);
        posterImage = view.findViewById(R.id.clip_poster_img);
        clipSummaryTxt = view.findViewById(R.id.clip_summary_txt);
        audioInfoLayout = view.findViewById(R.id.audio_clip_info_layout);
        podcastNameTxt = view.findViewById(R.id.podcast_name_txt);
        clipDurationTxt = view.findViewById(R.id.duration_text);
        seekbarText = view.findViewById(R.id.seekbar_textview);
        animImage = view.findViewById(R.id.wave_animation_img);

        playPauseBtn = view.findViewById(R.id.play_pause_button);
        playPauseBtn.setOnClickListener(onClickListener);

        // The wave image's drawable must be an AnimationDrawable, or this cast throws. updateUI
        // later starts and stops it.
        radioAnim = (AnimationDrawable) animImage.getDrawable();

        // Sizes are fractions of the screen width. With a width of 1920, the info panel is 1113
        // px, and the poster is 595 by 333 (595 * 0.56 = 333.2, truncated).
        audioInfoLayout.getLayoutParams().width = (int)(screenWidth*0.58f);
        posterImage.getLayoutParams().width = (int)(screenWidth *0.31f);
        posterImage.getLayoutParams().height = (int)(posterImage.getLayoutParams().width*0.56);

        animImage.getLayoutParams().width = (int)(screenWidth*0.31f);
        // Uses the same 31% width as the poster but a flatter 0.36 ratio, so a width of 595 gives
        // a height of 214.
        animImage.getLayoutParams().height = (int)(animImage.getLayoutParams().width*0.36);


        // With no media asset, posterUrl stays null and no image is loaded, so the poster view
        // keeps whatever its layout gives it.
        if (podcast.getRadioProgramMediaAsset() != null) {
            posterUrl = Utils.getMainImageURL(podcast.getRadioProgramMediaAsset().getUrl().getMainImage(), false, bannerImageWidth, bannerImageHeight);
        }
        if (posterUrl != null) {
            // Waits at most 4000 ms for the load and shows the loader drawable until the image
            // arrives.
            Glide.with(context)
                    .load(posterUrl)
                    .timeout(4000)
                    .centerCrop()
                    .placeholder(R.drawable.loader_big)
                    .into(posterImage);
        }
        clipTitleTxt.setText(audioClip.getHeadline());
        clipSummaryTxt.setText(audioClip.getSummary());
        podcastNameTxt.setText(podcast.getTitle());
        Utils.displayRelativeDate(audioClip.getDate(), clipDurationTxt);

        // Focus starts on the seek bar, so left and right keys move the playback position first.
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only when the service is in podcast mode and playing this same clip. Any
                // exception, such as a null clip from the service, is swallowed and the change is
                // ignored.
                try {
                    if (RadioStreamingService.instance != null) {
                        if (RadioStreamingService.instance.isPodcast) {
                            if (audioClip.getId().equalsIgnoreCase(RadioStreamingService.instance.getAudioClip().getId())) {
                                if (fromUser) {
                                    // Seeks only when the user moved the bar (fromUser); updateSeekbar
                                    // calls setProgress, which fires this listener with fromUser false,
                                    // so the guard keeps polling updates from seeking back. The
                                    // bar is a 0–100 percentage: with durationFoClip 120000 and progress
                                    // 25, the seek target is 30000.
                                    float prog = (float) Config.getInstance().durationFoClip * progress / 100f;
                                    RadioStreamingService.instance.seekTo((long) prog);
                                    seekBar.setProgress(progress);
                                }
                            }
                        }

                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return view;
    }



    /**
     * Toggles playback. If the service is playing or preparing this clip, playback is paused.
     * Otherwise playback starts for this clip at the seek bar's current percentage, which also
     * covers the case where a different clip is loaded.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RadioStreamingService.instance != null && RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId()) &&
                    (RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing || RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing)) {
                // The pause is sent only when the context is HomePageActivity2. The icon still
                // switches to play even when it is not.
                if (context instanceof HomePageActivity2) {
                    ((HomePageActivity2) context).switchOnOrOffRadio(false, podcast, audioClip, position);

                }
                playPauseBtn.setImageResource(R.drawable.play);
                // The analytics cast is not guarded by instanceof, but any failure, including a
                // ClassCastException, is caught, so logging is skipped and playback is unaffected.
                try {
                    Bundle bundlePodcast = new Bundle();
                    bundlePodcast.putString("action", "pause");
                    bundlePodcast.putString("label", audioClip.getHeadline());
                    bundlePodcast.putString("podcast_name", audioClip.getProgramName());
                    ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", bundlePodcast);
                } catch (Exception e) {

                }
            } else {
                if (context instanceof HomePageActivity2) {
                    // The start offset is durationFoClip * progress / 100. For example, 120000 at
                    // 25% gives 30000. If reading Config fails, prog stays 0 and playback starts
                    // from the beginning.
                    float prog = 0;
                    try {
                        prog = Config.getInstance().durationFoClip * seekBar.getProgress() / 100;
                    } catch (Exception e) {
                    }
                    ((HomePageActivity2) context).switchOnOrOffRadio(true, podcast, audioClip, position, prog);

                }
                // The icon changes right away, before the service reports its state; updateUI
                // later sets the icon from the real state.
                playPauseBtn.setImageResource(R.drawable.pause);

                try {
                    Bundle bundlePodcast = new Bundle();
                    bundlePodcast.putString("action", "play");
                    bundlePodcast.putString("label", audioClip.getHeadline());
                    bundlePodcast.putString("podcast_name", audioClip.getProgramName());
                    ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", bundlePodcast);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Maps a service state to the icon and the wave animation. Ended and Stopped stop the
     * animation; Playing and Preparing start it. Any other state leaves both unchanged.
     */
    public void updateUI(RadioStreamingService.State state) {

        if (state == RadioStreamingService.State.Ended || state == RadioStreamingService.State.Stopped) {
            radioAnim.stop();
            playPauseBtn.setImageResource(R.drawable.play);
        } else if (state == RadioStreamingService.State.Playing || state == RadioStreamingService.State.Preparing) {
            // Checks isRunning first, so repeated Playing updates do not restart the animation
            // from its first frame.
            if (!radioAnim.isRunning()) {
                radioAnim.start();
            }
            playPauseBtn.setImageResource(R.drawable.pause);
        }
    }

    /**
     * Swaps in a new clip and redraws its title, summary and date. The poster and podcast name are
     * left as they are, so the new clip is expected to belong to the same podcast.
     */
    public void refreshUI(AudioClip audioClip) {
        // Replacing the field matters: every later id comparison, in the listeners, the seek bar
        // and the media keys, uses this clip.
        this.audioClip = audioClip;
        clipTitleTxt.setText(audioClip.getHeadline());
        clipSummaryTxt.setText(audioClip.getSummary());
        Utils.displayRelativeDate(audioClip.getDate(), clipDurationTxt);

    }

    /**
     * Moves the bar and the time label to the service's current position. Nothing changes unless
     * the service exists and holds this clip, and errors are only printed.
     */
    public void updateSeekbar() {
        try {
            if (RadioStreamingService.instance != null) {
                if (audioClip != null) {
                    if (audioClip.getId().equalsIgnoreCase(RadioStreamingService.instance.getAudioClip().getId())) {
                        // Expresses the service position as a percentage of durationFoClip. The
                        // setProgress call below fires onProgressChanged with fromUser false, so
                        // it does not seek.
                        int progress = (int) ((float) (RadioStreamingService.instance.getProgress() / Config.getInstance().durationFoClip) * 100f);
                        seekBar.setProgress(progress);
                        // The label shows the total duration first, then the current position,
                        // each formatted by Utils.getFormattedString.
                        seekbarText.setText(Utils.getFormattedString(Config.getInstance().durationFoClip) + " / " + Utils.getFormattedString(RadioStreamingService.instance.getProgress()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Returns true only when the key was fully handled here. Keys that are not media-session keys,
     * key-down events and fast forward or rewind all return false, so the caller may still pass
     * them on.
     */
    public boolean isMediaEventConsumed(KeyEvent event) {
        if (Utils.isMediaSessionKey(event.getKeyCode())) {

            // Acts only on ACTION_UP, so a single press does not run the same action on both
            // key-down and key-up.
            if (event.getAction() == KeyEvent.ACTION_UP) {

                // Handles keys only when no service exists or the service is in podcast mode on
                // this clip. When another clip or the radio is playing, this method returns false
                // without acting.
                if (RadioStreamingService.instance == null || (RadioStreamingService.instance.isPodcast && RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId()))) {


                    // Stop and pause only act when this clip is playing or preparing. Otherwise
                    // the key falls through to the later checks, none of which match it, and false
                    // is returned.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {

                        if (RadioStreamingService.instance != null && RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId()) &&
                                (RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing || RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing)) {
                            if (context instanceof HomePageActivity2) {
                                ((HomePageActivity2) context).switchOnOrOffRadio(false, podcast, audioClip, position);
                            }
                            playPauseBtn.setImageResource(R.drawable.play);
                            try {
                                Bundle bundlePodcast = new Bundle();
                                bundlePodcast.putString("action", "pause");
                                bundlePodcast.putString("label", audioClip.getHeadline());
                                bundlePodcast.putString("podcast_name", audioClip.getProgramName());
                                ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", bundlePodcast);
                            } catch (Exception e) {

                            }
                            return true;
                        }

                    }

                    // A play key while this clip is already playing or preparing is consumed with
                    // no action. Otherwise playback starts at the seek bar's percentage, the same
                    // way the button does.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {

                        if (RadioStreamingService.instance != null && RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId()) &&
                                (RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing || RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing)) {
                            return true;
                        }

                        if (context instanceof HomePageActivity2) {
                            float prog = 0;
                            try {
                                prog = Config.getInstance().durationFoClip * seekBar.getProgress() / 100;
                            } catch (Exception e) {
                            }
                            ((HomePageActivity2) context).switchOnOrOffRadio(true, podcast, audioClip, position, prog);

                        }
                        playPauseBtn.setImageResource(R.drawable.pause);
                        try {
                            Bundle bundlePodcast = new Bundle();
                            bundlePodcast.putString("action", "play");
                            bundlePodcast.putString("label", audioClip.getHeadline());
                            bundlePodcast.putString("podcast_name", audioClip.getProgramName());
                            ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", bundlePodcast);
                        } catch (Exception e) {

                        }
                        return true;

                    }


                    // Toggles playback, like the play/pause button: pause when this clip is
                    // playing or preparing, otherwise start at the seek bar's offset.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // Logged at error level and fired on every play/pause key-up.
                        Log.e("audioClipDetail", "media play pause");

                        if (RadioStreamingService.instance != null && RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId()) &&
                                (RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing || RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing)) {
                            Log.e("audioClipDetail", "media play pause 1" );
                            if (context instanceof HomePageActivity2) {
                                ((HomePageActivity2) context).switchOnOrOffRadio(false, podcast, audioClip, position);
                            }
                            playPauseBtn.setImageResource(R.drawable.play);

                            try {
                                Bundle bundlePodcast = new Bundle();
                                bundlePodcast.putString("action", "pause");
                                bundlePodcast.putString("label", audioClip.getHeadline());
                                bundlePodcast.putString("podcast_name", audioClip.getProgramName());
                                ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", bundlePodcast);
                            } catch (Exception e) {

                            }

                        } else {
                            if (RadioStreamingService.instance != null && RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId()) &&
                                    (RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing || RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing)) {
                                return true;
                            }

                            if (context instanceof HomePageActivity2) {
                                float prog = 0;
                                try {
                                    prog = Config.getInstance().durationFoClip * seekBar.getProgress() / 100;
                                } catch (Exception e) {
                                }
                                ((HomePageActivity2) context).switchOnOrOffRadio(true, podcast, audioClip, position, prog);

                            }
                            playPauseBtn.setImageResource(R.drawable.pause);
                            try {
                                Bundle bundlePodcast = new Bundle();
                                bundlePodcast.putString("action", "play");
                                bundlePodcast.putString("label", audioClip.getHeadline());
                                bundlePodcast.putString("podcast_name", audioClip.getProgramName());
                                ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", bundlePodcast);
                            } catch (Exception e) {

                            }

                            // Only the start branch returns here. After a pause, control falls
                            // through to the checks below and the method ends by returning false.
                            return true;

                        }

                    }

                    // Jumps 3000 ms ahead of the service's position, with no upper bound checked
                    // here, then redraws the bar. The event is not consumed.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD) {

                        if (RadioStreamingService.instance != null) {
                            // For example, a position of 10000 gives a seek to 13000.
                            float prog = (float) (RadioStreamingService.instance.getProgress() + 3 * 1000);
                            RadioStreamingService.instance.seekTo((long) prog);
                            updateSeekbar();
                        }


                    }

                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {

                        if (RadioStreamingService.instance != null) {


                            // Rewinds 3000 ms but clamps at zero. A position of 5000 seeks to
                            // 2000, while 2000 or exactly 3000 seeks to 0.
                            if (RadioStreamingService.instance.getProgress() > 3000) {
                                float prog = (float) (RadioStreamingService.instance.getProgress() - 3000);
                                RadioStreamingService.instance.seekTo((long) prog);
                            } else {
                                RadioStreamingService.instance.seekTo((long) 0);
                            }
                            updateSeekbar();
                        }
                    }


                }


            }
        }
        // Reached for keys that are not media keys, for ACTION_DOWN, when another clip owns the
        // service, and after fast forward, rewind or a pause through play/pause.
        return false;

    }
}
