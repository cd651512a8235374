/*
 * ListRowPresenter subclass that turns off Leanback's select effect, default shadow, list select
 * effect and z-ordering, and uses CustomRowHeaderPresenter for headers. Each row's grid gets 36 px
 * item spacing when created, and its padding is adjusted whenever row selection changes.
 */
package com.bradeza.atv.presenters;

import android.content.Context;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.bradeza.atv.R;
import com.bradeza.atv.utils.Utils;

public class CustomRowPresenter extends ListRowPresenter {

    Context context;

    public CustomRowPresenter(int focusZoomFactor, Context context) {
        // The false argument disables the focus dimmer; focusZoomFactor is passed through
        // unchanged.
        super(focusZoomFactor, false);
        this.context = context;
        setSelectEffectEnabled(false);
        setHeaderPresenter(new CustomRowHeaderPresenter(R.layout.row_header));

    }

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }

    @Override
    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder vh) {
        super.initializeRowViewHolder(vh);
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) vh;
        viewHolder.getGridView().setItemSpacing(36);
    }

    @Override
    protected void onRowViewExpanded(RowPresenter.ViewHolder vh, boolean expanded) {
        super.onRowViewExpanded(vh, expanded);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);

        try {

            if (vh.getRow() != null) {
                long id = vh.getRow().getId();

                HorizontalGridView horizontalGridView = ((ViewHolder)vh).getGridView();
                // Only the row with id 0, while selected, gets a top padding of 46% of screen
                // height: at 1080 px that is (int)(496.8) = 496.
                if(id == 0 && selected) {
                    int topPadding = (int)(Utils.getScreenHeight(context) * 0.46);
                    // Right padding is reset to 20 dp in both branches; the else branch keeps the
                    // current top padding, so row 0 keeps its larger top padding after losing
                    // selection.
                    horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(), topPadding, (int) Utils.convertDpToPixel(20), horizontalGridView.getPaddingBottom());
                } else {
                    horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(), horizontalGridView.getPaddingTop(), (int) Utils.convertDpToPixel(20), horizontalGridView.getPaddingBottom());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
    }

    @Override
    public boolean isUsingZOrder(Context context) {
        return false;
    }
}
