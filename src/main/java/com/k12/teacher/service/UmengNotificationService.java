package com.k12.teacher.service;

import android.app.IntentService;
import android.content.Intent;

import z.frame.JsonTree;
import z.frame.LocalCenter;

/**
 * Receives push messages. The message body (extra "body") is JSON {"code", "arg", "data"}; the code
 * (11301 to 11305) goes out as a local broadcast with its argument and data, and the screens that
 * registered for it refresh.
 */
public class UmengNotificationService extends IntentService {
    public UmengNotificationService() {
        super("UmengNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        JsonTree msg = new JsonTree().setData(body);
        int code = msg.getInt(0, "code");
        if (code != 0) {
            LocalCenter.send(code, msg.getInt(0, "arg"), msg.getString("data"));
        }
    }
}
