/*
 * Data holder for a teacher as listed in subscription views: identity, star rating, teaching
 * period and subject, fee scales, certification type, follow state, area and comment count, with a
 * single getter for the rating.
 */
package com.k12.teacher.bean.subscribe;

import java.io.Serializable;

public class TeacherBean implements Serializable {
    public String teacher_id;
    public String teacher_no;
    public String teacher_name;
    public String teacher_head_img_url;
    public float teacher_stars;
    public String period;
    public int subject;
    public float fee_scale;
    public double pk_fee_scale;
    public int teacher_cert_type;
    public int attent_status;
    public String area;
    public int comment_num;
    public String honor_cert;
    public String intro;

    public float getTeacher_stars() {
        return teacher_stars;
    }
}
