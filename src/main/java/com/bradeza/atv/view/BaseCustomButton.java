/*
 * Button base whose constructors each call the overridable initialize hook right after the
 * superclass constructor, except in a layout editor, so subclasses style themselves in one place.
 */
package com.bradeza.atv.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class BaseCustomButton extends AppCompatButton {
    public BaseCustomButton(Context context) {
        super(context);
        // initialize runs during construction, before any subclass field initializers, so
        // overrides must not rely on subclass fields.
        if (!isInEditMode()) {
            initialize();
        }
    }

    public BaseCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initialize();
        }
    }

    public BaseCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initialize();
        }
    }

    // Hook for subclasses, skipped in edit mode
    protected void initialize() {
    }
}
