/*
 * RelativeLayout that forwards each setSelected call to an optional SelecterCallback after
 * applying it, letting an owner react to selection without subclassing; it offers only the
 * inflation constructor.
 */
package com.bradeza.atv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bradeza.atv.interfaces.SelecterCallback;

public class BaseView extends RelativeLayout {
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelecterCallback getSelecterCallback() {
        return selecterCallback;
    }

    public void setSelecterCallback(SelecterCallback selecterCallback) {
        this.selecterCallback = selecterCallback;
    }

    SelecterCallback selecterCallback;


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selecterCallback != null) {
            selecterCallback.onSelected(selected);
        }
    }
}
