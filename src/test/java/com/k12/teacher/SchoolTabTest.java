/*
 * Checks the school tab's grid as it switches between teacher and student courses and filters by
 * subject, and checks two search screens. The teacher-course search has its request rewritten to
 * one row per page, so paging and the avatar link can be checked with few rows.
 */
package com.k12.teacher;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The school tab: courses of teachers or students, the subject filter, and the search screen. */
public class SchoolTabTest extends HomeTest {
    @Test
    public void gridSwitchesOwnersAndFiltersBySubject() throws Exception {
        HomeFrag h = signIn();
        View tab = tab(h, 2);
        waitFor(() -> findText(tab, "勾股定理") != null && findText(tab, "英语自然拼读") != null);
        // With teacher courses shown by default, the student's course is absent.
        assertNull(findText(tab, "我的数学笔记"));

        // The sub3 filter hides 勾股定理 but keeps 英语自然拼读; sub0 brings back the full list.
        tab.findViewById(R.id.sub3).performClick();
        waitFor(() -> findText(tab, "勾股定理") == null && findText(tab, "英语自然拼读") != null);

        tab.findViewById(R.id.sub0).performClick();
        waitFor(() -> findText(tab, "勾股定理") != null);
        tab.findViewById(R.id.stuBtn).performClick();
        waitFor(() -> findText(tab, "我的数学笔记") != null && findText(tab, "勾股定理") == null);
    }

    @Test
    public void teacherCourseSearchAddsPagesAndItsAvatarOpensTheTeacher() throws Exception {
        signIn();
        // The search keyword is dropped and the page size set to 1, so the first page holds one
        // row and a scroll must fetch another.
        watch("/teacher/queryXtList", r -> {
            r.p.remove("searchvalue");
            r.p.addProperty("pagesize", 1);
        });
        SecondAct s = open(9900, "type", 0);
        type(top(s).mRoot, R.id.mEditSearch, "方程");
        tap(s, R.id.mTvSearch);
        com.k12.teacher.view.PullRefreshListView lv = listIn(top(s).mRoot);
        // One row has arrived and a row view exists below the headers, so its avatar can be
        // clicked.
        waitFor(() -> rows(lv) == 1 && lv.getChildCount() > lv.getHeaderViewsCount());
        lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.mIvPhoto).performClick();
        Intent teacher = nextScreen(s);
        assertEquals(7800, teacher.getIntExtra("kFID", 0));
        assertEquals("TS1", teacher.getStringExtra("id"));
        // Scrolling to the end requests the next page, which pushes the count to 2 or more.
        scrollToEnd(lv);
        waitFor(() -> rows(lv) >= 2);
    }

    @Test
    public void searchFindsCoursesByKeyword() throws Exception {
        HomeFrag h = signIn();
        tab(h, 2).findViewById(R.id.searchBtn).performClick();
        Intent in = nextScreen(home.get());
        assertEquals(11900, in.getIntExtra("kFID", 0));
        SecondAct s = Robolectric.buildActivity(SecondAct.class, in).setup().get();
        View root = top(s).mRoot;
        ((EditText) root.findViewById(R.id.mEditSearch)).setText("勾股");
        root.findViewById(R.id.mTvSearch).performClick();
        waitFor(() -> findText(root, "勾股定理") != null);
        // The keyword 勾股 excludes the other course.
        assertNull(findText(root, "一元二次方程"));
    }
}
