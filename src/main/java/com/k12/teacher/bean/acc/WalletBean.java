/*
 * Holds balance, income and expense as doubles, plus an invite code kept as a String.
 */
package com.k12.teacher.bean.acc;

public class WalletBean {
    /**
     * balance : 0
     * total_income : 1111
     * total_expense : 10
     * invite_code : 1234.6
     */

    public double balance;
    public double total_income;
    public double total_expense;
    public String invite_code;
}
