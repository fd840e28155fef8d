/*
 * Tests the login screens against the gateway's store. teacher seeds a teacher with a finished
 * profile, and newMobile gives each test a number no other test used. The tests drive SMS code
 * login, password login, social login, and binding a mobile after a new social account. They also
 * cover reopening with a stored token until the store rejects it. Toasts and the top fragment show
 * which path the app took, and IUser shows what it saved.
 */
package com.k12.teacher;

import android.content.Intent;
import android.widget.TextView;

import com.k12.gateway.Store;
import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.StartFirstVc;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.login.BindMobileVc;
import com.k12.teacher.frag.login.LoginNewFrag;
import com.k12.teacher.frag.login.LoginPwFrag;
import com.k12.teacher.frag.main.HomeFrag;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login against the gateway stand-in: SMS code, password, WeChat/QQ, and the stored token. */
public class LoginTest extends AppTest {
    /**
     * Only ever incremented, so numbers stay distinct across the tests of one JVM, such as
     * 13800001000 and then 13800001001.
     */
    private static int sMobile = 1000;

    private static String newMobile() {
        return "1380000" + (sMobile++);
    }

    /** A teacher with a finished profile, as the store keeps one. */
    static Store.Teacher teacher(String mobile, String password) {
        // Holds the store's lock while the teacher is created and filled in, so no request sees a
        // half-set teacher.
        synchronized (gateway.store) {
            Store.Teacher t = gateway.store.newTeacher(mobile);
            t.password = password;
            t.name = "张老师";
            t.head_img_url = "http://www.school-app.example/img/t.png";
            t.period_low = "3";
            t.period_high = "6";
            return t;
        }
    }

    private void requestCode(HomeAct h, String mobile) throws Exception {
        type(h.getCurrentFrag().fg.mRoot, R.id.editTxt_nickName, mobile);
        click(h.getCurrentFrag().fg.mRoot, R.id.mTvGetVer);
        // Waiting for the sent toast ensures the store holds the code before a test reads it.
        waitFor(() -> "验证码已发送".equals(lastToast()));
    }

    @Test
    public void smsCodeLoginRegistersTeacherAndOpensHome() throws Exception {
        HomeAct h = loginScreen();
        String mobile = newMobile();
        requestCode(h, mobile);
        TextView getVer = (TextView) h.findViewById(R.id.mTvGetVer);
        // While the countdown runs, the button's text ends in s, counting the seconds left.
        assertTrue(getVer.getText().toString().endsWith("s"));

        // Always types a wrong code: 111111 when the real code is 000000, otherwise 000000.
        type(h.getCurrentFrag().fg.mRoot, R.id.mEtPwd, "000000".equals(gateway.store.lastCode(mobile)) ? "111111" : "000000");
        click(h.getCurrentFrag().fg.mRoot, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertTrue(top(h) instanceof LoginNewFrag);

        // The button is still counting down, so a fresh code is asked of the store directly while
        // the screen stays on LoginNewFrag.
        requestCodeAgain(h, mobile);
        type(h.getCurrentFrag().fg.mRoot, R.id.mEtPwd, gateway.store.lastCode(mobile));
        click(h.getCurrentFrag().fg.mRoot, R.id.btn_login);
        waitFor(() -> top(h) instanceof HomeFrag);
        // The saved user carries the new mobile, and the store now knows a teacher by it.
        assertEquals(mobile, IUser.Dao.getUser().mobile);
        assertTrue(gateway.store.byMobile(mobile) != null);
    }

    /** The countdown keeps the button from asking again; a new code is asked for directly. */
    private void requestCodeAgain(HomeAct h, String mobile) {
        synchronized (gateway.store) {
            gateway.store.sendCode(mobile);
        }
    }

    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        String mobile = newMobile();
        teacher(mobile, "secret1");
        HomeAct h = loginScreen();
        click(top(h).mRoot, R.id.tv_pw_login);
        idleFor(0);
        assertTrue(top(h) instanceof LoginPwFrag);
        type(top(h).mRoot, R.id.editTxt_nickName, mobile);
        type(top(h).mRoot, R.id.mEtPwd, "wrong");
        click(top(h).mRoot, R.id.btn_login);
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        // A refused password leaves no user saved.
        assertNull(IUser.Dao.getUser());

        type(top(h).mRoot, R.id.mEtPwd, "secret1");
        click(top(h).mRoot, R.id.btn_login);
        waitFor(() -> top(h) instanceof HomeFrag);
        assertEquals("张老师", IUser.Dao.getUser().name);
    }

