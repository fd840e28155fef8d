/*
 * Lists the user's own SchoolBean entries from the XT list request, with pull-to-refresh and
 * paging. The "type" argument sets mIsmeType, which is sent with every request and also decides
 * what an empty result shows: a colored prompt and a help-page link for type 0, and a plain
 * message with a tap-to-retry empty view otherwise. Each successful response updates mList and
 * mCurrPage and then hands the whole list to SchoolAdapter.updateData.
 */
package com.k12.teacher.frag.acc;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.adapter.school.SchoolAdapter;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的学堂
 */
public class MyXTFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener {
    /**
     * Screen id; the request id below is 10101.
     */
    public static final int FID = 10100;
    private static final int Http_School = FID + 1;

    private CustomTextView mTvError;
    private RelativeLayout mRlEmpty;
    private SchoolAdapter mAdapter;
    private PullRefreshListView mLv;
    private SpannableString mSpanString;
    private ArrayList<SchoolBean> mList = new ArrayList<>();

    /**
     * Read from the "type" argument with a default of 0. It is sent as isme_type, selects the
     * empty-view behavior, and type 1 sets the adapter's boolean flag.
     */
    private int mIsmeType = 0;

    public static final int FIRST_PAGE = 1;
    private int mCurrPage = FIRST_PAGE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and cached in mRoot, so returning to the fragment neither rebuilds the
        // list nor requests it again.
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
        mTvError = (CustomTextView) findViewById(R.id.mTvError);
    }

    private void initData() {
        Bundle b = getArguments();
        // Without arguments, setup stops here: no adapter, listeners or click handler are set and
        // no request is sent.
        if (b == null) {
            return;
        }
        mIsmeType = b.getInt("type", 0);

        mAdapter = new SchoolAdapter(this);
        mLv.setAdapter(mAdapter);
        mLv.setCanRefresh(true);
        mLv.setPullRefreshListener(this);


        //空页面设置点击操作
        mLv.setEmptyView(mRlEmpty);
        mRlEmpty.setOnClickListener(this);

        httpSchool(FIRST_PAGE);
    }

    private void updateUI() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRlEmpty:
                // Type 0 opens the help page in PTSecondAct as fragment 11700, passing the jump
                // model as JSON under "data". Other types hide the empty view, show the list and
                // reload page 1.
                if (mIsmeType == 0) {
                    //跳转到使用帮助页面
                    JsCallTool.VcJumpModel jumpModel = new JsCallTool.VcJumpModel();
                    jumpModel.setUrl("http://www.app-help.example/apphelp.html");
                    jumpModel.setNvTitle("使用帮助");
                    Intent intent = new Intent(getActivity(), PTSecondAct.class);
                    intent.putExtra("fragmentId", 11700);
                    intent.putExtra("data", PTTools.getGson().toJson(jumpModel));
                    getActivity().startActivity(intent);
                } else {
                    mRlEmpty.setVisibility(View.GONE);
                    mLv.setVisibility(View.VISIBLE);
                    httpSchool(FIRST_PAGE);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 获取学堂列表
     */
    private void httpSchool(final int pageno) {
        // Without a network, only a toast is shown and the pull indicator is stopped; no request
        // goes out.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            mLv.onComplete();
            return;
        }
        // Unlike the booking list, every request shows the dialog, including pull-to-refresh and
        // load-more.
        PTDialogProfig.showProgressDialog(getActivity());
        // The page size is fixed at 20, and isme is sent as the string "me" next to the numeric
        // isme_type.
        PTPostObject p = new PTPostObject().
                addParams("pagesize", 20).
                addParams("pageno", pageno).
                addParams("isme_type", mIsmeType).
                addParams("isme", "me");
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryXtList, p, new ObjListNetData<SchoolBean>() {
            @Override
            public void onResponse(NetModel<List<SchoolBean>> dataRes) {
                // The dialog and the pull indicator are cleared before the error code is checked,
                // so both end on every response.
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();
                if (dataRes.getErrorcode() == 0) {
                    List<SchoolBean> list = dataRes.getModel();
                    // Page 1 replaces the list, even when it comes back empty; later pages are
                    // appended. The page counter moves only with a page that loaded.
                    if (pageno == FIRST_PAGE) {
                        mList.clear();
                    }
                    mCurrPage = pageno;
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                    }
                    //显示错误页面
                    if (mList.size() == 0) {
                        if (mIsmeType == 0) {
                            updateErrorUI();
                        } else {
                            mTvError.setText("没有下载任何数据");
                        }
                    }

                    updateUI();
                    // The full list goes to the adapter with -1 and a flag that is true only for
                    // type 1, after notifyDataSetChanged in updateUI.
                    mAdapter.updateData(mList,-1,mIsmeType==1);
                } else {
                    // On a server error code, the server's message is toasted and the list and
                    // page counter stay unchanged.
                    PTTools.toast(getActivity(), dataRes.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure leaves the list and page unchanged; updateUI only redraws
                // the rows already held.
                PTTools.toast(getContext(), "网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();
                updateUI();
            }
        });
    }

    private void updateErrorUI() {
        // The prompt is built and appended only once. After that mSpanString is non-null, so later
        // empty results do not append the text to mTvError again.
        if (mSpanString == null) {
            mSpanString = new SpannableString("你还没有发布学堂内容,赶紧参与发布吧。发布戳这里");

            ForegroundColorSpan graySpan = null;
            ForegroundColorSpan blueSpan = null;
            // If a color lookup throws, the spans already set stay, the rest are skipped, and the
            // text is still appended below.
            try {
                graySpan = new ForegroundColorSpan(mTvError.getResources().getColor(R.color.gray_2E2E2E));
                blueSpan = new ForegroundColorSpan(mTvError.getResources().getColor(R.color.blue_07a2ee));

                // Index 19 is the end of the first sentence including its full stop, so the first
                // 19 characters are gray and the trailing tap-here text is blue.
                mSpanString.setSpan(graySpan, 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpanString.setSpan(blueSpan, 19, "你还没有发布学堂内容,赶紧参与发布吧。发布戳这里".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            mTvError.append(mSpanString);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the dialog; the old rows stay until the response
        // clears them.
        httpSchool(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; a refresh sets the counter back to 1.
        httpSchool(mCurrPage + 1);
    }
}
