/* Stand-in for the Umeng SDK (share, sign-in, push: services that cannot be had here). It only
 * calls the listeners the app passes: sign-in answers an error unless a test set an account
 * (UMShareAPI.setAccount), push registration hands back a device token, share reports success. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String appKey;

    public static void init(Context ctx, int deviceType, String key) {
        appKey = key;
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
