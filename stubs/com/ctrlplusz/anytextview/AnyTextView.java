/*
 * Stand-in for AnyTextView (com.ctrlplusz.anytextview, not served here): a TextView that applies
 * its typeface attribute through the project's Units.TextViewEx.Util.
 */
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaldevio.emelflafel.Units.TextViewEx.Util;

public class AnyTextView extends TextView {
    public AnyTextView(Context context) {
        super(context);
    }

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.setTypeface(attrs, this);
    }
}
