/* Stand-in for WeChat Pay (billing, which can't be had here). It never takes money: a payment
 * answers unpaid, unless a test's own call to setPaid(true) came first; then, as WeChat's server
 * would, it tells the merchant's notify_url that the order is paid and answers paid. */
package com.tencent.mm.pay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXPay {
    public interface PayCallback {
        /** code 0 paid, -1 not paid, -2 cancelled */
        void onResult(int code, String msg);
    }

    private static boolean sPaid;

    /** For tests only. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** order is JSON with order_id and notify_url, as the merchant's server made it. */
    public static void pay(String order, final PayCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!sPaid) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onResult(-1, "未支付");
                }
            });
            return;
        }
        final String orderId;
        final String notifyUrl;
        try {
            JSONObject o = new JSONObject(order);
            orderId = o.getString("order_id");
            notifyUrl = o.getString("notify_url");
        } catch (Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onResult(-1, "订单无效");
                }
            });
            return;
        }
        Request req = new Request.Builder().url(notifyUrl).post(new FormBody.Builder().add("order_id", orderId).add("result", "SUCCESS").build()).build();
        new OkHttpClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(-1, "支付失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                answer(response.isSuccessful() ? 0 : -1, response.isSuccessful() ? "" : "支付失败");
            }

            private void answer(final int code, final String msg) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(code, msg);
                    }
                });
            }
        });
    }
}
