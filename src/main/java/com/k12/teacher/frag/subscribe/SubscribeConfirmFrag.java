/*
 * Confirms a booking with one teacher before payment. The booking item, with its teacher info, and
 * the chosen time string come in through the arguments, and updateUI shows the teacher and the
 * one-to-one price. The user picks a lesson form in onClick, which sets mCourseType and the shown
 * price. The pay button runs httpConfirm, which checks the input, posts the booking and on success
 * opens ConfirmPaymentFrag with the returned course id. When that screen's IA_Pay_Success action
 * arrives, this fragment pops itself.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.k12.teacher.R;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomEditText;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

import okhttp3.Call;

import z.frame.BaseFragment;

/**
 * 预约确认
 */
public class SubscribeConfirmFrag extends TitleFrag implements IAct {

	public static final int		FID				= 8700;
	public static final int		Http_Confirm	= 8701;
	public static final int		Http_Pay		= 8702;
	private SubscribeListBean.SubList	mSub;
	private CustomEditText		mEtQuestion;
	/**
	 * Time string taken from the "type" argument; it is both displayed and sent as course_time.
	 */
	private String				mDate;
	private RecycleImageView	mIvPhoto;
	private CustomTextView		mTvName, mTvNum, mTvMoney;
	private CustomTextView		mTvSubTitle;
	private CustomTextView		mTvTime;
	private RatingBar			mRbar;
	private RadioButton			mRbtn1by1, mRbtnTogether;
	private int					mCourseType	= -1;						//课程的类型，2一对一，3组课
	private TeacherBean			mTeaInfo;
	private DisplayImageOptions	mOptPhoto;

