/*
 * Serializable record of counts, ids, a fee scale and time, with income and amount as doubles, so
 * decimal amounts are inexact.
 */
package com.k12.teacher.bean.subscribe;

import java.io.Serializable;

public class CourseFinishBean implements Serializable{

    public int student_num;
    public int courseType;
    public String courseId;

    public String teacherId;
    public double income;
    public double amount;
    public String fee_scale;
    public String time;
}
