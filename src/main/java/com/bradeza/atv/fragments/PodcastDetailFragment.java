/*
 * Shows one podcast's header (square image, title, description, episode count) above a vertical
 * list of its audio clips, which RetroClient fetches in pages of pageSize, starting at offset 0.
 * When the last loaded row gains focus, loadMore appends the next page at the current list size,
 * and the inProgress flag blocks overlapping requests. Clicking a row sends play or stop intents
 * to RadioStreamingService through switchOnOrOffRadio. After a 250 ms CountDownTimer it then
 * redraws the visible rows, opens AudioClipDetailFragment and logs analytics. The audioClips
 * object is the shared state: initAudioClips sets it, loadMore grows it, and the adapter and the
 * service intents read it.
 */
package com.bradeza.atv.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.AudioClip;
import com.bradeza.atv.dto.AudioClips;
import com.bradeza.atv.dto.Podcast;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.utils.ParselyHelper;
import com.bradeza.atv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs the six-argument constructor: the no-argument one leaves context, podcast and sizes unset,
 * and onCreateView reads them all.
 */
public class PodcastDetailFragment extends Fragment {

    ImageView podcastImage;
    RecyclerView audioClipsView;
    TextView podcastSummaryText, podcastNameText, clipCountText;
    ProgressBar loader;
    /**
     * Adapter position of the row that last gained focus. -1 means none yet, which lets
     * onBindViewHolder give focus to row 0.
     */
    public int lastFocus = -1;
    RecyclerViewAdapter recyclerViewAdapter;
    RestInfo restInfo;
    Context context;
    Podcast podcast;
    AudioClips audioClips;
    /**
     * pageSize is both the first request's count and each later page's count. The screen and item
     * sizes come from the constructor and are passed on to AudioClipDetailFragment.
     */
    int pageSize = 12, screenHeight, screenWidth, itemWidth, bannerImageWidth, bannerImageHeight;
    /**
     * True while a loadMore request is in flight. Both Retrofit callbacks reset it.
     */
    boolean inProgress = false;
    RecyclerView.SmoothScroller smoothScrollerMain;

    public PodcastDetailFragment() {

    }

    /**
     * Stores the data and sizes and derives the banner size. For screenWidth 1920,
     * bannerImageWidth is (int) 768.0 = 768 and bannerImageHeight is (int) 430.08 = 430.
     */
    public PodcastDetailFragment(Context context, Podcast podcast, RestInfo info, int screenHeight, int screenWidth, int itemWidth) {
        this.context = context;
        this.podcast = podcast;
        this.restInfo = info;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.itemWidth = itemWidth;
        bannerImageWidth = (int) (screenWidth * .4);
        bannerImageHeight = (int) (bannerImageWidth * .56);
        // Context is used here, so this constructor must get a non-null context before the
        // scroller can be built.
        smoothScrollerMain = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                // For vertical scrolls this lines the target row's bottom edge up with the list's
                // bottom edge.
                return SNAP_TO_END;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

                // Milliseconds spent per pixel. At 320 dpi that is 50/320 = 0.15625 ms, so a 1000
                // px scroll takes about 156 ms.
                return 50f / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout attributes that need a parent are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.audio_clips_screen, null);
        podcastImage = (ImageView) view.findViewById(R.id.podcast_img);
        audioClipsView = (RecyclerView) view.findViewById(R.id.audio_clips_view);
        podcastSummaryText = (TextView) view.findViewById(R.id.podcast_summary_text);
        podcastNameText = (TextView) view.findViewById(R.id.podcast_name_txt);
        clipCountText = (TextView) view.findViewById(R.id.clip_count_txt);
        loader = (ProgressBar) view.findViewById(R.id.loader);

        // The podcast image is square and sized to 28% of the screen width. For 1920 px that is
        // (int) 537.6 = 537 px on each side.
        podcastImage.getLayoutParams().width = (int) (screenWidth * 0.28f);
        podcastImage.getLayoutParams().height = podcastImage.getLayoutParams().width;

