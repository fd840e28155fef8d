/*
 * Shows the teacher's account tab: the profile photo, name, invitation code, certification badge
 * and coin balance, plus rows that open other screens. On first inflation the user cached by
 * IUser.Dao fills the views through updateUI. After that, httpMyInfo fetches the profile from the
 * server, stores it back in IUser.Dao and redraws. It runs on each resume, on a refresh click and
 * on most of the registered local actions. Every click passes through one shared DelayAction gate
 * before it is dispatched by view id.
 */
package com.k12.teacher.frag.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.frag.acc.WalletRechargeFrag;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.StringFormatUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PopView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import okhttp3.Call;

import z.frame.DelayAction;
import z.frame.ICommon;

public class TabAccountFrag extends BaseFm implements IAct, ICommon {

    private RecycleImageView mIvPhoto;
    private TextView mTvName, mTvNum, mTvMoney;
    private CustomTextView mTvType;
    private ImageView mIvArrow;
    private DisplayImageOptions mOptions;
    private UserBean mUserBean;
    /**
     * One instance shared by every click in onClick, which returns early whenever invalid()
     * reports true, so all buttons here are gated together.
     */
    private DelayAction mDelayAct = new DelayAction();
    /**
     * Anchored under mIvArrow when the arrow is tapped; it is built in initData and rebuilt on
     * click if it is null.
     */
    private PopupWindow mPop;
    private TextView attentionTitleLabel,walletSubLabel;

