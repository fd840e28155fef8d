/*
 * Tests the launch path with Robolectric. The version screen hands over after two seconds: to the
 * guide on a first run, then to home at fragment 12000, then to home at -1800 once a user with a
 * token is saved. The guide pager is checked for its three pages, its login button and the page it
 * keeps across recreation. Home is checked going from splash to guide, and answering two local
 * broadcasts. After the second, home must end with the login fragment as its only added fragment.
 */
package com.k12.teacher;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.activity.StartAct;
import com.k12.teacher.activity.StartFirstVc;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.login.GuideFrag;
import com.k12.teacher.frag.login.LoginNewFrag;
import com.k12.teacher.frag.main.SplashFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import z.frame.LocalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: version label, then the guide on a first run, else login or home. */
public class StartTest extends AppTest {
    /**
     * Builds a new launcher each call, checks its version label, runs two seconds of scheduled
     * work and returns the intent it started; state saved by earlier calls carries into later
     * ones.
     */
    private Intent launch() {
        ActivityController<StartFirstVc> c = Robolectric.buildActivity(StartFirstVc.class).setup();
        assertEquals("v2.1.0", ((TextView) c.get().findViewById(R.id.verTextView)).getText().toString());
        idleFor(2000);
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void launchGoesToGuideThenLoginThenHome() {
        Intent first = launch();
        assertEquals(StartAct.class.getName(), first.getComponent().getClassName());

        // The second launch goes to home at 12000 instead of the guide, so the first launch must
        // have left a record of the first run.
        Intent second = launch();
        assertEquals(HomeAct.class.getName(), second.getComponent().getClassName());
        assertEquals(12000, second.getIntExtra("kFID", 0));

        // Saving a user with a token makes the next launch choose fragment -1800 instead of 12000.
        UserBean user = new UserBean();
        user.token = "t1";
        IUser.Dao.saveUser(user);
        Intent third = launch();
        assertEquals(-1800, third.getIntExtra("kFID", 0));
    }

    @Test
    public void guidePagesEndInLoginScreen() {
        StartAct act = Robolectric.buildActivity(StartAct.class).setup().get();
        ViewPager vp = (ViewPager) act.findViewById(R.id.bodyVp);
        assertEquals(3, vp.getAdapter().getCount());
        // Jumps to page 2, the last of three, without animation; the pager's last child is taken
        // as that page's view.
        vp.setCurrentItem(2, false);
        idleFor(0);
        View page = vp.getChildAt(vp.getChildCount() - 1);
        View login = page.findViewById(R.id.loginBtn);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        Intent home = shadowOf(act).getNextStartedActivity();
        assertEquals(12000, home.getIntExtra("kFID", 0));
        HomeAct h = Robolectric.buildActivity(HomeAct.class, home).setup().get();
        assertTrue(h.getCurrentFrag().fg instanceof LoginNewFrag);
        assertTrue(texts(h).contains("登录/注册"));
    }

    @Test
    public void guideRestoredOnItsLastPageGoesBackToTheFirst() {
        ActivityController<StartAct> c = Robolectric.buildActivity(StartAct.class).setup();
        ((ViewPager) c.get().findViewById(R.id.bodyVp)).setCurrentItem(2, false);
        idleFor(0);
        // recreate rebuilds the activity, so the pager is looked up again; it must come back on
        // page 2 and still move to page 0.
        c.recreate();
        ViewPager vp = (ViewPager) c.get().findViewById(R.id.bodyVp);
        idleFor(0);
        assertEquals(2, vp.getCurrentItem());
        vp.setCurrentItem(0, false);
        idleFor(0);
        assertEquals(0, vp.getCurrentItem());
    }

    @Test
    public void homeRoutesSplashToGuideAndBroadcastsToLogin() {
        ActivityController<HomeAct> c = Robolectric.buildActivity(HomeAct.class).setup();
        HomeAct h = c.get();
        assertTrue(h.getCurrentFrag().fg instanceof SplashFrag);
        // Two seconds of main-looper time let the splash fragment give way to the guide.
        idleFor(2000);
        assertTrue(h.getCurrentFrag().fg instanceof GuideFrag);

        // Broadcast 999002 makes home start an intent for fragment 12000; handing that intent back
        // through newIntent swaps in the login fragment.
        LocalCenter.send(999002, 0, 0);
        Intent login = shadowOf(h).getNextStartedActivity();
        assertEquals(12000, login.getIntExtra("kFID", 0));
        c.newIntent(login);
        idleFor(0);
        assertTrue(h.getCurrentFrag().fg instanceof LoginNewFrag);

        // with a screen over the home screen: that screen closes and home shows login alone
        c.pause();
        // The second screen is built while home is paused, so broadcast 999003 reaches it in
        // front; it must finish, and the intent it starts is fed back to home.
        SecondAct s = Robolectric.buildActivity(SecondAct.class, new Intent().putExtra("kFID", 6500)).setup().get();
        LocalCenter.send(999003, 0, 0);
        assertTrue(s.isFinishing());
        c.newIntent(shadowOf(s).getNextStartedActivity()).resume();
        idleFor(0);
        assertTrue(h.getCurrentFrag().fg instanceof LoginNewFrag);
        // Only added, non-null fragments are counted, proving splash, guide and the earlier login
        // were not left behind under the new login.
        assertEquals(1, h.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded()).count());
        assertFalse(h.isFinishing());
    }
}
