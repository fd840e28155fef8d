package com.k12.teacher.view;

import android.view.Gravity;
import android.widget.Toast;

import z.frame.ICommon;

/** View helpers. */
public class MyUtil {
    /** A short toast in the middle of the screen. */
    public static void showSquareToast(String msg) {
        // Uses the context from ICommon.app, so callers need no activity.
        Toast t = Toast.makeText(ICommon.app.ctx, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
