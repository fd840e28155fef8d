/*
 * Bundles the exist_flag described on its field with RealTimeBean.RealTimeInfo details and a
 * LiveBean.
 */
package com.k12.teacher.bean.subscribe;

import com.k12.teacher.bean.acc.RealTimeBean;

public class NewRealTime {
    public int exist_flag;//存在标志，1存在，0不存在
    public RealTimeBean.RealTimeInfo jsw_info;
    public LiveBean live_info;
}
