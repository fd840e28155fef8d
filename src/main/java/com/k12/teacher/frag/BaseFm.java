package com.k12.teacher.frag;

import android.os.Handler;

import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.PTHttpManager;

/**
 * Base fragment that gives each screen one lazily created HTTP manager tagged with this fragment.
 */
public class BaseFm extends TitleFrag {
    public static final Handler h = new Handler();

    private BaseFm self;

    private PTHttpManager httpManager;

    /**
     * Created on first call only, then reused, so every request from this fragment carries the
     * same tag.
     */
    public PTHttpManager getHttpManager() {
        if (httpManager == null) {
            httpManager = new PTHttpManager();
            httpManager.tag = this;
        }
        return httpManager;
    }

    /**
     * Always ends up returning this; the field is filled on the first call.
     */
    public BaseFm getSelf() {
        if (self == null) {
            self = this;
        }
        return self;
    }
}
