/*
 * Fills the native profile form, including its sex, city, period, subject, certificate and photo
 * pickers, and checks the result twice: in the gateway's user record and again on the account tab.
 * A second test shows that a stored user without a low period cannot save. The last test opens two
 * screens that only display content, the registration protocol and an image viewer. Each picker
 * step must finish before the next one, because each opens its own popup, list or page.
 */
package com.k12.teacher;

import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.main.HomeFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native profile form (SecondAct 4300) with its pickers, and the pages that only show. */
public class ProfileTest extends HomeTest {
    @Test
    public void profileIsSavedAndShownOnTheAccountTab() throws Exception {
        HomeFrag h = signIn();
        SecondAct p = open(4300, "type", 1);
        // The camera and storage permissions are granted up front so the certificate and photo
        // pickers can go ahead without a prompt.
        shadowOf(p.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // An empty name and then an ASCII school name are each rejected on the device with a
        // toast, so both are asserted without waiting.
        type(top(p).mRoot, R.id.mEtNickName, "");
        tap(p, R.id.mBtnSave);
        assertEquals("姓名不能为空", lastToast());
        type(top(p).mRoot, R.id.mEtNickName, "李明");
        type(top(p).mRoot, R.id.mEtSchool, "No1School");
        tap(p, R.id.mBtnSave);
        assertEquals("请输入正确的学校名称", lastToast());
        type(top(p).mRoot, R.id.mEtSchool, "育才中学");

        tap(p, R.id.mRlSex);
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The women option is what is later stored as gender "2".
        sex.getContentView().findViewById(R.id.tv_women).performClick();

        tap(p, R.id.mRlCity);
        idleFor(0);
        ListView cities = (ListView) top(p).mRoot.findViewById(R.id.mLv);
        // Position 1 of the city list is 上海, as the label assertion right after confirms.
        cities.performItemClick(cities, 1, 1);
        idleFor(0);
        assertEquals("上海", ((android.widget.TextView) top(p).mRoot.findViewById(R.id.mTvCity)).getText().toString());

        tap(p, R.id.mTvPeriod);
        // Indices 0 and 5 end up stored as period_low "1" and period_high "6".
        pickOptions(0, 5);

        tap(p, R.id.mTvSubject);
        pickMath(p);

        tap(p, R.id.mTvCertificate);
        org.robolectric.android.controller.ActivityController<SecondAct> certPage =
                Robolectric.buildActivity(SecondAct.class, nextScreen(p)).setup();
        SecondAct cert = certPage.get();
        tap(cert, R.id.mBtnUpload);
        pickPicture(cert);
        // The upload result returns to the profile screen, whose certificate label turns to 已认证
        // while the certificate screen finishes.
        waitFor(() -> "已认证".contentEquals(((android.widget.TextView) top(p).mRoot.findViewById(R.id.mTvCertificate)).getText()));
        assertTrue(cert.isFinishing());
        // Finishing the certificate screen's lifecycle through destroy keeps it from lingering
        // while the photo step runs.
        certPage.pause().stop().destroy();

        tap(p, R.id.mIvPhoto);
        pickPicture(p);
        // The latest dialog closing marks the end of the photo step.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        tap(p, R.id.mBtnSave);
        waitFor(() -> "保存个人信息成功".equals(lastToast()));
        assertEquals("李明", me.name);
        assertEquals("2", me.gender);
        assertEquals("上海", me.city_name);
        assertEquals("育才中学", me.school);
        assertEquals("1", me.period_low);
        assertEquals("6", me.period_high);
        assertEquals(2, me.subject);
        assertTrue(me.cert_img_url.startsWith(gateway.url() + "/files/"));
        // Both images are uploaded under /files/, and the two URLs differ, so the photo did not
        // reuse the certificate's upload.
        assertTrue(me.head_img_url.startsWith(gateway.url() + "/files/") && !me.head_img_url.equals(me.cert_img_url));
        waitFor(() -> texts(tab(h, 3)).contains("李明"));
    }

    @Test
    public void profileWithoutGradesAsksForThem() throws Exception {
        signIn();
        com.k12.teacher.bean.UserBean u = com.k12.teacher.db.dao.IUser.Dao.getUser();
        // With period_low cleared, saving fails on the period check even though the name and
        // school are valid.
        u.period_low = null;
        com.k12.teacher.db.dao.IUser.Dao.saveUser(u);
        SecondAct p = open(4300, "type", 1);
        type(top(p).mRoot, R.id.mEtNickName, "李明");
        type(top(p).mRoot, R.id.mEtSchool, "育才中学");
        tap(p, R.id.mBtnSave);
        assertEquals("学段不能为空", lastToast());
    }

    @Test
    public void protocolAndImageViewerShow() throws Exception {
        signIn();
        SecondAct protocol = open(6500);
        assertTrue(texts(top(protocol).mRoot).contains("注册"));
        // A 60×40 JPEG is written under target/gateway-files and then requested as /files/big.jpg.
        File big = new File("target/gateway-files/big.jpg");
        big.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(big);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SecondAct image = open(11400, "data", gateway.url() + "/files/big.jpg");
        android.widget.ImageView iv = (android.widget.ImageView) top(image).mRoot.findViewById(R.id.mIvImage);
        // A width of 60 shows that the drawable is the decoded file that was written, not a
        // placeholder.
        waitFor(() -> iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 60);
        // Tapping the image closes the viewer.
        iv.performClick();
        assertTrue(image.isFinishing());
    }
}
