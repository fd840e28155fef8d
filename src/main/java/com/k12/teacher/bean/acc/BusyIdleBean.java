/*
 * Models time slots, each with an id, start and end time strings and an int checked flag. A nested
 * static class groups slots into three lists. Unlike the outer class's public fields, it keeps
 * them private behind getters and setters. Lists are stored and returned by reference, with no
 * copying or null checks.
 */
package com.k12.teacher.bean.acc;

import java.util.List;

public class BusyIdleBean {
    public String schedule_id;
    /**
     * Times are plain strings; the sample runs 23:30 to 00:30, so string order is not time order.
     */
    public String start_time;
    public String end_time;
    /**
     * Sample values are 0 and 1; nothing here limits the range.
     */
    public int checked;

    /**
     * Being static, it can be built without an outer BusyIdleBean.
     */
    public static class BusyIdleListBean{

        /**
         * aftertoon : [{"checked":1,"end_time":"00:30","schedule_id":"TEA_20180130170806068","start_time":"23:30"},{"checked":1,"end_time":"01:30","schedule_id":"TEA_201801301708080681","start_time":"00:30"},{"checked":1,"end_time":"13:30","schedule_id":"TEA_201801301708080682","start_time":"01:30"},{"checked":0,"end_time":"17:00","schedule_id":"TEA_201801301708080683","start_time":"15:00"}]
         * evening : []
         * morning : [{"checked":0,"end_time":"17:00","schedule_id":"TEA_201801301708080680","start_time":"15:00"}]
         */

        private List<BusyIdleBean> aftertoon;
        private List<BusyIdleBean> evening;
        private List<BusyIdleBean> morning;

        /**
         * Returns the stored list itself, so caller changes show through.
         */
        public List<BusyIdleBean> getAftertoon() {
            return aftertoon;
        }

        public void setAftertoon(List<BusyIdleBean> aftertoon) {
            this.aftertoon = aftertoon;
        }

        public List<BusyIdleBean> getEvening() {
            return evening;
        }

        public void setEvening(List<BusyIdleBean> evening) {
            this.evening = evening;
        }

        public List<BusyIdleBean> getMorning() {
            return morning;
        }

        public void setMorning(List<BusyIdleBean> morning) {
            this.morning = morning;
        }

    }
}
