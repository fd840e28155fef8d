/*
 * Builds a filter screen from two FlowLayouts of selectable text chips. onCreateView inflates the
 * layout only while mRoot is null, then initView finds both layouts and initData fills them
 * through addView, so the chips are built once even when the view is requested again. Each chip
 * carries its label as its tag and reports clicks to onClick, which reads that tag and sets which
 * chips are selected.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.view.FlowLayout;

/**
 * 筛选界面
 */

public class ScreeningFrag extends TitleFrag {

    public static final int FID = 8800;
    private FlowLayout mFlowSex, mFlowCourse;
    /**
     * Chip labels; the last entry starts selected because initData passes true only when i equals
     * mSex.length - 1.
     */
    private String[] mSex = { "男", "女", "不限"};

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_sub_screening, null);
            setTitleText("筛选");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mFlowSex = (FlowLayout) findViewById(R.id.mFlowSex);
        mFlowCourse = (FlowLayout) findViewById(R.id.mFlowCourse);
    }

    private void initData() {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // One params object with a right margin of app.px(10) is shared by every chip added below.
        params.rightMargin =app.px(10);
        for (int i = 0; i < mSex.length; i++) {
            addView(mFlowSex, params, mSex[i],i==(mSex.length-1));
            addView(mFlowCourse, params, mSex[i],i==(mSex.length-1));
        }
    }

    private void addView(FlowLayout layout,
                         ViewGroup.MarginLayoutParams params, String str,boolean selected) {
        View view = View.inflate(mRoot.getContext(), R.layout.item_mtest_answer, null);
        TextView tv = (TextView) view.findViewById(R.id.mTvKey);
        tv.setSelected(selected);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to keep it
        // from being scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getResources().getDimension(R.dimen.sp_16));
        tv.setText(str);
        // The label is also stored as the tag so onClick can compare it against each child's text.
        tv.setTag(str);
        tv.setOnClickListener(this);
        layout.addView(view, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTvKey:
                String str = (String) v.getTag();
                // A missing or empty tag ends the click with no selection change.
                if (TextUtils.isEmpty(str)) return;
                // Only the tapped tag's own row is reselected.
                ViewGroup row = (ViewGroup) v.getParent();
                for (int i = 0; i < row.getChildCount(); i++) {
                    TextView tv = (TextView) row.getChildAt(i);
                    // Only children whose text equals the tapped label end up selected; every
                    // other child in that row is deselected.
                    setTvColor(tv, str.equals(tv.getText()));
                }
                break;
            case R.id.mBtn:
                break;
        }
    }

    private void setTvColor(View view, boolean b) {
        view.setSelected(b);
    }
}
