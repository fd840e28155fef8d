/*
 * Formats a balance as text with exactly two decimals. It accepts either a numeric string or a
 * double.
 */
package com.k12.teacher.utils;

/**
 * 字符格式化操作
 */
public class StringFormatUtil
{
    /**
     * 格式化余额
     * @param balance 余额
     */
    public static String formBalance(String balance)
    {
        // A null balance prints as "null". A non-numeric string throws NumberFormatException. "5"
        // gives "5.00".
        return String.format("%1$.2f",balance == null ? null : Double.valueOf(balance));
    }
    //格式化余额
    public static String formBalance(double balance)
    {
        return String.format("%1$.2f",balance);
    }
}
