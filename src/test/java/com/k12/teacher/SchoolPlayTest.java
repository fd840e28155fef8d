/*
 * Plays school courses from the school tab: video with its course and teacher tabs and full
 * screen, audio, a student's course, liking and tipping a teacher, and paying for a course with
 * coins and a coupon. Robolectric's media player is told the duration of each source before its
 * course opens. Each course screen is built from the intent that tapCourse captures. Balances and
 * counters are read back from the gateway store to check every charge.
 */
package com.k12.teacher;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.k12.gateway.Store;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** School courses from the school tab: playing, liking, tipping and paying to play. */
public class SchoolPlayTest extends HomeTest {
    /** Robolectric's MediaPlayer stands in for the device: these sources last a minute. */
    private static void media(String path) {
        // Both the URL-string form and the context-plus-Uri form of the source are registered,
        // with a 60000 ms duration and no preparation delay, so the player finds the duration
        // whichever way the source is set.
        String url = gateway.url() + path;
        ShadowMediaPlayer.MediaInfo minute = new ShadowMediaPlayer.MediaInfo(60000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), minute);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), minute);
    }

    /** Taps the course in the school grid; the screen it opens. */
    private Intent tapCourse(HomeFrag h, String name) throws Exception {
        // Opens tab 2, waits until the named course is listed, taps its row, and polls the home
        // activity until it has started a screen.
        View tab = tab(h, 2);
        waitFor(() -> findText(tab, name) != null);
        tapRow(tab, name);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen(home.get())) != null);
        return next[0];
    }

    @Test
    public void videoPlaysWithCourseAndTeacherTabsAndGoesFullScreen() throws Exception {
        HomeFrag h = signIn();
        media("/media/x1.mp4");
        Store.SchoolCourse x1 = gateway.store.school.get("X1");
        int plays = x1.play_num;
        Intent in = tapCourse(h, "一元二次方程");
        assertEquals(9700, in.getIntExtra("kFID", 0));
        // Opening the course raises its play count by exactly one.
        assertEquals(plays + 1, x1.play_num);
        SecondAct p = Robolectric.buildActivity(SecondAct.class, in).setup().get();
        View root = top(p).mRoot;
        waitFor(() -> findText(root, "配方法与公式法") != null);
        // 60000 ms is shown as 01:00.
        waitFor(() -> "01:00".contentEquals(((TextView) root.findViewById(R.id.mTvTotalTime)).getText()));

        root.findViewById(R.id.rl_teacher).performClick();
        waitFor(() -> findText(root, "刘老师") != null);

        root.findViewById(R.id.mSfvPlay).performClick();
        assertTrue(root.findViewById(R.id.mIvPause).isShown());
        waitFor(() -> ((SeekBar) root.findViewById(R.id.mSbar)).getProgress() > 0);

        tap(p, R.id.mIvFull);
        Intent full = nextScreen(p);
        assertEquals(5, full.getIntExtra("classType", 0));
        LiveAct live = Robolectric.buildActivity(LiveAct.class, full).setup().get();
        // The click is repeated inside the wait because the full-screen player may still be
        // preparing; the pause icon appears once playback starts.
        waitFor(() -> {
            live.findViewById(R.id.mSfvPlay).performClick();
            return live.findViewById(R.id.mIvPause).isShown();
        });
    }

    @Test
    public void audioPlaysAndStudentCourseShowsTheStudent() throws Exception {
        HomeFrag h = signIn();
        media("/media/x3.mp3");
        SecondAct p = Robolectric.buildActivity(SecondAct.class, tapCourse(h, "英语自然拼读")).setup().get();
        View root = top(p).mRoot;
        // A seek bar maximum of 60000 equals the registered duration, which shows the audio source
        // was prepared.
        waitFor(() -> ((SeekBar) root.findViewById(R.id.mSbar)).getMax() == 60000);
        assertTrue(root.findViewById(R.id.mIvBgPLay).isShown());

        media("/media/x4.mp4");
        // stuBtn switches the grid to student courses before tapping one.
        tab(h, 2).findViewById(R.id.stuBtn).performClick();
        SecondAct s = Robolectric.buildActivity(SecondAct.class, tapCourse(h, "我的数学笔记")).setup().get();
        View sroot = top(s).mRoot;
        sroot.findViewById(R.id.rl_student).performClick();
        waitFor(() -> findText(sroot, "王小明") != null);
    }

    @Test
    public void likeAndTipTheTeacher() throws Exception {
        HomeFrag h = signIn();
        // The argument matches the balance checked below: 100 at first, then 95 and 90 after each
        // 5-coin tip.
        payPassword(100);
        media("/media/x1.mp4");
        Store.Teacher liu = gateway.store.teachers.get("TS1");
        int zan = liu.zan_num;
        double liuCoins = liu.balance;
        org.robolectric.android.controller.ActivityController<SecondAct> pc = Robolectric.buildActivity(SecondAct.class, tapCourse(h, "一元二次方程")).setup();
        SecondAct p = pc.get();
        tap(p, R.id.mIvFabulous);
        waitFor(() -> "点赞成功".equals(lastToast()));
        assertEquals(zan + 1, liu.zan_num);

        tap(p, R.id.mIvReward);
        tap(p, R.id.btn_pay);
        // Paying with an empty amount is rejected on the device before any request.
        assertEquals("请输入打赏金额", lastToast());
        type(top(p).mRoot, R.id.mEtMoney, "5");
        tap(p, R.id.btn_pay);
        sixDigits(p, "000000");
        waitFor(() -> "交易密码错误".equals(lastToast()));
        // The wrong password leaves the balance at 100.
        assertEquals(100, me.balance, 0.001);

        tap(p, R.id.mIvReward);
        type(top(p).mRoot, R.id.mEtMoney, "5");
        tap(p, R.id.btn_pay);
        sixDigits(p, "123456");
        waitFor(() -> "打赏成功".equals(lastToast()));
        assertEquals(95, me.balance, 0.001);
        assertEquals(liuCoins + 5, liu.balance, 0.001);

        // in full screen too, charged once while the course screen waits behind it
        tap(p, R.id.mIvFull);
        Intent full = nextScreen(p);
        // The course screen is paused and stopped as it would be behind full screen. The totals
        // below, +10 for the teacher and 90 for the user, show the full-screen tip was charged
        // once.
        pc.pause().stop();
        LiveAct live = Robolectric.buildActivity(LiveAct.class, full).setup().get();
        tap(live, R.id.mIvFabulous);
        waitFor(() -> liu.zan_num == zan + 2);
        tap(live, R.id.mIvReward);
        type(top(live).mRoot, R.id.mEtMoney, "5");
        tap(live, R.id.btn_pay);
        sixDigits(live, "123456");
        waitFor(() -> "打赏成功".equals(lastToast()));
        // Settling first gives any duplicate charge time to land before the balances are asserted.
        settle();
        assertEquals(liuCoins + 10, liu.balance, 0.001);
        assertEquals(90, me.balance, 0.001);
    }

    @Test
    public void paidCourseIsPaidWithCoinsAndCouponThenPlays() throws Exception {
        HomeFrag h = signIn();
        payPassword(15);
        media("/media/x2.mp3");
        Intent in = tapCourse(h, "勾股定理");
        assertEquals(8100, in.getIntExtra("kFID", 0));
        SecondAct pay = Robolectric.buildActivity(SecondAct.class, in).setup().get();

        tap(pay, R.id.mBtnPay);
        sixDigits(pay, "000000");
        // A wrong password opens a dialog whose goBackEdit button returns to password entry.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.goBackEdit) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.goBackEdit).performClick();
        sixDigits(pay, "123456");
        // 15 coins do not cover the course without the coupon.
        waitFor(() -> "余额不足，请先充值".equals(lastToast()));

        tap(pay, R.id.mRlCoupon);
        waitFor(() -> findText(top(pay).mRoot, "立减10币") != null);
        tapRow(top(pay).mRoot.findViewById(R.id.mLv), "立减10币");
        idleFor(0);
        // With the 10-coin coupon the amount due shows as 10.0, and paying it leaves 15 − 10 = 5.
        assertTrue(texts(top(pay).mRoot).contains("10.0币"));
        tap(pay, R.id.mBtnPay);
        sixDigits(pay, "123456");
        waitFor(() -> "支付成功".equals(lastToast()));
        assertEquals(5, me.balance, 0.001);

        // Once the course is paid, tapping it opens the player (9700) instead of payment (8100).
        assertEquals(9700, tapCourse(h, "勾股定理").getIntExtra("kFID", 0));
    }
}
