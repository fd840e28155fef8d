/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;

/** Turns the room parameters into the SDK parameter; here it always succeeds. */
public class RtComp {
    public interface Callback {
        void onInited(String rtParam);

        void onErr(int err);
    }

    private final Callback mCallback;

    public RtComp(Context ctx, Callback callback) {
        mCallback = callback;
    }

    public void initWithGensee(final InitParam ip) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ip.getLiveId() == null || ip.getLiveId().length() == 0) {
                    mCallback.onErr(0);
                } else {
                    mCallback.onInited(ip.getLiveId() + "|" + ip.getUserId() + "|" + ip.getNickName() + "|" + ip.getUserData());
                }
            }
        });
    }
}
