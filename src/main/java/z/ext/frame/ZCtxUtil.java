/*
 * Static helpers that work out which process is running and turn a string or a string resource id
 * into text, using the Application stored in the global registry.
 */
package z.ext.frame;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import z.ext.base.ZGlobalMgr;

public class ZCtxUtil {
    /**
     * Looks up this pid among the running app processes and returns null when the list is null or
     * holds no entry for it.
     */
    public static String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

        if (pids == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo info : pids) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context ctx) {
        String processName = getProcessName(ctx);
        String pkgName = ctx.getPackageName();

        // Unlike ZBaseApp.onInit, an unknown process name counts as not main here.
        return processName != null && pkgName.equals(processName);
    }

    /**
     * An Integer is read as a string resource id; any other type, including null, yields null.
     */
    public static String getRealString(Context ctx, Object val) {
        if (val instanceof String) {
            return (String) val;
        }
        if (val instanceof Integer) {
            return ctx.getString((Integer) val);
        }
        return null;
    }

    public static Context getApp() {
        // Reads the entry that ZBaseApp.onInit registers under kAppContext.
        return ZGlobalMgr.getGlobalObj(ZKeys.kAppContext);
    }

    public static String getString(Object val) {
        return getRealString(getApp(), val);
    }
}
