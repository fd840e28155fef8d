package com.k12.teacher.core;

import android.app.Application;

import z.frame.ICommon;

/** What the main process sets up once: the app context and the list of live activities. */
public class MainProcInfo {
    private Application mApp;

    public void init(Application app) {
        mApp = app;
        ICommon.app.init(app);
    }

    public void uninit() {
        // Clearing mApp makes a second uninit do nothing. It also keeps am from being unregistered
        // twice.
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(ICommon.app.am);
            mApp = null;
        }
    }
}
