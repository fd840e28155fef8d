/*
 * Drives the student-side screens through Robolectric against the in-process gateway, checking
 * results on screen and in the gateway's store. Questions are asked on screen 8300. A second
 * account then takes them up through direct gateway calls made with its token, so both sides of
 * one course run in a single test. Bookings go from the list at 8400 through payment.
 * Micro-classes are searched on 9900 and listed by date on 8500. Several tests swap a route with
 * reroute or count its requests with watch to force empty, failed or repeated replies.
 */
package com.k12.teacher;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.k12.gateway.Store;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.SecondAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The student screens the teacher app carries: asking a question, booking, browsing micro-classes. */
public class StudentScreensTest extends HomeTest {
    /**
     * Scans every course in the store for this title asked by the signed-in user and returns null
     * when none matches, so a caller that reads a field of the result fails with
     * NullPointerException rather than an assertion.
     */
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
        pickMath(q);
        // Appending the teacher number keeps the title distinct per signed-in account, which asked
        // relies on along with the asker id.
        String title = "三角形内角和" + me.teacher_no;
        type(top(q).mRoot, R.id.mTvTitle, title);
        tap(q, R.id.mBtnSubmit);
        // The cancel button appearing shows the question was accepted.
        waitFor(() -> findText(top(q).mRoot, "取消提问") != null);
        return title;
    }

    @Test
    public void questionIsAskedTakenAndTheChosenTeacherTeaches() throws Exception {
        signIn();
        SecondAct q = open(8300);
        // Submitting before a subject is picked must be refused with a toast.
        tap(q, R.id.mBtnSubmit);
        assertEquals("请选择科目", lastToast());
        Store.Course c = asked(ask(q));
        // pickMath must leave subject 2 on the stored course.
        assertEquals(2, c.subject);

        // Account TS1 grabs the course through the gateway directly. The screen only learns of it
        // by polling, so each check first advances the clock one second and then looks for the
        // teacher-count row.
        String liu = tokenOf("TS1");
        as(liu, "/teacher/grab", "course_id", c.course_id);
        waitFor(() -> {
            idleFor(1000);
            return top(q).mRoot.findViewById(R.id.mRlTeaNum).isShown();
        });
        tap(q, R.id.mBtnWatch);
        SecondAct choose = Robolectric.buildActivity(SecondAct.class, nextScreen(q)).setup().get();
        waitFor(() -> findText(top(choose).mRoot, "刘老师") != null);
        ListView teachers = (ListView) top(choose).mRoot.findViewById(R.id.mLv);
        // Header rows take the first list positions, so the first teacher row sits at the header
        // count.
        int at = teachers.getHeaderViewsCount();
        teachers.performItemClick(teachers.getChildAt(at), at, at);
        tap(choose, R.id.mBtn);
        // The first confirmation opens a dialog whose charge button leads to screen 7100;
        // payPassword(100) is called before the choice is confirmed again.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chargeBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.chargeBtn).performClick();
        assertEquals(7100, nextScreen(choose).getIntExtra("kFID", 0));
        payPassword(100);
        tap(choose, R.id.mBtn);
        // The choosing screen finishes once the choice goes through, and the store must then name
        // TS1 as the course's teacher.
        waitFor(choose::isFinishing);
        assertEquals("TS1", c.teacher_id);
        waitFor(() -> findText(top(q).mRoot, "进入教室") != null);
        findText(top(q).mRoot, "进入教室").performClick();
        Intent live = nextScreen(q);
        assertEquals(LiveAct.class.getName(), live.getComponent().getClassName());
        // The classroom intent must carry classType 1.
        assertEquals(1, live.getIntExtra("classType", 0));
    }

    @Test
    public void questionIsCancelled() throws Exception {
        signIn();
        SecondAct q = open(8300);
        String title = ask(q);
        findText(top(q).mRoot, "取消提问").performClick();
        waitFor(() -> top(q).mRoot.findViewById(R.id.mLlSubmit).isShown());
        // After cancelling, the ask form is shown again and the stored course has status 4.
        assertEquals(4, asked(title).status);
    }

    @Test
    public void waitingQuestionShownWithNoCountdownAsksForItsTeachersOnce() throws Exception {
        signIn();
        // The question is published before the screen opens, so the screen finds one already
        // waiting. Each teacher-count request is counted over two more seconds, and fewer than
        // three may be made.
        as(token(), "/teacher/publishJsw", "title", "分数" + me.teacher_no, "content", "第1题", "period", "5", "subject", 2);
        int[] asks = {0};
        watch("/teacher/queryJswAcceptTeacherNum", r -> asks[0]++);
        SecondAct q = open(8300);
        waitFor(() -> findText(top(q).mRoot, "取消提问") != null);
        settle(2000);
        assertTrue("asked " + asks[0] + " times", asks[0] < 3);
    }

    @Test
    public void bookingIsPublishedAndPaidAndReachesTheTeacher() throws Exception {
        signIn();
        payPassword(200);
        SecondAct list = open(8400);
        waitFor(() -> findText(top(list).mRoot, "刘老师") != null);
        row(top(list).mRoot, "刘老师").findViewById(R.id.mTvState).performClick();
        Intent toBook = nextScreen(list);
        // Writing the intent to a parcel makes every extra go through marshalling as between
        // processes, so an extra that cannot be written throws here.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        toBook.writeToParcel(parcel, 0); // as the system sends it, booking row and all
        parcel.recycle();
        SecondAct book = Robolectric.buildActivity(SecondAct.class, toBook).setup().get();
        tap(book, R.id.mBtnPay);
        assertEquals("请简介描述需要辅导的问题", lastToast());
        String question = "议论文结构" + me.teacher_no;
        type(top(book).mRoot, R.id.mEtQuestion, question);
        tap(book, R.id.mRbtn1by1);
        // With one-to-one chosen, the first pay tap brings up the coupon row; the next opens the
        // six-digit password entry.
        tap(book, R.id.mBtnPay);
        waitFor(() -> top(book).mRoot.findViewById(R.id.mRlCoupon) != null);
        tap(book, R.id.mBtnPay);
        sixDigits(book, "123456");
        waitFor(() -> "支付成功".equals(lastToast()));
        assertEquals(150, me.balance, 0.001);
        String liu = tokenOf("TS1");
        boolean onItsDay = false;
        // The booked day is not computed here, so the teacher's list is fetched for every day
        // offset from -3 to 3; a match on any of them passes.
        for (int day = -3; day <= 3; day++) {
            onItsDay |= as(liu, "/teacher/queryAppointCourseList", "inteval", day).toString().contains(question);
        }
        assertTrue(onItsDay);
    }

    @Test
    public void bookingListPagesFiltersAndOffersWholeLaterDays() throws Exception {
        signIn();
        SecondAct list = open(8400);
        waitFor(() -> findText(top(list).mRoot, "刘老师") != null);
        tap(list, R.id.mTvDate);
        // After pickOptions(1, 0) the date label must end with ")0:00", a whole hour on a later
        // day.
        pickOptions(1, 0);
        assertTrue(((android.widget.TextView) top(list).mRoot.findViewById(R.id.mTvDate)).getText().toString().endsWith(")0:00"));

        // A synchronized list lets the watch callback add while waitFor reads.
        java.util.List<Integer> subjects = java.util.Collections.synchronizedList(new java.util.ArrayList<Integer>());
        watch("/teacher/queryYywList", r -> subjects.add(r.num("subject", 0)));
        // Local message 9501 with 2 and the subject label sets the filter; a later list request
        // must ask for subject 2.
        z.frame.LocalCenter.send(9501, 2, "数学");
        waitFor(() -> subjects.contains(2));

        // The shared helpers then check that a failed page is requested again and that pulling
        // while offline is handled.
        failedPageIsAskedAgain("/teacher/queryYywList", (com.k12.teacher.view.PullRefreshListView.PullRefreshListener) top(list));
        pullOffline(listIn(top(list).mRoot));
    }

    @Test
    public void screeningTagsChangeOnlyTheirOwnRow() {
        // No sign-in is needed here. Selecting the first course tag must select it, and the sex
        // row must keep its last tag selected and its first unselected.
        SecondAct s = open(8800);
        android.view.ViewGroup sex = (android.view.ViewGroup) top(s).mRoot.findViewById(R.id.mFlowSex);
        android.view.ViewGroup course = (android.view.ViewGroup) top(s).mRoot.findViewById(R.id.mFlowCourse);
        course.getChildAt(0).performClick();
        assertTrue(course.getChildAt(0).isSelected());
        assertTrue(sex.getChildAt(sex.getChildCount() - 1).isSelected());
        assertTrue(!sex.getChildAt(0).isSelected());
    }

    @Test
    public void bookingSearchShowsNoneWhenTheNextFindsNone() throws Exception {
        signIn();
        // Tomorrow at a fixed 10:00, written into the pattern itself; 86400000 ms is one day.
        String when = new SimpleDateFormat("yyyy-MM-dd 10:00").format(new Date(System.currentTimeMillis() + 86400000L));
        SecondAct found = open(9900, "type", 2, "data", when);
        type(top(found).mRoot, R.id.mEditSearch, "老师");
        tap(found, R.id.mTvSearch);
        ListView lv = (ListView) top(found).mRoot.findViewById(R.id.lv_news_history);
        waitFor(() -> rows(lv) > 0);
        java.util.Map<String, Object> none = new java.util.HashMap<String, Object>();
        none.put("total_num", 0);
        none.put("yyw_list", new java.util.ArrayList<Object>());
        // The route is swapped for a reply with zero total and no rows, so a second search must
        // empty the list and show the error row.
        reroute("/teacher/queryYywList", r -> none);
        tap(found, R.id.mTvSearch);
        waitFor(() -> rows(lv) == 0 && top(found).mRoot.findViewById(R.id.rl_error).isShown());
    }

    @Test
    public void microClassSearchLoadsItsNextPage() throws Exception {
        signIn();
        String when = new SimpleDateFormat("yyyy-MM-dd 10:00").format(new Date(System.currentTimeMillis() + 86400000L));
        // Twenty-one classes are published, one more than the 20 rows first waited for, so only
        // scrolling to the end can bring in the 21st.
        for (int i = 1; i <= 21; i++) {
            as(token(), "/teacher/publishWkt", "course_name", "书法" + me.teacher_no + "-" + i, "course_des", "楷书", "course_time", when,
                    "fee_scale", 10, "period_low", "7", "period_high", "9");
        }
        SecondAct found = open(9900, "type", 3);
        // The search is started from the keyboard's search action, not the button.
        type(top(found).mRoot, R.id.mEditSearch, "书法" + me.teacher_no);
        ((EditText) top(found).mRoot.findViewById(R.id.mEditSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        com.k12.teacher.view.PullRefreshListView lv = listIn(top(found).mRoot);
        waitFor(() -> rows(lv) >= 20);
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 21);
    }

    @Test
    public void microClassIsFoundByDateAndJoinedWithItsFreeCode() throws Exception {
        signIn();
        String chen = tokenOf("TS2");
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        String name = "口语练习" + me.teacher_no;
        // The course id from the publish reply is used later to read this course's free code from
        // the store.
        String id = as(chen, "/teacher/publishWkt", "course_name", name, "course_des", "日常对话",
                "course_time", new SimpleDateFormat("yyyy-MM-dd 10:00").format(tomorrow), "fee_scale", 40, "period_low", "7", "period_high", "9")
                .getAsJsonObject().get("course_id").getAsString();
        SecondAct found = open(9900, "type", 3);
        type(top(found).mRoot, R.id.mEditSearch, name);
        tap(found, R.id.mTvSearch);
        waitFor(() -> findText(top(found).mRoot.findViewById(R.id.lv_news_history), name) != null);

        SecondAct list = open(8500);
        tap(list, R.id.dateBtn);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(tomorrow);
        // DatePickerDialog takes 0-based months like Calendar, so the fields pass straight
        // through.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText search = (EditText) top(list).mRoot.findViewById(R.id.mLlSearch);
        search.setText(name);
        // IME_ACTION_SEND on the search field starts the search on this screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView lv = (ListView) top(list).mRoot.findViewById(R.id.mLv);
        waitFor(() -> findText(lv, name) != null);
        // Headers and footers are subtracted from the adapter count, which must leave exactly the
        // one matching course.
        assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount());
        failedPageIsAskedAgain("/teacher/queryWktList", (com.k12.teacher.view.PullRefreshListView.PullRefreshListener) top(list));
        tapRow(lv, name);
        SecondAct pay = Robolectric.buildActivity(SecondAct.class, nextScreen(list)).setup().get();
        tap(pay, R.id.mRbtnCode);
        // An invalid code is tried first and must be refused with a toast before the store's real
        // free code is entered.
        type(top(pay).mRoot, R.id.mEtFreeCode, "000000");
        tap(pay, R.id.mBtnSave);
        tap(pay, R.id.mBtnPay);
        waitFor(() -> "免费码无效".equals(lastToast()));
        tap(pay, R.id.mRbtnCode);
        type(top(pay).mRoot, R.id.mEtFreeCode, gateway.store.courses.get(id).free_code);
        tap(pay, R.id.mBtnSave);
        tap(pay, R.id.mBtnPay);
        waitFor(() -> "支付成功".equals(lastToast()));
        // Joining is proven in the store: the course's joined set holds the signed-in teacher's
        // id.
        assertTrue(gateway.store.courses.get(id).joined.contains(me.teacher_id));
    }
}
