/*
 * Holds two lists: course entries, each with an int type code and two payload beans, and WeekBean
 * entries.
 */
package com.k12.teacher.bean.home;

import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.SubInfoBean;

import java.util.ArrayList;

public class HomeBean {

    public ArrayList<AppointCourseList> appoint_course_list;
    public ArrayList<WeekBean> week_course_status;

    public static class AppointCourseList {
        /**
         * appoint_course_type : 200
         */

        public int appoint_course_type; //100,维优 200.约优
        public SubInfoBean yyw_info;
        public MicClassBean wkt_info;

    }

}
