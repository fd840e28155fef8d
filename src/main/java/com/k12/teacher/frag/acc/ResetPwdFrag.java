/*
 * Password-change screen for two kinds of password, chosen by the "type" argument. After checks on
 * the three fields, it posts the old and new values to the matching endpoint through postThenPop.
 * For the trade password both values are hashed with MD5Utils; the login password is sent as the
 * trimmed text.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12lib.afast.utils.MD5Utils;

/**
 * 修改密码 with the old one: type 0 the login password (T/modifyPassword), type 1 the six-digit
 * pay password (T/modifyTradePwd, sent as MD5 like T/setTradePwd).
 */
public class ResetPwdFrag extends BaseFm {
    public static final int FID = 6600;
    private int mType;
    private EditText mEtOld, mEtNew, mEtAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_reset_pwd, null);
            Bundle b = getArguments();
            // Missing arguments or a missing type mean the login password, and any value other
            // than 1 is treated the same way.
            mType = b == null ? 0 : b.getInt("type", 0);
            setTitleText(mType == 1 ? "修改交易密码" : "修改登录密码");
            mEtOld = (EditText) findViewById(R.id.mEtOldPwd);
            mEtNew = (EditText) findViewById(R.id.mEtNewPwd);
            mEtAgain = (EditText) findViewById(R.id.mEtNewPwdAgain);
            findViewById(R.id.mBtnSave).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtnSave) {
            save();
        } else {
            super.onClick(v);
        }
    }

    private void save() {
        String old = mEtOld.getText().toString().trim();
        String pwd = mEtNew.getText().toString().trim();
        // Fields are trimmed first, so input made only of spaces counts as empty; the repeat field
        // needs no empty check because it must equal the new one.
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(pwd)) {
            showShortToast("密码不能为空");
            return;
        }
        // The comparison is with the trimmed repeat, so a trailing space typed in only one of the
        // two fields still matches.
        if (!pwd.equals(mEtAgain.getText().toString().trim())) {
            showShortToast("两次输入的密码不一致");
            return;
        }
        // Only the trade password has a format rule, exactly six digits, so "12345" and "12a456"
        // are refused; the login password has no length check here.
        if (mType == 1 && !pwd.matches("\\d{6}")) {
            showShortToast("交易密码为6位数字");
            return;
        }
        PTPostObject params = new PTPostObject();
        params.addParams("old_password", mType == 1 ? MD5Utils.encode(old) : old);
        params.addParams("new_password", mType == 1 ? MD5Utils.encode(pwd) : pwd);
        // The endpoint follows mType in the same way as the hashing above, so the hashed values
        // always go to the trade endpoint.
        postThenPop(mType == 1 ? ContantValue.F_ModifyTradePwd : ContantValue.F_SETPWD, params, "修改成功");
    }
}
