/*
 * Drives the settings screens through Robolectric against the in-process gateway: each test signs
 * in, opens a screen by its fragment id, taps views and waits for a toast, a dialog or a change in
 * the gateway's store. The update check runs twice in one test, first against the seeded version
 * and then after the seed's app_version is raised. The finally block puts the seed back for the
 * tests that follow. The message test checks that the switch survives reopening the screen but not
 * a new sign-in.
 */
package com.k12.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.acc.QuestionVc.CallCenterFrag;
import com.k12.teacher.frag.acc.QuestionVc.QuestionListFg;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: update check, clearing the cache, help and feedback, messages, about, logout. */
public class SettingsTest extends HomeTest {
    @Test
    public void updateCheckSaysLatestOrOffersTheNewVersion() throws Exception {
        signIn();
        SecondAct s = open(5700);
        tap(s, R.id.mTvVer);
        waitFor(() -> "已经是最新版本了~~".equals(lastToast()));
        // The seed object is changed in place, so the second check sees 2.2.0 at once; restoring
        // 2.1.0 in finally keeps later tests seeing the app as current even if an assertion fails.
        JsonObject v = gateway.store.seed.getAsJsonObject("app_version");
        v.addProperty("version", "2.2.0");
        try {
            tap(s, R.id.mTvVer);
            // Waiting for a dialog that holds the OK button tells the update dialog apart from any
            // dialog shown earlier.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mBtnOk) != null);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新版本2.2.0"));
        } finally {
            v.addProperty("version", "2.1.0");
        }
    }

    @Test
    public void clearCacheEmptiesTheDownloads() throws Exception {
        signIn();
        File f = new File(FileCenter.getDownloadDir(), "old.tmp");
        // createNewFile returns false when the file already exists, so this also proves the folder
        // did not hold it before.
        assertTrue(f.createNewFile());
        SecondAct s = open(5700);
        tap(s, R.id.mTvClear);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.mBtnConfirm).performClick();
        assertFalse(f.exists());
        assertEquals("清除成功", lastToast());
    }

    @Test
    public void helpListsQuestionsAndFeedbackIsSent() throws Exception {
        signIn();
        SecondAct s = open(5700);
        tap(s, R.id.mTvFeedback);
        idleFor(0);
        assertTrue(top(s) instanceof QuestionListFg);
        ListView lv = (ListView) top(s).mRoot.findViewById(R.id.mLv);
        // The help list must show three rows; clicking row 1 expands it, and its answer text is
        // then searched for inside the list.
        waitFor(() -> lv.getChildCount() == 3);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        idleFor(0);
        assertTrue(texts(lv).contains("在“我的钱包”点击“提现”"));
        tap(s, R.id.mBtnFeedback);
        idleFor(0);
        assertTrue(top(s) instanceof CallCenterFrag);
        tap(s, R.id.mBtnSubmit);
        // An empty feedback field is refused with a toast checked straight away, without waiting
        // for a request.
        assertEquals("请输入反馈内容", lastToast());
        type(top(s).mRoot, R.id.mEtContent, "希望增加夜间模式");
        tap(s, R.id.mBtnSubmit);
        waitFor(() -> "感谢您的反馈".equals(lastToast()));
    }

    @Test
    public void messageSwitchIsKeptAndShownAgain() throws Exception {
        signIn();
        SecondAct s = open(7700);
        tap(s, R.id.mCbDisturb);
        waitFor(() -> "已开启消息免打扰".equals(lastToast()));
        assertTrue(me.disturb);
        SecondAct again = open(7700);
        assertTrue(((android.widget.CheckBox) top(again).mRoot.findViewById(R.id.mCbDisturb)).isChecked());
        // After a fresh sign-in the reopened screen must show the switch unchecked again.
        signIn();
        assertFalse(((android.widget.CheckBox) top(open(7700)).mRoot.findViewById(R.id.mCbDisturb)).isChecked());
    }

    @Test
    public void aboutOpensItsPageAndLogoutReturnsToLogin() throws Exception {
        signIn();
        SecondAct s = open(5700);
        tap(s, R.id.mTvAbout);
        Intent about = nextScreen(s);
        assertEquals(11700, about.getIntExtra("fragmentId", 0));
        assertTrue(about.getStringExtra("data").contains("appaboutus.html"));

        // The token is read before logout so the gateway can be polled until it no longer knows
        // it; the local user, by contrast, must be gone as soon as the tap returns.
        String token = token();
        tap(s, R.id.btn_exit);
        assertNull(IUser.Dao.getUser());
        assertEquals(12000, nextScreen(s).getIntExtra("kFID", 0));
        waitFor(() -> gateway.store.byToken(token) == null);
    }
}
