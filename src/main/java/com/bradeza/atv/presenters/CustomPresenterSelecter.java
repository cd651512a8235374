/*
 * Presenter selector that logs each item's class name and hands back one shared ListRowPresenter
 * whatever the item is.
 */
package com.bradeza.atv.presenters;

import android.util.Log;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public class CustomPresenterSelecter extends PresenterSelector {

    // Returns the same presenter for all Rows.
    private ListRowPresenter mShadowEnabledRowPresenter = new ListRowPresenter();

    @Override
    public Presenter getPresenter(Object item) {
        Log.e("presenter_selector","name "+item.getClass().getName());
        return mShadowEnabledRowPresenter;
    }
}
