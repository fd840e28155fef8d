/*
 * Shows the teacher's coupons as a paged pull-to-refresh list and lets one be picked. initData
 * reads a scene value from the arguments and requests page 1. httpCoupon posts a page request of
 * 20 items, and its callback merges the reply into mList, which the adapter reads directly.
 * Pull-to-refresh restarts at page 1, and load-more asks for the page after mCurrPage. Tapping a
 * coupon broadcasts it as IA_Coupon and pops this fragment; rows whose scene equals the argument's
 * scene are highlighted.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.CouponBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.DelayAction;

public class MyCouponFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener, AdapterView.OnItemClickListener {

    public static final int FID = 7500;   // 我的优惠券
    /**
     * Action code sent with the chosen CouponBean as its object and 0 as its argument.
     */
    public static final int IA_Coupon = FID + 2;   // 返回优惠券,CouponBean
    private static final int Http_Coupon = FID + 1;   // 获取优惠券列表

    public static final int FIRST_PAGE = 1;   // 第一页
    private CouponAdapter mAdapter;   // 优惠券列表适配器

    private PullRefreshListView mLv;
    private RelativeLayout mRlEmpty;
    private CustomTextView mTvError;
    private DelayAction mDelayAct = new DelayAction();
    /**
     * Last page that loaded successfully; starts at 1 and is put back to 1 by a refresh.
     */
    private int mCurrPage = FIRST_PAGE;
    private ArrayList<CouponBean> mList = new ArrayList<>();

    /**
     * Scene from the "type" argument, or -1 when it is absent; each row compares it with its
     * coupon's coupon_scene to pick the colour of its left block.
     */
    private int mType;   // 场景

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and returned again on later calls, so view lookup, list
        // wiring and the first request run only the first time.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_coupon, null);
            setTitleText("我的优惠券");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mLv = (PullRefreshListView) findViewById(R.id.mLv);
        mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
        mTvError = (CustomTextView) findViewById(R.id.mTvError);
    }

    private void initData() {
        Bundle args = getArguments();
        // With no arguments the adapter and listeners are never set and no request is sent.
        if(args == null) {
            return;
        }

        mType = args.getInt("type", -1);
        mAdapter = new CouponAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setCanRefresh(true);
        mLv.setPullRefreshListener(this);
        mLv.setEmptyView(mRlEmpty);
        mLv.setOnItemClickListener(this);

        httpCoupon(FIRST_PAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the empty view hides it and asks for page 1 again.
            case R.id.mRlEmpty:
                mRlEmpty.setVisibility(View.INVISIBLE);
                httpCoupon(FIRST_PAGE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void updateUI() {
        // The message is chosen from the list size alone: with no coupons it says there are none,
        // otherwise it says loading failed and offers a retry.
        mTvError.setText(mList.size() == 0 ? "暂无优惠券" : "获取数据失败，点击重试");

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the parent lets the list map the row position to its item; the
        // instanceof check ignores any row whose item is not a coupon.
        Object target = parent.getItemAtPosition(position);
        if(target instanceof CouponBean) {
            broadcast(IA_Coupon, 0, target);
            pop(true);
        }
    }

    private void httpCoupon(final int pageno) {
        // Without a network connection a toast is shown and the pull-refresh indicator completed.
        if(!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            mLv.onComplete();
            return;
        }

        // Every reply, success or error, dismisses this dialog and completes the refresh
        // indicator.
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject targetObj = new PTPostObject()
                .addParams("pagesize", 20)
                .addParams("pageno", pageno);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_Coupon, targetObj,new ObjListNetData<CouponBean>(){


            @Override
            public void onResponse(NetModel<List<CouponBean>> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();

                if(response.getErrorcode() == 0){
                    List<CouponBean> listData = response.getModel();
                    // Only a first-page reply replaces the list, so a pull-to-refresh does not
                    // append duplicates, and an empty first page empties it.
                    if(pageno == FIRST_PAGE){
                        mList.clear();
                    }
                    // The page counter moves only with a page that loaded.
                    mCurrPage = pageno;
                    // A null or empty page adds nothing; if it was page 1 the list stays empty and
                    // the empty view takes over.
                    if(listData != null && listData.size() > 0) {
                        mList.addAll(listData);
                    }

                    updateUI();
                }else{
                    // On a nonzero error code the list and mCurrPage keep their old values.
                    PTTools.toast(getActivity(),response.getErrormessage());

                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Re-evaluates the empty-view text from whatever mList already holds.
                updateUI();
                PTTools.toast(getActivity(),"网络错误");
                mLv.onComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Because the counter is reset before the reply arrives, a load-more sent in between asks
        // for page 2.
        mCurrPage = FIRST_PAGE;
        httpCoupon(FIRST_PAGE);
    }

    /**
     * Asks for the page after the last one loaded; the counter moves when it arrives.
     */
    @Override
    public void onLoadMore() {
        // Example: with pages 1 and 2 loaded, mCurrPage is 2, so page 3 is requested; if that
        // fails, mCurrPage stays 2 and the next load-more asks for page 3 again.
        httpCoupon(mCurrPage + 1);
    }

    public class CouponAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row gets a ViewHolder stored in its tag, a reused row takes
            // its holder back from the tag, and update then rebinds it to the current position.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_coupon, null);
                holder = new ViewHolder();
                holder.init(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.update(position);
            return convertView;
        }

        public class ViewHolder {
            private LinearLayout mLlLeft;
            private CustomTextView mTvMoney;
            private CustomTextView mTvTitle;
            private CustomTextView mTvTime;
            private CustomTextView mTvSubTitle;

            public void init(View item) {
                mTvMoney = (CustomTextView) item.findViewById(R.id.mTvMoney);
                mTvTitle = (CustomTextView) item.findViewById(R.id.mTvTitle);
                mTvTime = (CustomTextView) item.findViewById(R.id.mTvTime);
                mTvSubTitle = (CustomTextView) item.findViewById(R.id.mTvSubTitle);
                mLlLeft = (LinearLayout) item.findViewById(R.id.mLlLeft);
            }

            public void update(int index) {
                CouponBean bean = mList.get(index);
                if(bean == null) {
                    return;
                }

                // Example: opened with type 2, a coupon with coupon_scene 2 gets the yellow block
                // and one with scene 1 gets gray; with no type argument (-1), rows are gray unless
                // a coupon's scene is -1.
                int colorId = mType == bean.coupon_scene ? R.color.yellow_FF6F0F : R.color.gray_e0e0e0;
                mLlLeft.setBackgroundColor(mRoot.getResources().getColor(colorId));
                mTvMoney.setText(bean.coupon_content);
                mTvTitle.setText(bean.coupon_type_text);
                // Shows the validity period as start date, 至, end date, 有效.
                mTvTime.setText(bean.start_date + " 至 " + bean.end_date + " 有效");
                mTvSubTitle.setText(bean.from);
            }

        }
    }
}
