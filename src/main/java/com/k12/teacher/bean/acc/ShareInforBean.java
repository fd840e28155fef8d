/*
 * Holds an invite code, two counts kept as strings, and a list of nested user entries, each with a
 * name, image url and time.
 */
package com.k12.teacher.bean.acc;

import java.util.List;

public class ShareInforBean {

    /**
     * invite_code : TEA_170a94a33d6
     * invite_user_num : 3
     * invite_get_coin : 0
     */

    public String invite_code;
    /**
     * A separate string, not computed from the list's size.
     */
    public String invite_user_num;
    public String invite_get_coin;
    public List<ShareUserBean> invite_user_list;

    public static class ShareUserBean {
        /**
         * invite_time : 2017-09-11 18:48
         */

        public String name;
        public String head_img_url;
        public String invite_time;
    }
}
