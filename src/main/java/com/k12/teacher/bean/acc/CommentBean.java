package com.k12.teacher.bean.acc;

/**
 * One review. appraiser_type is a string such as "parent", and stars is an int.
 */
public class CommentBean {

    /**
     * comment_time : 2017-09-13 10:40
     * appraiser_type : parent
     * appraiser_id : TEA_20170913184001007
     * stars : 4
     * content : 非常不错！！
     */

    public String comment_time;
    public String appraiser_type;
    public String appraiser_id;
    public String name;
    public int stars;
    public String content;
}
