/*
 * Shows the signed-in teacher's own items (the request sends isme=1) in a pull-to-refresh list,
 * fetching pages of 20 and appending each page after the ones already loaded. On the first
 * onCreateView, initView and then initData run; initData wires the adapter, footer and empty view
 * and then requests the first page. httpRealTime posts the query, and its callback updates the
 * shared mList, mCurrPage and mTotalNum before updateUI decides whether more pages may load. The
 * inner adapter reads mList directly and binds each entry's info object to a recycled row through
 * a view holder.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.RealTimeBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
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

public class MyRealTimeFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener {
    public static final int FID = 9400;

    private static final int Http_RealTime = 9401;

    public static final int FIRST_PAGE = 1;
    /**
     * Page number of the last page that loaded. A first-page request resets it at send time, and
     * onLoadMore requests one past it.
     */
    private int mCurrPage = FIRST_PAGE;
    /**
     * Total item count reported by the server. It starts at 0, so updateUI disables load-more
     * until a response arrives: size 0 >= total 0.
     */
    private int mTotalNum;


    private PullRefreshListView mLv;
    private RelativeLayout mRlEmpty;

    private DisplayImageOptions mOpt;

    private View mFootView;
    private RealTimeAdapter mAdapter;

    /**
     * Shared by the network callback, which fills it, and the adapter, which reads it. It is never
     * reassigned, so it is never null, and each change is followed by updateUI, which notifies the
     * adapter.
     */
    private ArrayList<RealTimeBean.RealTimeList> mList = new ArrayList<>();
    private RealTimeBean mRealBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so a later onCreateView returns the
        // existing views and list without fetching again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_my_realtime, null);

            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mLv = (PullRefreshListView) findViewById(R.id.mLv);
        mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);

        // The footer is inflated against mLv so it gets list layout params, but it is not attached
        // here; initData adds it as the list footer.
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
    }

    private void initData(){
        // Rounded-corner display options with the launcher icon as placeholder and a radius of 5
        // scaled through app.px. Every row's photo uses them.
        mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_launcher, app.px(5));
        mAdapter = new RealTimeAdapter();
        mLv.setAdapter(mAdapter);

        mLv.setCanRefresh(true);
        mLv.setPullRefreshListener(this);
        mLv.setEmptyView(mRlEmpty);
        mLv.addFooterView(mFootView);
        // Tapping the empty view retries the first page; see onClick.
        mRlEmpty.setOnClickListener(this);

        httpRealTime(FIRST_PAGE, true);
    }

    private void updateUI() {
        // All items are loaded once the list holds the server total. The footer then shows and
        // load-more stops. For example, with a total of 45, pages of 20 give sizes 20 and 40,
        // which keep load-more on, and the third page reaches 45, which turns it off.
        if(mList.size() >= mTotalNum) {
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
                // The retry hides the empty view and shows the list before requesting, and it
                // shows the progress dialog.
                mRlEmpty.setVisibility(View.GONE);
                mLv.setVisibility(View.VISIBLE);
                httpRealTime(FIRST_PAGE, true);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    /**
     * 获取即时问网络
     */
    public void httpRealTime(final int pageIndex, final boolean isShowDlg) {
        // Returns before any state change when offline, completing a pull in progress.
        if(!NetUtil.checkNet(getActivity())){
            showShortToast(this.getResources().getString(R.string.net_error));
            mLv.onComplete();
            return;
        }

        if(pageIndex == FIRST_PAGE) {
            mCurrPage = FIRST_PAGE;
        }
        // Only the initial load and the retry pass true. Pull-refresh and load-more pass false.
        if(isShowDlg) PTDialogProfig.showProgressDialog(getActivity());

        // The page size of 20 sets how many items each load-more step can add toward mTotalNum.
        PTPostObject postObject = new PTPostObject()
                .addParams("isme", 1)
                .addParams("pagesize", 20)
                .addParams("pageno", pageIndex);

        // The callback judges each response by the pageIndex it asked for.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryMyJswList, postObject, new ObjNetData<RealTimeBean>() {
            @Override
            public void onResponse(ObjNetData.NetModel<RealTimeBean> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                // The pull or load-more indicator is ended before the result is examined, so it
                // stops on success and on server error alike.
                mLv.onComplete();

                if (response.getErrorcode() == 0) {
                    RealTimeBean tRealBean = response.getModel();

                    // Only a first-page response replaces the list; later pages are appended. The
                    // page counter moves only with a page that loaded.
                    if(pageIndex == FIRST_PAGE) {
                        mList.clear();
                    }
                    mCurrPage = pageIndex;

                    if(tRealBean != null) {
                        // The server total drives updateUI's load-more decision and is also
                        // broadcast under MyCourseFrag.IA_My_CourseNum.
                        mTotalNum =  tRealBean.jsw_total_num;
                        BaseFragment.broadcast(MyCourseFrag.IA_My_CourseNum, 0, tRealBean.jsw_total_num);

                        final ArrayList<RealTimeBean.RealTimeList> tList = tRealBean.jsw_list;
                        if( tList != null && tList.size() > 0 ) {
                            mList.addAll(tList);
                        }
                    }

                    // An empty list after a good response sets the "no data" text. The empty view
                    // itself appears through setEmptyView, not through this call.
                    if(mList == null || mList.size() == 0) {
                        initError(1);
                    }

                    updateUI();
                } else {
                    // On a server error code, mList and mCurrPage stay as they were. The failure
                    // text is set but is visible only while the list is empty.
                    PTTools.toast(getActivity(),  response.getErrormessage());
                    updateUI();
                    initError(0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure takes the same path as a server error code, except that it
                // shows a fixed toast instead of the server's message.
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误" );
                updateUI();
                initError(0);

                mLv.onComplete();
            }
        });
    }

    /**
     * 无数据时界面显示
     *
     * @param type 0 为获取失败 其他:无即时问数据
     */
    public void initError(int type) {
        // Only the message text changes here. A value of 0 selects the failure text, and any other
        // value selects the "nothing yet" text.
        if (type == 0) {
            ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
        } else {
            ICommon.Util.setText(mRoot, R.id.mTvError, "你还没有即时问");
        }
    }

    @Override
    public void onRefresh() {
        // A refresh rebuilds from page one without the dialog. The old items stay on screen until
        // a successful response clears them.
        httpRealTime(FIRST_PAGE, false);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; a failed page is asked for again.
        httpRealTime(mCurrPage + 1, false);
    }


    public class RealTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when there is no view to recycle. The holder rides on the
            // view's tag, so later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_realtime, null);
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

            private CustomTextView mTvTitle;
            private CustomTextView mTvSubTitle;
            private CustomTextView mTvTime;
            private CustomTextView mTvState;
            private CustomTextView mTvDesc;
            private RecycleImageView mIvPhoto;

            private RealTimeBean.RealTimeList mRealBean;
            private RealTimeBean.RealTimeInfo mCourseBean;

            public void init(View view) {
                mTvTitle = (CustomTextView) view.findViewById(R.id.mTvTitle);
                mTvSubTitle = (CustomTextView) view.findViewById(R.id.mTvSubTitle);

                mTvTime = (CustomTextView) view.findViewById(R.id.mTvTime);
                mTvState = (CustomTextView) view.findViewById(R.id.mTvState);
                mTvDesc = (CustomTextView) view.findViewById(R.id.mTvDesc);

                mIvPhoto = (RecycleImageView) view.findViewById(R.id.mIvPhoto);
                mTvState.setOnClickListener(this);
            }

            public void update(int pos) {
                // Rows index straight into mList. If the entry or its info is null, the method
                // returns early and the recycled row keeps the previous item's text and photo.
                mRealBean = mList.get(pos);
                if(mRealBean == null) return;

                mCourseBean = mRealBean.jsw_info;
                if(mCourseBean == null) return;

                mTvTitle.setText(mCourseBean.title);
                mTvSubTitle.setText(CourseUtil.getSubject(mCourseBean.subject));
                mTvTime.setText(mCourseBean.publish_time);

                // Statuses 2, 6 and 7 share one label, and any value outside 0–7 gets the fallback
                // label.
                String state = mCourseBean.status == 0 ? "取消预约" :
                        mCourseBean.status == 1 ? "拼课失败" :
                                mCourseBean.status == 2 ? "进入教室" :
                                        mCourseBean.status == 3 ? "已结束" :
                                                mCourseBean.status == 4 ? "用户已取消" :
                                                        mCourseBean.status == 5 ? "老师已取消" :
                                                                mCourseBean.status == 6 ? "进入教室" :
                                                                        mCourseBean.status == 7 ? "进入教室" :  "未知状态";
                mTvState.setText(state);
                // Every status gets the same gray background, so only the label tells the states
                // apart.
                mTvState.setBackgroundResource(R.drawable.btn_rectangle_gray6);

                mTvDesc.setText(mCourseBean.content);

                // A question without images shows no photo, whatever the recycled row showed before.
                if(mCourseBean.img_list != null && mCourseBean.img_list.size() > 0) {
                    mIvPhoto.init(mCourseBean.img_list.get(0).img_url, mOpt);
                } else {
                    mIvPhoto.init(null, mOpt);
                }
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mTvState:
                        break;
                }
            }
        }
    }

}
