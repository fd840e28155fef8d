package com.k12.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.k12.gateway.Gateway;
import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.db.dao.IUser;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import z.frame.BaseAct;
import z.frame.BaseFragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup for the app's tests: the gateway stand-in (started once, named by the setting
 * k12.gateway), no signed-in user, the main looper, and helpers to type, tap and read a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Gateway gateway;

    static {
        try {
            // Started once per test process, when the class is first loaded.
            gateway = Gateway.start();
        } catch (java.io.IOException e) {
            // A static block cannot throw a checked exception.
            throw new IllegalStateException(e);
        }
        // Set before any test builds an app screen.
        System.setProperty("k12.gateway", gateway.url());
    }

    @Before
    public void resetAccounts() throws Exception {
        // a new process: screens of earlier tests (never destroyed here) hear no broadcasts
        java.lang.reflect.Field receivers = z.frame.LocalCenter.class.getDeclaredField("sReceivers");
        // The field is private.
        receivers.setAccessible(true);
        // The list is cleared under its own lock.
        synchronized (receivers.get(null)) {
            ((java.util.List<?>) receivers.get(null)).clear();
        }
        // Each test starts with no signed-in user and no share accounts.
        IUser.Dao.saveUser(null);
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null, null);
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, null, null);
    }

    private final java.util.List<Runnable> routesToRestore = new java.util.ArrayList<Runnable>();

    @org.junit.After
    public void restoreRoutes() {
        // Put back in reverse order, so a path rerouted twice ends with its first handler. For
        // routes h1 then h2, h1 is restored first and then the real one.
        for (int i = routesToRestore.size() - 1; i >= 0; i--) {
            routesToRestore.get(i).run();
        }
    }

    /** Makes the gateway answer path with h for this test only. */
    protected Gateway.Handler reroute(String path, Gateway.Handler h) {
        // route returns the handler it replaces.
        Gateway.Handler real = gateway.route(path, h);
        routesToRestore.add(() -> gateway.route(path, real));
        return real;
    }

    /** Lets the gateway answer path as before, for this test showing each request to seen first. */
    protected void watch(String path, java.util.function.Consumer<Gateway.Req> seen) {
        // An array holder lets the new handler call the one that reroute returns.
        Gateway.Handler[] real = new Gateway.Handler[1];
        real[0] = reroute(path, r -> {
            seen.accept(r);
            return real[0].handle(r);
        });
    }

    /** The pageno of each request to path from now on; the first one gets an error. */
    protected java.util.List<Integer> pagesAsked(String path) {
        java.util.List<Integer> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<Integer>());
        watch(path, r -> {
            asked.add(r.num("pageno", 1));
            // Only the first request fails; it is still recorded, and later ones reach the real
            // handler.
            if (asked.size() == 1) {
                throw new Gateway.ApiError(500, "服务器错误");
            }
        });
        return asked;
    }

    /** Loads more twice on list, the first time failing: the same page must be asked for again. */
    protected void failedPageIsAskedAgain(String path, com.k12.teacher.view.PullRefreshListView.PullRefreshListener list) throws Exception {
        // Lets earlier requests finish so they are not counted.
        settle();
        java.util.List<Integer> asked = pagesAsked(path);
        list.onLoadMore();
        waitFor(() -> asked.size() >= 1);
        // Gives the failed reply time to be handled before the second try.
        idleFor(100);
        list.onLoadMore();
        waitFor(() -> asked.size() >= 2);
        org.junit.Assert.assertEquals(asked.get(0), asked.get(1));
    }

    /** Makes the gateway serve path in pages of size rows, whatever page size the app asks for. */
    protected void pagesOf(String path, int size) {
        // The request's pagesize is overwritten before the real handler reads it.
        watch(path, r -> r.p.addProperty("pagesize", size));
    }

    /** Takes the device off the network (the tests' own sandbox is reset after each test). */
    protected static void offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets the screen's requests in flight come back (a short list loads its next pages itself). */
    protected static void settle() throws InterruptedException {
        settle(500);
    }

    /** Runs the main looper, a frame at a time, for ms of real time, whatever the screen does meanwhile. */
    protected static void settle(long ms) throws InterruptedException {
        // Real time, not looper time, so replies from other threads can arrive.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idleFor(16);
            Thread.sleep(5);
        }
    }

    /** Scrolls list to its end, where it loads more if it can. */
    protected static void scrollToEnd(com.k12.teacher.view.PullRefreshListView list) {
        // First visible row 0 with every row visible means the last row is on screen.
        list.onScroll(list, 0, list.getCount(), list.getCount());
    }

    /** The rows of list's own data, headers and footers left out. */
    protected static int rows(android.widget.ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The pull-to-refresh list in v. */
    protected static com.k12.teacher.view.PullRefreshListView listIn(View v) {
        if (v instanceof com.k12.teacher.view.PullRefreshListView) {
            return (com.k12.teacher.view.PullRefreshListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                com.k12.teacher.view.PullRefreshListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Pulls list down from its top while offline: the pull must end with the net_error toast. */
    protected static void pullOffline(android.widget.ListView list) {
        offline();
        pull(list);
        org.junit.Assert.assertEquals(list.getContext().getString(R.string.net_error), lastToast());
        org.junit.Assert.assertNull(findText(list, "正在刷新…"));
    }

    /** Pulls list down from its top, as a finger does to refresh it. */
    protected static void pull(android.widget.ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 10, move to 800 and up: a 790 pixel drag in 200 ms.
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, 800, 0));
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The login screen, as HomeAct opens it for kFID 12000. */
    protected static HomeAct loginScreen() {
        return Robolectric.buildActivity(HomeAct.class, new Intent().putExtra("kFID", 12000)).setup().get();
    }

    protected static BaseFragment top(BaseAct a) {
        return a.getCurrentFrag().fg;
    }

    /** The next activity started by a, skipping the ones without extra kFID (permission requests). */
    protected static Intent nextScreen(Activity a) {
        Intent in;
        while ((in = shadowOf(a).getNextStartedActivity()) != null) {
            // Any of these three extras marks an app screen.
            if (in.hasExtra("kFID") || in.hasExtra("fragmentId") || in.hasExtra("classType")) {
                return in;
            }
        }
        return null;
    }

    /** A request as the seeded student 2001 makes it from the student app; the reply's result. */
    protected static JsonElement asStudent(String path, Object... kv) throws Exception {
        return as("stu-2001", path, kv);
    }

    /** A request made with this token outside the app; the reply's result. */
    protected static JsonElement as(String token, String path, Object... kv) throws Exception {
        JsonObject text = new JsonObject();
        text.addProperty("token", token);
        // kv alternates names and values; an odd count throws. Gson keeps numbers as JSON numbers.
        for (int i = 0; i < kv.length; i += 2) {
            text.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        Request req = new Request.Builder().url(gateway.url() + path)
                .post(new FormBody.Builder().add("text", text.toString()).build()).build();
        // A synchronous call on a new client.
        Response res = new OkHttpClient().newCall(req).execute();
        JsonObject reply = JsonParser.parseString(res.body().string()).getAsJsonObject();
        res.close();
        // Any errorcode but 0 throws with the gateway's message.
        if (reply.get("errorcode").getAsInt() != 0) {
            throw new IllegalStateException(reply.get("errormessage").getAsString());
        }
        return reply.get("result");
    }

    /** The row of a list in root that shows this text. */
    protected static View row(View root, String text) {
        View v = findText(root, text);
        // Throws if the text is not shown or no list holds it.
        while (!(v.getParent() instanceof android.widget.AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the row of a list in root that shows this text, as the list's item click. */
    protected static void tapRow(View root, String text) {
        View r = row(root, text);
        android.widget.AbsListView lv = (android.widget.AbsListView) r.getParent();
        int at = lv.getPositionForView(r);
        // Goes through the list's item click, as a real tap does, not through the row's own click.
        lv.performItemClick(r, at, lv.getItemIdAtPosition(at));
    }

    /** The shown text view with this text in the tree, or null. */
    protected static TextView findText(View v, String text) {
        // A hidden view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals also matches styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
    /**
     * Runs the main looper, a frame at a time, until cond holds (network replies come from other
     * threads; animations wait for frames).
     */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // About one frame at 60 per second.
            idleFor(16);
            if (cond.call()) {
                return;
            }
            // Lets other threads deliver replies.
            Thread.sleep(10);
        }
        fail("condition not met in time; last toast: " + lastToast());
    }

    protected static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Every visible text in the view tree, joined by '|'. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
