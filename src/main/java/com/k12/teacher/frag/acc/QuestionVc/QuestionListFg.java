/*
 * Help screen listing common questions, fetched once when the view is first built. The list works
 * as an accordion: at most one answer shows, tracked by the row index mOpen. The button opens the
 * feedback screen on top of this one.
 */
package com.k12.teacher.frag.acc.QuestionVc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.QueListItemBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import z.frame.BaseFragment;

/**
 * 帮助与反馈: the common questions (P/queryCommonQuestionList); a tap shows or hides the answer.
 * The button below opens the feedback page.
 */
public class QuestionListFg extends BaseFm implements AdapterView.OnItemClickListener {
    /**
     * Backing list for the adapter; it is cleared and refilled in place, so the adapter always
     * reads this same list.
     */
    private final List<QueListItemBean> mList = new ArrayList<QueListItemBean>();
    /**
     * Index of the row whose answer is shown, or -1 for none.
     */
    private int mOpen = -1;
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_question_list, null);
            setTitleText("帮助与反馈");
            ListView lv = (ListView) findViewById(R.id.mLv);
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
                        v = View.inflate(parent.getContext(), R.layout.item_question, null);
                    }
                    QueListItemBean item = mList.get(i);
                    ((TextView) v.findViewById(R.id.mTvTitle)).setText(item.title);
                    TextView content = (TextView) v.findViewById(R.id.mTvContent);
                    content.setText(item.content);
                    // Rows are reused, so the visibility is set for every row and not only for the
                    // open one; otherwise a reused row could keep a shown answer.
                    content.setVisibility(i == mOpen ? View.VISIBLE : View.GONE);
                    return v;
                }
            };
            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(this);
            findViewById(R.id.mBtnFeedback).setOnClickListener(this);
            // Runs once, since this block runs only while mRoot is null.
            httpQuestions();
        }
        return mRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the open row closes it. With mOpen at 2, a tap on row 2 sets -1, and a tap on
        // row 5 sets 5, which closes row 2.
        mOpen = mOpen == position ? -1 : position;
        // Redraws all rows so that the old open row hides and the new one shows.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtnFeedback) {
            // Opens CallCenterFrag through the framework's Builder, with this fragment given as
            // its origin.
            new BaseFragment.Builder(this, new CallCenterFrag()).show();
        } else {
            super.onClick(v);
        }
    }

    private void httpQuestions() {
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_queryCommonQuestionList, new PTPostObject(), new ObjListNetData<QueListItemBean>() {
            @Override
            public void onResponse(NetModel<List<QueListItemBean>> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // A reply with errorcode 0 but no model goes to the else branch and shows the
                // reply's message instead.
                if (model.getErrorcode() == 0 && model.getModel() != null) {
                    // Clearing before adding means a reload replaces the list rather than adding
                    // to it.
                    mList.clear();
                    mList.addAll(model.getModel());
                    mAdapter.notifyDataSetChanged();
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The progress dialog is closed on every path before the toast shows.
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }
}
