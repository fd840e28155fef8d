/*
 * Shows the paid-download screen and confirms the payment with the server. The view is inflated
 * once and reused. A tap on the coupon row opens MyCouponFrag, and a tap on the pay button runs
 * httpPay. httpPay checks the network, shows a progress dialog and posts to
 * ContantValue.F_ConfirmPay. On error code 0 the screen closes and IA_DownPay is broadcast;
 * otherwise the server's message is shown.
 */
package com.k12.teacher.frag.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.acc.MyCouponFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;

import okhttp3.Call;

import z.frame.BaseFragment;

/**
 * 下载付费
 */
public class PayDownFrag extends TitleFrag {

    public static final int FID = 8900;
    /**
     * Broadcast with argument 0 and no payload once the server reports error code 0 for the
     * payment.
     */
    public static final int IA_DownPay = 8902; //下载付款结果
    private CustomTextView mTvPendingPayment;
    private CustomTextView mTvCoupon;
    private CustomTextView mTvCourse;
    private CustomTextView mTvCost;
    private static final int Http_Pay = 8901; //请求支付


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call; later calls return the cached mRoot, so title and setup
        // run once per fragment instance.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_school_down, null);
            setTitleText("下载付费");
            initView();
            initData();
        }
        return mRoot;
    }


    private void initView() {

    }

    private void initData() {

    }

    private void updateUI() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRlCoupon: //优惠券
                new BaseFragment.Builder(this, new MyCouponFrag()).show();
                // The click is also passed on to TitleFrag after the coupon list is opened.
                super.onClick(v);
                break;
            case R.id.mBtnPay://立即付款
                httpPay();
                break;
            default:
                super.onClick(v);
        }
    }


    /**
     * 支付操作
     */
    public void httpPay() {
        // Returns before the dialog is shown, so a missing network leaves nothing to dismiss.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject postObject = new PTPostObject();
        PTHttpManager.getInstance().postHttpData(ContantValue.F_ConfirmPay, postObject, new ObjNetData() {
            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }

            @Override
            public void onResponse(NetModel response) {
                // Both callbacks dismiss first, so the dialog closes whatever the result.
                PTDialogProfig.dissMissDialog(getActivity());
                //支付
                if (response.getErrorcode() == 0) {
                    // Any non-zero code keeps this screen open and shows the server's message
                    // instead.
                    pop(true);
                    BaseFragment.broadcast(IA_DownPay, 0, null);
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }
        });

    }


}
