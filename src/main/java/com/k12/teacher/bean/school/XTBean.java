/*
 * Groups a StudentBean, an XTInfo and a TeacherBean into one Serializable value; each reference
 * stays null until assigned.
 */
package com.k12.teacher.bean.school;

import com.k12.teacher.bean.subscribe.TeacherBean;

import java.io.Serializable;

public class XTBean implements Serializable {
    public StudentBean student_info;
    public XTInfo xt_info;
    public TeacherBean teacher_info;

    /**
     * This class is static, so it is created without an outer XTBean; course_type defaults to 0,
     * while allow_reward is kept as a String.
     */
    public static class XTInfo implements Serializable{
        public String course_id;
        public String name;
        public String des;
        public int course_type;
        public String allow_reward;
        public String play_url;
    }
}