        String url = null;
        // A URL is built only when a media asset exists, requesting an itemWidth by itemWidth
        // image. Otherwise Glide is skipped and the view keeps whatever the layout gives it.
        if (podcast.getMediaAsset() != null) {
            url = Utils.getMainImageURL(context, podcast.getMediaAsset().getUrl().getMainImage(), new int[]{itemWidth, itemWidth});
        }
        Log.e("podcast", "" + url);
        if (url != null) {
            // Glide gives up after 4000 ms and shows the square placeholder until the image
            // arrives.
            Glide.with(context)
                    .load(url)
                    .timeout(4000)
                    .centerCrop()
                    .placeholder(R.drawable.default_img_square)
                    .into(podcastImage);
        }
        podcastSummaryText.setText(podcast.getDescription());
        podcastNameText.setText(podcast.getTitle());
        // The episode count comes first, then the localized suffix string, joined by one space.
        clipCountText.setText(podcast.getEpisodeCount() + " " + getString(R.string.episode_prefix));

        audioClipsView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must run after the findViewById calls, because initAudioClips shows the loader and
        // attaches the adapter to audioClipsView.
        initAudioClips();

        audioClipsView.requestFocus();
        return view;
    }

    /**
     * Requests the first page (offset 0, pageSize items). The adapter is created only when the
     * body and its clip list are non-null, so on failure or an empty body the list has no adapter
     * and audioClips stays null. The loader is hidden in every case.
     */
    public void initAudioClips() {
        loader.setVisibility(View.VISIBLE);
        RetroClient.getAudioClips(podcast.getNameId(), 0, pageSize, new Callback<AudioClips>() {
            @Override
            public void onResponse(Call<AudioClips> call, Response<AudioClips> response) {
                if (response != null && response.body() != null && response.body().getAudioClips() != null) {
                    audioClips = response.body();
                    // A fresh adapter replaces any earlier one, so calling this again redraws the
                    // list from the new first page.
                    recyclerViewAdapter = new RecyclerViewAdapter();
                    audioClipsView.setAdapter(recyclerViewAdapter);
                }
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AudioClips> call, Throwable t) {
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the page after the clips already loaded. It returns at once if a request is in
     * flight or the last page said there is nothing more.
     */
    public void loadMore() {

        if (inProgress) {
            return;
        }
        if (!audioClips.isHasMore()) {
            return;
        }
        inProgress = true;
        // The offset equals the number of clips held. With 12 loaded, the request asks for 12
        // clips starting at offset 12.
        RetroClient.getAudioClips(podcast.getNameId(), audioClips.getAudioClips().size(), pageSize, new Callback<AudioClips>() {
            @Override
            public void onResponse(Call<AudioClips> call, Response<AudioClips> response) {

                // Read when the response arrives, so the new clips go after everything present at
                // that moment.
                int index = audioClips.getAudioClips().size();
                // An empty or missing page leaves hasMore and the list unchanged, so a later focus
                // on the last row can ask again.
                if (response != null && response.body() != null && response.body().getAudioClips() != null && response.body().getAudioClips().size() > 0) {
                    audioClips.setHasMore(response.body().isHasMore());
                    audioClips.getAudioClips().addAll(index, response.body().getAudioClips());
                    // Only the new range is announced, so rows already shown, including the
                    // focused one, are not rebound.
                    recyclerViewAdapter.notifyItemRangeInserted(index, response.body().getAudioClips().size());
                }
                inProgress = false;
            }

            @Override
            public void onFailure(Call<AudioClips> call, Throwable t) {
                inProgress = false;
            }
        });

    }

    /**
     * When the host is HomePageActivity2 and clips are loaded, hands it the list, clip and
     * podcast, then starts RadioStreamingService with a PLAY or STOP action. The full list, the
     * clicked index and both objects go along as extras.
     */
    public void switchOnOrOffRadio(boolean on, Podcast podcast, AudioClip audioClip, int position) {

        if (context instanceof HomePageActivity2 && audioClips != null && audioClips.getAudioClips().size() > 0) {
            ((HomePageActivity2) context).setAudioClips(audioClips.getAudioClips());
            ((HomePageActivity2) context).setAudioClip(audioClip);
            ((HomePageActivity2) context).setPodcast(podcast);
        }

        // The service class is set explicitly, so the action string alone picks play or stop.
        Intent tapIntent = new Intent(on ? "com.bradeza.android.service.radiostreamingservice.action.PLAY"
                : "com.bradeza.android.service.radiostreamingservice.action.STOP");
        tapIntent.setClass(context, RadioStreamingService.class);
        tapIntent.putExtra("PODCAST_KEY", true);
        tapIntent.putExtra("AUDIO_CLIPS", audioClips.getAudioClips());
        tapIntent.putExtra("AUDIO_CLIP_INDEX", position);
        tapIntent.putExtra("AUDIO_CLIP_OBJ", audioClip);
        tapIntent.putExtra("PODCAST_OBJ", podcast);
        context.startService(tapIntent);

    }

    /**
     * Only scrolls the list to lastFocus and does not request focus itself.
     */
    public void requestLastFocusedItem() {
        Log.e("requestLast", "last focus " + lastFocus);
        audioClipsView.scrollToPosition(lastFocus);
    }

    public void updateUI(RadioStreamingService.State state) {
    }

    /**
     * Reads the fragment's audioClips directly. It is only created once audioClips holds a
     * non-null list.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

        public RecyclerViewAdapter() {

        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflating with the parent and false applies the RecyclerView's layout params without
            // attaching the row twice.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_clip, viewGroup, false);
            return new RecyclerViewHolder((view));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

            AudioClip audioClip = audioClips.getAudioClips().get(position);
            // The position tag on container is what onFocusChangeListener reads, so a focus
            // listener on a view without this tag would fail its cast.
            holder.container.setTag(audioClip);
            holder.itemView.setTag(R.string.position, position);
            holder.container.setTag(R.string.position, position);

            holder.container.setOnFocusChangeListener(onFocusChangeListener);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {

                        // First case: the service is playing a podcast clip with a different id.
                        // It stops, waits 250 ms, plays the new clip, then a Countdown waits
                        // another 250 ms before opening the detail screen, about 500 ms in all.
                        if (RadioStreamingService.instance != null && RadioStreamingService.instance.isPodcast &&
                                !RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId())) {
                            switchOnOrOffRadio(false, podcast, audioClip, position);
                            new CountDownTimer(250, 250) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    switchOnOrOffRadio(true, podcast, audioClip, position);
                                    new Countdown(250, 250, audioClip, position).start();
                                }
                            }.start();
                        } else if (RadioStreamingService.instance != null && RadioStreamingService.instance.isPodcast &&
                                RadioStreamingService.instance.getAudioClip().getId().equalsIgnoreCase(audioClip.getId())) {

                            // Second case: the clicked clip is already the service's clip.
                            // Playback is not restarted; the code only logs, redraws and opens the
                            // detail screen.
                            try {
                                Bundle params = new Bundle();
                                params.putString("action", "play");
                                params.putString("label", audioClip.getHeadline());
                                params.putString("podcast_name", audioClip.getProgramName());
                                ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (audioClip.getCanonicalURL() != null && !audioClip.getCanonicalURL().equalsIgnoreCase("")) {
                                Log.d("parsely-pageview", " canonical " + audioClip.getCanonicalURL());
                                ParselyHelper.trackPageView(audioClip.getCanonicalURL(), restInfo, getContext());
                            } else {
                                Log.d("parsely-pageview", " canonical null ");
                            }
                            try {
                                // Redraws the visible rows starting from the first child's
                                // position, so playing indicators update. If the first child is
                                // position 5 with 8 children, rows 5 to 12 change. This local
                                // position hides the row's position only inside the try block.
                                int position = (int) audioClipsView.getChildAt(0).getTag(R.string.position);
                                recyclerViewAdapter.notifyItemRangeChanged(position, audioClipsView.getChildCount());
                            } catch (Exception e) {

                            }
                            // Outside the try block, position is again the clicked row's position.
                            Utils.addFragment(getActivity(), new AudioClipDetailFragment(context, podcast, audioClip, position, restInfo, screenHeight, screenWidth, itemWidth), "AUDIO_CLIP_DETAIL_TAG");
                        } else if (RadioStreamingService.instance != null && RadioStreamingService.instance.isLiveRadio) {
                            ((HomePageActivity2) context).switchOnOrOffLiveRadio(false, "");
                            // Third case: live radio is on. The host activity stops it, then the
                            // podcast clip starts 250 ms later and a Countdown opens the detail
                            // screen after another 250 ms.
                            new CountDownTimer(250, 250) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    switchOnOrOffRadio(true, podcast, audioClip, position);
                                    new Countdown(250, 250, audioClip, position).start();
                                }
                            }.start();
                        } else {
                            // Last case: no service instance, or it is neither podcast nor live
                            // radio. Playback starts at once and a single 250 ms delay runs before
                            // the redraw, analytics and detail screen.
                            switchOnOrOffRadio(true, podcast, audioClip, position);
                            new CountDownTimer(250, 250) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        int position = (int) audioClipsView.getChildAt(0).getTag(R.string.position);
                                        recyclerViewAdapter.notifyItemRangeChanged(position, audioClipsView.getChildCount());
                                    } catch (Exception e) {

                                    }
                                    try {
                                        Bundle params = new Bundle();
                                        params.putString("action", "play");
                                        params.putString("label", audioClip.getHeadline());
                                        params.putString("podcast_name", audioClip.getProgramName());
                                        ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (audioClip.getCanonicalURL() != null && !audioClip.getCanonicalURL().equalsIgnoreCase("")) {
                                        ParselyHelper.trackPageView(audioClip.getCanonicalURL(), restInfo, getContext());
                                    }
                                    // getActivity() returns null once the fragment is detached, so
                                    // the detail screen opens only while it is still added.
                                    if (isAdded())
                                        Utils.addFragment(getActivity(), new AudioClipDetailFragment(context, podcast, audioClip, position, restInfo, screenHeight, screenWidth, itemWidth), "AUDIO_CLIP_DETAIL_TAG");
                                }
                            }.start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only the first bind of row 0, before any row has had focus, takes focus. This keeps
            // rebinding from pulling focus back to the top.
            if (lastFocus == -1 && position == 0) {
                holder.itemView.requestFocus();
            }

            holder.summaryText.setText(audioClip.getHeadline());
            String duration = audioClip.getRunTime();
            holder.durationText.setText(Utils.getVideoRunTime(duration));
            Utils.displayRelativeDate(audioClip.getDate(), holder.timeText);

            // The animation shows only when the service is Playing or Preparing and its clip id
            // matches this row's id, ignoring case.
            if (RadioStreamingService.instance != null && (RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing ||
                    RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing) &&
                    RadioStreamingService.instance.getAudioClip() != null && audioClip.getId().
                    equalsIgnoreCase(RadioStreamingService.instance.getAudioClip().getId())) {
                holder.animationImg.setVisibility(View.VISIBLE);
                holder.animationImg.clearAnimation();
                // Requires the row image's drawable to be an AnimationDrawable, or the cast
                // throws.
                AnimationDrawable frameAnimation = (AnimationDrawable) holder.animationImg.getDrawable();
                frameAnimation.setVisible(true, false);
                frameAnimation.start();
                Log.e("podcastDetailFragment", "animation start for " + position);
            } else {
                // Recycled holders reach this branch as well, so it also clears an indicator left
                // from an earlier clip.
                holder.animationImg.clearAnimation();
                holder.animationImg.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so there is one view type.
            return 0;
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, which loadMore grows in place.
            return audioClips.getAudioClips().size();
        }

        /**
         * Caches the row's views so onBindViewHolder skips repeated lookups.
         */
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            private View container;
            private TextView summaryText, durationText, timeText;
            private ImageView animationImg;


            public RecyclerViewHolder(@NonNull View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.container);
                summaryText = itemView.findViewById(R.id.summary_txt);
                durationText = itemView.findViewById(R.id.duration_text);
                timeText = itemView.findViewById(R.id.time_text);
                animationImg = itemView.findViewById(R.id.animation_img);
            }
        }

    }

    /**
     * Shared by every row container. Each row's position is read from its tag, not captured per
     * row.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The tag is set in onBindViewHolder, so the value is the position from the latest
            // bind.
            int position = (int) view.getTag(R.string.position);
            if (hasFocus) {
                // Focusing the last loaded item fetches the next page
                if (audioClips != null && position == audioClips.getAudioClips().size() - 1) {
                    loadMore();
                }
                // Updated only on gaining focus, so losing focus keeps the last value for
                // requestLastFocusedItem.
                lastFocus = position;
            }
        }
    };

    public RecyclerView getAudioClipsView() {
        return audioClipsView;
    }

    public void setAudioClipsView(RecyclerView audioClipsView) {
        this.audioClipsView = audioClipsView;
    }

    int currentAnimation = -1;

    // Refreshes the list, opens the clip detail screen and logs playback once the delay has passed
    class Countdown extends CountDownTimer {

        public AudioClip audioClip;
        public int position;

        /**
         * Keeps the clip and its row position for onFinish, which runs once the delay has passed.
         */
        public Countdown(long millisInFuture, long countDownInterval, AudioClip audioClip, int position) {
            super(millisInFuture, countDownInterval);
            this.audioClip = audioClip;
            this.position = position;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            try {
                // This local position hides the field only inside the try block. The detail screen
                // below gets the clicked row's position.
                int position = (int) audioClipsView.getChildAt(0).getTag(R.string.position);
                recyclerViewAdapter.notifyItemRangeChanged(position, audioClipsView.getChildCount());
            } catch (Exception e) {

            }
            // Opening the detail screen is skipped when the fragment is no longer added. The
            // analytics and page view below still run.
            if (isAdded())
                Utils.addFragment(getActivity(), new AudioClipDetailFragment(context, podcast, audioClip, position, restInfo, screenHeight, screenWidth, itemWidth), "AUDIO_CLIP_DETAIL_TAG");
            try {
                Bundle params = new Bundle();
                params.putString("action", "play");
                params.putString("label", audioClip.getHeadline());
                params.putString("podcast_name", audioClip.getProgramName());
                ((HomePageActivity2) context).getmFirebaseAnalytics().logEvent("podcast", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A page view is tracked only for a non-empty canonical URL, compared ignoring case.
            if (audioClip.getCanonicalURL() != null && !audioClip.getCanonicalURL().equalsIgnoreCase("")) {
                Log.d("parsely-pageview", " canonical " + audioClip.getCanonicalURL());
                ParselyHelper.trackPageView(audioClip.getCanonicalURL(), restInfo, getContext());
            }
        }
    }

    /**
     * After a 250 ms delay, scrolls to currPosition and redraws the rows that are attached at that
     * moment.
     */
    public void refreshUI(int currPosition) {

        new CountDownTimer(250, 250) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // Guards against the view not having been created or having been replaced with
                // null through setAudioClipsView.
                if (audioClipsView != null) {

                    audioClipsView.scrollToPosition(currPosition);

                    try {
                        int position = (int) audioClipsView.getChildAt(0).getTag(R.string.position);
                        recyclerViewAdapter.notifyItemRangeChanged(position, audioClipsView.getChildCount());
                    } catch (Exception e) {

                    }
                }
            }
        }.start();
    }
}
