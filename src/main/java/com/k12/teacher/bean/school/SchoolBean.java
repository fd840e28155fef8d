/*
 * Data holder for one school course entry. The owner and course parts come from the server reply,
 * while is_down is set on the device. The course part turns its raw period and subject codes into
 * display labels through CourseUtil.
 */
package com.k12.teacher.bean.school;

import com.k12.teacher.utils.CourseUtil;

import java.io.Serializable;

/** A school course (xt) with its owner, as T/queryXtList lists it. */
public class SchoolBean implements Serializable {
    public OwnerInfo owner_info;
    public CourseInfo xt_info;
    /** set locally for courses kept on this device */
    public int is_down;

    public static class OwnerInfo implements Serializable {
        public String owner_id;
        public String owner_head_img_url;
        public String owner_name;
        public String owner_no;
        public String teacher_fan_num;
    }

    public static class CourseInfo implements Serializable {
        public String course_id;
        public String name;
        public String cover_img_url;
        public int content_type;
        public String play_num;
        public double play_fee;
        public double download_fee;
        public int zan_num;
        public String create_time;
        public String period;
        public int subject;

        /**
         * The label is computed from CourseUtil on each call and never stored, so it follows any
         * change to period.
         */
        public String getGradename() {
            return CourseUtil.getPeriod(period);
        }

        /**
         * The same holds for the subject label: the int code goes to CourseUtil on every call.
         */
        public String getSubjectName() {
            return CourseUtil.getSubject(subject);
        }
    }
}
