/*
 * Keeps the signed-in teacher as one in-memory copy backed by a ShareDB section, where it is
 * stored as JSON. getUser loads the stored copy on first use, saveUser replaces both the memory
 * copy and the stored one, and the token checks read through getUser.
 */
package com.k12.teacher.db.dao;

import android.text.TextUtils;

import com.k12.teacher.bean.UserBean;

import z.db.ShareDB;
import z.frame.JsonTree;

/** The signed-in teacher, kept on the device. */
public interface IUser {
    class Dao {
        private static final String SEC = "user";
        /**
         * Null means either not loaded yet or no user stored, so while the store is empty each
         * getUser call reads it again.
         */
        private static UserBean sUser;

        public static synchronized UserBean getUser() {
            if (sUser == null) {
                String json = new ShareDB.Sec(SEC).getString("bean");
                sUser = TextUtils.isEmpty(json) ? null : JsonTree.getObject(json, UserBean.class);
            }
            return sUser;
        }

        public static synchronized void saveUser(UserBean user) {
            sUser = user;
            // A null user is stored as empty text, which getUser reads back as no user.
            new ShareDB.Sec(SEC).load().put("bean", user == null ? "" : JsonTree.toJSONString(user)).save(false);
        }

        public static String getToken() {
            UserBean u = getUser();
            return u == null ? null : u.token;
        }

        /** true when a stored token lets the app go on without the login screen */
        public static boolean checkAutoLogin() {
            return !TextUtils.isEmpty(getToken());
        }
    }
}
