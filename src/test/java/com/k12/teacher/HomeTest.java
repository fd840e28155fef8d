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
        // Each call makes a new teacher with an 11-digit mobile: 1000 + (int)(r * 8999) is 1000 to
        // 9998, e.g. r = 0.5 gives "13900005499".
        me = LoginTest.teacher("1390000" + (1000 + (int) (Math.random() * 8999)), "pw");
        String token;
        // The store is shared with the gateway, so it is read and changed only under its lock.
        synchronized (gateway.store) {
            token = gateway.store.login(me);
        }
        // Saves the same fields a login keeps, so HomeAct starts signed in without the login
        // screens.
        UserBean u = new UserBean();
        u.token = token;
        u.teacher_no = me.teacher_no;
        u.name = me.name;
        u.mobile = me.mobile;
        u.head_img_url = me.head_img_url;
        u.period_low = me.period_low;
        IUser.Dao.saveUser(u);
        home = Robolectric.buildActivity(HomeAct.class, new Intent().putExtra("kFID", 1900)).setup();
        // The same kFID is delivered again through a new intent, as HomeAct gets 1900 after a
        // stored token in LoginTest; only then is the HomeFrag on top.
        home.newIntent(new Intent().putExtra("kFID", 1900));
        // Runs the posted main-looper work so top() sees the home fragment before the cast.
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
        // Extras must come in name/value pairs. An odd count throws ArrayIndexOutOfBounds, and a
        // value that is neither Integer nor String throws ClassCastException.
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
        // Waits 600 ms first so a tap right after the previous one is not dropped by the debounce.
        idleFor(600);
        top(a).mRoot.findViewById(id).performClick();
        idleFor(0);
    }

    /**
     * Answers the picture picker that a tap on a opened with a new picture, and the cropper when
     * one follows it.
     */
    protected static void pickPicture(android.app.Activity a) throws Exception {
        // nanoTime makes a new file per call, and mkdirs creates Pictures if it is absent.
        java.io.File pic = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/p" + System.nanoTime() + ".jpg");
        pic.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(pic);
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
        paths.add(pic.getAbsolutePath());
        // The picker's started intent must be taken before the cropper's, because both come off
        // the same queue in order.
        Intent pick = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        // A cropper is only answered when one was started with an output path. The picture copied
        // there is its result, and Files.copy throws if that file already exists.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        if (crop != null && crop.intent.hasExtra(android.provider.MediaStore.EXTRA_OUTPUT)) {
            android.net.Uri cropped = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            java.nio.file.Files.copy(pic.toPath(), new java.io.File(cropped.getPath()).toPath());
            org.robolectric.Shadows.shadowOf(a).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent());
        }
    }

    /** Turns the wheels of the option picker on top to these rows and confirms. */
    protected static void pickOptions(int... rows) {
        java.util.ArrayList<android.view.View> ok = new java.util.ArrayList<android.view.View>();
        // The confirm button is found by its text. The wheels are the second child of its
        // grandparent, and rows[i] goes to wheel i, so more rows than wheels fails.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, "确定", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.ViewGroup wheels = (android.view.ViewGroup) ((android.view.ViewGroup) ok.get(0).getParent().getParent()).getChildAt(1);
        for (int i = 0; i < rows.length; i++) {
            ((android.widget.NumberPicker) wheels.getChildAt(i)).setValue(rows[i]);
        }
        ok.get(0).performClick();
    }

    /** Gives the signed-in teacher the pay password 123456 and this many coins. */
    protected void payPassword(double balance) {
        synchronized (gateway.store) {
            // Stored as the MD5 of "123456", so sixDigits(a, "123456") matches it.
            me.pay_pwd = com.k12lib.afast.utils.MD5Utils.encode("123456");
            me.balance = balance;
        }
    }

    /** Types the six digits into the pay password panel on top. */
    protected static void sixDigits(z.frame.BaseAct a, String pwd) {
        idleFor(0);
        type(top(a).mRoot, R.id.mEtSixPw, pwd);
        idleFor(0);
    }

    /** Picks 数学 on the subject screen (9500) that a tap on a opened. */
    protected static void pickMath(android.app.Activity a) {
        com.k12.teacher.activity.SecondAct subjects = Robolectric.buildActivity(com.k12.teacher.activity.SecondAct.class, nextScreen(a)).setup().get();
        android.widget.ListView lv = (android.widget.ListView) top(subjects).mRoot.findViewById(R.id.mLv);
        idleFor(0);
        // Positions count the header views, so this is the second item; getChildAt(at) assumes the
        // list is scrolled to the top.
        int at = lv.getHeaderViewsCount() + 1;
        lv.performItemClick(lv.getChildAt(at), at, lv.getItemIdAtPosition(at));
        idleFor(0);
    }

    /** A sign-in token of a seeded teacher, as its own app would hold. */
    protected static String tokenOf(String teacherId) {
        synchronized (gateway.store) {
            // Each call logs the seeded teacher in again and returns a new token.
            return gateway.store.login(gateway.store.teachers.get(teacherId));
        }
    }

    protected String token() {
        return IUser.Dao.getToken();
    }
}
