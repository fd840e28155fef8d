package com.k12.teacher.frag.main;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.utils.PTTools.PhoneInfo;

import z.frame.BaseFragment;
import z.frame.ICommon;

/** 闪屏: the app's name and version for two seconds, then the activity goes on (1001). */
public class SplashFrag extends BaseFragment {
    public static final int IA_Next = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_splash, null);
            PackageInfo info = PhoneInfo.getPackageData(getActivity());
            ICommon.Util.setText(mRoot, R.id.verTextView, "v" + info.versionName);
            commitAction(IA_Next, 0, null, 2000);
        }
        return mRoot;
    }

    @Override
    public void handleAction(int action, int arg, Object obj) {
        if (action == IA_Next) {
            notifyActivity(IA_Next, 0, null);
        }
    }
}
