/*
 * Shows a pull-to-refresh list of group courses loaded from the server, and lets the user open a
 * teacher's page or join a course. onCreateView builds the view once, then calls initView and
 * initData. initData registers for the payment-success broadcast, installs the adapter and sends
 * the first httpFight request. Each successful reply replaces mList, which the inner adapter and
 * its row holders read directly, and updateUI then redraws the list. The list reloads when the
 * empty view is tapped or a payment-success broadcast arrives, and each row's clickable views
 * carry their bean in the view tag for the click handler.
 */
package com.k12.teacher.frag.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.home.FightBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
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

/**
 * 拼课列表
 *
 */
public class FightCourseListFrag extends TitleFrag implements IAct {
	
	/**
	 * Page id, of the kind passed to BaseFragment.Builder with SecondAct in the row click handler
	 * to open TeacherFrag.
	 */
	public static final int  FID 	 = 8000;
	private static final int Http_Fight = 8001;
	
	
	private PullRefreshListView mLv;
	private FightAdapter mAdapter;
	
	/**
	 * Backing data for FightAdapter; it is filled only in the httpFight reply and read by position
	 * in getItem and ViewHolder.update, so it must change just before notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<FightBean> mList = new ArrayList<FightBean>();
	private RelativeLayout mRlEmpty;
	/**
	 * Set in initData before the adapter exists, so every row that is drawn has round-photo
	 * options with the default image.
	 */
	private DisplayImageOptions mOptPhoto;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// While mRoot is already set, the existing view is returned and neither initView nor
		// initData runs again, so the broadcast registration and the first request are not
		// repeated.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_wallet_recordlist, null);
			setTitleText("拼课列表");

