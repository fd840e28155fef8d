/*
 * Hosts an H5 page inside a pull-to-refresh WebView, with a back button, a title bar and a share
 * button. The views are built once and kept in mRoot. The overridden hooks set the title, the pull
 * mode, the end of a refresh and the share button's visibility on these views. Pull gestures are
 * forwarded to getCallJsTool().
 */
package com.k12.teacher.frag.h5frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.k12.teacher.R;

/**
 * An H5 page (PTSecondAct 11700: banners, activities, help) with a title bar and, when the page
 * or its jump model gives share text, a share button.
 */
public class PTShareWebFrag extends BaseH5Frag {
    private PullToRefreshWebView mBody;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_share_web, null);
            mBody = (PullToRefreshWebView) mRoot.findViewById(R.id.bodyWebView);
            mWebView = mBody.getRefreshableView();
            mRoot.findViewById(R.id.backBtn).setOnClickListener(this);
            mRoot.findViewById(R.id.shareBtn).setOnClickListener(this);
            mBody.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                    getCallJsTool().refreshTop();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
                    getCallJsTool().refreshBtm();
                }
            });
            // Pulling starts disabled, and in this class only setRefreshModel turns it on, so the
            // two refresh callbacks above cannot fire before that call.
            mBody.setMode(PullToRefreshBase.Mode.DISABLED);
            initWebView();
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.shareBtn:
                // A share model taken from the page wins; otherwise the one carried by the jump
                // model is used, which ActiveFragVc fills when it opens this page.
                share(urlShareModel != null ? urlShareModel : vcJumpModel.getShareModel());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void setNvTitle(String title) {
        ((TextView) mRoot.findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    protected void endRefresh() {
        // Stops the wrapper's refreshing state so that another pull can begin.
        mBody.onRefreshComplete();
    }

    @Override
    protected void setRefreshModel(PullToRefreshBase.Mode mode) {
        mBody.setMode(mode);
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void showNShareBtn(int visible) {
        // visible is a View visibility constant such as View.VISIBLE or View.GONE, passed straight
        // to the button.
        mRoot.findViewById(R.id.shareBtn).setVisibility(visible);
    }
}
