/*
 * Tests the live classroom activity from the teacher's side. enter signs in, creates a course
 * starting soon, and refreshes the schedule tab until 进入教室 appears. It then builds LiveAct from
 * the class intent the home activity started, returning once the join toast shows. The tests check
 * the member, courseware and chat tabs, the pen and camera controls, the settlement after ending,
 * the tip, like and network-loss responses, and sharing. enter sets the h and course fields, which
 * the tests read afterwards.
 */
package com.k12.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.room.RtSdk;
import com.gensee.view.GSDocViewGx;
import com.k12.gateway.Store;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.main.HomeFrag;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import z.ext.frame.NotifyCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live class as LiveAct opens it from the schedule tab, on the Gensee stand-in. */
public class LiveTest extends HomeTest {
    private HomeFrag h;
    private Store.Course course;

    /**
     * A student's booking (type 2) or the teacher's micro-class (type 4) soon today, entered from
     * the schedule tab once joined.
     */
    private LiveAct enter(int type) throws Exception {
        h = signIn();
        ScheduleTest.loaded(h);
        String at = ScheduleTest.soon();
        // Type 4 is published with the teacher's own token as a micro-class, and any other type is
        // booked by the student for this teacher. The teacher number in the name keeps course
        // names apart between runs.
        String id = (type == 4 ? as(token(), "/teacher/publishWkt", "course_name", "函数图像" + me.teacher_no, "course_time", at,
                "fee_scale", 10, "period_low", "7", "period_high", "9")
                : asStudent("/teacher/publishYyw", "teacher_id", me.teacher_id, "course_time", at,
                "course_question", "函数图像" + me.teacher_no, "course_type", type)).getAsJsonObject().get("course_id").getAsString();
        course = gateway.store.courses.get(id);
        // Switching to tab 1 and back to tab 0, then refreshing, makes the schedule load the newly
        // created course.
        tab(h, 1);
        tab(h, 0);
        h.getCurrentTab().clickRefresh();
        waitFor(() -> findText(h.getCurrentTab().mRoot, "进入教室") != null);
        findText(h.getCurrentTab().mRoot, "进入教室").performClick();
        Intent[] in = new Intent[1];
        // Other screens the home activity may start are skipped; only an intent carrying classType
        // is the class.
        waitFor(() -> (in[0] = nextScreen(home.get())) != null && in[0].hasExtra("classType"));
        LiveAct live = Robolectric.buildActivity(LiveAct.class, in[0]).setup().get();
        waitFor(() -> "加入成功".equals(lastToast()));
        return live;
    }

    /**
     * The tabs are the children of mLlTab in order, so i picks the i-th tab.
     */
    private static void tabAt(LiveAct live, int i) {
        ((android.view.ViewGroup) live.findViewById(R.id.mLlTab)).getChildAt(i).performClick();
        idleFor(0);
    }

    /**
     * Matches text or content description and returns the first hit, or null when nothing matches.
     */
    private static View withText(View root, String text) {
        ArrayList<View> out = new ArrayList<View>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out.isEmpty() ? null : out.get(0);
    }

    @Test
    public void classShowsItsMembersCoursewareAndChat() throws Exception {
        LiveAct live = enter(2);
        View root = live.getWindow().getDecorView();
        assertTrue(texts(live).contains("学生列表"));
        RtSdk.current().addStudent(2001, "王小明");
        tabAt(live, 2);
        waitFor(() -> findText(root, "王小明") != null);
        tabAt(live, 1);
        waitFor(() -> findText(root, "白板") != null);

        tabAt(live, 3);
        EditText say = null;
        // The chat input is found only by its hint, so every view is scanned. A null hint counts
        // as empty because contentEquals would throw on null.
        for (View v : allViews(root)) {
            if (v instanceof EditText && "说点什么…".contentEquals(((EditText) v).getHint() == null ? "" : ((EditText) v).getHint())) {
                say = (EditText) v;
            }
        }
        say.setText("大家好");
        ((View) withText((View) say.getParent(), "发送")).performClick();
        waitFor(() -> findText(root, "大家好") != null);
        // drawn again once no one is signed in, the own message has no name
        android.widget.AbsListView chat = (android.widget.AbsListView) row(root, "大家好").getParent();
        IUser.Dao.saveUser(null);
        chat.invalidateViews();
        idleFor(0);
        assertTrue(findText(root, "大家好") != null);
    }

