/*
 * Shares one App object through the interface constant app, giving every implementing class the
 * application context, a tracker of live activities and dp-to-px conversion. App.init must run
 * with the Application before ctx or px is used; it also registers ActMgr for activity lifecycle
 * callbacks. The Util helpers look up a view under a root and accept a null root or an id that is
 * not found.
 */
package z.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import z.ext.frame.ZCtxUtil;

/** What every screen shares: the app (context, live activities, dp to px) and view helpers. */
public interface ICommon {
    /**
     * Interface fields are implicitly public static final, so every implementer sees this same
     * instance.
     */
    App app = new App();

    class App {
        public Context ctx;
        public final ActMgr am = new ActMgr();

        public void init(Application a) {
            ctx = a;
            // From here on, each created activity is recorded and each destroyed one dropped.
            a.registerActivityLifecycleCallbacks(am);
        }

        public int px(float dp) {
            // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
            // so 5 px.
            return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    /** Keeps the activities that are alive, newest last. */
    class ActMgr implements Application.ActivityLifecycleCallbacks {
        /**
         * Weak references, so being tracked here does not keep an activity in memory.
         */
        private final List<WeakReference<Activity>> mActs = new ArrayList<WeakReference<Activity>>();

        public Activity findActivity(Class<?> cls) {
            // Scanning from the end returns the newest match; finishing activities are skipped.
            for (int i = mActs.size() - 1; i >= 0; i--) {
                Activity a = mActs.get(i).get();
                if (a != null && !a.isFinishing() && cls.isInstance(a)) {
                    return a;
                }
            }
            return null;
        }

        @Override
        public void onActivityCreated(Activity a, Bundle b) {
            mActs.add(new WeakReference<Activity>(a));
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            for (int i = mActs.size() - 1; i >= 0; i--) {
                Activity x = mActs.get(i).get();
                // Also prunes entries whose activity has already been collected.
                if (x == null || x == a) {
                    mActs.remove(i);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
    }

    /** Each helper finds id inside root and returns that view, or null when it is missing. */
    class Util {
        /** text is a CharSequence or a string resource id. */
        public static View setText(View root, int id, Object text) {
            // A null root or an id that is not found leaves v null, and nothing is changed.
            View v = root == null ? null : root.findViewById(id);
            if (v instanceof TextView) {
                ((TextView) v).setText(text instanceof CharSequence ? (CharSequence) text
                        : ZCtxUtil.getRealString(v.getContext(), text));
            }
            // The view is returned even when it is not a TextView and its text was not set.
            return v;
        }

        public static View setVisible(View root, int id, int visibility) {
            View v = root == null ? null : root.findViewById(id);
            if (v != null) {
                v.setVisibility(visibility);
            }
            return v;
        }

        public static View setOnClick(View root, int id, View.OnClickListener l) {
            View v = root == null ? null : root.findViewById(id);
            if (v != null) {
                v.setOnClickListener(l);
            }
            return v;
        }
    }
}
