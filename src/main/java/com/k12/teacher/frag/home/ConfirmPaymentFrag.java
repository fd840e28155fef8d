/*
 * Confirms payment for a course and sends it to the payment endpoint. The arguments give the
 * title, type, price, id, an optional free code and a display mode, and updateUI renders the
 * title, the balance and the price after any chosen coupon. The pay button either opens the
 * password entry screen, whose IA_Password result comes back to handleAction and triggers httpPay,
 * or, when the free-code option is selected, calls httpPay directly. The coupon and free-code
 * screens also report back through handleAction. A successful payment pops this screen and
 * broadcasts a success action chosen by the display mode.
 */
package com.k12.teacher.frag.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.k12.teacher.R;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.acc.CouponBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.acc.MyCouponFrag;
import com.k12.teacher.frag.login.ForgetPwdFrag;
import com.k12.teacher.pay.InputPayPwdFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PTView.PTDialogView;
import com.k12lib.afast.utils.NetUtil;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

public class ConfirmPaymentFrag extends TitleFrag {
    public static final int FID = 8100;

    public static final int IA_Pay_Success=FID+1;
    private static final int Http_Pay = FID + 1;
    public static final int IA_PayDown_Success=FID+2;

    /**
     * Argument keys read in initData; the display mode uses the literal key "type".
     */
    public static String kCourseTitle = "title";
    public static String kCourseType = "courseType";
    public static String kCourseMoney = "money";
    public static String kCourseId = "courseId";
    public static String kFreeCode = "freeCode";
    private String mCourseTitle, mCourseId;
    private int mCourseType;
    private double mCourseMoney;
    private CustomTextView mTvTitle, mTvPendingPayment, mTvCoupon, mTvMoney,mTvCost,mTvTitleHide;
    private String mPassword;
    private CouponBean mCouponBean;
    /**
     * The code sent when paying by free code; it may come from the arguments or later from
     * FreeCodeFrag.
     */
    private String mFreeCode = null;
    /**
     * Display mode: 0 gives the confirm-payment layout without the per-play cost row, and any
     * other value gives the pay-per-play layout with that row.
     */
    private int mType = 0;
    /**
     * Course type values compared against mCourseType; here only TYPE_MIRCLASS enables the choice
     * between wallet and free code.
     */
    public static int TYPE_1V1CLASS = 2;
    public static int TYPE_FIGHTCLASS = 3;
    public static int TYPE_MIRCLASS = 4;
    public static int TYPE_XTCLASS = 5;
    private RadioButton mRbtnWallet,mRbtnCode;
    public static final int PAY_TYPE_PWD = 0;
    public static final int PAY_TYPE_CODE = 1;
    /**
     * Payment route, kept in step with the radio buttons by setRadioButton: PAY_TYPE_PWD (0) needs
     * a password and PAY_TYPE_CODE (1) needs a free code. It starts at 0, so payment goes by
     * wallet password unless the free-code option is picked.
     */
    private int mPayType=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mRoot, so initView and initData run only once per
        // instance.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_home_confirmpayment, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mTvTitle = (CustomTextView) findViewById(R.id.mTvTitle);
        mTvPendingPayment = (CustomTextView) findViewById(R.id.mTvPendingPayment);
        mTvCoupon = (CustomTextView) findViewById(R.id.mTvCoupon);
        mTvMoney = (CustomTextView) findViewById(R.id.mTvMoney);
        mTvCost = (CustomTextView) findViewById(R.id.mTvCost);
        mTvTitleHide = (CustomTextView) findViewById(R.id.mTvTitleHide);
        mRbtnWallet= (RadioButton) findViewById(R.id.mRbtnWallet);
        mRbtnCode= (RadioButton) findViewById(R.id.mRbtnCode);
    }

    private void initData() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }
        // Registers the three action ids that handleAction switches on; without arguments none of
        // them are registered.
        registerLocal(FreeCodeFrag.IA_FREECODE);
        registerLocal(InputPayPwdFrag.IA_Password);
        registerLocal(MyCouponFrag.IA_Coupon);
        mCourseTitle = bundle.getString(kCourseTitle);
        // A missing course type becomes -1, which httpPay rejects before sending; a missing price
        // becomes 0.
        mCourseType = bundle.getInt(kCourseType, -1);
        mCourseMoney = bundle.getDouble(kCourseMoney, 0);
        mCourseId = bundle.getString(kCourseId);
        mFreeCode = bundle.getString(kFreeCode);
        mType = bundle.getInt("type", 0);
        updateUI();
    }

    private void updateUI() {
        setTitleText(mType == 0 ? "确认支付" : "付费播放");
        if (mType == 0) {
            mTvTitleHide.setText("辅导课题");
            ICommon.Util.setVisible(mRoot, R.id.mRlCost, View.GONE);
        } else {
            mTvTitleHide.setText("课堂名称");
            ICommon.Util.setVisible(mRoot, R.id.mRlCost, View.VISIBLE);
            mTvCost.setText(mCourseMoney + " 币/次");
        }
        // The balance is formatted to one decimal place, so 12.345 is shown as "12.3".
        UserBean bean = IUser.Dao.getUser();
        mTvTitle.setText(mCourseTitle);
        mTvMoney.setText("余额: " + String.format("%1$.1f", bean.balance));
        // The discounted price is for display only: the request sends just the coupon id and no
        // amount.
        double num = mCourseMoney;
        if (mCouponBean != null) {
            mTvCoupon.setText(mCouponBean.coupon_content);
            // coupon_type is parsed from a string. Type 1 subtracts coupon_amount. Type 2 treats
            // the amount as tenths of the price, so 100 with amount 8 becomes 80. Type 3 makes the
            // course free. Any other value leaves the price unchanged.
            switch (Integer.parseInt(mCouponBean.coupon_type)) {
                case 1:
                    num -= mCouponBean.coupon_amount;
                    break;
                case 2:
                    num = num * mCouponBean.coupon_amount / 10;
                    break;
                case 3:
                    num = 0.0;
                    break;
                default:
                    break;
            }
            // A flat discount larger than the price is floored at zero: a price of 50 with a
            // discount of 80 shows "0.0币", not -30.
            if (num < 0) {
                num = 0.0;
            }
            mTvPendingPayment.setText(num + "币");
        } else {
            mTvCoupon.setText("无可用");
            mTvPendingPayment.setText(mCourseMoney + "币");
        }
        // Only this course type makes the divider and the free-code row visible and attaches
        // listeners to the two radio buttons.
        if(mCourseType == TYPE_MIRCLASS){
            ICommon.Util.setVisible(mRoot,R.id.ll_line,View.VISIBLE);
            ICommon.Util.setVisible(mRoot,R.id.rl_freecode,View.VISIBLE);
            mRbtnWallet.setOnClickListener(this);
            mRbtnCode.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnPay://调用支付接口
                // A wallet payment cannot be sent yet: the password screen opens, and httpPay runs
                // when its result arrives in handleAction.
                if(mPayType==0){
                    new BaseFragment.Builder(this, new InputPayPwdFrag()).add();
                }else{
                    httpPay();
                }
                break;
            case R.id.mRlCoupon:
                new BaseFragment.Builder(this, new MyCouponFrag()).with("type", mCourseType).add();
                break;
            case R.id.mRbtnWallet:
            case R.id.rl_wallet:
                setRadioButton(0);
                break;
            case R.id.mRbtnCode:
            case R.id.rl_freecode:
                // Selecting the code option also opens FreeCodeFrag; its code arrives through
                // IA_FREECODE, but payment waits for the pay button.
                setRadioButton(1);
                new BaseFragment.Builder(this, new FreeCodeFrag()).show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
    /**
     * Sets both buttons explicitly so exactly one stays checked and mPayType matches the visible
     * choice.
     */
    private void setRadioButton(int type){
        if(type ==0){
            mPayType = 0;
            mRbtnWallet.setChecked(true);
            mRbtnCode.setChecked(false);
        }else{
            mPayType = 1;
            mRbtnWallet.setChecked(false);
            mRbtnCode.setChecked(true);
        }
    }
    public void httpPay() {
        Context context = getActivity();
        if (!NetUtil.checkNet(context)) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        // The checks run in order, and the first failure shows a toast and stops, so the progress
        // dialog opens only for a complete request.
        if (mCourseType < 0) {
            showShortToast("课程类型不能为空");
            return;
        }
        if (TextUtils.isEmpty(mCourseId)) {
            showShortToast("课程ID不能为空");
            return;
        }
        if (mPayType==0 && TextUtils.isEmpty(mPassword)) {
            showShortToast("密码不能为空");
            return;
        }
        if(mPayType == 1 && TextUtils.isEmpty(mFreeCode)){
            showShortToast("免费码不能为空");
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        // "is_xt_play" is sent as "yes" on every payment request, whatever the route.
        PTPostObject object = new PTPostObject().addParams("course_type", mCourseType)
                .addParams("course_id", mCourseId).addParams("is_xt_play", "yes");
        // Exactly one credential is sent: the password for route 0 or the free code for route 1.
        if(mPayType == 0) {
            object.addParams("password", mPassword);
        }
        if(mPayType == 1){
            object.addParams("free_code", mFreeCode);
        }
        if (mCouponBean != null) {
            object.addParams("coupon_id", mCouponBean.coupon_id);
        }
        PTHttpManager.getInstance().postHttpData(ContantValue.F_payXt, object, new ObjNetData<Object>() {
            @Override
            public void onResponse(NetModel<Object> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    showShortToast("支付成功");
                    // The screen is popped before the broadcast; mode 0 sends IA_Pay_Success and
                    // any other mode sends IA_PayDown_Success.
                    pop(true);
                    if (mType == 0) {
                        BaseFragment.broadcast(IA_Pay_Success, 0,null);
                    } else {
                        BaseFragment.broadcast(IA_PayDown_Success, 0,null);
                    }
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                    if(model.getErrorcode()==3008){// 密码错误进入
                        // The alert is set not cancelable. Each of its buttons dismisses it and
                        // then opens either a fresh password screen, which leads back into
                        // httpPay, or the password recovery screen with type 1.
                        final  PTDialogView alert=new PTDialogView(getActivity());
                        alert.setCancelable(false);
                        View view = getActivity().getLayoutInflater().inflate(R.layout.pay_pw_error_alert,null);
                        Button goBackEdit = (Button) view.findViewById(R.id.goBackEdit);
                        Button goCheckBtn = (Button) view.findViewById(R.id.goCheckBtn);
                        goBackEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                new BaseFragment.Builder(ConfirmPaymentFrag.this, new InputPayPwdFrag()).add();
                            }
                        });
                        goCheckBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                new BaseFragment.Builder(ConfirmPaymentFrag.this, new ForgetPwdFrag()).with("type",1).show();
                            }
                        });
                        alert.showDialog(view);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }


    @Override
    public void handleAction(int what, int arg, Object msg) {
        switch (what) {
            case InputPayPwdFrag.IA_Password:
                // Stores the entered password and pays at once; the stored value is reused if
                // httpPay runs again.
                mPassword = (String) msg;
                httpPay();
                break;
            case MyCouponFrag.IA_Coupon:
                mCouponBean = (CouponBean) msg;
                if (mCouponBean == null) {
                    return;
                }
                // A non-null coupon redraws the screen, so the coupon text and the discounted
                // price update together.
                updateUI();
                break;
            case FreeCodeFrag.IA_FREECODE: // 免费码
                _log("免费码 >>> " + msg);
                // Only stores the code, replacing any code from the arguments; payment is not
                // started here.
                mFreeCode = (String) msg;
                break;
            default:
                super.handleAction(what, arg, msg);
                break;
        }
    }
}
