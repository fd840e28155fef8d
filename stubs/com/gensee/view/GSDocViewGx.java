/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;

/** The whiteboard: keeps the mode and pen the app sets, draws nothing. */
public class GSDocViewGx extends View implements IGSDocView {
    private OnDocViewEventListener mListener;
    private int mShowMode;
    private CtrlMode mCtrlMode = CtrlMode.SIGHT;
    private DrawMode mDrawMode;
    private int mUndoCount;

    public GSDocViewGx(Context context) {
        super(context);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener l) {
        mListener = l;
    }

    public OnDocViewEventListener getOnDocViewClickedListener() {
        return mListener;
    }

    @Override
    public int getShowMode() {
        return mShowMode;
    }

    @Override
    public void showAdaptViewWidth() {
        mShowMode = 3;
    }

    @Override
    public void showSourceScall() {
        mShowMode = 1;
    }

    public void setCtrlMode(CtrlMode mode) {
        mCtrlMode = mode;
    }

    public CtrlMode getCtrlMode() {
        return mCtrlMode;
    }

    public void setAnnoMakeType(DrawMode mode) {
        mDrawMode = mode;
    }

    public DrawMode getAnnoMakeType() {
        return mDrawMode;
    }

    public void undo(long userId) {
        mUndoCount++;
    }

    public int getUndoCount() {
        return mUndoCount;
    }

    public void closeDoc() {
    }

    public void destroy() {
        mListener = null;
    }
}
