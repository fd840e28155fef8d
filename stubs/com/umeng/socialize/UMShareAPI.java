/* Stand-in for the Umeng SDK (share, sign-in, push: services that cannot be had here). It only
 * calls the listeners the app passes: sign-in answers an error unless a test set an account
 * (UMShareAPI.setAccount), push registration hands back a device token, share reports success. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI sInstance = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> sAccounts = new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context ctx) {
        return sInstance;
    }

    /** For tests only: the account that sign-in on this platform answers with (null: none). */
    public static void setAccount(SHARE_MEDIA platform, String openId, String name) {
        if (openId == null) {
            sAccounts.remove(platform);
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", openId);
        data.put("uid", openId);
        data.put("name", name);
        sAccounts.put(platform, data);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = sAccounts.get(platform);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (data == null) {
                    listener.onError(platform, 2, new IllegalStateException(platform + " sign-in is not available"));
                } else {
                    listener.onComplete(platform, 2, new HashMap<String, String>(data));
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, 1, null);
                }
            });
        }
    }
}
