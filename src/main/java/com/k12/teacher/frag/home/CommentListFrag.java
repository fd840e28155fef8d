/*
 * Shows a teacher's student comments as a pull-to-refresh list loaded twenty at a time. initData
 * reads the teacher id from the "id" argument, wires the adapter and refresh listener, and
 * requests page 1. Each reply appends to the shared mList, with a page-1 reply replacing the
 * earlier rows; refresh reloads page 1 and load-more asks for mCurrPage + 1. After every reply or
 * failure, updateUI shows the empty view if mList is empty and tells the adapter to redraw.
 * Tapping that empty view hides it and reloads page 1.
 */
package com.k12.teacher.frag.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.CommentBean;
import com.k12.teacher.bean.acc.CommentListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;

import okhttp3.Call;

public class CommentListFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener {

    public static final int FID = 7900;
    /**
     * Pages are numbered from 1; this is both the starting value of mCurrPage and the page a
     * refresh reloads.
     */
    public static final int FIRST_PAGE = 1;
    private static final int Http_Evaluate = FID + 1;

    private PullRefreshListView mLv;
    private RecordAdapter mAdapter;
    private int mCurrPage = FIRST_PAGE;
    /**
     * Backing list shared by the network callback and the adapter; it is created here and only
     * cleared or appended to, never replaced.
     */
    private ArrayList<CommentBean> mList = new ArrayList<>();
    private String mID;
    private RelativeLayout mRlEmpty;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mRoot, so setup and the first request run only
        // once per instance.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_home_s2t_evaluate, null);
            setTitleText("学生评价");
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
        Bundle bundle = getArguments();
        // Without arguments the adapter is never set and no request is sent.
        if (bundle == null) {
            return;
        }
        mID = bundle.getString("id");
        mAdapter = new RecordAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setCanRefresh(true);
        mLv.setPullRefreshListener(this);
        mRlEmpty.setOnClickListener(this);
        httpEvaluate(FIRST_PAGE);
    }

    private void updateUI() {
        // The empty view is only made visible here; it is hidden again only by tapping it, not by
        // a later load that brings comments.
        if (mList == null || mList.size() == 0) {
            mRlEmpty.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRlEmpty:
                // It is hidden before the reload, so if page 1 still returns nothing, updateUI
                // makes it visible again.
                mRlEmpty.setVisibility(View.INVISIBLE);
                httpEvaluate(FIRST_PAGE);
                break;

            default:
                super.onClick(v);
                break;
        }
    }


    public void httpEvaluate(final int pagenum) {
        Context context = getActivity();
        if (!NetUtil.checkNet(context)) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject object = new PTPostObject();
        // Each page holds up to 20 comments, so page 3 covers items 41 to 60 in the server's
        // order.
        object.addParams("teacher_id", mID).addParams("pagesize", 20).addParams("pageno", pagenum);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryTeacherCommentList, object, new ObjNetData<CommentListBean>() {
            @Override
            public void onResponse(NetModel<CommentListBean> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    CommentListBean modelListBean = model.getModel();
                    if (modelListBean != null) {
                        ArrayList<CommentBean> list = modelListBean.comment_list;
                        if (list != null && list.size() > 0) {
                            // The page counter moves only with a page that brought comments.
                            mCurrPage = pagenum;
                            // Only a page-1 reply that has comments clears the list, so an empty
                            // page-1 reply keeps the rows already shown.
                            if (mCurrPage == FIRST_PAGE && mList.size() > 0) {
                                mList.clear();
                            }
                            // Later pages append, so replies must arrive in page order.
                            mList.addAll(list);
                        }
                    }
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
                // Runs after both success and a server error, so the empty view reflects the list
                // after every reply.
                updateUI();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure closes the dialog and updates the empty view but shows no
                // toast, unlike a server error.
                PTDialogProfig.dissMissDialog(getActivity());
                updateUI();
            }
        });
    }


    @Override
    public void onRefresh() {
        // Resetting the counter here means a load-more after a refresh asks for page 2 even before
        // the page-1 reply arrives.
        mCurrPage = FIRST_PAGE;
        httpEvaluate(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that brought comments.
        httpEvaluate(mCurrPage + 1);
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
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused, which skips the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_s2t_evaluate, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.update(position);
            return convertView;
        }

        public class ViewHolder {
            private CustomTextView mTvName, mTvDesc, mTvTime;
            private RatingBar mRb;

            public void init(View convertView) {
                mTvName = (CustomTextView) convertView.findViewById(R.id.mTvName);
                mTvDesc = (CustomTextView) convertView.findViewById(R.id.mTvDesc);
                mTvTime = (CustomTextView) convertView.findViewById(R.id.mTvTime);
                mRb = (RatingBar) convertView.findViewById(R.id.mRb);
            }

            public void update(int position) {
                CommentBean model = mList.get(position);
                // A null entry returns before any of the row's views are set.
                if (model == null) {
                    return;
                }
                mTvName.setText(model.name);
                mTvDesc.setText(model.content);
                mTvTime.setText(model.comment_time);
                // stars is passed straight to the bar, so the bar's own step size and maximum
                // decide how the rating is drawn.
                mRb.setRating(model.stars);
            }
        }
    }
}
