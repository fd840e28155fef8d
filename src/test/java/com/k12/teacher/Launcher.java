/*
 * Runs the app on the host as a user would see it from launch. Each hop prints the current screen,
 * idles 2.5 seconds, and follows the next activity that screen started, for at most five hops. The
 * window of the last screen is drawn into a bitmap and written out as a PNG.
 */
package com.k12.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.k12.teacher.activity.StartFirstVc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import z.frame.BaseAct;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run command (host only): starts the app from its launcher activity, steps the
 * looper past the splash, follows the screens it opens and prints each; the last one is saved
 * as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {
    @Test
    public void run() throws Exception {
        Activity act = Robolectric.buildActivity(StartFirstVc.class).setup().get();
        // The hop bound stops a screen that keeps starting others; the loop ends early when
        // nothing was started.
        for (int hop = 0; hop < 5; hop++) {
            print(act);
            idleFor(2500);
            Intent next = shadowOf(act).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Loads the next activity's class by the name in its intent and builds it with that
            // same intent, so its extras reach it.
            act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View v = act.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from throwing when the view measures 0 by 0.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png (" + v.getWidth() + "x" + v.getHeight() + ")");
    }

    private static void print(Activity a) {
        // Adds the fragment name, such as " / HomeFrag", only for a BaseAct that holds a current
        // fragment.
        String frag = a instanceof BaseAct && ((BaseAct) a).getCurrentFrag() != null
                ? " / " + ((BaseAct) a).getCurrentFrag().fg.getClass().getSimpleName() : "";
        System.out.println("screen: " + a.getClass().getSimpleName() + frag + " | " + texts(a));
    }
}
