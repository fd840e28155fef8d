/*
 * Shows balance-change records of one kind in a pull-to-refresh list, 20 records per page: income
 * when the "type" argument is 0, expenses otherwise. httpRecord fetches a page. Page 1 replaces
 * mList and later pages append to it, and mCurrPage remembers the last page that loaded so
 * onLoadMore can ask for the next one. Load-more stays off until a non-empty page arrives, and an
 * empty page shows the footer view and turns load-more off again. The list's empty view, mRlEmpty,
 * also serves as a tap-to-retry target.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.RecordListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WalletRecordListFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener
{
	/**
	 * Base id of this page; Http_Record is 6901.
	 */
	public static final int FID = 6900;

	private static final int Http_Record = FID+1;

	private PullRefreshListView mLv;
	private RecordAdapter mAdapter;
	private RelativeLayout mRlEmpty;
	private CustomTextView mTvError;
	private View mFootView;

	private int mType; // 0.收入  1.支出
	/**
	 * Last page number that loaded successfully; it is reset to 1 when page 1 is requested.
	 */
	private int mCurrPage = 1;
	public static final int FIRST_PAGE = 1;

	private ArrayList<RecordListBean> mList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mRoot == null)
		{
			mRoot = inflater.inflate(R.layout.frg_wallet_recordlist, null);
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView()
	{
		mLv = (PullRefreshListView) findViewById(R.id.mLv);
		mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
		mTvError = (CustomTextView) findViewById(R.id.mTvError);
		// The footer is inflated with mLv as parent only for layout params (attach is false);
		// initData adds it to the list.
		mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
	}

	private void initData()
	{
		Bundle arg = getArguments();
		// Without arguments the page gets no title, no adapter and no request.
		if (arg == null) return;
		mType = arg.getInt("type", 0);
		String title = mType == 0? "收入记录":"支出记录";
		setTitleText(title);

		mAdapter = new RecordAdapter();
		mLv.setAdapter(mAdapter);

		mLv.setCanRefresh(true);
		// Load-more starts off, and only a non-empty response turns it on.
		mLv.setCanLoadMore(false);
		mLv.setPullRefreshListener(this);
		// The list itself shows mRlEmpty whenever the adapter has no rows; updateUI only sets its
		// hint text.
		mLv.setEmptyView(mRlEmpty);
		mLv.addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);
		httpRecord(FIRST_PAGE);
	}

	// 更新界面
	private void updateUI()
	{
		// Runs after every response and every failure, so the hint matches the record type even on
		// the first empty load.
		if(mList.size() == 0 )
		{
			String hint = mType == 0? "没有收入记录" : "没有支出记录";
			mTvError.setText(hint);
		}
		mAdapter.notifyDataSetChanged();
	}

	public class RecordAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(viewGroup.getContext(), R.layout.item_wallet_record,null);
				holder = new ViewHolder();
				holder.init(convertView);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.update(position);
			return convertView;
		}

		public class ViewHolder
		{
			private CustomTextView mTvTitle , mTvTime , mTvMoney , mTvNo , mTvSource;
			public void init(View v)
			{
				this.mTvTitle = (CustomTextView) v.findViewById(R.id.mTvTitle);
				this.mTvTime = (CustomTextView) v.findViewById(R.id.mTvTime);
				this.mTvMoney = (CustomTextView) v.findViewById(R.id.mTvMoney);
				this.mTvNo = (CustomTextView) v.findViewById(R.id.mTvNo);
				this.mTvSource = (CustomTextView) v.findViewById(R.id.mTvSource);
			}
			public void update(int pos)
			{
				RecordListBean item = mList.get(pos);
				if (item == null) return;
				mTvNo.setText("编号:"+item.trade_no);
				mTvTitle.setText(item.change_reason);
				mTvTime.setText(item.change_time);
				mTvMoney.setText(item.change_amount);
				// Visibility is set in both branches because row views are recycled; a row that
				// showed a source before must hide it for a record without one.
				if (!TextUtils.isEmpty(item.user_name))
				{
					mTvSource.setText("来源:"+item.user_name);
					mTvSource.setVisibility(View.VISIBLE);
				}else{
					mTvSource.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.mRlEmpty: // 刷新页面
				// Hidden before the retry; if page 1 comes back empty, the list shows it again.
				mRlEmpty.setVisibility(View.INVISIBLE);
				httpRecord(FIRST_PAGE);
				break;
			default:super.onClick(v);break;
		}

	}

	// -------- 加载数据
	public void httpRecord(final int pageNo)
	{
		if (!NetUtil.checkNet(getActivity()))
		{
			showShortToast(getResources().getString(R.string.net_error));
			// The refresh or load-more indicator is stopped even though no request is sent.
			mLv.onComplete();
			return;
		}
		// Resetting here means that a page-1 request that then fails still leaves mCurrPage at 1,
		// so the next load-more asks for page 2.
		if(pageNo == FIRST_PAGE) mCurrPage = 1;
		PTDialogProfig.showProgressDialog(getActivity());
		PTPostObject object = new PTPostObject()
				.addParams("opt_type", mType)
				.addParams("pagesize", 20)
				.addParams("pageno", pageNo);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryAccountChangeList, object, new ObjListNetData<RecordListBean>()
		{
			@Override
			public void onResponse(NetModel<List<RecordListBean>> response)
			{
				mLv.onComplete();
				PTDialogProfig.dissMissDialog(getActivity());
				if (response.getErrorcode() == 0)
				{
					//刷新界面
					List<RecordListBean> modelList = response.getModel();
					// Page 1 replaces the list, even when it comes back empty; the page counter
					// moves only with a page that loaded.
					if(pageNo == FIRST_PAGE){
						mList.clear();
					}
					mCurrPage = pageNo;
					if(modelList != null && modelList.size()>0)
					{
						mList.addAll(modelList);
					}
					// A null or empty page turns load-more off and shows the footer; any non-empty
					// page, even one shorter than 20, turns it on, so the end is found by one more
					// request. For example, page 3 returns 7 records and load-more stays on; page
					// 4 returns none and the footer appears.
					if((mCurrPage >= 1 && modelList == null) || modelList.size() == 0){
						mLv.setCanLoadMore(false);
						mFootView.setVisibility(View.VISIBLE);
					}else{
						mLv.setCanLoadMore(true);
						mFootView.setVisibility(View.GONE);
					}
				}
				// Also called when errorcode is not 0; that case leaves mList and mCurrPage
				// unchanged but still refreshes the hint and the list.
				updateUI();
			}

			@Override
			public void onError(Call request, Exception e, int id)
			{
				PTDialogProfig.dissMissDialog(getActivity());
				// A failed request keeps the current records and the page counter.
				updateUI();
				mLv.onComplete();
			}
		});
	}

	//刷新加载
	@Override
	public void onRefresh()
	{
		httpRecord(FIRST_PAGE);
	}

	@Override
	public void onLoadMore()
	{
		// Asks for the page after the last one that loaded, for example page 3 after page 2.
		httpRecord(mCurrPage + 1);
	}
	
}
