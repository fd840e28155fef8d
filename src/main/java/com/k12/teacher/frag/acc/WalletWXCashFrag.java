/*
 * Cash-out screen. It parses the payable amount from a JSON argument into CanCash, shows it, and
 * when the button is pressed posts that whole amount to the cash-submit endpoint. On success it
 * broadcasts the same action id that recharge uses, so screens that reload after a recharge reload
 * here too, and then it closes.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.CanCash;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import okhttp3.Call;
import z.frame.ICommon;
import z.frame.JsonTree;

/**
 * 微信提现: the amount the wallet can pay out ("data", the CanCash as JSON); the button asks for
 * it (T/cashSubmit) and the wallet reloads, on the same broadcast as after a recharge.
 */
public class WalletWXCashFrag extends BaseFm {
    public static final int FID = 7000;
    /**
     * An alias of the recharge action id, so listeners cannot tell a cash-out from a recharge by
     * the id.
     */
    public static final int IA_WalletChanged = WalletRechargeFrag.IA_Recharge_Success;
    private CanCash mCash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_wallet_wx_cash, null);
            setTitleText("提现");
            Bundle b = getArguments();
            // With no arguments mCash stays null; the screen shows 0 and the button is refused in
            // cash().
            mCash = b == null ? null : JsonTree.getObject(b.getString("data"), CanCash.class);
            ICommon.Util.setText(mRoot, R.id.mTvMoney, (mCash == null ? 0 : mCash.cash_money) + "币");
            findViewById(R.id.mBtnCash).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtnCash) {
            cash();
        } else {
            super.onClick(v);
        }
    }

    private void cash() {
        // Zero, negative or missing amounts are refused before any request; the amount cannot be
        // edited, so the request always asks for the full cash_money.
        if (mCash == null || mCash.cash_money <= 0) {
            showShortToast("你可提现的金额为0");
            return;
        }
        PTPostObject params = new PTPostObject();
        params.addParams("cash_money", String.valueOf(mCash.cash_money));
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_CashSubmit, params, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Only errorcode 0 broadcasts and closes; any other code leaves the screen open
                // with the gateway's message.
                if (model.getErrorcode() == 0) {
                    PTTools.toast(getActivity(), "提现申请已提交");
                    // Listeners are told before this screen closes.
                    broadcast(IA_WalletChanged, 0, null);
                    pop(true);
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
}
