/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** A remote video: counts the frames it is handed, renders none. */
public class GSVideoView extends SurfaceView {
    public enum RenderMode {
        RM_FILL_CENTER_CROP, RM_ADPT_XY
    }

    private RenderMode mRenderMode = RenderMode.RM_ADPT_XY;
    private int mFrames;

    public GSVideoView(Context context) {
        super(context);
    }

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderMode(RenderMode mode) {
        mRenderMode = mode;
    }

    public RenderMode getRenderMode() {
        return mRenderMode;
    }

    public void onReceiveFrame(byte[] data, int width, int height) {
        mFrames++;
    }

    public int getFrameCount() {
        return mFrames;
    }
}
