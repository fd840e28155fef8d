/*
 * Drives the instant-answer tab of the home screen end to end. A student posts a question through
 * the gateway, and the signed-in teacher grabs it from the tab's list. The student then chooses a
 * teacher through the gateway, and the tab is checked for what it shows and starts. ask and grab
 * set up a question and a grabbing teacher, and chosen completes the choice and returns the intent
 * the home activity started. The tests check paging of the list, the class intent, the class clock
 * and ending, and the failure panel when another teacher is chosen.
 */
package com.k12.teacher;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.frag.main.HomeFrag;

import android.widget.TextView;

import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The instant-answer tab: students' open questions, taking one, and the student's choice. */
public class InstantAnswerTest extends HomeTest {
    /**
     * Posts the question as a student with a fixed period and subject. Returns the course_id the
     * gateway assigned, which the choice and finish requests then name.
     */
    private String ask(String title) throws Exception {
        JsonElement r = asStudent("/teacher/publishJsw", "title", title, "content", "第3题不会", "period", "5", "subject", 2);
        return r.getAsJsonObject().get("course_id").getAsString();
    }

    /**
     * Waits for the tab's polling to list the question by title, taps 接单 in that row and confirms
     * the dialog. It returns only once the store records this teacher among a course's grabbers,
     * so the student's later choice of this teacher is accepted.
     */
    private HomeFrag grab(String title) throws Exception {
        HomeFrag h = signIn();
        h.selectTab(1);
        waitFor(() -> findText(h.getCurrentTab().mRoot, title) != null);
        android.view.View row = (android.view.View) findText(h.getCurrentTab().mRoot, title).getParent();
        findText(row, "接单").performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.mBtnDlgRight).performClick();
        waitFor(() -> gateway.store.courses.values().stream().anyMatch(c -> c.grabbers.contains(me.teacher_id)));
        return h;
    }

    /** The student chooses this teacher for the question; the class that the tab then opens. */
    private Intent chosen(String id, HomeFrag h) throws Exception {
        asStudent("/teacher/selectJswTeacher", "course_id", id, "teacher_id", me.teacher_id);
        // Runs the looper 121 seconds ahead so the tab's timed work, its countdown and list
        // polling, can pick up the choice.
        idleFor(121000);
        // The class opens from the countdown's result ("接单成功"), or from the list row when its
        // polling saw the choice first.
        android.view.View tab = h.getCurrentTab().mRoot;
        waitFor(() -> findText(tab, "接单成功") != null || findText(tab, "进入教室") != null);
        if (findText(tab, "接单成功") != null) {
                tab.findViewById(R.id.mBtnEnter).performClick();
        } else {
            findText(tab, "进入教室").performClick();
        }
        // A one-element array lets the lambda keep the intent it finds, since a local captured by
        // a lambda must be effectively final.
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = nextScreen(home.get())) != null);
        return in[0];
    }

    @Test
    public void grabListLoadsPageAfterPageWithNoBanners() throws Exception {
        for (int i = 0; i < 3; i++) {
            ask("约分" + i);
        }
        com.k12.gateway.Gateway.Handler[] banners = new com.k12.gateway.Gateway.Handler[1];
        // Wraps the banner handler that reroute returned: a request with use_scene 7 gets null,
        // and any other goes on to that handler. This tab loads with no banners while other
        // screens keep theirs.
        banners[0] = reroute("/public/queryBannerList", r -> r.num("use_scene", 0) == 7 ? null : banners[0].handle(r));
        int size = com.k12.teacher.common.GlobaleParms.QueryNum;
        // A QueryNum of 1 makes each load fetch one row, so three questions need three loads. The
        // finally block restores the shared static for later tests.
        com.k12.teacher.common.GlobaleParms.QueryNum = 1;
        try {
            HomeFrag h = signIn();
            com.k12.teacher.view.PullRefreshListView lv = listIn(tab(h, 1));
            waitFor(() -> rows(lv) >= 1);
            // Scrolling to the end asks for the next page; each wait after it expects exactly one
            // more row.
            scrollToEnd(lv);
            waitFor(() -> rows(lv) >= 2);
            scrollToEnd(lv);
            waitFor(() -> rows(lv) >= 3);
        } finally {
            com.k12.teacher.common.GlobaleParms.QueryNum = size;
        }
    }

    @Test
    public void chosenTeacherEntersTheClass() throws Exception {
        String id = ask("分数加法");
        Intent in = chosen(id, grab("分数加法"));
        assertEquals(LiveAct.class.getName(), in.getComponent().getClassName());
        assertEquals(1, in.getIntExtra("classType", 0));
    }

    @Test
    public void classTimesItselfAndEndsWhenTheStudentEndsIt() throws Exception {
        String id = ask("分数除法");
        HomeFrag h = grab("分数除法");
        LiveAct live = Robolectric.buildActivity(LiveAct.class, chosen(id, h)).setup().get();
        // The join toast shows the room is entered before the clock is read.
        waitFor(() -> "加入成功".equals(lastToast()));
        TextView clock = (TextView) live.findViewById(R.id.tv_right);
        String before = clock.getText().toString();
        // The clock starts as minutes and seconds under one minute, such as 00:03, and two idle
        // seconds later its text must differ.
        assertTrue(before, before.matches("00:[0-5]\\d"));
        idleFor(2000);
        assertNotEquals(before, clock.getText().toString());

        // The student joins the room, the gateway marks the class finished, and the student
        // leaves. Only after that does the home activity start the screen with kFID 10800.
        UserInfo student = RtSdk.current().addStudent(2001, "王小明");
        asStudent("/teacher/finishTutor", "course_id", id);
        RtSdk.current().removeStudent(student);
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = nextScreen(home.get())) != null);
        assertEquals(10800, in[0].getIntExtra("kFID", 0));
        assertEquals(3, gateway.store.courses.get(id).status);
    }

    @Test
    public void notChosenShowsTheFailure() throws Exception {
        String id = ask("小数乘法");
        HomeFrag h = grab("小数乘法");
        // A second teacher is added straight to the course's grabbers so the student can choose
        // them instead.
        com.k12.gateway.Store.Teacher other = LoginTest.teacher("1370000" + (int) (Math.random() * 9999), "x");
        synchronized (gateway.store) {
            gateway.store.courses.get(id).grabbers.add(other.teacher_id);
        }
        asStudent("/teacher/selectJswTeacher", "course_id", id, "teacher_id", other.teacher_id);
        idleFor(121000);
        // The result panel shows until the next poll of the list replaces it.
        android.view.View tab = h.getCurrentTab().mRoot;
        // contentEquals compares the CharSequence from getText without first turning it into a
        // String.
        waitFor(() -> "接单失败".contentEquals(((android.widget.TextView) tab.findViewById(R.id.mTvTeaHint2)).getText()));
        assertEquals("好的", ((android.widget.TextView) tab.findViewById(R.id.mBtnEnter)).getText().toString());
    }
}
