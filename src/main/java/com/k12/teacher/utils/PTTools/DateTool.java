package com.k12.teacher.utils.PTTools;

/** Time stamps. */
public class DateTool {
    /** The current time in seconds, as text. */
    public static String getTimestampFromSystemMillion() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
