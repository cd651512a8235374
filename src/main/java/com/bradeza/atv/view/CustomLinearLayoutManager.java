/*
 * LinearLayoutManager that changes where focus lands when a focus search runs past the laid-out
 * items: instead of the view the default search proposes, it offers the item at adapter position
 * 0.
 */
package com.bradeza.atv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View result = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        Log.e("customLinearLayout", "onFocusChanged");
        // When the default search finds nothing, null is returned unchanged and no view is
        // proposed.
        if (result == null) {
            return null;
        }
        Log.e("customLinearLayout", "onFocusChanged not null");
        // findViewByPosition returns null if position 0 is not currently laid out, for example
        // after scrolling far down, so focus may still go nowhere.
        return findViewByPosition(0);
    }
}
