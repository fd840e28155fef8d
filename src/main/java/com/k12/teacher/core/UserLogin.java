package com.k12.teacher.core;

import android.content.Context;

import com.k12.teacher.bean.UserBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;

import okhttp3.Call;
import z.db.ShareDB;

/** Keeps and drops the login: the user, and the account it was made with. */
public class UserLogin {
    private static final String SEC = "login";
    public UserLogin(Context ctx) {
    }

    /** account and pwd are null for a login by token (third party). */
    public static void saveData(String account, String pwd, UserBean user) {
        // The user is saved even when account is null. So a token login replaces the stored user
        // but leaves the last account and pwd in place.
        IUser.Dao.saveUser(user);
        if (account != null) {
            new ShareDB.Sec(SEC).load().put("account", account).put("pwd", pwd == null ? "" : pwd).save(false);
        }
    }

    public static void clearUser() {
        IUser.Dao.saveUser(null);
    }

    /** Tells the gateway the token ends (T/logout) and forgets the user here. */
    public void doLogout() {
        PTPostObject params = new PTPostObject();
        PTHttpManager.getInstance().postHttpData(ContantValue.F_LOGOUT, params, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
        // The user is cleared at once, without waiting for T/logout. The reply and any error are
        // ignored, so a failed logout still signs out on this device.
        clearUser();
    }
}
