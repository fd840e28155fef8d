/*
 * Adds nothing to TextView: both constructors only pass their arguments on, so it behaves as a
 * plain TextView.
 */
package com.k12.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text. */
public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