    public static final int FID = 6100;
    /**
     * Derived from FID: 6100 + 1 = 6101.
     */
    public static final int Http_GetInfo = FID + 1;
    /**
     * 6100 + 2 = 6102. It is registered in initData, so posting this action makes handleAction
     * start a silent profile fetch.
     */
    public static final int IA_MyInfo = FID + 2;
    public static final String EvtID = "设置";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in mRoot, so views are looked up and listeners registered only
        // once; later calls return the same view tree.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_tab_account, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        Util.setText(mRoot, R.id.tv_title, "我");
        mIvPhoto = (RecycleImageView) findViewById(R.id.mIvPhoto);
        mTvName = (TextView) findViewById(R.id.mTvName);
        mTvNum = (TextView) findViewById(R.id.mTvNum);
        mTvMoney = (TextView) findViewById(R.id.mTvMoney);
        attentionTitleLabel = (TextView) findViewById(R.id.attentionTitleLabel);
        walletSubLabel = (TextView) findViewById(R.id.walletSubLabel);
        // Hidden from the start; no code in this class shows it again.
        walletSubLabel.setVisibility(View.GONE);
        mTvType = (CustomTextView) findViewById(R.id.mTvType);
        mIvArrow = (ImageView) findViewById(R.id.mIvArrow);
    }

    /**
     * Must run after initView, because it writes to attentionTitleLabel and mIvArrow and then
     * calls updateUI, which uses the views found there.
     */
    private void initData() {
        // Each id registered here reaches handleAction, whose cases match this list.
        registerLocal(ConfirmPaymentFrag.IA_Pay_Success);
        registerLocal(5201);
        registerLocal(4301);
        registerLocal(WalletRechargeFrag.IA_Recharge_Success);
        registerLocal(IA_MyInfo);
        // The locally stored user lets the tab fill in before any network reply arrives; if it is
        // null, updateUI leaves the fields empty.
        mUserBean = IUser.Dao.getUser();
        mOptions = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_my_photo, 300);
        mPop = PopView.initPop(this);
        attentionTitleLabel.setText("我的学生");
        Util.setOnClick(mRoot, R.id.ll_photo, this);
        Util.setOnClick(mRoot, R.id.mRlInfo, this);
        Util.setOnClick(mRoot, R.id.mTvCourse, this);
        Util.setOnClick(mRoot, R.id.mTvCoupon, this);
        Util.setOnClick(mRoot, R.id.mTvWallet, this);
        Util.setOnClick(mRoot, R.id.mTvSetting, this);
        Util.setOnClick(mRoot, R.id.mTvXT, this);
        Util.setOnClick(mRoot, R.id.mTvShare, this);
        Util.setOnClick(mRoot, R.id.mIvArrow, this);
        Util.setOnClick(mRoot, R.id.kefuBtn, this);
        mIvArrow.setVisibility(View.VISIBLE);
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this tab refetches the profile without a progress dialog.
        httpMyInfo(false);
    }

    public void updateUI() {
        // The coupon row is hidden and the badge made visible before the null check, so both
        // happen even with no user loaded.
        Util.setVisible(mRoot, R.id.mRlCoupon, View.GONE);
        mTvType.setVisibility(View.VISIBLE);
        if (mUserBean == null) {
            return;
        }
        String ctype = null;
        int resType = -1;
        // cert_result picks the badge: 0 gives gray "普通", 1 gives yellow "专业", 2 gives red "特约";
        // any other value keeps ctype null and resType -1.
        if (mUserBean.cert_result == 0) {
            ctype = "普通";
            resType = R.drawable.btn_rectangle_gray6;
        } else if (mUserBean.cert_result == 1) {
            ctype = "专业";
            resType = R.drawable.btn_rectangle_yellow2;
        } else if (mUserBean.cert_result == 2) {
            ctype = "特约";
            resType = R.drawable.btn_rectangle_red2;
        }
        mTvType.setText(ctype);
        mTvType.setBackgroundResource(resType);
        mTvNum.setText("邀请码：" + mUserBean.teacher_no);
        mTvName.setText(mUserBean.name);
        mIvPhoto.init(mUserBean.head_img_url, mOptions);
        // The balance goes through StringFormatUtil.formBalance, then the "币" suffix is added.
        mTvMoney.setText(StringFormatUtil.formBalance(mUserBean.balance) + "币");
    }

    @Override
    public void clickRefresh() {
        super.clickRefresh();
        // A user-triggered refresh is the only caller here that asks for the progress dialog.
        httpMyInfo(true);
    }

    @Override
    public void onClick(View v) {
        if (mDelayAct.invalid()) {
            return;
        }
        switch (v.getId()) {
            case R.id.kefuBtn:
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // press call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + GlobaleParms.keFuNum);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.mTvCoupon:
                // Each Builder opens SecondAct hosting the screen chosen by the numeric id, here
                // 7500.
                new Builder(mRoot.getContext(), SecondAct.class, 7500).show();
                break;
            case R.id.mTvWallet:
                new Builder(mRoot.getContext(), SecondAct.class, 4600).show();
                break;
            case R.id.mTvCollect:
                new Builder(mRoot.getContext(), SecondAct.class, 6300).show();
                break;
            case R.id.mTvCourse:
                new Builder(mRoot.getContext(), SecondAct.class, 7600).show();
                break;
            case R.id.mTvSetting:
                new Builder(mRoot.getContext(), SecondAct.class, 5700).show();
                break;
            case R.id.mTvXT:
                // Besides id 10000, this row passes the extra "type" = 1.
                new Builder(mRoot.getContext(), SecondAct.class, 10000)
                        .with("type",1).show();
                break;
            case R.id.mTvShare:
                new Builder(mRoot.getContext(), SecondAct.class, 10300)
                        .show();
                break;
            case R.id.ll_photo://点击头像
                // The photo tap opens a web page in PTSecondAct with fragmentId 4300. The page URL
                // and data "0" travel as one Gson JSON string in the "data" extra.
                String url = GlobaleParms.getWebUrl("tea_fillUserInfor.html?vcType=0");
                JsCallTool.VcJumpModel dataModel = new JsCallTool.VcJumpModel();
                dataModel.setUrl(url);
                dataModel.setData("0");
                Intent webIntent = new Intent(getActivity(), PTSecondAct.class);
                webIntent.putExtra("fragmentId", 4300);
                String webData = PTTools.getGson().toJson(dataModel);
                webIntent.putExtra("data", webData);

                getActivity().startActivity(webIntent);
                break;
            case R.id.mIvArrow:
                // Recreates the popup if it is missing, so showAsDropDown always has a window to
                // show.
                if (mPop == null) {
                    mPop = PopView.initPop(this);
                }
                mPop.showAsDropDown(mIvArrow, 0, 0);
                break;
            default:
                // Ids not handled here go to BaseFm's own click handling.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void handleAction(int action, int arg, Object data) {
        switch (action) {
            // Only redraws from the current mUserBean; no request is made.
            case 5201:
                _log("更新用户UI信息 >>>");
                updateUI();
                break;
            // Payment success, 4301, recharge success and IA_MyInfo all start a silent refetch, so
            // the balance and profile reflect the change.
            case ConfirmPaymentFrag.IA_Pay_Success:
                httpMyInfo(false);
                break;
            case 4301:
                httpMyInfo(false);
                break;
            case WalletRechargeFrag.IA_Recharge_Success:
                httpMyInfo(false);
                break;
            case IA_MyInfo:
                httpMyInfo(false);
                break;
            default:
                super.handleAction(action, arg, data);
                break;
        }

    }

    /**
     * 获取当前用户的个人信息
     */
    public void httpMyInfo(boolean isShowDialog) {
        // With no network it shows a toast and returns before any dialog is opened, so no dialog
        // is left showing.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast("请检查你的网络状况~");
            return;
        }
        // Both the success and error callbacks dismiss the dialog, shown only when asked for.
        if (isShowDialog){
            PTDialogProfig.showProgressDialog(getActivity());
        }
        // A new PTPostObject with no fields set in this method is posted to ContantValue.F_Info.
        PTPostObject postObject = new PTPostObject();
        PTHttpManager.getInstance().postHttpData(ContantValue.F_Info, postObject,
                new ObjNetData<UserBean>() {
                        @Override
                        public void onResponse(NetModel<UserBean> response) {
                            // Dismissed on every reply, including when isShowDialog was false and
                            // no dialog was shown.
                            PTDialogProfig.dissMissDialog(getActivity());
                            // An error code of 0 means success; any other code shows the server's
                            // error message and leaves the current user unchanged.
                            if (response.getErrorcode()==0){
                                UserBean user = response.getModel();
                                if (user != null) {
                                    // If the reply has no token, the stored one is copied in, so
                                    // saveUser does not overwrite the saved token with an empty
                                    // one.
                                    if (TextUtils.isEmpty(user.token)){
                                        user.token = IUser.Dao.getToken();
                                    }
                                    mUserBean = user;
                                    IUser.Dao.saveUser(mUserBean);
                                }
                                // Runs even when the model is null, which redraws from the
                                // previous mUserBean.
                                updateUI();
                            }else {
                                PTTools.toast(getActivity(),response.getErrormessage());
                            }
                        }
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a transport failure the dialog is closed and a toast shown;
                            // mUserBean and the views stay as they were.
                            PTDialogProfig.dissMissDialog(getActivity());
                            PTTools.toast(getActivity(),"网络错误");
                        }
                    });
    }
}
