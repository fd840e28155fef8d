/*
 * Binds a phone number to a third-party login. The user requests an SMS code, then submits the
 * number and code together with the open id from the fragment arguments. On success, the returned
 * token is used to fetch the user's info, which is saved. The user is then either sent to a web
 * page for filling in their details, or the login is announced locally and to the activity. A
 * CountDownTimer and the isGetCodeing flag together keep code requests from repeating within a
 * minute of a sent code.
 */
package com.k12.teacher.frag.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.UserLogin;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.utils.EditListener;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;

import okhttp3.Call;

import z.frame.LocalCenter;

public class BindMobileVc extends BaseFm {

    private EditText mEtNickName;

    private EditText mEtPwd;

    private CountDownTimer mCountDownTimer;

    private CustomTextView mTvGetVer;

    private String mAccount;

    private EditListener mNameEditL = new EditListener();

    private EditListener mPwdEditL = new EditListener();

    private String mPassWord;

    /**
     * Tick interval in ms; MAX_TIME is the countdown length, 60 × 1000 = 60000 ms.
     */
    private static final long TAKT_TIME = 100;

    private long MAX_TIME = 60 * 1000;

    /**
     * Set while a code request is in flight or its countdown runs; cleared by a refusal, a network
     * error or the timer's onFinish.
     */
    private boolean isGetCodeing = false;

    /**
     * Chooses login_type "1" when true and "2" otherwise, and decides which of the two icons is
     * shown.
     */
    private boolean isWxLogin;

    private String token;

    private String openId;

