/*
 * Shows one program's episodes for focus-driven navigation: a header with the focused episode's
 * text and image, an HLS preview player the same size as that image, and a four-column grid of
 * episode tiles below. onCreateView sizes the views and calls initProgramEpisode for the first
 * page, and updateUI stores that page, fills the header from its first episode and installs the
 * adapter. Moving focus in the grid goes through handleFocus, which repoints the header and
 * player, scrolls the grid and, on the last row, fetches the next page at an offset equal to the
 * loaded count, appending it to the shared programEpisodes list. Clicking a tile opens
 * PlayerActivity with the whole loaded list, and the player is built and released in step with the
 * fragment lifecycle.
 */
package com.bradeza.atv.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.bradeza.atv.PlayerActivity;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Episode;
import com.bradeza.atv.dto.ProgramEpisodes;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.ParselyHelper;
import com.bradeza.atv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the loaded episodes, the grid's selection state and one player instance, all shared
 * between the fragment and its inner adapter.
 */
public class ProgramDetailsFragment extends Fragment {
    GridLayoutManager gridLayoutManager;

    private SimpleExoPlayer player;
    private StyledPlayerView playerView;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Grid column count; the width calculation, the filler count and the last-row checks all
     * depend on it.
     */
    int noOfItemsInRow = 4;

    /**
     * Adapter index of the tile last marked selected; 0 at start, so the first bound tile takes
     * focus.
     */
    int lastPosition = 0;
    /**
     * Number of episodes requested per page, for the first load and each later one.
     */
    int pageSize = 12;

    int itemWidth = 0;
    /**
     * Gap between tiles in dp; the width calculation counts one more gap than there are columns.
     */
    float itemSpacing = 14;
    String nameId;

    RecyclerView.SmoothScroller smoothScroller;
    ProgramEpisodes programEpisodes;
    /**
     * Guards paging so that only one next-page request runs at a time.
     */
    private boolean isInProgress;

    RecyclerView episodesView;
    TextView programNameText, episodeHeadlineText, episodePublishedTimeText, episodeSummaryText;
    ImageView episodeImage;
    View episodesGridViewParent;
    ProgressBar loader;
    Context context;
    Animation scaleInAnim, scaleOutAnim;
    int screenHeight, screenWidth;
    private int bannerImageWidth, bannerImageHeight;
    View episodeContentView;
    /**
     * Episode last focused in the grid, set by handleFocus and read again by onStart and onResume.
     */
    Episode episode;
    RestInfo restInfo;