	public SubscribeConfirmFrag() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_my_sub_confirm, null);
			this.setTitleText("预约确认");
			this.initView();
			this.initData();
		}
		return mRoot;
	}

	private void initView() {
		mIvPhoto = (RecycleImageView) findViewById(R.id.mIvPhoto);
		mTvName = (CustomTextView) findViewById(R.id.mTvName);
		mTvNum = (CustomTextView) findViewById(R.id.mTvNum);
		mTvMoney = (CustomTextView) findViewById(R.id.mTvMoney);
		mTvSubTitle = (CustomTextView) findViewById(R.id.mTvSubTitle);
		mTvTime = (CustomTextView) findViewById(R.id.mTvTime);
		mEtQuestion = (CustomEditText) findViewById(R.id.mEtQuestion);
		mRbar = (RatingBar) findViewById(R.id.mRbar);
		mRbtn1by1 = (RadioButton) findViewById(R.id.mRbtn1by1);
		mRbtnTogether = (RadioButton) findViewById(R.id.mRbtnTogether);
	}

	private void initData() {
		Bundle data = getArguments();
		if (data == null)
			return;
		// Registration for the payment-success action and the photo options are set up only when
		// arguments exist.
		this.registerLocal(ConfirmPaymentFrag.IA_Pay_Success);
		mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
		mSub = (SubscribeListBean.SubList) data.getSerializable("data");
		mDate = data.getString("type");
		if (mSub != null) {
			mTeaInfo = mSub.teacher_info;
			this.updateUI();
		}
	}

	private void updateUI() {
		mTvTime.setText(mDate);
		if (mTeaInfo != null) {
			mTvName.setText(mTeaInfo.teacher_name);
			mTvNum.setText("编号：" + mTeaInfo.teacher_no);
			mRbar.setRating(mTeaInfo.getTeacher_stars());
			mTvSubTitle.setText(mTeaInfo.period + " | " + mTeaInfo.subject);
			mIvPhoto.init(mTeaInfo.teacher_head_img_url, mOptPhoto);
			// The one-to-one fee is shown first although no lesson form is selected yet;
			// mCourseType stays -1 until a row or button is clicked.
			mTvMoney.setText("￥ " + mTeaInfo.fee_scale);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each form can be chosen by its row or its radio button; the other button is unchecked by
		// hand and the price switches between fee_scale (type 2) and pk_fee_scale (type 3).
		case R.id.rl_1by1:
		case R.id.mRbtn1by1:
			mCourseType = 2;
			mRbtnTogether.setChecked(false);
			mTvMoney.setText("￥ " + mTeaInfo.fee_scale);
			break;
		case R.id.rl_together:
		case R.id.mRbtnTogether:
			mCourseType = 3;
			mRbtn1by1.setChecked(false);
			mTvMoney.setText("￥ " + mTeaInfo.pk_fee_scale);
			break;
		case R.id.mBtnPay:
			this.httpConfirm();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void handleAction(int what, int arg, Object obj) {
		switch (what) {
		case ConfirmPaymentFrag.IA_Pay_Success:
			// Payment finished on the next screen, so this confirmation fragment pops itself with
			// pop(true).
			this.pop(true);
			break;
		default:
			super.handleAction(what, arg, obj);
			break;
		}
	}

	/** 发布预约 */
	public void httpConfirm() {
		// Checks run in order: network, a non-empty question, a chosen form (mCourseType still -1
		// fails the < 2 test), then teacher info; the first failure shows its toast or log and
		// nothing is sent.
		if (!NetUtil.checkNet(getActivity())) {
			this.showShortToast(this.getResources().getString(R.string.net_error));
			return;
		}
		if (TextUtils.isEmpty(mEtQuestion.getText().toString())) {
			this.showShortToast("请简介描述需要辅导的问题");
			return;
		}
		if (mCourseType < 2) {
			this.showShortToast("请选择上课形式");
			return;
		}
		if (mTeaInfo == null) {
			this._log("mTeaInfo == null");
			return;
		}
		// The progress dialog opened here is dismissed in both callbacks.
		PTDialogProfig.showProgressDialog(this.getActivity());
		PTPostObject post = new PTPostObject();
		post.addParams("teacher_id", mTeaInfo.teacher_id);
		post.addParams("course_time", mDate);
		post.addParams("course_question", mEtQuestion.getText().toString());
		post.addParams("course_type", mCourseType);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_PublishYyw, post, new ObjNetData<Object>() {
			@Override
			public void onResponse(NetModel<Object> load) {
				PTDialogProfig.dissMissDialog(getActivity());
				if (load.getErrorcode() == 0) {
					// The success model is read as a string map and only its course_id entry is
					// used.
					Map<String, String> data = (Map<String, String>) load.getModel();
					String courseID = data.get("course_id");
					SubscribeConfirmFrag.this._log("courseID >>> " + courseID);
					// The payment screen gets the question text as title, the form, the course id
					// and the price matching the form: fee_scale for 2, otherwise pk_fee_scale.
					new BaseFragment.Builder(SubscribeConfirmFrag.this, new ConfirmPaymentFrag())
							.with(ConfirmPaymentFrag.kCourseTitle,
									SubscribeConfirmFrag.this.mEtQuestion.getText().toString())
							.with(ConfirmPaymentFrag.kCourseType, SubscribeConfirmFrag.this.mCourseType)
							.with(ConfirmPaymentFrag.kCourseId, courseID)
							.with(ConfirmPaymentFrag.kCourseMoney,
									SubscribeConfirmFrag.this.mCourseType == 2 ? SubscribeConfirmFrag.this.mTeaInfo.fee_scale
											: SubscribeConfirmFrag.this.mTeaInfo.pk_fee_scale).show();
				} else {
					PTTools.toast(SubscribeConfirmFrag.this.getActivity(), load.getErrormessage());
				}
			}
			@Override
			public void onError(Call request, Exception e, int id) {
				PTDialogProfig.dissMissDialog(getActivity());
				PTTools.toast(SubscribeConfirmFrag.this.getActivity(), "网络错误");
			}
		});
	}
}
