/*
 * Builds the account settings screen. It shows the installed version name and routes row taps to
 * logout, an about page, feedback, messages, password change, an update check, cache clearing and
 * a store rating page. Cache clearing opens a bottom popup whose confirm and cancel buttons call
 * back into the same onClick, so showClear and onClick share mPopWin. The update check posts the
 * installed version and picks a toast or an update dialog from the returned mode. A PicSelect
 * prepared in initData takes activity results to set a message background image.
 */
package com.k12.teacher.frag.acc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.k12.teacher.R;
import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.AppVersionBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.UserLogin;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.frag.acc.QuestionVc.QuestionListFg;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.frag.login.ForgetPwdFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.utils.PicSelect;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.MyUtil;
import com.k12lib.afast.utils.DataCleanUtil;
import com.k12lib.afast.utils.IntentUtils;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

public class SettingFrag extends BaseFm {

    public static final int FID = 5700;
    /**
     * Created on the first tap of the clear row and reused after that; it is null until then,
     * which is why the confirm and cancel branches check it.
     */
    private PopupWindow mPopWin;
    private CustomTextView mTvVer;
    public static final int IC_CheckVer = 5701;
    /**
     * Built on the first logout tap with the root view's context and reused afterwards.
     */
    private UserLogin mUserLogin;
    /**
     * Handles picking the message background image; its outcome is read in onActivityResult.
     */
    private PicSelect mPic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so a recreated view reuses it and initView and initData run
        // once per fragment instance.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_setting, null);
            setTitleText("设置");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mTvVer = (CustomTextView) mRoot.findViewById(R.id.mTvVer);
        // Read from package info at runtime; the update check sends the same versionName.
        PackageInfo pInfo = PhoneInfo.getPackageData(getActivity());
        mTvVer.setText("版本：" + pInfo.versionName);
    }

    public void initData() {
        mPic = new PicSelect(this);
        mPic.setFile(FileCenter.getMsgBgFile("msgbg.jpg"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                if (mUserLogin == null) {
                    mUserLogin = new UserLogin(mRoot.getContext());
                }
                // The session is ended through UserLogin before exitAccount starts HomeAct and
                // pops this fragment.
                mUserLogin.doLogout();
                exitAccount();
                break;
            case R.id.mTvAbout: {
                JsCallTool.VcJumpModel jumpModel = new JsCallTool.VcJumpModel();
                jumpModel.setUrl("http://www.company.example/appaboutus.html");
                jumpModel.setNvTitle("关于我们");
                //跳转基础组件
                Intent intent = new Intent(getActivity(), PTSecondAct.class);
                // The target page is chosen by the fixed fragmentId extra, and the jump model
                // travels as JSON made by the shared Gson in the data extra.
                intent.putExtra("fragmentId", 11700);
                intent.putExtra("data", PTTools.getGson().toJson(jumpModel));
                getActivity().startActivity(intent);
                break;
            }
            case R.id.mTvFeedback:
                new BaseFragment.Builder(this, new QuestionListFg()).show();
                break;
            case R.id.mTvMsg: // 消息
                new BaseFragment.Builder(getContext(), SecondAct.class, 7700).show();
                break;
            case R.id.mTvPwd: // 修改密码
                new BaseFragment.Builder(this, new ForgetPwdFrag()).show();
                break;
            case R.id.mTvVer: { // 版本更新
                PTPostObject postObject = new PTPostObject();
                // The request holds type 1 and the current versionName; the reply model carries
                // updatemode and the version details used below.
                postObject.addParams("type", 1).addParams("version", PhoneInfo.getPackageData(getActivity()).versionName);
                // Both callbacks dismiss this dialog, so it closes on success and on network
                // failure alike.
                PTDialogProfig.showProgressDialog(getActivity());
                getHttpManager()
                        .postHttpData(ContantValue.F_CheckAppUpdate, postObject, new ObjNetData<AppVersionBean>() {
                            @Override
                            public void onResponse(NetModel<AppVersionBean> response) {
                                PTDialogProfig.dissMissDialog(getActivity());
                                PTTools.loge(response.getResult());
                                // An empty updatemode counts as 0. For example "2" parses to 2 and
                                // "1" to 1; a value outside 0 to 2 matches no case, so neither a
                                // toast nor a dialog appears.
                                int updatemode = PTTools.isEmptyStr(response.getModel().updatemode) ? 0 : Integer.parseInt(response.getModel().updatemode);
                                switch (updatemode) {
                                    case 0:
                                        PTTools.toast(getActivity(), "已经是最新版本了~~");
                                        break;
                                    case 1: //非强制更新，用户可取消更新
                                    case 2: //强制更新
                                        // The second argument is true for mode 1 and false for
                                        // mode 2, which decides whether the user may dismiss the
                                        // update dialog.
                                        PTDialogProfig.showUpdateVersionDialog(getActivity(), updatemode != 2, response.getModel().version_des, response.getModel().version, response.getModel().version_url);
                                        break;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                PTDialogProfig.dissMissDialog(getActivity());
                                PTTools.toast(getActivity(), "网络错误");
                            }
                        });

                break;
            }

            case R.id.mTvClear: // 清除缓存
                showClear();
                break;

            case R.id.mBtnConfirm: // 清除确定
                // The cache is deleted before the popup check, so clearing happens even if mPopWin
                // were null.
                clearCach();
                if (mPopWin == null) {
                    return;
                }
                mPopWin.dismiss();
                break;

            case R.id.mBtnVerCancel: // 取消
                if (mPopWin == null) {
                    return;
                }
                mPopWin.dismiss();
                break;

            case R.id.pingfenView:
                // One tap starts both the score helper and an ACTION_VIEW intent for the store
                // page.
                IntentUtils.startScore(getActivity());
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.k12.teacher"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;
            default:
                // Ids not handled here go to the base class.
                super.onClick(v);
                break;
        }

    }


    /**
     * 退出账号
     */
    private void exitAccount() {
        // HomeAct is started with the kFID extra 12000, then this fragment is popped.
        Intent it = new Intent(mRoot.getContext(), HomeAct.class);
        it.putExtra("kFID", 12000);
        startActivity(it);
        pop(false);
    }


    /**
     * 弹出对话框
     */
    private void showClear() {
        // Without an inflated root there is no context or anchor for the popup, so nothing is
        // shown.
        if (mRoot == null) {
            return;
        }

        // A fresh view is inflated on every call; only the PopupWindow object is reused.
        View popView = View.inflate(mRoot.getContext(), R.layout.pop_version_updata_menu, null);
        // Both buttons call this fragment's onClick, where the mBtnConfirm and mBtnVerCancel cases
        // handle them.
        ICommon.Util.setText(popView, R.id.mBtnConfirm, "清除缓存");// 确定
        ICommon.Util.setOnClick(popView, R.id.mBtnConfirm, this);
        ICommon.Util.setOnClick(popView, R.id.mBtnVerCancel, this);
        Animation menuAnimaIn = AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.fade_in);
        popView.startAnimation(menuAnimaIn);
        // A tap on the popup's own area dismisses it; mPopWin is assigned below before the popup
        // is shown, so it is set by the time this runs.
        popView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWin.dismiss();
            }
        });
        if (mPopWin == null) {
            mPopWin = new PopupWindow(mRoot.getContext());
            mPopWin.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            mPopWin.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
            // A background drawable with focusable and outside-touchable set lets outside taps and
            // the back key dismiss the popup.
            mPopWin.setBackgroundDrawable(new BitmapDrawable());
            mPopWin.setFocusable(true);
            mPopWin.setOutsideTouchable(true);
        }
        mPopWin.setContentView(popView);
        // The popup fills the screen and is anchored to the bottom of the root view.
        mPopWin.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
        mPopWin.update();
    }


    /**
     * 清空缓存操作
     */
    private void clearCach() {
        // Only the download and log directories are emptied, and the success toast does not depend
        // on what the deletes did.
        DataCleanUtil.deleteAllFiles(FileCenter.getDownloadDir());
        DataCleanUtil.deleteAllFiles(FileCenter.getLogDir());
        MyUtil.showSquareToast("清除成功");
    }

    @Override
    public void handleAction(int action, int rspStatus, Object postObj) {
        switch (action) {
            // IC_CheckVer is consumed with no action; every other action goes to the base class.
            case IC_CheckVer:
                break;
            default:
                super.handleAction(action, rspStatus, postObj);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results stop here and never reach PicSelect.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The PicSelect result picks the branch: 0 with mType 0 shows a success toast, while 1 and
        // any other value do nothing.
        int result = mPic.onActivityResult(requestCode, resultCode, data);
        _log("result >>>" + result);
        switch (result) {
            case 0: {
                if (mPic.mType == 0) {
                    showShortToast("设置上课交流区背景图成功~");
                    _log("设置上课交流区背景图成功");
                }
                break;
            }

            case 1: {
                break;
            }
        }
    }

}
