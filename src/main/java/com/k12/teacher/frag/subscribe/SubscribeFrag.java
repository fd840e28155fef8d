/*
 * Lists bookable courses for a chosen time and an optional subject, with pull-to-refresh and
 * paging. Setup builds the day and half-hour choices for a two-level picker, defaults mAppointTime
 * to today's first open slot and loads page 1. Every reload goes through httpSubscribe, which
 * turns mAppointTime into a dashed date and posts the page request. On reply it appends to or
 * replaces mList, and updateUI then sets the footer, load-more and empty text. The picker, the
 * subject filter result, the empty view, the refresh button and a payment-success action each
 * start a first-page reload.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.adapter.subscribe.SubscribeAdapter;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.DateUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12.teacher.view.pickerview.OptionsPickerView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

/**
 * 预约
 */
public class SubscribeFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener,
		AdapterView.OnItemClickListener {

	public static final int							FID			= 8400;
	private static final int						Http_Subscribe	= 8401;

	private CustomTextView							mTvDate;
	private CustomTextView							mTvScreening;

	private PullRefreshListView						mLv;
	private SubscribeAdapter						mAdapter;

	public static final int							FIRST_PAGE	= 1;
	/**
	 * Last page that loaded successfully; onLoadMore requests the one after it, and the counter
	 * moves only when a reply succeeds.
	 */
	private int										mCurrPage	= FIRST_PAGE;

	private UserBean								mUserBean;								// 用户信息

	private View									mFootView;		// listview的foot

	private RelativeLayout							mRlEmpty;		// 空白布局

	// pickview
	/** 预约时间 */
	private String									mAppointTime;
	/** 日期 格式MM月dd日*/
	private ArrayList<String>						mDateList	= new ArrayList<String>();
	private ArrayList<String>						mWeekList	= new ArrayList<String>();

	private ArrayList<String>						mOptDateList	= new ArrayList<String>();			
	/**
	 * Parallel to mOptDateList: entry i holds the time slots for day i and forms the picker's
	 * second level.
	 */
	private ArrayList<ArrayList<String>>			mOptTimeList	= new ArrayList<ArrayList<String>>();

	private OptionsPickerView						mPVOptions;
	private ArrayList<SubscribeListBean.SubList>	mList		= new ArrayList<SubscribeListBean.SubList>();
	/**
	 * total_num from the last successful reply; updateUI compares mList against it to decide
	 * whether more pages exist.
	 */
	private int										mTotalNum;
	
	public SubscribeFrag() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_sub_subscribe, null);
			this.initView();
			this.initData();
		}
		return mRoot;
	}

	private void initView() {
		mTvDate = (CustomTextView) findViewById(R.id.mTvDate);
		mTvScreening = (CustomTextView) findViewById(R.id.mTvScreening);
		mLv = (PullRefreshListView) findViewById(R.id.mLv);
		mTvDate.setOnClickListener(this);
		mTvScreening.setOnClickListener(this);
		mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
		mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
	}

	private void initData() {
		this.registerLocal(SelectSubjectFrag.IA_Subject);
		this.registerLocal(ConfirmPaymentFrag.IA_Pay_Success);
		mUserBean = IUser.Dao.getUser();
		mAdapter = new SubscribeAdapter(this);
		mLv.setAdapter(mAdapter);
		mLv.setCanRefresh(true);
		mLv.setCanLoadMore(false);
		mLv.setPullRefreshListener(this);
		mLv.setOnItemClickListener(this);
		mRlEmpty.setOnClickListener(this);
		mLv.setEmptyView(mRlEmpty);
		mLv.addFooterView(mFootView);
		// Picker data must exist before the picker is built and before the first request, which
		// needs mAppointTime.
		this.initPickViewData();
		this.initPickView();
		this.httpSubscribe(FIRST_PAGE, true);
	}

	/** pickerview 实始化显示日期和可预约的时间 */
	public void initPickViewData() {
		mDateList = DateUtil.getFetureDateList(7, "MM月dd日");
		mWeekList = DateUtil.getWeekList();
		for (int i = 0; i < mDateList.size(); i++) {
			// An empty week list stops setup here, leaving mAppointTime null, so httpSubscribe
			// later stops at its null check.
			if (mWeekList == null || mWeekList.size() == 0) {
				return;
			}
			if (i == 0) {
				mAppointTime = mDateList.get(i);
				mOptDateList.add("今天(" + mWeekList.get(i) + ")");
			} else if(i == 1){
				mOptDateList.add("明天" + "(" + mWeekList.get(i) + ")");
			} else {
				mOptDateList.add(mDateList.get(i) + "（" + mWeekList.get(i) + ")");
			}
		}
		int hour = DateUtil.getHour();
		int min = DateUtil.getMinute();
		ArrayList<String> todayTimes = new ArrayList<String>();
		// Today offers only slots still ahead: the current hour gives :30 only before half past,
		// later hours give :00 and :30, and hour 23 gives just 23:00. At 14:10 the list is 14:30,
		// 15:00, ... 22:30, 23:00; at 14:45 it starts at 15:00.
		for (int i = hour; i < 24; i++) {
			if (i == 23) {
				todayTimes.add(i + ":00");
			} else if(i == hour){
				if(min < 30){
					todayTimes.add(i + ":" + 30);
				}
			} else {
				todayTimes.add(i + ":00");
				todayTimes.add(i + ":30");
			}
		}
		// 取第一个时间当做load数据的时间
		mAppointTime = mAppointTime + " " + todayTimes.get(0);
		// The days after today offer every slot of the day, up to 23:00 as today does.
		ArrayList<String> dayTimes = new ArrayList<String>();
		for (int i = 0; i < 23; i++) {
			dayTimes.add(i + ":00");
			dayTimes.add(i + ":30");
		}
		dayTimes.add("23:00");
		for (int j = 0; j < mOptDateList.size(); j++) {
			// All later days share the same dayTimes list object.
			mOptTimeList.add(j == 0 ? todayTimes : dayTimes);
		}
        // The adapter gets the time with the current year and dashes, e.g. "03月05日 14:30" becomes
        // "<year>-03-05 14:30", while the date view keeps the MM月dd日 form.
        mAdapter.setAppointTime(DateUtil.getYear() + "-" + mAppointTime.replace("月", "-").replace("日", ""));
		mTvDate.setText(mAppointTime);
	}
	
	@Override
	public void clickRefresh() {
		super.clickRefresh();
		this.httpSubscribe(FIRST_PAGE, true);
	}
	
	@Override
	public void handleAction(int what, int arg1, Object obj) {
		switch (what) {
		case ConfirmPaymentFrag.IA_Pay_Success:
			this.httpSubscribe(FIRST_PAGE, false);
			break;
		case SelectSubjectFrag.IA_Subject:
			// The filter result is ignored when no user was loaded.
			if(mUserBean == null)
				return;
			String slipName = (String) obj;
			// Filter result from the screening screen: arg1 is the subject id and obj is its
			// label. The list is reloaded with it.
			mSubject = arg1;
			mTvScreening.setText(slipName);
			this.httpSubscribe(FIRST_PAGE, true);
			break;
		default:
			super.handleAction(what, arg1, obj);
			break;
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTvScreening:
            // Opens the screening screen in SecondAct with type 2 and the current appoint time as
            // its data.
            new BaseFragment.Builder(this.getContext(), SecondAct.class, 9900)
            	.with("type", 2)
            	.with("data", mAppointTime)
            	.show();
			break;
		case R.id.mTvDate:
			// 时间选择
			if(mPVOptions == null)
				return;
			mPVOptions.show();
			break;
		case R.id.mRlEmpty:
			mRlEmpty.setVisibility(View.INVISIBLE);
			this.httpSubscribe(FIRST_PAGE, true);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void updateUI() {
		// When all items are loaded, or the total is 0, the footer shows and load-more is
		// disabled; otherwise the footer hides and paging is allowed.
		if(mList.size() >= mTotalNum){
			mFootView.setVisibility(View.VISIBLE);
			mLv.setCanLoadMore(false);
		} else {
			mFootView.setVisibility(View.GONE);
			mLv.setCanLoadMore(true);
		}
		// The error text reads as "no courses" only for an empty first page; otherwise it holds
		// the network error string.
		if (mList.size() == 0 && mCurrPage == 1) {
			ICommon.Util.setText(mRoot, R.id.mTvError, "没有可预约的课程，点击刷新试试");
		} else {
			ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
		}
		mAdapter.updateData(mList);
	}
	
	/** 获取预约列表 */
	public void httpSubscribe(final int page, boolean isShowProgress) {
		if(mRoot == null)
			return;
		if (!NetUtil.checkNet(this.getActivity())) {
			this.showShortToast(mRoot.getResources().getString(R.string.net_error));
			mLv.onComplete();
			return;
		}
		// Only a first-page request resets the page counter; later pages move it when they
		// arrive.
		if (page == FIRST_PAGE) {
			mCurrPage = FIRST_PAGE;
		}
		// Pull-to-refresh, load-more and the payment-success reload pass false and skip the
		// dialog; the list's own indicator is closed in both callbacks through onComplete.
		if (isShowProgress) {
			PTDialogProfig.showProgressDialog(this.getActivity());
		}
		// Pages hold 20 items; subject is sent only when a filter above 0 is set.
		PTPostObject post = new PTPostObject().addParams("pagesize", 20).addParams("pageno", page);
		if(mSubject > 0) {
			post.addParams("subject", mSubject);
		}
		if(mAppointTime == null) {
			this._log("mAppointTime >>> null");
			return;
		}
		this._log("mAppointTime >>> " + mAppointTime);
		// The MM月dd日 form is converted once, prefixed with the year DateUtil.getYear gives for it,
		// e.g. "03月05日 14:30" to "<year>-03-05 14:30"; the result no longer contains 月, so later
		// requests send it unchanged.
		if (mAppointTime.contains("月")) {
			mAppointTime = DateUtil.getYear(mAppointTime) + "-" + mAppointTime.replace("月", "-").replace("日", "");
		}
		post.addParams("appoint_time", mAppointTime);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryYywList, post,
				new ObjNetData<SubscribeListBean>() {
					@Override
					public void onResponse(NetModel<SubscribeListBean> load) {
						PTDialogProfig.dissMissDialog(getActivity());
						mLv.onComplete();
						if (load.getErrorcode() == 0) {
							SubscribeListBean model = load.getModel();
							// The page counter moves only on success, so a failed load-more asks
							// for the same page next time.
							mCurrPage = page;
							if (mCurrPage == SubscribeFrag.this.FIRST_PAGE) {
								mList.clear();
							}
							if (model != null){
								mTotalNum = model.total_num;
								ArrayList<SubscribeListBean.SubList> subList = model.yyw_list;
								if (subList != null && subList.size() > 0) {
									mList.addAll(subList);
								}
							}
						} else {
							PTTools.toast(getActivity(), load.getErrormessage());
						}
						SubscribeFrag.this.updateUI();
					}
					
					@Override
					public void onError(Call request, Exception e, int id) {
						mLv.onComplete();
						PTDialogProfig.dissMissDialog(getActivity());
						// updateUI runs on failure too, so footer, paging and empty text match the
						// current list.
						SubscribeFrag.this.updateUI();
						PTTools.toast(getActivity(), "网络错误");
					}
				});
	}

	/**
	 * -1 means no subject filter.
	 */
	private int	mSubject	= -1;

	/** 获取学段 */
	private String getPeriod() {
		String grage = IUser.Dao.getUser().grade;
		int num = 1;
		try {
			num = Integer.parseInt(grage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An unparsable grade falls back to 1; below 7 gives the first label, 7 to 9 the second,
		// 10 and up the third, e.g. "8" yields 初中.
		return num < 7 ? "小学" : (num < 10 ? "初中" : "高中");
	}

	/** 初始化日期选择 */
	public void initPickView() {
		// 条件选择器初始化
		mPVOptions = new OptionsPickerView.Builder(mRoot.getContext(), new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// The shown label joins the day label and slot with no space, while mAppointTime
				// uses the MM月dd日 date plus a space, the form httpSubscribe converts.
				String date = mOptDateList.get(options1) + mOptTimeList.get(options1).get(option2);
				// The time is taken from the chosen day's own list.
				mAppointTime = mDateList.get(options1) + " " + mOptTimeList.get(options1).get(option2);
				_log("mAppointTime >>>" + mAppointTime);
			    // 返回的分别是两个级别的选中位置
				mTvDate.setText(date);
				SubscribeFrag.this.httpSubscribe(FIRST_PAGE, true);
				// httpSubscribe runs first and, once past its network check, rewrites mAppointTime
				// to the dashed form, so the adapter gets whichever form that call left.
				mAdapter.setAppointTime(mAppointTime);
			}
		}).setTitleText("请选择上课时间").setContentTextSize(20).setDividerColor(mRoot.getResources().getColor(R.color.gray_eeeeee)).setSelectOptions(0, 0)
				.isCenterLabel(false)
				.setLabels("", "", "")
				.setBackgroundId(0x66000000) // 设置外部遮罩颜色
				.build();
		mPVOptions.setPicker(mOptDateList, mOptTimeList);
	}

	@Override
	public void onRefresh() {
		//下拉刷新
		this.httpSubscribe(FIRST_PAGE, false);
	}

	/**
	 * Requests the page after the last successful one; its items are appended to mList on reply.
	 */
	@Override
	public void onLoadMore() {
		//上拉翻页
		this.httpSubscribe(mCurrPage + 1, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
