/*
 * Shows the fee settlement of a finished course: the course bean and class type are read from the
 * fragment arguments when the root view is first built, written into five text views, and on
 * destroy an action tagged TabAccountFrag.IA_MyInfo is committed.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.bean.subscribe.CourseFinishBean;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.main.TabAccountFrag;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.view.CustomTextView;

/**
 * 费用结算
 */
public class SettlementFrag extends TitleFrag implements IAct {

	public static final int FID = 10800;
	private CustomTextView	mTvTime, mTvCost, mTvClassType, mTNum, mTvActualCost;
	private CourseFinishBean	mBean;
	private int					mCourseType;
	private String				mTeaID;
	public SettlementFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root is inflated once and reused, so views and data are bound only on the first
		// call; later calls return the same view without rereading the arguments.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_sub_settlement, null);
			this.setTitleText("费用结算");
			this.initView();
			this.initData();
		}
		return mRoot;
	}

	private void initView() {
		mTvTime = (CustomTextView) findViewById(R.id.mTvTime);
		mTvCost = (CustomTextView) findViewById(R.id.mTvCost);
		mTvClassType = (CustomTextView) findViewById(R.id.mTvClassType);
		mTNum = (CustomTextView) findViewById(R.id.mTNum);
		mTvActualCost = (CustomTextView) findViewById(R.id.mTvActualCost);
	}

	private void initData() {
		Bundle data = getArguments();
		if (data == null)
			return;
		mBean = (CourseFinishBean) data.getSerializable("data");

		// A missing "classType" yields -1, which is still passed to CourseUtil.getCourseType for
		// the label.
		mCourseType = data.getInt("classType", -1);
		this.updateUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			super.onClick(v);
			break;
		}
	}

	private void updateUI() {
		if (mBean == null)
			return;
		mTvTime.setText(mBean.time);
		mTvCost.setText(mBean.fee_scale);
		// Income and student count get a unit suffix, e.g. student_num 3 shows as "3人"; time and
		// fee_scale are shown as given.
		mTvActualCost.setText(mBean.income + "币");
		mTNum.setText(mBean.student_num + "人");
		mTvClassType.setText(CourseUtil.getCourseType(mCourseType));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// TabAccountFrag.IA_MyInfo is sent whenever this screen is destroyed, whether or not data
		// was shown.
		commitAction(TabAccountFrag.IA_MyInfo, 0, null, 0);
    }
}
