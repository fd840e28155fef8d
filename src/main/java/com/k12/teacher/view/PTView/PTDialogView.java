package com.k12.teacher.view.PTView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/** A dialog that shows any view; its tag tells a plain progress dialog (0) from a sticky one. */
public class PTDialogView extends Dialog {
    private int tag;

    public PTDialogView(Context context) {
        super(context);
        // A window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public PTDialogView showDialog(View content) {
        setContentView(content);
        Window w = getWindow();
        if (w != null) {
            // A transparent window, so only the content view is seen.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        show();
        return this;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
