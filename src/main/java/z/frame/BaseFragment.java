/*
 * Gives each page of a BaseAct its root-view lookup, toasts, local broadcasts, delayed actions,
 * dialogs keyed by id and a loading dialog. Broadcasts from LocalCenter and actions queued with
 * commitAction both end in handleAction on the main thread. Builder fills a Bundle and either puts
 * a fragment on the BaseAct stack or starts an activity with the bundle and a "kFID" extra.
 * onDestroy drops receivers, queued actions and dialogs so none outlive the page.
 */
package z.frame;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentFixs;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Fragment of a BaseAct: its root view mRoot, local broadcasts, delayed actions that come back
 * through handleAction, dialogs by id, and the Builder that opens pages and activities.
 */
public class BaseFragment extends FragmentFixs implements ICommon, LocalCenter.IReceiver, View.OnClickListener, Handler.Callback {
    /**
     * Must be set by the subclass before findViewById can return anything.
     */
    public View mRoot;
    public LocalCenter.Receiver mRecv;
    /**
     * Created on the first commitAction and cleared of messages in onDestroy.
     */
    private Handler mHandler;
    /**
     * Dialogs shown through showDlg, keyed by the caller's id.
     */
    private final SparseArray<Dialog> mDlgs = new SparseArray<Dialog>();
    /**
     * Created once on the first showLoading and reused afterwards.
     */
    private ProgressDialog mLoading;

    /** Opens a fragment page (from a fragment) or an activity with "kFID" (from a context). */
    public static class Builder {
        private final Bundle mArgs = new Bundle();
        /**
         * Either mFrom/mTo or mCtx/mCls/mFid is set, depending on the constructor; open chooses
         * the path by whether mTo is null.
         */
        private Fragment mFrom;
        private BaseFragment mTo;
        private Context mCtx;
        private Class<?> mCls;
        private int mFid;

        public Builder(Fragment from, BaseFragment to) {
            mFrom = from;
            mTo = to;
        }

        /**
         * mFid is sent as the int extra "kFID" next to the bundle values.
         */
        public Builder(Context ctx, Class<?> cls, int fid) {
            mCtx = ctx;
            mCls = cls;
            mFid = fid;
        }

        public Builder with(String key, Object val) {
            // A null value is stored as a null string under the key.
            if (val == null || val instanceof String) {
                mArgs.putString(key, (String) val);
            } else if (val instanceof Integer) {
                mArgs.putInt(key, (Integer) val);
            } else if (val instanceof Boolean) {
                mArgs.putBoolean(key, (Boolean) val);
            } else if (val instanceof Long) {
                mArgs.putLong(key, (Long) val);
            } else if (val instanceof Double || val instanceof Float) {
                // prices are read back with getDouble, whether the bean holds a float or a double
                mArgs.putDouble(key, ((Number) val).doubleValue());
            } else if (val instanceof Parcelable) {
                // Parcelable is tested before Serializable, so a class that is both goes in as a
                // Parcelable.
                mArgs.putParcelable(key, (Parcelable) val);
            } else if (val instanceof Serializable) {
                mArgs.putSerializable(key, (Serializable) val);
            } else {
                // Any other type is kept as its toString text.
                mArgs.putString(key, val.toString());
            }
            return this;
        }

        /** A new page over the current one, or the activity. */
        public void show() {
            open(false);
        }

        /** The fragment lies over the current page. */
        public void add() {
            open(true);
        }

        private void open(boolean overlay) {
            if (mTo != null) {
                // Replaces any arguments the target fragment already had.
                mTo.setArguments(mArgs);
                Activity a = mFrom.getActivity();
                // Outside a BaseAct the fragment is not shown at all.
                if (a instanceof BaseAct) {
                    if (overlay) {
                        ((BaseAct) a).addFragment(mTo);
                    } else {
                        ((BaseAct) a).pushFragment(mTo, 2);
                    }
                }
                // The fragment path never reaches the activity code below.
                return;
            }
            Intent in = new Intent(mCtx, mCls);
            in.putExtras(mArgs);
            in.putExtra("kFID", mFid);
            // Starting an activity from an application or service context requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(mCtx instanceof Activity)) {
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mCtx.startActivity(in);
        }
    }

    public void _log(String str) {
        Log.d(getClass().getSimpleName(), str);
    }

    public View findViewById(int id) {
        return mRoot == null ? null : mRoot.findViewById(id);
    }

    public void showShortToast(Object text) {
        // Falls back to the application context once the fragment is detached, so a late toast
        // still shows.
        Context c = getActivity() != null ? getActivity() : app.ctx;
        // text must be a CharSequence or an Integer resource id; any other type fails the cast.
        Toast.makeText(c, text instanceof CharSequence ? (CharSequence) text : c.getString((Integer) text), Toast.LENGTH_SHORT).show();
    }

