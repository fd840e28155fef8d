/*
 * Fills list rows for appointments, each pairing a teacher (avatar, name, number, stars, period
 * and subject, fee, certification badge) with appointment info whose status sets the label and
 * colour of a state button. getView recycles rows through a ViewHolder; update tags the state
 * button with the row item and the avatar with the teacher so onClick can read them back. Tapping
 * the avatar opens the teacher page; tapping the state button opens an appointment page with the
 * row and the time string from setAppointTime, read at tap time so its latest value is sent.
 */
package com.k12.teacher.adapter.subscribe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.subscribe.SubInfoBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.core.IAct;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import z.frame.BaseFragment;

public class SubscribeAdapter extends BaseAdapter implements IAct {

	private ArrayList<SubscribeListBean.SubList> mList;
	private BaseFragment mBf;
	private DisplayImageOptions mOptPhoto;
	/**
	 * Sent as "type" on every state-button tap; null until setAppointTime is called.
	 */
	private String mAppointTime;

	public SubscribeAdapter(BaseFragment bf) {
		mBf = bf;
		mOptPhoto = ImageLoderUtil
				.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
	}

	/**
	 * Keeps arr by reference; null makes the list count as empty.
	 */
	public void updateData(ArrayList<SubscribeListBean.SubList> arr) {
		mList = arr;
		notifyDataSetChanged();
	}

	public void setAppointTime(String appointTime) {
		mAppointTime = appointTime;
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int i) {
		return (mList == null) ? null : mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means no recycled row, so a new one is inflated with its holder stored as
		// the tag; otherwise the tagged holder is reused.
		if (view == null) {
			view = View.inflate(viewGroup.getContext(),
					R.layout.item_my_subscribe, null);
			holder = new ViewHolder();
			holder.init(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.update(i);
		return view;
	}

	public class ViewHolder implements View.OnClickListener {

		private RatingBar mRbar;

		private CustomTextView mTvName, mTvNum, mTvSubTitle, mTvType, mTvState,
				mTvMoney;

		private RecycleImageView mIvPhoto;

		public void init(View view) {
			mTvMoney = (CustomTextView) view.findViewById(R.id.mTvMoney);
			mTvSubTitle = (CustomTextView) view.findViewById(R.id.mTvSubTitle);
			mTvNum = (CustomTextView) view.findViewById(R.id.mTvNum);
			mTvName = (CustomTextView) view.findViewById(R.id.mTvName);

			mTvType = (CustomTextView) view.findViewById(R.id.mTvType);
			mTvState = (CustomTextView) view.findViewById(R.id.mTvState);
			mRbar = (RatingBar) view.findViewById(R.id.mRbar);
			mIvPhoto = (RecycleImageView) view.findViewById(R.id.mIvPhoto);

			mTvState.setOnClickListener(this);
			mIvPhoto.setOnClickListener(this);
		}

		public void update(int position) {
			SubscribeListBean.SubList sim = mList.get(position);
			// A null item returns before any binding, so the recycled row keeps its old texts and
			// old state tag.
			if (sim == null)
				return;
			mTvState.setTag(sim);
			SubInfoBean svi = sim.yyw_info;
			TeacherBean tbi = sim.teacher_info;
			// Missing teacher_info returns after the state tag is already updated, leaving the
			// other widgets with the previous row's values.
			if (tbi == null)
				return;
			mIvPhoto.setTag(tbi);
			mTvName.setText(tbi.teacher_name);
			mTvNum.setText("编号：" + tbi.teacher_no);
			mRbar.setRating(tbi.getTeacher_stars());
			mTvSubTitle.setText(tbi.period + " | "
					+ CourseUtil.getSubject(tbi.subject));
			mIvPhoto.init(tbi.teacher_head_img_url, mOptPhoto);
			mTvMoney.setText("￥ " + tbi.fee_scale);

			// Cert types 0, 1 and 2 pick label and background; any other value sets null text on
			// the default gray background.
			String typeText = null;
			int typeBg = R.drawable.btn_rectangle_gray6;
			if (tbi.teacher_cert_type == 0) {
				typeText = "普通";
				typeBg = R.drawable.btn_rectangle_gray6;
			} else if (tbi.teacher_cert_type == 1) {
				typeText = "专业";// 黄色
				typeBg = R.drawable.btn_rectangle_yellow2;
			} else if (tbi.teacher_cert_type == 2) {
				typeText = "特约";// 红色
				typeBg = R.drawable.btn_rectangle_red2;
			}
			mTvType.setText(typeText);
			mTvType.setBackgroundResource(typeBg);

			// Without appointment info the state button keeps the previous row's label and colour.
			if (svi == null)
				return;
			int bgType = R.drawable.btn_rectangle_yellow2;
			String stateText = "";

			// Statuses 0, 1 and 2 map to their labels; status 2 keeps the yellow2 default
			// background, and any other value takes the last label on gray.
			if (svi.appoint_status == 0) {
				stateText = "预约";
				bgType = R.drawable.btn_rectangle_yellow3;
			} else if (svi.appoint_status == 1) {
				stateText = "已约";
				bgType = R.drawable.btn_rectangle_gray6;// 灰色
			} else if (svi.appoint_status == 2) {
				stateText = "已结束";
			} else {
				stateText = "拼课";
				bgType = R.drawable.btn_rectangle_gray6;// 灰色
			}
			mTvState.setText(stateText);
			mTvState.setBackgroundResource(bgType);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mIvPhoto:
				TeacherBean item = (TeacherBean) view.getTag();
				if (item == null)
					return;
				// Same request code 7800 and "id" key as the avatar tap in SchoolAdapter, here
				// with the teacher's id.
				new BaseFragment.Builder(view.getContext(), SecondAct.class,
						7800).with("id", item.teacher_id)
						.show();
				break;
			case R.id.mTvState:
				final Object bean = view.getTag();
				// Only a missing teacher_info stops the tap.
				if (bean instanceof SubscribeListBean.SubList) {
					SubscribeListBean.SubList subBean = (SubscribeListBean.SubList) bean;
					if (subBean.teacher_info == null) {
						mBf._log("teaInfo = null");
						return;
					}
					// Sends the whole row object as "data" and mAppointTime as "type" with 8700;
					// any appointment status, ended ones included, reaches this page.
					new BaseFragment.Builder(view.getContext(), SecondAct.class,
							8700).with("data", subBean).with("type", mAppointTime)
							.show();
				}

				break;
			}
		}
	}
}
