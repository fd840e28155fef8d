package com.k12.teacher.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** Base64 of UTF-8 text, and the request id (tranid) that also keys the password cipher. */
public class Base64Util {
    private static final Random sRandom = new Random();

    public static String getBase64(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** 24 characters: the time to the millisecond and seven random digits. */
    public static String getTranid() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%07d", sRandom.nextInt(10000000));
    }
}
