/*
 * Wraps a single public schedule_id string with no other state.
 */
package com.k12.teacher.bean.acc;

public class ScheduleBean{

    public String schedule_id;

}
