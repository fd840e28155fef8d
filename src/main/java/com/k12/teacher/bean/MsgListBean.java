/*
 * Holds one page of messages: three int paging counters plus a list of nested records, each with
 * four string fields.
 */
package com.k12.teacher.bean;

import java.util.ArrayList;

public class MsgListBean {
    public int totalPageNum;
    public int pageId;
    public int pageSize;
    public ArrayList<MsgBean> list;
    public static class MsgBean{
        public String mid;
        public String dateTime;
        public String content;
        public String isRead;
    }
}
