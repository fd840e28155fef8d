package com.k12.teacher;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.k12.gateway.Gateway;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.acc.MySubscribeFrag;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account's lists and settings pages: fees, free times, coupons, students, classes, sharing. */
public class AccountPagesTest extends HomeTest {
    @Test
    public void courseFeesAreKeptAndShownAgain() throws Exception {
        signIn();
        SecondAct fees = open(10400);
        waitFor(() -> texts(top(fees).mRoot).contains("20"));
        tap(fees, R.id.mBtnPlus1);
        tap(fees, R.id.mBtnRealtimeConfirm);
        waitFor(() -> "调整费用成功".equals(lastToast()));
        assertEquals(21, me.jsw_fee_scale, 0.001);
        SecondAct again = open(10400);
        waitFor(() -> texts(top(again).mRoot).contains("21"));
    }

    @Test
    public void freeTimesAreKeptAndShownAgain() throws Exception {
        signIn();
        SecondAct s = open(10600);
        GridView morning = (GridView) top(s).mRoot.findViewById(R.id.firstGridView);
        waitFor(() -> morning.getAdapter().getCount() == 4);
        top(s).mRoot.findViewById(R.id.firstSwitchBtn).performClick();
        tap(s, R.id.mBtnSubmit);
        waitFor(() -> "保存成功".equals(lastToast()));
        SecondAct again = open(10600);
        waitFor(() -> top(again).mRoot.findViewById(R.id.firstSwitchBtn).isSelected());
        assertTrue(!top(again).mRoot.findViewById(R.id.secondSwitchBtn).isSelected());
    }

    @Test
    public void couponsStudentsClassesAndSchoolCoursesList() throws Exception {
        signIn();
        SecondAct coupons = open(7500);
        waitFor(() -> texts(top(coupons).mRoot).contains("满减券"));

        as(token(), "/teacher/attentTeacher", "teacher_id", "TS1");
        SecondAct students = open(6300);
        waitFor(() -> texts(top(students).mRoot).contains("刘老师"));
        tap(students, R.id.mLlFollow);
        waitFor(() -> as(token(), "/teacher/queryMyAttentTeacherList").getAsJsonArray().size() == 0);

        asStudent("/teacher/publishYyw", "teacher_id", me.teacher_id, "course_time", "2030-01-02 9:00",
                "course_question", "古诗鉴赏", "course_type", 2);
        String asked = asStudent("/teacher/publishJsw", "title", "分数", "content", "第1题", "period", "5", "subject", 2)
                .getAsJsonObject().get("course_id").getAsString();
        synchronized (gateway.store) {
            gateway.store.courses.get(asked).teacher_id = me.teacher_id;
        }
        SecondAct classes = open(7600);
        ViewPager vp = (ViewPager) top(classes).mRoot.findViewById(R.id.mVp);
        tap(classes, R.id.rl_subscribe);
        waitFor(() -> findText(vp, "王小明") != null && texts(top(classes).mRoot).contains("即时问(1)"));
        // a failed reload of the bookings leaves the instant tab's count alone
        Gateway.Handler list = gateway.route("/teacher/queryMyYywList", r -> {
            throw new Gateway.ApiError(500, "服务器错误");
        });
        try {
            org.robolectric.shadows.ShadowToast.reset();
            ((MySubscribeFrag) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(1)).onRefresh();
            waitFor(() -> "网络错误".equals(lastToast()));
        } finally {
            gateway.route("/teacher/queryMyYywList", list);
        }
        assertTrue(texts(top(classes).mRoot).contains("即时问(1)"));

        as(token(), "/teacher/finishDownloadXt", "course_id", "X1");
        SecondAct school = open(10000, "type", 1);
        ViewPager pages = (ViewPager) top(school).mRoot.findViewById(R.id.mVp);
        tap(school, R.id.rl_down);
        waitFor(() -> findText(pages, "一元二次方程") != null);
    }

    @Test
    public void sharePageShowsInvitesAndSharesTheCard() throws Exception {
        signIn();
        SecondAct s = open(10300);
        waitFor(() -> texts(top(s).mRoot).contains(me.teacher_no));
        tap(s, R.id.shareBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        com.k12.teacher.AppTest.findText(d.getWindow().getDecorView(), "微信好友").performClick();
        waitFor(() -> ShareAction.sLastMedia instanceof UMImage);
        tap(s, R.id.tv_left);
        assertTrue(s.isFinishing());
    }
}
