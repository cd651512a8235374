/*
 * Supplies leanback browse cards: onCreateViewHolder builds a focusable ImageCardView whose
 * background colour follows its selected state, onBindViewHolder fills it from a Movie, and
 * onUnbindViewHolder clears its images before reuse. The two background colours are static, so
 * every instance shares whatever the latest onCreateViewHolder read from resources.
 */
package com.bradeza.atv;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

/*
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";
    /**
     * Fixed pixel size of the main image, applied only when the item has a card image URL.
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;
    /**
     * Static and rewritten on each onCreateViewHolder, so they must be loaded before any card is
     * coloured.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Colours both the card and its info_field child, so the text area matches the card in both
     * states.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        sDefaultBackgroundColor =
                ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor =
                ContextCompat.getColor(parent.getContext(), R.color.selected_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        // Overriding setSelected lets leanback's selection changes recolour the card before the
        // normal selected handling runs.
        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items handed to this presenter must be Movie instances; any other type throws a
        // ClassCastException here.
        Movie movie = (Movie) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        cardView.setTitleText(movie.getTitle());
        cardView.setContentText(movie.getStudio());
        // Items without a card image URL load no image.
        if (movie.getCardImageUrl() != null) {
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            // If loading fails, the card shows the movie drawable read in onCreateViewHolder.
            Glide.with(viewHolder.view.getContext())
                    .load(movie.getCardImageUrl())
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Cleared so a recycled card never shows the previous item's images.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
