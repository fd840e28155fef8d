/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The local camera preview: keeps the settings and which camera is used, shows nothing. */
public class LocalVideoView extends SurfaceView {
    private int mOrientation;
    private boolean mFront = true;

    public LocalVideoView(Context context) {
        super(context);
    }

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setVideoSize(int width, int height) {
    }

    public void doCameraSwitch() {
        mFront = !mFront;
    }

    public boolean isFrontCamera() {
        return mFront;
    }
}