    /**
     * Only stores the arguments and builds helpers; the views do not exist until onCreateView
     * runs.
     */
    public ProgramDetailsFragment(Context context, String nameId,RestInfo restInfo, int screenHeight, int screenWidth) {
        this.context = context;
        this.nameId = nameId;
        this.restInfo=restInfo;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_out);
        // One scroller instance is reused for every focus move, retargeted each time in
        // handleFocus.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                // Puts the target tile's row at the top of the grid, not just anywhere in view.
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives 30 ms per inch of travel, a little slower than the library's default of
                // 25.
                return 30f / displayMetrics.densityDpi;
            }
        };
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    public void setInProgress(boolean inProgress) {
        isInProgress = inProgress;
    }

    /**
     * Derives the pixel width of one tile from the screen width. The result goes into itemWidth
     * rather than being returned, and RecyclerViewHolder reads it from there.
     */
    public void getItemWidth() {

        // Subtracts 20 dp of padding on each side.
        float totalWidth = (int) (screenWidth - Utils.convertDpToPixel(20.0f) * 2);
        float spacing = Utils.convertDpToPixel(itemSpacing);
        spacing = spacing * (noOfItemsInRow + 1);
        // The cast applies before the division, so the division is integer and truncates. For
        // example, if 20 dp and 14 dp convert to 20 and 14 px, a 1920 px screen gives 1880 minus
        // 70 = 1810, and 1810 / 4 = 452.
        itemWidth = (int) (totalWidth - spacing) / (noOfItemsInRow);

        Log.e("dimension", "itemWidth detail" + itemWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so root layout attributes from the XML are not applied
        // against the container.
        View v = inflater.inflate(R.layout.fragment_program_details, null);

        episodeImage = v.findViewById(R.id.episode_image);
        loader = v.findViewById(R.id.loader);
        episodesGridViewParent = v.findViewById(R.id.episodes_parent_view);
        programNameText = v.findViewById(R.id.program_name_text);
        episodeHeadlineText = v.findViewById(R.id.episode_headline_text);
        episodePublishedTimeText = v.findViewById(R.id.episode_time_text);
        episodeSummaryText = v.findViewById(R.id.episode_summary_text);
        episodesView = v.findViewById(R.id.episodes_recyler);
        episodeContentView = v.findViewById(R.id.program_header_layout);
        playerView = v.findViewById(R.id.playerView);

        // Must run before any view holder is built, because the holder sizes its image from
        // itemWidth.
        getItemWidth();


        programNameText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(60, screenWidth)));
        episodeHeadlineText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(36, screenWidth)));
        episodePublishedTimeText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(24, screenWidth)));
        episodeSummaryText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(36, screenWidth)));
        // Banner size for image URLs: 30% of screen width at a 0.56 aspect ratio, e.g. 576 by 322
        // on a 1920 px screen.
        bannerImageWidth = (int) (0.3 * screenWidth);
        bannerImageHeight = (int) (bannerImageWidth * 0.56);
        // The header image takes half the screen width at the same 0.56 ratio. The player view
        // gets the identical size so that the two overlap exactly and bringToFront decides which
        // one shows.
        episodeImage.getLayoutParams().width = (int) (0.5 * screenWidth);
        episodeImage.getLayoutParams().height = (int) (episodeImage.getLayoutParams().width * 0.56);
        playerView.getLayoutParams().width = episodeImage.getLayoutParams().width;
        playerView.getLayoutParams().height = episodeImage.getLayoutParams().height;

        // Starts the first page load. The grid only gets an adapter later, in updateUI, once the
        // response arrives.
        initProgramEpisode(nameId);

        // The override only delegates to the superclass, so the grid behaves like a plain
        // four-column GridLayoutManager.
        gridLayoutManager = new GridLayoutManager(getContext(), noOfItemsInRow) {
            @Override
            public void scrollToPositionWithOffset(int position, int offset) {
                super.scrollToPositionWithOffset(position, offset);
            }
        };
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        episodesView.setLayoutManager(gridLayoutManager);
        // Touch input is swallowed; the grid is driven by focus navigation only
        episodesView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return true;
            }
        });
        // Order matters: the header layout is raised last, so it ends up above the grid parent.
        episodesGridViewParent.bringToFront();
        episodeContentView.bringToFront();

        return v;
    }

    /**
     * Requests one page starting at getOffset, which is 0 when nothing is loaded yet. The loader
     * is hidden on every outcome, directly here for errors or inside updateUI on success.
     */
    public void initProgramEpisode(String nameId) {
        loader.bringToFront();
        loader.setVisibility(View.VISIBLE);
        RetroClient.getProgramDetails(nameId, getOffset(), pageSize, new Callback<ProgramEpisodes>() {
            @Override
            public void onResponse(Call<ProgramEpisodes> call, Response<ProgramEpisodes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    updateUI(response.body());
                } else {
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ProgramEpisodes> call, Throwable t) {
                loader.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Replaces the stored page instead of appending to it, and installs a new adapter each time it
     * runs. Paging later appends to this same object in place.
     */
    public void updateUI(ProgramEpisodes programEpisodes) {
        loader.setVisibility(View.GONE);
        this.programEpisodes = programEpisodes;
        if (programEpisodes != null) {
            // The header and player start on the first episode, if the first page has one.
            if (!programEpisodes.getContentItems().isEmpty()) {
                populateProgramInfo(programEpisodes.getContentItems().get(0));
            }
            recyclerViewAdapter = new RecyclerViewAdapter(getContext());
            episodesView.setAdapter(recyclerViewAdapter);
        }

    }

    /**
     * Fills the header from one episode and switches the preview player to it. The episode must
     * have a media asset and at least one video URL, because index 0 is read.
     */
    public void populateProgramInfo(Episode episode) {
        programNameText.setText(episode.getProgramName());
        Utils.displayRelativeDate(episode.getDisplayDate(), episodePublishedTimeText);
        episodeImage.bringToFront();
        episodeHeadlineText.setText(episode.getHeadline());
        episodeSummaryText.setText(episode.getSummary());

        // The image is requested at the banner size (30% of the width) but shown in a view sized
        // at 50% of the width, with centerCrop filling the difference.
        Glide.with(context)
                .load(Utils.getMainImageURL(context, episode.getMediaAsset().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight))
                .timeout(6000)
                .placeholder(R.drawable.loader_big)
                .centerCrop()
                .into(episodeImage);
        // initializePlayer only builds a player when none exists, so the old one is released
        // first, otherwise the previous stream would keep playing.
        releasePlayer();
        initializePlayer(episode.getVideoUrl().get(0).getUrl());

    }


    /**
     * False before the grid view exists; otherwise reflects whether the RecyclerView is in a
     * layout pass.
     */
    public boolean isComputingScroll() {
        return episodesView != null && episodesView.isComputingLayout();
    }

    /**
     * The paging offset is the number of episodes loaded so far, e.g. 24 after two pages of 12. It
     * is 0 when nothing is loaded or the list is empty.
     */
    public int getOffset() {
        return (programEpisodes != null && programEpisodes.getContentItems() != null && programEpisodes.getContentItems().size() > 0) ? programEpisodes.getContentItems().size() : 0;
    }

    /**
     * Builds, prepares and attaches a new player for the URL only when player is null; otherwise
     * it does nothing. Any exception is swallowed, and the method returns true either way.
     */
    public boolean initializePlayer(String playBackURL) {

        try {
            new DefaultLoadControl.Builder();
            DefaultTimeBar defaultTimeBar = new DefaultTimeBar(context);
            defaultTimeBar.hideScrubber(false);

            if (player == null) {

                // setPlayWhenReady(true) below makes playback start as soon as prepare has
                // buffered enough.
                player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).build();

                player.setPlayWhenReady(true);
                MediaSource mediaSource = createUrlMediaSource(playBackURL);
                player.setMediaSource(mediaSource);
                // Swaps which view is on top: the static image covers the player while buffering
                // or after the end, and the player view is raised once playback actually runs.
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        if (state == Player.STATE_BUFFERING || state == Player.STATE_ENDED) {
                            episodeImage.bringToFront();
                        }
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        if (isPlaying) {
                            playerView.bringToFront();
                        }
                    }
                });

                AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
                // The true argument lets the player manage audio focus itself.
                player.setAudioAttributes(audioAttributes, true);
                player.prepare();

                playerView.setControllerAutoShow(false);
                playerView.setPlayer(player);
                // Controls never pop up on their own, and the bottom bar is hidden even when the
                // controller is shown.
                playerView.findViewById(R.id.exo_bottom_bar).setVisibility(View.INVISIBLE);

            }
        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Always creates an HLS source, whatever the URL's format, and sends the app name in the user
     * agent.
     */
    public MediaSource createUrlMediaSource(String playBackURL) {
        String userAgent = Util.getUserAgent(context, getString(R.string.app_name));
        DefaultDataSourceFactory manifestDataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
        Uri uri = Uri.parse(playBackURL);
        return new HlsMediaSource.Factory(manifestDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * On API 24 and above the player lives from onStart to onStop, and on 23 and below from
     * onResume to onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            episodeImage.bringToFront();
            if (Util.SDK_INT > 23) {

                // Uses the episode field, which only handleFocus sets. Before the first focus
                // event it is null, and the catch below absorbs the resulting exception.
                initializePlayer(episode.getVideoUrl().get(0).getUrl());
                if (playerView != null) {
                    playerView.onResume();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            episodeImage.bringToFront();
            // Also rebuilds when the player is null on newer APIs, e.g. after onStart's attempt
            // failed. When onStart did build one, player is non-null and nothing is rebuilt.
            if ((Util.SDK_INT <= 23 || player == null)) {

                initializePlayer(episode.getVideoUrl().get(0).getUrl());
                if (playerView != null) {
                    playerView.onResume();
                }
            }
        } catch (Exception le) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases only on API 23 and below; newer APIs keep playing while paused and release in
        // onStop.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Nulling the field is what allows initializePlayer to build a fresh player on the next call.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Returns LAST_ROW when the position lies in the final, possibly partial, row of loaded
     * episodes, and 0 otherwise. For example, 10 episodes give a first index of 10 - 2 = 8, so 8
     * and 9 match. 12 episodes give 12 - 4 = 8, so 8 to 11 match. With 0 episodes the range is -4
     * to -1, so no position matches.
     */
    public int isLastRow(int position) {

        int lastRowIndicator = 0;
        if (programEpisodes != null && programEpisodes.getContentItems() != null) {
            int size = programEpisodes.getContentItems().size();
            int noOfRows = size / noOfItemsInRow;
            int remaining = size % (noOfItemsInRow);

            int firstElement = (remaining == 0) ? size - (noOfItemsInRow) : size - remaining;
            int lastElement = size - 1;

            if (position >= firstElement && position <= lastElement) {
                return AppConstants.ProgramElementType.LAST_ROW;
            }
            return lastRowIndicator;
        } else {
            return lastRowIndicator;
        }

    }

    public ProgramEpisodes getProgramEpisodes() {
        return programEpisodes;
    }

    public void setProgramEpisodes(ProgramEpisodes programEpisodes) {
        this.programEpisodes = programEpisodes;
    }

    public boolean isAnimating() {
        return episodesView.isAnimating();
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * Binds loaded episodes to tiles and appends invisible filler slots after them. It reads the
     * fragment's programEpisodes directly, so that list must be set before the adapter exists.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
        private Context mcontext;


        public RecyclerViewAdapter(Context context) {
            this.mcontext = context;

        }


        /**
         * The position comes from the tag set in onBindViewHolder; any failure is printed and the
         * focus change is ignored.
         */
        View.OnFocusChangeListener onFocusChangeListener = (view, isFocused) -> {
            try {
                handleFocus((int) view.getTag(R.string.position), isFocused, view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };

        /**
         * On focus it updates the header and player, scrolls the grid, recolours the tile, moves
         * the selection and may trigger paging. On losing focus it only restores the unfocused
         * colours.
         */
        public void handleFocus(int position, boolean isFocused, View view) {
            if (isFocused) {

                // Stored in the fragment field, so onStart and onResume can later restart this
                // episode's stream.
                episode = (Episode) view.getTag();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateProgramInfo(episode);

                    }
                });
                // Reuses the shared scroller, which snaps the focused tile's row to the top.
                smoothScroller.setTargetPosition(position);
                episodesView.getLayoutManager().startSmoothScroll(smoothScroller);

                ((TextView) view.findViewById(R.id.time_txt)).setTextColor(0xFF232323);
                ((TextView) view.findViewById(R.id.time_txt)).setAlpha(0.75f);
                ((TextView) view.findViewById(R.id.caption_txt)).setTextColor(0xFF000000);
                try {
                    // The previous holder is null when that tile is off screen or recycled; the
                    // catch then skips the deselect.
                    episodesView.findViewHolderForAdapterPosition(lastPosition).itemView.setSelected(false);
                }catch (Exception ex){}
                lastPosition = position;

                // Focus reached the last row: load the next page if there is one
                int isFinal = isLastRow(position);
                // The page offset is the number of items already loaded, see getOffset.
                // isInProgress goes back to false on failure and on any answer, and no other request
                // starts while it is true.
                if (isFinal == AppConstants.ProgramElementType.LAST_ROW && programEpisodes.isHasMore() && !isInProgress) {
                    isInProgress = true;
                    RetroClient.getProgramDetails(nameId, getOffset(), pageSize, new Callback<ProgramEpisodes>() {
                        @Override
                        public void onResponse(Call<ProgramEpisodes> call, Response<ProgramEpisodes> response) {
                            isInProgress = false;
                            if (response.isSuccessful() && response.body() != null) {
                                ProgramEpisodes episodeResponseBlock = response.body();
                                // Copied before the emptiness check, so an empty last page still
                                // ends paging when the server reports no more.
                                programEpisodes.setHasMore(episodeResponseBlock.isHasMore());
                                if(episodeResponseBlock.getContentItems().size()>0){
                                    // Index of the last item before the append. The changed range
                                    // runs from here to the old item count, so the filler slots are
                                    // rebound as episodes, and the slots the count grew by are
                                    // inserted after them: 12 loaded plus 12 new change 11..16 and
                                    // insert 17..28.
                                    int sizeReference = programEpisodes.getContentItems().size() - 1;
                                    int oldItemCount = recyclerViewAdapter.getItemCount();
                                    programEpisodes.getContentItems().addAll(response.body().getContentItems());
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs the adapter notifications through
                                            // runOnUiThread, which executes at once when already
                                            // on the UI thread.
                                            recyclerViewAdapter.notifyItemRangeChanged(sizeReference, oldItemCount - sizeReference);
                                            recyclerViewAdapter.notifyItemRangeInserted(oldItemCount, recyclerViewAdapter.getItemCount() - oldItemCount);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProgramEpisodes> call, Throwable t) {
                            isInProgress = false;
                        }
                    });
                }

            } else {
                ((TextView) view.findViewById(R.id.time_txt)).setTextColor(0xFFCECECE);
                ((TextView) view.findViewById(R.id.time_txt)).setAlpha(0.75f);
                ((TextView) view.findViewById(R.id.caption_txt)).setTextColor(0xFFFFFFFF);

            }

        }


        /**
         * Every view type gets the same layout, so the type returned by getItemViewType only
         * separates the recycled view pools.
         */
        @NonNull
        @Override

        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.episode, viewGroup, false);


            int spacePx = (int) Utils.convertDpToPixel(itemSpacing);
            int spaceDp = (int) Utils.convertPixelsToDp(36);

            // The cast relies on the RecyclerView parent, which makes the layout manager supply
            // GridLayoutManager.LayoutParams during inflation.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // The horizontal margins come from itemSpacing through convertDpToPixel, as in the
            // width calculation, and the vertical ones from 36 through convertPixelsToDp.
            lp.setMargins(spacePx, spaceDp, spacePx, spaceDp);

            return new RecyclerViewHolder(view);
        }

        /**
         * Positions past the last episode are filler slots: invisible and not focusable, so focus
         * cannot land on them. Real tiles get their colours from whether they match lastPosition.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder viewHolder, int position) {
            if(position>programEpisodes.getContentItems().size()-1){

                viewHolder.itemView.setFocusable(false);
                viewHolder.itemView.setVisibility(View.INVISIBLE);

            } else {
                if (lastPosition == position) {
                    viewHolder.itemView.setSelected(true);
                    if (position == 0) {
                        // Only tile 0 requests focus, which puts initial focus on the first
                        // episode when the grid first binds.
                        viewHolder.itemView.requestFocus();
                    }

                    viewHolder.timeTxt.setTextColor(0xFF232323);
                    viewHolder.timeTxt.setAlpha(0.75f);
                    viewHolder.headlineTxt.setTextColor(0xFF000000);
                    Log.e("isLastRow", "set selected is true now " + position);
                } else {
                    viewHolder.itemView.setSelected(false);
                    viewHolder.timeTxt.setTextColor(0xFFCECECE);
                    viewHolder.timeTxt.setAlpha(0.75f);
                    viewHolder.headlineTxt.setTextColor(0xFFFFFFFF);
                }
                // Everything from here on runs only for real episodes. A recycled view rebound as
                // a filler keeps its old tags and listeners but cannot take focus.
                Episode episode = programEpisodes.getContentItems().get(position);
                viewHolder.itemView.setFocusable(true);
                viewHolder.itemView.setVisibility(View.VISIBLE);

                Utils.displayRelativeDate(episode.getDisplayDate(), viewHolder.timeTxt);


                viewHolder.headlineTxt.setText(episode.getHeadline());
                String duration = episode.getFormatedDuration();
                // With a null duration the previous text is left in place, and on a recycled view
                // that may belong to another episode.
                if (duration != null) {
                    viewHolder.durationTxt.setText(duration);
                }

                Glide.with(mcontext)
                        .load(Utils.getMainImageURL(context, episode.getMediaAsset().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight))
                        .timeout(4000)
                        .centerCrop()
                        .placeholder(R.drawable.loader_big)
                        .into(viewHolder.programImage);

                // Two tags per tile: the default tag holds the episode for focus and click
                // handling, and the keyed tag holds the adapter position.
                viewHolder.itemView.setTag(episode);
                viewHolder.itemView.setTag(R.string.position, position);
                viewHolder.itemView.setOnFocusChangeListener(onFocusChangeListener);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Episode episode = (Episode) view.getTag();

                        // Page views are tracked only for a non-empty canonical URL, compared
                        // ignoring case against the empty string.
                        if (episode.getCanonicalURL() != null && !episode.getCanonicalURL().equalsIgnoreCase("")) {
                            ParselyHelper.trackPageView(episode.getCanonicalURL(), restInfo, getContext());
                        }

                        // Any running radio stream is stopped before the video player opens.
                        if (RadioStreamingService.instance != null) {
                            RadioStreamingService.instance.processStopRequest(true);
                        }
                        Intent intent = new Intent(getContext(), PlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nameId", nameId);
                        // indexOf matches by equals, so if equal episodes appear twice the first
                        // index is sent.
                        bundle.putInt("selected_index", programEpisodes.getContentItems().indexOf(episode));
                        // Passes the whole loaded list, not just one episode, so the player screen
                        // receives every loaded episode and the selected index into it.
                        bundle.putSerializable("array_episodes", programEpisodes.getContentItems());
                        bundle.putSerializable("REST_INFO_KEY",restInfo);
                        intent.putExtra("data", bundle);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Episodes plus filler slots. For example, 10 episodes give 10 + 7 = 17 and 12 give 12
            // + 5 = 17, and an empty list still gives 5 fillers.
            return programEpisodes.getContentItems().size()+getElementsCountWithNonFocusables();

        }




        @Override
        public int getItemViewType(int position) {
            int lastEnd = (programEpisodes.getContentItems().size() / noOfItemsInRow) * noOfItemsInRow - 1;

            if (position % noOfItemsInRow == noOfItemsInRow - 1) {
                return AppConstants.ProgramElementType.EDGE_ELEMENT_LAST;
            } else if (position % noOfItemsInRow == 0) {
                return AppConstants.ProgramElementType.EDGE_ELEMENT_FIRST;
            }

            if (position > lastEnd && position <= programEpisodes.getContentItems().size() - 1) {
                return AppConstants.ProgramElementType.LAST_ROW;
            } else {
                return AppConstants.ProgramElementType.REGURLAR_ELEMENT;
            }
        }

        // Number of invisible, non-focusable filler items appended after the episodes
        public int getElementsCountWithNonFocusables() {
            // Pads the partial row to full width and then adds one more full row plus one extra
            // slot. For example, 10 episodes leave 2 in the last row, giving 4 - 2 + 5 = 7.
            int recyclerViewItemCount = 0;
            int size = programEpisodes.getContentItems().size();

            int noOfRows = size / noOfItemsInRow;
            int remaining = size % (noOfItemsInRow);

            if (remaining != 0) {
                recyclerViewItemCount=noOfItemsInRow-remaining+(noOfItemsInRow+1);
            } else {
                recyclerViewItemCount = (noOfItemsInRow + 1);
            }

            return recyclerViewItemCount;

        }


        /**
         * Caches the tile's child views and sizes them once when the holder is built, not on each
         * bind.
         */
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            private ImageView programImage;
            private TextView timeTxt, headlineTxt, durationTxt;
            private View parentView;

            public RecyclerViewHolder(@NonNull View itemView) {
                super(itemView);

                programImage = itemView.findViewById(R.id.img);
                timeTxt = itemView.findViewById(R.id.time_txt);
                headlineTxt = itemView.findViewById(R.id.caption_txt);
                durationTxt = itemView.findViewById(R.id.duration_text);

                // Each tile image uses the width from getItemWidth at the same 0.56 ratio as the
                // header.
                programImage.getLayoutParams().width = itemWidth;
                programImage.getLayoutParams().height = (int) (programImage.getLayoutParams().width * 0.56f);

                durationTxt.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(16, screenWidth)));
                timeTxt.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(16, screenWidth)));
                headlineTxt.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(24, screenWidth)));
            }
        }
    }


}
