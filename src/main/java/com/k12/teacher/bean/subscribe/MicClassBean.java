/*
 * Flat description of one course offering: text, counts and times kept as Strings, int type and
 * status codes that default to 0, a float fee scale and a list of image maps, with no behavior.
 */
package com.k12.teacher.bean.subscribe;

import java.util.List;
import java.util.Map;

public class MicClassBean {

    public String course_id;
    public String course_des;
    public String course_name;
    public String course_question;
    public String suit_crowds;
    public String course_time;
    public String period_low;
    public String period_high;
    public String join_student;
    public String cover_img_url;
    /**
     * Each entry is a String-to-String map, so its keys are not fixed by this class.
     */
    public List<Map<String,String>> intro_img_json_array;
    public int course_type;
    public int status;
    public String subject;
    public float fee_scale;

    public int appoint_status;
    public String share_url;
    public String free_code;

}
