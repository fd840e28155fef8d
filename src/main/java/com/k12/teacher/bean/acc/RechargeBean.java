package com.k12.teacher.bean.acc;

/**
 * Amounts are floats, so sums such as 1.00 plus 1.00 may carry rounding error.
 */
public class RechargeBean {

    /**
     * pkg_id : ACC_CASH1
     * recharge_amount : 1.00
     * gift_amount : 1.00
     * name : 充值包1
     */

    public String pkg_id;
    public float recharge_amount;
    public float gift_amount;
    public String name;
}
