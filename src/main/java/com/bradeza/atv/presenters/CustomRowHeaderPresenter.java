/*
 * Row header presenter for Leanback rows that copies a ListRow's header name into a custom heading
 * view when the inflated layout contains one.
 */
package com.bradeza.atv.presenters;

import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.bradeza.atv.R;

public class CustomRowHeaderPresenter extends RowHeaderPresenter {

    public CustomRowHeaderPresenter(int layoutResourceId) {
        // The false argument turns off the header's select animation.
        super(layoutResourceId, false);
        // Rows without a header item get a header view that is gone rather than blank.
        setNullItemVisibilityGone(true);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder,item);

        if (item instanceof ListRow) {
            HeaderItem mHeaderItem = ((ListRow) item).getHeaderItem();
            // Layouts lacking radio_programs_heading are left as the base class bound them.
            if (mHeaderItem != null && viewHolder.view.findViewById(R.id.radio_programs_heading) != null) {
                ((TextView) viewHolder.view.findViewById(R.id.radio_programs_heading)).setText(((ListRow) item).getHeaderItem().getName());
            }
        }



    }
}
