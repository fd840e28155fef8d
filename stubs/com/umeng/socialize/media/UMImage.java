/* Stand-in for the Umeng SDK (share, sign-in, push: services that cannot be had here). It only
 * calls the listeners the app passes: sign-in answers an error unless a test set an account
 * (UMShareAPI.setAccount), push registration hands back a device token, share reports success. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public final Bitmap bitmap;
    public UMImage thumb;

    public UMImage(Context ctx, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
