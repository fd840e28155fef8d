/* Stand-in for the Umeng SDK (share, sign-in, push: services that cannot be had here). It only
 * calls the listeners the app passes: sign-in answers an error unless a test set an account
 * (UMShareAPI.setAccount), push registration hands back a device token, share reports success. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
