/*
 * RelativeLayout container that reports each change of its selected state to an optional
 * SelecterCallback, set through the accessor pair, after the view itself has been updated.
 */
package com.bradeza.atv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.util.Log;
import com.bradeza.atv.interfaces.SelecterCallback;

public class BaseRecyclerView extends RelativeLayout {

    public SelecterCallback getSelecterCallback() {
        return selecterCallback;
    }

    public void setSelecterCallback(SelecterCallback selecterCallback) {
        this.selecterCallback = selecterCallback;
    }

    SelecterCallback selecterCallback;

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void clearFocus() {
        // A clearFocus request is ignored while the view has no parent, so a detached instance
        // keeps its focus state.
        if (this.getParent() != null) {
            super.clearFocus();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        Log.e("baseRecyclerView", "setSelected called");
        // The superclass update runs first, so the callback sees isSelected() already matching the
        // value it receives; with no callback set, only the view changes.
        super.setSelected(selected);
        if (selecterCallback != null) {
            selecterCallback.onSelected(selected);
        }

    }
}
