/*
 * Combines nested course info with a TeacherBean from the subscribe package.
 */
package com.k12.teacher.bean.home;

import com.k12.teacher.bean.subscribe.TeacherBean;

public class FightBean {

    /**
     * fight_course_info : {"course_id":"PT17092813420198074","course_time":"2017-09-29 09:00:00 --- 2017-09-29 11:00:00","fight_course_fee":100,"course_question":"我想知道二战的原因"}
     */
    public FightInfo fight_course_info;
    public TeacherBean teacher_info;

    /**
     * Inner, non-static class, so each instance needs an enclosing FightBean.
     */
    public class FightInfo {

        public String course_id;
        public String course_time;
        /**
         * The sample gives the bare number 100, but the value is held as a String.
         */
        public String fight_course_fee;
        public String course_question;
    }
}
