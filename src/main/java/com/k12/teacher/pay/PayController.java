package com.k12.teacher.pay;

import android.app.Activity;

import com.k12.teacher.common.ContantValue;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.tencent.mm.pay.WXPay;

import okhttp3.Call;

/**
 * Pays through WeChat. pay() takes a recharge package id, for which the gateway makes an order
 * (T/recharge), or an order the page already made (JSON). The result goes to the callback:
 * 0 paid, -1 failed, -2 cancelled.
 */
public class PayController {
    public interface onPayResultCallback {
        void onPayStart(String payMold);

        void onSdkPayStart(String payMold);

        void onPayResult(int result, String channel, String errorInfo);
    }

    private static final PayController sInstance = new PayController();
    private static onPayResultCallback sCallback;

    public static PayController getInstance() {
        return sInstance;
    }

    public static void init(Activity activity) {
        sCallback = null;
    }

    public static void setPayResultCallback(onPayResultCallback callback) {
        sCallback = callback;
    }

    public void pay(Activity activity, String pkgOrOrder, final String channel) {
        final onPayResultCallback cb = sCallback;
        if (cb != null) {
            cb.onPayStart(channel);
        }
        if (pkgOrOrder != null && pkgOrOrder.trim().startsWith("{")) {
            sdkPay(pkgOrOrder, channel, cb);
            return;
        }
        PTPostObject params = new PTPostObject();
        params.addParams("pkg_id", pkgOrOrder);
        params.addParams("pay_type", channel);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_Recharge, params, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                if (model.getErrorcode() == 0) {
                    sdkPay(model.getResult(), channel, cb);
                } else if (cb != null) {
                    cb.onPayResult(-1, channel, model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (cb != null) {
                    cb.onPayResult(-1, channel, "网络错误");
                }
            }
        });
    }

    private void sdkPay(String order, final String channel, final onPayResultCallback cb) {
        if (cb != null) {
            cb.onSdkPayStart(channel);
        }
        WXPay.pay(order, new WXPay.PayCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (cb != null) {
                    cb.onPayResult(code, channel, msg);
                }
            }
        });
    }
}