			// initView must come first because initData uses mLv and mRlEmpty.
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mLv = (PullRefreshListView)findViewById(R.id.mLv);
		mRlEmpty = (RelativeLayout)findViewById(R.id.mRlEmpty);
		
	}

	private void initData() {
		// Without this registration, handleAction would never see IA_Pay_Success and the list
		// would not reload after a payment.
		registerLocal(ConfirmPaymentFrag.IA_Pay_Success);
		//加载图片的资源防止没加载图片的
		mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
		
		
		mAdapter = new FightAdapter();
		
		mLv.setAdapter(mAdapter);
		mLv.setCanRefresh(true);
		// The list shows mRlEmpty whenever getCount returns 0, including before the first reply
		// arrives.
		mLv.setEmptyView(mRlEmpty);
		httpFight();

	}
	private void updateUI(){
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.mRlEmpty) {// 页面刷新
			// The empty view doubles as a retry button: it is hidden and the list is requested
			// again.
			mRlEmpty.setVisibility(View.INVISIBLE);
			httpFight();
		} else {
			super.onClick(v);
		}
	}
	
	//本地广播
	@Override
	public void handleAction(int actionId, int arg1, Object pData) {
		switch (actionId) {
		case ConfirmPaymentFrag.IA_Pay_Success: {
			_log("handleAction >>> IA_Pay_Success");
			// A finished payment changes the course data, so the list is fetched again.
			httpFight();
			break;
		}
		default:{
			super.handleAction(actionId, arg1, pData);
			break;
		}
		}
	}
	
	
    public void httpFight(){
		
		// With no network the method toasts and returns before the progress dialog opens, so no
		// dialog is left on screen.
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast(getResources().getString(R.string.net_error));
			return;
		}
		PTPostObject obj = new PTPostObject();
		// Both callbacks dismiss this dialog, on success and on failure.
		PTDialogProfig.showProgressDialog(getActivity());

		PTHttpManager.getInstance().postHttpData(
				ContantValue.F_QueryPkYywList,
				obj,
				new ObjListNetData<FightBean>() {

					@Override
					public void onResponse(NetModel<List<FightBean>> response) {

						PTDialogProfig
								.dissMissDialog(getActivity());
						// Errorcode 0 means success; any other code toasts the server message and
						// leaves mList as it was.
						if (response.getErrorcode() == 0) {
							List<FightBean> fights = response.getModel();
							// Each reply replaces the list, an empty one too.
							mList.clear();
							if(fights != null && fights.size()>0){
								mList.addAll(fights);
							}
							// An empty reply makes the empty view read as "no data" rather than
							// "no network".
							if (mList == null || mList.size() == 0) {
								//没有数据显示
								initError(1);
							}

						} else {
							PTTools.toast(getActivity(),
									response.getErrormessage());
						}
						// Runs on every reply, so the adapter and the empty view match mList
						// whatever the outcome.
						updateUI();
					}

					@Override
					public void onError(Call call, Exception e, int errorCode) {
						PTDialogProfig
								.dissMissDialog(getActivity());
						PTTools.toast(getActivity(),
								"网络错误");
						// On a failed call mList is untouched, so rows from the previous load stay
						// on screen.
						updateUI();
					}
				});

	
	}
	/**
	 * 有错
	 * @param type 1 没有数据 0 没有网络
	 */
	public void initError(int type) {
			   //type!=0没有数据
				if(type==0){
					//没有网络
					ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
				}else{
					// Type 0 uses the network-error string resource; any other type uses this
					// text, and the only caller here passes 1.
					ICommon.Util.setText(mRoot, R.id.mTvError, "暂无拼客,点击刷新试试");
				}
	}
	   //拼课列表的适配器
	public class FightAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Reads mList directly, so the position must lie within the current list size.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated and given a holder only when there is no view to reuse; a
			// reused view brings its holder back from the tag, and update then writes this
			// position's data over it.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_my_mirclass, null);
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
			private CustomTextView mTvName, mTvNum, mTvSubTitle, mTvTime, mTvType, mTvDescTitle, mTvDesc, mTvState;
			private RecycleImageView mIvPhoto;
			private RatingBar mRbar;
			
			public void init(View view) {
				mTvName = (CustomTextView) view.findViewById(R.id.mTvName);
				mTvNum = (CustomTextView) view.findViewById(R.id.mTvNum);
				mTvSubTitle = (CustomTextView) view.findViewById(R.id.mTvSubTitle);
				mTvTime = (CustomTextView) view.findViewById(R.id.mTvTime);
				mTvType = (CustomTextView) view.findViewById(R.id.mTvType);
				mTvDescTitle = (CustomTextView) view.findViewById(R.id.mTvDescTitle);
				mTvDesc = (CustomTextView) view.findViewById(R.id.mTvDesc);
				mTvState = (CustomTextView) view.findViewById(R.id.mTvState);
				mIvPhoto = (RecycleImageView)view.findViewById(R.id.mIvPhoto);
				mRbar = (RatingBar)view.findViewById(R.id.mRbar);
				// The holder itself handles clicks for both views, telling them apart by view id
				// in onClick.
				mTvState.setOnClickListener(this);
				mIvPhoto.setOnClickListener(this);
			}

			public void update(int position) {
				FightBean fInfo = mList.get(position);
				if(fInfo == null)return;
				
				TeacherBean teaInfo = fInfo.teacher_info;
				// The tag carries this row's teacher, or none, to onClick, which opens the
				// teacher page from the photo.
				mIvPhoto.setTag(teaInfo);
				//会出现空的情况
				if(teaInfo == null){
					mTvSubTitle.setText("");
					mTvNum.setText("");
					mTvName.setText("");
				} else {
					mTvSubTitle.setText(teaInfo.period+" | "+teaInfo.subject);
					mTvNum.setText(teaInfo.teacher_no);
					mTvName.setText(teaInfo.teacher_name);
					mRbar.setRating(teaInfo.getTeacher_stars());
					//老师的头像
					mIvPhoto.init(teaInfo.teacher_head_img_url, mOptPhoto);
					String typeName = null;
					// Cert types other than 0, 1 and 2 leave the badge with null text on the gray
					// default; for example, type 1 gives "专业" on the yellow background.
					int typeBg = R.drawable.btn_rectangle_gray6;
					if (teaInfo.teacher_cert_type == 0) {// 普通认证
						typeName = "普通";
					} else if (teaInfo.teacher_cert_type == 1) {// 专业认证
						typeName = "专业";
						typeBg = R.drawable.btn_rectangle_yellow2;
					} else if (teaInfo.teacher_cert_type == 2) {//特约认证
						typeName = "特约";
						typeBg = R.drawable.btn_rectangle_red2;
					}
					mTvType.setText(typeName);
					mTvType.setBackgroundResource(typeBg);
					
				}
				mTvState.setText("参与拼课");
				// The bean travels in the tag so that onClick can read the course and the teacher
				// back for this row.
				mTvState.setTag(fInfo);
				mTvState.setBackgroundResource(R.drawable.btn_rectangle_yellow3);
				FightBean.FightInfo finfo = fInfo.fight_course_info;
				// The time and topic fields are set only when the course info is present.
				if(finfo != null){
					mTvTime.setText(finfo.course_time);
					mTvDescTitle.setText("辅导课题");
					mTvDesc.setText(finfo.course_question);
				}
			}

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if(viewId == R.id.mIvPhoto){
					//老师详情
					TeacherBean tInfo = (TeacherBean) v.getTag();
					// A row without a teacher carries a null tag, so tapping its photo does
					// nothing.
					if(tInfo ==null)return;
					// TeacherFrag.initData reads the "id" argument; with no "type" given it
					// defaults to 0 and requests the teacher info itself.
					new BaseFragment.Builder(v.getContext(), SecondAct.class, TeacherFrag.FID)
					.with("id", tInfo.teacher_id).show();
				}else
				if(viewId == R.id.mTvState){
					//参与拼课
					FightBean fInfo = (FightBean) v.getTag();
					if(fInfo ==null)return;
					TeacherBean teaInfo = fInfo.teacher_info;
					FightBean.FightInfo finfo = fInfo.fight_course_info;
					// Both parts are required: the payment page takes the topic and course id from
					// finfo and the price from the teacher's fee_scale.
					if(teaInfo ==null || finfo ==null)return;
					//进入确认支付页面
					new BaseFragment.Builder(v.getContext(), SecondAct.class, 8100)
					.with(ConfirmPaymentFrag.kCourseTitle, finfo.course_question)
					.with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_FIGHTCLASS)
					.with(ConfirmPaymentFrag.kCourseId, finfo.course_id)
					.with(ConfirmPaymentFrag.kCourseMoney, teaInfo.fee_scale)
					.show();
				}
				
			}
		}
		
	}
	
}
