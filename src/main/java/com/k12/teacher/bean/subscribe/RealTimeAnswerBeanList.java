/*
 * Holds one already_grab_result entry, a list of can_grab_result entries and an int type.
 */
package com.k12.teacher.bean.subscribe;

import com.k12.teacher.bean.acc.RealTimeBean;
import com.k12.teacher.bean.school.StudentBean;

import java.util.ArrayList;

public class RealTimeAnswerBeanList {

    public int type;
    public RealTimeAnswerBean already_grab_result;
    public ArrayList<RealTimeAnswerBean> can_grab_result;

    /**
     * This inner class is not static, so creating an instance needs an enclosing
     * RealTimeAnswerBeanList.
     */
    public class RealTimeAnswerBean {

    public StudentBean student_info;
    public RealTimeBean.RealTimeInfo jsw_info;
    public LiveBean live_info;
}
}
