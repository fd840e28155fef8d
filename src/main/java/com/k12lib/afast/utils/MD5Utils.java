/*
 * Hands the string to PTDESUtils.getMD5 and returns its result unchanged.
 */
package com.k12lib.afast.utils;

import com.k12.teacher.utils.PTTools.PTDESUtils;

/** MD5 as lower-case hex. */
public class MD5Utils {
    public static String encode(String str) {
        return PTDESUtils.getMD5(str);
    }
}
