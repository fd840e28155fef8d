package com.k12.teacher.bean.home;

public class WeekBean {

    /**
     * status : 1
     * inteval : 1
     * date : 2017-10-16
     */
    public int status; //0.无课 1.1v1 2.几人班
    public int inteval;
    public String date;

}
