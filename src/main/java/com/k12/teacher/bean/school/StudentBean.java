/*
 * Plain Serializable holder for one student's identity, school and location details, kept as
 * public String fields with no logic.
 */
package com.k12.teacher.bean.school;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class StudentBean implements Serializable{
    public String student_id;
    public String student_grade;
    public String student_no;
    public String student_name;
    public String student_head_img_url;
    public String school;
    public String grade;
    public String area;

    /**
     * Because class is a Java keyword, this fastjson annotation maps the JSON key "class" onto
     * myClass.
     */
    @JSONField(name ="class")
    public String myClass;
    public String city;
}