    @Test
    public void weChatLoginOfBoundTeacherGoesHome() throws Exception {
        Store.Teacher t = teacher(newMobile(), "");
        // The open id stored for this teacher equals the account the SDK is set to return next, so
        // the login finds this teacher.
        t.openIds.put("1", "wx-bound");
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-bound", "微信用户");
        HomeAct h = loginScreen();
        click(top(h).mRoot, R.id.wxBtn);
        waitFor(() -> top(h) instanceof HomeFrag);
        assertEquals(t.teacher_no, IUser.Dao.getUser().teacher_no);
    }

    @Test
    public void qqLoginOfNewAccountBindsMobile() throws Exception {
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-new", "QQ用户");
        HomeAct h = loginScreen();
        click(top(h).mRoot, R.id.qqBtn);
        waitFor(() -> top(h) instanceof BindMobileVc);
        String mobile = newMobile();
        requestCode(h, mobile);
        // while the countdown runs, a second tap sends no code
        int[] sent = {0};
        // Counts code requests after the second tap, then idles the main looper for one real
        // second so any request would have gone out.
        watch("/public/getCheckCode", r -> sent[0]++);
        click(top(h).mRoot, R.id.mTvGetVer);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(0, sent[0]);
        type(top(h).mRoot, R.id.mEtPwd, gateway.store.lastCode(mobile));
        click(top(h).mRoot, R.id.btn_login);
        waitFor(() -> IUser.Dao.getUser() != null);
        assertEquals(mobile, IUser.Dao.getUser().mobile);
        Intent profile = nextScreen(h);
        assertEquals(PTSecondAct.class.getName(), profile.getComponent().getClassName());
        // After binding, the new account is sent on to PTSecondAct with fragmentId 4300.
        assertEquals(4300, profile.getIntExtra("fragmentId", 0));
    }

    @Test
    public void signInWithoutAccountShowsMessage() throws Exception {
        HomeAct h = loginScreen();
        // No account is set in this test before the tap; the screen must show the failure toast
        // and stay on LoginNewFrag.
        click(top(h).mRoot, R.id.wxBtn);
        waitFor(() -> "登录失败，请重试".equals(lastToast()));
        assertTrue(top(h) instanceof LoginNewFrag);
    }

    @Test
    public void storedTokenOpensHomeAndRejectedTokenReturnsToLogin() throws Exception {
        Store.Teacher t = teacher(newMobile(), "pw");
        String token;
        synchronized (gateway.store) {
            token = gateway.store.login(t);
        }
        com.k12.teacher.bean.UserBean u = new com.k12.teacher.bean.UserBean();
        u.token = token;
        u.name = t.name;
        u.head_img_url = t.head_img_url;
        u.period_low = t.period_low;
        IUser.Dao.saveUser(u);
        // With kFID -1800 and a saved token, HomeAct starts itself again with kFID 1900. newIntent
        // then delivers that intent so the home screen shows.
        ActivityController<HomeAct> c = Robolectric.buildActivity(HomeAct.class, new Intent().putExtra("kFID", -1800)).setup();
        Intent again = nextScreen(c.get());
        assertEquals(1900, again.getIntExtra("kFID", 0));
        c.newIntent(again);
        idleFor(0);
        assertTrue(top(c.get()) instanceof HomeFrag);

        synchronized (gateway.store) {
            // Once the store drops the token, the request made by selecting tab 3 is refused, and
            // the app must then start the screen with kFID 12000.
            gateway.store.logout(token);
        }
        ((HomeFrag) top(c.get())).selectTab(3);
        waitFor(() -> {
            Intent next = nextScreen(c.get());
            return next != null && next.getIntExtra("kFID", 0) == 12000;
        });
    }

    @Test
    public void emptyMobileOrCodeIsRefusedBeforeAnyRequest() {
        HomeAct h = loginScreen();
        // Each refusal shows its toast with no request made, so lastToast is read without waiting.
        // The checks come in order: an empty mobile, an invalid mobile, then a missing code.
        click(top(h).mRoot, R.id.mTvGetVer);
        assertEquals("手机号不能为空", lastToast());
        click(top(h).mRoot, R.id.btn_login);
        assertEquals("请输入正确的手机号", lastToast());
        type(top(h).mRoot, R.id.editTxt_nickName, newMobile());
        click(top(h).mRoot, R.id.btn_login);
        assertEquals(h.getString(R.string.inputcode), lastToast());
    }
}
