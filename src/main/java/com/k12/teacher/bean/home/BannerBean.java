/*
 * Plain holder of three public strings with no logic.
 */
package com.k12.teacher.bean.home;

public class BannerBean {

    public String banner_img_url;
    public String share_content;
    public String banner_link_url;
}
