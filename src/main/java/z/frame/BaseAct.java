package z.frame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Activity holding a stack of BaseFragments in the container mCntId. A pushed page detaches the
 * one below it, which comes back (its cached view, onResume) when the page is popped; an added one
 * lies over it. Popping the last fragment finishes the activity. Clicks from layouts
 * (android:onClick="onClick") and the back key go to the top fragment.
 */
public class BaseAct extends FragmentActivity implements ICommon, LocalCenter.IReceiver, View.OnClickListener {
    /**
     * One stack entry. overlay decides whether popping it has to reattach the page below.
     */
    public static class TransInfo {
        public BaseFragment fg;
        /** true when the fragment lies over the page below instead of replacing it */
        public boolean overlay;

        TransInfo(BaseFragment fg, boolean overlay) {
            this.fg = fg;
            this.overlay = overlay;
        }
    }

    /**
     * Container for every fragment; it must be set before the first push.
     */
    public int mCntId;
    public boolean mIsResume;
    public LocalCenter.Receiver mRecv;
    private final ArrayList<TransInfo> mStack = new ArrayList<TransInfo>();

    public void _log(String str) {
        Log.d(getClass().getSimpleName(), str);
    }

    public void showShortToast(Object text) {
        // Anything that is not a CharSequence must be an Integer string resource id, or the cast
        // throws.
        Toast.makeText(this, text instanceof CharSequence ? (CharSequence) text : getString((Integer) text), Toast.LENGTH_SHORT).show();
    }

    public void pushFragment(BaseFragment f, int aniType) {
        addToStack(f, aniType, false);
    }

    /** Shows f over the current page, which stays visible below it. */
    public void addFragment(BaseFragment f) {
        addToStack(f, 0, true);
    }

    private void addToStack(BaseFragment f, int aniType, boolean overlay) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (aniType != 0) {
            // Any nonzero aniType gives the same fade.
            t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        TransInfo top = getCurrentFrag();
        if (top != null && !overlay) {
            // A pushed page detaches the top one, which keeps its view for when it comes back; an
            // overlay leaves it attached.
            t.detach(top.fg);
        }
        // Tagged by class name, so two pages of the same class share a tag.
        t.add(mCntId, f, f.getClass().getName());
        // Allows a push after onSaveInstanceState without throwing. mStack itself is not saved.
        t.commitAllowingStateLoss();
        // The stack changes at once, although the transaction runs later.
        mStack.add(new TransInfo(f, overlay));
    }

    public TransInfo getCurrentFrag() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** Pops the top fragment; with none left the activity finishes. */
    public void pop(boolean anim) {
        TransInfo top = getCurrentFrag();
        if (top == null) {
            finish();
        } else {
            popFragment(top.fg);
        }
    }

    /** Removes f from the stack; the page below comes back, and with none left the activity finishes. */
    public void popFragment(BaseFragment f) {
        int i = mStack.size() - 1;
        // Searches from the top, so f is removed even when it is not the top page.
        while (i >= 0 && mStack.get(i).fg != f) {
            i--;
        }
        if (i < 0) {
            return;
        }
        TransInfo ti = mStack.remove(i);
        // The last page is not removed from the container; the activity finishes instead.
        if (mStack.isEmpty()) {
            finish();
            return;
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction().remove(f);
        // The page below is reattached only when the removed entry was the top and had detached
        // it. An overlay or a middle entry leaves attachment as it is.
        if (i == mStack.size() && !ti.overlay) {
            t.attach(mStack.get(i - 1).fg);
        }
        t.commitAllowingStateLoss();
    }

    /** Removes every fragment; the activity stays open. */
    public void popAll() {
        if (mStack.isEmpty()) {
            return;
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (TransInfo ti : mStack) {
            t.remove(ti.fg);
        }
        mStack.clear();
        t.commitAllowingStateLoss();
    }

    /** A message from a fragment (BaseFragment.notifyActivity); returns 0 when unhandled. */
    public int onActMsg(int cmd, Object oj, int type, Object oj2) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        TransInfo top = getCurrentFrag();
        if (top != null) {
            top.fg.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        TransInfo top = getCurrentFrag();
        // The top fragment gets the back key first.
        if (top != null && top.fg.onBackPressed()) {
            return;
        }
        // With one page left, back falls to the activity rather than popping, which usually
        // finishes it.
        if (mStack.size() > 1) {
            pop(true);
        } else {
            super.onBackPressed();
        }
    }

    public LocalCenter.Receiver registerLocal(int cmd) {
        if (mRecv == null) {
            mRecv = new LocalCenter.Receiver(this);
        }
        return mRecv.register(cmd);
    }

    public LocalCenter.Receiver unregisterLocal(int cmd) {
        if (mRecv != null) {
            mRecv.unregister(cmd);
        }
        // Null when nothing was ever registered.
        return mRecv;
    }

    @Override
    public void onReceive(LocalCenter.Receiver r, LocalCenter.Msg msg) {
        // A message with items is passed whole; otherwise only its extra.
        handleAction(msg.cmd, msg.arg, msg.size() > 0 ? msg : msg.extra);
    }

    public void handleAction(int cmd, int type, Object data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onDestroy() {
        if (mRecv != null) {
            // Clears the commands so no broadcast reaches a destroyed activity. The weak entry is
            // dropped later.
            mRecv.unregisterAll();
        }
        super.onDestroy();
    }
}
