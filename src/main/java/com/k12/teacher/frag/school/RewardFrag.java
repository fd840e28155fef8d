/*
 * Lets the user enter a reward amount and hands it on for payment. The TextWatcher mirrors text
 * typed into mEtMoney into mTvMoney, and the pay button reads the amount from that label. A
 * positive amount closes this screen, broadcasts IA_Money with the amount's text and adds
 * InputPayPwdFrag to ask for the payment password.
 */
package com.k12.teacher.frag.school;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.pay.InputPayPwdFrag;
import com.k12.teacher.view.CustomTextView;

import z.frame.BaseFragment;
import z.frame.DelayAction;

/**
 * 打赏
 */
public class RewardFrag extends TitleFrag implements TextWatcher {
    public static final int FID = 9800;
    public static final int IA_Money = 9801;

    private EditText mEtMoney;
    private CustomTextView mTvMoney;
    private DelayAction mDelayAct = new DelayAction();
    /**
     * Parsed from the label on each pay tap; holds 0 when the text is not a number.
     */
    private float mMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_reward, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mEtMoney = (EditText) findViewById(R.id.mEtMoney);
        mTvMoney = (CustomTextView) findViewById(R.id.mTvMoney);
    }

    private void initData() {
        // The fragment is its own watcher, so afterTextChanged runs on every edit.
        mEtMoney.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // When mDelayAct.invalid() is true the click is dropped, including clicks that would go to
        // TitleFrag.
        if (mDelayAct.invalid())
            return;
        int id = v.getId();
        if(id==R.id.btn_pay){
            try {
                mMoney = Float.parseFloat(mTvMoney.getText().toString());
            } catch (NumberFormatException e) {
                // Empty or non-numeric text, such as "" or "abc", becomes 0 and is rejected below.
                mMoney = 0;
            }
            // "12.5" gives 12.5 and proceeds, while "0" or "-3" shows the toast and stops.
            if (mMoney <= 0) {
                showShortToast("请输入打赏金额");
                return;
            }
            pop(true);
            // The amount, checked as mMoney above, is sent as the label's text.
            broadcast(IA_Money,0,mTvMoney.getText().toString());
            new BaseFragment.Builder(this,new InputPayPwdFrag()).add();
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit copies the typed text into the label unchanged; paying checks it.
        mTvMoney.setText(s.toString());
    }
}
