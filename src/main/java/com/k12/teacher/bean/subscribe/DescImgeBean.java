/*
 * Holds one image URL string, intro_img_url, and nothing else.
 */
package com.k12.teacher.bean.subscribe;

public class DescImgeBean {
    public String intro_img_url;
}
