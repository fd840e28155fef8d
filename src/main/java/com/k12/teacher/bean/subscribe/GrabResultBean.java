/*
 * Pairs an int grab_status, 0 by default, with a LiveBean.
 */
package com.k12.teacher.bean.subscribe;

public class GrabResultBean {

    public int grab_status;
    public LiveBean live_info;

}
