package com.k12.teacher.bean.acc;

/**
 * Discount coupon; the dates are dotted strings like 2019.01.10, not parsed dates.
 */
public class CouponBean {

    /**
     * coupon_id : TEA20180128135716842
     * coupon_scene : 2
     * coupon_amount : 50.0
     * coupon_type : COURSE_FEE
     * coupon_type_text : 课时费
     * coupon_content : 限2018年前使用
     * start_date : 2019.01.10
     * end_date : 2019.10.10
     */

    public String coupon_id;
    /**
     * An int code whose meaning the code here does not define.
     */
    public int coupon_scene;
    public double coupon_amount;
    public String coupon_type;
    public String coupon_type_text;
    public String from;
    public String coupon_content;
    public String start_date;
    public String end_date;
}
