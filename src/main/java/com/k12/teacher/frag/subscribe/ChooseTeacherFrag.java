/*
 * Shows the teachers offered for one course in a pull-to-refresh list, lets the user pick one and
 * submits that pick. initData reads the course id from the arguments and calls httpTeacher, whose
 * response fills mList and preselects its first entry. Taps on a row, its radio button or the list
 * item set mCurItem and mChooseTea, and the adapter reads mCurItem to decide which radio button is
 * checked. A click on mBtn runs httpChooseTea, which either shows the low-balance alert or
 * broadcasts a refresh and pops this fragment. mList is shared by the fragment, the adapter and
 * every ViewHolder.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.subscribe.ChooseTeacherBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PublicTool;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

/***
 * 选择老师
 * 
 */

public class ChooseTeacherFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener, AdapterView.OnItemClickListener {

	public static final int FID = 8600;
	private final static int Http_Teacher = 8601;
	private final static int Http_ChooseTeacher = 8602;

	private PullRefreshListView mLv;
	private RecordAdapter mAdapter;
	private RelativeLayout mRlEmpty;

	/**
	 * Read from the "id" argument and sent as course_id in both requests.
	 */
	private String mCourseID;// 课程ID
	/**
	 * Stays -1 until the first non-empty load sets it to 0; each row compares its own index with
	 * it to check its radio button.
	 */
	private int mCurItem = -1;// 当前选择的老师
	private DisplayImageOptions mOptPhoto;

