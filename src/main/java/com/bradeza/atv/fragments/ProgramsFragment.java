/*
 * Shows a four-column grid of TV programs fetched over Retrofit, with a header above it that
 * describes whichever program has focus. onCreateView sizes the header, banner and tab background
 * from the screen dimensions passed to the constructor, computes the cell width, and then starts
 * the request. The response fills the header with the first program and attaches an adapter. Focus
 * moving between cells rewrites the header, scrolls the focused row to the top and moves the
 * selected state; lastPosition is the shared record of the current cell, read by binding,
 * isLastRow and the accessors. Clicking a cell opens ContentActivity for that program and shortly
 * afterwards sets a flag on the hosting HomePageActivity2.
 */
package com.bradeza.atv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.util.Log;
import com.bradeza.atv.ContentActivity;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Program;
import com.bradeza.atv.dto.Programs;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Built through the four-argument constructor; the no-argument one leaves context and the screen
 * sizes unset, which onCreateView uses for every size it computes.
 */
public class ProgramsFragment extends Fragment {

    public ProgramsFragment() {
    }

    RecyclerView.SmoothScroller smoothScroller;
    RecyclerView.SmoothScroller smoothScrollerMain;

    private TextView timeZone2Text;

    /**
     * Column count of the grid; it also drives the cell width, the padding cells added to the
     * adapter, the column-based view type and the last-row test.
     */
    int noOfItemsInRow = 4;
    /**
     * Adapter position of the focused or most recently focused cell: binding marks it selected,
     * the focus listener updates it, and isLastRow reads it.
     */
    int lastPosition = 0;
    TextView timeZone1Text, timeZone1ValText, timeZone2ValText;
    Animation scaleInAnim, scaleOutAnim;
    int screenWidth, screenHeight;
    View programHeaderLayout;

    RestInfo restInfo;
    /**
     * Image request size, set in onCreateView; the header image and every grid cell build their
     * URLs at this size.
     */
    private int bannerImageWidth, bannerImageHeight;
    Context context;
    Programs programs;

    RecyclerView programsView;

    GridLayoutManager gridLayoutManager;

    View programsParentView, tabsBg;
    TextView timeText;
    TextView programNameText;
    TextView programDesText;
    ImageView programImage;

    //Program item width
    int itemWidth = 0;
    /**
     * Gap between cells in dp, used both in the width calculation and as each cell's horizontal
     * margins.
     */
    float itemSpacing = 14;

    /**
     * Loads the scale animations and builds the single smooth scroller that every focus change
     * reuses.
     */
    public ProgramsFragment(Context context, RestInfo restInfo, int mscreenHeight, int mscreenWidth) {
        this.context = context;
        this.restInfo = restInfo;
        screenHeight = mscreenHeight;
        screenWidth = mscreenWidth;
        scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_out);

