/*
 * Hosts a web page inside a fragment and connects it to native features through a JavaScript
 * bridge. initWebView parses jsonData into vcJumpModel, sets up the bridge objects and the WebView
 * clients, and loads either a cached copy of the page or the live URL. Calls from the page arrive
 * through the JsCallTool listener and are turned into native actions: screens, payment, sharing,
 * image upload and HTTP requests. Results go back to the page through CallJsTool. Page lifecycle
 * events (load, pause, resume, back) are reported the same way, and the flags isStateRestored and
 * isFirsrtStateRestored decide which lifecycle path sends the resume notice.
 */
package com.k12.teacher.frag.h5frag;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.k12.teacher.R;
import com.k12.teacher.activity.PTActivity.PTBaseFragment;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.MainApplication;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.pay.PayController;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.FileTool;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDESUtils;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTShareTool;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.utils.PTTools.SixInputPwDialogTool;
import com.k12.teacher.utils.PublicTool;
import com.k12lib.afast.utils.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.JsonTree;

public abstract class BaseH5Frag extends PTBaseFragment implements IAct {


    /**
     * Name of the SharedPreferences file that maps a cached page's MD5 key to the time it was
     * downloaded; saveUrlContenTime writes it and getUrlContentTime reads it.
     */
    private static final String SHAREID = "com.k12";
    /**
     * Parsed from jsonData in initWebView; getUrl, onPageFinished and onReceivedTitle all read it,
     * so initWebView must have run first.
     */
    protected JsCallTool.VcJumpModel vcJumpModel;
    protected JsCallTool.ShareModel urlShareModel;
    private CallJsTool callJsTool;
    private JsCallTool jsCallTool;
    private boolean isStateRestored;   //页面重建
    private String  h5PauseData  = "";  //保存页面暂定我保存的数据
    private static final int Http_Photo = 12312;
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Marks a rebuilt view so onResume skips its own resume notice; onPageFinished sends it
        // instead once the reloaded page is ready.
        isStateRestored = true;
        PTTools.loge("onViewStateRestored   页面重建了    ");
    }

    /**
     * 是否第一次重置状态（重置的是页面）
     */
    private boolean isFirsrtStateRestored = true;

    /**
     * Created lazily and bound to whatever getWebView returns on the first call, so subclasses
     * must have their WebView ready before any lifecycle method reaches this.
     */
    protected CallJsTool getCallJsTool(){
        if(callJsTool ==null){
            callJsTool =new CallJsTool(getWebView());
        }
        return callJsTool;
    }



    /** 设置分享信息*/
    protected void setShareInfor(JsCallTool.ShareModel shareModel){
        // A non-null model shows the share button; null only clears the stored model and leaves
        // the button as it is. onPageStarted clears it again for each new page.
        urlShareModel =shareModel;
        if(shareModel !=null){
            showNShareBtn(View.VISIBLE);
        }
    }

    protected String getUrl(){
        return vcJumpModel.getUrl();
    }

    /**
     * Subclasses supply the title bar, pull-to-refresh, WebView and share button; this class only
     * drives them.
     */
    protected abstract void setNvTitle(String title);
    protected abstract void endRefresh();
    protected abstract void setRefreshModel(PullToRefreshBase.Mode mode);
    protected abstract WebView getWebView();
    protected abstract void showNShareBtn(int visible);


    @Override
    public void onResume() {
        // Sends the resume notice only after the first page has finished loading and when the view
        // was not rebuilt. Setting isStateRestored afterwards makes a later onPageFinished send
        // one more notice and then reset the flag.
        if(!isStateRestored&&!isFirsrtStateRestored){
            getCallJsTool().vcOnResume();
            isStateRestored =true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared before the pause notice so that only data the page saves through savePauseData
        // during this pause is handed back on the next onPageFinished.
        h5PauseData = "";
        getCallJsTool().vcOnPause();
        super.onPause();
    }

    /** 初始化页面的方法*/
    protected  void initWebView(){
        // Without launch data there is nothing to load, so the fragment is popped and no bridge or
        // client is installed.
        if(jsonData==null){
            pop();
            return;
        }
        // Gson can return null, for example for an empty string, which is why the parsed model is
        // checked separately.
        vcJumpModel = PTTools.getGson().fromJson(jsonData , JsCallTool.VcJumpModel.class);
        if(vcJumpModel==null){
            pop();
            return;
        }
        setNvTitle(vcJumpModel.getNvTitle());
        initJsCallTool();
        getWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getWebView().setWebChromeClient(webChromeClient);
        getWebView().setWebViewClient(webViewClient);


        //注册交互事件
        getWebView().addJavascriptInterface(jsCallTool, "WTK");


        // These headers travel only with loadUrl; a cached body loaded through loadDataWithBaseURL
        // gets no headers.
        Map<String, String> extraHeaders = new HashMap<>();//----h5页面固定参数
        extraHeaders.put("isInK12","true");
        extraHeaders.put("isInStudent","false");

        String url =getUrl();
        PTTools.loge("页面链接》》》"+url);
        // readStoreH5Body returns null on a cache miss and also starts a background download, so
        // the live URL is loaded now and the cached copy is used on a later open.
        String body = readStoreH5Body(url);
        if(body!=null){
            // Using the page URL as base lets relative links and resources in the cached body
            // resolve as if it had been fetched live.
            getWebView().loadDataWithBaseURL(url, body ,"text/html", "utf-8", url);
        }else{
            getWebView().loadUrl(url, extraHeaders);
        }

        WebSettings settings = getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Debug builds bypass the WebView cache; readStoreH5Body also skips its file cache in that
        // case.
        if(PTTools.isDebugTest){
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else{
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        //不显示webview缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        getWebView().requestFocusFromTouch();
    }




    @Override
    public void onBackPressed() {
        // isCanGoBack is set by the page through setVcCanGoBack. When it is true, Back walks the
        // WebView history and pops the fragment at the first page.
        if(isCanGoBack){
            if(getWebView().canGoBack()){
                getWebView().goBack();
            }else{
                pop();
            }
        }else{
            // When the page has taken over Back, the key press is only reported to it and the page
            // decides what happens next.
            getCallJsTool().vcWantToGoBack();
        }
    }
    @Override
    public void onDestroy() {
        //清理缓存
        getWebView().clearCache(true);
        // The WebView is cleared and destroyed before super.onDestroy, while getWebView can still
        // return it.
        getWebView().clearFormData();
        getWebView().clearHistory();
        getWebView().clearMatches();
        getWebView().clearSslPreferences();
        getWebView().destroy();
        super.onDestroy();
    }

    private JsCallTool initJsCallTool() {
        // Memoized, so repeated initWebView calls register the same listener instance.
        if (jsCallTool != null) {
            return jsCallTool;
        }

        jsCallTool = new JsCallTool(new JsCallTool.JsCallToolListener() {
            @Override
            public void setWebViewModel(int pullModel) {
                // 0 disables pull-to-refresh, 1 allows pulling from the top only, 2 allows both
                // ends. Other values leave the mode unchanged.
                switch (pullModel){
                    case 0:  //禁示刷新
                        setRefreshModel(PullToRefreshBase.Mode.DISABLED);
                        break;
                    case 1:
                        setRefreshModel(PullToRefreshBase.Mode.PULL_FROM_START);
                        break;
                    case 2:
                        setRefreshModel(PullToRefreshBase.Mode.BOTH);
                        break;
                }
            }

            @Override
            public void setShareInfor(JsCallTool.ShareModel shareModel) {
                BaseH5Frag.this.setShareInfor(shareModel);
            }

            @Override
            public void jsShare(JsCallTool.ShareModel shareModel) {
                share(shareModel);
            }

            @Override
            public void getUserData() {
                //设置用户信息
                UserBean user = IUser.Dao.getUser();
                // Builds the same JsUserModel as the payment result branch in wxPay and sends it
                // to the page as JSON. The subject is sent twice: once mapped by PublicTool and
                // once as its raw number.
                String realSubject = PublicTool.getUserSubject(user.subject);
                CallJsTool.JsUserModel info = new CallJsTool.JsUserModel(
                        user.teacher_no,
                        user.head_img_url,
                        user.name,
                        user.grade,
                        user.city_id,
                        user.city_name,
                        user.school,
                        user.mobile,
                        realSubject,
                        user.subject+"",
                        1
                );
                String jsondata = PTTools.getGson().toJson(info);
                getCallJsTool().setUserData(jsondata);
            }

            @Override
            public void goToChargeVc() {
                // Opens the same screen (kFID 7100) as openVc case 1000, but through h.post
                // instead of starting it inline.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), SecondAct.class);
                        intent.putExtra("kFID", 7100);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void getImg(boolean b) {
                BaseH5Frag.this.getImg(b);
            }

            @Override
            public void savePauseData(String info) {
                h5PauseData = info;
            }

            @Override
            public void setRrefreshEnd() {
                BaseH5Frag.this.endRefresh();
            }

            @Override
            public void pop(boolean animated) {
                BaseH5Frag.this.pop(animated);
            }

            @Override
            public void setVcCanGoBack(boolean b) {
                isCanGoBack =b;
            }

            @Override
            public void openVc(JsCallTool.VcJumpModel vcJumpModel) {
                // vcType chooses the target. 1000 is the recharge screen. 1004 is a course, whose
                // data is parsed into SchoolBean. Any other value opens a new web page described
                // by the same model.
                switch(vcJumpModel.getVcType()) {
                    case 1000:  //去充值页面
                        Intent intent = new Intent(getActivity(), SecondAct.class);
                        intent.putExtra("kFID",7100);
                        getActivity().startActivity(intent);
                        break;
                    case 1004: {  //课程购买页面
                        SchoolBean schoolBean = PTTools.getGson().fromJson(vcJumpModel.getData(), SchoolBean.class);
                        if (schoolBean == null) {
                            return;
                        }
                        SchoolBean.CourseInfo xtInfo = schoolBean.xt_info;
                        // A play_fee of 0 means the course is free, so it is requested and played
                        // at once through httpPlay. Any other fee opens the payment screen (8100)
                        // with the course name, id and fee.
                        if (xtInfo.play_fee == 0) {
                            httpPlay(schoolBean);
                        } else { //付费课去支付界面
                            new BaseFragment.Builder(getContext(), SecondAct.class, 8100)
                                    .with(ConfirmPaymentFrag.kCourseTitle, xtInfo.name)
                                    .with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_XTCLASS)
                                    .with(ConfirmPaymentFrag.kCourseId, xtInfo.course_id)
                                    .with(ConfirmPaymentFrag.kCourseMoney, xtInfo.play_fee)
                                    .with("type", 1)
                                    .show();
                        }
                        break;
                    }
                    default:
                        // needNewNv equal to 1 opens a new activity on fragment 11700 with the
                        // model as JSON. Otherwise a PTShareWebFrag is pushed in this fragment's
                        // stack with the same JSON.
                        if(vcJumpModel.getNeedNewNv()==1){  //需要导航页面样式的
                            Intent intent2 = new Intent(getActivity(), PTSecondAct.class);
                            intent2.putExtra("fragmentId", 11700);
                            intent2.putExtra("data", PTTools.getGson().toJson(vcJumpModel));
                            getActivity().startActivity(intent2);
                        }else {
                            //不需要导航页面样式的
                            BaseH5Frag.this.push(new PTShareWebFrag(), PTTools.getGson().toJson(vcJumpModel));
                        }
                        break;
                }
            }

            @Override
            public void appPay(String orderInfor) {
                wxPay(orderInfor);
            }

            @Override
            public void httpConnect(final int connectid, final String url, final Map<String, String> prams, boolean isType, boolean isShowProgress, int savaTime) {
                BaseH5Frag.this.httpConnect(connectid, url, prams,isType,isShowProgress,savaTime);
            }

            @Override
            public void showSixPwView() {
                // The dialog has two outcomes. The button opens screen 7400 with type 1, and a
                // finished six-digit entry is passed to the page through setUserSixPw.
                SixInputPwDialogTool.showSixInputPwDialog(getActivity(), new SixInputPwDialogTool.SixPwInPutListener() {
                    @Override
                    public void pwBtnClick() {
                        Intent intent = new Intent(getActivity(), SecondAct.class);
                        intent.putExtra("kFID", 7400);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }

                    @Override
                    public void sixPwEnd(String pw) {
                        getCallJsTool().setUserSixPw(pw);
                    }
                });
            }

            @Override
            public void broadcast(int name, String strInfo) {
            }
        },getWebView());
        return jsCallTool;
    }

    public void httpPlay( final SchoolBean schoolBean) {
        // Stops with a toast when there is no network, so no progress dialog is shown and nothing
        // is opened.
        if (!NetUtil.checkNet(getContext())) {
            PTTools.toast(getActivity(), getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject post = new PTPostObject();
        post.addParams("course_id", schoolBean.xt_info.course_id);
        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_PlayXt, post, new ObjNetData<XTBean>() {
            @Override
            public void onResponse(NetModel<XTBean> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Only errorcode 0 with a non-null model opens the player. Any other code shows
                // the server's message, and a success with a null model does nothing.
                if (response.getErrorcode() == 0) {
                    XTBean xtBean = response.getModel();
                    if (xtBean != null) {
                        // The response lacks the course id and type, so they are copied from the
                        // requested SchoolBean before it is serialized for screen 9700.
                        xtBean.xt_info.course_id=schoolBean.xt_info.course_id;
                        xtBean.xt_info.course_type=schoolBean.xt_info.content_type;
                        new BaseFragment.Builder(getContext(),  SecondAct.class,  9700)
                                .with("data", JsonTree.toJSONString(xtBean))
                                .with("type", 1)
                                .with("classType", 5)
                                .with("playType",schoolBean.xt_info.content_type)
                                .show();

                    }
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }

    /** 通用连接方法*/
    protected void httpConnect(final int connectid, final String url, final Map<String , String> prams, boolean isType, boolean isShowProgress , int savaTime ) {
        if(isShowProgress){
            PTDialogProfig.showProgressDialog(getActivity());
        }
        PTPostObject object = new PTPostObject();
        object.addParams(prams);
        ObjNetData<String> dro =new ObjNetData<String>(){
            @Override
            public void onResponse(NetModel<String> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                // The raw JSON goes back with connectid, url and params so the page can match the
                // reply to its request. Success here means only that the transport worked, and any
                // server error code is left for the page to read.
                getCallJsTool().setNetConnectSucceed(connectid,url,prams,response.getOriginjson());
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                getCallJsTool().setNetConnectFaild(connectid,url,prams,"网络错误");
            }
        };
        // isType true sends a POST and false a GET; both paths use the same callback.
        if(isType){
            getHttpManager().postHttpData(url,object,dro);
        }else{
            getHttpManager().getHttpData(url,object,dro);
        }
    }
    protected void share(JsCallTool.ShareModel shareModel) {
        //获取Bitmap
        PTDialogProfig.showProgressDialog(getActivity());
        // The share image must load before the share sheet opens. Failure or cancellation ends
        // with a toast and no share.
        ImageLoader.getInstance().loadImage(shareModel.shareImgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "图片获取失败");
            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                PTDialogProfig.dissMissDialog(getActivity());
                // shareTitle is passed twice, in the first and third text positions.
                // onReceivedTitle may have replaced it with the page's document title.
                PTShareTool.shareUrl(getActivity(), shareModel.shareTitle, shareModel.shareContent,
                        shareModel.shareTitle, shareModel.shareLinkUrl, bitmap, new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                            }
                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }
                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        });
            }
            @Override
            public void onLoadingCancelled(String s, View view) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "图片获取失败");
            }
        });
    }


    private WebViewClient webViewClient =new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            // The work is posted through h rather than run inside the callback. It tells the page
            // it has loaded and hands back any data saved in the last pause.
            h.post(new Runnable() {
                @Override
                public void run() {
                    getCallJsTool().h5ViewdidLoad("", h5PauseData);
                    // The share button returns only at the first page in the history, and only
                    // when the launch model has a share image URL.
                    if(!getWebView().canGoBack()){
                        if (vcJumpModel != null && vcJumpModel.getShareModel() != null && vcJumpModel.getShareModel().shareImgUrl != null) {
                            showNShareBtn(View.VISIBLE);
                        }
                    }

                    // The first finished load clears isFirsrtStateRestored and sends no resume
                    // notice. Later loads send one when the view was rebuilt, or when onResume set
                    // the flag. Resetting isStateRestored lets the next plain onResume send the
                    // notice itself.
                    if(!isFirsrtStateRestored&&isStateRestored){
                        getCallJsTool().vcOnResume();
                    }else{
                        isFirsrtStateRestored =false;
                    }
                    isStateRestored = false;
                }
            });
        }
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load instead of continuing.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Share details are per page. Each new page clears them and hides the button until the
            // page calls setShareInfor or onPageFinished shows it again.
            urlShareModel=null;
            showNShareBtn(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the page's own site keeps the JS bridge; a link to another site opens in the
            // browser.
            if (!TextUtils.equals(Uri.parse(getUrl()).getHost(), Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Same-host links are reloaded by hand so every in-site page gets the same fixed
            // headers as the first load. Returning true stops the WebView from loading the URL a
            // second time without them.
            Map<String, String> extraHeaders = new HashMap<String, String>();//----h5页面固定参数
            extraHeaders.put("isInK12","true");
            extraHeaders.put("isInStudent","false");
            view.loadUrl(url, extraHeaders);
            return  true;
        }
    };
    public WebChromeClient webChromeClient =new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert is confirmed at once, so the page script goes on without waiting for the
            // native dialog. Returning true keeps the WebView from showing its own alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The launch model's share title follows the document title, so a later share uses the
            // real page title.
            if(vcJumpModel!=null&&vcJumpModel.getShareModel()!=null){
                vcJumpModel.getShareModel().shareTitle =title;
            }
            setNvTitle(title);
        }
    };



    private void wxPay(String orderInfor) {
        // The callback is registered before pay is called so the result reaches this page.
        PayController.init(getActivity());
        PayController.setPayResultCallback(new PayController.onPayResultCallback() {
            @Override
            public void onPayStart(String payMold) {
            }
            @Override
            public void onSdkPayStart(String payMold) {
            }
            @Override
            public void onPayResult(int state, String s, String s1) {
                // Result codes map to page codes: 0 becomes 0, -1 becomes 1, and -2 becomes 2. Any
                // other state is not reported.
                if (state == 0) {
                    getCallJsTool().setWxPayResult(0);
                } else if (state == -1) {
                    getCallJsTool().setWxPayResult(1);
                } else if (state == -2) {
                    // Before code 2 is sent, the user data is sent to the page again, as in
                    // getUserData.
                    UserBean user = IUser.Dao.getUser();
                    String realSubject = PublicTool.getUserSubject(user.subject);
                    CallJsTool.JsUserModel info = new CallJsTool.JsUserModel(
                            user.teacher_no,
                            user.head_img_url,
                            user.name,
                            user.grade,
                            user.city_id,
                            user.city_name,
                            user.school,
                            user.mobile,
                            realSubject,
                            user.subject+"",
                            1
                    );
                    String jsondata = PTTools.getGson().toJson(info);
                    getCallJsTool().setUserData(jsondata);
                    getCallJsTool().setWxPayResult(2);
                }
            }
        });
        PayController.getInstance().pay(getActivity(), orderInfor, "weixin");
    }

    /**
     * 获取图片
     */
    public void getImg(final boolean isCrop) {
        // Only one of the two listeners is active at a time. The other is set to null so a
        // listener left from an earlier call cannot fire for this pick.
        if (isCrop) { //裁剪图片
            PTGetImgTool.setGetlistener(null);
            PTGetImgTool.setCroplistener(new PTGetImgTool.PTCropImgListener() {
                @Override
                public void getCropComImg(String path) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        return;
                    }
                    httpUpload(path);
                }
            });
        }else{
            PTGetImgTool.setGetlistener(new PTGetImgTool.PTGetImgListener() {
                @Override
                public void getComImg(List<String> paths) {
                    // Only the first path is used, which matches the count of 1 passed to
                    // PTGetImgTool.getImg.
                    String path =paths.get(0);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        return;
                    }
                    httpUpload(path);
                }

                @Override
                public void getDefaultImg(List<String> paths) {
                }
            });
            PTGetImgTool.setCroplistener(null);
        }
        PTGetImgTool.getImg(getActivity(), 1, true, isCrop, 1, 1, PhoneInfo.getPhoneWidth(getActivity()), PhoneInfo.getPhoneHeight(getActivity()));
    }

    private void httpUpload(String path) {
        if (!NetUtil.checkNet(getActivity())) {
            PTTools.toast(getActivity(), getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject post = new PTPostObject();
        // The name joins the timestamp text with a random number from 0 to 999. For example,
        // timestamp 12345 and Math.random() 0.4567 give 456, so the name is 12345456.jpg.
        String fileName =  DateTool.getTimestampFromSystemMillion()+((int)(Math.random()*1000))+".jpg";
        PTHttpManager.PTPostFileModel model =new PTHttpManager.PTPostFileModel("file", fileName, new File(path));
        List<PTHttpManager.PTPostFileModel> files =new ArrayList<>();
        files.add(model);
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(  ContantValue.F_UploadFile,  post, files, new ObjNetData<String>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PTTools.toast(getActivity(), "网络出错");
                        PTDialogProfig.dissMissDialog(getActivity());
                    }
                    @Override
                    public void onResponse(NetModel<String> response) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        if (response.getErrorcode() == 0) {
                            // The model string is parsed as a generic JSON object, and only its
                            // file_url entry is sent to the page.
                            Map<?, ?> map = (Map<?, ?>) PTTools.getGson().fromJson(response.getModel(),Object.class);
                            String value = (String) map.get("file_url");
                            getCallJsTool().setImgUrl(value);
                        } else {
                            PTTools.toast(getActivity(), response.getErrormessage());
                        }
                    }
                });
    }

    /**从本地读取H5页面*/
    private String readStoreH5Body(String url){
        // Debug builds always load live pages.
        if(PTTools.isDebugTest){
            return null;
        }
        // URLs containing both m= and t= are never cached.
        if(url.contains("m=")&&url.contains("t=")) return null;
        //动态注册权限
        String[] PERMISSION_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> ungrantedPermission = new ArrayList<>();
        for (int i = 0; i < PERMISSION_STORAGE.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(getActivity(), PERMISSION_STORAGE[i])) {
                ungrantedPermission.add(PERMISSION_STORAGE[i]);
            }
        }
        // When storage access is missing, the request for it is made and this load goes to the
        // network. The cache is tried again on a later open.
        if (ungrantedPermission.size() > 0) {
            ActivityCompat.requestPermissions(getActivity(), ungrantedPermission.toArray(new String [ungrantedPermission.size()]), 120);
            return null;
        }

        // The MD5 of the URL is both the cache file name and the preference key for its download
        // time, so the read path and the download target must stay in step.
        String md5 = PTDESUtils.getMyMD5(url);
        final String filePath = getH5LoadCachePath(md5);
        String body  = FileTool.readFromSD(filePath);

        // The current time is taken before the download starts and saved only when it succeeds. A
        // failed download therefore leaves no time behind, and the partial file is deleted.
        final long currentTime = Long.parseLong(DateTool.getTimestampFromSystemMillion());

        // A missing preference reads as 0, so a file with no recorded time counts as stale.
        // Otherwise the file is stale when the difference exceeds 12*60*60 = 43200 timestamp
        // units; for example, saved 1000 and now 50000 gives 49000, so it is deleted and
        // downloaded again.
        if(body!=null){
            //判断时间差
            if(currentTime -getUrlContentTime(md5)> 12*60*60){ //超过12小时就重新下载网页
                FileTool.delete(new File(filePath));
                body  =null;
            }
        }


        if(body ==null){
            // The download goes to the cache folder under the MD5 name, which is the same file
            // getH5LoadCachePath(md5) points at.
            PTHttpManager.getInstance().downLoadFile(url, null, new FileCallBack(getH5LoadCachePath(""), md5) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    FileTool.delete(new File(filePath));
                }

                @Override
                public void onResponse(File response, int id) {
                    saveUrlContenTime(md5,currentTime);
                }
            });
        }
        return  body;
    }

    public String getH5LoadCachePath(String fileName) {
        // The app's own folder: other apps can't change the pages it loads with the bridge.
        String path = getActivity().getCacheDir().getAbsolutePath() + "/ptcache/h5/";
        File dir = new File(path);
        // The folder is created on demand. Passing an empty name returns the folder itself, which
        // the download callback uses as its target directory.
        if (!dir.exists())
            dir.mkdirs();
        return path + fileName;
    }

    private void saveUrlContenTime(String url,long timestamp){
        // The download may end after the page was left, so the application's context is used.
        SharedPreferences preferences =MainApplication.getApplication().getSharedPreferences(SHAREID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =preferences.edit();
        // The key is the MD5 passed in, not a URL. commit writes the value before returning.
        editor.putLong(url,timestamp);
        editor.commit();
    }
    private long getUrlContentTime(String url){
        SharedPreferences preferences =getActivity().getSharedPreferences(SHAREID, Context.MODE_PRIVATE);
        // Returns 0 when no download time has been stored for this key.
        return preferences.getLong(url,0);
    }
}
