/*
 * Shows the registration agreement screen: it inflates its layout only once, keeps it in mRoot for
 * later calls and sets the title when building it.
 */
package com.k12.teacher.frag.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;

/**
 * 注册协议
 */
public class RegisterProtocolFrag extends TitleFrag{
    public static final int FID = 6500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_register_protocol, null);
            setTitleText("注册协议");
        }
        return mRoot;
    }
}
