package com.k12.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.k12.gateway.Store;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.SecondAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The student screens the teacher app carries: asking a question, booking, browsing micro-classes. */
public class StudentScreensTest extends HomeTest {
    private Store.Course asked(String title) {
        for (Store.Course c : gateway.store.courses.values()) {
            if (title.equals(c.title) && me.teacher_id.equals(c.asker_id)) {
                return c;
            }
        }
        return null;
    }

    /** Picks the subject, types the title and asks; the question's title. */
    private String ask(SecondAct q) throws Exception {
        tap(q, R.id.mLlSubject);
        SecondAct subjects = Robolectric.buildActivity(SecondAct.class, nextScreen(q)).setup().get();
        ListView lv = (ListView) top(subjects).mRoot.findViewById(R.id.mLv);
        idleFor(0);
        int at = lv.getHeaderViewsCount() + 1;
        lv.performItemClick(lv.getChildAt(at), at, lv.getItemIdAtPosition(at));
        idleFor(0);
        String title = "三角形内角和" + me.teacher_no;
        type(top(q).mRoot, R.id.mTvTitle, title);
        tap(q, R.id.mBtnSubmit);
        waitFor(() -> findText(top(q).mRoot, "取消提问") != null);
        return title;
    }

    @Test
    public void questionIsAskedTakenAndTheChosenTeacherTeaches() throws Exception {
        signIn();
        payPassword(100);
        SecondAct q = open(8300);
        tap(q, R.id.mBtnSubmit);
        assertEquals("请选择科目", lastToast());
        Store.Course c = asked(ask(q));
        assertEquals(2, c.subject);

        String liu;
        synchronized (gateway.store) {
            liu = gateway.store.login(gateway.store.teachers.get("TS1"));
        }
        as(liu, "/teacher/grab", "course_id", c.course_id);
        waitFor(() -> {
            idleFor(1000);
            return top(q).mRoot.findViewById(R.id.mRlTeaNum).isShown();
        });
        tap(q, R.id.mBtnWatch);
        SecondAct choose = Robolectric.buildActivity(SecondAct.class, nextScreen(q)).setup().get();
        waitFor(() -> findText(top(choose).mRoot, "刘老师") != null);
        ListView teachers = (ListView) top(choose).mRoot.findViewById(R.id.mLv);
        int at = teachers.getHeaderViewsCount();
        teachers.performItemClick(teachers.getChildAt(at), at, at);
        tap(choose, R.id.mBtn);
        waitFor(choose::isFinishing);
        assertEquals("TS1", c.teacher_id);
        waitFor(() -> findText(top(q).mRoot, "进入教室") != null);
        findText(top(q).mRoot, "进入教室").performClick();
        Intent live = nextScreen(q);
        assertEquals(LiveAct.class.getName(), live.getComponent().getClassName());
        assertEquals(1, live.getIntExtra("classType", 0));
    }

    @Test
    public void questionIsCancelled() throws Exception {
        signIn();
        SecondAct q = open(8300);
        String title = ask(q);
        findText(top(q).mRoot, "取消提问").performClick();
        waitFor(() -> top(q).mRoot.findViewById(R.id.mLlSubmit).isShown());
        assertEquals(4, asked(title).status);
    }
}
