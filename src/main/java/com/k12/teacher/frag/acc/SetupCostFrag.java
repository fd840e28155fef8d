/*
 * Lets the user view and change two course fee scales: course type 1, the real-time course, and
 * course type 2, the booked course. httpQuery loads both values from the server into mDRealCost
 * and mDSubCost and copies each into a summary label and an edit field. Typing in a field, or
 * using the plus and minus buttons, which write into the field, updates the int value and switches
 * the matching confirm button to its highlighted background. A confirm tap sends that single value
 * with course_type 1 or 2 through httpSubmit, and both requests show a progress dialog that their
 * callbacks dismiss.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomButton;
import com.k12.teacher.view.CustomEditText;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;

import java.util.Map;

import okhttp3.Call;

public class SetupCostFrag extends TitleFrag {
    public static final int FID = 10400;

    private CustomTextView mTvRealtimeMoney, mTvSubMoney, mTvRealCost, mTvSubCost;
    private CustomButton mBtnRealtimeConfirm, mBtnSubConfirm;
    private CustomEditText mEtRealCost, mEtSubCost;
    /**
     * Both start at 1 until the query response replaces them; the watchers and the plus and minus
     * buttons change them, and httpSubmit sends them.
     */
    private int mDRealCost = 1, mDSubCost = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_acc_setupcost, null);
            setTitleText("调整课程费用");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mTvRealtimeMoney = (CustomTextView) findViewById(R.id.mTvRealtimeMoney);
        mTvSubMoney = (CustomTextView) findViewById(R.id.mTvSubMoney);
        mTvRealCost = (CustomTextView) findViewById(R.id.mTvRealCost);
        mTvSubCost = (CustomTextView) findViewById(R.id.mTvSubCost);
        mBtnRealtimeConfirm = (CustomButton) findViewById(R.id.mBtnRealtimeConfirm);
        mBtnSubConfirm = (CustomButton) findViewById(R.id.mBtnSubConfirm);
        mEtRealCost = (CustomEditText) findViewById(R.id.mEtRealCost);
        mEtSubCost = (CustomEditText) findViewById(R.id.mEtSubCost);
    }

    private void initData() {
        httpQuery();
        // Both confirm buttons start gray; updateBtn with 1 switches one to the highlighted yellow
        // background.
        updateBtn(mBtnRealtimeConfirm, 0);
        updateBtn(mBtnSubConfirm, 0);
        mEtRealCost.addTextChangedListener(mRealCostTextWatcher);
        mEtSubCost.addTextChangedListener(mSubCostTextWatcher);
    }

    /**
     * 实时课程
     */
    TextWatcher mRealCostTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // A cleared field keeps the previous value and labels, so a confirm tap still sends
            // the last valid number.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            try {
                // Parsed as a double, then truncated: "12.7" gives 12 and "-3" gives -3.
                // Non-numeric text throws, the exception is caught, and the old value stays.
                mDRealCost = (int) Double.parseDouble(content);
                updateRealitimeUI();
                updateBtn(mBtnRealtimeConfirm, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 预约课程
     */
    TextWatcher mSubCostTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // Same rule as the real-time field: empty text keeps the previous mDSubCost.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            try {
                // Same truncation as the real-time field; for example "5.9" becomes 5.
                mDSubCost = (int) Double.parseDouble(content);
                updateSubscribeUI();
                updateBtn(mBtnSubConfirm, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateRealitimeUI() {
        mTvRealCost.setText(mDRealCost + "");
    }

    private void updateSubscribeUI() {
        mTvSubCost.setText(mDSubCost + "");
    }

    /**
     * An s of 0 gives the gray background and any other value gives yellow; the text color is the
     * same in both cases.
     */
    private void updateBtn(CustomButton btn, int s) {
        if (s == 0) {
            btn.setTextColor(mRoot.getResources().getColor(R.color.selector_greenbtn_white));
            btn.setBackgroundResource(R.drawable.selector_gray_btn);
        } else {
            btn.setTextColor(mRoot.getResources().getColor(R.color.selector_greenbtn_white));
            btn.setBackgroundResource(R.drawable.selector_yellow_btn);
        }
    }

    /**
     * 费用的获取
     */
    public static final int Http_Query = 10401;

    public void httpQuery() {
        // When offline, a toast is shown and no request is sent.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject postObj = new PTPostObject();
        PTHttpManager.getInstance()
                .postHttpData(ContantValue.F_QueryCourseFeeConfig, postObj, new ObjNetData<Object>() {

                    @Override
                    public void onResponse(NetModel<Object> response) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        if (response.getErrorcode() == 0) {
                            // The model is cast to a string map, and both fee keys must hold
                            // integer strings for parseInt.
                            Map<String, String> result = (Map<String, String>) response.getModel();
                            mDRealCost = Integer.parseInt(result.get("jsw_fee_scale"));
                            mDSubCost = Integer.parseInt(result.get("yyw_fee_scale"));
                            mTvRealtimeMoney.setText(mDRealCost + "");
                            // This setText fires mRealCostTextWatcher when it is attached, which
                            // also updates mTvRealCost and highlights the real-time confirm
                            // button.
                            mEtRealCost.setText(mDRealCost + "");
                            mTvSubMoney.setText(mDSubCost + "");
                            // The same watcher effect applies here to mTvSubCost and the booked
                            // confirm button.
                            mEtSubCost.setText(mDSubCost + "");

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
     * 费用的更改
     */
    public static final int Http_Submit = 10402;

    public void httpSubmit(int courseType) {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        // courseType 1 sends mDRealCost; any other value, including 2, sends mDSubCost.
        int scale = 0;
        switch (courseType) {
            case 1: // 实时课程
                scale = mDRealCost;
                break;
            default: // 预约课程
                scale = mDSubCost;
                break;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject postObj = new PTPostObject();
        // A success shows a confirmation toast; a nonzero errorcode shows the server's message
        // instead.
        postObj.addParams("course_type", courseType);
        postObj.addParams("fee_scale", scale);
        PTHttpManager.getInstance()
                .postHttpData(ContantValue.F_EditCourseFeeConfig, postObj, new ObjNetData<Object>() {

                    @Override
                    public void onResponse(NetModel<Object> response) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        if (response.getErrorcode() == 0) {
                            showShortToast("调整费用成功");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnPlus1: // 增加
                // There is no upper bound. The setText below fires the watcher, which parses the
                // same number back and refreshes mTvRealCost.
                mDRealCost = mDRealCost + 1;
                mEtRealCost.setText(mDRealCost + "");
                updateBtn(mBtnRealtimeConfirm, 1);
                break;
            case R.id.mBtnPlus2:
                mDSubCost = mDSubCost + 1;
                mEtSubCost.setText(mDSubCost + "");
                updateBtn(mBtnSubConfirm, 1);
                break;
            case R.id.mBtnReduce1: // 减少
                // The value is clamped at zero: from 0, 0 - 1 = -1 is reset to 0 before the field
                // is updated.
                mDRealCost = mDRealCost - 1;
                if (mDRealCost < 0) {
                    mDRealCost = 0;
                }
                mEtRealCost.setText(mDRealCost + "");
                updateBtn(mBtnRealtimeConfirm, 1);
                break;
            case R.id.mBtnReduce2:
                // The same zero clamp applies to the booked cost.
                mDSubCost = mDSubCost - 1;
                if (mDSubCost < 0) {
                    mDSubCost = 0;
                }
                mEtSubCost.setText(mDSubCost + "");
                updateBtn(mBtnSubConfirm, 1);
                break;
            case R.id.mBtnRealtimeConfirm:
                httpSubmit(1);
                break;
            case R.id.mBtnSubConfirm:
                httpSubmit(2);
                break;
        }
        // super.onClick runs for every click, including the ids handled above.
        super.onClick(v);
    }

}