    /** Calls the activity's onActMsg; returns its answer, or 0 outside a BaseAct. */
    public int notifyActivity(int cmd, int type, Object obj) {
        Activity a = getActivity();
        // Passes this fragment as the activity's first object so it can tell which page sent the
        // message.
        return a instanceof BaseAct ? ((BaseAct) a).onActMsg(cmd, this, type, obj) : 0;
    }

    public static void broadcast(int cmd, int arg, Object obj) {
        LocalCenter.send(cmd, arg, obj);
    }

    public LocalCenter.Receiver registerLocal(int cmd) {
        // LocalCenter keeps only a weak reference, so this field is what keeps the receiver alive.
        if (mRecv == null) {
            mRecv = new LocalCenter.Receiver(this);
        }
        return mRecv.register(cmd);
    }

    public LocalCenter.Receiver unregisterLocal(int cmd) {
        if (mRecv != null) {
            mRecv.unregister(cmd);
        }
        return mRecv;
    }

    @Override
    public void onReceive(LocalCenter.Receiver r, LocalCenter.Msg msg) {
        // A Msg carrying items is handed over whole; otherwise only its extra object.
        handleAction(msg.cmd, msg.arg, msg.size() > 0 ? msg : msg.extra);
    }

    /** Broadcasts and committed actions arrive here. */
    public void handleAction(int action, int arg, Object obj) {
    }

    /** handleAction(what, arg, obj) runs on the main thread after delay ms. */
    public int commitAction(int what, int arg, Object obj, int delay) {
        if (mHandler == null) {
            // Bound to the main looper with this as callback, so handleMessage runs on the main
            // thread whatever thread queued the action.
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        // For example, commitAction(5, 1, obj, 300) calls handleAction(5, 1, obj) about 300 ms
        // later.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, what, arg, 0, obj), delay);
        // Returning what lets the caller cancel it later with removeActionById.
        return what;
    }

    public void removeActionById(int what) {
        if (mHandler != null) {
            // Cancels every pending action with that what, not only the latest one.
            mHandler.removeMessages(what);
        }
    }

    /** Shows the soft keyboard for v, or hides it. */
    public void showImm(boolean show, View v) {
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a view, the activity's focused view is used; with neither, nothing happens.
        View target = v != null ? v : a.getCurrentFocus();
        if (show && target != null) {
            target.requestFocus();
            imm.showSoftInput(target, 0);
        } else if (target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        handleAction(msg.what, msg.arg1, msg.obj);
        // Returning true tells the Handler that the message is consumed.
        return true;
    }

    public void pop() {
        pop(true);
    }

    /** Leaves this page; the activity finishes when it held no other. */
    public void pop(boolean anim) {
        Activity a = getActivity();
        if (a instanceof BaseAct) {
            ((BaseAct) a).popFragment(this);
        } else if (a != null) {
            // Outside a BaseAct there is no stack, so leaving the page finishes the activity.
            a.finish();
        }
    }

    /** The user asked to reload this page (a tap on its tab when it is already shown). */
    public void clickRefresh() {
    }

    /** @return true when the back key was handled here */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    public Dialog showDlg(int id, View content, boolean cancelable, int style) {
        // Showing under an id that is in use first dismisses the earlier dialog, so each id has at
        // most one dialog.
        hideDlg(id);
        // Needs an attached activity; getActivity is null after detach.
        Dialog d = new Dialog(getActivity(), style);
        d.setContentView(content);
        d.setCancelable(cancelable);
        d.show();
        mDlgs.put(id, d);
        return d;
    }

    public void hideDlg(int id) {
        Dialog d = mDlgs.get(id);
        if (d != null) {
            // The entry is removed before dismissing, so the id is free again even if dismiss
            // triggers more calls.
            mDlgs.remove(id);
            d.dismiss();
        }
    }

    public void showLoading(boolean cancelable) {
        if (mLoading == null && getActivity() != null) {
            mLoading = new ProgressDialog(getActivity());
            mLoading.setMessage("加载中…");
        }
        // With no activity on the first call, no dialog exists and nothing is shown.
        if (mLoading != null) {
            mLoading.setCancelable(cancelable);
            mLoading.show();
        }
    }

    public void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (mRecv != null) {
            mRecv.unregisterAll();
        }
        if (mHandler != null) {
            // Drops queued actions so handleAction is not called after the page is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < mDlgs.size(); i++) {
            // Dismisses every dialog still shown before the map is emptied.
            mDlgs.valueAt(i).dismiss();
        }
        mDlgs.clear();
        hideLoading();
        super.onDestroy();
    }
}
