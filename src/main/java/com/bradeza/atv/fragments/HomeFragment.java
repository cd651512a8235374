/*
 * Builds the rows of a leanback TV home screen from the components of one menu item's section, and
 * reacts to focus and clicks in them. setupRows turns each live-stream component into a row with
 * id 0 and each handled rail type into a row with id 1, choosing a card presenter and card size
 * for each type. The selection listener uses that row id to drive the host activity's background
 * player, and it requests more cards when the last card of a rail gains focus. Clicks open
 * PlayerActivity, ContentActivity or a podcast detail fragment, while lastSelection and
 * lastElementIndex remember the focused row and card so focus can be restored later. Every call
 * back into the host casts getActivity() to HomePageActivity2, so the fragment must be hosted
 * there.
 */
package com.bradeza.atv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.TitleHelper;
import androidx.leanback.widget.VerticalGridView;

import com.google.android.exoplayer2.util.Log;
import com.bradeza.atv.ContentActivity;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.PlayerActivity;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Component;
import com.bradeza.atv.dto.CustomRowHeaderItem;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.dto.Videos;
import com.bradeza.atv.presenters.CustomRowPresenter;
import com.bradeza.atv.presenters.LiveEventCardPresenter;
import com.bradeza.atv.presenters.PodcastPresenter;
import com.bradeza.atv.presenters.ProgramPresenter;
import com.bradeza.atv.presenters.VideoCardPresenter;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.ParselyHelper;
import com.bradeza.atv.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends RowsSupportFragment {
    private static final String TAG = "leanback.RowsSupportFragment";
    /**
     * Id of the row that held focus at the previous selection event: 0 for live rows, 1 for rails.
     * It starts at 0, so the first selection counts as coming from a live row.
     */
    long lastRow = 0;
    /**
     * Row position of the last saved focus, written by saveLastPosition and read back by
     * updateLastSelection.
     */
    long lastSelection = 0;
    private ArrayObjectAdapter mRowsAdapter;
    private MenuItem menuItem;
    RestInfo restInfo;
    /**
     * Card index inside the saved row; it is -1 if the item was not found in that row's adapter.
     */
    int lastElementIndex = 0;
    int screenWidth = 0;
    /**
     * Number of components in the section at the last setupRows call, counting any that produced
     * no row.
     */
    int rowSize = 0;
    int screenHeight = 0;
    private TitleHelper mTitleHelper;

    /**
     * A fragment built with this constructor has no menu item and zero screen size. setMenuItem
     * must therefore be called before the view is created, because setupRows reads the menu item's
     * section at once.
     */
    public HomeFragment() {

    }

    /**
     * The screen dimensions passed here drive every card size computed in setupRows and
     * getItemWidthForPodcast.
     */
    public HomeFragment(MenuItem menuItem, RestInfo restInfo, int screenHeight, int screenWidth) {
        this.menuItem = menuItem;
        this.restInfo = restInfo;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    public void setTitleHelper(TitleHelper mTitleHelper) {
        this.mTitleHelper = mTitleHelper;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Log.e("homeFragment", "onView Created");
            setupRows();
            setOnItemViewSelectedListener(onItemViewSelectedListener);
            // The row grid is looked up by id. Its top padding is replaced with 95dp converted to
            // pixels, its left, right and bottom padding keep their current values, and the rows
            // get a fixed vertical spacing.
            if (this.getView() != null && ((VerticalGridView) this.getView().findViewById(R.id.container_list)) != null) {
                ((VerticalGridView) this.getView().findViewById(R.id.container_list)).setPadding(
                                ((VerticalGridView) this.getView().findViewById(R.id.container_list)).getPaddingLeft(),
                        (int) Utils.convertDpToPixel(95), ((VerticalGridView) this.getView().findViewById(R.id.container_list)).getPaddingRight(),
                        ((VerticalGridView) this.getView().findViewById(R.id.container_list)).getPaddingBottom());
                ((VerticalGridView) this.getView().findViewById(R.id.container_list)).setVerticalSpacing((int) Utils.convertPixelsToDp(48));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("homeFragment", "on resume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds every row from the menu item's components and replaces the previous adapter and
     * click listener. Cards appended later by the selection listener are not carried over into the
     * new rows.
     */
    public void refresh() {
        Log.e("homePage", "refresh setup rows rowSize " + rowSize);
        setupRows();
    }

    private void setupRows() {
        // Home rail cards are 28% of the screen width and live cards 24%, each with a height of
        // 0.56 times its width. For a 1920 px wide screen that gives 537 x 300 rail cards and 460
        // x 257 live cards, each truncated to int.
        int CARD_WIDTH_HOME = (int) (screenWidth * 0.28f);
        int CARD_HEIGHT_HOME = (int) (CARD_WIDTH_HOME * 0.56f);
        int LIVE_CARD_WIDTH = (int) (screenWidth * 0.24f);
        int LIVE_CARD_HEIGHT = (int) (LIVE_CARD_WIDTH * 0.56f);
        // One row presenter serves all rows; each row gets its own card presenter inside its
        // ArrayObjectAdapter.
        CustomRowPresenter customRowPresenter = new CustomRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, getContext());
        customRowPresenter.setShadowEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(customRowPresenter);
        rowSize = menuItem.getSection().getComponents().size();
        ArrayList<Component> components = menuItem.getSection().getComponents();
        for (int i = 0; i < rowSize; i++) {
            Component component = (components.get(i));
            // Types are matched case-insensitively against the enum constant names. A component of
            // any other type adds no row.
            if (component.getComponentType().equalsIgnoreCase(AppConstants.ComponentType.LIVE_STREAM.name())) {
                LiveEventCardPresenter liveCardPresenter = new LiveEventCardPresenter(this.getContext(), screenHeight, screenWidth);
                liveCardPresenter.setImageHeight(LIVE_CARD_HEIGHT);
                liveCardPresenter.setImageWidth(LIVE_CARD_WIDTH);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(liveCardPresenter);
                // Only the first event is flagged as the default live entry. An empty or null
                // event list gets no flag and leaves the row without cards.
                if (component.getEvents() != null && component.getEvents().size() > 0) {
                    component.getEvents().get(0).setDefaultLive(true);
                    listRowAdapter.addAll(0, component.getEvents());
                }
                CustomRowHeaderItem customRowHeaderItem = new CustomRowHeaderItem(i, component.getTitle());
                customRowHeaderItem.setComponentType(AppConstants.ComponentType.LIVE_STREAM.name());
                ListRow listRow = new ListRow(customRowHeaderItem, listRowAdapter);
                // Id 0 marks a live row, and the selection listener reads it to start background
                // playback. Clearing the header makes that listener see a null header here, so a
                // live row never receives more cards.
                listRow.setId(0);
                listRow.setHeaderItem(null);
                mRowsAdapter.add(listRow);
            } else if (component.getComponentType().equalsIgnoreCase(AppConstants.ComponentType.RAIL.name())) {
                if (component.getRailType().equalsIgnoreCase(AppConstants.RailType.MOST_POPULAR_VIDEOS.name()) ||
                        component.getRailType().equalsIgnoreCase(AppConstants.RailType.LATEST_VIDEOS.name()) ||
                        component.getRailType().equalsIgnoreCase(AppConstants.RailType.LATEST_EPISODES.name())
                ) {
                    // A video rail with a null item list adds no row. Row positions can then lag
                    // behind component positions, which is why the header keeps the component
                    // index i.
                    if (component.getItems() != null) {
                        VideoCardPresenter cardPresenter = new VideoCardPresenter(this.getContext(), component, screenHeight, screenWidth);
                        cardPresenter.setImageHeight(CARD_HEIGHT_HOME);
                        cardPresenter.setImageWidth(CARD_WIDTH_HOME);
                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                        listRowAdapter.addAll(0, component.getItems());
                        CustomRowHeaderItem customRowHeaderItem = new CustomRowHeaderItem(i, component.getTitle());
                        customRowHeaderItem.setComponentType(AppConstants.ComponentType.RAIL.name());
                        customRowHeaderItem.setRailType(component.getRailType());
                        ListRow listRow = new ListRow(customRowHeaderItem, listRowAdapter);
                        // Id 1 marks a rail row, which makes the selection listener pause
                        // background playback.
                        listRow.setId(1);
                        mRowsAdapter.add(listRow);
                    }
                } else {
                    // Only TV_SHOWS and PODCAST are handled among the remaining rail types. Any
                    // other rail type adds no row.
                    if (component.getRailType().equalsIgnoreCase(AppConstants.RailType.TV_SHOWS.name())) {
                        ProgramPresenter cardPresenter = new ProgramPresenter(this.getContext(), component, screenHeight, screenWidth);
                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                        listRowAdapter.addAll(0, component.getItems());
                        CustomRowHeaderItem customRowHeaderItem = new CustomRowHeaderItem(i, component.getTitle());
                        customRowHeaderItem.setComponentType(AppConstants.ComponentType.RAIL.name());
                        customRowHeaderItem.setRailType(AppConstants.RailType.TV_SHOWS.name());
                        ListRow listRow = new ListRow(customRowHeaderItem, listRowAdapter);
                        listRow.setId(1);
                        mRowsAdapter.add(listRow);
                    } else if (component.getRailType().equalsIgnoreCase(AppConstants.RailType.PODCAST.name())) {
                        // Unlike the other presenters, the podcast presenter receives only the
                        // screen width.
                        PodcastPresenter podcastPresenter = new PodcastPresenter(this.getContext(), component, screenWidth);
                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(podcastPresenter);
                        listRowAdapter.addAll(0, component.getItems());
                        CustomRowHeaderItem customRowHeaderItem = new CustomRowHeaderItem(i, component.getTitle());
                        customRowHeaderItem.setComponentType(AppConstants.ComponentType.RAIL.name());
                        customRowHeaderItem.setRailType(AppConstants.RailType.PODCAST.name());
                        ListRow listRow = new ListRow(customRowHeaderItem, listRowAdapter);
                        listRow.setId(1);
                        mRowsAdapter.add(listRow);
                    }
                }
            }
        }
        setAdapter(mRowsAdapter);
        // The click listener branches first on the clicked object: Event cards come only from live
        // rows and Item cards only from rails.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Event) {
                Event event = (Event) item;
                // A case-insensitive title of "radio" makes the event act as a shortcut: the
                // host's pager switches to its radio page and focus moves to the tab bar.
                if (event.getTitle().equalsIgnoreCase("radio")) {
                    if (getActivity() != null) {
                        ((HomePageActivity2) getActivity()).getLeanbackViewPager().setCurrentItem(((HomePageActivity2) getActivity()).getRadioIndex());
                        ((HomePageActivity2) getActivity()).getTabLayout().requestFocus();
                    }
                } else if (event.getIndex() == 0) {
                    // An event with index 0 plays full screen inside the home activity rather than
                    // opening a separate player screen.
                    if (getActivity() != null) {
                        ((HomePageActivity2) getActivity()).playVideoInFullScreen();
                    }
                    ParselyHelper.trackPageView("https://www.newsportal.example/livestream-البث-المباشر", restInfo, getContext());

                } else {
                    // The page view is recorded only when the suffix is non-empty; the player
                    // opens either way.
                    if (event.getUrlFriendlySuffix() != null && !event.getUrlFriendlySuffix().equalsIgnoreCase(""))
                        ParselyHelper.trackPageView("https://www.newsportal.example/" + event.getWebUrl() + "-" + event.getUrlFriendlySuffix(), restInfo, getContext());
                    // Any radio stream is stopped before the player starts, so the two do not play
                    // together.
                    if (RadioStreamingService.instance != null) {
                        RadioStreamingService.instance.processStopRequest(true);
                    }
                    // The player receives a one-element list with selected_index 0, so only this
                    // event can be played from that screen.
                    Intent playerIntent = new Intent(this.getContext(), PlayerActivity.class);
                    Bundle b = new Bundle();
                    ArrayList<Event> events = new ArrayList<>();
                    events.add(event);
                    b.putInt("selected_index", 0);
                    b.putSerializable("array_events", events);
                    b.putSerializable("REST_INFO_KEY", restInfo);
                    playerIntent.putExtra("data", b);
                    startActivity(playerIntent);
                    // Marks the home activity as created shortly after leaving it; see
                    // updateFlagOfHomeActivity.
                    updateFlagOfHomeActivity();

                }
            } else if (item instanceof Item) {
                // Items appear only in rail rows, whose headers are CustomRowHeaderItem with a
                // rail type set, so the cast holds for them.
                String railType = null;
                if (row instanceof ListRow)
                    railType = ((CustomRowHeaderItem) ((ListRow) row).getHeaderItem()).getRailType();
                Item selectedItem = (Item) item;
                if (selectedItem.getCanonicalURL() != null && !selectedItem.getCanonicalURL().equalsIgnoreCase(""))
                    ParselyHelper.trackPageView(selectedItem.getCanonicalURL(), restInfo, getContext());
                // An item with a non-null type other than PROGRAM or PODCAST_SHOW is played. A
                // null type matches none of the branches below, so such a click only records the
                // page view.
                if (selectedItem.getType() != null && !selectedItem.getType().equalsIgnoreCase(AppConstants.ItemType.PROGRAM.name()) &&
                        !selectedItem.getType().equalsIgnoreCase(AppConstants.ItemType.PODCAST_SHOW.name())) {
                    if (RadioStreamingService.instance != null) {
                        RadioStreamingService.instance.processStopRequest(true);
                    }
                    Intent playerIntent = new Intent(this.getContext(), PlayerActivity.class);
                    Bundle b = new Bundle();
                    // The whole focused row is copied, including cards added later by paging, so
                    // the player can step through its neighbours. selected_index is this item's
                    // position in that copy; for example, the third card gives 2.
                    ListRow listRow = (ListRow) getAdapter().get(getSelectedPosition());
                    ArrayObjectAdapter oldAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                    ArrayList<Item> items = new ArrayList<>(oldAdapter.unmodifiableList());
                    if (railType != null) {
                        b.putString("", railType);
                    }
                    b.putInt("selected_index", items.indexOf(item));
                    b.putSerializable("array_items", items);
                    b.putSerializable("REST_INFO_KEY", restInfo);
                    b.putSerializable("ITEM_KEY", selectedItem);
                    playerIntent.putExtra("data", b);
                    startActivity(playerIntent);
                    updateFlagOfHomeActivity();
                } else {
                    if (selectedItem.getType() != null && selectedItem.getType().equalsIgnoreCase(AppConstants.ItemType.PODCAST_SHOW.name())) {
                        // The position is saved before the detail fragment is added, so focus can
                        // return to this card afterwards through updateLastSelection.
                        saveLastPosition(item);
                        Utils.addFragment(getActivity(), new PodcastDetailFragment(getActivity(), Utils.convertItemToPodcast(selectedItem), restInfo, screenHeight, screenWidth, getItemWidthForPodcast()), "PODCAST_DETAIL_TAG");
                    } else if (selectedItem.getType() != null && selectedItem.getType().equalsIgnoreCase(AppConstants.ItemType.PROGRAM.name())) {
                        // Programs open in ContentActivity, which is identified only by the item's
                        // nameId.
                        Intent programIntent = new Intent(getContext(), ContentActivity.class);
                        programIntent.putExtra("nameId", selectedItem.getNameId());
                        startActivity(programIntent);
                        updateFlagOfHomeActivity();

                    }
                }

            }
        });
    }

    /**
     * Stores the focused row position and the item's index within that row's adapter. The casts
     * hold because setupRows adds only ListRows backed by ArrayObjectAdapters.
     */
    public void saveLastPosition(Object item) {
        lastSelection = getSelectedPosition();
        lastElementIndex = ((ArrayObjectAdapter) ((ListRow) getAdapter().get(getSelectedPosition())).getAdapter()).indexOf(item);
    }

    /**
     * Restores the saved focus. The row is selected without animation, and
     * SelectItemViewHolderTask then selects card lastElementIndex inside it once the row's view
     * holder is ready. The fragment's view must exist, since getView() is used directly.
     */
    public void updateLastSelection() {
        getView().requestFocus();
        Log.e("updateSelection", lastSelection + " lastElementIndex " + lastElementIndex);
        setSelectedPosition((int) lastSelection, false, new ListRowPresenter.SelectItemViewHolderTask(lastElementIndex));
    }

    /**
     * Tells the host activity, 250 ms later, that it is created. The Handler uses the calling
     * thread's looper, and the runnable does nothing if the fragment is no longer attached when it
     * runs.
     */
    public void updateFlagOfHomeActivity(){
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((HomePageActivity2) getActivity()).setCreated(true);
                        Log.e("createdFlag", "isCreated is true");
                    }
                }
            }, 250);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on every focus change. It first switches background playback according to the row id,
     * then may page in more cards, and finally records the focused position.
     */
    OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // A live row resumes background playback in the host activity.
            if (row.getId() == 0) {
                if(getActivity() != null) {
                    // The second argument is true only when the previous selection was in a rail
                    // row, that is, when focus has just come back into a live row.
                    if(lastRow != 0)
                    ((HomePageActivity2) getActivity()).playVideoInBackground(true,true);
                    else
                        ((HomePageActivity2) getActivity()).playVideoInBackground(true,false);
                }
            } else {
                // On a rail row, the player is paused and hidden, the row z-order is reset and the
                // static background is shown.
                if(getActivity() != null) {
                    ((HomePageActivity2) getActivity()).pausePlayer();
                    ((HomePageActivity2) getActivity()).switchToNormalRowZorder();
                    ((HomePageActivity2) getActivity()).getPlayerLayout().setVisibility(View.GONE);
                    ((HomePageActivity2) getActivity()).getProgressBar().setVisibility(View.GONE);
                    ((HomePageActivity2) getActivity()).getHomePageBackgroundView().setVisibility(View.VISIBLE);
                }
            }
            CustomRowHeaderItem customRowHeaderItem = ((CustomRowHeaderItem) (row.getHeaderItem()));
            // Paging applies only to Item cards in rows with a header; live rows had their header
            // cleared, so they are skipped.
            if (customRowHeaderItem != null && !customRowHeaderItem.getComponentType().equalsIgnoreCase(AppConstants.ComponentType.LIVE_STREAM.name()) && item instanceof Item) {
                int indexOfSelectedItem = ((ArrayObjectAdapter) (((ListRow) getAdapter().get(getSelectedPosition())).getAdapter())).indexOf(item);
                ListRow listRow = (ListRow) getAdapter().get(getSelectedPosition());
                int listRowSize = listRow.getAdapter().size();
                // Load more items when the last card of a rail is selected
                if (indexOfSelectedItem == (listRowSize - 1) && listRowSize < AppConstants.railElementLimit) {
                    // For example, a rail holding 10 cards, with a limit above 10, requests more
                    // when card index 9 gains focus. The two video rails pass pageSize with the
                    // current count 10 as the offset and insert the results at position 10.
                    if (customRowHeaderItem.getRailType().equalsIgnoreCase(AppConstants.RailType.LATEST_VIDEOS.name())) {
                        RetroClient.getLatestVideos(new Callback<Videos>() {
                            @Override
                            public void onResponse(Call<Videos> call, Response<Videos> response) {
                                // A failed or empty response leaves the row unchanged, and network
                                // failures are ignored.
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                                        ((ArrayObjectAdapter) listRow.getAdapter()).addAll(listRowSize, response.body().getItems());
                                        listRow.getAdapter().notifyItemRangeChanged(listRowSize, response.body().getItems().size());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Videos> call, Throwable t) {

                            }
                        }, AppConstants.pageSize, listRowSize);
                    } else if (customRowHeaderItem.getRailType().equalsIgnoreCase(AppConstants.RailType.MOST_POPULAR_VIDEOS.name())) {
                        RetroClient.getMostPopularVideos(new Callback<Videos>() {
                            @Override
                            public void onResponse(Call<Videos> call, Response<Videos> response) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                                        ((ArrayObjectAdapter) listRow.getAdapter()).addAll(listRowSize, response.body().getItems());
                                        listRow.getAdapter().notifyItemRangeChanged(listRowSize, response.body().getItems().size());
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<Videos> call, Throwable t) {

                            }
                        }, AppConstants.pageSize, listRowSize);
                    } else if (customRowHeaderItem.getRailType().equalsIgnoreCase(AppConstants.RailType.LATEST_EPISODES.name())) {
                        // This request passes no paging values. The first listRowSize entries of
                        // the response are skipped and only the remainder is appended after the
                        // existing cards.
                        RetroClient.getLatestEpisodes(new Callback<Videos>() {
                            @Override
                            public void onResponse(Call<Videos> call, Response<Videos> response) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                                        ArrayList<Item> items = new ArrayList<>(response.body().getItems().subList(listRowSize, response.body().getItems().size()));
                                        ((ArrayObjectAdapter) listRow.getAdapter()).addAll(listRowSize, items);
                                        listRow.getAdapter().notifyItemRangeChanged(listRowSize, items.size());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Videos> call, Throwable t) {

                            }
                        });
                    } else if (customRowHeaderItem.getRailType().equalsIgnoreCase(AppConstants.RailType.TV_SHOWS.name())) {
                        // Same pattern as the episodes rail, but the new cards are read from the
                        // response's program list.
                        RetroClient.getTvProgramsHome(new Callback<Videos>() {
                            @Override
                            public void onResponse(Call<Videos> call, Response<Videos> response) {
                                if (response.isSuccessful()) {
                                    // No size check is made here; an empty program list passes
                                    // this test and appends nothing.
                                    if (response.body() != null && response.body().getPrograms() != null) {
                                        ArrayList<Item> items = new ArrayList<>(response.body().getPrograms().subList(listRowSize, response.body().getPrograms().size()));
                                        ((ArrayObjectAdapter) listRow.getAdapter()).addAll(listRowSize, items);
                                        listRow.getAdapter().notifyItemRangeChanged(listRowSize, items.size());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Videos> call, Throwable t) {

                            }
                        });
                    } else if (customRowHeaderItem.getRailType().equalsIgnoreCase(AppConstants.RailType.PODCAST.name())) {
                        // Podcast rails also take no offset, so the already shown count of entries
                        // is dropped from the front of the response before appending.
                        RetroClient.getPodCastRails(new Callback<Videos>() {
                            @Override
                            public void onResponse(Call<Videos> call, Response<Videos> response) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                                        ArrayList<Item> items = new ArrayList<>(response.body().getItems().subList(listRowSize, response.body().getItems().size()));
                                        ((ArrayObjectAdapter) listRow.getAdapter()).addAll(listRowSize, items);
                                        listRow.getAdapter().notifyItemRangeChanged(listRowSize, items.size());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Videos> call, Throwable t) {

                            }
                        });
                    }
                }
            }
            // Updated after the playback decision above, so the next selection compares against
            // this row.
            lastRow = row.getId();
            saveLastPosition(item);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Podcast card width is the screen width minus a 20dp margin on each side, minus one item
     * spacing for each of the noOfItemsInRow + 1 gaps, split evenly across noOfItemsInRow cards.
     * With 4 cards in a row, for instance, 5 gaps are subtracted before dividing by 4.
     */
    public int getItemWidthForPodcast() {
        int cardWidth = (int) (screenWidth - Utils.convertDpToPixel(20) * 2);
        cardWidth = (int) (cardWidth - Utils.convertDpToPixel(PodcastFragment.itemSpacing) * (PodcastFragment.noOfItemsInRow + 1));
        // Integer division drops the remainder, so the cards together may fall a few pixels short
        // of the available width.
        return cardWidth / PodcastFragment.noOfItemsInRow;
    }
}
