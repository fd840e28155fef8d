/*
 * Tests micro-classes and group classes through the screens a signed-in teacher opens. The create
 * test fills the form in the order its checks demand and submits. It then checks the stored
 * course, the home date strip and the micro-class page of my classes. The edit test changes only
 * the description of a published class. The group test joins another teacher's class by paying
 * with the pay password. named finds this teacher's course in the store by its name.
 */
package com.k12.teacher;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.k12.gateway.Store;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Micro-classes created from the menu, shown on their day and in my classes, then edited; group classes joined. */
public class MicroClassTest extends HomeTest {
    /**
     * Returns the first of this teacher's courses with that name, or null when there is none, so
     * each test uses a name of its own.
     */
    private Store.Course named(String name) {
        for (Store.Course c : gateway.store.courses.values()) {
            if (name.equals(c.course_name) && me.teacher_id.equals(c.teacher_id)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void createdMicroClassShowsOnItsDayAndInMyClasses() throws Exception {
        HomeFrag h = signIn();
        SecondAct c = open(10500);
        // Granting camera and storage lets the cover picker open with no permission prompt.
        shadowOf(c.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each early submit shows the first check that fails: the name first, then, once name,
        // description and fee are typed, the date.
        tap(c, R.id.mBtnSubmit);
        assertEquals("请填写课程名称", lastToast());
        type(top(c).mRoot, R.id.mTvCourseName, "分数的加减");
        type(top(c).mRoot, R.id.mEtDesc, "同分母与异分母");
        type(top(c).mRoot, R.id.mTvMoney, "30");
        tap(c, R.id.mBtnSubmit);
        assertEquals("请选择日期", lastToast());
        tap(c, R.id.mTvTime);
        // Turns the first two wheels to rows 1 and 2; the stored time asserted below is tomorrow
        // at 9:00.
        pickOptions(1, 2);
        tap(c, R.id.mTvPeriod);
        PopupWindow grades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirms the grade popup with its preset selection.
        grades.getContentView().findViewById(R.id.sureBtn).performClick();
        tap(c, R.id.mIvCover);
        pickPicture(c);
        waitFor(() -> "上传图片成功".equals(lastToast()));

        tap(c, R.id.mBtnSubmit);
        // Success shows the dialog with goCheckBtn, and tapping it finishes the create screen.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.goCheckBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.goCheckBtn).performClick();
        assertTrue(c.isFinishing());
        Store.Course wkt = named("分数的加减");
        // Tomorrow is now plus 86,400,000 ms, one day, in the date format of course_time.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(tomorrow + " 9:00", wkt.course_time);
        assertEquals(30, wkt.fee_scale, 0.001);
        // The cover picked above was uploaded to the gateway's files route.
        assertTrue(wkt.cover_img_url.startsWith(gateway.url() + "/files/"));

        idleFor(0);
        RecyclerView strip = (RecyclerView) h.getCurrentTab().mRoot.findViewById(R.id.mRv);
        // The strip holds seven days; once at least five are laid out, index 4 is tapped and the
        // new course must show under it.
        waitFor(() -> strip.getAdapter().getItemCount() == 7 && strip.getChildCount() > 4);
        strip.getChildAt(4).performClick();
        waitFor(() -> findText(h.getCurrentTab().mRoot, "分数的加减") != null);

        // kFID 7600 opens my classes, and rl_microClass switches it to the micro-class page.
        SecondAct mine = open(7600);
        tap(mine, R.id.rl_microClass);
        ViewPager pages = (ViewPager) top(mine).mRoot.findViewById(R.id.mVp);
        waitFor(() -> findText(pages, "分数的加减") != null);
    }

    @Test
    public void editKeepsTheNewDescription() throws Exception {
        signIn();
        // H:mm has no leading zero on the hour, so the time can be compared with the stored string
        // after the edit.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd H:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        String id = as(token(), "/teacher/publishWkt", "course_name", "比例尺", "course_des", "旧的描述",
                "course_time", tomorrow, "fee_scale", 10.5, "period_low", "7", "period_high", "9").getAsJsonObject().get("course_id").getAsString();
        SecondAct e = open(10501, "course_id", id);
        waitFor(() -> texts(top(e).mRoot).contains("旧的描述"));
        tap(e, R.id.mTvCourseName);
        // Tapping the name brings up a dialog, which must be dismissed before typing.
        ShadowDialog.getLatestDialog().findViewById(R.id.iknowBtn).performClick();
        type(top(e).mRoot, R.id.mEtDesc, "新的描述");
        tap(e, R.id.mBtnSubmit);
        waitFor(() -> "编辑微课堂成功".equals(lastToast()));
        assertEquals("新的描述", named("比例尺").course_des);
        // Time and fee must come through the edit unchanged.
        assertEquals(tomorrow, named("比例尺").course_time);
        assertEquals(10.5, named("比例尺").fee_scale, 0.001);
    }

    @Test
    public void groupClassIsJoinedThroughPayment() throws Exception {
        HomeFrag h = signIn();
        payPassword(100);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd H:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        // TS2 is another seeded teacher, and the course_type 3 booking appears in the group list.
        String id = asStudent("/teacher/publishYyw", "teacher_id", "TS2", "course_time", tomorrow,
                "course_question", "拼课阅读理解" + me.teacher_no, "course_type", 3).getAsJsonObject().get("course_id").getAsString();
        com.k12.gateway.Gateway.Handler[] real = new com.k12.gateway.Gateway.Handler[1];
        // Wraps the list handler: the list it returns gains a copy of its first row without
        // teacher_info, so the adapter meets a row with no teacher.
        real[0] = reroute("/teacher/queryPkYywList", r -> {
            @SuppressWarnings("unchecked")
            java.util.List<Object> l = (java.util.List<Object>) real[0].handle(r);
            @SuppressWarnings("unchecked")
            java.util.Map<String, Object> noTeacher = new java.util.HashMap<String, Object>((java.util.Map<String, Object>) l.get(0));
            noTeacher.remove("teacher_info");
            l.add(noTeacher);
            return l;
        });
        tab(h, 0).findViewById(R.id.mTvFight).performClick();
        SecondAct list = Robolectric.buildActivity(SecondAct.class, nextScreen(home.get())).setup().get();
        waitFor(() -> findText(top(list).mRoot, "拼课阅读理解" + me.teacher_no) != null);
        // a row drawn again for a class with no teacher keeps nothing of the teacher it showed
        android.view.View withTeacher = row(top(list).mRoot, "拼课阅读理解" + me.teacher_no);
        android.widget.ListView lv = (android.widget.ListView) withTeacher.getParent();
        int at = lv.getPositionForView(withTeacher);
        // Draws the last data row, the teacher-less copy, into the view of a row that showed a
        // teacher. Footers are left out of the count.
        lv.getAdapter().getView(lv.getCount() - lv.getFooterViewsCount() - 1, withTeacher, lv);
        assertTrue(findText(withTeacher, "陈老师") == null);
        withTeacher.findViewById(R.id.mIvPhoto).performClick();
        // The reused row must drop the teacher's name, and a tap on its photo must start nothing.
        assertTrue(nextScreen(list) == null);
        // Draws the original row back into the view before it is used again.
        lv.getAdapter().getView(at, withTeacher, lv);
        // Later loads return an empty list, so the reload after payment leaves no rows.
        reroute("/teacher/queryPkYywList", r -> new java.util.ArrayList<Object>());
        row(top(list).mRoot, "拼课阅读理解" + me.teacher_no).findViewById(R.id.mTvState).performClick();
        Intent in = nextScreen(list);
        assertEquals(3, in.getIntExtra("courseType", 0));
        SecondAct pay = Robolectric.buildActivity(SecondAct.class, in).setup().get();
        // The pay screen shows 25.0币 due; paying it from 100 coins leaves 75.
        assertTrue(texts(top(pay).mRoot).contains("待支付|25.0币"));
        tap(pay, R.id.mBtnPay);
        sixDigits(pay, "123456");
        waitFor(() -> "支付成功".equals(lastToast()));
        assertEquals(75, me.balance, 0.001);
        assertTrue(gateway.store.courses.get(id).joined.contains(me.teacher_id));
        // the list is loaded again, and now has none
        waitFor(() -> rows(lv) == 0);
    }
}
