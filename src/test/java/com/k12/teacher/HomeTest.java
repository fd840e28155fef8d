package com.k12.teacher;

import android.content.Intent;
import android.os.Bundle;

import com.k12.gateway.Store;
import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.main.HomeFrag;
import com.k12.teacher.frag.main.TabAccountFrag;
import com.k12.teacher.frag.main.TabHomeFrag;
import com.k12.teacher.frag.main.TabSchoolFrag;
import com.k12.teacher.frag.main.TabSubscribeFrag;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import z.frame.LocalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen of a signed-in teacher, shared by the tests of the tabs and what they open. */
public abstract class HomeTest extends AppTest {
    protected Store.Teacher me;
    protected ActivityController<HomeAct> home;

    /** Signs a new teacher in (as a login leaves the app) and opens the home screen. */
    protected HomeFrag signIn() throws Exception {
        me = LoginTest.teacher("1390000" + (1000 + (int) (Math.random() * 8999)), "pw");
        String token;
        synchronized (gateway.store) {
            token = gateway.store.login(me);
        }
        UserBean u = new UserBean();
        u.token = token;
        u.teacher_no = me.teacher_no;
        u.name = me.name;
        u.mobile = me.mobile;
        u.head_img_url = me.head_img_url;
        u.period_low = me.period_low;
        IUser.Dao.saveUser(u);
        home = Robolectric.buildActivity(HomeAct.class, new Intent().putExtra("kFID", 1900)).setup();
        home.newIntent(new Intent().putExtra("kFID", 1900));
        idleFor(0);
        return (HomeFrag) top(home.get());
    }

    /** Shows tab i of the home screen and returns its view. */
    protected static android.view.View tab(HomeFrag h, int i) {
        h.selectTab(i);
        idleFor(0);
        return h.getCurrentTab().mRoot;
    }

    /** SecondAct with kFID fid and extras as name/value pairs, as a route opens it. */
    protected static com.k12.teacher.activity.SecondAct open(int fid, Object... extras) {
        Intent in = new Intent().putExtra("kFID", fid);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                in.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                in.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(com.k12.teacher.activity.SecondAct.class, in).setup().get();
    }

    /** Taps id on the top page, after the debounce of the last tap. */
    protected static void tap(z.frame.BaseAct a, int id) {
        idleFor(600);
        top(a).mRoot.findViewById(id).performClick();
        idleFor(0);
    }

    protected String token() {
        return IUser.Dao.getToken();
    }
}
