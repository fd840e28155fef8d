/*
 * Handles password login: checks that the phone and password fields are not empty and that the
 * network is reachable, then posts them with login_type "0" to the login endpoint. On errorcode 0
 * it saves the credentials and the returned user through UserLogin, sends local event 5201 and
 * notifies the activity with code 120, as the main login screen does. Any other result shows the
 * server message as a toast.
 */
package com.k12.teacher.frag.login;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.UserLogin;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.EditListener;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12lib.afast.utils.NetUtil;

import okhttp3.Call;

import z.frame.LocalCenter;

/**
 * 密码登录
 */
public class LoginPwFrag extends BaseFm {
    /**
     * The view is cached in mRoot, so initView runs only once even if the view is requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_login_pw, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private String mAccount;
    private String mPassWord;

    private EditText mEtNickName;
    private EditText mEtPwd;
    private TextView verSView;
    private EditListener mNameEditL = new EditListener();
    private EditListener mPwdEditL = new EditListener();

    private void initView() {
        setTitleText("密码登录");
        mNameEditL.init(mRoot, R.id.editTxt_nickName, R.id.iv_nickName_x);
        mPwdEditL.init(mRoot, R.id.mEtPwd, R.id.iv_password_x);
        mEtNickName = (EditText) findViewById(R.id.editTxt_nickName);
        mEtPwd = (EditText) findViewById(R.id.mEtPwd);
        mEtPwd.setImeOptions(EditorInfo.IME_ACTION_SEND);
        verSView = (TextView) mRoot.findViewById(R.id.verTextView);
        // The version label reads "v" followed by versionName, such as "v2.3.1".
        PackageInfo pkgInfo = PhoneInfo.getPackageData(getActivity());
        verSView.setText("v" + pkgInfo.versionName);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, including the login button, before the login case
        // runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login://登录
                startLogin();
                break;

        }
    }

    private void initData() {
    }

    /**
     * 登录
     */
    private void startLogin() {
        mAccount = mEtNickName.getText().toString().trim();
        // Only emptiness is checked; any non-empty trimmed text is sent as the phone number.
        if (TextUtils.isEmpty(mAccount) ) {
            showShortToast("请输入正确的手机号");
            return;
        }
        mPassWord = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mPassWord)) {
            showShortToast(R.string.inputpwd);
            return;
        }
        // The network check runs after both fields pass and is skipped when mRoot is null.
        if (mRoot != null && !NetUtil.checkNet(mRoot.getContext())) {
            showShortToast("网络连接失败，请稍后再试");
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject params = new PTPostObject();
        params.addParams("mobile", mAccount);
        // "0" marks the plain password login; the SMS-code login screen sends "1" to the same
        // endpoint.
        params.addParams("login_type", "0");
        params.addParams("password", mPassWord);
        getHttpManager().postHttpData(ContantValue.F_LOGIN, params, new ObjNetData<UserBean>() {
            @Override
            public void onResponse(NetModel<UserBean> result) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (result.getErrorcode() == 0) {
                    // The trimmed phone and password are saved together with the returned
                    // UserBean.
                    UserLogin.saveData(mAccount, mPassWord, result.getModel());
                    LocalCenter.send(5201, 0, 0);
                    getSelf().notifyActivity(120, 0, "");//关掉登录页
                } else {
                    // A non-zero errorcode shows the server's error message and leaves the screen
                    // open.
                    String errorMsg = result.getErrormessage();
                    PTTools.toast(getActivity(), errorMsg);
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

}
