/*
 * Holds one record in five string fields; amounts and times stay strings, so callers must parse
 * them before any arithmetic or sorting.
 */
package com.k12.teacher.bean.acc;

public class RecordListBean {

    /**
     * trade_no : BILL2017101419003836200028
     * user_name :
     * change_amount : 1111.00
     * change_reason :
     * change_time : 2017-10-14 19:00
     */

    public String trade_no;
    public String user_name;
    public String change_amount;
    public String change_reason;
    public String change_time;
}
