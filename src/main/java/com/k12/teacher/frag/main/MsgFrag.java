/*
 * Pages through the teacher's messages in a pull-to-refresh list. Pulling down reloads page
 * FIRST_PAGE and replaces the list; reaching the end asks for mPage + 1 and appends it. Each
 * response ends the list's loading state, records the page it answered, and keeps load-more on
 * only while more pages remain. Messages differ by read state only in text colour.
 */
package com.k12.teacher.frag.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.bean.MsgListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.PullRefreshListView;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 消息中心: the teacher's messages (T/message/index/getMessageList), a page at a time; pull to
 * reload, scroll to the end for the next page.
 */
public class MsgFrag extends BaseFm implements PullRefreshListView.PullRefreshListener {
    public static final int FID = 5500;
    /**
     * Pages are numbered from 1, and httpMsg clears the list only for this page.
     */
    public static final int FIRST_PAGE = 1;
    private PullRefreshListView mLv;
    private final ArrayList<MsgListBean.MsgBean> mList = new ArrayList<MsgListBean.MsgBean>();
    /**
     * The last page loaded successfully; onLoadMore asks for the one after it.
     */
    private int mPage = FIRST_PAGE;
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_msg, null);
            setTitleText("消息中心");
            mLv = (PullRefreshListView) findViewById(R.id.mLv);
            RelativeLayout empty = (RelativeLayout) findViewById(R.id.mRlEmpty);
            mAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return mList.size();
                }

                @Override
                public Object getItem(int i) {
                    return mList.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View v, ViewGroup parent) {
                    if (v == null) {
                        v = View.inflate(parent.getContext(), R.layout.item_msg, null);
                    }
                    MsgListBean.MsgBean item = mList.get(i);
                    ((TextView) v.findViewById(R.id.mTvTime)).setText(item.dateTime);
                    TextView content = (TextView) v.findViewById(R.id.mTvContent);
                    content.setText(item.content);
                    // An isRead of "1" greys the text; any other value, null included, keeps it
                    // dark, so messages not marked read stand out.
                    content.setTextColor("1".equals(item.isRead) ? 0xFF9E9E9E : 0xFF2E2E2E);
                    return v;
                }
            };
            mLv.setAdapter(mAdapter);
            mLv.setEmptyView(empty);
            mLv.setCanRefresh(true);
            // Load-more stays off until the first response reports further pages.
            mLv.setCanLoadMore(false);
            mLv.setPullRefreshListener(this);
            httpMsg(FIRST_PAGE);
        }
        return mRoot;
    }

    @Override
    public void onRefresh() {
        httpMsg(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        httpMsg(mPage + 1);
    }

    private void httpMsg(final int page) {
        // pageSize comes from GlobaleParms.QueryNum, and pageId is the page requested, not mPage.
        PTPostObject params = new PTPostObject().addParams("pageId", page).addParams("pageSize", GlobaleParms.QueryNum);
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_GET_MSG, params, new ObjNetData<MsgListBean>() {
            @Override
            public void onResponse(NetModel<MsgListBean> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Called on every response and on every error, so the pull or load-more indicator
                // always stops.
                mLv.onComplete();
                MsgListBean bean = model.getModel();
                // A failed or empty answer leaves both the list and mPage unchanged, so the next
                // load-more asks for the same page again.
                if (model.getErrorcode() != 0 || bean == null) {
                    PTTools.toast(getActivity(), model.getErrormessage());
                    return;
                }
                if (page == FIRST_PAGE) {
                    mList.clear();
                }
                if (bean.list != null) {
                    mList.addAll(bean.list);
                }
                // mPage follows the page actually answered, so after a refresh it is back to 1
                // even if more pages had been loaded.
                mPage = page;
                // For example, pageId 2 of totalPageNum 3 keeps load-more on, while pageId 3 of 3
                // turns it off.
                mLv.setCanLoadMore(bean.pageId < bean.totalPageNum);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }
}
