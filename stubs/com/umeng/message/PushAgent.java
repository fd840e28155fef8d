/* Stand-in for the Umeng SDK (share, sign-in, push: services that cannot be had here). It only
 * calls the listeners the app passes: sign-in answers an error unless a test set an account
 * (UMShareAPI.setAccount), push registration hands back a device token, share reports success. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;
    private String mToken;
    private Class<?> mServiceClass;

    public static synchronized PushAgent getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setResourcePackageName(String name) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    /** Hands back a device token, the same one for every call. */
    public void register(final IUmengRegisterCallback callback) {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString().replace("-", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mToken);
            }
        });
    }

    /** The service that push messages are handed to. */
    public void setPushIntentServiceClass(Class<?> cls) {
        mServiceClass = cls;
    }

    public Class<?> getPushIntentServiceClass() {
        return mServiceClass;
    }

    public void onAppStart() {
    }

    public String getRegistrationId() {
        return mToken;
    }
}