    /**
     * Lists v and all its descendants depth first, each parent before its children.
     */
    private static ArrayList<View> allViews(View v) {
        ArrayList<View> out = new ArrayList<View>();
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(allViews(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void pensAndVideoSwitchActOnTheRoom() throws Exception {
        LiveAct live = enter(2);
        GSDocViewGx doc = (GSDocViewGx) live.findViewById(R.id.mDoc);
        live.findViewById(R.id.mTvPenEdit).performClick();
        assertEquals(CtrlMode.EDIT, doc.getCtrlMode());
        assertTrue(live.findViewById(R.id.mTvPenLine).isShown());
        live.findViewById(R.id.mTvPenLine).performClick();
        assertEquals(DrawMode.LINE, doc.getAnnoMakeType());
        assertTrue(live.findViewById(R.id.mTvPenLine).isSelected());

        waitFor(() -> live.findViewById(R.id.mLocalVideo).isShown());
        // In this room the mIvAudio button turns the camera off: the local preview hides and the
        // room reports the camera closed.
        live.findViewById(R.id.mIvAudio).performClick();
        waitFor(() -> !live.findViewById(R.id.mLocalVideo).isShown());
        assertFalse(RtSdk.current().isCameraOpen());
    }

    @Test
    public void endingTheClassChargesTheStudentAndShowsTheSettlement() throws Exception {
        LiveAct live = enter(2);
        // S2001 is the seeded student whose booking this is; the balance is read before ending to
        // measure the charge.
        Store.Student wang = gateway.store.students.get("S2001");
        double coins = wang.balance;
        live.findViewById(R.id.left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtnDlgRight).performClick();
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = nextScreen(home.get())) != null);
        assertEquals(10800, in[0].getIntExtra("kFID", 0));
        assertEquals(3, course.status);
        // Ending a booking moves 50 coins: the student's balance drops by 50 and the teacher's
        // ends at 50.
        assertEquals(coins - 50, wang.balance, 0.001);
        assertEquals(50, me.balance, 0.001);
        SecondAct bill = Robolectric.buildActivity(SecondAct.class, in[0]).setup().get();
        String shown = texts(top(bill).mRoot);
        // The settlement screen lists the fee as 50.0币, one student, and the booking kind 预约.
        assertTrue(shown, shown.contains("50.0币") && shown.contains("1人") && shown.contains("50.0币") && shown.contains("预约"));
    }

    @Test
    public void tippingLikeShareAndNetworkLoss() throws Exception {
        LiveAct live = enter(2);
        live.findViewById(R.id.mIvReward).performClick();
        waitFor(() -> "已关闭打赏".equals(lastToast()));
        assertFalse(course.allow_reward);
        live.findViewById(R.id.mIvFabulous).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        assertEquals(1, me.zan_num);
        // Posting network_changed with this payload must bring up the lost-network toast right
        // after idling.
        NotifyCenter.send("network_changed", new int[]{1, 0});
        idleFor(0);
        assertEquals("网络断开了，请检查网络", lastToast());
    }

    @Test
    public void microClassIsSharedThroughWeChat() throws Exception {
        LiveAct live = enter(4);
        live.findViewById(R.id.shareBtn).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友").performClick();
        // sLastMedia holds the last media handed to sharing, and its title must be the course
        // name.
        assertTrue(ShareAction.sLastMedia instanceof UMWeb);
        assertEquals("函数图像" + me.teacher_no, ((UMWeb) ShareAction.sLastMedia).title);
    }
}
