/*
 * Takes a free code typed by the user and hands it on by local broadcast. initData binds an
 * EditListener to the field and its clear icon and starts the save button in the gray state. Input
 * events come back to handleAction as EditListener.IA_Input and restyle the button from arg1.
 * Tapping save trims the text and rejects an empty code with a toast; otherwise it broadcasts
 * IA_FREECODE with the code as payload and pops this page.
 */
package com.k12.teacher.frag.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.EditListener;
import com.k12.teacher.view.CustomButton;
import com.k12.teacher.view.CustomEditText;

/**
 *免费券
 */
public class FreeCodeFrag extends TitleFrag {

    //跳转页面 code
    public static final int FID = 11600;
    // 本地广播 通知免费码
    public static final int IA_FREECODE = 11601;

    private CustomEditText mEtFreeCode;//输入的免费码
    private CustomButton mBtnSave;//保存按钮
    /**
     * Reports edits of the code field back to this fragment through handleAction.
     */
    private EditListener mNameL = new EditListener();

    //onCreateView 首先执行的方法
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_home_freecode, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        //关联控件id
        mEtFreeCode = (CustomEditText) findViewById(R.id.mEtFreeCode);
        mBtnSave = (CustomButton) findViewById(R.id.mBtnSave);
    }

    private void initData() {
        // Binds the edit field and its clear icon; input changes arrive as EditListener.IA_Input in
        // handleAction.
        mNameL.init(mRoot, R.id.mEtFreeCode, R.id.iv_freecode_x);
        mNameL.setFragmet(this);
        // Starts in the gray state (code 1), before any input.
        setBtnColor(1);
    }

    //点击事件onClick
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.mBtnSave) {//保存
            // Trimming makes a code of spaces only count as empty.
            String s = mEtFreeCode.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                showShortToast("请输入免费码");
                return;
            }
            //通知免费码
            broadcast(IA_FREECODE,0,s);
            // The broadcast is sent before pop(true), while this page is still open.
            pop(true);
        } else {
            super.onClick(v);
        }
    }

    //本地广播
    public void handleAction(int actionId, int arg1, Object pData) {
        switch (actionId) {
            case EditListener.IA_Input: {//输入框监听
                // arg1 is passed through unchanged: 0 gives the yellow button, anything else gray.
                // Only the look changes; onClick checks the text on its own, so a gray button
                // still responds.
                setBtnColor(arg1);
                break;
            }
            default:
                super.handleAction(actionId, arg1, pData);
                break;
        }
    }

    /**
     * 设置保存按钮状态
     * @param code 0 可用 其他 灰色
     */
    private void setBtnColor(int code){
        // Both branches set the same text color; only the background drawable differs between the
        // two states.
        if(code==0){
            mBtnSave.setTextColor(mRoot.getResources().getColor(R.color.selector_greenbtn_white));
            mBtnSave.setBackgroundResource(R.drawable.selector_yellow_btn);
        }else{//灰色状态
            mBtnSave.setTextColor(mRoot.getResources().getColor(R.color.selector_greenbtn_white));
            mBtnSave.setBackgroundResource(R.drawable.selector_gray_btn);
        }
    }

}
