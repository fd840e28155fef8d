package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;

/**
 * 关注公众号: cash goes out through the WeChat official account, which the teacher follows first.
 */
public class WxSubscriptionFrag extends TitleFrag {
    /**
     * Shows only its layout and title. It reads no arguments, sends no request and, unlike the
     * other screens, defines no FID.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_wx_subscription, null);
            setTitleText("关注公众号");
        }
        return mRoot;
    }
}
