/*
 * Covers the pay password through set (7200), change (6600 with type 1) and forgot (7400 with type
 * 1), then the login password through change and forgot. Bad input is checked through toasts, and
 * each saved pay password is checked as an MD5 hash on the store's user record. The login test
 * ends by dropping the saved user and logging in with the reset password.
 */
package com.k12.teacher;

import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.main.HomeFrag;
import com.k12lib.afast.utils.MD5Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pay password (set, change, forgot) and the login password (change, forgot). */
public class PasswordTest extends HomeTest {
    /**
     * Requests a code, waits for the sent toast, then types the code the gateway store last
     * recorded for the user's mobile. The screen must have mTvGetVer and mEtCode.
     */
    private void code(SecondAct a) throws Exception {
        tap(a, R.id.mTvGetVer);
        waitFor(() -> "验证码已发送".equals(lastToast()));
        type(top(a).mRoot, R.id.mEtCode, gateway.store.lastCode(me.mobile));
    }

    @Test
    public void payPasswordIsSetChangedAndReset() throws Exception {
        signIn();
        SecondAct set = open(7200);
        type(top(set).mRoot, R.id.edt_pwd, "123456");
        type(top(set).mRoot, R.id.edt_new_pwd, "654321");
        tap(set, R.id.btn_save);
        // The mismatch is caught before any request is sent, so the toast is asserted immediately
        // and not polled.
        assertEquals("两次密码输入不一致", lastToast());
        type(top(set).mRoot, R.id.edt_new_pwd, "123456");
        tap(set, R.id.btn_save);
        waitFor(set::isFinishing);
        assertEquals(MD5Utils.encode("123456"), me.pay_pwd);

        SecondAct change = open(6600, "type", 1);
        type(top(change).mRoot, R.id.mEtOldPwd, "000000");
        type(top(change).mRoot, R.id.mEtNewPwd, "222222");
        type(top(change).mRoot, R.id.mEtNewPwdAgain, "222222");
        tap(change, R.id.mBtnSave);
        // 000000 is not the current pay password, so the server rejects it. Only the old-password
        // field is retyped; the two new entries stay as typed.
        waitFor(() -> "交易密码错误".equals(lastToast()));
        type(top(change).mRoot, R.id.mEtOldPwd, "123456");
        tap(change, R.id.mBtnSave);
        waitFor(change::isFinishing);
        assertEquals(MD5Utils.encode("222222"), me.pay_pwd);

        SecondAct forgot = open(7400, "type", 1);
        code(forgot);
        type(top(forgot).mRoot, R.id.mEtPwd, "333333");
        tap(forgot, R.id.btn_save);
        waitFor(forgot::isFinishing);
        assertEquals(MD5Utils.encode("333333"), me.pay_pwd);
    }

    @Test
    public void loginPasswordChangedAndResetWorksAtNextLogin() throws Exception {
        signIn();
        SecondAct change = open(6600);
        type(top(change).mRoot, R.id.mEtOldPwd, "pw");
        type(top(change).mRoot, R.id.mEtNewPwd, "newpw1");
        type(top(change).mRoot, R.id.mEtNewPwdAgain, "newpw1");
        tap(change, R.id.mBtnSave);
        waitFor(change::isFinishing);

        SecondAct forgot = open(7400);
        type(top(forgot).mRoot, R.id.editTxt_nickName, me.mobile);
        code(forgot);
        type(top(forgot).mRoot, R.id.mEtPwd, "newpw2");
        tap(forgot, R.id.btn_save);
        waitFor(forgot::isFinishing);

        // Saving a null user drops the local sign-in, so the login below has to succeed with the
        // newly reset password.
        com.k12.teacher.db.dao.IUser.Dao.saveUser(null);
        HomeAct h = loginScreen();
        tap(h, R.id.tv_pw_login);
        // Runs the queued main-looper tasks so the password form shown by tv_pw_login exists
        // before typing into it.
        idleFor(0);
        type(top(h).mRoot, R.id.editTxt_nickName, me.mobile);
        type(top(h).mRoot, R.id.mEtPwd, "newpw2");
        tap(h, R.id.btn_login);
        waitFor(() -> top(h) instanceof HomeFrag);
    }
}
