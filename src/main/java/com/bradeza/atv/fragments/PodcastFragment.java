/*
 * Shows a grid of podcasts loaded over the network, with a header banner that describes whichever
 * podcast has focus. The constructor stores the context, REST info and screen size, and builds a
 * smooth scroller. onCreateView sizes the header from the screen width, sets up a vertical grid of
 * noOfItemsInRow columns and calls initPodcasts; its callback fills the header with the first
 * podcast and installs the adapter. The adapter pads the list with invisible, non-focusable cells.
 * Focusing a cell updates the header, scrolls that cell's row to the top and records lastPosition,
 * which rebinding and isLastRow later read; clicking a cell opens a detail fragment.
 */
package com.bradeza.atv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Podcast;
import com.bradeza.atv.dto.Podcasts;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PodcastFragment extends Fragment {

    GridLayoutManager gridLayoutManager;
    /**
     * Static, so shared by every instance; used as each cell's left and right margin in pixels and
     * in the item width calculation.
     */
    public static float itemSpacing = 22;
    public static int noOfItemsInRow = 5;
    /**
     * Cell edge in pixels; getItemWidth must set it before the adapter creates any cell, or cells
     * get zero size.
     */
    int itemWidth = 0;
    View tabsBg;
    Animation scaleInAnim, scaleOutAnim;
    private TextView timeText;
    /**
     * Adapter position of the most recently focused real item; it drives the selected state on
     * rebind and the last-row check.
     */
    private int lastPosition;
    private Context context;
    private ImageView podcastImage;
    private TextView podcastNameText, podcastDesText, episodeCountTxt;
    Podcast podcast;
    Podcasts podcasts;
    int screenWidth, screenHeight;
    private RestInfo restInfo;
    private RecyclerView podcastsView;
    private int bannerImageWidth, bannerImageHeight;
    private View podcastsParentView;
    private View podcastHeaderLayout;
    RecyclerView.SmoothScroller smoothScrollerMain;

    public PodcastFragment() {

    }

    public PodcastFragment(Context context, RestInfo restInfo, int screenHeight, int screenWidth) {
        this.context = context;
        this.restInfo = restInfo;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;

        scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_out);


        // Focus changes drive this scroller; SNAP_TO_START puts the target row at the top of the
        // grid rather than scrolling it only just into view.
        smoothScrollerMain = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override

            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 30 milliseconds per inch, a little slower than the library default of 25; at 320
                // dpi that is about 0.094 ms per pixel.
                return 30f / displayMetrics.densityDpi;
            }
        };
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * Splits the width left after 20dp side margins into noOfItemsInRow square cells, each with
     * itemSpacing on both sides. Example: screenWidth 1920 and 40px per 20dp gives w = 1840;
     * spacing 22 * 10 = 220; (1840 - 220) / 5 = 324px per cell.
     */
    public void getItemWidth() {
        float sideMarginDp = 20;
        int w = (int) (screenWidth - (Utils.convertDpToPixel(sideMarginDp) * 2));
        itemWidth = (int) ((w - (itemSpacing * (noOfItemsInRow * 2))) / noOfItemsInRow);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_podcasts, null);
        tabsBg = view.findViewById(R.id.tabs_bg);
        podcastImage = view.findViewById(R.id.podcast_image);
        podcastNameText = view.findViewById(R.id.podcast_name_text);
        podcastDesText = view.findViewById(R.id.podcast_des_text);
        timeText = view.findViewById(R.id.time_txt);
        episodeCountTxt = view.findViewById(R.id.episode_count_txt);
        podcastsView = view.findViewById(R.id.podcasts_recyler);
        podcastHeaderLayout = view.findViewById(R.id.podcast_header_layout);
        podcastsParentView = view.findViewById(R.id.podcasts_parent_view);

        // Any exception during setup is swallowed and the inflated view is still returned,
        // possibly without a layout manager or data.
        try {
            getItemWidth();

            // Header text sizes are scaled from the screen width by the Utils helpers, so they
            // track the display size rather than fixed sp values.
            podcastNameText.setTextSize( Utils.pixelsToSp(context, Utils.getPixels(60, screenWidth)));
            podcastDesText.setTextSize( Utils.pixelsToSp(context, Utils.getPixels(36, screenWidth)));
            timeText.setTextSize( Utils.pixelsToSp(context, Utils.getPixels(26, screenWidth)));


            podcastHeaderLayout.bringToFront();
            podcastsParentView.bringToFront();
            // Banner size used only to request the image URL: 40% of the width at a 0.56 ratio,
            // e.g. 1920 gives 768 x 430.
            bannerImageWidth = (int) (screenWidth * 0.4);
            bannerImageHeight = (int) (bannerImageWidth * 0.56);

            ViewGroup.LayoutParams layoutParams = podcastImage.getLayoutParams();
            // The banner view itself is drawn wider, at 60% of the width, e.g. 1152 x 645 on a
            // 1920 screen.
            layoutParams.width = (int) (screenWidth * 0.6);
            layoutParams.height = (int) (layoutParams.width * 0.56);

            // The tab background takes 15% of the screen height.
            tabsBg.getLayoutParams().height = (int) (screenHeight * 0.15);


            gridLayoutManager = new GridLayoutManager(getContext(),
                    noOfItemsInRow) {
                @Override
                public void scrollToPositionWithOffset(int position, int offset) {
                    super.scrollToPositionWithOffset(position, offset);
                }
            };


            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            podcastsView.setLayoutManager(gridLayoutManager);

            // Runs last, so the layout manager is already attached when the async callback sets
            // the adapter.
            initPodcasts();
        } catch (Exception e) {

        }

        return view;
    }

    /**
     * Fills the header from one podcast. The image is only loaded when a radio program media asset
     * exists; otherwise the previous banner image stays.
     */
    public void populatePodcastInfo(Podcast podcast) {

        podcastNameText.setText(podcast.getTitle());
        podcastDesText.setText(podcast.getDescription());
        timeText.setText(getString(R.string.total_episodes));
        // Concatenating with an empty string makes this the CharSequence overload of setText, not
        // the int resource-id overload.
        episodeCountTxt.setText(podcast.getEpisodeCount() + "");
        String url = null;
        if (podcast.getRadioProgramMediaAsset() != null) {
            url = Utils.getMainImageURL(context, podcast.getRadioProgramMediaAsset().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight);
        }

        if (url != null)
            Glide.with(context)
                    .load(url)
                    .timeout(4000)
                    .centerCrop()
                    .placeholder(R.drawable.loader_big)
                    .into(podcastImage);
    }

    public void initPodcasts() {
        RetroClient.getPodcasts(new Callback<Podcasts>() {
            @Override
            public void onResponse(Call<Podcasts> call, Response<Podcasts> response) {


                // isAdded stops the callback from touching views or getContext after the fragment
                // has been detached.
                if (isAdded() && response.isSuccessful() && response.body() != null) {
                    podcasts = response.body();
                    // An empty or missing list leaves the grid without an adapter and the header
                    // unchanged.
                    if (podcasts != null && podcasts.getPodcasts() != null && podcasts.getPodcasts().size() > 0) {

                        populatePodcastInfo(podcasts.getPodcasts().get(0));

                        RecyclerViewAdapter adapter = new RecyclerViewAdapter(podcasts.getPodcasts(), getContext());

                        podcastsView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<Podcasts> call, Throwable t) {
            }
        });
    }

    /**
     * Returns LAST_ROW when lastPosition lies in the final row of real items, else 0. Example with
     * 5 per row: 12 items give remainder 2 and first index 10, so 10–11 match; 10 items give
     * remainder 0 and first index 5, so 5–9 match. podcasts must already be loaded.
     */
    public int isLastRow() {

        int size = podcasts.getPodcasts().size();
        int whole = size / noOfItemsInRow;
        int lastRowCount = size / noOfItemsInRow;
        int remainder = size % noOfItemsInRow;
        int lastEleNo = 0;


        if (remainder == 0) {
            lastEleNo = size - noOfItemsInRow;
        } else {
            lastEleNo = size - remainder;
        }

        if (lastPosition >= lastEleNo && lastPosition <= podcasts.getPodcasts().size() - 1) {
            return AppConstants.ProgramElementType.LAST_ROW;
        } else
            return 0;
    }

    public RecyclerView getPodcastsView() {
        return podcastsView;
    }

    public void setPodcastsView(RecyclerView podcastsView) {
        this.podcastsView = podcastsView;
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

        private ArrayList<Podcast> podcasts;
        private Context mcontext;

        public RecyclerViewAdapter(ArrayList<Podcast> podcasts, Context c) {

            this.podcasts = podcasts;
            this.mcontext = c;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_image, parent, false);
            // Width and height are both itemWidth, so every cell is square.
            v.getLayoutParams().width = + itemWidth;
            v.getLayoutParams().height = itemWidth;

            // Vertical margin comes from converting 24 through Utils; the horizontal margins reuse
            // itemSpacing, matching the getItemWidth calculation.
            int margin = (int) Utils.convertPixelsToDp(24);
            ((GridLayoutManager.LayoutParams) v.getLayoutParams()).setMargins((int) itemSpacing,margin,(int) itemSpacing,margin);

            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

            // Positions past the real list are padding cells: invisible and unfocusable so D-pad
            // navigation skips them, yet they still hold their grid slot.
            if (position > podcasts.size() - 1) {
                holder.itemView.setFocusable(false);
                holder.itemView.setVisibility(View.INVISIBLE);

            } else {


                // Restores the selected highlight for the remembered position after scrolling
                // rebinds cells; position 0 also takes focus so the grid starts focused.
                if (lastPosition == position) {
                    holder.itemView.setSelected(true);
                    if (position == 0)
                        holder.itemView.requestFocus();
                } else
                    holder.itemView.setSelected(false);


                // Reset explicitly because a holder recycled from a padding cell arrives
                // unfocusable and invisible.
                holder.itemView.setFocusable(true);
                holder.itemView.setVisibility(View.VISIBLE);

                final Podcast podcast = podcasts.get(position);
                String url = null;
                if (podcast.getMediaAsset() != null) {
                    url = Utils.getMainImageURL(context, podcast.getMediaAsset().getUrl().getMainImage(), itemWidth, itemWidth) + "?watermark=false";
                }

                Glide.with(mcontext)
                        .load(url)
                        .timeout(4000)
                        .centerCrop()
                        .placeholder(R.drawable.default_img_square)
                        .into(holder.programImage);

                // Two tags are set: the plain tag holds the Podcast and the keyed tag holds the
                // adapter position. The focus and click listeners read them back.
                holder.itemView.setTag(podcast);
                holder.itemView.setTag(R.string.position,position);
                holder.itemView.setOnFocusChangeListener(onFocusChangeListener);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Podcast podcast = (Podcast) v.getTag();

                        Log.e("podcast", " id from start" + podcast.getId());

                        // Opens the detail fragment for the clicked podcast, passing along the
                        // same screen and cell sizes.
                        PodcastDetailFragment fragment = new PodcastDetailFragment(getActivity(), podcast, restInfo, screenHeight, screenWidth, itemWidth);
                        Utils.addFragment(getActivity(), fragment, "PODCAST_DETAIL_TAG");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Real items plus padding. Example with 5 per row: 12 items give 12 + 4 = 16, and 10
            // items give 10 + 1 = 11.
            return podcasts.size() + getElementsCountWithNonFocusables();
        }

        @Override
        public int getItemViewType(int position) {

            // Classifies a position by column. With 5 per row, positions 4 and 9 are the last
            // column and 0 and 5 the first.
            if (position % noOfItemsInRow == noOfItemsInRow - 1) {
                return AppConstants.ProgramElementType.EDGE_ELEMENT_LAST;
            } else if (position % noOfItemsInRow == 0) {
                return AppConstants.ProgramElementType.EDGE_ELEMENT_FIRST;
            }

            return AppConstants.ProgramElementType.REGURLAR_ELEMENT;
        }


        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            private ImageView programImage;
            private View parentView;


            public RecyclerViewHolder(View itemView) {
                super(itemView);
                programImage = itemView.findViewById(R.id.program_image_grid);
                parentView = itemView.findViewById(R.id.parent_view);
                // The image inside the cell is forced to the same square size as the cell.
                programImage.getLayoutParams().width = itemWidth;
                programImage.getLayoutParams().height = itemWidth;

            }
        }

        // Number of invisible, non-focusable placeholder items that pad out the last row, plus one.
        public int getElementsCountWithNonFocusables() {

            // Example with 5 per row: 12 items leave remainder 2, so 3 cells fill the row and 4 is
            // returned; 10 items leave none, so 1 is returned.
            int size = podcasts.size();
            int whole = size / noOfItemsInRow;
            int non = size % noOfItemsInRow;

            if (non != 0) {
                non = noOfItemsInRow - non;

                return non + 1;
            }
            return 1;

        }

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Read before the focus check, so every view given this listener must carry the
                // position tag set in onBindViewHolder.
                final int position = (int) v.getTag(R.string.position);

                if (hasFocus) {

                    Podcast podcast = (Podcast) v.getTag();

                    populatePodcastInfo(podcast);
                    // Scrolls so the focused cell's row snaps to the top of the grid.
                    smoothScrollerMain.setTargetPosition(position);
                    podcastsView.getLayoutManager().startSmoothScroll(smoothScrollerMain);
                    try {
                        // Clears the highlight on the previously focused cell. findViewByPosition
                        // returns null for a cell that is off screen, and the catch absorbs that.
                        podcastsView.getLayoutManager().findViewByPosition(lastPosition).setSelected(false);

                    } catch (Exception e) {

                    }


                    // Updated only after the old cell is cleared, because that step needs the
                    // previous value.
                    lastPosition = position;


                }
            }
        };

    }


}
