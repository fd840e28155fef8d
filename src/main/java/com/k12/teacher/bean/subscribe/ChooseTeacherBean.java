/*
 * Pairs the balance flag described on its field with a LiveBean.
 */
package com.k12.teacher.bean.subscribe;

public class ChooseTeacherBean {
    public int balance_not_enough;// 账号余额不足， 1=不足，0=充足
    public LiveBean live_info;

}
