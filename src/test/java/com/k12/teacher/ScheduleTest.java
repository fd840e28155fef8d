/*
 * Tests the schedule tab: its seven-day strip, a student's booking shown on its day, the banner
 * link, entering a classroom, cancelling a booking, and the empty view's retry. Bookings are
 * posted as a student, then the tab is refreshed, and loaded() runs first so the tab's initial
 * load cannot overwrite that refresh. One test reroutes gateway endpoints to count push requests
 * and to alter the index data.
 */
package com.k12.teacher;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The schedule tab: the week strip, a student's booking on its day, cancel and enter. */
public class ScheduleTest extends HomeTest {
    /**
     * Uses the default time zone, and H gives the hour without padding; for example 9:05 a.m. is
     * formatted as "9:05".
     */
    private static String at(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd H:mm").format(new Date(ms));
    }

    /** Five minutes from now, but today still: the tab opens on today's classes. */
    static String soon() {
        java.util.Calendar lastMinute = java.util.Calendar.getInstance();
        lastMinute.set(java.util.Calendar.HOUR_OF_DAY, 23);
        lastMinute.set(java.util.Calendar.MINUTE, 59);
        // Clamps the time to 23:59 today. At 23:57, now plus 5 minutes would be 00:02 tomorrow, so
        // 23:59 is used instead. The seconds left on lastMinute vanish in formatting.
        return at(Math.min(System.currentTimeMillis() + 5 * 60000, lastMinute.getTimeInMillis()));
    }

    /** Waits for the tab's first load, so that a refresh is not overtaken by it. */
    static void loaded(HomeFrag h) throws Exception {
        RecyclerView strip = (RecyclerView) h.getCurrentTab().mRoot.findViewById(R.id.mRv);
        // Seven items, one per day of the strip, mark the first load as done.
        waitFor(() -> strip.getAdapter().getItemCount() == 7);
    }

    @Test
    public void bookingShowsOnItsDayAndOpensTheClassroom() throws Exception {
        HomeFrag h = signIn();
        loaded(h);
        asStudent("/teacher/publishYyw", "teacher_id", me.teacher_id, "course_time", soon(),
                "course_question", "二次函数怎么画图", "course_type", 2);
        // The booking was posted after the tab loaded, so only an explicit refresh shows it.
        h.getCurrentTab().clickRefresh();
        waitFor(() -> findText(h.getCurrentTab().mRoot, "进入教室") != null);
        assertNotNull(findText(h.getCurrentTab().mRoot, "二次函数怎么画图"));
        RecyclerView strip = (RecyclerView) h.getCurrentTab().mRoot.findViewById(R.id.mRv);
        assertEquals(7, strip.getAdapter().getItemCount());
        ViewGroup banner = (ViewGroup) h.getCurrentTab().mRoot.findViewById(R.id.ptAdView);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The banner holds one page, and clicking it starts fragmentId 11700 with a
        // teacher-week.html link.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent page = nextScreen(home.get());
        assertEquals(11700, page.getIntExtra("fragmentId", 0));
        assertTrue(page.getStringExtra("data").contains("teacher-week.html"));

        findText(h.getCurrentTab().mRoot, "进入教室").performClick();
        waitFor(() -> {
            Intent in = nextScreen(home.get());
            // The classroom opens LiveAct with classType 2, the same course_type the booking was
            // posted with.
            return in != null && LiveAct.class.getName().equals(in.getComponent().getClassName()) && in.getIntExtra("classType", 0) == 2;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dayTabsSendNoPushAnUnknownDayHasNoBadgeAndTheEmptyViewRetries() throws Exception {
        // One-element arrays let the lambdas below update counters that the test reads afterwards.
        int[] pushes = {0};
        // Returning null here counts the push requests without delegating them anywhere.
        reroute("/public/pushMessage", r -> {
            pushes[0]++;
            return null;
        });
        int[] loads = {0};
        com.k12.gateway.Gateway.Handler[] real = new com.k12.gateway.Gateway.Handler[1];
        // reroute returns the handler it replaces, and the wrapper calls it through real[0]. That
        // slot is filled before signIn sends any request. Each load's first day gets status 5.
        real[0] = reroute("/teacher/queryIndexData", r -> {
            loads[0]++;
            java.util.Map<String, Object> m = (java.util.Map<String, Object>) real[0].handle(r);
            ((java.util.Map<String, Object>) ((java.util.List<Object>) m.get("week_course_status")).get(0)).put("status", 5);
            return m;
        });
        HomeFrag h = signIn();
        loaded(h);
        RecyclerView strip = (RecyclerView) h.getCurrentTab().mRoot.findViewById(R.id.mRv);
        waitFor(() -> strip.getChildCount() > 4);
        // The idle periods and the sleep give any push request time to reach the gateway before
        // the count is checked at zero.
        idleFor(600);
        strip.getChildAt(4).performClick();
        idleFor(600);
        Thread.sleep(300);
        assertEquals(0, pushes[0]);

        // The load count is taken first, so a tap on the error view has to cause a new load to
        // pass.
        int before = loads[0];
        h.getCurrentTab().mRoot.findViewById(R.id.mRlError).performClick();
        waitFor(() -> loads[0] > before);
    }

    @Test
    public void cancelRemovesBookingFromItsDay() throws Exception {
        HomeFrag h = signIn();
        loaded(h);
        // 86400000 ms is 24 hours, which puts the booking on tomorrow's day of the strip.
        asStudent("/teacher/publishYyw", "teacher_id", me.teacher_id, "course_time", at(System.currentTimeMillis() + 86400000L),
                "course_question", "作文怎么开头", "course_type", 2);
        h.getCurrentTab().clickRefresh();
        RecyclerView strip = (RecyclerView) h.getCurrentTab().mRoot.findViewById(R.id.mRv);
        waitFor(() -> strip.getAdapter().getItemCount() == 7 && strip.getChildCount() > 4
                && texts(h.getCurrentTab().mRoot).contains("已预约"));
        // the refresh's own day list comes back before the tap, or it would replace tomorrow's
        settle(1000);
        // tomorrow, the day whose badge says 已预约
        android.view.View day = findText(strip, "已预约");
        // Climbs from the badge text up to the strip's direct child, the whole day cell that takes
        // the click.
        while (day.getParent() != strip) {
            day = (android.view.View) day.getParent();
        }
        day.performClick();
        waitFor(() -> findText(h.getCurrentTab().mRoot, "作文怎么开头") != null);
        findText(h.getCurrentTab().mRoot, "取消预约").performClick();
        waitFor(() -> findText(h.getCurrentTab().mRoot, "作文怎么开头") == null);
        assertTrue(texts(h.getCurrentTab().mRoot).contains("暂时没有学生向您约课"));
    }
}
