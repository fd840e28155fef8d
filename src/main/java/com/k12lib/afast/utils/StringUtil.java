package com.k12lib.afast.utils;

/** Text checks. */
public class StringUtil {
    /** true for null, empty or blank text */
    public static boolean isEmpty(String str) {
        // trim() drops every char up to the space character, so "  \n" counts as empty.
        return str == null || str.trim().length() == 0;
    }
}
