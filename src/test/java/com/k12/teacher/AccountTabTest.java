/*
 * Checks the account tab's figures and rows and the tab arrow's pop-up menu; each tap must start a
 * screen whose kFID extra is the expected id.
 */
package com.k12.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account tab's figures and rows, and the drop-down menu of the tabs' arrow. */
public class AccountTabTest extends HomeTest {
    /**
     * Returns the kFID of the next screen started after the tap, or 0 if none. A row that opens
     * nothing then fails its assertEquals instead of throwing.
     */
    private int open(View root, int id) {
        idleFor(600);
        root.findViewById(id).performClick();
        Intent in = nextScreen(home.get());
        return in == null ? 0 : in.getIntExtra("kFID", 0);
    }

    @Test
    public void accountShowsTheTeacherAndItsRowsOpenTheirScreens() throws Exception {
        HomeFrag h = signIn();
        // Set in the store under its lock before the tab loads; waiting for 88 proves the tab
        // shows this reply.
        synchronized (gateway.store) {
            me.cert_result = 1;
            me.balance = 88;
        }
        View tab = tab(h, 3);
        waitFor(() -> texts(tab).contains("88"));
        String t = texts(tab);
        assertTrue(t, t.contains("张老师") && t.contains("邀请码：" + me.teacher_no) && t.contains("专业"));

        assertEquals(4600, open(tab, R.id.mTvWallet));
        assertEquals(7600, open(tab, R.id.mTvCourse));
        assertEquals(5700, open(tab, R.id.mTvSetting));
        assertEquals(10000, open(tab, R.id.mTvXT));
        assertEquals(10300, open(tab, R.id.mTvShare));
        assertEquals(6300, open(tab, R.id.mTvCollect));
        assertTrue(findText(tab.findViewById(R.id.mTvCollect), "我的学生") != null);
    }

    @Test
    public void arrowMenuOpensFeesMicroClassAndBusyTimes() throws Exception {
        HomeFrag h = signIn();
        View tab = tab(h, 0);
        // items and fids are paired by index: each pass opens the pop-up again, checks it shows
        // and taps the next item.
        int[] items = {R.id.popCost, R.id.popMirClass, R.id.popBusyIdle};
        int[] fids = {10400, 10500, 10600};
        for (int i = 0; i < items.length; i++) {
            idleFor(600);
            tab.findViewById(R.id.mIvArrow).performClick();
            PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById(items[i]).performClick();
            assertEquals(fids[i], nextScreen(home.get()).getIntExtra("kFID", 0));
        }
    }
}
