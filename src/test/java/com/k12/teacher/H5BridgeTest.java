/*
 * Drives the profile screen's web page from the native side. It opens PTSecondAct with fragment
 * 4300 and a page URL, then calls the object the script sees as WTK directly. It checks the
 * JavaScript the screen evaluates in reply, along with link handling, image picking, opening other
 * screens, city choice and closing.
 */
package com.k12.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;

import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.bean.CityBean;
import com.k12.teacher.frag.acc.FillUserInforFrag;
import com.k12.teacher.frag.h5frag.JsCallTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import z.frame.LocalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile page (PTSecondAct 4300) and the native side of its script bridge. */
public class H5BridgeTest extends HomeTest {
    @Test
    public void profilePageBridgeAnswersItsScript() throws Exception {
        signIn();
        String url = "http://www.school-app.example/k12App/tea_fillUserInfor.html?vcType=0";
        ActivityController<PTSecondAct> c = Robolectric.buildActivity(PTSecondAct.class, new Intent()
                .putExtra("fragmentId", 4300).putExtra("data", "{\"url\":\"" + url + "\",\"data\":\"0\"}")).setup();
        PTSecondAct a = c.get();
        FillUserInforFrag f = (FillUserInforFrag) a.getSupportFragmentManager().getFragments().get(0);
        WebView wv = PagesTest.webView(f);
        ShadowWebView web = shadowOf(wv);
        assertEquals(url, web.getLastLoadedUrl());
        // a link to another site opens in the browser, without the bridge; one on its own site stays
        web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://outside.example/p.html");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(url, web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.school-app.example/k12App/help.html");
        assertEquals("http://www.school-app.example/k12App/help.html", web.getLastLoadedUrl());
        JsCallTool wtk = (JsCallTool) web.getJavascriptInterface("WTK");

        // getUserData answers by calling setUserData in the page with the signed-in teacher,
        // recognised by the invite code.
        wtk.getUserData();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:setUserData("));
        assertTrue(web.getLastEvaluatedJavascript().contains(me.teacher_no));

        // Request 7 goes to the gateway's info path. The reply arrives on another thread, so
        // waitFor runs the looper until setNetConnectSucceed(7, …) carries the teacher's mobile.
        wtk.httpConnect(7, gateway.url() + "/teacher/info", "{}", true, false, 0);
        waitFor(() -> web.getLastEvaluatedJavascript().startsWith("javascript:setNetConnectSucceed(7,"));
        assertTrue(web.getLastEvaluatedJavascript().contains(me.mobile));

        // A real 40×40 JPEG on external storage, so the picked path points to a readable image.
        File pic = new File(Environment.getExternalStorageDirectory(), "Pictures/p.jpg");
        pic.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        wtk.getImg(false);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(pic.getAbsolutePath());
        // The picker's result returns the path list under extra data. The page must then get a URL
        // under the gateway's /files/.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        waitFor(() -> web.getLastEvaluatedJavascript().startsWith("javascript:setImgUrl(\"" + gateway.url() + "/files/"));

        wtk.openVc("{\"vcType\":1000}");
        assertEquals(7100, nextScreen(a).getIntExtra("kFID", 0));

        f.selectCity();
        idleFor(0);
        assertEquals(6800, nextScreen(a).getIntExtra("kFID", 0));
        // Broadcast 6802 carries the chosen CityBean back, and the screen passes its name and code
        // to setCityName in the page.
        LocalCenter.send(6802, 0, new CityBean("310100", "上海"));
        assertTrue(web.getLastEvaluatedJavascript().contains("setCityName(\"上海\",\"310100\")"));

        wtk.pop(true);
        // The finish from pop(true) shows only after the looper runs.
        idleFor(0);
        assertTrue(a.isFinishing());
    }
}
