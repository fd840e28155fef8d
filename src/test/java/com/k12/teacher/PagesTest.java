/*
 * Drives the signed-in home screen against the test gateway through three flows: a message list
 * that loads in pages, an activity list whose row opens a web page, and a push that refreshes the
 * instant-answer tab. Each test signs in first. Loads finish asynchronously, so every check polls
 * with waitFor instead of asserting at once.
 */
package com.k12.teacher;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.frag.h5frag.PTShareWebFrag;
import com.k12.teacher.frag.main.ActiveFragVc;
import com.k12.teacher.frag.main.HomeFrag;
import com.k12.teacher.service.UmengNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, activities and a push, as the home screen opens or receives them. */
public class PagesTest extends HomeTest {
    @Test
    public void messagesLoadPageByPage() throws Exception {
        signIn();
        // The 25 records are added while holding the store's monitor, so any other code that locks
        // the same store sees the batch whole.
        synchronized (gateway.store) {
            for (int i = 1; i <= 25; i++) {
                gateway.store.record(me, 0, i, "打赏" + i, "学生");
            }
        }
        SecondAct a = Robolectric.buildActivity(SecondAct.class, new Intent().putExtra("kFID", 5500)).setup().get();
        ListView lv = (ListView) top(a).mRoot.findViewById(R.id.mLv);
        // The header views are subtracted from the adapter count, so reaching 20 means exactly the
        // first page of the 25 records has arrived.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 20);
        // Selecting the last row scrolls the list to its end, and that is what brings in the
        // remaining 5 rows: 20 + 5 = 25.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 25);
    }

    @Test
    public void activitiesListAndOpenTheirPage() throws Exception {
        signIn();
        PTSecondAct a = Robolectric.buildActivity(PTSecondAct.class, new Intent().putExtra("fragmentId", 11800)).setup().get();
        ActiveFragVc f = (ActiveFragVc) a.getSupportFragmentManager().getFragments().get(0);
        ListView lv = (ListView) f.mRoot.findViewById(R.id.mLv);
        // An adapter count of 2 only means the data arrived; the next wait also needs both rows
        // laid out, because getChildAt(1) returns null until then.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        waitFor(() -> lv.getChildCount() == 2);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        idleFor(100);
        PTShareWebFrag web = null;
        // The loop keeps the last PTShareWebFrag among the added fragments; the assertion below
        // fails if the row click added none.
        for (android.support.v4.app.Fragment x : a.getSupportFragmentManager().getFragments()) {
            if (x instanceof PTShareWebFrag) {
                web = (PTShareWebFrag) x;
            }
        }
        assertNotNull(web);
        WebView wv = webView(web);
        assertEquals("http://www.school-app.example/act/summer.html", shadowOf(wv).getLastLoadedUrl());
    }

    /**
     * The fragment's bodyWebView is a pull-to-refresh wrapper, and getRefreshableView returns the
     * inner WebView whose last loaded URL the test checks.
     */
    static WebView webView(android.support.v4.app.Fragment f) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshWebView) f.getView().findViewById(R.id.bodyWebView)).getRefreshableView();
    }

    @Test
    public void pushRefreshesTheInstantAnswerTab() throws Exception {
        HomeFrag h = signIn();
        android.view.View tab = tab(h, 1);
        // Either the empty-list text or a 接单 button shows that the tab's first load is done, so
        // the question posted next can only appear through the push.
        waitFor(() -> texts(tab).contains("暂时没有学生提问") || findText(tab, "接单") != null);
        asStudent("/teacher/publishJsw", "title", "推送来的问题", "content", "看图", "period", "5", "subject", 2);
        // The service is run directly with a body carrying code 11303, and the tab is then
        // expected to show the question the student posted just before.
        Robolectric.buildIntentService(UmengNotificationService.class,
                new Intent().putExtra("body", "{\"code\":11303,\"arg\":0}")).handleIntent();
        waitFor(() -> findText(tab, "推送来的问题") != null);
    }
}