    TextView verSView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_bind_mobile_vc, null);
            initView();
            initData();
            initTimer();
        }
        return mRoot;
    }

    private void initView() {
        setTitleText("验证手机号");
        mNameEditL.init(mRoot, R.id.editTxt_nickName, R.id.iv_nickName_x);
        mPwdEditL.init(mRoot, R.id.mEtPwd, R.id.iv_password_x);
        mTvGetVer = (CustomTextView) findViewById(R.id.mTvGetVer);
        mEtNickName = (EditText) findViewById(R.id.editTxt_nickName);
        mEtPwd = (EditText) findViewById(R.id.mEtPwd);
        mEtPwd.setImeOptions(EditorInfo.IME_ACTION_SEND);
        verSView = (TextView) mRoot.findViewById(R.id.verTextView);
        PackageInfo packageInfo = PhoneInfo.getPackageData(getActivity());
        // Shows the app's versionName with a "v" prefix.
        verSView.setText("v" + packageInfo.versionName);
    }

    private void initData() {
        // Arguments must be set; a missing isWxLogin reads as false, which shows qqImg and sends
        // login_type "2".
        Bundle bundle = getArguments();
        openId = bundle.getString("openId");
        isWxLogin = bundle.getBoolean("isWxLogin");
        token = bundle.getString("token");
        if (isWxLogin) {
            findViewById(R.id.wxImg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.qqImg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startLogin();
                break;
            case R.id.mTvGetVer:
                httpCode();
                break;
            default:
                super.onClick(v);
        }
    }

    private void httpCode() {
        // The network is checked before the number, so an offline tap reports the network error
        // even when the number is empty.
        mAccount = mEtNickName.getText().toString().trim();
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        if (TextUtils.isEmpty(mAccount)) {
            showShortToast("手机号不能为空");
            return;
        }


        showImm(false, null);
        // Taps while a request or its countdown is active send nothing.
        if (!isGetCodeing) {
            isGetCodeing = true;
            PTDialogProfig.showProgressDialog(getActivity());
            PTPostObject object = new PTPostObject();
            object.addParams("mobile",mAccount);
            object.addParams("type","1");
            getHttpManager().postHttpData(ContantValue.F_RegSms, object, new ObjNetData<String>() {
                @Override
                public void onResponse(NetModel<String> response) {
                    PTDialogProfig.dissMissDialog(getActivity());
                    // A sent code keeps the flag set until the countdown finishes, so taps during
                    // the countdown request nothing; a refused one clears it.
                    if (response.getErrorcode() == 0) {
                        // The timer's ticks then replace the button label with the seconds left.
                        PTTools.toast(getActivity(),"验证码已发送");
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    } else {
                        isGetCodeing = false;
                        PTTools.toast(getActivity(),response.getErrormessage());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    PTTools.toast(getActivity(),"网络错误");
                    PTDialogProfig.dissMissDialog(getActivity());
                    // A failed request clears the flag so the user can retry at once.
                    isGetCodeing = false;
                }
            });
        }


    }

    private void startLogin() {
        mAccount = mEtNickName.getText().toString().trim();
        // Checks run in the order number, code, network; only the first failing one is reported.
        if (TextUtils.isEmpty(mAccount)) {
            showShortToast("请输入正确的手机号");
            return;
        }
        mPassWord = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mPassWord)) {
            showShortToast(R.string.inputcode);
            return;
        }

        // The network is checked only when mRoot exists; with no root the request goes ahead.
        if (mRoot != null && !NetUtil.checkNet(mRoot.getContext()))
        {
            showShortToast("网络连接失败，请稍后再试");
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject object = new PTPostObject();
        object.addParams("mobile", mAccount);
        object.addParams("login_type", isWxLogin ? "1" : "2");
        object.addParams("open_id", openId);
        object.addParams("check_code", mPassWord);
        getHttpManager().postHttpData(ContantValue.F_bindMobileByThird, object, new ObjNetData<UserBean>() {
            @Override
            public void onResponse(NetModel<UserBean> response) {
                // The progress dialog stays up on success; getUserDataByToken shows it again and
                // dismisses it when the info request ends.
                if (response.getErrorcode() == 0) {
                    getUserDataByToken(response.getModel().token);
                } else {
                    PTDialogProfig.dissMissDialog(getActivity());
                    PTTools.toast(getActivity(),response.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(),"网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    private void getUserDataByToken(final String token) {
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject object = new PTPostObject();
        object.addParams("token", token);
        getHttpManager().postHttpData(ContantValue.F_Info, object, new ObjNetData<UserBean>() {
            @Override
            public void onResponse(NetModel<UserBean> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (response.getErrorcode() == 0) {
                    UserBean bean = response.getModel();
                    // The token from the bind response is written onto the returned bean before
                    // saving, so the stored user carries the token used for this request.
                    bean.token = token;
                    UserLogin.saveData(null, null, bean);
                    // isFillInfo is read from the user read back after saveData; any non-zero
                    // value opens PTSecondAct as fragment 4300, with the page URL and data "1"
                    // serialized as JSON.
                    UserBean userBean = IUser.Dao.getUser();
                    if (userBean.isFillInfo != 0) {
                        // 跳转填写用户资料页
                        JsCallTool.VcJumpModel vcJumpMode = new JsCallTool.VcJumpModel();
                        vcJumpMode.setUrl(GlobaleParms.getWebUrl("tea_fillUserInfor.html?vcType=1"));
                        vcJumpMode.setData("1");
                        Intent intent = new Intent(getActivity(), PTSecondAct.class);
                        intent.putExtra("fragmentId", 4300);
                        intent.putExtra("data", PTTools.getGson().toJson(vcJumpMode));
                        getActivity().startActivity(intent);
                    } else {
                        LocalCenter.send(5201, 0, 0);
                        getSelf().notifyActivity(120, 0, "");
                    }
                } else {
                    // On an error code the server message is shown and the user stays on this
                    // page.
                    PTTools.toast(getActivity(),response.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(),"网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    /**
     * Built once. onTick shows whole seconds left, e.g. 59950 / 1000 = "59s". onFinish re-enables
     * the button, restores its label and clears isGetCodeing so a new code can be requested.
     */
    private void initTimer() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(MAX_TIME, TAKT_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvGetVer.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    mTvGetVer.setEnabled(true);
                    mTvGetVer.setText(R.string.refresh_checkNum);
                    isGetCodeing = false;

                }
            };
        } else {
            // An existing timer is stopped and onFinish called directly, resetting the button and
            // flag as if the countdown had ended.
            mCountDownTimer.cancel();
            mCountDownTimer.onFinish();
        }
    }
}
