/* Stand-in for the Umeng SDK (share, sign-in, push: services that cannot be had here). It only
 * calls the listeners the app passes: sign-in answers an error unless a test set an account
 * (UMShareAPI.setAccount), push registration hands back a device token, share reports success. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
