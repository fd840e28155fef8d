/*
 * Opens every route with minimal extras and checks that a screen appears: each SecondAct kFID must
 * show the named fragment, while each PTSecondAct fragmentId and each LiveAct classType only needs
 * some current fragment. Each activity is finished before the next one opens.
 */
package com.k12.teacher;

import android.content.Intent;
import android.os.Bundle;

import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.subscribe.CourseFinishBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import z.frame.BaseAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Every route opens its screen: each SecondAct kFID, each PTSecondAct fragmentId, LiveAct. */
public class ScreensTest extends HomeTest {
    /**
     * Pairs each kFID with the simple class name of the fragment SecondAct is expected to show for
     * it.
     */
    private static final Object[][] SECOND = {
            {4500, "CallCenterFrag"}, {5700, "SettingFrag"}, {7700, "MsgSwitchFrag"}, {5500, "MsgFrag"},
            {9500, "SelectSubjectFrag"}, {9800, "RewardFrag"}, {9900, "SearchMirClassFrag"}, {10000, "MySchoolFrag"},
            {11400, "ImageFrag"}, {4300, "PerfectInfoFrag"}, {10400, "SetupCostFrag"}, {10500, "CreatMirClassFrag"},
            {10501, "EditMirClassFrag"}, {6800, "CityFrag"}, {4600, "WalletFrag"}, {6900, "WalletRecordListFrag"},
            {7000, "WalletWXCashFrag"}, {7100, "WalletRechargeFrag"}, {7200, "WalletSetPwdFrag"}, {7300, "WalletPwdFrag"},
            {7400, "ForgetPwdFrag"}, {6300, "MyCollectFrag"}, {7500, "MyCouponFrag"}, {7600, "MyCourseFrag"},
            {7800, "TeacherFrag"}, {7900, "CommentListFrag"}, {8000, "FightCourseListFrag"}, {10300, "TeacherShareFrag"},
            {8600, "ChooseTeacherFrag"}, {10800, "SettlementFrag"}, {10700, "StudentFrag"}, {6500, "RegisterProtocolFrag"},
            {6700, "AboutusFrag"}, {11900, "SchoolSearchClassFrag"}, {10600, "BusyIdleFrag"}, {10200, "CertFrag"},
            {12000, "LoginNewFrag"}, {6600, "ResetPwdFrag"}, {8100, "ConfirmPaymentFrag"}, {8900, "PayDownFrag"},
            {8700, "SubscribeConfirmFrag"}, {8800, "ScreeningFrag"}, {8300, "RealTimeFrag"}, {8400, "SubscribeFrag"},
            {8500, "MirClassFrag"}, {9700, "SchoolInfoFrag"},
    };

    /**
     * Every route gets the same id, type, course_id and classType extras. Four kFIDs also get a
     * data extra of the kind their screen reads: a CourseFinishBean, a course JSON with play type,
     * a cash JSON, or an image URL.
     */
    private Intent second(int fid) {
        Intent in = new Intent().putExtra("kFID", fid).putExtra("id", me.teacher_id).putExtra("type", 1)
                .putExtra("course_id", "1").putExtra("classType", 2);
        if (fid == 10800) {
            in.putExtra("data", new CourseFinishBean());
        } else if (fid == 9700) {
            in.putExtra("data", "{\"xt_info\":{\"course_id\":\"1\",\"name\":\"课\",\"play_url\":\"http://127.0.0.1/a.mp3\"}}").putExtra("playType", 1);
        } else if (fid == 7000) {
            in.putExtra("data", "{\"status\":0,\"cash_money\":5}");
        } else if (fid == 11400) {
            in.putExtra("data", "http://127.0.0.1/img.png");
        }
        return in;
    }

    @Test
    public void everySecondActRouteOpensItsScreen() throws Exception {
        signIn();
        for (Object[] row : SECOND) {
            SecondAct a = Robolectric.buildActivity(SecondAct.class, second((Integer) row[0])).setup().get();
            idleFor(100);
            // Compares the simple name of the current fragment's fg, and the kFID in the message
            // identifies which route failed.
            assertEquals("kFID " + row[0], row[1], ((BaseAct) a).getCurrentFrag().fg.getClass().getSimpleName());
            a.finish();
        }
    }

    @Test
    public void ptSecondActAndLiveActOpen() throws Exception {
        signIn();
        // One jump JSON serves all three fragment ids.
        String jump = "{\"url\":\"http://www.school-app.example/k12App/tea_fillUserInfor.html?vcType=1\",\"data\":\"1\"}";
        for (int id : new int[]{4300, 11800, 11700}) {
            PTSecondAct a = Robolectric.buildActivity(PTSecondAct.class, new Intent().putExtra("fragmentId", id).putExtra("data", jump)).setup().get();
            idleFor(100);
            assertNotNull("fragmentId " + id, a.getCurrentFg());
        }
        // Entry type − 1 holds the data for classType type; types 2 and 3 share the same booking
        // JSON.
        String[] data = {
                "{\"jsw_info\":{\"course_id\":\"1\",\"timestamp_start\":\"1442240523030\"},\"live_info\":{\"live_id\":\"r1\",\"live_user_id\":5}}",
                "{\"yyw_info\":{\"course_id\":\"1\"},\"live_info\":{\"live_id\":\"r1\",\"live_user_id\":5},\"student_info\":{}}",
                "{\"yyw_info\":{\"course_id\":\"1\"},\"live_info\":{\"live_id\":\"r1\",\"live_user_id\":5},\"student_info\":{}}",
                "{\"wkt_info\":{\"course_id\":\"1\"},\"live_info\":{\"live_id\":\"r1\",\"live_user_id\":5}}",
                "{\"xt_info\":{\"course_id\":\"1\",\"play_url\":\"http://127.0.0.1/a.mp4\"}}",
        };
        for (int type = 1; type <= 5; type++) {
            LiveAct a = Robolectric.buildActivity(LiveAct.class, new Intent().putExtra("classType", type).putExtra("data", data[type - 1])).setup().get();
            idleFor(100);
            assertNotNull("classType " + type, a.getCurrentFrag());
            a.finish();
        }
    }
}
