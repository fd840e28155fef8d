/*
 * Shows a profile-completion web page and connects it to native screens. The page calls into this
 * fragment through the "currentVc" JavaScript object. selectCity opens the city picker screen, and
 * closeVc pops this fragment. The picked city comes back as the local broadcast CityFrag.IA_City,
 * and handleAction passes its name and id to the page's setCityName function. BaseH5Frag drives
 * the page through the overridden hooks for the web view, the title, the refresh mode and the end
 * of a refresh.
 */
package com.k12.teacher.frag.acc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.CityBean;
import com.k12.teacher.frag.h5frag.BaseH5Frag;
import com.k12.teacher.frag.login.CityFrag;
import com.k12.teacher.utils.PTTools.PTTools;

import org.json.JSONObject;

public class FillUserInforFrag extends BaseH5Frag {

    public static final int FID = 4300;

    private PullToRefreshWebView bodyView;
    private WebView webView;
    private TextView titleLabel;
    private LinearLayout leftBtn;
    private int vcType;
    /**
     * JavascriptInterface methods run off the main thread, so their UI work is posted through this
     * main-thread Handler.
     */
    private final Handler h = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PTTools.loge("onCreateView");
        // Returns the kept root so the page is not rebuilt or re-registered on re-creation.
        if (mRoot != null) {
            return mRoot;
        }
        mRoot = inflater.inflate(R.layout.fragment_fill_user_infor, null);
        bodyView = (PullToRefreshWebView) mRoot.findViewById(R.id.bodyWebView);
        webView = bodyView.getRefreshableView();
        titleLabel = (TextView) mRoot.findViewById(R.id.tv_title);
        leftBtn = (LinearLayout) mRoot.findViewById(R.id.backBtn);
        leftBtn.setOnClickListener(this);
        titleLabel.setText("完善资料");
        bodyView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Pull gestures are forwarded to the page's own refresh handlers.
                getCallJsTool().refreshTop();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
                getCallJsTool().refreshBtm();
            }
        });
        // Pulling stays off until the base class calls setRefreshModel.
        bodyView.setMode(PullToRefreshBase.Mode.DISABLED);
        initWebView();
        // Registered so that handleAction receives the city chosen on the picker screen.
        registerLocal(CityFrag.IA_City);
        return mRoot;
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // Exposes this object's @JavascriptInterface methods to the page as window.currentVc.
        webView.addJavascriptInterface(this, "currentVc");
        // The back button is shown only when the jump data is "0"; non-numeric data throws
        // NumberFormatException.
        if (Integer.parseInt(vcJumpModel.getData()) == 0) {
            leftBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn: {
                onBackPressed();
            }
            break;

            default:
                super.onClick(v);
                break;
        }
    }

    @JavascriptInterface
    public void selectCity() {
        PTTools.loge("selectCity");
        h.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SecondAct.class);
                // kFID tells SecondAct which screen to show; the choice returns by broadcast, not
                // onActivityResult.
                intent.putExtra("kFID", 6800);
                getActivity().startActivity(intent);
            }
        });

    }

    @Override
    public void handleAction(int action, int arg, Object obj) {
        if (action == CityFrag.IA_City) {
            // 城市选择返回
            if (obj instanceof CityBean) {
                CityBean bean = (CityBean) obj;

                // JSONObject.quote wraps and escapes each value as a JS string literal, and
                // String.valueOf turns null into "null". A city with name A and id 1 gives
                // javascript:setCityName("A","1").
                String js = "javascript:setCityName(" + JSONObject.quote(String.valueOf(bean.name)) + ","
                        + JSONObject.quote(String.valueOf(bean.id)) + ")";
                webView.evaluateJavascript(js, null);
            }
        }
    }

    @JavascriptInterface
    public void closeVc() {
        h.post(new Runnable() {
            @Override
            public void run() {
                // Pops on the main thread, since closeVc is called from the page.
                pop();
            }
        });
    }

    @Override
    protected void showNShareBtn(int flag) {
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected void setNvTitle(String title) {
        ((TextView) mRoot.findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    protected void setRefreshModel(PullToRefreshBase.Mode mode) {
        // Lets the page turn pulling on or off after the initial DISABLED mode.
        bodyView.setMode(mode);
    }

    @Override
    protected void endRefresh() {
        bodyView.onRefreshComplete();
    }
}
