/*
 * Applies the font named by the first attribute of the AnyTextView styleable to a TextView. The
 * font is loaded from the assets fonts folder, and each loaded Typeface is cached by name in the
 * shared static map, so a font file is read once while the map holds it. A font that fails to load
 * is logged and not cached, so later calls retry it, and the view keeps its current typeface.
 */
package com.jaldevio.emelflafel.Units.TextViewEx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.jaldevio.emelflafel.R;

import java.util.HashMap;
import java.util.Map;

public class Util {

    public static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static void setTypeface(AttributeSet attrs, TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        Context ctx = view.getContext();
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.AnyTextView);
        String typefaceName = ta.getString(0);
        if (typefaceCache.containsKey(typefaceName)) {
            view.setTypeface(typefaceCache.get(typefaceName));
        } else {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(),
                        ctx.getString(R.string.assets_fonts_folder)
                                + typefaceName);
            } catch (final Exception e) {
                Log.w(ctx.getString(R.string.app),
                        String.format(ctx.getString(R.string.typeface_not_found), typefaceName));
                // Recycled here because this return skips the recycle at the end.
                ta.recycle();
                return;
            }
            typefaceCache.put(typefaceName, typeface);
            view.setTypeface(typeface);
        }
        ta.recycle();
    }

}
