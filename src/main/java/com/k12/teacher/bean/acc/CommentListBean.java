/*
 * Pairs a comment count, kept as a string, with a list of comments.
 */
package com.k12.teacher.bean.acc;

import java.util.ArrayList;

public class CommentListBean {

    /**
     * comment_num : 4
     */

    public String comment_num;
    public ArrayList<CommentBean> comment_list;

}
