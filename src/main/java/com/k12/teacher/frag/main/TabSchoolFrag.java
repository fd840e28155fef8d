/*
 * Shows a paged two-column grid of courses fetched from the server, filtered by an owner-type
 * radio group, a subject radio group and an optional grade period. httpAll(page) builds each query
 * from the current state of those widgets. A page-1 response replaces bodyList and any later page
 * is appended to it; the adapter reads that same list. Tapping a cell either fetches playback data
 * through httpPlay for a free course or opens a payment screen for a paid one. A payment-success
 * action, each resume, each filter change and each pull-down all reload page 1.
 */
package com.k12.teacher.frag.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.PTTools.ImageUtils;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.utils.SchoolGradeUtil;
import com.k12.teacher.view.PopView;
import com.k12lib.afast.utils.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.JsonTree;

public class TabSchoolFrag extends BaseFm{
	public static final int FID = 9100;
	
	private TextView gradeBtn;
	private RadioGroup titleRadGroup;
	private RadioGroup subRadGroup;
	private ImageView searchBtn,mIvArrow;
	private PullToRefreshGridView bodyGridView;
	/**
	 * Backing data for the grid adapter and the click handler. It is cleared only when a page-1
	 * response arrives and is appended to for later pages.
	 */
	private final ArrayList<SchoolBean> bodyList = new ArrayList<>();
	private MyBodyGridAdapter bodyAdapter;
	/**
	 * Page number of the last successful response, set even when the server returns a nonzero
	 * errorcode. It starts at 0, so a pull-up before any response asks for page 1.
	 */
	private int currentPageNum;
	private View emptyBtn;
	/**
	 * Null means no period filter, and the xt_period parameter is then left out of the query.
	 */
	private String gradeId;
	/**
	 * Built on the first arrow tap and reused for later taps.
	 */
	private PopupWindow mPop;
	private SchoolBean playBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, so views and listeners are set up once
		// per fragment instance.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_tab_school_new, null);
			setTitleText("学堂");
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		gradeBtn = (TextView) findViewById(R.id.gradeBtn);
		titleRadGroup = (RadioGroup) findViewById(R.id.titleRadGroup);
		subRadGroup = (RadioGroup) findViewById(R.id.subRadGroup);
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		mIvArrow = (ImageView) findViewById(R.id.mIvArrow);
		bodyGridView = (PullToRefreshGridView) findViewById(R.id.bodyGridView);
		emptyBtn = findViewById(R.id.emptyBtn);

		gradeBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		mIvArrow.setOnClickListener(this);
		emptyBtn.setOnClickListener(this);
		// Changing either radio group shows the pull-to-refresh view refreshing and loads page 1
		// with the new filters; setRefreshing alone does not call the refresh listener.
		titleRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bodyGridView.setRefreshing();
				httpAll(1);
			}
		});
		subRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bodyGridView.setRefreshing();
				httpAll(1);
			}
		});

		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the page after
		// currentPageNum.
		bodyGridView.setMode(PullToRefreshBase.Mode.BOTH);
		bodyGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				httpAll(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// After page 2 has loaded, pull-up asks for page 3. A request that ends in onError
				// leaves currentPageNum unchanged, so the next pull-up asks for the same page
				// again.
				httpAll(currentPageNum+1);
			}
		});
		bodyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // getItemId returns the position, so id indexes bodyList directly; the adapter's
				 // getItem returns null and cannot be used here.
				 playBean=bodyList.get((int) id);
				 if(playBean==null){
				 	return;
				 }
				SchoolBean.OwnerInfo owner_info=playBean.owner_info;
				SchoolBean.CourseInfo xt_info=playBean.xt_info;
				if(owner_info==null||xt_info==null){
					return;
				}
				// A play_fee of 0 fetches playback data straight away. Any other fee opens the
				// payment screen with the course name, id and fee.
				if (xt_info.play_fee==0){
					httpPlay(playBean);
				}else{
					new BaseFragment.Builder(getContext(),SecondAct.class,8100)
							.with(ConfirmPaymentFrag.kCourseTitle,xt_info.name)
							.with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_XTCLASS)
							.with(ConfirmPaymentFrag.kCourseId, xt_info.course_id)
							.with(ConfirmPaymentFrag.kCourseMoney,xt_info.play_fee)
							.with("type",1)
							.show();
				}
			}
		});
		bodyAdapter = new MyBodyGridAdapter();
		bodyGridView.getRefreshableView().setAdapter(bodyAdapter);
	}
	
	private void initData() {
		// Registering this action routes payment-success notifications to handleAction.
		registerLocal(ConfirmPaymentFrag.IA_PayDown_Success);
		mIvArrow.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void handleAction(int action, int arg1, Object data) {
		switch (action) {
		case ConfirmPaymentFrag.IA_PayDown_Success:{
			// A successful payment shows the refreshing state and reloads page 1.
			bodyGridView.setRefreshing();
			httpAll(1);
			break;
		}
		default:
			super.handleAction(action, arg1, data);
			break;
		}
	}

	/**
	 * Checks the network, posts the course id and shows a progress dialog that both the success
	 * and error paths dismiss. On errorcode 0 with a model present, it opens the playback screen
	 * with the model serialized to JSON. Otherwise it shows the server's error message.
	 */
	public void httpPlay(final SchoolBean schoolBean) {
		if (!NetUtil.checkNet(getContext())) {
			showShortToast(getResources().getString(R.string.net_error));
			return;
		}

		PTPostObject object = new PTPostObject();
		object.addParams("course_id",schoolBean.xt_info.course_id);
		PTDialogProfig.showProgressDialog(getActivity());
		PTHttpManager.getInstance()
				.postHttpData(ContantValue.F_PlayXt, object, new ObjNetData<XTBean>() {
					@Override
					public void onResponse(ObjNetData.NetModel<XTBean> response) {
						PTDialogProfig.dissMissDialog(getActivity());
						if (response.getErrorcode() == 0) {
							final XTBean xtBean = response.getModel();
							if (xtBean != null) {
								// The next screen receives the course id and content type taken
								// from the tapped list item, written over the values in the
								// response.
								xtBean.xt_info.course_id =schoolBean.xt_info.course_id;
								xtBean.xt_info.course_type=schoolBean.xt_info.content_type;
								new BaseFragment.Builder(getContext(), SecondAct.class, 9700)
										.with("data", JsonTree.toJSONString(xtBean))
										.with("type", 1)
										.with("classType", 5)
										.with("playType", schoolBean.xt_info.content_type)
										.show();
							}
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
	 * Query fields: xt_owner_type is "0" when teaBtn is checked and "1" otherwise. pagesize is
	 * fixed at 30, pageno is the requested page, and subject comes from getSubjectId.
	 */
	private void httpAll(final int pageNum) {
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast("请检查你的网络状况~");
			return;
		}
		PTDialogProfig.showProgressDialog(getActivity());
		PTPostObject params = new PTPostObject();
		params.addParams("xt_owner_type", titleRadGroup.getCheckedRadioButtonId() == R.id.teaBtn ? "0" : "1");
		params.addParams("pagesize","30");
		params.addParams("pageno", ""+pageNum);
		if (gradeId != null) {
			params.addParams("xt_period",gradeId);
		}
		params.addParams("subject", getSubjectId());
		getHttpManager().postHttpData(ContantValue.F_QueryXtList, params, new ObjListNetData<SchoolBean>() {
			@Override
			public void onResponse(ObjListNetData.NetModel<List<SchoolBean>> response) {
				PTDialogProfig.dissMissDialog(getActivity());
				bodyGridView.onRefreshComplete();
				// The list is cleared when the response arrives, not when the request starts, so
				// old cells stay visible until then. A page-1 response with a nonzero errorcode
				// still clears the list and then shows the empty button.
				if (pageNum == 1) {
					bodyList.clear();
				}
				currentPageNum = pageNum;
				if (response.getErrorcode() == 0) {
					// On a request that fails through onError, bodyList, currentPageNum and the
					// empty button are all left as they were.
					bodyList.addAll(response.getModel());
				} else {
					PTTools.toast(getActivity(), response.getErrormessage());
				}
				bodyAdapter.notifyDataSetChanged();
				// The empty button appears only when no items remain after this response.
				emptyBtn.setVisibility(bodyList.size() == 0 ? View.VISIBLE : View.GONE);
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				PTDialogProfig.dissMissDialog(getActivity());
				bodyGridView.onRefreshComplete();
				PTTools.toast(getActivity(), "网络错误");
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because the root view is cached, coming back to this fragment reloads from page 1 and
		// drops any pages appended earlier.
		httpAll(1);
	}

	@Override
	public void clickRefresh() {
		super.clickRefresh();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			new BaseFragment.Builder(getContext(), SecondAct.class, 11900).show();
			break;
		case R.id.mIvArrow:
			if(mPop==null){
				mPop = PopView.initPop(this);
			}
			mPop.showAsDropDown(mIvArrow, 0, 0);
			break;
		case R.id.emptyBtn:
			// Resets both filters: the grade is cleared and the subject group is moved to sub0.
			gradeBtn.setText("选择学段");
			gradeId = null;
			// check() on the button that is already selected does not fire the change listener, so
			// that case loads page 1 here. Otherwise check() fires the listener, which does the
			// loading.
			if (subRadGroup.getCheckedRadioButtonId() == R.id.sub0) {
				bodyGridView.setRefreshing();
				httpAll(1);
			} else {
				subRadGroup.check(R.id.sub0);
			}
			break;
		case R.id.gradeBtn:
			SchoolGradeUtil.showGradeView(getActivity(), new SchoolGradeUtil.SchoolGradeListener() {
				@Override
				public void selectGrader(String gradeName, String gradeValue) {
					gradeBtn.setText(gradeName);
					gradeId = gradeValue;
					// Unlike the radio-group changes, choosing a grade reloads without calling
					// setRefreshing first.
					httpAll(1);
				}
			});
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Maps the checked subject button to the code sent as the subject parameter. sub0 and any
	 * unlisted id both yield an empty string, which httpAll still sends.
	 */
	private String getSubjectId() {
		String s = "";
		switch (subRadGroup.getCheckedRadioButtonId()) {
		case R.id.sub0:
			s = "";
			break;
		case R.id.sub1:
			s = "1";
			break;
		case R.id.sub11:
			s = "11";
			break;
		case R.id.sub2:
			s = "2";
			break;
		case R.id.sub3:
			s = "3";
			break;
		case R.id.sub4:
			s = "4";
			break;
		case R.id.sub5:
			s = "5";
			break;
		case R.id.sub6:
			s = "6";
			break;
		case R.id.sub7:
			s = "7";
			break;
		case R.id.sub8:
			s = "8";
			break;
		case R.id.sub9:
			s = "9";
			break;
		default:
			break;
		}
		return s;
	}

	private class MyBodyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bodyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so callers read bodyList instead of using this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated cells get a ViewHolder as their tag, so recycled cells skip the
				// findViewById lookups.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.school_home_cell, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SchoolBean bean = bodyList.get(position);
			ImageLoader.getInstance().displayImage(bean.xt_info.cover_img_url, holder.topImgView);
			holder.courseNameLabel.setText(bean.xt_info.name);
			// A content_type of 0 is labelled as video, and any other value as audio.
			holder.typeLabel.setText(bean.xt_info.content_type==0?"视频":"音频");
			holder.gradeLabel.setText(bean.xt_info.getGradename()+bean.xt_info.getSubjectName());
			holder.playCountLabel.setText(bean.xt_info.play_num);
			final ViewHolder finalHolder = holder;
			// The head image is cropped to a circle once loading completes. The final holder copy
			// lets the callback reach the cell's views.
			ImageLoader.getInstance().displayImage(bean.owner_info.owner_head_img_url, holder.teaIconImgView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					if(bitmap!=null){
						Bitmap bm = ImageUtils.getCircleCornerBitmap(bitmap);
						finalHolder.teaIconImgView.setImageBitmap(bm);
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {}
			});
			holder.teaNameLabel.setText(bean.owner_info.owner_name);
			// The teacher mark is hidden when teacher_fan_num is empty.
			holder.teaIdImgView.setVisibility(PTTools.isEmptyStr(bean.owner_info.teacher_fan_num) ?View.GONE:View.VISIBLE);
			holder.moneyLabel.setText(bean.xt_info.play_fee+"币");
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView topImgView;
			private ImageView teaIconImgView;
			private ImageView teaIdImgView;
			private TextView courseNameLabel;
			private TextView typeLabel;
			private TextView gradeLabel;
			private TextView teaNameLabel;
			private TextView playCountLabel;
			private TextView moneyLabel;
			
			public ViewHolder(View v) {
				topImgView = (ImageView) v.findViewById(R.id.topImgView);
				teaIconImgView = (ImageView) v.findViewById(R.id.teaIconImg);
				teaIdImgView = (ImageView) v.findViewById(R.id.teaIdImg);
				courseNameLabel = (TextView) v.findViewById(R.id.courseNameLabel);
				typeLabel = (TextView) v.findViewById(R.id.typeLabel);
				gradeLabel = (TextView) v.findViewById(R.id.gradeLabel);
				teaNameLabel = (TextView) v.findViewById(R.id.teaNameLabel);
				playCountLabel = (TextView) v.findViewById(R.id.playCountLabel);
				moneyLabel = (TextView) v.findViewById(R.id.moneyLabel);
				// two cells per row; cover image keeps a 164:85 ratio
				int bodyCellW = (int) ((PhoneInfo.getPhoneWidth(getActivity()) - 3*16*getActivity().getResources().getDimension(R.dimen.dimenSize_1))/2);
				// For example, a 1080 px screen with dimenSize_1 at 1 px gives a width of (1080 -
				// 48) / 2 = 516. The height is then 516 * 85 / 164 = 267 after integer division.
				int bodyCellH = bodyCellW*85/164;
				topImgView.setLayoutParams(new LinearLayout.LayoutParams(bodyCellW, bodyCellH));
			}
		}

	}

}
