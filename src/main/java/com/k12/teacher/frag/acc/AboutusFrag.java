/*
 * Shows a static about screen. The version text is the installed package's versionName with a "v"
 * prefix, and the service-line text comes from GlobaleParms.keFuNum.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.PhoneInfo;

import z.frame.ICommon;

/**
 * 关于我们: the app, its version and the service line.
 */
public class AboutusFrag extends TitleFrag {
    public static final int FID = 6700;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; later calls return the same root, so the texts keep the values
        // they got the first time.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_aboutus, null);
            setTitleText("关于我们");
            ICommon.Util.setText(mRoot, R.id.mTvVer, "v" + PhoneInfo.getPackageData(getActivity()).versionName);
            ICommon.Util.setText(mRoot, R.id.mTvPhone, "客服电话: " + GlobaleParms.keFuNum);
        }
        return mRoot;
    }
}
