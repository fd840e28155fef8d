/*
 * On create, builds a global object registry and registers the Application in it under
 * kAppContext. This happens only in the process whose name equals the package name, or whose name
 * could not be found. On terminate, it removes that entry and closes the registry.
 */
package z.ext.frame;

import android.app.Application;
import android.util.Log;

import z.ext.base.ZGlobalMgr;

public class ZBaseApp extends Application implements ZKeys {
    public static void _log(String str) {
        Log.e("ZBaseApp", str);
    }

    public ZGlobalMgr mGlobals = null;

    @Override
    public void onCreate() {
        super.onCreate();
        String myPkg = getPackageName();
        String procName = ZCtxUtil.getProcessName(this);

        onInit(myPkg, procName);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        String myPkg = getPackageName();
        String procName = ZCtxUtil.getProcessName(this);

        onUninit(myPkg, procName);
        super.onTerminate();
    }

    /**
     * Does nothing in processes where onInit created no registry.
     */
    protected void onUninit(String myPkg, String procName) {
        if (mGlobals != null) {
            mGlobals.removeObj(kAppContext);
            mGlobals.close();
            mGlobals = null;
        }
    }

    protected void onInit(String myPkg, String procName) {
        _log("onInit:" + procName);
        // A null name is treated as the main process, so the registry is still set up when the
        // process list is unavailable.
        if (procName == null || myPkg.equals(procName)) {
            mGlobals = new ZGlobalMgr();
            mGlobals.addObj(kAppContext, this);

            ZGlobalMgr.setInstance(mGlobals);
        }
    }
}
