/*
 * Wraps one image URL string, img_url, which stays null until assigned.
 */
package com.k12.teacher.bean.subscribe;

public class ImgBean {
    public String img_url;
}
