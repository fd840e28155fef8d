/*
 * Shows the transaction-password menu, with two entries that open the modify-password (6600) and
 * forgot-password (7400) screens, both with type 1. The layout is inflated once per instance, but
 * the title is set on every onCreateView.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;

import z.frame.BaseFragment;

/***
 * 交易密码
 *
 *
 */

public class WalletPwdFrag extends TitleFrag implements IAct {

    /**
     * Numeric identifier for this fragment. The wallet screen's password entry uses the same
     * number.
     */
    public static final int FID = 7300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_wallet_pwd, null);
        }
        setTitleText("交易密码");
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改密码
            case R.id.mTvModifyPwd:
                new BaseFragment.Builder(mRoot.getContext(),
                        SecondAct.class, 6600)
                        .with("type", 1)
                        .show();
                break;

            // 忘记密码
            case R.id.mTvForgePwd:
                new BaseFragment.Builder(mRoot.getContext(),
                        SecondAct.class, 7400)
                        .with("type", 1)
                        .show();
                break;
        }
        // Runs after the switch for every click, handled or not, so base-class click handling
        // always applies as well.
        super.onClick(v);
    }
}
