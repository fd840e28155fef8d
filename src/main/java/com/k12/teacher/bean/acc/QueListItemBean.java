/*
 * Plain pair of public title and content strings, with no logic.
 */
package com.k12.teacher.bean.acc;

public class QueListItemBean {

    public String title;
    public String content;

}
