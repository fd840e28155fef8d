package com.k12.teacher.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** Dates for the pickers: the coming days, their weekdays, and the current time. */
public class DateUtil {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Today and the days after it, count in all, in the given pattern. */
    public static ArrayList<String> getFetureDateList(int count, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar c = Calendar.getInstance();
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            out.add(f.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    /** The weekday names of today and the six days after it. */
    public static ArrayList<String> getWeekList() {
        Calendar c = Calendar.getInstance();
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            out.add(WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The year of a coming day given as "MM月dd日…": one before today's date is in the next year. */
    public static int getYear(String monthDay) {
        String today = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(Calendar.getInstance().getTime());
        return getYear() + (monthDay.compareTo(today) < 0 ? 1 : 0);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
