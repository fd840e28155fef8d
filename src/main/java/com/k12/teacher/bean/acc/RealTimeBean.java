/*
 * Holds one page of instant-question results. jsw_total_num is the full count and jsw_list holds
 * only this page's entries; each entry joins the question's own fields with its live data and the
 * student who asked.
 */
package com.k12.teacher.bean.acc;

import com.k12.teacher.bean.school.StudentBean;
import com.k12.teacher.bean.subscribe.ImgBean;
import com.k12.teacher.bean.subscribe.LiveBean;

import java.io.Serializable;
import java.util.ArrayList;

/** Instant questions (jsw): a page of them with the total count. */
public class RealTimeBean {
    public int jsw_total_num;
    public ArrayList<RealTimeList> jsw_list;

    /**
     * One list entry made of three separately typed parts; no constructor fills or checks them, so
     * each holds whatever the parsed reply gave it.
     */
    public static class RealTimeList implements Serializable {
        public RealTimeInfo jsw_info;
        public LiveBean live_info;
        public StudentBean student_info;
    }

    public static class RealTimeInfo implements Serializable {
        public String course_id;
        public String user_id;
        public String title;
        public String content;
        public String period;
        public int subject;
        public String publish_time;
        public int status;
        /**
         * Pictures attached to the question, kept in the order the reply lists them.
         */
        public ArrayList<ImgBean> img_list;
        public String timestamp_start;
    }
}
