/*
 * Builds a one-pixel-high divider that fills its parent's width, coloured from an optional colour
 * string with a grey fallback.
 */
package com.bratedex.base.component;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bratedex.common.Utils;

public class LineComponent extends BaseComponent {

    protected String mColor;

    public LineComponent() {

    }

    @Override
    public View createView() {

        rootView = new View(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        rootView.setLayoutParams(layoutParams);

        // The colour is read once here; calling setColor after createView does not recolour the
        // view.
        rootView.setBackgroundColor(getBackgroundColor());

        return rootView;
    }

    public void setColor(String color) {
        mColor = color;
    }

    /**
     * Uses Color.parseColor on mColor; an empty string or a value parseColor rejects, such as
     * "abc", falls through to the default grey.
     */
    protected int getBackgroundColor() {
        if (Utils.validateString(mColor)) {
            try {
                return Color.parseColor(mColor);
            } catch (Exception e) {
            }
        }

        return Color.parseColor("#B7B7B7");
    }
}
