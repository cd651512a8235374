package com.bradeza.atv;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

/*
 * Details overview presenter, used to render the detail screen overview.
 *
 * Its abstract parent takes care of most of the logic that allows overview to transform
 * between sides and bottom alignment when scrolling. It also helps with animating the overview
 * action buttons in and out of screen.
 *
 * The current class only needs to define how the three Views that represent the overview
 * data are bound.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        // A null item leaves the title, subtitle and body views unchanged.
        Movie movie = (Movie) item;

        if (movie != null) {
            viewHolder.getTitle().setText(movie.getTitle());
            viewHolder.getSubtitle().setText(movie.getStudio());
            viewHolder.getBody().setText(movie.getDescription());
        }
    }
}
