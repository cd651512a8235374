/*
 * Text view that, outside edit mode, applies a regular-weight typeface from an app font asset, the
 * blue_2 link color and a text size rescaled by the Utils font-scale factor.
 */
package com.bradeza.atv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bradeza.atv.R;
import com.bradeza.atv.utils.Typefaces;
import com.bradeza.atv.utils.Utils;

public class RegularCustomTextView extends BaseCustomTextView {
    public RegularCustomTextView(Context context) {
        super(context);
    }

    public RegularCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RegularCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize() {
        Typeface tf = Typefaces.get(getContext(), "sky-fonts/HelveticaNeueW23forSKY-Reg.ttf");
        // When the typeface lookup returns null, the inherited typeface is kept.
        if (tf != null) {
            setTypeface(tf, Typeface.NORMAL);
        }
        setLinkTextColor(getResources().getColor(R.color.blue_2));

        // getTextSize gives pixels, so the size is converted, scaled and reapplied in sp;
        // initialize runs once per construction, so scaling does not compound.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.convertPixelsToSp(this.getTextSize())
                * Utils.getFontScale(this.getContext()));
    }
}
