/*
 * Keeps one lazily created sans-serif base typeface in a static field and derives styled variants
 * from it. overrideFonts walks a view tree and applies those variants, carrying over each text
 * view's current style.
 */
package com.garrovo.my2c2psdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the SDK's texts one font family (sans-serif) in the style each asks for.
 */
public class FontUtils {

    private static Typeface baseTypeface;

    public static void init(Context context) {
        // The typeface is created only on the first call. Later calls, including the one inside
        // every getTypeFace, reuse the cached base.
        if (baseTypeface == null) {
            baseTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    public static Typeface getTypeFace(Context context, int style) {
        init(context);
        return Typeface.create(baseTypeface, style);
    }

    /** Sets the SDK font on the view and every text view below it, keeping bold / italic. */
    public static void overrideFonts(Context context, View view) {
        // A group recurses into every child, so text views nested at any depth are reached. A view
        // that is neither a group nor a text view is left alone.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view without a typeface gets NORMAL. Otherwise its bold or italic style is kept,
            // so emphasis survives the font change.
            int style = text.getTypeface() != null ? text.getTypeface().getStyle() : Typeface.NORMAL;
            text.setTypeface(getTypeFace(context, style));
        }
    }
}
