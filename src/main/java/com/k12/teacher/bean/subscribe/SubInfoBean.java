/*
 * Serializable flat record of a course id, student identity fields, a question and time string,
 * and three int codes that default to 0 when unset.
 */
package com.k12.teacher.bean.subscribe;

import java.io.Serializable;

public class SubInfoBean implements Serializable {

    public String course_id;
    public String student_id;
    public String student_no;
    public String student_name;
    public String student_grade;
    public String student_head_img_url;
    public String course_question;
    public String course_time;
    public int course_type;
    public int status;
    public int appoint_status;
}
