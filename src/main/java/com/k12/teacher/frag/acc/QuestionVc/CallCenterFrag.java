/*
 * Feedback screen. Its trimmed text is posted to the feedback endpoint through postThenPop, and
 * the service-line label opens the phone dialer with the number filled in.
 */
package com.k12.teacher.frag.acc.QuestionVc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.PTPostObject;

import z.frame.ICommon;

/**
 * 客服中心: a feedback note to the service team (T/feedback), or a call to the service line.
 */
public class CallCenterFrag extends BaseFm {
    public static final int FID = 4500;
    private EditText mEtContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_call_center, null);
            setTitleText("意见反馈");
            mEtContent = (EditText) findViewById(R.id.mEtContent);
            ICommon.Util.setText(mRoot, R.id.mTvPhone, "客服电话: " + GlobaleParms.keFuNum);
            // The fragment handles both the phone label and the submit button in onClick.
            findViewById(R.id.mTvPhone).setOnClickListener(this);
            findViewById(R.id.mBtnSubmit).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTvPhone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + GlobaleParms.keFuNum)));
                break;
            case R.id.mBtnSubmit:
                submit();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void submit() {
        String content = mEtContent.getText().toString().trim();
        // Text made only of spaces trims to empty and is refused here, before any request is made.
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入反馈内容");
            return;
        }
        // The third argument is the thanks text handed to BaseFm's postThenPop along with the
        // endpoint and the content.
        postThenPop(ContantValue.F_feedback, new PTPostObject().addParams("content", content), "感谢您的反馈");
    }
}
