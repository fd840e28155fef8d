/*
 * Robolectric tests that drive the account's sub-screens against the shared gateway. Each test
 * signs in, opens a screen by its id and runs the main looper until replies show up as text. It
 * then checks that changes are stored and shown again, or that failures leave the screen as it
 * was. Handlers changed with reroute or watch are put back after each test. Routes changed
 * directly with gateway.route are put back by the test itself.
 */
package com.k12.teacher;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.k12.gateway.Gateway;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.acc.MyCouponFrag;
import com.k12.teacher.frag.acc.MySubscribeFrag;
import com.k12.teacher.view.PullRefreshListView;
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
        // One plus step from the shown 20 and a confirm must write 21 into the gateway's record of
        // the teacher, read directly from me.
        tap(fees, R.id.mBtnPlus1);
        tap(fees, R.id.mBtnRealtimeConfirm);
        waitFor(() -> "调整费用成功".equals(lastToast()));
        assertEquals(21, me.jsw_fee_scale, 0.001);
        // A newly opened screen must read the saved 21 back from the gateway.
        SecondAct again = open(10400);
        waitFor(() -> texts(top(again).mRoot).contains("21"));
    }

    @Test
    public void freeTimesAreKeptAndShownAgain() throws Exception {
        signIn();
        SecondAct s = open(10600);
        GridView morning = (GridView) top(s).mRoot.findViewById(R.id.firstGridView);
        // The morning grid must be filled from the reply before the switch is tapped, so the
        // submit sends loaded slots.
        waitFor(() -> morning.getAdapter().getCount() == 4);
        top(s).mRoot.findViewById(R.id.firstSwitchBtn).performClick();
        tap(s, R.id.mBtnSubmit);
        waitFor(() -> "保存成功".equals(lastToast()));
        SecondAct again = open(10600);
        // The reopened screen must show the saved choice: the first switch selected and the second
        // not.
        waitFor(() -> top(again).mRoot.findViewById(R.id.firstSwitchBtn).isSelected());
        assertTrue(!top(again).mRoot.findViewById(R.id.secondSwitchBtn).isSelected());
    }

    @Test
    public void couponsStudentsClassesAndSchoolCoursesList() throws Exception {
        signIn();
        SecondAct coupons = open(7500);
        waitFor(() -> texts(top(coupons).mRoot).contains("满减券"));

        // Makes this account follow TS1 directly through the gateway, so screen 6300 has a
        // followed row to unfollow.
        as(token(), "/teacher/attentTeacher", "teacher_id", "TS1");
        SecondAct students = open(6300);
        waitFor(() -> texts(top(students).mRoot).contains("刘老师"));
        // The follow path now fails with a 500; the real handler that reroute returns is kept in
        // follow and put back by hand before the second tap.
        Gateway.Handler follow = reroute("/teacher/attentTeacher", r -> {
            throw new Gateway.ApiError(500, "");
        });
        tap(students, R.id.mLlFollow);
        waitFor(() -> "取消关注老师失败".equals(lastToast()));
        // A failed unfollow must show its error toast and keep the row's 取消关注 label.
        assertTrue(findText(top(students).mRoot, "取消关注") != null);
        gateway.route("/teacher/attentTeacher", follow);
        tap(students, R.id.mLlFollow);
        // With the real handler back, the second tap must really unfollow: the follow list, read
        // with the same token, empties.
        waitFor(() -> as(token(), "/teacher/queryMyAttentTeacherList").getAsJsonArray().size() == 0);
        // drawn again, the row stays unfollowed
        android.widget.ListView followed = listIn(top(students).mRoot);
        // invalidateViews rebinds the rows from the adapter's data, so a label changed only on the
        // tapped view would fail this check.
        followed.invalidateViews();
        idleFor(0);
        assertTrue(findText(followed, "关注") != null);

        asStudent("/teacher/publishYyw", "teacher_id", me.teacher_id, "course_time", "2030-01-02 9:00",
                "course_question", "古诗鉴赏", "course_type", 2);
        String asked = asStudent("/teacher/publishJsw", "title", "分数", "content", "第1题", "period", "5", "subject", 2)
                .getAsJsonObject().get("course_id").getAsString();
        // The instant question is pinned to this teacher under the store's lock, as the other
        // store edits here are.
        synchronized (gateway.store) {
            gateway.store.courses.get(asked).teacher_id = me.teacher_id;
        }
        SecondAct classes = open(7600);
        ViewPager vp = (ViewPager) top(classes).mRoot.findViewById(R.id.mVp);
        tap(classes, R.id.rl_subscribe);
        // Both tabs must have loaded: the booking's student on its page and one question in the
        // instant tab's title.
        waitFor(() -> findText(vp, "王小明") != null && texts(top(classes).mRoot).contains("即时问(1)"));
        // a failed reload of the bookings leaves the instant tab's count alone
        Gateway.Handler list = gateway.route("/teacher/queryMyYywList", r -> {
            throw new Gateway.ApiError(500, "服务器错误");
        });
        try {
            // Clearing toasts first makes the wait below match only a toast from this refresh.
            org.robolectric.shadows.ShadowToast.reset();
            ((MySubscribeFrag) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(1)).onRefresh();
            waitFor(() -> "网络错误".equals(lastToast()));
        } finally {
            // This route was changed with gateway.route rather than reroute, so nothing else puts
            // it back after the test.
            gateway.route("/teacher/queryMyYywList", list);
        }
        assertTrue(texts(top(classes).mRoot).contains("即时问(1)"));

        // Marks X1 downloaded so the school screen's downloaded tab has a course to list.
        as(token(), "/teacher/finishDownloadXt", "course_id", "X1");
        SecondAct school = open(10000, "type", 1);
        ViewPager pages = (ViewPager) top(school).mRoot.findViewById(R.id.mVp);
        tap(school, R.id.rl_down);
        waitFor(() -> findText(pages, "一元二次方程") != null);
    }

    @Test
    public void couponsRefreshToNoneAndAnOfflinePullEnds() throws Exception {
        signIn();
        SecondAct coupons = open(7500);
        waitFor(() -> texts(top(coupons).mRoot).contains("满减券"));
        // From here the coupon route answers with an empty list, and a refresh must remove the
        // coupon already shown.
        reroute("/teacher/queryCouponList", r -> new java.util.ArrayList<Object>());
        ((MyCouponFrag) top(coupons)).onRefresh();
        waitFor(() -> findText(top(coupons).mRoot, "满减券") == null);
        pullOffline(listIn(top(coupons).mRoot));
    }

    @Test
    public void myClassesPageOnAfterAFailedPageAndEndAnOfflinePull() throws Exception {
        signIn();
        // Tomorrow at 9:00 keeps the classes in the future. 9 and : are not pattern letters, so
        // they are copied as literal text.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd 9:00").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        for (String name : new String[]{"第一课", "第二课"}) {
            as(token(), "/teacher/publishWkt", "course_name", name, "course_des", "描述", "course_time", tomorrow,
                    "fee_scale", 10, "period_low", "7", "period_high", "9");
        }
        // One row per page means the two classes need two pages, so both show only after a
        // load-more.
        pagesOf("/teacher/queryMyWktList", 1);
        SecondAct classes = open(7600);
        ViewPager vp = (ViewPager) top(classes).mRoot.findViewById(R.id.mVp);
        tap(classes, R.id.rl_microClass);
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) vp.getAdapter();
        waitFor(() -> findText(vp, "第二课") != null);
        // Item 2 is the micro-class page; scrolled to its end, its list must fetch page 2.
        PullRefreshListView wkts = listIn(pages.getItem(2).getView());
        scrollToEnd(wkts);
        waitFor(() -> rows(wkts) == 2);

        // Each call makes the first load-more fail and checks that the retry asks for the same
        // page number.
        failedPageIsAskedAgain("/teacher/queryMyJswList", (PullRefreshListView.PullRefreshListener) pages.getItem(0));
        failedPageIsAskedAgain("/teacher/queryMyYywList", (PullRefreshListView.PullRefreshListener) pages.getItem(1));
        pullOffline(listIn(pages.getItem(1).getView()));
    }

    @Test
    public void mySchoolCoursesAddEachPage() throws Exception {
        signIn();
        as(token(), "/teacher/finishDownloadXt", "course_id", "X1");
        as(token(), "/teacher/finishDownloadXt", "course_id", "X2");
        // One course per page, so the two downloaded courses span pages 1 and 2.
        pagesOf("/teacher/queryXtList", 1);
        SecondAct school = open(10000, "type", 1);
        ViewPager pages = (ViewPager) top(school).mRoot.findViewById(R.id.mVp);
        tap(school, R.id.rl_down);
        waitFor(() -> findText(pages, "一元二次方程") != null);
        PullRefreshListView kept = listIn(((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView());
        scrollToEnd(kept);
        waitFor(() -> rows(kept) == 2);
        // Settling and counting again checks that no further load appended duplicate rows after
        // the last page.
        settle();
        assertEquals(2, rows(kept));
        // after a refresh, more starts again at page 2
        java.util.List<Integer> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<Integer>());
        watch("/teacher/queryXtList", r -> asked.add(r.num("pageno", 1)));
        PullRefreshListView.PullRefreshListener page = (PullRefreshListView.PullRefreshListener)
                ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(1);
        page.onRefresh();
        waitFor(() -> asked.size() >= 1);
        settle();
        // A short list may load its next page by itself after the refresh (see settle). Only if it
        // has not does the test ask, so either way the second request is the next page.
        if (asked.size() == 1) {
            page.onLoadMore();
        }
        waitFor(() -> asked.size() >= 2);
        // The refresh must restart at page 1 and the following load ask for page 2, not continue
        // from the page reached before.
        assertEquals(java.util.Arrays.asList(1, 2), asked.subList(0, 2));
    }

    @Test
    public void sharePageShowsInvitesAndSharesTheCard() throws Exception {
        signIn();
        SecondAct s = open(10300);
        waitFor(() -> texts(top(s).mRoot).contains(me.teacher_no));
        tap(s, R.id.shareBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        // Choosing WeChat friends in the share dialog must hand an image to the share action.
        com.k12.teacher.AppTest.findText(d.getWindow().getDecorView(), "微信好友").performClick();
        waitFor(() -> ShareAction.sLastMedia instanceof UMImage);
        // The left title button must finish the screen.
        tap(s, R.id.tv_left);
        assertTrue(s.isFinishing());
    }
}
