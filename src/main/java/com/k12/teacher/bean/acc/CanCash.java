/*
 * Holds an int status, a double cash amount and three strings; need_recharge_money stays a string,
 * unlike cash_money.
 */
package com.k12.teacher.bean.acc;

public class CanCash {

    /**
     * status : 0
     * cash_money : 122222222222.45
     * need_pkg_id : ACC_CASH20180508144053
     * need_recharge_money : 200.00
     */

    public int status;
    public double cash_money;
    public String qr_code_url;
    public String need_pkg_id;
    public String need_recharge_money;
}
