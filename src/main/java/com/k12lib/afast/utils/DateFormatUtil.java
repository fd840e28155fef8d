package com.k12lib.afast.utils;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as people read them. */
public class DateFormatUtil {
    /**
     * "刚刚", "n分钟前", "n小时前", "n天前" for times up to a week ago, else the date.
     * time is "yyyy-MM-dd HH:mm:ss" or epoch seconds/milliseconds.
     */
    public static String friendly_time(String time) {
        Date d = parse(time);
        if (d == null) {
            // Text that parses neither way is shown unchanged; null becomes "".
            return time == null ? "" : time;
        }
        // Whole seconds elapsed. A time in the future gives a negative diff and so reads "刚刚".
        long diff = (System.currentTimeMillis() - d.getTime()) / 1000;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return diff / 60 + "分钟前";
        }
        if (diff < 86400) {
            return diff / 3600 + "小时前";
        }
        if (diff < 7 * 86400) {
            return diff / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        if (time.matches("\\d+")) {
            long v = Long.parseLong(time);
            // Values below 100000000000 are taken as epoch seconds and scaled to milliseconds,
            // e.g. "1500000000" becomes 1500000000000 ms; larger values are already milliseconds.
            return new Date(v < 100000000000L ? v * 1000 : v);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Shows seconds as "mm:ss", or "hh:mm:ss" when withHour. */
    public static void getDur(TextView tv, int seconds, boolean withHour) {
        int h = seconds / 3600;
        // Without the hour the minutes are not capped at 59: 3725 s gives "62:05", and with the
        // hour "01:02:05".
        int m = withHour ? seconds % 3600 / 60 : seconds / 60;
        int s = seconds % 60;
        tv.setText(withHour ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s));
    }
}
