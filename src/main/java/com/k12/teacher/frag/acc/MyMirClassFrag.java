/*
 * Shows the signed-in teacher's own micro-class courses in a pull-to-refresh list that pages
 * through the query endpoint with isme=1. onCreateView builds the view once, and initData wires up
 * the list and fetches page one. Each response replaces or extends mList, and then updateUI sets
 * the footer and load-more state against the server total. Pull-down, load-more and a tap on the
 * empty view all go through httpMir, which keeps mCurrPage at the last page that loaded.
 * WktAdapter's ViewHolder draws each row from the cached current user plus that course's wkt_info.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.home.TeacherFrag;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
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

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;
import z.frame.JsonTree;

/**
 * 我的微课堂
 */
public class MyMirClassFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener {
	/**
	 * FID seeds the request and action ids below; IA_HttpCancelCourse is FID + 2, that is 9302.
	 */
	public static final int FID = 9300;
	public static final int FIRST_PAGE = 1;
	private static final int Http_MicClass     = FID + 1;  // 微课堂课程列表
	private static final int Http_MicClassList = FID + 1;
	public static final  int IA_HttpCancelCourse = FID + 2;  // 老师取消微课堂课程
	private PullRefreshListView mLv;
	private WktAdapter mAdapter;
	/**
	 * mCurrPage is the last page that loaded, starting at 1; mTotalNum is the server's total
	 * course count, which updateUI uses to decide when paging stops.
	 */
	private int mCurrPage = FIRST_PAGE, mTotalNum;
	private RelativeLayout mRlEmpty;
	private View mFootView;
	/**
	 * Rows shown by WktAdapter; a page-one response replaces them and later pages append to them.
	 */
	private ArrayList<MicClassListBean.MicClassList> mList = new ArrayList<>();
	private DisplayImageOptions mOpt,                           mOptPhoto;
	/**
	 * Filled lazily by the first row drawn and then reused by every row.
	 */
	private UserBean mUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRoot survives view recreation, so the layout is inflated and the first request sent
		// only once per fragment instance.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_my_mirclass,null);
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mLv = (PullRefreshListView) findViewById(R.id.mLv);
		mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
		// The footer is inflated against mLv without being attached; initData adds it to the list.
		mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
	}

	private void initData() {
		// mOptPhoto is used for the teacher photo and mOpt for the course cover in each row.
		mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
		mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_launcher, app.px(5));
		mAdapter = new WktAdapter();
		mLv.setAdapter(mAdapter);
		mLv.setCanRefresh(true);
		mLv.setCanLoadMore(true);
		mLv.addFooterView(mFootView);
		mLv.setPullRefreshListener(this);
		// While the adapter reports zero rows, the list shows mRlEmpty, whose text initError sets.
		mLv.setEmptyView(mRlEmpty);
		mRlEmpty.setOnClickListener(this);
		// The first load shows the progress dialog; refresh and load-more pass false.
		httpMir(FIRST_PAGE, true);
	}

	private void updateUI() {
		// Paging ends once the loaded rows reach the server total. With 10 rows and a total of 25,
		// load-more stays on; with 25 rows the footer shows and load-more is turned off. A total
		// of 0 also ends paging.
		if (mList.size() >= mTotalNum) {
			mFootView.setVisibility(View.VISIBLE);
			mLv.setCanLoadMore(false);
		} else {
			mFootView.setVisibility(View.GONE);
			mLv.setCanLoadMore(true);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mRlEmpty:
				// The empty view is hidden during the retry; the list shows it again if the reload
				// still yields no rows.
				mRlEmpty.setVisibility(View.INVISIBLE);
				httpMir(FIRST_PAGE, true);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * 老师的微课堂课程列表查询接口
	 */
	public void httpMir(final int currpage, boolean isShowDialog) {
		// Without a network the request is never sent, so the dialog is not shown and the list
		// keeps what it had; a pull in progress is completed.
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast(getResources().getString(R.string.net_error));
			mLv.onComplete();
			return;
		}
		// Page one resets the counter before the request, so any load-more after this call asks
		// for page 2, even if this request fails.
		if (currpage == FIRST_PAGE) {
			mCurrPage = FIRST_PAGE;
		}
		if (isShowDialog) {
			PTDialogProfig.showProgressDialog(getActivity());
		}

		String url = ContantValue.F_QueryMyWktList;
		// pagesize comes from GlobaleParms.QueryNum and pageno is the requested page.
		PTPostObject object = new PTPostObject().addParams("pagesize", GlobaleParms.QueryNum).addParams("pageno", currpage);
		object.addParams("isme", 1);
		PTHttpManager.getInstance().postHttpData(url, object, new ObjNetData<MicClassListBean>() {

			@Override
			public void onResponse(NetModel<MicClassListBean> model) {
				// The dialog and the pull indicator are closed before the error code is checked,
				// so both end on success and on error codes.
				PTDialogProfig.dissMissDialog(getActivity());
				mLv.onComplete();
				if (model.getErrorcode() == 0) {
					// The page counter moves only with a page that loaded.
					mCurrPage = currpage;
					MicClassListBean listBean = model.getModel();
					if (mCurrPage == FIRST_PAGE) {
						// Page one replaces the list, so a refresh drops rows that came from
						// earlier pages.
						mList.clear();
					}
					if (listBean != null) {
						// The total is refreshed on every successful page and read by updateUI.
						mTotalNum = listBean.total_num;
						// 广播该老师的微课堂课程总数
						broadcast(MyCourseFrag.IA_My_CourseNum, 2, listBean.total_num);
						// Rows are parsed from the raw result's wkt_list array rather than from
						// listBean. Each MicClassBean is wrapped in a new MicClassList with only
						// wkt_info set, so no teacher_info is filled in here.
						String wkt_list = JsonTree.getOneString(model.getResult(), "wkt_list");
						ArrayList<MicClassBean> data = (ArrayList<MicClassBean>) JsonTree.getArray(wkt_list, MicClassBean.class);
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								MicClassListBean.MicClassList list = new MicClassListBean.MicClassList();
								list.wkt_info = data.get(i);
								mList.add(list);
							}
						}
					}
					// mList is never reassigned in the shown code; the check picks the "no micro
					// class" text for the empty view.
					if (mList == null || mList.size() == 0) {
						initError(1);
					}
					updateUI();
				} else {
					// On an error code the list keeps its rows and counter, and the empty view
					// gets the network-error text.
					PTTools.toast(getActivity(), model.getErrormessage());
					initError(0);
					updateUI();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// A transport failure is handled like an error code, and mCurrPage is left
				// unchanged.
				PTDialogProfig.dissMissDialog(getActivity());
				PTTools.toast(getActivity(), "网络错误");
				initError(0);
				updateUI();
				mLv.onComplete();
			}

		});
	}

	 /**
	  * @param type 0:网络加载失败  其他：没有微课堂
	  */
	public void initError(int type) {
		// Only mTvError's text changes; it is seen only while the list is empty.
		if (0 == type) {
			ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
		} else {
			ICommon.Util.setText(mRoot, R.id.mTvError, "你还没有微课堂");
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always asks for page one without the progress dialog.
		httpMir(FIRST_PAGE, false);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one loaded; a failed page is asked for again.
		httpMir(mCurrPage + 1, false);
	}

	/**
	 * Adapter over mList; rows reuse convertView and keep their ViewHolder in the view tag.
	 */
	public class WktAdapter extends BaseAdapter {

		@Override
		public int        getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object     getItem(int position) {
			// position must be in range; mList.get throws otherwise.
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long       getItemId(int position) {
			return position;
		}

		@Override
		public View       getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_sub_mirclass, null);
				holder = new ViewHolder();
				holder.init(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// update returns early when a row or its wkt_info is null, leaving those fields of a
			// recycled view as they were.
			holder.update(position);
			return convertView;
		}

		public class ViewHolder implements View.OnClickListener {
			private CustomTextView mTvName, mTvNum,         mTvSubTitle,
					mTvTime, mTvMoney, mTvTeacherNum,
					mTvTitle, mTvState;
			private RecycleImageView mIvPhoto, mIvClass;
			private RatingBar        mRbar;
			/**
			 * Row bound by the last update call; the click handler reads it.
			 */
			MicClassListBean.MicClassList mListBean;

			public void init(View root) {
				mTvName = (CustomTextView) root.findViewById(R.id.mTvName);
				mTvNum = (CustomTextView) root.findViewById(R.id.mTvNum);
				mTvSubTitle = (CustomTextView) root.findViewById(R.id.mTvSubTitle);
				mTvTime = (CustomTextView) root.findViewById(R.id.mTvTime);
				mTvMoney = (CustomTextView) root.findViewById(R.id.mTvMoney);
				mTvTeacherNum = (CustomTextView) root.findViewById(R.id.mTvTeacherNum);
				mTvTitle = (CustomTextView) root.findViewById(R.id.mTvTitle);
				mTvState = (CustomTextView) root.findViewById(R.id.mTvState);
				mIvPhoto = (RecycleImageView) root.findViewById(R.id.mIvPhoto);
				mIvClass = (RecycleImageView) root.findViewById(R.id.mIvClass);
				mRbar = (RatingBar) root.findViewById(R.id.mRbar);

				// Only the state label gets this holder as its click listener.
				mTvState.setOnClickListener(this);
			}

			public void update(int position) {
				mListBean = mList.get(position);
				if (null == mListBean) {
					return;
				}
				// The user is read once through IUser.Dao and cached on the fragment, so every row
				// shows the same teacher header.
				if (mUser == null) {
					mUser = IUser.Dao.getUser();
				}
				mTvSubTitle.setText(mUser.period_low + " - " + mUser.period_high + "年级" + "  | " + CourseUtil.getSubject(mUser.subject));
				mTvTeacherNum.setText("编号:" + mUser.teacher_no);
				mTvName.setText(mUser.name);
				mRbar.setRating(mUser.teacher_stars);
				mIvPhoto.init(mUser.head_img_url, mOptPhoto);

				// The yellow background stays only when wkt_info is null; otherwise the gray one
				// set after the label replaces it.
				mTvState.setBackgroundResource(R.drawable.btn_rectangle_yellow3);
				MicClassBean wkt_info = mListBean.wkt_info;
				if (null == wkt_info) {
					_log("courseBean = null");
					return;
				}
				mIvClass.init(wkt_info.cover_img_url, mOpt);
				mTvTime.setText("开课时间：" + wkt_info.course_time);
				mTvTitle.setText(wkt_info.course_name);
				mTvMoney.setText("" + wkt_info.fee_scale);
				mTvNum.setText(wkt_info.join_student);
				String state = "";
				// Status code to label: 0 cancel booking; 1 enter classroom when course_type is 1,
				// else grouping failed; 2, 6 and 7 enter classroom; 3 ended; 4 cancelled by user;
				// 5 cancelled by teacher; any other value unknown.
				if (wkt_info.status == 0) {
					state = "取消预约";
				} else if (wkt_info.status == 1) {
					state = wkt_info.course_type == 1 ? "进入教室" : "拼课失败";
				} else if (wkt_info.status == 2) {
					state = "进入教室";
				} else if (wkt_info.status == 3) {
					state = "已结束";
				} else if (wkt_info.status == 4) {
					state = "用户已取消";
				} else if (wkt_info.status == 5) {
					state = "老师已取消";
				} else if (wkt_info.status == 6) {
					state = "进入教室";
				} else if (wkt_info.status == 7) {
					state = "进入教室";
				} else {
					state = "未知状态";
				}
				mTvState.setText(state);
				mTvState.setBackgroundResource(R.drawable.btn_rectangle_gray6);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.mIvPhoto:
						// 点击头像进入老师相关信息页面
						if (mListBean == null) {
							return;
						}
						if (mListBean.teacher_info == null) {
							return;
						}
						new Builder(MyMirClassFrag.this, new TeacherFrag()).with("id", mListBean.teacher_info.teacher_id).show();
						break;
					case R.id.mTvState:
						break;
				}
			}

			/**
			 * 老师取消预约微课堂课程接口
			 */
			private void httpCancelCourse(MicClassBean bean) {
				if (!NetUtil.checkNet(getActivity())) {
					showShortToast("请检查你的网络状况~");
					return;
				}
				// Cancellation is keyed by the course's course_type and course_id; on success page
				// one is reloaded with the dialog, so the list replaces its rows.
				PTPostObject object = new PTPostObject().addParams("course_type", bean.course_type)
						.addParams("course_id", bean.course_id);
				PTHttpManager.getInstance().postHttpData(ContantValue.F_CancelAppointCourse, object, new ObjNetData<String>() {

					@Override
					public void onResponse(NetModel<String> model) {
						if (model.getErrorcode() == 0) {
							httpMir(FIRST_PAGE, true);
						} else {
							PTTools.toast(getActivity(), model.getErrormessage());
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						PTTools.toast(getActivity(), "网络错误");
					}

				});
			}

			/**
			 * 请求课程信息并进入微课堂直播间
			 */
			private void httpMicClass(MicClassBean bean) {
				if (!NetUtil.checkNet(getActivity())) {
					showShortToast("请检查你的网络状况~");
					return;
				}
				// Fetches the full course by course_id; a successful non-null result is serialized
				// to JSON and passed to LiveAct as data with classType 4, started with request
				// code 11000.
				PTPostObject object = new PTPostObject().addParams("course_id", bean.course_id);
				PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryWktInfo, object, new ObjNetData<MicClassListBean.MicClassList>() {

					@Override
					public void onResponse(NetModel<MicClassListBean.MicClassList> model) {
						if (model.getErrorcode() == 0) {
							MicClassListBean.MicClassList micClass = model.getModel();
							if (micClass == null) {
								_log("bean = null");
								return;
							}
							new Builder(mRoot.getContext(), LiveAct.class, 11000)
									.with("data", JsonTree.toJSONString(micClass)).with("classType", 4).show();
						} else {
							PTTools.toast(getActivity(), model.getErrormessage());
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						PTTools.toast(getActivity(), "网络错误");
					}

				});
			}

		}

	}
}
