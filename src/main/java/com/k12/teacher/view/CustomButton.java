/*
 * Adds nothing to Button: both constructors only pass their arguments on, so it behaves as a plain
 * Button.
 */
package com.k12.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's button. */
public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