        // With SNAP_TO_START a vertical smooth scroll ends with the target row at the top of the
        // list; calculateSpeedPerPixel returns milliseconds per pixel, so raising 30 slows the
        // scroll.
        smoothScrollerMain = new LinearSmoothScroller(context) {
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 30f / displayMetrics.densityDpi;
            }
        };
    }

    /**
     * Splits the screen width, less 20 dp on each side and five itemSpacing gaps, between the
     * columns. If one dp is two pixels at width 1920: 1920 - 80 = 1840, minus 5 × 28 = 140 gives
     * 1700, and 1700 / 4 = 425 px. The cast applies to the difference, so the division is integer
     * division. This must run before any view holder is created, since cells read itemWidth.
     */
    public void getItemWidth() {
        float availableSpace = (int) (screenWidth - Utils.convertDpToPixel(20) * 2);

        float totalItemSpacing = Utils.convertDpToPixel(itemSpacing) * (noOfItemsInRow + 1);
        itemWidth = (int) (availableSpace - totalItemSpacing) / noOfItemsInRow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so layout parameters on the root of fragment_programs are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_programs, null);

        tabsBg = view.findViewById(R.id.tabs_bg);
        programImage = (ImageView) view.findViewById(R.id.program_image);
        programNameText = (TextView) view.findViewById(R.id.program_name_text);
        programDesText = (TextView) view.findViewById(R.id.program_des_text);
        timeText = (TextView) view.findViewById(R.id.time_txt);
        timeZone1Text = (TextView) view.findViewById(R.id.time_zone_txt1);
        timeZone2Text = (TextView) view.findViewById(R.id.time_zone_txt2);
        timeZone1ValText = (TextView) view.findViewById(R.id.time_zone_val_txt1);
        timeZone2ValText = (TextView) view.findViewById(R.id.time_zone_val_txt2);

        programsView = (RecyclerView) view.findViewById(R.id.programs_recyler);
        programHeaderLayout = view.findViewById(R.id.program_header_layout);
        programsParentView = view.findViewById(R.id.programs_parent_view);

        getItemWidth();

        // Sizing and the network request share one try; if any step throws, the later steps are
        // skipped and the view is still returned.
        try {
            // Text sizes come from the screen width through Utils and are converted to sp, so they
            // scale with the display.
            programNameText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(60, screenWidth)));
            programDesText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(36, screenWidth)));
            timeText.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(26, screenWidth)));
            timeZone1Text.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(26, screenWidth)));
            timeZone2Text.setTextSize(Utils.pixelsToSp(context, Utils.getPixels(26, screenWidth)));

            programHeaderLayout.bringToFront();
            programsParentView.bringToFront();

            // Image URLs are requested at 40% of the screen width with a 0.56 height ratio, while
            // the header view is drawn at 60%. At 1920 wide that is a 768 × 430 request shown in a
            // 1152 × 645 view.
            bannerImageWidth = (int) (screenWidth * 0.4);
            bannerImageHeight = (int) (bannerImageWidth * 0.56);
            programImage.getLayoutParams().width = (int) (screenWidth * 0.6);
            programImage.getLayoutParams().height = (int) (programImage.getLayoutParams().width * 0.56);

            // For example, a 1080 px screen height gives a 162 px tab background.
            tabsBg.getLayoutParams().height = (int) (screenHeight * 0.15);

            // The override only forwards to the superclass, so this acts as a plain vertical grid
            // with noOfItemsInRow spans.
            gridLayoutManager = new GridLayoutManager(getContext(), noOfItemsInRow){
                @Override
                public void scrollToPositionWithOffset(int position, int offset)
                {
                    super.scrollToPositionWithOffset(position ,offset);
                }
            };

            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            programsView.setLayoutManager(gridLayoutManager);

            // Runs after itemWidth and the banner size are set, because the response builds cells
            // and image URLs from them.
            initTVPrograms();
        }catch(Exception e){

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initTVPrograms() {
        RetroClient.getTvPrograms(new Callback<Programs>() {
            @Override
            public void onResponse(Call<Programs> call, Response<Programs> response) {
                // The first program, if any, fills the header before the adapter is attached. A
                // failed call leaves the grid empty.
                if (response.isSuccessful() && response.body() != null) {
                    programs = response.body();
                    if (programs != null && programs.getPrograms() != null) {
                        if (!programs.getPrograms().isEmpty()) {
                            populateProgramInfo(programs.getPrograms().get(0));
                        }
                        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(programs.getPrograms(), getContext());
                        programsView.setAdapter(recyclerViewAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<Programs> call, Throwable t) {

            }
        });
    }

    /**
     * A null program leaves the header unchanged. The cover image wins over the media asset, and
     * the URL gets watermark=false appended. If neither image exists, no load starts and the
     * previous image stays.
     */
    public void populateProgramInfo(Program program) {
        if (program != null) {
            programNameText.setText(program.getTitle());
            programDesText.setText(program.getDescription());
            timeText.setText(program.getDay());
            timeZone1Text.setText(program.getTimezone1());
            timeZone2Text.setText(program.getTimezone2());
            timeZone1ValText.setText((program.getTimezone1Time()));
            timeZone2ValText.setText((program.getTimezone2Time()));

            String coverImageUrl = null;
            if (program.getCoverImage() != null) {
                coverImageUrl = Utils.getMainImageURL(context, program.getCoverImage().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight);
                coverImageUrl = coverImageUrl + "?watermark=false";
            } else if (program.getMediaAsset() != null) {
                coverImageUrl = Utils.getMainImageURL(context, program.getMediaAsset().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight);
                coverImageUrl = coverImageUrl + "?watermark=false";
            }

            if (coverImageUrl != null) {
                // Glide gives up after 4000 ms and shows the loader drawable while loading; center
                // crop fills the 0.56-ratio view.
                Glide.with(context)
                        .load(coverImageUrl)
                        .timeout(4000)
                        .centerCrop()
                        .placeholder(R.drawable.loader_big)
                        .into(programImage);
            }
        }
    }

    /**
     * getChildAt counts only attached children, so position is a child index and matches the
     * adapter position only when the first attached child is item 0. A missing child throws, and
     * the exception is caught and logged.
     */
    public void highlightDefaultElement(int position) {
        try {
            if (programsView != null) {
                programsView.getChildAt(position).setSelected(true);
                programsView.getChildAt(position).requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 250 ms on the calling thread's looper, then sets the created flag if the fragment is
     * still attached. The try covers only the posting; the cast runs later inside the runnable, so
     * the host must be a HomePageActivity2.
     */
    public void updateFlagOfHomeActivity() {
        try {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((HomePageActivity2) getActivity()).setCreated(true);
                        Log.e("createdFlag", "isCreated is true");
                    }
                }
            };
            handler.postDelayed(runnable, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns LAST_ROW when lastPosition is in the last row of real programs, else 0. With 10
     * programs the remainder is 2, the row starts at 8, and positions 8 and 9 qualify. With 8 the
     * remainder is 0, so positions 4 to 7 qualify. With none the range is -4 to -1 and the result
     * is 0. programs stays null until the response arrives.
     */
    public int isLastRow() {

        int itemCount = programs.getPrograms().size();

        int fullRowCount = itemCount / noOfItemsInRow;

        int lastRowStartPos = itemCount / noOfItemsInRow;
        int lastRowCount = itemCount % noOfItemsInRow;

        int lastRowFirstItemPos;
        if (lastRowCount == 0) {
            lastRowFirstItemPos = itemCount - noOfItemsInRow;
        } else {
            lastRowFirstItemPos = itemCount - lastRowCount;
        }

        if (lastPosition >= lastRowFirstItemPos && lastPosition <= programs.getPrograms().size() - 1) {
            return AppConstants.ProgramElementType.LAST_ROW;
        } else {
            return 0;
        }
    }

    /**
     * Adapter over the fetched list, padded with hidden cells; it reads itemWidth, lastPosition,
     * the banner size and smoothScrollerMain from the fragment.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

        /**
         * Shadows the fragment's programs field; inside the adapter this is the list given to the
         * constructor.
         */
        private ArrayList<Program> programs;
        private Context mcontext;


        public RecyclerViewAdapter(ArrayList<Program> mprograms, Context context) {
            this.programs = mprograms;
            this.mcontext = context;
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private View parentView;
            private ImageView programImage;

            public RecyclerViewHolder(View itemView) {
                super(itemView);

                programImage = (ImageView) itemView.findViewById(R.id.program_image_grid);
                parentView = itemView.findViewById(R.id.parent_view);

                // The image matches the cell: itemWidth wide at a 0.56 ratio.
                programImage.getLayoutParams().width = itemWidth;
                programImage.getLayoutParams().height = (int) (programImage.getLayoutParams().width * 0.56f);

            }
        }

        /**
         * Every view type inflates the same layout, so the type from getItemViewType only
         * separates the recycling pools.
         */
        @Override
        public RecyclerViewAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent yields layout parameters of GridLayoutManager's type,
            // which the cast below depends on.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_image, parent, false);

            view.getLayoutParams().width = itemWidth;
            view.getLayoutParams().height = (int) (view.getLayoutParams().width * 0.56f);

            // Each cell gets itemSpacing on both sides, and above and below it gets the result of
            // Utils.convertPixelsToDp(24), which setMargins applies as pixels.
            int leftMarginInPx = (int) Utils.convertDpToPixel(itemSpacing);
            int verticalMarginDp = (int) Utils.convertPixelsToDp(24);

            ((GridLayoutManager.LayoutParams) view.getLayoutParams()).setMargins(leftMarginInPx, verticalMarginDp, leftMarginInPx, verticalMarginDp);

            return new RecyclerViewAdapter.RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewAdapter.RecyclerViewHolder holder, final int position) {

            // Positions past the list are padding cells, hidden and unfocusable. Both flags are
            // set on every bind because holders are recycled between real and padding positions.
            if (position > programs.size() - 1) {
                holder.itemView.setFocusable(false);
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                // Selection mirrors lastPosition, so a rebind after scrolling keeps the highlight.
                // Only position 0 takes focus here, which gives the grid its first focused cell.
                if (lastPosition == position) {
                    holder.itemView.setSelected(true);

                    if(position == 0){
                        holder.itemView.requestFocus();
                    }
                } else {
                    holder.itemView.setSelected(false);
                }

                holder.itemView.setFocusable(true);
                holder.itemView.setVisibility(View.VISIBLE);

                Program program = programs.get(position);
                // Same image choice as populateProgramInfo, at the banner size rather than
                // itemWidth; with neither image the URI stays null.
                String programimageUri = null;
                if (program.getCoverImage() != null) {
                    programimageUri = Utils.getMainImageURL(context, program.getCoverImage().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight);
                    programimageUri = programimageUri + "?watermark=false";
                } else if (program.getMediaAsset() != null) {
                    programimageUri = Utils.getMainImageURL(context, program.getMediaAsset().getUrl().getMainImage(), bannerImageWidth, bannerImageHeight);
                    programimageUri = programimageUri + "?watermark=false";
                }
                Glide.with(mcontext)
                        .load(programimageUri)
                        .timeout(4000)
                        .centerCrop()
                        .placeholder(R.drawable.loader_big)
                        .into(holder.programImage);

                // The focus and click listeners read the program from the default tag and the
                // position from the R.string.position key.
                holder.itemView.setTag(programs.get(position));
                holder.itemView.setTag(R.string.position, position);
                holder.itemView.setOnFocusChangeListener(onFocusChangeListener);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The program comes from the tag set at bind time, so a recycled view
                        // opens whatever it was last bound to.
                        Program clickedProgram = (Program) v.getTag();
                        Intent intent = new Intent(getContext(), ContentActivity.class);
                        intent.putExtra("nameId", clickedProgram.getNameId());
                        startActivity(intent);

                        updateFlagOfHomeActivity();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return programs.size() + getElementsCountWithNonFocusables();
        }

        /**
         * Classifies by column: column 3 is EDGE_ELEMENT_LAST, column 0 EDGE_ELEMENT_FIRST, and
         * the rest REGURLAR_ELEMENT. Padding cells are classified the same way.
         */
        @Override
        public int getItemViewType(int position) {
            if ((position % noOfItemsInRow) == (noOfItemsInRow - 1)){
                return AppConstants.ProgramElementType.EDGE_ELEMENT_LAST;
            }else if ((position % noOfItemsInRow) == (0))
                return AppConstants.ProgramElementType.EDGE_ELEMENT_FIRST;
            else {
                return AppConstants.ProgramElementType.REGURLAR_ELEMENT;
            }
        }

        /**
         * Fills the last row and then adds one more cell, which starts an extra row. With 10
         * programs the remainder is 2, so 2 cells fill the row plus 1 more: 3 in all, 13 items.
         * With 8 programs it gives 1, and position 8 sits alone on a new row. An empty list gives
         * a single hidden cell.
         */
        public int getElementsCountWithNonFocusables() {
            int count = 0;
            int itemCount = programs.size();

            int fullRowCount = itemCount / noOfItemsInRow;
            int remainder = itemCount % noOfItemsInRow;
            if (remainder == 0) {
                count = 1;
            } else {
                int diff = noOfItemsInRow - remainder;
                count = 1 + diff;
            }
            return count;
        }

        /**
         * One listener is shared by every cell. Losing focus does nothing, so the last focused
         * cell stays selected while focus is elsewhere.
         */
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int currentPosition = (int) v.getTag(R.string.position);
                if (hasFocus) {
                    Program focusedProgram = (Program) v.getTag();
                    populateProgramInfo(focusedProgram);
                    // The shared scroller is retargeted on each focus, so the focused row snaps to
                    // the top.
                    smoothScrollerMain.setTargetPosition(currentPosition);
                    programsView.getLayoutManager().startSmoothScroll(smoothScrollerMain);

                    // findViewHolderForAdapterPosition returns null when lastPosition is not
                    // attached. The resulting exception is ignored, so only the selection clear is
                    // skipped.
                    try {
                        programsView.findViewHolderForAdapterPosition(lastPosition).itemView.setSelected(false);
                    } catch (Exception e) {

                    }
                    // Updated only after the old cell is cleared; reversing the order would clear
                    // the cell that just took focus.
                    lastPosition = currentPosition;
                }
            }
        };
    }

    public int getLastPosition()
    {
        return lastPosition;
    }

    /**
     * Only stores the value; cells show the new selection the next time they are bound.
     */
    public void setLastPosition(int lastPosition)
    {
        this.lastPosition = lastPosition;
    }

    /**
     * Returns the last attached child, which is the last laid-out cell rather than the last
     * adapter item, or null when nothing is attached.
     */
    public View getProgramsViewChild(){
        if(programsView.getChildAt(programsView.getChildCount() - 1) != null)
        {
            return programsView.getChildAt(programsView.getChildCount() - 1);
        }
        else {
            Log.e("lastRowCheck", "child view null");
            return null;
        }
    }

    public RecyclerView getProgramsView()
    {
        return programsView;
    }

    /**
     * Replaces the list used by the focus listener, highlightDefaultElement and
     * getProgramsViewChild.
     */
    public void setProgramsView(RecyclerView programsView)
    {
        this.programsView = programsView;
    }
}