	private ArrayList<TeacherBean> mList = new ArrayList<TeacherBean>();
	/**
	 * Null means nothing is picked, and httpChooseTea refuses to submit while it is null.
	 */
	private TeacherBean mChooseTea = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing mRoot means the layout is inflated and the first load runs once per fragment
		// instance, even when the view is requested again.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_sub_chooseteacher, null);
			setTitleText("选择辅导老师");
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mLv = (PullRefreshListView) findViewById(R.id.mLv);
		mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
	}

	private void initData() {
		Bundle args = getArguments();
		// Without arguments, no adapter, listener or request is set up, so the list is left empty.
		if (args == null) {
			return;
		}
		// Built once here and shared by every row's photo load.
		mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200.0F));

		mCourseID = args.getString("id");

		mAdapter = new RecordAdapter();
		mLv.setAdapter(mAdapter);

		mLv.setCanRefresh(true);
		mLv.setPullRefreshListener(this);
		mLv.setOnItemClickListener(this);
		// mRlEmpty appears whenever the adapter reports zero rows; its click hides it and reloads.
		mLv.setEmptyView(mRlEmpty);

		httpTeacher();
	}

	/**
	 * 更新老师列表
	 */
	private void updateUI() {
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRlEmpty:
			mRlEmpty.setVisibility(View.INVISIBLE);
			httpTeacher();
			return;
		case R.id.mBtn:
			httpChooseTea();
			return;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取老师数据
	 */
	public void httpTeacher() {
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast(getResources().getString(R.string.net_error));
			return;
		}

		PTDialogProfig.showProgressDialog(getActivity());
		PTPostObject params = new PTPostObject();
		params.addParams("course_id", mCourseID);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_ChooseTeacher, params, new ObjListNetData<TeacherBean>() {

			@Override
			public void onResponse(NetModel<List<TeacherBean>> netModel) {
				mLv.onComplete();
				PTDialogProfig.dissMissDialog(getActivity());
				if (netModel.getErrorcode() == 0) {
					List<TeacherBean> teachers = netModel.getModel();
					// Only a non-empty result replaces mList, so an empty or null result keeps the
					// earlier rows. For example, with 3 teachers shown, a refresh returning 0
					// still shows those 3 and sets no error text.
					if ((teachers != null) && (teachers.size() > 0)) {
						if ((mList != null) && (mList.size() > 0)) {
							mList.clear();
						}
						mList.addAll(teachers);
					}
					// Each successful non-empty load selects the first teacher again, replacing
					// any earlier pick.
					if ((mList == null) || (mList.size() == 0)) {
						initError(1);
					} else {
						mChooseTea = mList.get(0);
						mCurItem = 0;
					}
					updateUI();
				} else {
					// A non-zero error code keeps the current rows and shows only the network
					// error text.
					initError(0);
					updateUI();
				}
			}

			@Override
			public void onError(Call request, Exception exception, int requestId) {
				PTDialogProfig.dissMissDialog(getActivity());
				initError(0);
				updateUI();
				mLv.onComplete();
			}
		});
	}

	private void httpChooseTea() {
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast(getResources().getString(R.string.net_error));
			return;
		} else if (mChooseTea == null) {
			_log("mChooseTea >> null");
			showShortToast("请选择一位老师");
			return;
		}

		PTDialogProfig.showProgressDialog(getActivity());
		PTPostObject params = new PTPostObject();
		params.addParams("course_id", mCourseID);
		params.addParams("teacher_id", mChooseTea.teacher_id);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_SelectJswTeacher, params, new ObjNetData<ChooseTeacherBean>() {

			@Override
			public void onResponse(NetModel<ChooseTeacherBean> netModel) {
				PTDialogProfig.dissMissDialog(getActivity());
				if (netModel.getErrorcode() == 0) {
					ChooseTeacherBean bean = netModel.getModel();
					if (bean != null) {
						// When the balance is short the fragment stays open, so the user can top
						// up or pick another teacher.
						if (bean.balance_not_enough == 1) {// 1-充值金额不足
							PublicTool.showNOEnoughtMoneyAler(getActivity());
						} else {// 提交确认成功后
							// The broadcast goes out before pop(true) so that screens registered for
							// it refresh while this fragment is closing.
							BaseFragment.broadcast(RealTimeFrag.IA_RealTime, 0, null);
							pop(true);
						}
					}
				} else {
					PTTools.toast(getActivity(), netModel.getErrormessage());
				}
			}

			@Override
			public void onError(Call request, Exception exception, int requestId) {
				PTDialogProfig.dissMissDialog(getActivity());
				PTTools.toast(getActivity(), "网络错误");
				updateUI();
			}
		});
	}

	/**
	 * A type of 0 writes the network error text into mTvError; any other value writes the
	 * no-teacher text.
	 */
	public void initError(int mType) {
		if (mType == 0) {
			ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
		} else {
			ICommon.Util.setText(mRoot, R.id.mTvError, "暂无辅导老师,点击刷新试试");
		}
	}

	@Override
	public void onRefresh() {
		httpTeacher();
	}

	/**
	 * Does nothing, so the list only ever holds what one request returned.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_log("onItemClick >>>" + position);
		// A non-TeacherBean item still moves mCurItem but leaves mChooseTea unchanged.
		this.mCurItem = position;
		Object item = parent.getItemAtPosition(position);
		if (item instanceof TeacherBean) {
			mChooseTea = (TeacherBean) item;
		}
		mAdapter.notifyDataSetChanged();
	}

	public class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder is kept in the view's tag, so a recycled row skips the findViewById
			// lookups and is only rebound.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_sub_chooseteacher, null);
				holder = new ViewHolder();
				holder.init(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.update(position);

			return convertView;
		}

		public class ViewHolder implements View.OnClickListener {

			/**
			 * The position this holder last showed; it is reset on every bind so a recycled view
			 * reports its current row.
			 */
			private int mIndex = -1;
			private CustomTextView mTvFree;
			private CustomTextView mTvMoney;
			private CustomTextView mTvSubTitle;
			private CustomTextView mTvNum;
			private CustomTextView mTvName;
			private CustomTextView mTvType;
			private RatingBar mRbar;
			private RecycleImageView mIvPhoto;
			private RadioButton mRbtn;
			private LinearLayout mLlMoney;
			private RelativeLayout mRlRoot;
			private Button selectMeBtn;

			public void init(View root) {
				mTvFree = (CustomTextView) root.findViewById(R.id.mTvFree);
				mTvMoney = (CustomTextView) root.findViewById(R.id.mTvMoney);
				mTvSubTitle = (CustomTextView) root.findViewById(R.id.mTvSubTitle);
				mTvNum = (CustomTextView) root.findViewById(R.id.mTvNum);
				mTvName = (CustomTextView) root.findViewById(R.id.mTvName);
				mTvType = (CustomTextView) root.findViewById(R.id.mTvType);

				mRbar = (RatingBar) root.findViewById(R.id.mRbar);
				mIvPhoto = (RecycleImageView) root.findViewById(R.id.mIvPhoto);
				mRbtn = (RadioButton) root.findViewById(R.id.mRbtn);
				mLlMoney = (LinearLayout) root.findViewById(R.id.mLlMoney);
				mRlRoot = (RelativeLayout) root.findViewById(R.id.mRlRoot);
				mIvPhoto.setOnClickListener(this);
				mRbtn.setOnClickListener(this);
				mRlRoot.setOnClickListener(this);
			}

			public void update(int position) {
				// A null entry records mIndex and then returns without rebinding the row's views.
				TeacherBean bean = mList.get(position);
				mIndex = position;
				if (bean == null) {
					return;
				}
				mTvName.setText(bean.teacher_name);
				mTvNum.setText("编号：" + bean.teacher_no);
				mRbar.setRating(bean.getTeacher_stars());
				mTvSubTitle.setText(bean.period + " | " + bean.subject);

				mIvPhoto.setTag(bean);
				mIvPhoto.init(bean.teacher_head_img_url, mOptPhoto);
				// A fee of 0 shows the free label and hides the amount block; any other fee shows
				// the amount.
				if (bean.fee_scale == 0) {
					mTvFree.setVisibility(View.VISIBLE);
					mLlMoney.setVisibility(View.GONE);
				} else {
					mTvMoney.setText("" + bean.fee_scale);
					mTvFree.setVisibility(View.GONE);
					mLlMoney.setVisibility(View.VISIBLE);
				}
				// Cert types 0, 1 and 2 each set a label, and 1 and 2 also set a colored
				// background; any other value sets null text on the gray background.
				String type = null;
				int background = R.drawable.btn_rectangle_gray6;
				if (bean.teacher_cert_type == 0) {
					type = "普通";
				} else if (bean.teacher_cert_type == 1) {
					type = "专业";
					background = R.drawable.btn_rectangle_yellow2;
				} else if (bean.teacher_cert_type == 2) {
					type = "特约";
					background = R.drawable.btn_rectangle_red2;
				}
				mTvType.setText(type);
				mTvType.setBackgroundResource(background);

				mRbtn.setChecked(mCurItem == mIndex);
				mRbtn.setTag(bean);
				// The row's bean goes into the tags so that onClick can read back the teacher
				// behind the tapped view.
				mRlRoot.setTag(bean);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.mRbtn:
				case R.id.mRlRoot:
					TeacherBean bean = (TeacherBean) v.getTag();
					if (bean == null) {
						_log("bean >> null");
						return;
					}
					mChooseTea = bean;
					mCurItem = mIndex;
					// Rebinding every row clears the radio button that was checked before, because
					// only the row whose index equals mCurItem stays checked.
					notifyDataSetChanged();
					break;
				case R.id.mIvPhoto:
					TeacherBean teacher = (TeacherBean) v.getTag();
					if (teacher == null) {
						_log("bean >> null");
						return;
					}
					// Opens fragment 7800 inside SecondAct, passing the teacher's id as "id".
					new BaseFragment.Builder(v.getContext(), SecondAct.class, 7800).with("id", teacher.teacher_id).show();
					break;
				default:
					break;
				}
			}
		}
	}

}
