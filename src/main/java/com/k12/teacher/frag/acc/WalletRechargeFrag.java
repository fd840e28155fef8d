/*
 * Lets the user buy a recharge package. It fetches the package list for the current user's mobile
 * number and shows it in a grid with one selected entry. It then starts a payment for that entry
 * through PayController on the "weixin" channel. The selected index mCur drives both the
 * highlighted grid item and the amount and name shown above the grid. When the "data" argument
 * parses as a number, the package id in the "type" argument is paid for automatically in onStart.
 * PayController reports back through onPayStart, onSdkPayStart and onPayResult, and a zero result
 * broadcasts IA_Recharge_Success and calls pop(isBack).
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.RechargeBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.pay.PayController;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.DelayAction;

public class WalletRechargeFrag extends TitleFrag implements IAct , AdapterView.OnItemClickListener , PayController.onPayResultCallback
{
    /**
     * Base id of this page; the request and action codes below are offsets from it, so
     * IA_Recharge_Success is 7103 and IA_SetDefValue is 7104.
     */
    public static final int FID = 7100;

    private static final int Http_Recharge = FID+1;
    private static final int Http_RechargeList = FID+2;
    /**充值  充值成功  充值失败*/
    public static final int IA_Recharge_Success	 = FID+3;
    public static final int IA_SetDefValue = FID+4;

    private RelativeLayout mRlEmpty;
    private GridView mGv;
    /**
     * Gates onClick: while it reports invalid, every click is ignored, including those that would
     * go to super.onClick.
     */
    private DelayAction mDelayAct = new DelayAction();

    private CustomTextView mTvMoney,mTvAllMoney;

    private RechargeAdapter mAdapter;
    /**
     * Index into mList of the selected package; it starts at 0, so the first package is selected
     * once the list loads, and only onItemClick changes it.
     */
    private int mCur = 0;
    private ArrayList<RechargeBean> mList = new ArrayList<>();
    /**
     * Passed to pop after a successful payment.
     */
    private boolean isBack;          // 是否需要返回

    private float mNeedRechargeMoney;   // 需要充值的金额
    /**
     * Package id from the "type" argument; it is non-null only when the "data" argument parsed as
     * a number, and onStart uses it for one automatic payment.
     */
    private String mNeedPkgId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view tree is inflated and set up only once per fragment instance; later calls return
        // the cached mRoot, so initData and its list request do not run again.
        if (mRoot == null)
        {
            mRoot = inflater.inflate(R.layout.frg_wallet_recharge, null);
            setTitleText("账户充值");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView()
    {
        mTvMoney = (CustomTextView) findViewById(R.id.mTvMoney);
        mTvAllMoney = (CustomTextView) findViewById(R.id.mTvAllMoney);
        mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
        mGv = (GridView) findViewById(R.id.mGv);
    }

    private void initData()
    {
        Bundle arg = getArguments();
        String data ;
        if (arg != null)
        {
            isBack = arg.getBoolean("isBack");
            data = arg.getString("data");
            try
            {
                if (!TextUtils.isEmpty(data))
                {
                    // A value that is not a float throws here before mNeedPkgId is set, and the
                    // exception is swallowed, so no automatic payment happens; data "30" gives
                    // 30.0 and keeps the type id.
                    mNeedRechargeMoney = Float.parseFloat(data);
                    mNeedPkgId = arg.getString("type");
                }
            }catch (Exception e){}
        }

        mAdapter = new RechargeAdapter();
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(this);
        // Requested after the adapter is attached, so the response can refresh the grid through
        // notifyDataSetChanged.
        httpRechargeList();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (mNeedPkgId != null)
        {
            // The controller is initialised and this fragment is registered as its result callback
            // before paying, so the payment callbacks reach this page.
            PayController.init(getActivity());
            PayController.setPayResultCallback(this);
            PayController.getInstance().pay(getActivity(), mNeedPkgId, "weixin");
            // The package is paid for once; coming back from the payment app starts no second one.
            mNeedPkgId = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (mDelayAct.invalid()) return;

        switch (v.getId())
        {
            case R.id.mRlEmpty:
                // The empty view is hidden before the retry; the response shows it again if the
                // list is still empty.
                mRlEmpty.setVisibility(View.GONE);
                httpRechargeList();
                break;
            case R.id.btn_cash:  // 去充值
                if (mList.isEmpty()) break;   // no package to pay for
                String id = mList.get(mCur).pkg_id;
                // Pays for the selected package with the controller as it stands, without calling
                // init or registering this fragment as the callback again.
                PayController.getInstance().pay(getActivity(), id, "weixin");

                break;
            case R.id.btn_pay:   // 立即充值

                if (mList.isEmpty()) break;   // no package to pay for
                // From here on every onPause broadcasts IA_Recharge_Success, because this flag is
                // only ever set to true.
                isSendBuySuccess = true;
                PayController.init(getActivity());
                PayController.setPayResultCallback(this);
                String pkg_id = mList.get(mCur).pkg_id;
                PayController.getInstance().pay(getActivity(), pkg_id, "weixin");

                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /** 请求充值列表 */
    private void httpRechargeList()
    {
        // Without a network no request is sent and no progress dialog is opened, so nothing has to
        // be dismissed.
        if (!NetUtil.checkNet(getActivity()))
        {
            showShortToast(R.string.net_error);
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject object = new PTPostObject().addParams("mobile", IUser.Dao.getUser().mobile);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_RechargeList, object, new ObjListNetData<RechargeBean>() {
            @Override
            public void onResponse(NetModel<List<RechargeBean>> response)
            {
                PTDialogProfig.dissMissDialog(getActivity());
                if (response.getErrorcode() == 0)
                {
                    // 刷新界面
                    List<RechargeBean> modelList = response.getModel();
                    if (modelList != null && modelList.size() > 0)
                    {
                        // Appends to mList, which is not cleared before the add.
                        mList.addAll(modelList);
                    }
                    // The empty view appears only when the list is still empty after a successful
                    // response; an error response or a failed request leaves it as it was.
                    if(mList == null || mList.size() == 0)
                    {
                        mRlEmpty.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                }else
                {
                    PTTools.toast(getActivity(),response.getErrormessage());
                }
            }

            @Override
            public void onError(Call request, Exception e, int id)
            {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }

    private class RechargeAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList == null ? null:mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // New rows are inflated and get a ViewHolder stored in the view's tag; recycled
                // rows reuse that holder, so the child lookups run once per row view.
                convertView = View.inflate(parent.getContext(), R.layout.item_wallet_recharge,null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            }else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.update(position);
            return convertView;
        }

        public class ViewHolder
        {
            private CustomTextView mTvTitle ,mTvSubTitle;
            private LinearLayout mRlBg;
            public void init(View v)
            {
                mTvTitle = (CustomTextView) v.findViewById(R.id.mTvTitle);
                mTvSubTitle = (CustomTextView) v.findViewById(R.id.mTvSubTitle);
                mRlBg = (LinearLayout) v.findViewById(R.id.mRlBg);
            }
            public void update(int pos)
            {
                RechargeBean item = mList.get(pos);
                if(item==null)return;
                // The cast keeps only the whole part of recharge_amount for the title.
                int amount = (int)item.recharge_amount;
                mTvTitle.setText("充值"+amount+"币");
                mTvSubTitle.setText("送"+item.gift_amount);
                // Only the row at mCur is enabled, and binding that row also copies its amount and
                // name into the header, so the header follows the selection each time the grid
                // rebinds.
                boolean enable = mCur == pos;
                if(enable)
                {
                    updateUI(item);
                }
                mTvTitle.setEnabled(enable);
                mTvSubTitle.setEnabled(enable);
                mRlBg.setEnabled(enable);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        RechargeBean item = (RechargeBean) parent.getItemAtPosition(position);
        if (item == null) return;
        mCur = position;
        // Rebinding all visible rows moves the enabled state to the new position and, through
        // ViewHolder.update, refreshes the header.
        mAdapter.notifyDataSetChanged();
    }

    private void updateUI(RechargeBean bean)
    {
        // The header shows recharge_amount as it is, not the whole-number form used in the grid
        // titles.
        mTvMoney.setText(""+bean.recharge_amount);
        mTvAllMoney.setText(bean.name);
    }

    /**
     * 支付回调<br>
     * @param result 结果码,0 成功, -1失败, -2 取消
     * @param errorInfo 描述信息
     */
    @Override
    public void onPayResult(int result, String channel, String errorInfo)
    {
        // Loading is hidden for every result code; codes other than 0, -1 and -2 show no toast and
        // keep the page open.
        hideLoading();
        if (result == 0)
        {
            // Listeners receive IA_Recharge_Success before the page calls pop(isBack); a non-empty
            // errorInfo replaces the default success text.
            broadcast(IA_Recharge_Success, 0, null);
            showShortToast(TextUtils.isEmpty(errorInfo) ? "充值成功" : errorInfo);
            pop(isBack);
        } else if (result == -1)
        {
            showShortToast( TextUtils.isEmpty(errorInfo) ? "支付失败，请稍后再试" : errorInfo);
        } else if (result == -2)
        {
            showShortToast( TextUtils.isEmpty(errorInfo) ? "取消支付" : errorInfo);
        }
    }

    @Override
    public void handleAction(int action, int result, Object obj)
    {
        super.handleAction(action, result, obj);
    }

    /**
     * Set only by the btn_pay path, read in onPause, and never reset.
     */
    private boolean isSendBuySuccess;

    @Override
    public void onPayStart(String channel)
    {
        // The loading indicator covers the time until onSdkPayStart or onPayResult, and both of
        // those hide it.
        showLoading(true);
    }

    @Override
    public void onSdkPayStart(String channel)
    {
        hideLoading();
    }

    @Override
    public void onPause()
    {
        // Runs before super.onPause, so the broadcast also goes out for pauses that happen while a
        // payment is still in progress.
        if (isSendBuySuccess) broadcast(IA_Recharge_Success, 0, null);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
