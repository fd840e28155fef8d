/*
 * Shows a paged, pull-to-refresh list of followed teachers and lets each row unfollow or refollow
 * in place. httpCollect(int) fetches one page, clearing mList for page 1 and appending for later
 * pages, then shows either the list or the error view. CollectAdapter draws mList through
 * ViewHolder, which binds one TeacherBean per row and sends follow toggles with its own
 * httpCollect(String). Tapping the error view or pulling to refresh reloads page 1, loading more
 * asks for the next page, and tapping a row opens the teacher's details in SecondAct.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjListNetData;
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
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;

/**
 * 我的学生
 */
public class MyCollectFrag extends BaseFm implements
		PullRefreshListView.PullRefreshListener, IAct, AdapterView.OnItemClickListener {
	/**
	 * Backing data for the adapter, shared by the paging callback, which clears and fills it, and
	 * by each ViewHolder, which reads and edits its beans in place.
	 */
	private ArrayList<TeacherBean> mList = new ArrayList<TeacherBean>();
	private PullRefreshListView mLvCollect;
	private CollectAdapter mAdapter;
	public static final int FIRST_PAGE = 1;
	/**
	 * Last page requested; the response callback reads it to tell a first load from an appended
	 * page, and onLoadMore advances it.
	 */
	private int mCurrPage = FIRST_PAGE;
	public static final int FID = 6300;
	private TextView mTvError1, mTvError2;
	private View mErrorView;
	private DisplayImageOptions mOptPhoto;

	public static final int Http_Collect = FID + 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_collect, null);
			setTitleText("我的学生");
			initView();
			initData();
		}
		return mRoot;

	}

	private void initView() {
		mErrorView = findViewById(R.id.rl_error);
		mTvError1 = (TextView) mErrorView.findViewById(R.id.tv_msg1);
		mTvError2 = (TextView) mErrorView.findViewById(R.id.tv_msg2);
		mErrorView.setOnClickListener(this);
		
		mAdapter=new CollectAdapter();
		mLvCollect = (PullRefreshListView) findViewById(R.id.lv_collect);
		mLvCollect.setAdapter(mAdapter);
		mLvCollect.setOnItemClickListener(this);
		mLvCollect.setCanRefresh(true);
		mLvCollect.setPullRefreshListener(this);
	}

	private void initData() {
		mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
		httpCollect(FIRST_PAGE);
		mLvCollect.setOnItemClickListener(this);
	}

	private void httpCollect(int pageNo) {
		// Stored before the request is sent, so the callback judges the reply against the page
		// asked for most recently.
		mCurrPage = pageNo;

		PTPostObject pto = new PTPostObject();
		pto.addParams("pageno", pageNo);
		pto.addParams("pagesize", GlobaleParms.QueryNum);

		PTDialogProfig.showProgressDialog(getActivity());
		getHttpManager().postHttpData(ContantValue.F_QueryMyAttentTeacherList, pto, new ObjListNetData<TeacherBean>() {

			@Override
			public void onResponse(ObjListNetData.NetModel<List<TeacherBean>> netModel) {
				PTDialogProfig.dissMissDialog(getActivity());
				if (netModel.getErrorcode() == 0) {
					// Both the load-more and the refresh indicators are reset on a successful
					// reply, because the callback does not record which gesture started the
					// request.
					mLvCollect.onLoadMoreComplete();
					mLvCollect.onRefreshComplete(null);

					List<TeacherBean> list = netModel.getModel();
					// A null list is shown as an error only on page 1; on a later page the rows
					// already loaded stay and the callback just returns.
					if(list == null) {
						if (mCurrPage == 1) {
							showErrorLayout("数据失败失败", "点击重试");
						}
						return;
					}
					if (mCurrPage == FIRST_PAGE) {
						mList.clear();
					}
					// The rows' follow buttons toggle from attent_status, so each bean loaded here
					// is set to 1 (followed) before the adapter sees it.
					for (TeacherBean bean : list) {
						bean.attent_status = 1;
					}
					mErrorView.setVisibility(View.GONE);
					mLvCollect.setVisibility(View.VISIBLE);
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					// Only an empty first page shows the empty message. The list was made visible
					// just above, so this call hides it again, while an empty later page keeps the
					// rows already loaded.
					if (mCurrPage == 1 && list.size() == 0)
						showErrorLayout("暂无关注的老师", "");
				} else {
					// A server error code hides the list behind the retry view on any page, not
					// only the first.
					showErrorLayout(netModel.getErrormessage(), "点击重试");
				}

			}

			@Override
			public void onError(Call call, Exception e, int arg) {
				PTDialogProfig.dissMissDialog(getActivity());
				showErrorLayout("网络错误", "点击重试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The error view is the retry control: clicking it reloads page 1, which replaces
		// everything in mList.
		if (id == R.id.rl_error) {// 重新获取数据
			httpCollect(FIRST_PAGE);

		} else {
			super.onClick(v);
		}
	}

	/**
	 * 显示失败布局
	 */
	private void showErrorLayout(String msg1, String msg2) {
		mErrorView.setVisibility(View.VISIBLE);
		mLvCollect.setVisibility(View.GONE);
		mTvError1.setText(msg1);
		mTvError2.setText(msg2);
	}

	/**
	 * Adapter over the fragment's mList; positions map straight to list indexes, and a null list
	 * gives 0 rows.
	 */
	public class CollectAdapter extends BaseAdapter {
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
			// A row is inflated only when there is no view to recycle. A recycled view carries its
			// ViewHolder in its tag, so update only rebinds it to the new position.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_my_collect, null);
				holder = new ViewHolder();
				holder.init(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.update(position);
			return convertView;

		}

		/**
		 * Holds one row's views and handles its follow button; because rows are recycled, the same
		 * holder is bound to different beans over time.
		 */
		public class ViewHolder implements View.OnClickListener{
			private RecycleImageView mIvPhoto;// 头像
			private CustomTextView mTvName;// 姓名
			private CustomTextView mTvNum;//编号
			private CustomTextView mTvSubTitle;// 课程科目
			private CustomTextView mTvFollowNum;// 关注状态
			private CustomTextView mTvType;// 老师类型
			private RatingBar mRbar;
			private LinearLayout mLlFollow;
			private ImageView mIvFollow;

			/**
			 * 初始化控件
			 */
			public void init(View v) {
				mIvPhoto = (RecycleImageView) v.findViewById(R.id.mIvPhoto);
				mTvName = (CustomTextView) v.findViewById(R.id.mTvName);
				mTvNum = (CustomTextView) v.findViewById(R.id.mTvNum);
				mTvSubTitle = (CustomTextView) v.findViewById(R.id.mTvSubTitle);
				mTvFollowNum = (CustomTextView) v
						.findViewById(R.id.mTvFollowNum);
				mTvType = (CustomTextView) v.findViewById(R.id.mTvType);
				mRbar = (RatingBar) v.findViewById(R.id.mRbar);
				mLlFollow = (LinearLayout) v.findViewById(R.id.mLlFollow);
				mLlFollow.setOnClickListener(this);
				mIvFollow = (ImageView) v.findViewById(R.id.mIvFollow);
			}

			/**
			 * 更新数据
			 */
			public void update(int position) {
				TeacherBean bean = mList.get(position);
				if (bean == null) {
					return;
				}
				// The follow button's tag holds the bean bound now, so the click and reply
				// handlers act on that bean rather than on a saved position.
				mLlFollow.setTag(bean);

				mTvName.setText(bean.teacher_name);// 姓名
				mTvNum.setText("编号:"+bean.teacher_no);// 编号
				// 课程科目
				mTvSubTitle.setText(bean.subject + " | " + bean.period);

				 // 老师类型
				String teacherType = null;
				// Gray is the default: type 0 keeps it, 1 and 2 switch to yellow or red, and any
				// other value leaves the label text null on the gray background.
				int typeBg = R.drawable.btn_rectangle_gray6;
				if (bean.teacher_cert_type == 0) {//普通老师
					teacherType = "普通";
				} else if (bean.teacher_cert_type == 1) {//专业老师
					teacherType = "专业";
					typeBg = R.drawable.btn_rectangle_yellow2;
				} else if (bean.teacher_cert_type == 2) {//特约老师
					teacherType = "特约";
					typeBg = R.drawable.btn_rectangle_red2;
				} 
				mTvType.setText(teacherType);
				mTvType.setBackgroundResource(typeBg);

				// 关注状态: every teacher of this list starts followed (set when the page loads), and a
				// tap flips it.
				if (bean.attent_status == 0) {
					mTvFollowNum.setText("关注");
					mIvFollow.setVisibility(View.VISIBLE);
				} else {
					mTvFollowNum.setText("取消关注");
					mIvFollow.setVisibility(View.GONE);
				}

				mIvPhoto.init(bean.teacher_head_img_url, mOptPhoto);// 头像
				mRbar.setRating(bean.getTeacher_stars());// 评价
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.mLlFollow){
					TeacherBean bean;
					// The bean comes from the tag, and it is the same object stored in mList, so
					// the flip also changes the data the adapter redraws from.
					Object obj = mLlFollow.getTag();
					if (obj instanceof TeacherBean) {
						bean = (TeacherBean) obj;
						// Flips between 0 and 1. A followed teacher (1) becomes 0 and shows the
						// follow text with the icon visible; a 0 becomes 1 and shows the unfollow
						// text with the icon hidden.
						int status = bean.attent_status == 0 ? 1 : 0;
						// 关注老师 0:未关注 1:关注
						int resId;
						if (status == 0) {
							mIvFollow.setVisibility(View.VISIBLE);
							resId = R.string.tea_follow;
						} else {
							mIvFollow.setVisibility(View.GONE);
							resId = R.string.tea_follow_null;
						}
						bean.attent_status = status;
						mTvFollowNum.setText(resId);

						// This resolves to the ViewHolder's httpCollect(String), which posts the
						// follow toggle, not the fragment's paged httpCollect(int). The row is
						// updated before the request, and a failed reply turns it back.
						httpCollect(bean.teacher_id);
					}
				}
			}
			//进行关注
			public void httpCollect(String teacher_id){
				// When NetUtil reports no network, only a toast appears and no request is sent.
				if (!NetUtil.checkNet(getActivity())) {
					showShortToast(getResources().getString(R.string.net_error));
					return;
				}

				PTPostObject pto = new PTPostObject();
				pto.addParams("teacher_id", teacher_id);
				PTHttpManager.getInstance().postHttpData(ContantValue.F_AttentTeacher, pto, new ObjNetData<String>() {
					@Override
					public void onResponse(ObjNetData.NetModel<String> netModel) {
						// Success needs no work because the row already shows the new state. Only
						// a non-zero error code reverses the flip, for example a failed unfollow
						// turns 0 back into 1.
						if (netModel.getErrorcode() != 0) {
							Object tag = mLlFollow.getTag();
							if (tag instanceof TeacherBean) {
								TeacherBean bean = (TeacherBean) tag;
								// The server kept the old status, so the row goes back to it.
								bean.attent_status = bean.attent_status == 0 ? 1 : 0;
								String errorMsg;
								if (bean.attent_status == 0) {
									errorMsg = "关注老师失败";
									mIvFollow.setVisibility(View.VISIBLE);
									mTvFollowNum.setText(R.string.tea_follow);
								} else {
									errorMsg = "取消关注老师失败";
									mIvFollow.setVisibility(View.GONE);
									mTvFollowNum.setText(R.string.tea_follow_null);
								}
								// The server message wins when non-empty; otherwise the fallback
								// names the follow or unfollow that failed.
								showShortToast(TextUtils.isEmpty(netModel.getErrormessage()) ?errorMsg :netModel.getErrormessage());
							}
						}
					}

					@Override
					public void onError(Call call, Exception e, int arg) {
						// A network failure only shows a toast; the flip made in onClick stays on
						// the row.
						PTTools.toast(getActivity(),"网络错误");
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the AdapterView rather than from mList, and a null item is
		// logged and ignored.
		TeacherBean bean = (TeacherBean) parent.getItemAtPosition(position);
		if (bean == null) {
			_log("bean == null");
			return;
		}
		new BaseFragment.Builder(view.getContext(), SecondAct.class, 7800)
				.with("id", bean.teacher_id).show();
	}

	@Override
	public void onRefresh() {
		httpCollect(FIRST_PAGE);
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the call and httpCollect stores it again, so each
		// load-more asks for the page after the last one requested.
		httpCollect(++mCurrPage);
	}
}
