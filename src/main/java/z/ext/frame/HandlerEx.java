/*
 * Extends Handler so a message can carry a Runnable that also answers handleMessage.
 * dispatchMessage first offers the message to the constructor's Callback. It then hands it to the
 * message's own callback, calling handleMessage when that callback is a Callback and run
 * otherwise. Only a message with no callback falls back to this Handler's handleMessage. The
 * obtain helpers build such messages bound to this Handler.
 */
package z.ext.frame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerEx extends Handler{
    /**
     * Lets one object be posted and also be asked to handle the message it travels in.
     */
    public static interface CallbackEx extends Runnable, Callback {
    }

    public static class BaseRunnable implements CallbackEx {
        @Override
        public void run() {

        }
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }

    }

    protected Callback mCB = null;

    public HandlerEx(Callback cb) {
        super(cb);//先执行cb，没有再执行自己。
        mCB = cb;
    }

    /**
     * No Callback is stored here, so dispatch goes straight to the message's callback or to
     * handleMessage.
     */
    public HandlerEx(Looper loop) {
        super(loop);
    }

    public HandlerEx(Looper loop, Callback cb) {
        super(loop, cb);
        mCB = cb;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // 先执行mCB的handleMessage。
        if (mCB == null || !mCB.handleMessage(msg)) {
            // 如果上面不处理，则执行Runnable的对应方法。如果上面不存在callback则执行handleMessage。
            Runnable cb = msg.getCallback();
            if (cb != null) {
                // The boolean result is ignored, so the message counts as handled either way.
                if (cb instanceof Callback) {
                    ((Callback) cb).handleMessage(msg);
                } else {
                    cb.run();
                }
            } else {
                handleMessage(msg);
            }
        }
    }

    public Message obtain(int what, Runnable cb) {
        return obtain(what, 0, 0, null, cb);
    }

    public Message obtain(Object obj, Runnable cb) {
        return obtain(0, 0, 0, obj, cb);
    }

    public Message obtain(int what, Object obj, Runnable cb) {
        return obtain(what, 0, 0, obj, cb);
    }

    public Message obtain(int what, int arg1, int arg2, Object obj, Runnable cb) {
        // Message.obtain sets this Handler as the target, so sending the message reaches
        // dispatchMessage above.
        Message msg = Message.obtain(this, cb);
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }
}
