package com.k12.teacher;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The instant-answer tab: students' open questions, taking one, and the student's choice. */
public class InstantAnswerTest extends HomeTest {
    private String ask(String title) throws Exception {
        JsonElement r = asStudent("/teacher/publishJsw", "title", title, "content", "第3题不会", "period", "5", "subject", 2);
        return r.getAsJsonObject().get("course_id").getAsString();
    }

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

    @Test
    public void chosenTeacherEntersTheClass() throws Exception {
        String id = ask("分数加法");
        HomeFrag h = grab("分数加法");
        asStudent("/teacher/selectJswTeacher", "course_id", id, "teacher_id", me.teacher_id);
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
        waitFor(() -> {
            Intent in = nextScreen(home.get());
            return in != null && LiveAct.class.getName().equals(in.getComponent().getClassName()) && in.getIntExtra("classType", 0) == 1;
        });
    }

    @Test
    public void notChosenShowsTheFailure() throws Exception {
        String id = ask("小数乘法");
        HomeFrag h = grab("小数乘法");
        com.k12.gateway.Store.Teacher other = LoginTest.teacher("1370000" + (int) (Math.random() * 9999), "x");
        synchronized (gateway.store) {
            gateway.store.courses.get(id).grabbers.add(other.teacher_id);
        }
        asStudent("/teacher/selectJswTeacher", "course_id", id, "teacher_id", other.teacher_id);
        idleFor(121000);
        // The result panel shows until the next poll of the list replaces it.
        android.view.View tab = h.getCurrentTab().mRoot;
        waitFor(() -> "接单失败".contentEquals(((android.widget.TextView) tab.findViewById(R.id.mTvTeaHint2)).getText()));
        assertEquals("好的", ((android.widget.TextView) tab.findViewById(R.id.mBtnEnter)).getText().toString());
    }
}
