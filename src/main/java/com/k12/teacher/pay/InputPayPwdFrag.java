package com.k12.teacher.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.utils.PTTools.SixInputPwDialogTool;

import z.frame.BaseFragment;

/**
 * 输入支付密码, laid over the paying screen: the six digits go out as broadcast 9601 (their MD5)
 * and the panel closes; "忘记密码" opens ForgetPwdFrag for the pay password.
 */
public class InputPayPwdFrag extends BaseFragment {
    public static final int FID = 9600;
    public static final int IA_Password = FID + 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.input_six_pwd, null);
            SixInputPwDialogTool.bind(mRoot, new SixInputPwDialogTool.SixPwInPutListener() {
                @Override
                public void pwBtnClick() {
                    new BaseFragment.Builder(getContext(), SecondAct.class, 7400).with("type", 1).show();
                }

                @Override
                public void sixPwEnd(String pw) {
                    broadcast(IA_Password, 0, pw);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    showImm(false, mRoot);
                    pop(true);
                }
            });
        }
        return mRoot;
    }
}
