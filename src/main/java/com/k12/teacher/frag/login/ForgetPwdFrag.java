/*
 * Resets a password by mobile number and SMS code. The "type" argument picks the mode once, at
 * creation. That mode sets the title, the hint, the SMS type sent ("3" or "2"), the endpoint, and
 * whether the password is hashed. httpCode requests a code and starts a 60-second countdown on the
 * button; while that timer runs it blocks further requests. httpReset checks the fields and posts
 * the reset, and onDestroy cancels the countdown.
 */
package com.k12.teacher.frag.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12lib.afast.utils.MD5Utils;

import okhttp3.Call;

/**
 * 忘记密码: a new password set with an SMS code. type 0 the login password (T/getPassword),
 * type 1 the six-digit pay password of the signed-in teacher (T/getTradePwd, sent as MD5).
 */
public class ForgetPwdFrag extends BaseFm {
    public static final int FID = 7400;
    /**
     * 0 for the login password and 1 for the pay password; missing arguments mean 0.
     */
    private int mType;
    private EditText mEtMobile, mEtCode, mEtPwd;
    private TextView mTvGetVer;
    /**
     * Non-null while a countdown runs; it is set in the SMS success callback and cleared in
     * onFinish.
     */
    private CountDownTimer mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_forget_pwd, null);
            Bundle b = getArguments();
            mType = b == null ? 0 : b.getInt("type", 0);
            setTitleText(mType == 1 ? "重置交易密码" : "重置登录密码");
            mEtMobile = (EditText) findViewById(R.id.editTxt_nickName);
            mEtCode = (EditText) findViewById(R.id.mEtCode);
            mEtPwd = (EditText) findViewById(R.id.mEtPwd);
            mTvGetVer = (TextView) findViewById(R.id.mTvGetVer);
            mEtPwd.setHint(mType == 1 ? "新的6位数字交易密码" : "新密码");
            UserBean user = IUser.Dao.getUser();
            // Only the pay-password mode prefills the mobile, and only when a user is stored;
            // login mode leaves it for the user to type.
            if (mType == 1 && user != null) {
                mEtMobile.setText(user.mobile);
            }
            mTvGetVer.setOnClickListener(this);
            findViewById(R.id.btn_save).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTvGetVer:
                httpCode();
                break;
            case R.id.btn_save:
                httpReset();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void httpCode() {
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showShortToast("手机号不能为空");
            return;
        }
        // A running countdown means a code was sent less than a minute ago, so the tap is ignored.
        if (mTimer != null) {
            return;
        }
        PTPostObject params = new PTPostObject().addParams("mobile", mobile).addParams("type", mType == 1 ? "3" : "2");
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_RegSms, params, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    PTTools.toast(getActivity(), "验证码已发送");
                    // Ticks each second for 60 s; a tick at 42,300 ms left shows "42s", because
                    // integer division drops the remainder.
                    mTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTvGetVer.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // Restores the button text and clears mTimer so that the next tap can
                            // request a new code.
                            mTvGetVer.setText(R.string.refresh_checkNum);
                            mTimer = null;
                        }
                    }.start();
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }

    private void httpReset() {
        String mobile = mEtMobile.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            showShortToast("请输入手机号和验证码");
            return;
        }
        // Pay passwords must be exactly six digits: "12345" and "12a456" are refused and "123456"
        // passes. Login passwords only need to be non-empty after trim.
        if (TextUtils.isEmpty(pwd) || (mType == 1 && !pwd.matches("\\d{6}"))) {
            showShortToast(mType == 1 ? "交易密码为6位数字" : "请输入新密码");
            return;
        }
        PTPostObject params = new PTPostObject().addParams("mobile", mobile).addParams("check_code", code)
                .addParams("new_password", mType == 1 ? MD5Utils.encode(pwd) : pwd);
        postThenPop(mType == 1 ? ContantValue.F_GetTradePwd : ContantValue.F_GetPassword, params, "密码已重置");
    }

    @Override
    public void onDestroy() {
        // Stops the ticks once the page is gone, since onTick and onFinish write to mTvGetVer.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
