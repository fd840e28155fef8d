/*
 * Runs the main teacher login screen, which offers login with a phone number plus an SMS code, a
 * link to password login and forgot-password screens, and WeChat or QQ sign-in. Phone login calls
 * httpCode to request an SMS, then startLogin posts the phone and the second field to the login
 * endpoint. Third-party sign-in goes through umAuthListener to thirdLogin, which either opens the
 * phone-binding screen or calls getUserDataByToken. Every successful path saves the user with
 * UserLogin, sends local event 5201 and notifies the activity with code 120. mCountDownTimer is
 * shared state that throttles SMS requests for one minute.
 */
package com.k12.teacher.frag.login;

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
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.LocalCenter;

/**
 * k12 登录
 */
public class LoginNewFrag extends BaseFm {
    /**
     * The inflated view is kept in mRoot and reused, so initView and initData run only on the
     * first call and not each time the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_login_new, null);
            initView();
            initData();
        }
        return mRoot;
    }

    public final static int FID = 12000;
    public final static int Http_SendCode = 12001;
    public final static int HTTP_LOGIN = 12002;
    private final static String EvtID = "登录页";

    /**
     * Written by httpCode and startLogin, and read later inside the asynchronous login callback,
     * so the values saved are the ones that were sent.
     */
    private String mAccount;
    private String mPassWord;

    private EditText mEtNickName;
    private EditText mEtPwd;
    private CustomTextView mTvGetVer;
    private EditListener mNameEditL = new EditListener();
    private EditListener mPwdEditL = new EditListener();

    private void initView() {
        setTitleText("登录/注册");
        hideBackBtn();
        mNameEditL.init(mRoot, R.id.editTxt_nickName, R.id.iv_nickName_x);
        mPwdEditL.init(mRoot, R.id.mEtPwd, R.id.iv_password_x);

        mTvGetVer = (CustomTextView) findViewById(R.id.mTvGetVer);
        mEtNickName = (EditText) findViewById(R.id.editTxt_nickName);
        mEtPwd = (EditText) findViewById(R.id.mEtPwd);
        mEtPwd.setImeOptions(EditorInfo.IME_ACTION_SEND);
        verSView = (TextView) mRoot.findViewById(R.id.verTextView);
        // The version label becomes "v" plus versionName, for example "v2.3.1".
        PackageInfo pkgInfo = PhoneInfo.getPackageData(getActivity());
        verSView.setText("v" + pkgInfo.versionName);
    }

    private void initData() {
    }

    TextView verSView;

    /**
     * Click ids that match no case here are passed to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                startLogin();
                break;
            case R.id.mTvGetVer://获取验证码
                httpCode();
                break;
            case R.id.tv_resetpwd://忘记密码
                new BaseFragment.Builder(this, new ForgetPwdFrag()).show();
                break;
            case R.id.tv_pw_login:
                new BaseFragment.Builder(this, new LoginPwFrag()).show();
                break;
            case R.id.wxBtn://微信
                // WeChat and QQ share one listener; the chosen platform comes back in its
                // callbacks and decides login_type in thirdLogin.
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.qqBtn://qq
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, umAuthListener);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Non-null exactly while a countdown runs, and doubles as the guard that stops httpCode from
     * sending another SMS before it ends.
     */
    private CountDownTimer mCountDownTimer;//验证码计时器
    private long MAX_TIME = 60 * 1000;//验证码计时一分钟
    private static final long TAKT_TIME = 100;

    /**
     * 发送验证码
     */
    private void httpCode() {
        // The phone number is read and trimmed before the network check, so an empty field is
        // reported only when the network is up.
        mAccount = mEtNickName.getText().toString().trim();
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        if (TextUtils.isEmpty(mAccount)) {
            showShortToast("手机号不能为空");
            return;
        }
        // While a countdown is running, taps on the code button do nothing.
        if (mCountDownTimer == null) {
            PTDialogProfig.showProgressDialog(getActivity());
            PTPostObject params = new PTPostObject();
            params.addParams("mobile", mAccount);
            params.addParams("type", "1");
            getHttpManager().postHttpData(ContantValue.F_RegSms, params, new ObjNetData<String>() {
                @Override
                public void onResponse(NetModel<String> result) {
                    PTDialogProfig.dissMissDialog(getActivity());
                    // The countdown starts only after the server returns errorcode 0, so a
                    // rejected or failed send can be retried at once.
                    if (result.getErrorcode() == 0) {
                        PTTools.toast(getActivity(), "验证码已发送");
                        initTimer();
                    } else {
                        PTTools.toast(getActivity(), result.getErrormessage());
                    }
                }

                @Override
                public void onError(Call request, Exception e, int id) {
                    // Network failures only show a toast and close the dialog; no timer starts.
                    PTTools.toast(getActivity(), "网络错误");
                    PTDialogProfig.dissMissDialog(getActivity());
                }
            });
        }

    }

