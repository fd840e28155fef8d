/*
 * Shows the teacher's wallet balance, total income, total expense and invite code, and routes taps
 * to income/expense lists, recharge, password and withdrawal screens. Account data comes from
 * httpWallet. It runs from initData on first inflation, again on every onResume, and whenever a
 * recharge-success local action arrives through handleAction. A withdrawal tap first asks the
 * server whether cashing out is allowed, and the reply picks which screen to open. mBean holds the
 * latest account data and is read by both updateUI and the invite-code button.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.acc.CanCash;
import com.k12.teacher.bean.acc.WalletBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.StringFormatUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.DelayAction;
import z.frame.JsonTree;

/***
 * 我的钱包
 *
 *
 */

public class WalletFrag extends BaseFm implements IAct {
    /**
     * Numeric identifier for this fragment.
     */
    public static final int FID = 4600;
    private static final int Http_QueryAccountInfo = 4601;
    private static final int Http_QueryCanCash = 4602;
    private DelayAction mDelayAct = new DelayAction();

    // 余额
    private CustomTextView mTvMoney;
    // 总收入
    private CustomTextView mTvIncome;
    // 总支出
    private CustomTextView mTvDefray;

    private TextView isInviteLabel;

    /**
     * Latest account data. It is null until a request with error code 0 returns, and is replaced
     * by each later success.
     */
    private WalletBean mBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, title, view lookup and the first request happen only when no root view exists
        // yet.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_wallet, null);
            setTitleText("我的钱包");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mTvMoney = (CustomTextView) findViewById(R.id.mTvMoney);
        mTvIncome = (CustomTextView) findViewById(R.id.mTvIncome);
        mTvDefray = (CustomTextView) findViewById(R.id.mTvDefray);
        isInviteLabel = (TextView) mRoot.findViewById(R.id.isInviteLabel);
    }

    private void initData() {
        // Subscribing here is what makes handleAction receive IA_Recharge_Success, so the balance
        // refreshes after a recharge.
        registerLocal(WalletRechargeFrag.IA_Recharge_Success);
        // 网络请求
        httpWallet();
    }

    private void updateUI() {
        // Guards against a success response without a model: nothing is updated, and only a log
        // line is written.
        if (mBean == null) {
            _log("mBean >>> null");
            return;
        }

        mTvMoney.setText(StringFormatUtil.formBalance(mBean.balance));
        mTvIncome.setText(StringFormatUtil.formBalance(mBean.total_income));
        mTvDefray.setText(StringFormatUtil.formBalance(mBean.total_expense));
        // The invite label is written only when a code exists, so otherwise it keeps whatever text
        // it already shows.
        if (!PTTools.isEmptyStr(mBean.invite_code)) {
            isInviteLabel.setText(mBean.invite_code);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the fragment returns to the foreground. On first display this runs
        // right after the request from initData, so two account requests are sent.
        httpWallet();
    }

    @Override
    public void onClick(View v) {
        // Every click passes through this gate first, including the back button, so a click it
        // rejects opens nothing.
        if (mDelayAct.invalid()) {
            return;
        }

        switch (v.getId()) {
            case R.id.mTvIncomeList:
            case R.id.ll_income:
                new BaseFragment.Builder(mRoot.getContext(),
                        SecondAct.class, 6900)
                        .show();
                break;
            case R.id.mTvDefrayList:
            case R.id.ll_defray:
                // Opens the same 6900 screen as the income entries, but with type 1.
                new BaseFragment.Builder(mRoot.getContext(),
                        SecondAct.class, 6900)
                        .with("type", 1)
                        .show();
                break;

            case R.id.mTvWx:
                httpQueryCanCash();
                break;

            case R.id.mTvRecharge:
                // 7100 is also the screen opened for an inactive withdrawal account in
                // httpQueryCanCash.
                new BaseFragment.Builder(mRoot.getContext(),
                        SecondAct.class, 7100)
                        .show();
                break;

            case R.id.mTvPwd:
                // 7300 equals WalletPwdFrag.FID.
                new BaseFragment.Builder(mRoot.getContext(),
                        SecondAct.class, 7300)
                        .show();
                break;

            case R.id.tv_left:
                pop(true);
                break;

            case R.id.userCodeBtn:
                // Once an invite code is known, this button does nothing. Code entry is offered
                // only when no account data is loaded or the code is empty.
                if (mBean != null && !PTTools.isEmptyStr(mBean.invite_code)) {
                    return;
                }
                new BaseFragment.Builder(getSelf(), new InputInviteCodefrg()).show();
                break;

            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * 钱包信息
     */
    private void httpWallet() {
        // Without a network connection it shows a toast and sends no request, so mBean and the
        // labels keep their old values.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject lPtPostObject = new PTPostObject();
        this.getHttpManager().postHttpData(ContantValue.F_QueryAccountInfo, lPtPostObject,
                new ObjNetData<WalletBean>() {

                    @Override
                    public void onResponse(NetModel<WalletBean> response) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        // Error code 0 stores the model and redraws. Any other code shows the
                        // server message and keeps the previous mBean.
                        if (response.getErrorcode() == 0) {
                            mBean = response.getModel();
                            updateUI();
                        } else {
                            PTTools.toast(getActivity(), response.getErrormessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        PTTools.toast(getActivity(), "网络错误");
                    }
                });

    }

    /**
     * 是否可以提现
     */
    private void httpQueryCanCash() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject lPtPostObject = new PTPostObject();
        // Sent through the PTHttpManager singleton rather than this fragment's getHttpManager.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryCanCash, lPtPostObject,
                new ObjNetData<CanCash>() {

                    @Override
                    public void onResponse(NetModel<CanCash> response) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        // A non-zero error code only closes the dialog; no message is shown.
                        if (response.getErrorcode() == 0) {
                            CanCash cash = response.getModel();
                            // A success without a model opens WxSubscriptionFrag. Otherwise status
                            // decides: 0 opens the cash-out screen with the whole reply as JSON, 1
                            // reports a zero withdrawable amount, and any other value asks for a
                            // pre-charge.
                            if (cash != null) {
                                if (cash.status == 0) {
                                    new BaseFragment.Builder(WalletFrag.this, new WalletWXCashFrag())
                                            .with("data", JsonTree.toJSONString(cash))
                                            .show();
                                } else if (cash.status == 1) {
                                    showShortToast("你可提现的金额为0");
                                } else {
                                    showShortToast("您的提现账户未激活，请先预充1元钱");
                                    // Opens the recharge screen, passing the required amount as
                                    // "data" and the package id as "type".
                                    new BaseFragment.Builder(mRoot.getContext(),
                                            SecondAct.class, 7100)
                                            .with("data", cash.need_recharge_money)
                                            .with("type",cash.need_pkg_id)
                                            .show();
                                }
                            } else {
                                new BaseFragment.Builder(WalletFrag.this, new WxSubscriptionFrag())
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only closes the dialog, with no toast.
                        PTDialogProfig.dissMissDialog(getActivity());
                    }
                });
    }

    @Override
    public void handleAction(int actionFlag, int arg1, Object data) {
        // Any other action goes to the base class.
        switch (actionFlag) {
            case WalletRechargeFrag.IA_Recharge_Success:
                httpWallet();
                break;
            default:
                super.handleAction(actionFlag, arg1, data);
                break;
        }
    }

}
