package com.k12.teacher.bean;

import java.io.Serializable;

/** The signed-in teacher as the gateway returns it (T/login, T/info). */
public class UserBean implements Serializable {
    public String token;
    public String teacher_id;
    public String teacher_no;
    public String name;
    public String head_img_url;
    public String mobile;
    public String grade;
    public String city_id;
    public String city_name;
    public String school;
    public int subject;
    public String period_low;
    public String period_high;
    public int cert_result;
    public String cert_img_url;
    public String honor;
    public String intro;
    public String gender;
    public double balance;
    public float teacher_stars;
    public int isFillInfo;
    public String bind_mobile_status;

    /** gender as 1 male, 2 female, 3 not told; 3 when it is missing */
    public int getGenderInt() {
        // A numeric gender is returned as parsed, even outside 1 to 3. Null or non-numeric text
        // makes parseInt throw, and that case becomes 3.
        try {
            return Integer.parseInt(gender);
        } catch (RuntimeException e) {
            return 3;
        }
    }
}