    /**
     * 登录
     */
    private void startLogin() {
        mAccount = mEtNickName.getText().toString().trim();
        if (TextUtils.isEmpty(mAccount)) {
            showShortToast("请输入正确的手机号");
            return;
        }
        // The second field is sent under the key "password" even on this code-login screen; the
        // empty check uses the inputcode message.
        mPassWord = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mPassWord)) {
            showShortToast(R.string.inputcode);
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity(), "正在为您注册登录，请耐心等待");
        PTPostObject params = new PTPostObject();
        params.addParams("mobile", mAccount);
        // This screen sends login_type "1", while the password screen sends "0" for the same
        // endpoint.
        params.addParams("login_type", "1");
        params.addParams("password", mPassWord);
        getHttpManager().postHttpData(ContantValue.F_LOGIN, params, new ObjNetData<UserBean>() {
            @Override
            public void onResponse(NetModel<UserBean> result) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (result.getErrorcode() == 0) {
                    // On success the trimmed phone and the second field are stored together with
                    // the returned UserBean.
                    UserLogin.saveData(mAccount, mPassWord, result.getModel());
                    LocalCenter.send(5201, 0, 0);
                    getSelf().notifyActivity(120, 0, "");//关掉登录页
                } else {
                    PTTools.toast(getActivity(), result.getErrormessage());
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    /**
     * 第三方授权结果回调
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {
            // Only the key set of the returned map is logged, or "null" when no map arrives.
            PTTools.loge(data == null ? "null" : data.keySet() + "");
            // The platform authorization is removed before the server login, so the next tap on
            // that button authorizes again.
            UMShareAPI.get(getActivity()).deleteOauth(getActivity(), platform, null);
            thirdLogin(platform, data);

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            PTTools.loge("登录错误");
            PTTools.toast(getActivity(), "登录失败，请重试");
            PTDialogProfig.dissMissDialog(getActivity());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            PTTools.loge("登录取消");
            PTDialogProfig.dissMissDialog(getActivity());
        }
    };

    /**
     * 第三方登录
     *
     * @param platform
     * @param data
     */
    private void thirdLogin(SHARE_MEDIA platform, final Map<String, String> data) {
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject params = new PTPostObject();
        // The open id comes from the "openid" entry of the map returned by the platform.
        params.addParams("open_id", data.get("openid"));
        // Any platform other than WeChat is sent as "2", so QQ maps to 2 and WeChat to 1.
        params.addParams("login_type", platform == SHARE_MEDIA.WEIXIN ? "1" : "2");//0普通登录 1微信，2qq
        getHttpManager().postHttpData(ContantValue.F_THIRD_LOGIN, params, new ObjNetData<UserBean>() {
            @Override
            public void onResponse(NetModel<UserBean> result) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (result.getErrorcode() == 0) {
                    /*
                    * 如果bind_mobile_status返回0表示未绑定
                    *
                   * */
                    if (Integer.parseInt(result.getModel().bind_mobile_status) == 0) {
                        new BaseFragment.Builder(getSelf(), new BindMobileVc())
                                .with("openId", data.get("openid"))
                                .with("isWxLogin", (platform == SHARE_MEDIA.WEIXIN))
                                .with("token", result.getModel().token)
                                .show();
                    } else {
                        getUserDataByToken(result.getModel().token);
                    }

                } else {
                    PTTools.toast(getActivity(), result.getErrormessage());
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    /**
     * 通过token登录
     *
     * @param token
     */
    private void getUserDataByToken(final String token) {
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject params = new PTPostObject();
        params.addParams("token", token);
        getHttpManager().postHttpData(ContantValue.F_Info, params, new ObjNetData<UserBean>() {
            @Override
            public void onResponse(NetModel<UserBean> result) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (result.getErrorcode() == 0) {
                    // The token from the request is copied onto the returned model before it is
                    // saved.
                    result.getModel().token = token;//沿用请求时的token
                    // No phone number or password exists on this path, so both are saved as null
                    // and only the model is stored.
                    UserLogin.saveData(null, null, result.getModel());
                    LocalCenter.send(5201, 0, 0);
                    getSelf().notifyActivity(120, 0, "");//关掉登录页
                } else {
                    PTTools.toast(getActivity(), result.getErrormessage());
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        if (mCountDownTimer == null) {
            // Runs for 60000 ms and ticks every 100 ms; the short tick keeps the whole-second
            // label from jumping past a second.
            mCountDownTimer = new CountDownTimer(MAX_TIME, TAKT_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division gives whole seconds, so 59950 ms shows "59s" and 999 ms
                    // shows "0s".
                    mTvGetVer.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // Restores the button label and clears the field, which re-enables httpCode
                    // for the next send.
                    mTvGetVer.setEnabled(true);
                    mTvGetVer.setText(R.string.refresh_checkNum);
                    mCountDownTimer = null;
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * cancel stops the ticks, but onFinish is called by hand because a cancelled CountDownTimer
     * does not call it, and that call is what resets the label and state.
     */
    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.onFinish();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown and runs its onFinish so no tick updates the view after
        // the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.onFinish();
        }
    }
}
