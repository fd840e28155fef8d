/*
 * Signs in, then checks which tab HomeFrag shows after each way of switching. Also checks how a
 * shown tab reacts to a second tap, including after the gateway stops accepting the token.
 */
package com.k12.teacher;

import android.os.Bundle;

import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.login.LoginNewFrag;
import com.k12.teacher.frag.main.HomeFrag;
import com.k12.teacher.frag.main.TabAccountFrag;
import com.k12.teacher.frag.main.TabHomeFrag;
import com.k12.teacher.frag.main.TabSchoolFrag;
import com.k12.teacher.frag.main.TabSubscribeFrag;

import org.junit.Test;

import z.frame.LocalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HomeFrag: four tabs in order, switched by taps, by broadcast 1903 and by HomeAct's 1900. */
public class HomeFragTest extends HomeTest {
    @Test
    public void tabsShowInOrderAndSwitch() throws Exception {
        HomeFrag h = signIn();
        assertTrue(h.getCurrentTab() instanceof TabHomeFrag);
        h.mRoot.findViewById(R.id.tabSubscribe).performClick();
        idleFor(0);
        assertTrue(h.getCurrentTab() instanceof TabSubscribeFrag);
        h.mRoot.findViewById(R.id.tabSchool).performClick();
        idleFor(0);
        assertTrue(h.getCurrentTab() instanceof TabSchoolFrag);
        h.mRoot.findViewById(R.id.tabAccount).performClick();
        idleFor(0);
        assertTrue(h.getCurrentTab() instanceof TabAccountFrag);
        // The account tab has loaded once the name shows, so the balance change below can appear
        // only through a reload.
        waitFor(() -> texts(h.getCurrentTab().mRoot).contains("张老师"));
        // a tap on the shown tab reloads it, and its dialogs close with the reply
        synchronized (gateway.store) {
            me.balance = 66;
        }
        h.mRoot.findViewById(R.id.tabAccount).performClick();
        waitFor(() -> texts(h.getCurrentTab().mRoot).contains("66"));
        idleFor(0);
        // ShadowDialog keeps every dialog ever shown, and none may still be showing after the
        // reply.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }

        // The second argument of broadcast 1903 is the tab index: 1 gives the subscribe tab, 0 the
        // home tab.
        LocalCenter.send(1903, 1, null);
        idleFor(0);
        assertTrue(h.getCurrentTab() instanceof TabSubscribeFrag);
        LocalCenter.send(1903, 0, null);
        idleFor(0);
        assertTrue(h.getCurrentTab() instanceof TabHomeFrag);

        Bundle args = new Bundle();
        args.putInt("tab", 2);
        // The tab argument uses the same index order; 2 is the school tab.
        h.handleArgs(args);
        idleFor(0);
        assertTrue(h.getCurrentTab() instanceof TabSchoolFrag);
    }

    @Test
    public void anInvalidTokenShowsLoginInTheHomeScreen() throws Exception {
        HomeFrag h = signIn();
        tab(h, 3);
        waitFor(() -> texts(h.getCurrentTab().mRoot).contains("张老师"));
        // Settling lets loads still in flight finish before the token is revoked, so the failure
        // comes from the tap below.
        settle();
        synchronized (gateway.store) {
            gateway.store.logout(token());
        }
        h.mRoot.findViewById(R.id.tabAccount).performClick();
        android.content.Intent[] in = new android.content.Intent[1];
        // The rejected token makes the app start a screen. It is captured and delivered back to
        // the home activity as a new intent.
        waitFor(() -> (in[0] = nextScreen(home.get())) != null);
        home.newIntent(in[0]);
        idleFor(0);
        assertFalse(home.get().isFinishing());
        assertTrue(top(home.get()) instanceof LoginNewFrag);
        // Only the login fragment may remain added, and the stored user must be cleared.
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded()).count());
        assertNull(IUser.Dao.getUser());
    }
}
